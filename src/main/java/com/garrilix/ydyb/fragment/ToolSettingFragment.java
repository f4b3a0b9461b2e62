/*
 * Builds a settings screen whose rows come from a server-supplied feature list rather than from
 * the layout. onCreateView reads the hideBack argument set by newInstance, then initViews wires
 * the back button, the build label and the push-message switch, starts a FeaturePresenter load and
 * registers a battery receiver. showItems, the DataCallback method, receives the list, drops the
 * fixed entries through filterItems and adds one BarView row per remaining item with the item
 * attached as its tag. onClick reads that tag back and routes by the item's URL action to an
 * update check, a native screen or a web page. The receiver registered here is unregistered in
 * onDestroy.
 */
package com.garrilix.ydyb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.HomeMeFeatures;
import com.garrilix.common.receiver.BatteryChangingReceiver;
import com.garrilix.common.webview.WebViewActivity;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.walk.home.activity.DispatchActivity;
import com.garrilix.walk.home.activity.UserSettingActivity;
import com.garrilix.walk.update.AppUpdatePresenter;
import com.garrilix.walk.utils.UrlParser;
import com.garrilix.walk.widget.BarView;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.activity.FloatingBallSettingActivity;
import com.garrilix.ydyb.activity.SetMobileFlowActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.DataCallback;
import unnamed.DensityUtils;
import unnamed.DeviceUtils;
import unnamed.ConfigPrefs;
import unnamed.FeaturePresenter;
import unnamed.LogUtils;
import unnamed.ToastUtil;

public class ToolSettingFragment extends BaseFragment implements View.OnClickListener, DataCallback {

