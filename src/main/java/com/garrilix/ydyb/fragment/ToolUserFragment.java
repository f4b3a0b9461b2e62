/*
 * Shows the tool-version "me" page: a header with avatar and nickname, a build label, and a list
 * of menu rows built at runtime from data that MeInfoPresenter sends back through onDataLoaded.
 * The loaded list mixes menu beans with a user-info object, and filterListItems splits them: it
 * stores the user info in a field and returns the kept menu beans. onDataLoaded then reads that
 * field to refresh the header, so filtering has to run first. Each row carries its bean as a view
 * tag. onClick reads the tag and routes by URL to an update check, a version toast,
 * DispatchActivity, user settings or a web view.
 */
package com.garrilix.ydyb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.HomeMeFeatures;
import com.garrilix.common.bean.walk.HomeMeUserInfo;
import com.garrilix.common.webview.WebViewActivity;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.walk.home.activity.DispatchActivity;
import com.garrilix.walk.home.activity.UserSettingActivity;
import com.garrilix.walk.update.AppUpdatePresenter;
import com.garrilix.walk.utils.UrlParser;
import com.garrilix.walk.widget.BarView;
import com.garrilix.ydyb.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfoHelper;
import unnamed.DataCallback;
import unnamed.DensityUtils;
import unnamed.DeviceUtils;
import unnamed.LogUtils;
import unnamed.MeInfoPresenter;
import unnamed.ToastUtil;

/**
 * 工具版我的-主页
 */
public class ToolUserFragment extends BaseFragment implements View.OnClickListener, DataCallback {

    /**
     * Set only as a side effect of filterListItems when the loaded list holds a HomeMeUserInfo; if
     * a later list carries none, the value from an earlier load is kept.
     */
    private HomeMeUserInfo userInfo;

