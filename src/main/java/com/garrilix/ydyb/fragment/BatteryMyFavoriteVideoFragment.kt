/*
 * Shows the user's favourite charging videos in a two-column grid, fetched from RequestRepository
 * for the stored uid. A tap on a cell opens ToolSetChargeAnimActivity with the item as the
 * "videoBean" extra. A tap on its ivDelete view asks FavoriteHelper to drop the favourite, and
 * after a successful call the whole list is fetched again. Each network callback returns early
 * when isUnavailable is set, before it touches views or shows a toast.
 */
package com.garrilix.ydyb.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrilix.common.app.AppConfig
import com.garrilix.common.bean.walk.BatteryChargingVideoBean
import com.garrilix.mvvm.ext.initRecycler
import com.garrilix.walk.base.BaseFragment
import com.garrilix.ydyb.R
import com.garrilix.ydyb.activity.ToolSetChargeAnimActivity
import com.garrilix.ydyb.adapter.BatteryChargingVideoAdapter

import unnamed.DataCallback
import unnamed.RequestRepository
import unnamed.FavoriteHelper
import unnamed.ToastUtil

/**
 * 我的收藏: the user's favourite charging animations (list type "3"). A tap opens the preview; the
 * delete mark takes the animation out of the favourites. The list reloads each time the page is
 * shown, so a star taken off in the preview is gone on return.
 */
class BatteryMyFavoriteVideoFragment : BaseFragment() {
    /**
     * Created on first use, which is the initRecycler call in onCreateView.
     */
    private val videoAdapter by lazy {
        BatteryChargingVideoAdapter()
    }
    /**
     * Null until onCreateView runs, hence the safe call when the list arrives.
     */
    private var emptyView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_battery_my_favorite_video, container, false)
        pageName = "我的收藏界面"
        view.findViewById<View>(R.id.backIv).setOnClickListener { activity?.finish() }
        emptyView = view.findViewById(R.id.tvEmpty)
        view.findViewById<RecyclerView>(R.id.rvMyFavorite).initRecycler(GridLayoutManager(context, 2), videoAdapter, false)
        // Registering ivDelete is what routes its taps to the child click listener rather than the
        // item click listener.
        videoAdapter.addChildClickViewIds(R.id.ivDelete)
        // The position indexes adapter.data, the list most recently passed to setList.
        videoAdapter.setOnItemClickListener { _, _, position -> openChargeAnim(videoAdapter.data[position]) }
        videoAdapter.setOnItemChildClickListener { _, _, position -> removeFavorite(videoAdapter.data[position]) }
        return view
    }

    override fun onVisible() {
        super.onVisible()
        loadVideos()
    }

    private fun loadVideos() {
        RequestRepository().getChargingVideoList(
            AppConfig.getInstance().readUid(),
            "3",
            object : RequestRepository.RequestCallback<BatteryChargingVideoBean.Result> {
                override fun onSuccess(data: BatteryChargingVideoBean.Result?, code: Int, msg: String?) {
                    // A null result leaves the current grid and empty view unchanged.
                    if (isUnavailable || data == null) return
                    videoAdapter.setList(data.list)
                    // The empty message is shown only for an empty list and hidden otherwise.
                    emptyView?.visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onError(serverError: Boolean, code: Int, msg: String?) {
                    if (!isUnavailable) ToastUtil.show("获取收藏失败！")
                }
            })
    }

    private fun removeFavorite(video: BatteryChargingVideoBean.Result.MyList) {
        FavoriteHelper(object : DataCallback<Any> {
            override fun onSuccess(data: Any?, code: Int) {
                if (isUnavailable) return
                ToastUtil.show("取消收藏成功！")
                // The list is reloaded from the server instead of the item being removed locally,
                // so the grid matches the stored favourites.
                loadVideos()
            }

            override fun onFailure(msg: String?, code: Int) {
                if (!isUnavailable) ToastUtil.show("取消收藏失败！")
            }
        }).collect(AppConfig.getInstance().readUid(), video.id, "2")
    }

    private fun openChargeAnim(video: BatteryChargingVideoBean.Result.MyList) {
        startActivity(Intent(activity, ToolSetChargeAnimActivity::class.java).putExtra("videoBean", video))
    }
}
