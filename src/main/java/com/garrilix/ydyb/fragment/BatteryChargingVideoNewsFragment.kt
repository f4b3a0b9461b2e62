/*
 * Lists "new" charging videos (request type "2") in a two-column grid, and a tap opens
 * ToolSetChargeAnimActivity with the chosen video. One lazily built adapter is attached when the
 * view is created, and each time the fragment becomes visible a fresh list is requested and
 * replaces the adapter's data. The RecyclerView is looked up through the host activity. The
 * companion helper turns a tapped position into an intent carrying that video's bean.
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

class BatteryChargingVideoNewsFragment : BaseFragment() {

    /**
     * Resolved through the activity's views on each use, so a view made again is found.
     */
    private val mRvBatteryChargingVideo
        get() = activity?.findViewById<RecyclerView>(R.id.rvBatteryChargingVideoNews)

    /**
     * Kept for the fragment's lifetime, so loaded data outlives a recreated view.
     */
    private val batteryAdapter by lazy {
        BatteryChargingVideoAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_battery_charging_video_news, container, false)
        pageName = "充电动画界面"
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Fires on every return to visibility, so the list is reloaded each time.
     */
    override fun onVisible() {
        super.onVisible()
        val uid = AppConfig.getInstance().readUid()
        loadVideos(uid, "2")
    }

    private fun initView() {
        setupRecyclerView()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {
        // A GridLayoutManager is a LinearLayoutManager, here with two vertical columns.
        val manager: LinearLayoutManager = GridLayoutManager(context, 2)
        manager.orientation = RecyclerView.VERTICAL
        // A null lookup skips the grid setup, but the click listener below is attached anyway.
        getRecyclerView()?.initRecycler(manager, getVideoAdapter(), false)
        getVideoAdapter().run {
            setOnItemClickListener { adapter, view, position ->
                openChargeAnim(this, this@BatteryChargingVideoNewsFragment, adapter, view, position)
            }
        }
    }

    private fun getVideoAdapter(): BatteryChargingVideoAdapter {
        return batteryAdapter
    }

    private fun getRecyclerView(): RecyclerView? {
        return mRvBatteryChargingVideo
    }

    private fun loadVideos(uid: String, type: String) {
        RequestRepository().getChargingVideoList(
            uid,
            type,
            object : RequestRepository.RequestCallback<BatteryChargingVideoBean.Result> {
                // Errors are dropped and the displayed list stays as it was.
                override fun onFail(isSuccess: Boolean, code: Int, msg: String?) {}

                override fun onSuccess(list: BatteryChargingVideoBean.Result?, code: Int, msg: String?) {
                    // Only a non-null result changes the list, and setList swaps out all existing
                    // items.
                    list?.let {
                        getVideoAdapter().setList(it.list.toMutableList())
                    }
                }
            })
    }

    companion object {
        /**
         * Reads the bean at the tapped position from the adapter's current data, which that
         * position must index, and starts the animation screen from the fragment.
         */
        private fun openChargeAnim(
            videoAdapter: BatteryChargingVideoAdapter,
            fragment: BatteryChargingVideoNewsFragment,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            val intent = Bundle().apply {
                val videoBean = videoAdapter.data[position]
                // The extra key must match its reader.
                putSerializable("videoBean", videoBean)
            }.let { bundle ->
                val mIntent =
                    Intent(fragment.activity, ToolSetChargeAnimActivity::class.java)
                mIntent.putExtras(bundle)
                mIntent
            }
            // The fragment must still be attached for this start to succeed.
            fragment.startActivity(intent)
        }
    }
}