    /**
     * Created the first time an upgrade row with a notice is tapped, then reused for later checks.
     */
    private AppUpdatePresenter appUpdatePresenter;
    /**
     * Captured in onCreateView and used as the context for Glide, the new row views, dp conversion
     * and intents.
     */
    private Activity activity;
    private TextView headTitleText;
    private ImageView headImage;
    private LinearLayout taskLayout;
    private TextView versionText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "工具版我的界面";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View mHomeView = inflater.inflate(R.layout.fragment_tool_user, container, false);
        boolean hideBack = false;
        Bundle args = getArguments();
        if (args != null) {
            hideBack = args.getBoolean("hideBack", false);
        }
        initView(mHomeView);
        return mHomeView;
    }

    @Override
    public void initStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor("#ffffff");
        immersionBar.navigationBarColor("#ffffff");
        immersionBar.statusBarDarkFont(true, 0.2f);
        immersionBar.init();
    }

    private void initView(View view) {
        headImage = view.findViewById(R.id.headIv);
        headTitleText = view.findViewById(R.id.headTitleTv);
        TextView buildVersionText = view.findViewById(R.id.text1);
        versionText = view.findViewById(R.id.text2);
        taskLayout = view.findViewById(R.id.taskLay);
        // The label shows "Build:" followed by the build version from AppInfoHelper.
        versionText.setText("Build:" + AppInfoHelper.getInstance().getBuildVersion());
        MeInfoPresenter meInfoPresenter = new MeInfoPresenter(this);
        // The result comes back through onDataLoaded, because this fragment is the DataCallback
        // handed to the presenter; "2" is passed as given.
        meInfoPresenter.loadUserInfo(AppInfoHelper.getInstance().getUid(), "2");
    }

    @Override
    public void onDataLoaded(Object obj, int type) {
        // A null result leaves the header and menu as they were.
        if (obj == null) {
            return;
        }
        // taskLayout stays null until initView runs, so a result that arrives before the view
        // exists is dropped.
        if (taskLayout == null) {
            return;
        }
        // Filtering must run before the header block below, because filtering is what sets
        // userInfo; the cast assumes obj is a List.
        List<HomeMeFeatures.DataBean.ListBean> currentList = filterListItems((List<Object>) obj);
        //刷新用户信息
        if (userInfo != null && userInfo.getData() != null) {
            if (headImage != null && headTitleText != null) {
                Glide.with(activity).load(userInfo.getData().getUserhead()).into(headImage);
                headTitleText.setText(userInfo.getData().getNickname());
            }
        }
        //动态添加菜单
        taskLayout.removeAllViews();
        // Rows are rebuilt from scratch on every load, and the whole block is hidden when
        // filtering leaves nothing.
        taskLayout.setVisibility(currentList.isEmpty() ? View.GONE : View.VISIBLE);
        // Every row shares this one params object: full width and 50dp tall, converted to pixels
        // for the current screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(activity, 50f));
        if (!currentList.isEmpty()) {
            for (HomeMeFeatures.DataBean.ListBean item : currentList) {
                BarView barView = new BarView(activity);
                barView.setLayoutParams(params);
                barView.setLeftText(item.getText());
                TextView rightText = barView.getRightTextView();
                rightText.setTextColor(Color.parseColor("#999999"));
                // The right text has three cases. A notice shows the notice text with the app's
                // version name appended, plus a red dot icon. Failing that, a version shows "v"
                // plus the version, so "1.2" gives "v1.2", and false is passed to
                // setRightImageView. Otherwise the text is hidden and its drawables are cleared.
                if (!TextUtils.isEmpty(item.getNotice())) {
                    //有提示内容时显示红点
                    rightText.setText(item.getNotice() + DeviceUtils.getVersionName(AppConfig.instance));
                    rightText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.home_me_icon_dot), null);
                    rightText.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(item.getVersion())) {
                        //显示版本号
                        rightText.setText("v" + item.getVersion());
                        rightText.setVisibility(View.VISIBLE);
                        barView.setRightImageView(false);
                    } else {
                        rightText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        rightText.setVisibility(View.GONE);
                    }
                }
                barView.setLine(false);
                // The bean is stored as the tag so that onClick can tell which entry was tapped.
                barView.setTag(item);
                barView.setOnClickListener(this);
                taskLayout.addView(barView);
            }
        }
    }

    /**
     * 这边屏蔽自身服务器自身接口隐藏的数据
     */
    private List<HomeMeFeatures.DataBean.ListBean> filterListItems(List<Object> obj) {
        // Walks the mixed list once and ignores any other type. Menu beans are kept unless their
        // text is one of three excluded labels, and a HomeMeUserInfo entry goes into userInfo
        // instead of the result.
        List<HomeMeFeatures.DataBean.ListBean> filterList = new ArrayList<>();
        // 使用增强型 for 循环遍历列表
        for (Object item : obj) {
            if (item instanceof HomeMeFeatures.DataBean.ListBean) {
                HomeMeFeatures.DataBean.ListBean bean = (HomeMeFeatures.DataBean.ListBean) item;
                if (!"悬浮球设置".equals(bean.getText()) && !"关于我们".equals(bean.getText()) && !"消息推送".equals(bean.getText())) {
                    filterList.add(bean);
                }
                // The divider flag is reset for every bean, excluded ones included, before the
                // last kept bean is flagged below.
                bean.setHideDivider(false);
            } else if (item instanceof HomeMeUserInfo) {
                //否则为用户信息
                userInfo = (HomeMeUserInfo) item;
            }
        }
        // Only the last index is marked: with three kept beans, indices 0 and 1 keep false from
        // the loop above and index 2 becomes true. An empty list skips the loop.
        for (int i = 0; i < filterList.size(); i++) {
            if (i == filterList.size() - 1) {
                //最后一个隐藏分割线
                filterList.get(i).setHideDivider(true);
            }
        }
        return filterList;
    }

    @Override
    public void showMessage(String msg, int type) {
        // Toasts only while the page is active, so messages that arrive after the user has left
        // are dropped.
        if (isPageActive()) {
            ToastUtil.show(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (activity == null) {
            return;
        }

    }

    @Override
    public void onClick(View view) {
        // The tag was set to the bean when the row was built; a view with no tag returns early.
        HomeMeFeatures.DataBean.ListBean item = (HomeMeFeatures.DataBean.ListBean) view.getTag();
        if (item == null) {
            return;
        }
        String url = item.getUrl();
        // Task URLs branch on the task name parsed from the URL. Any task not named here goes to
        // DispatchActivity with the notice, and the concatenation turns a null notice into "null".
        if (UrlParser.isTaskUrl(url)) {
            String task = UrlParser.getTask(url);
            if ("appUpgrade".equals(task)) {
                //检查更新
                if (!TextUtils.isEmpty(item.getNotice())) {
                    initUpdateApp();
                } else {
                    ToastUtil.show("没有新版本");
                }
            } else if ("version".equals(task)) {
                // 手机版本
                ToastUtil.show("当前版本" + item.getVersion());
            } else {
                DispatchActivity.dispatch(activity, task, item.getNotice() + "");
            }
        } else {
            // The non-task URL "zhgl" opens user settings with isTool set to true. Any other URL
            // opens WebViewActivity, falling back to h5Url when url is empty, with Task "Login"
            // and the row text as its title.
            if ("zhgl".equals(url)) {
                Intent i = new Intent(activity, UserSettingActivity.class);
                i.putExtra("isTool", true);
                startActivity(i);
            } else {
                //H5
                AppConfig.instance.setOpenWebView(true);
                Intent intent = new Intent(activity, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Url", TextUtils.isEmpty(url) ? item.getH5Url() : url);
                bundle.putString("Task", "Login");
                bundle.putString("Title", item.getText());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * 检测更新相关
     */
    private void initUpdateApp() {
        LogUtils.d("AppUpdatePresenter", "initUpdateApp ------ ");
        // One presenter serves all later clicks; "3" is passed to checkUpdate as given.
        if (appUpdatePresenter == null) {
            appUpdatePresenter = new AppUpdatePresenter(activity);
        }
        appUpdatePresenter.checkUpdate("3");
    }
}
