/*
 * A host fragment switches between two pages, hot and newest charging videos, inside one
 * container, keeping both alive by hiding and showing them instead of replacing. initView runs
 * from onViewCreated. It builds a CommonNavigator whose adapter makes one title per entry of
 * titles, plus a line indicator. Clicking a title tells indicatorHelper the new index and calls
 * showFragment with the same index, so index i of titles must match index i of fragments. The
 * favorites text view opens the favorite-video activity through onClick.
 */
package com.garrilix.ydyb.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.gyf.immersionbar.ImmersionBar
import com.garrilix.walk.base.BaseFragment
import com.garrilix.ydyb.R
import com.garrilix.ydyb.activity.BatteryMyFavoriteVideoActivity

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class BatteryChargingVideoTypeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Looked up in the activity's view tree, not this fragment's view, on each use, so a view made
     * again is found; null when the activity is gone or has no such id.
     */
    private val myFavoriteView
        get() = activity?.findViewById<TextView?>(R.id.tvMyFavorite)
    /**
     * Found the same way as myFavoriteView; when it is null, the safe calls below skip setting the
     * navigator.
     */
    private val magicIndicator
        get() = activity?.findViewById<MagicIndicator?>(R.id.magicIndicator)

    /**
     * 标题集合
     */
    private val titles = arrayOf("热门", "最新")

    /**
     * 界面集合
     */
    private val fragments = arrayListOf<Fragment>()

    /**
     * 工具类，用来绑定MagicIndicator
     */
    private val indicatorHelper = FragmentContainerHelper()

    /**
     * Fills fragments before showFragment(0) runs, because showFragment indexes straight into that
     * list.
     */
    private fun initView() {
        myFavoriteView?.setOnClickListener(this)
        fragments.add(BatteryChargingVideoHotFragment())
        fragments.add(BatteryChargingVideoNewsFragment())
        val commonNavigator =
            CommonNavigator(activity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // The tab count comes from titles, so fragments needs at least this many entries or a
            // title click would index past its end.
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView =
                    ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.normalColor = Color.GRAY
                colorTransitionPagerTitleView.selectedColor = Color.WHITE
                colorTransitionPagerTitleView.text = titles[index]
                colorTransitionPagerTitleView.textSize = 16f
                // The helper moves the indicator with its default animation, and showFragment
                // swaps the page; both use the tapped index.
                colorTransitionPagerTitleView.setOnClickListener {
                    indicatorHelper.handlePageSelected(index)
                    showFragment(index)
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator =
                    LinePagerIndicator(context)
                // In the library, MODE_WRAP_CONTENT sizes the line to the title text rather than
                // the whole tab width.
                linePagerIndicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                linePagerIndicator.setColors(Color.parseColor("#44D7B6"))
                return linePagerIndicator
            }
        }
        //绑定指示器
        magicIndicator?.navigator = commonNavigator
        indicatorHelper.attachMagicIndicator(magicIndicator)
        // The first selection is set without animation (false), then page 0 is shown, so the
        // screen opens on the first tab.
        indicatorHelper.handlePageSelected(0, false)
        showFragment(0)
    }

    /**
     * 显示Fragment
     *
     * @param position
     */
    private fun showFragment(position: Int) {
        // The pages belong to this fragment, so they go (and come back) with it.
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager?.beginTransaction()
        // Every other page that is already added is hidden; pages never added are skipped, since
        // they have nothing to hide.
        for (i in fragments.indices) {
            if (i != position) {
                if (fragments[i].isAdded) {
                    transaction?.hide(fragments[i])
                }
            }
        }
        val toDisplayFrag = fragments[position]
        // An added page is shown and keeps its state; otherwise it is added to fragmentContainer
        // for the first time. For example, tapping tab 1 first hides page 0 and adds page 1, and
        // tapping tab 0 again hides page 1 and shows page 0.
        if (toDisplayFrag.isAdded) {
            transaction?.show(toDisplayFrag)
        } else {
            transaction?.add(R.id.fragmentContainer, toDisplayFrag)
        }
        // This commits even after the host state has been saved; that switch is then not kept if
        // the state is restored.
        transaction?.commitAllowingStateLoss()
    }

    /**
     * initView only registers this listener on myFavoriteView, so any other id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvMyFavorite -> {
                activity?.startActivity(Intent(activity, BatteryMyFavoriteVideoActivity::class.java))
            }
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)//状态栏字体是深色
            .statusBarColor("#000000")
            .navigationBarColor("#000000")
            .statusBarDarkFont(false, 0.2f)
            .init();
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_battery_charging_video_type,
            container,
            false
        )
        pageName = "充电动画界面"
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