    /**
     * Non-null once registered; registerBatteryReceiver tests it so a second call does not
     * register a second receiver.
     */
    private BatteryChangingReceiver batteryReceiver;
    private Activity activity;
    private LinearLayout listLayout;
    /**
     * Comes from the "hideBack" argument; when true the back row is GONE.
     */
    private boolean hideBack;
    /**
     * Created on the first update check and reused for later ones.
     */
    private AppUpdatePresenter appUpdatePresenter;
    private TextView buildText;
    // 消息推送的item布局
    private FrameLayout notificationLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept as the context for rows, intents, toasts and the receiver, since clicks and
        // callbacks arrive after onCreateView.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_tool_setting, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            hideBack = bundle.getBoolean("hideBack", false);
        }

        initViews(view);
        return view;
    }

    /**
     * Registers with the activity rather than the fragment context, so onDestroy must unregister
     * through the same activity.
     */
    private void registerBatteryReceiver() {
        if (batteryReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryReceiver = new BatteryChangingReceiver();
        activity.registerReceiver(batteryReceiver, intentFilter);
    }


    /**
     * 检测app版本更新
     */
    private void checkAppUpdate() {
        LogUtils.i("AppUpdatePresenter", "initUpdateApp ------ ");
        if (appUpdatePresenter == null)
            appUpdatePresenter = new AppUpdatePresenter(activity);
        appUpdatePresenter.checkUpdate("3");
    }

    private void initViews(View view) {
        listLayout = view.findViewById(R.id.taskLay);
        buildText = view.findViewById(R.id.uid);
        LinearLayout backlay = view.findViewById(R.id.back_lay);
        backlay.setOnClickListener(this);
        notificationLayout = view.findViewById(R.id.notificationLay);
        // 标题
        TextView headtitletv = view.findViewById(R.id.headTitleTv);
        headtitletv.setText("设置");

        backlay.setVisibility(hideBack ? View.GONE : View.VISIBLE);

        // The presenter gets this fragment as its DataCallback, and the rows are built in
        // showItems when the data comes back.
        FeaturePresenter presenter = new FeaturePresenter(this);
        String channelId = AppInfo.getInstance().getChannelId();
        buildText.setText("Build:" + AppInfo.getInstance().getVersion());
        presenter.loadData(channelId, "2");

        // 消息推送
        boolean showPushMsg = ConfigPrefs.INSTANCE.getBoolean("KEY_SHOW_PUSH_MSG", true);
        Switch notificationSwitch = view.findViewById(R.id.notificationSwitch);
        notificationSwitch.setChecked(showPushMsg);
        // Saves the new state straight away, so the next screen that reads KEY_SHOW_PUSH_MSG sees
        // it without any save step.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ConfigPrefs.INSTANCE.putBoolean("KEY_SHOW_PUSH_MSG", true);
                } else {
                    ConfigPrefs.INSTANCE.putBoolean("KEY_SHOW_PUSH_MSG", false);
                }
            }
        });
        // Runs on each view creation; the null guard inside keeps a recreated view from adding a
        // second registration.
        registerBatteryReceiver();
    }

    @Override
    public void showItems(Object data, int code) {
        List<HomeMeFeatures.DataBean.ListBean> list = (List<HomeMeFeatures.DataBean.ListBean>) data;
        list = filterItems(list);
        if (list != null) {
            // Clears old rows first, so a repeated load replaces the list instead of appending to
            // it.
            listLayout.removeAllViews();
            listLayout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            // One shared params object gives every row full width and a fixed 50 dp height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(activity, 50.0F));
            if (!list.isEmpty()) {
                for (HomeMeFeatures.DataBean.ListBean bean : list) {
                    BarView barView = new BarView(activity);
                    barView.setLayoutParams(lp);
                    barView.setLeftText(bean.getText());
                    TextView textView = barView.getRightTextView();
                    barView.setLeftTextColor(Color.parseColor("#B1B1B1"));
                    textView.setTextColor(Color.parseColor("#B1B1B1"));
                    barView.setBackgroundColor(Color.parseColor("#222222"));
                    if (!TextUtils.isEmpty(bean.getNotice())) {
                        // 有红点文字
                        textView.setText(bean.getNotice() + DeviceUtils.getVersionName(AppConfig.INSTANCE));
                        Drawable dotDrawable = getResources().getDrawable(R.drawable.home_me_icon_dot);
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, dotDrawable, null);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        // 无红点文字
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        textView.setVisibility(View.GONE);
                    }
                    barView.setLine(false);
                    // onClick reads this tag back to find which item was tapped; the back row has
                    // no tag.
                    barView.setTag(bean);
                    barView.setOnClickListener(this);
                    listLayout.addView(barView);
                }
            }
        }
    }

    /**
     * 过滤需要显示的item
     */
    private List<HomeMeFeatures.DataBean.ListBean> filterItems(List<HomeMeFeatures.DataBean.ListBean> list) {
        // Returns a new list and never null, but a null input list throws at the loop.
        List<HomeMeFeatures.DataBean.ListBean> data = new ArrayList<>();
        for (HomeMeFeatures.DataBean.ListBean listBean : list) {
            // 过滤掉 “关于我们”、“当前版本”、“消息推送”Item
            if (!"关于我们".equals(listBean.getText()) && !"当前版本".equals(listBean.getText()) && !"消息推送".equals(listBean.getText())) {
                data.add(listBean);
            }
            // The push-message item is not shown as a row; its presence only reveals the fixed
            // switch layout, and nothing here hides that layout again.
            if ("消息推送".equals(listBean.getText())) {
                notificationLayout.setVisibility(View.VISIBLE);
            }
            // Applies to every item, including the three that are left out of the result.
            listBean.setHideDivider(false);
        }
        return data;
    }

    /**
     * Stores the flag in the arguments so onCreateView can read it again after the fragment is
     * recreated.
     */
    public static ToolSettingFragment newInstance(boolean hideBack) {
        Bundle args = new Bundle();
        args.putBoolean("hideBack", hideBack);
        ToolSettingFragment fragment = new ToolSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activity == null) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // The back row finishes the whole activity, not only this fragment.
        if (v.getId() == R.id.back_lay && activity != null) {
            activity.finish();
            return;
        }
        // Views with no tag end the click here.
        HomeMeFeatures.DataBean.ListBean bean = (HomeMeFeatures.DataBean.ListBean) v.getTag();
        if (bean == null) {
            return;
        }
        String url = bean.getUrl();

        // URLs that carry an action open native screens; URLs without one fall through to the
        // account screen or a web page.
        if (UrlParser.hasAction(url)) {
            String action = UrlParser.getAction(url);
            if ("appUpgrade".equals(action)) {
                // A non-empty notice is what marks an available update, so with no notice the user
                // only sees a toast and no check runs.
                if (!TextUtils.isEmpty(bean.getNotice())) {
                    checkAppUpdate();
                } else {
                    ToastUtil.show("没有新版本");
                }
                return;
            } else if ("xfqSet".equals(action)) {
                Intent intent = new Intent(activity, FloatingBallSettingActivity.class);
                startActivity(intent);
            } else if ("setMeal".equals(action)) {
                // 设置套餐
                Intent intent = new Intent(activity, SetMobileFlowActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            } else {
                // String concatenation turns a null notice into the text "null", so the launched
                // screen always gets a non-null string.
                DispatchActivity.launch(activity, action, bean.getNotice() + "");
            }
        } else {
            // The fixed value "zhgl" opens the account settings screen with isTool set, in place
            // of a web page.
            if ("zhgl".equals(bean.getUrl())) {
                Intent intent = new Intent(activity, UserSettingActivity.class);
                intent.putExtra("isTool", true);
                startActivity(intent);
            } else {
                // Sets the login-required flag on the shared config before the web page opens.
                AppConfig.INSTANCE.setLoginRequired(true);
                Intent intent = new Intent(activity, WebViewActivity.class);
                Bundle b = new Bundle();
                // An empty URL falls back to the item's H5 URL; for example an item with url ""
                // and an H5 URL loads the H5 URL.
                b.putString("Url", TextUtils.isEmpty(url) ? bean.getH5Url() : url);
                b.putString("Task", "Login");
                b.putString("Title", bean.getText());
                intent.putExtras(b);
                startActivity(intent);
            }
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor("#000000");
        immersionBar.navigationBarColor("#000000");
        immersionBar.statusBarDarkFont(false, 0.2f);
        immersionBar.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happened on the activity, so the receiver is removed through that same
        // reference.
        if (batteryReceiver != null) {
            activity.unregisterReceiver(batteryReceiver);
        }
    }

    @Override
    public void showToast(String msg, int code) {
        ToastUtil.show(msg);
    }
}
