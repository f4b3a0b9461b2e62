/*
 * Hosts a single DeviceInfoDetailFragment in the shared fragment-container layout, with white
 * status and navigation bars. setContentView has to run before showFragment, since loadFragment
 * targets the R.id.content container from that layout.
 */
package com.garrilix.ydyb.activity

import android.os.Bundle

import com.gyf.immersionbar.ImmersionBar
import com.garrilix.walk.base.BaseFragmentActivity
import com.garrilix.ydyb.R
import com.garrilix.ydyb.fragment.DeviceInfoDetailFragment

class DeviceInfoDetailActivity : BaseFragmentActivity() {

    // 沉浸式状态栏配置
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor("#ffffff")
            .navigationBarColor("#ffffff")
            .init()
    }

    private var fragment: DeviceInfoDetailFragment? = null

    private fun showFragment() {
        // Created only when absent, so repeated calls reuse one fragment.
        if (fragment == null) {
            fragment = DeviceInfoDetailFragment()
        }
        loadFragment(fragment!!, R.id.content)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fragment)
        showFragment()
    }
}
