package com.garrilix.ad.msdk.presenter

import android.app.Activity
import com.garrilix.common.event.ContinueEvent
import org.greenrobot.eventbus.EventBus
import standin.OutsideServices

/**
 * Full-screen reward video. loadAd loads and shows it and reports to a Listener; showRewardAd shows
 * it, reports to a RewardAdListener, and posts ContinueEvent(params.position) once it has closed,
 * which the page waits for.
 */
class BestInterFullRewardAdPresenter private constructor() {

    interface Listener {
        fun onAdLoaded(code: Int)
        fun onAdClosed(code: Int)
        fun onAdFailed(code: Int)
    }

    interface RewardAdListener {
        fun onAdShow(adSource: Int)
        fun onReward(adSource: Int)
        fun onAdClose(adSource: Int)
    }

    fun loadAd(activity: Activity, params: AdParams, listener: Listener?) {
        OutsideServices.showAd("fullReward", params.code, object : OutsideServices.AdListener {
            override fun onLoaded() {
                listener?.onAdLoaded(params.code)
            }

            override fun onClosed() {
                listener?.onAdClosed(params.code)
            }
        })
    }

    fun showRewardAd(activity: Activity, params: AdParams, listener: RewardAdListener?) {
        OutsideServices.showAd("reward", params.code, object : OutsideServices.AdListener {
            override fun onShown() {
                listener?.onAdShow(AD_SOURCE)
            }

            override fun onRewarded() {
                listener?.onReward(AD_SOURCE)
            }

            override fun onClosed() {
                listener?.onAdClose(AD_SOURCE)
                EventBus.getDefault().post(ContinueEvent(params.position))
            }
        })
    }

    companion object {
        /** The ad network that served the ad: always the stand-in's. */
        const val AD_SOURCE = 0

        fun getInstance(activity: Activity): BestInterFullRewardAdPresenter {
            return BestInterFullRewardAdPresenter()
        }
    }
}
