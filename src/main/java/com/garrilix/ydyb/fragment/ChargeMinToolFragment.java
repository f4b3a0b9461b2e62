/*
 * Shows a battery panel (animated bar plus a time estimate) above a two-column grid of tool
 * shortcuts. onCreateView captures the activity, binds the views, draws the battery, builds the
 * adapter and registers a battery receiver, then starts the loader; the loader's onSuccess fills
 * the grid. Battery updates arrive as EventBus events, registered in onCreate, and redraw the
 * panel only when the status changes; a switch to charging also records a clock-in. Battery
 * cooling is gated on usage access: checkUsageAccessThen holds the task in pendingTasks until
 * onActivityResult sees request 112 come back with access granted.
 */
package com.garrilix.ydyb.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.BatteryChangeEvent;
import com.garrilix.common.bean.walk.ChargeMinToolBean;
import com.garrilix.common.bean.walk.ToolClockInBean;
import com.garrilix.common.receiver.BatteryChangingReceiver;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.walk.dialog.DialogAskPermission;
import com.garrilix.walk.utils.PermissionUtils;
import com.garrilix.walk.widget.XGridLayoutManager;
import com.garrilix.walk.widget.adapter.CommonRecyclerAdapter;
import com.garrilix.walk.widget.adapter.ViewHolderHelper;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.activity.DetectActivity;
import com.garrilix.ydyb.activity.DeviceInfoDetailActivity;
import com.garrilix.ydyb.activity.NetworkDetectionActivity;
import com.garrilix.ydyb.activity.PhoneBoostActivity;
import com.garrilix.ydyb.activity.SettingGuideActivity;
import com.garrilix.ydyb.activity.ToolUserActivity;
import com.garrilix.ydyb.constant.Config;
import com.garrilix.ydyb.view.BatteryProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BatteryUtils;
import unnamed.ChargeMinToolLoader;
import unnamed.ClockInPresenter;
import unnamed.RequestRepository;
import unnamed.DatePattern;
import unnamed.DateUtil;

/**
 * 充电小工具
 */
public class ChargeMinToolFragment extends BaseFragment implements View.OnClickListener, RequestRepository.RequestCallback {

    /**
     * Set in onCreateView before initViews runs; until then it is null, which the two time
     * builders check for.
     */
    private FragmentActivity activity;

    private ClockInPresenter clockInPresenter;

    private ChargeMinToolLoader loadPresenter;

    // 充电电池动画
    private BatteryProgressView batteryProgressView;

    /**
     * Last status seen in a battery event, used to redraw only on change; it starts at 0, so the
     * first event with a nonzero status always redraws.
     */
    private int lastBatteryStatus;
    /**
     * Non-null means already registered; registerBatteryReceiver and onDestroy both rely on this.
     */
    private BatteryChangingReceiver batteryReceiver;

    private ImageView testingImageView;

    private TextView timeTv;
    private TextView timeDesTv;

    private RecyclerView recyclerView;

    private CommonRecyclerAdapter<ChargeMinToolBean.ToolMinImgListBean> adapter;

    /**
     * Holds at most one task, because checkUsageAccessThen clears the list before adding;
     * onActivityResult drains it.
     */
    private List<Callable<Void>> pendingTasks = new ArrayList<>();

    public ChargeMinToolFragment(){
    }

    /**
     * The settings screen is started with request code 112, which onActivityResult matches; the
     * guide activity is then started on top of it.
     */
    private void requestUsageAccess() {
        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);

        startActivityForResult(intent, 112);

