/*
 * Shows a single BatteryMyFavoriteVideoFragment inside the shared fragment-container layout, with
 * white status and navigation bars. onCreate must set the content view before showFragment,
 * because loadFragment places the fragment into R.id.content from that layout.
 */
package com.garrilix.ydyb.activity

import android.os.Bundle

import com.gyf.immersionbar.ImmersionBar
import com.garrilix.walk.base.BaseFragmentActivity
import com.garrilix.ydyb.R
import com.garrilix.ydyb.fragment.BatteryMyFavoriteVideoFragment

/**
 * 我的收藏
 */
class BatteryMyFavoriteVideoActivity : BaseFragmentActivity() {
    // 沉浸式状态栏配置
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor("#ffffff")
            .navigationBarColor("#ffffff")
            .init()
    }

    private var fragment: BatteryMyFavoriteVideoFragment? = null

    private fun showFragment() {
        // The fragment is built once per activity instance and reused on any later call.
        if (fragment == null) {
            fragment = BatteryMyFavoriteVideoFragment()
        }
        loadFragment(fragment!!, R.id.content)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        showFragment()
    }
}
