/*
 * Lists "hot" charging videos (request type "1") in a two-column grid and opens
 * ToolSetChargeAnimActivity with the tapped video. The grid is wired to one lazily built adapter
 * when the view is created, and every time the fragment becomes visible the list is fetched again
 * and swapped into that adapter. The RecyclerView is found through the host activity rather than
 * this fragment's own view. A tap reaches the companion helper, which reads the bean at the tapped
 * position and passes it on as a serializable extra.
 */
package com.garrilix.ydyb.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.garrilix.common.bean.walk.BatteryChargingVideoBean
import com.garrilix.mvvm.ext.initRecycler
import com.garrilix.walk.base.BaseFragment
import com.garrilix.ydyb.R
import com.garrilix.ydyb.activity.ToolSetChargeAnimActivity
import com.garrilix.ydyb.adapter.BatteryChargingVideoAdapter

import com.garrilix.common.app.AppConfig
import unnamed.RequestRepository

/**
 * 热门
 */
class BatteryChargingVideoHotFragment : BaseFragment() {

    /**
     * Looked up through the activity, not this fragment's own view, on each use, so a view made
     * again is found.
     */
    private val mRvBatteryChargingVideo
        get() = activity?.findViewById<RecyclerView>(R.id.rvBatteryChargingVideoHot)

    /**
     * One adapter per fragment instance, so the data loaded in onVisible survives a rebuilt view.
     */
    private val batteryAdapter by lazy {
        BatteryChargingVideoAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_battery_charging_video_hot, container, false)
        pageName = "充电动画界面"
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Runs on each return to visibility, so the list is refetched every time, not only once.
     */
    override fun onVisible() {
        super.onVisible()
        val uid = AppConfig.getInstance().readUid()
        loadVideos(uid, "1")
    }

    private fun initView() {
        setupRecyclerView()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {
        // GridLayoutManager extends LinearLayoutManager, giving two columns that scroll
        // vertically.
        val manager: LinearLayoutManager = GridLayoutManager(context, 2)
        manager.orientation = RecyclerView.VERTICAL
        // If the activity lookup yields null, the grid is left unconfigured but the adapter
        // listeners are still set.
        getRecyclerView()?.initRecycler(manager, getVideoAdapter(), false)
        getVideoAdapter().apply {
            // Registers the delete icon for child clicks; those go to a child-click listener, not
            // to the item listener below.
            addChildClickViewIds(R.id.ivDelete)
            setOnItemClickListener { adapter, view, position ->
                openChargeAnim(this, this@BatteryChargingVideoHotFragment, adapter, view, position)
            }
        }
    }

    private fun getVideoAdapter(): BatteryChargingVideoAdapter {
        return batteryAdapter
    }

    private fun getRecyclerView(): RecyclerView? {
        return mRvBatteryChargingVideo
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadVideos(uid: String, type: String) {
        RequestRepository().getChargingVideoList(
            uid,
            type,
            object : RequestRepository.RequestCallback<BatteryChargingVideoBean.Result> {
                // Failures are ignored, leaving whatever list is already shown.
                override fun onFail(isSuccess: Boolean, code: Int, msg: String?) {}

                override fun onSuccess(list: BatteryChargingVideoBean.Result?, code: Int, msg: String?) {
                    // A null result keeps the current list; otherwise the whole data set is
                    // replaced, not appended.
                    list?.let {
                        getVideoAdapter().setList(it.list.toMutableList())
                        getVideoAdapter().notifyDataSetChanged()
                    }
                }
            })
    }

    companion object {
        /**
         * Looks up the bean by the tapped position in the adapter's current data, so position must
         * index that list; the intent starts from the fragment's activity.
         */
        private fun openChargeAnim(
            videoAdapter: BatteryChargingVideoAdapter,
            fragment: BatteryChargingVideoHotFragment,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            val intent = Bundle().apply {
                val videoBean = videoAdapter.data[position]
                // The key must match whatever reads this extra.
                putSerializable("videoBean", videoBean)
            }.let { bundle ->
                val mIntent =
                    Intent(fragment.activity, ToolSetChargeAnimActivity::class.java)
                mIntent.putExtras(bundle)
                mIntent
            }
            // Started through the fragment, which needs to be attached when the tap arrives.
            fragment.startActivity(intent)
        }
    }
}