        intent = new Intent(activity, SettingGuideActivity.class);
        startActivity(intent);
    }

    /**
     * Charging shows the time to full, otherwise the remaining-use estimate; the purple gradient
     * is set first so a red low-battery gradient does not persist after plugging in.
     */
    private void updateBatteryView() {
        if (isActivityUnavailable()) return;
        if (batteryProgressView == null) return;

        batteryProgressView.setGradientColors(Color.parseColor("#9659FA"),Color.parseColor("#C792FD"));

        int power = BatteryUtils.getLevel(activity);
        // 充电时
        if (BatteryUtils.isCharging(activity)) {
            String chargedTime = buildChargedTimeHtml();
            timeTv.setText(Html.fromHtml(chargedTime));
            timeDesTv.setText("电池充满时间");

            // At 100 or more the bar goes to its fixed complete state instead of animating.
            if (power >= 100) {
                batteryProgressView.complete();
            }else {
                batteryProgressView.startAnimation();
            }
            // 非充电时
        } else {
            String remainingTime = buildRemainingTimeHtml();
            timeTv.setText(Html.fromHtml(remainingTime));
            timeDesTv.setText("当前电量预计可用");

            // Clamps the level to 1..100 so the bar is never empty, e.g. a reading of 0 is drawn
            // as 1.
            if (power > 100) power = 100;
            if (power <= 0) power = 1;

            batteryProgressView.stopAnimation();
            // 电量低，修改渐变颜色
            if (power <= 20) {
                batteryProgressView.setGradientColors(Color.parseColor("#FF553E"), Color.parseColor("#FFB46D"));
            } else {
                batteryProgressView.setGradientColors(Color.parseColor("#9659FA"), Color.parseColor("#C792FD"));
            }
            batteryProgressView.setProgress(power);
        }
    }

    /**
     * Estimates 1.5 minutes per missing percent and returns HTML with the numbers enlarged and
     * bold; without an activity it returns "0 分钟".
     */
    private String buildChargedTimeHtml() {
        StringBuilder sb = new StringBuilder();
        if (activity == null) {
            sb.append("<b><big><big><big>")
                    .append(0)
                    .append("</big></big></big></b>")
                    .append("&#160;分钟");
            return sb.toString();
        }

        int maxLevel = BatteryUtils.getMaxLevel(activity);
        int level = BatteryUtils.getLevel(activity);
        // Example: max 100, level 60 gives 60.0, so hour 1 and minute 0, and only "1 小时" is
        // emitted; at full charge both parts are zero and the string is empty.
        double time = (maxLevel - level) * 1.5;
        int hour = (int) Math.floor(time / (60));
        // The cast truncates the fraction first, e.g. 45 missing gives 67.5, which becomes 1 hour
        // 7 minutes.
        int minute = ((int) time) % (60);
        if (hour > 0) {
            sb.append("<b><big><big><big>")
                    .append(hour)
                    .append("</big></big></big></b>")
                    .append("&#160;小时");
        }
        if (minute > 0) {
            sb.append("<b><big><big><big>")
                    .append(minute)
                    .append("</big></big></big></b>")
                    .append("&#160;分钟");
        }

        return sb.toString();
    }

    /**
     * The early return keeps a second registration from happening if initViews runs again when the
     * view is recreated.
     */
    private void registerBatteryReceiver() {
        if (batteryReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // 充电状态
        filter.addAction(Intent.ACTION_POWER_CONNECTED);//接通电源
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);//拔出电源
        batteryReceiver = new BatteryChangingReceiver();
        activity.registerReceiver(batteryReceiver, filter);
    }

    /**
     * Estimates 12.2 minutes of use per percent, e.g. level 50 gives 610.0, so 10 hours 10
     * minutes; level 0 yields an empty string.
     */
    private String buildRemainingTimeHtml() {
        StringBuilder sb = new StringBuilder();

        if (activity == null) {
            sb.append("<b><big><big><big>")
                    .append(0)
                    .append("</big></big></big></b>")
                    .append("&#160;分钟");
            return sb.toString();
        }
        int level = BatteryUtils.getLevel(activity);
        double time = level * 12.2;
        int hour = (int) Math.floor(time / (60));
        int minute = ((int) time) % (60);
        if (hour > 0) {
            sb.append("<b><big><big><big>")
                    .append(hour)
                    .append("</big></big></big></b>")
                    .append("&#160;小时");
        }
        if (minute > 0) {
            sb.append("<b><big><big><big>")
                    .append(minute)
                    .append("</big></big></big></b>")
                    .append("&#160;分钟");
        }

        return sb.toString();
    }

    private void initRecyclerView() {
        if (adapter == null) {
            // Created once and reused across view recreation; each row tags its root with its bean
            // so onClick can recover the item.
            adapter = new CommonRecyclerAdapter<ChargeMinToolBean.ToolMinImgListBean>(activity, R.layout.item_tool_charge_min) {
                @Override
                public void convert(ViewHolderHelper helper, ChargeMinToolBean.ToolMinImgListBean item, int position) {
                    ImageView iconIv = (ImageView) helper.getView(R.id.iconIv);
                    TextView titleTv = (TextView) helper.getView(R.id.titleTv);
                    TextView desTv = (TextView) helper.getView(R.id.desTv);

                    Glide.with(AppConfig.instance)
                            .load(item.getUrl())
                            .into(iconIv);
                    titleTv.setText(item.getWord1());
                    desTv.setText(item.getWord2());

                    helper.getRootView().setTag(item);
                    // onClick reads this tag only when the clicked view's id is R.id.itemViewLay.
                    helper.getRootView().setOnClickListener(ChargeMinToolFragment.this);
                }
            };
        }

        recyclerView.setAdapter(adapter);
        XGridLayoutManager mLayoutManager = new XGridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Returns Void so it can serve as the Callable passed to checkUsageAccessThen.
     */
    private Void startPowerSaving() throws Exception {
        PhoneBoostActivity.launch(activity, Config.FUNCTION.POWER_SAVING);
        return null;
    }

    /**
     * The views must be found before updateBatteryView, which writes timeTv and timeDesTv, and the
     * adapter must exist before the loader calls onSuccess.
     */
    private void initViews(View view) {
        ImageView settingIv = view.findViewById(R.id.settingIv);

        batteryProgressView = view.findViewById(R.id.batteryProgressView);

        testingImageView = view.findViewById(R.id.charge_layout_testing);
        timeTv = view.findViewById(R.id.timeTv);
        timeDesTv = view.findViewById(R.id.timeDesTv);
        recyclerView = view.findViewById(R.id.recyclerView);

        settingIv.setOnClickListener(this);
        testingImageView.setOnClickListener(this);

        // Created only once, so it survives view recreation; onDestroy destroys it.
        if (clockInPresenter == null) clockInPresenter = new ClockInPresenter(activity);

        updateBatteryView();

        initRecyclerView();

        registerBatteryReceiver();
    }

    /**
     * Dispatches on the item's word1 label by exact text match; a label matching none of the four
     * strings does nothing.
     */
    private void onToolItemClick(ChargeMinToolBean.ToolMinImgListBean bean) {
        if (bean == null) return;

        if (TextUtils.equals("电池降温", bean.getWord1())) {
            try {
                // A checked exception thrown by the task when it runs immediately is caught and
                // printed here.
                checkUsageAccessThen(()-> startPowerSaving());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals("WIFI安检", bean.getWord1())) {
            activity.startActivity(new Intent(activity, DetectActivity.class));
        } else if (TextUtils.equals("网络诊断", bean.getWord1())) {
            activity.startActivity(new Intent(activity, NetworkDetectionActivity.class));
        } else if (TextUtils.equals("设备信息", bean.getWord1())) {
            activity.startActivity(new Intent(activity, DeviceInfoDetailActivity.class));
        }
    }

    /**
     * Ignores events not flagged as a change; the visible panel is refreshed only when the status
     * differs from the last one seen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onBatteryChangeEvent(BatteryChangeEvent event) {
        if (isActivityUnavailable()) return;
        if (event == null || !event.isBatteryChanging()) return;

        // 电池变化
        if (lastBatteryStatus != event.getStatus()) {
            lastBatteryStatus = event.getStatus();

            updateBatteryView();

            // Only the charging status records a clock-in, stamped with today's year-month and full date.
            if (event.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
                if (clockInPresenter != null) {
                    ToolClockInBean bean = new ToolClockInBean();
                    bean.setYm(DateUtil.format(DateUtil.getInstance().getYear(), DateUtil.getInstance().getMonth(), DateUtil.getInstance().getDay(), DatePattern.YEAR_MONTH));
                    bean.setDate(DateUtil.format(DateUtil.getInstance().getYear(), DateUtil.getInstance().getMonth(), DateUtil.getInstance().getDay(), DatePattern.DATE));
                    clockInPresenter.clockIn(bean);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The grid rows reach this handler too, through the listener set in initRecyclerView.
        int id = v.getId();
        if (id == R.id.charge_layout_testing) {
            PhoneBoostActivity.launch(activity, Config.FUNCTION.CPU_COOLER);
        } else if (id ==  R.id.settingIv) {
            startActivity(new Intent(getActivity(), ToolUserActivity.class));
        } else if (id ==  R.id.itemViewLay) {
            onToolItemClick((ChargeMinToolBean.ToolMinImgListBean) v.getTag());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while no view
        // exists; the handler guards with isActivityUnavailable.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be assigned before initViews, which passes it to the presenter, the adapter and
        // receiver registration.
        activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_chargemintool, container, false);

        loadPresenter = new ChargeMinToolLoader(getContext(), this);

        initViews(view);

        // Called after initViews so the adapter already exists when onSuccess replaces its data.
        loadPresenter.load();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (batteryReceiver != null) {
            // The receiver was registered on the same activity in registerBatteryReceiver.
            activity.unregisterReceiver(batteryReceiver);
        }

        if (clockInPresenter != null) {
            clockInPresenter.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back from the usage-access screen (request 112): the held task runs once access is granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 112 && PermissionUtils.hasUsageAccess(activity)) {
            try {
                // Tasks run in list order; an exception stops the remaining ones, but the list is
                // still cleared afterwards. If access was not granted, the task stays held until
                // the next checkUsageAccessThen replaces it.
                for (Callable<Void> task : pendingTasks) task.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pendingTasks.clear();
        }
    }

    @Override
    public void initStatusBar() {
        // White status and navigation bars, with the content fitted below the system bars.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.fitsSystemWindows(true);
        bar.statusBarColor("#ffffff");
        bar.navigationBarColor("#ffffff");
        bar.init();
    }

    @Override
    public void onSuccess(Object result, int id, String msg) {
        if (isActivityUnavailable()) return;
        if (result == null) return;

        ChargeMinToolBean bean = (ChargeMinToolBean) result;
        List<ChargeMinToolBean.ToolMinImgListBean> toolList = new ArrayList<>();
        toolList.addAll(bean.getImg_list());
        adapter.replaceData(toolList);
    }

    @Override
    public void onFailure(boolean success, int id, String msg) {

    }

    /**
     * Replaces any held task; below Lollipop, or with access already granted, the task runs at
     * once and its exceptions reach the caller. Otherwise a dialog is shown whose action calls
     * requestUsageAccess, and the task runs later from onActivityResult.
     */
    public void checkUsageAccessThen(Callable<Void> task) throws Exception {
        pendingTasks.clear();
        pendingTasks.add(task);
        // 权限检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !PermissionUtils.hasUsageAccess(activity)) {
            DialogAskPermission.newInstance(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, () -> requestUsageAccess())
                    .show(getChildFragmentManager(), DialogAskPermission.class.getName(), getResources().getText(R.string.grant_app_permission_apply2).toString());
        } else {
            task.call();
        }
    }
}
