/*
 * Hosts the app's bottom navigation bar and rebuilds it from tab configurations. At creation it
 * builds the bar from an empty configuration so TabProvider can fill in defaults. For a logged-in
 * user it then asks TabPresenter for a remote configuration, whose success callback feeds the same
 * setup path. A TabConfigEvent posted on EventBus triggers a fresh load, and the activity stays
 * registered from onCreate until onDestroy. The bar is rebuilt only on the first call or when
 * TabProvider reports a changed configuration. The positions of tabs with ids 3 and 4 are tracked
 * so the hint dot on the id-3 tab can be toggled on selection.
 */
package com.garrilix.ydyb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.garrilix.common.app.AppConfig;
import com.garrilix.common.app.AppManager;
import com.garrilix.common.bean.walk.TabBean;
import com.garrilix.common.bean.walk.TabConfigEvent;
import com.garrilix.common.bean.walk.TabConfigList;
import com.garrilix.walk.home.model.TabPresenter;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.service.LockerService;
import com.next.easynavigation.view.EasyNavigationBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppStartupChecker;
import unnamed.ConfigPrefs;
import unnamed.DataCallback;
import unnamed.LogUtils;
import unnamed.ServerConfig;
import unnamed.TabProvider;
import unnamed.UserSession;

/**
 * 项目主界面
 */
public class MainActivity extends FragmentActivity implements DataCallback<TabConfigList>, EasyNavigationBar.OnTabClickListener {

    /**
     * Null until initView runs; setupNavigationBar does nothing while this or tabProvider is null.
     */
    private EasyNavigationBar navigationBar;
    /**
     * Index of the shown tab with id 4, or -1 when there is none; reset on every rebuild.
     */
    private int newsPosition = -1;
    /**
     * Index of the shown tab with id 3, or -1 when there is none; updateTabSelection leaves the
     * hint dot alone while it is -1.
     */
    private int videoPosition = -1;
    /**
     * Created on the first logged-in load and reused for later loads.
     */
    private TabPresenter tabPresenter;
    private TabProvider tabProvider;
    /**
     * Forces the first setupNavigationBar call to build even if hasChanged reports no change;
     * cleared before building, so later calls depend on hasChanged alone.
     */
    private boolean firstLoad = true;
    private String TAG = "JLMainActivity";



    /**
     * Rebuilds the whole bar from a configuration. Positions are searched in the shown subset and
     * the provider takes the new data. The bar is then reset, given the provider's fragments,
     * titles and icons plus fixed styling, and built. Any call after the first with an unchanged
     * configuration returns without touching the bar.
     */
    private void setupNavigationBar(TabConfigList configList) {
        if (navigationBar == null || tabProvider == null) return;

        // 初始化fragment和按钮内容
        if (firstLoad || tabProvider.hasChanged(configList)) {
            firstLoad = false;

            // 查找视频/资讯位置
            findTabPositions(TabProvider.shownOf(configList));

            // 更新数据
            tabProvider.updateData(configList);

            // Called before the setters below so their values apply to a freshly reset bar rather
            // than on top of the previous build.
            navigationBar.defaultSetting();

            // 直接使用Provider提供的数据设置navigationBar
            navigationBar.fragmentList(tabProvider.getFragments());
            navigationBar.titleItems(tabProvider.getTabTitles());
            navigationBar.normalIconItems(tabProvider.getTabIcons());
            navigationBar.selectIconItems(tabProvider.getTabSelectedIcons());
            navigationBar.fragmentManager(getSupportFragmentManager());
            navigationBar.iconSize(30);
            navigationBar.tabTextSize(13);
            navigationBar.tabTextTop(2);
            navigationBar.normalTextColor(Color.parseColor("#CFCFCF"));
            navigationBar.selectTextColor(Color.parseColor("#44D7B6"));
            navigationBar.scaleType(ImageView.ScaleType.CENTER_INSIDE);
            navigationBar.navigationBackground(Color.parseColor("#000000"));
            // Routes tab selection to onTabSelectEvent so the hint dot is updated on every click.
            navigationBar.setOnTabClickListener(this);
            navigationBar.smoothScroll(false);
            navigationBar.canScroll(true);
            navigationBar.mode(0);
            navigationBar.navigationHeight(60);
            navigationBar.lineHeight(0);
            navigationBar.lineColor(Color.parseColor("#F7F7F7"));
            navigationBar.hasPadding(true);
            navigationBar.hintPointLeft(-3);
            navigationBar.hintPointTop(-3);
            navigationBar.hintPointSize(6);
            navigationBar.msgPointLeft(-10);
            navigationBar.msgPointTop(-10);
            navigationBar.msgPointTextSize(9);
            navigationBar.msgPointSize(18);
            navigationBar.msgPointColor(Color.parseColor("#F75758"));
            navigationBar.msgPointMoreRadius(5);
            navigationBar.msgPointMoreWidth(50f);
            navigationBar.msgPointMoreHeight(40f);
            navigationBar.textSizeType(1);
            // Once the tabs are loaded, position 0 is treated as selected, so the id-3 tab shows
            // its hint dot unless it is itself at position 0.
            navigationBar.setOnTabLoadListener(new EasyNavigationBar.OnTabLoadListener() {
                @Override
                public void onTabLoadCompleteEvent() {
                    updateTabSelection(0);
                }
            });
            navigationBar.build();
        }
    }

