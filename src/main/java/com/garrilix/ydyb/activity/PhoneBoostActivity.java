/*
 * Scans running apps, lets the user pick which to stop, then plays a boost, power-saving or
 * CPU-cooling animation and opens the result screen. The launch extra fixes the mode, and
 * initViews picks the matching scan view and texts from it. setupAdapter starts ScanTask, whose
 * callback fills the list shared with the adapter and checks every entry. startBoost hands the
 * checked apps to KillBackgroundTask, plays the mode's animation and later offers a reward dialog.
 * finishBoost opens the result screen either at once or, in main mode 0, only after a
 * ContinueEvent with code 1046; the scanning flag holds back the menu and Back meanwhile.
 */
package com.garrilix.ydyb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.ad.msdk.presenter.AdPresenter;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.EventTipsFinish;
import com.garrilix.common.event.ContinueEvent;
import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.walk.dialog.RewardTipsDialogFragment;
import com.garrilix.walk.utils.PermissionUtils;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.adapter.AppSelectAdapter;
import com.garrilix.ydyb.bean.TaskInfo;
import com.garrilix.ydyb.constant.Config;
import com.garrilix.ydyb.view.CpuScanView;
import com.garrilix.ydyb.view.DeepBoostWindow;
import com.garrilix.ydyb.view.PowerScanView;
import com.garrilix.ydyb.view.RocketScanView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ConfigPrefs;
import unnamed.BatteryUtils;
import unnamed.DensityUtils;
import unnamed.DelayedTask;
import unnamed.KillBackgroundTask;
import unnamed.ScanTask;
import unnamed.ThreadUtils;
import unnamed.ToastUtil;