    /**
     * The first setup always builds because firstLoad is still true, giving the default tabs
     * before any remote configuration arrives.
     */
    private void initView() {
        tabProvider = new TabProvider();
        navigationBar = findViewById(R.id.navigationBar);

        // 初始化时创建空的配置列表，TabProvider会使用默认配置
        TabConfigList defaultConfigList = new TabConfigList();
        // A null list also makes findTabPositions leave both positions at -1.
        defaultConfigList.setList(null);

        setupNavigationBar(defaultConfigList);
    }

    /**
     * 更新tab选中状态
     */
    private void updateTabSelection(int position) {
        // Shows the hint dot on the id-3 tab whenever another tab is selected and hides it when
        // that tab itself is selected; with no id-3 tab nothing happens. For example, with
        // videoPosition 2, selecting 0 shows the dot and selecting 2 hides it.
        if (navigationBar != null && videoPosition != -1) {
            if (position == videoPosition) {
                navigationBar.setHintPoint(videoPosition, false);
            } else {
                navigationBar.setHintPoint(videoPosition, true);
            }
        }
    }


    /**
     * 退出时处理
     */
    private void exitApp() {
        AppManager.getInstance().exit(this);
    }

    /**
     * activity结果的返回
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        intent数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so leaving the screen goes through AppManager's exit instead
        // of the default finish.
        exitApp();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册EventBus
        EventBus.getDefault().register(this);

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
        // When feature 34 is not enabled, each creation adds one to a stored open-day counter (a
        // missing value reads as 0, so the first run stores 1) and stores the current sign-in
        // count.
        if(!AppStartupChecker.isFeatureEnabled(34)){
            //打卡功能
            ConfigPrefs prefs = ConfigPrefs.INSTANCE;
            // 读取 KEY_TOOL_CLOCK_IN_OPEN_DAY
            int openDay = prefs.getInt("KEY_TOOL_CLOCK_IN_OPEN_DAY", 0);
            prefs.putInt("KEY_TOOL_CLOCK_IN_OPEN_DAY", openDay + 1);
            // 设置 KEY_TOOL_SIGN_IN_COUNT 为当前打卡次数
            prefs.setInt("KEY_TOOL_SIGN_IN_COUNT", AppStartupChecker.getSignInCount());
        }
        // The layout must be set before initView looks up the navigation bar in it.
        setContentView(R.layout.activity_market);
        initView();
        // A logged-in user's own tabs replace the default ones.
        loadTabConfig();
        // 标记App已就绪
        AppConfig.INSTANCE.setReady(true);
        // 启动锁屏后台服务
        LockerService.startService(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 动态配置变更事件处理（UI线程）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabConfigEvent(TabConfigEvent event) {
        // 检查Activity和Window状态
        if (!isFinishing() && !isDestroyed() && event != null) {
            // Skipped once the activity is finishing or destroyed, so no reload starts for a
            // screen that is going away.
            loadTabConfig();
        }
    }

    /**
     * Does nothing for a logged-out user, who keeps the default tabs; otherwise loads tabs from
     * the server's tab URL, with the result arriving through onLoadDataSuccess or onLoadDataError.
     */
    public void loadTabConfig() {
        String configUrl;
        if (UserSession.isLoggedIn()) {
            configUrl = ServerConfig.getInstance().getTabUrl();
        } else {
            return;
        }

        if (tabPresenter == null) {
            tabPresenter = new TabPresenter(this);
        }
        tabPresenter.loadTabs(configUrl);

    }


    @Override
    public void onLoadDataError(String errMsg, int status) {

        // Errors are only logged; the tabs already on the bar stay in place.
        Log.e(TAG, "errMsg = " + errMsg + " status = " + status);
    }

    /**
     * Null data and results that arrive after the activity starts finishing are dropped.
     */
    @Override
    public void onLoadDataSuccess(TabConfigList data, int state) {
        // 检查Activity和Window状态
        if (!isFinishing() && !isDestroyed() && data != null) {
            // 处理动态底部导航栏
            Log.d("TabHelp", "onLoadDataSuccess changeNavigationBar ");
            changeNavigationBar(data);
        }
    }

    private void changeNavigationBar(TabConfigList configList) {
        setupNavigationBar(configList);
    }

    /**
     * 查找视频/资讯的_position
     */
    private void findTabPositions(TabConfigList configList) {
        // Reset first so a configuration without ids 3 or 4 leaves -1 rather than indices from an
        // earlier build.
        videoPosition = -1;
        newsPosition = -1;

        if (configList == null || configList.getList() == null || configList.getList().isEmpty()) {
            return;
        }

        // Indices are positions in the given list, which setupNavigationBar passes as the shown
        // subset. Null entries are skipped but still count toward the index, and the last tab with
        // a matching id wins. For example, ids [1, 3, null, 4] give videoPosition 1 and
        // newsPosition 3.
        for (int i = 0; i < configList.getList().size(); i++) {
            TabBean tabBean = configList.getList().get(i);
            if (tabBean != null) {
                if (tabBean.getId() == 3) {
                    videoPosition = i;
                } else if (tabBean.getId() == 4) {
                    newsPosition = i;
                }
            }
        }

        LogUtils.i(TAG, "VideoPosition = " + videoPosition + " NewsPosition = " + newsPosition);
    }

    /**
     * 点击了某个Tab
     */
    @Override
    public boolean onTabSelectEvent(View view, int position) {
        // 处理功能性tab点击
        updateTabSelection(position);
        return false;
    }

    @Override
    public boolean onTabReSelectEvent(View view, int position) {
        return false;
    }

}