public class PhoneBoostActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Extra key under which launch stores the mode and onCreate reads it back.
     */
    private static final String KEY_TYPE = "data open boost screen";

    /**
     * The enum goes in as a Serializable extra; callers must pass the function so the right scan
     * view is shown.
     */
    public static void launch(Context context, Config.FUNCTION function) {
        Intent intent = new Intent(context, PhoneBoostActivity.class);
        intent.putExtra(KEY_TYPE, function);
        context.startActivity(intent);
    }

    RecyclerView appRecycler;
    TextView boostButton;
    TextView toolbarTitle;
    ImageView backButton;
    ImageView menuButton;
    TextView appCountText;
    RocketScanView rocketScanView;
    PowerScanView powerScanView;
    CpuScanView cpuScanView;
    private AppSelectAdapter adapter;
    /**
     * Callables run by runPendingTasks once a permission request comes back granted.
     */
    private List<Callable<Void>> pendingTasks = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so it is changed in place and then the
     * adapter is notified.
     */
    private List<TaskInfo> taskInfos = new ArrayList<>();
    private Config.FUNCTION type;
    RelativeLayout boosterLayout;
    private String message;
    /**
     * True while a scan or boost is in progress; it disables the menu and turns Back into a toast.
     */
    private boolean scanning = false;
    /**
     * Read from prefs in initViews with a default of 1; value 0 makes finishBoost wait for the ad
     * continue event.
     */
    private int mainMode;

    /**
     * Set by onContinueEvent when the reward ad with code 1046 reports back.
     */
    private boolean adContinue;
    /**
     * Shown scan progress; starts at 0 and only grows, clamped to 99 until onComplete shows 100.
     */
    private int progress = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost);
        // Must pair with the unregister in onDestroy, or the bus would keep delivering
        // ContinueEvent to this activity.
        EventBus.getDefault().register(this);
        type = (Config.FUNCTION) getIntent().getSerializableExtra(KEY_TYPE);
        // Without the extra the screen falls back to the phone boost mode.
        if (type == null)
            type = Config.FUNCTION.PHONE_BOOST;
        // Views must exist before setupAdapter, because the adapter goes into appRecycler and the
        // scan callback writes to the scan views.
        initViews();
        setupAdapter();
    }

    private void initViews() {
        // Read here so showTipsDialog and finishBoost can branch on it later.
        mainMode = ConfigPrefs.instance.getInt("KEY_TO_MAIN_ACTIVITY", 1);
        rocketScanView = findViewById(R.id.rocketScanView);
        rocketScanView.setActionListener(new RocketScanView.OnRocketActionListener() {
            @Override
            public void onDetailClick() {
                toolbarTitle.setText("详情");
            }

            @Override
            public void onSpeedUpClick() {
                // Stops here with a toast when nothing is checked, so a boost never starts on an
                // empty selection.
                if (hasSelectedItems())
                    startBoost();
            }
        });
        powerScanView = findViewById(R.id.powerScanView);
        powerScanView.setActionListener(new PowerScanView.OnPowerActionListener() {
            @Override
            public void onDetailClick() {
                toolbarTitle.setText("详情");
            }

            @Override
            public void onSpeedUpClick() {
                if (hasSelectedItems())
                    startBoost();
            }
        });
        cpuScanView = findViewById(R.id.cpuScanView);
        toolbarTitle = findViewById(R.id.tv_toolbar);
        backButton = findViewById(R.id.im_back_toolbar);
        appCountText = findViewById(R.id.tv_num_appskill);
        boosterLayout = findViewById(R.id.ll_phone_booster);
        appRecycler = findViewById(R.id.rcv_app);
        boostButton = findViewById(R.id.tv_boost);
        menuButton = findViewById(R.id.id_menu_toolbar);
        boostButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText(getString(type.title));

        // Each mode sets the Back toast text, button label, visible scan view and backgrounds;
        // CPU_COOLER leaves the layout background as it is.
        switch (type) {
            case PHONE_BOOST:
                message = "正在扫描,请稍等";
                boostButton.setText(R.string.quick_boost);
                rocketScanView.setVisibility(View.VISIBLE);
                rocketScanView.startRocketAnimation();
                boosterLayout.setBackgroundResource(R.drawable.bg_blue_power_scan);
                boostButton.setBackgroundResource(R.drawable.bg_shape_27bfff_r30);
                break;
            case POWER_SAVING:
                message = "正在分析电量使用情况,请稍等";
                boostButton.setText(R.string.quick_cooling);
                powerScanView.setVisibility(View.VISIBLE);
                powerScanView.startPowerAnimation();
                boosterLayout.setBackgroundResource(R.drawable.bg_green_power_scan);
                boostButton.setBackgroundResource(R.drawable.bg_1ce9b2_radius_30_left);
                break;
            case CPU_COOLER:
                message = "正在扫描,请稍等";
                boostButton.setText(R.string.cool_down);
                cpuScanView.setVisibility(View.VISIBLE);
                cpuScanView.showFlashingContent();
                break;
        }
    }

    private void setupAdapter() {
        adapter = new AppSelectAdapter(this, AppSelectAdapter.TYPE_SELECT.CHECK_BOX, taskInfos, type);
        appRecycler.setAdapter(adapter);
        // The scan starts as soon as the adapter is attached, with no user action.
        scanApps();
    }

    public void scanApps() {
        // Set before the task runs so the menu and Back are blocked from the first frame.
        scanning = true;
        new ScanTask(new ScanTask.ScanCallback() {
            @Override
            public void onProgress(String processName) {
                // Fake progress, capped at 99 until the scan completes
                if (progress < 99) {
                    // Math.random() * 10 + 1 lies in [1, 11), so the cast adds 1 to 10 per
                    // process; from 95 an add of 10 gives 105, which the next check pulls back to
                    // 99.
                    progress += (int) (Math.random() * 10 + 1);
                }
                if (progress >= 100) {
                    progress = 99;
                }
                rocketScanView.setPresent(progress + "");
                powerScanView.setPresent(progress + "");
            }

            @Override
            public void onComplete(List<TaskInfo> tasks) {
                scanning = false;
                // A null result leaves the views untouched, though scanning is already false.
                if (tasks != null) {
                    rocketScanView.setPresent("100");
                    rocketScanView.setOptimizedTime(tasks.size() + "");

                    // A larger temperature drop is shown if the last cleanup was more than 5 minutes ago
                    long lastHandleTime = System.currentTimeMillis() - ConfigPrefs.instance.getLong("KEY_COOL_CLEAN_LIST_TIME", 0);
                    // 5 * 60 * 1000 = 300000 ms; with no stored time the default 0 makes the gap
                    // the whole epoch time, so the larger range is picked.
                    if (lastHandleTime > 5 * 60 * 1000) {
                        temperatureDrop = DensityUtils.randomInRange(4, 9);
                    } else {
                        temperatureDrop = DensityUtils.randomInRange(1, 4);
                    }
                    int temperature = BatteryUtils.getTemperature(PhoneBoostActivity.this) + temperatureDrop;
                    // The sum is divided by 10 and shown with one decimal: a reading of 350 plus a
                    // drop of 6 gives 356, shown as "35.6".
                    powerScanView.setPresent(String.format("%.1f", (double) temperature / 10));
                    // Stored so other screens can read the drop that was shown here.
                    ConfigPrefs.instance.putInt("KEY_DOWN_TEMPERATURE", temperatureDrop);

                    powerScanView.hideView();
                    // The finish state of the scan views is delayed 600 ms, after hideView has
                    // been called on the power view.
                    new Handler().postDelayed(() -> showResult(tasks), 600);

                    // Sorted by title ignoring case, so "apple" and "Browser" sort as a, b.
                    Collections.sort(tasks, (o1, o2) -> (String.CASE_INSENSITIVE_ORDER.compare(o1.getTitle(), o2.getTitle())));
                    taskInfos.clear();
                    taskInfos.addAll(tasks);
                    // Every scanned app starts checked, so a boost right after the scan stops all
                    // of them.
                    selectAll(true);
                    adapter.notifyDataSetChanged();
                    appCountText.setText(String.valueOf(tasks.size()));
                    if (type == Config.FUNCTION.POWER_SAVING)
                        boosterLayout.setBackgroundResource(R.drawable.bg_green_power_scan);
                    else boosterLayout.setBackgroundResource(R.drawable.bg_boost_result_gradient);
                    // Only the CPU cooler mode has a scan view to dismiss here.
                    dismissCpuScan();
                }
            }

            private void showResult(List<TaskInfo> tasks) {
                rocketScanView.setPresent("" + tasks.size());
                rocketScanView.showFinish();
                powerScanView.showFinish();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private int temperatureDrop;

    private void dismissCpuScan() {
        switch (type) {
            case CPU_COOLER:
                cpuScanView.dismiss();
                break;
        }

    }

    /**
     * Runs each pending task in list order; an exception from one is printed and the rest still
     * run.
     */
    public void runPendingTasks() {
        for (Callable<Void> task : pendingTasks) {
            try {
                task.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_back_toolbar) {
            finish();
        } else if (id == R.id.id_menu_toolbar) {
            // The app picker menu is not offered while a scan or boost is running.
            if (scanning) {
                return;
            }
            PopupMenu popup = new PopupMenu(this, menuButton);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.phone_boost_menu, popup.getMenu());
            popup.setOnMenuItemClickListener((MenuItem item) ->
                    handleMenuItem(item));
            popup.show();
        } else if (id == R.id.tv_boost) {
            // hasSelectedItems shows the empty-selection toast itself before this return.
            if (!hasSelectedItems()) {
                return;
            }
            if (type == Config.FUNCTION.POWER_SAVING) {
                startBoost();
            } else {
                startBoost();
            }
        }
    }

    /**
     * Offers the reward dialog after a boost; clicking its reward button shows the ad whose code
     * 1046 onContinueEvent listens for.
     */
    public void showTipsDialog() {
        // The delayed call may arrive after the activity has gone, so it stops here then.
        if (isDestroyed())
            return;

        // Main mode 1 with ad-free config skips the dialog altogether.
        if (mainMode == 1 && AppConfig.instance.isAdFree())
            return;
        RewardTipsDialogFragment fragment = RewardTipsDialogFragment.create();
        fragment.setOnRewardClick(() -> {
            showRewardAd();
        });
        // Only the power saving and phone boost modes show the dialog; CPU_COOLER shows none, each
        // mode passing its own number as the third argument.
        if (type == Config.FUNCTION.POWER_SAVING)
            fragment.show(getSupportFragmentManager(), "showTipsDialog", 9);
        else if (type == Config.FUNCTION.PHONE_BOOST)
            fragment.show(getSupportFragmentManager(), "showTipsDialog", 11);
    }

    /**
     * Marks the screen busy, stops the checked apps in the background, plays the mode's animation
     * and after a 1000 ms delay calls showTipsDialog; the animation's end calls finishBoost.
     */
    private void startBoost() {
        scanning = true;
        List<TaskInfo> checkedTasks = new ArrayList<>();
        for (TaskInfo taskInfo : taskInfos) {
            if (taskInfo.isChecked()) checkedTasks.add(taskInfo);
        }
        new KillBackgroundTask(this, checkedTasks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        playBoostAnimation();
        ThreadUtils.runDelayed(new DelayedTask() {
            @Override
            public void run() {
                showTipsDialog();
            }
        }, 1000);
    }

    private void showRewardAd() {
        // The code 1046 ties this ad to the ContinueEvent handled in onContinueEvent.
        AdPresenter.with(this)
                .showAd(this, 1046);
    }

    /**
     * Delivered on the main thread so it can touch views and call finishBoost directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueEvent(ContinueEvent event) {
        if (event == null)
            return;
        // If the event comes while the animation still runs, only the flag is set and finishBoost
        // sees it at the animation's end; if it comes after, finishBoost is called here.
        if (event.getCode() == 1046) {
            adContinue = true;
            if (!scanning) {
                finishBoost();
            }
        }
    }

    private void onBoostAnimEnd() {
        finishBoost();
    }

    private void onCpuAnimEnd() {
        finishBoost();
    }

    /**
     * Fades in the mode's scan view and runs its animation; each branch ends in finishBoost,
     * directly or through onBoostAnimEnd or onCpuAnimEnd.
     */
    private void playBoostAnimation() {
        switch (type) {
            case PHONE_BOOST:
                YoYo.with(Techniques.FadeIn)
                        .duration(1000)
                        .playOn(rocketScanView);
                // This list holds only the checked apps, so the animation shows what was
                // selected.
                List<TaskInfo> boostTasks = new ArrayList<>();
                for (TaskInfo taskInfo : taskInfos) {
                    if (taskInfo.isChecked()) {
                        boostTasks.add(taskInfo);
                    }
                }
                // Each app is animated with the value 300 passed in, and the end callback leads to
                // finishBoost.
                rocketScanView.startScan(boostTasks, 300, () -> onBoostAnimEnd());
                break;
            case POWER_SAVING:
                YoYo.with(Techniques.FadeIn)
                        .duration(1000)
                        .playOn(powerScanView);
                List<TaskInfo> savingTasks = new ArrayList<>();
                for (TaskInfo taskInfo : taskInfos) {
                    if (taskInfo.isChecked()) {
                        savingTasks.add(taskInfo);
                    }
                }
                // With the overlay permission the cooling runs in the deep boost window over the screen
                if (Settings.canDrawOverlays(this)) {
                    // The window gets the same checked list and the same finishBoost callback, and
                    // the in-page power scan is skipped.
                    new DeepBoostWindow(this).show(savingTasks, () -> finishBoost());
                    break;
                }
                powerScanView.startScan(savingTasks, 300, () -> finishBoost());
                break;
            case CPU_COOLER:
                YoYo.with(Techniques.FadeIn)
                        .duration(1000)
                        .playOn(cpuScanView);
                // The CPU animation gets no app list, only the end callback.
                cpuScanView.startScan(() -> onCpuAnimEnd());
                break;
        }
    }

    /**
     * Clears the busy flag and stores the cleanup time that the next scan's temperature drop
     * depends on.
     */
    private void finishBoost() {
        scanning = false;
        ConfigPrefs.instance.putLong("KEY_COOL_CLEAN_LIST_TIME", System.currentTimeMillis());
        // In mode 0 the result screen waits for the ad's continue event
        if (adContinue || mainMode != 0)
            openResult(type);
        else
            return;
        // Reached only when the result screen was opened; in mode 0 without the ad event the
        // activity stays open with scanning false.
        finish();
    }

    /**
     * Called with true after every scan; it changes the shared list that the adapter displays.
     */
    private void selectAll(boolean select) {
        for (TaskInfo task : taskInfos) {
            task.setChecked(select);
        }
    }

    /**
     * Returns at the first checked task; an empty list or one with nothing checked shows the toast
     * and returns false.
     */
    private boolean hasSelectedItems() {
        for (TaskInfo task : taskInfos) {
            if (task.isChecked()) {
                return true;
            }
        }
        Toast.makeText(this, getString(R.string.empty_item_select), Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code checks its own access again before running the pending tasks: 112
        // storage, 113 overlay, 114 usage access, 115 system settings write.
        switch (requestCode) {
            case 112:
                if (PermissionUtils.hasStoragePermission(this)) {
                    runPendingTasks();
                }
                break;
            case 113:
                // The overlay and write-settings checks are only made from API level M upward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                    runPendingTasks();

                }

                break;
            case 114:
                if (PermissionUtils.hasUsageAccess(this)) {
                    runPendingTasks();

                }
                break;
            case 115:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                    runPendingTasks();
                }
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 111:
            case 118:
                // Only the first grant result is checked; on a grant the tasks run and the list is
                // emptied so they do not run twice on this path.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runPendingTasks();
                    pendingTasks.clear();
                }
                break;

        }
    }

    public void openAppSelect() {
        AppSelectActivity.launch(this, AppSelectActivity.TYPE_SCREEN.IGNORE);
    }

    /**
     * A null function starts the result screen without the mode id extra.
     */
    public void openResult(Config.FUNCTION function) {
        Intent intent = new Intent(this, ResultActivity.class);
        if (function != null)
            intent.putExtra("data open result screen", function.id);
        startActivity(intent);
        // Posted after the result screen is started, so subscribers to EventTipsFinish are told
        // the flow has ended.
        EventBus.getDefault().post(new EventTipsFinish());
    }


    @Override
    public void onBackPressed() {
        // While scanning, Back only shows the mode's message toast when one is set.
        if (!scanning) {
            super.onBackPressed();
        } else if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(message);
        }
    }

    /**
     * Every menu item opens the app picker; returning true marks the click as handled.
     */
    private boolean handleMenuItem(MenuItem item) {
        openAppSelect();
        return true;
    }

    @Override
    public void initStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // White status and navigation bars, with the layout fitted inside the system windows.
        immersionBar.fitsSystemWindows(true).statusBarColor("#ffffff").navigationBarColor("#ffffff").init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the register made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
