/*
 * Splash screen that decides where the app goes after launch. onResume runs its setup once per
 * instance: with the guide flag set it jumps straight to GuideActivity; otherwise it shows the
 * progress bar, checks runtime permissions when needed and calls startLoading, which starts a
 * SplashAdLoader and arms a 1500 ms timeout message. Either the load callbacks (onSuccess or
 * onFail) or the timeout in handleMsg ends in goNext, which starts the next screen and finishes
 * this one. The jumped flag records that goNext has navigated, so a later timeout does nothing.
 */
package com.garrilix.ydyb.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.app.AppManager;
import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AppStatsReporter;
import unnamed.AppStartupChecker;
import unnamed.ConfigManager;
import unnamed.ConfigPrefs;
import unnamed.DelayedMessageHandler;
import unnamed.DensityUtil;
import unnamed.EventTracker;
import unnamed.LogUtils;
import unnamed.ConfigLoadCallback;
import unnamed.SplashAdLoader;

public class WelcomeActivity extends BaseFragmentActivity implements ConfigLoadCallback,
        DelayedMessageHandler.TimeoutListener {
    /**
     * Set by goNext and cleared on every resume; handleMsg only navigates while it is false.
     */
    private boolean jumped;
    private View progressLay;
    private SeekBar progressBar;
    private TextView desText;
    private String TAG = "JLWelcomeActivity";
    private DelayedMessageHandler delayHandler;
    private SplashAdLoader adLoader;
    private PopupWindow permissionPopup;
    /**
     * Guards onResume so the loading setup runs only once; goNext clears it again.
     */
    private boolean firstResume;

    /**
     * Builds the extras to forward for a push launch. The payload is the data URI string or,
     * failing that, the JMessageExtra string extra, and it must be a JSON object with an n_extras
     * object. For example, data {"n_extras":{"JumpPage":"x"}} with no extras yields a new Bundle
     * holding JumpPage=x; with extras present, JumpPage is added to the intent's extras Bundle
     * instead. Invalid JSON or a missing n_extras throws inside the try and returns null.
     */
    private Bundle parseJumpBundle(Intent intent) {
        String msg = null;
        if (intent.getData() != null) {
            msg = intent.getData().toString();
        }
        if (TextUtils.isEmpty(msg) && intent.getExtras() != null) {
            msg = intent.getExtras().getString("JMessageExtra");
        }
        if (TextUtils.isEmpty(msg)) {
            // No Parameter
            return null;
        }
        try {

            JSONObject jsonObject = new JSONObject(msg);
            JSONObject jsonObjectExtra = jsonObject.getJSONObject("n_extras");

            String jumpPage = "";
            // A JSON null JumpPage leaves the empty string, so the bundle is returned without that
            // key.
            if (!jsonObjectExtra.isNull("JumpPage")) {
                jumpPage = jsonObjectExtra.optString("JumpPage");
            }
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (!TextUtils.isEmpty(jumpPage)) {
                    bundle.putString("JumpPage", jumpPage);
                }
                return bundle;
            } else if (intent.getData() != null) {
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(jumpPage)) {
                    bundle.putString("JumpPage", jumpPage);
                }
                return bundle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing once the activity is finishing or destroyed, so a late callback or timeout
     * cannot start a second screen.
     */
    private void goNext() {
        if (!isFinishing() && !isDestroyed()) {
            jumped = true;
            firstResume = false;
            // 是否显示引导页，默认true
            boolean showGuide = ConfigPrefs.instance.getBoolean("KEY_SHOW_GUIDE", true);

            if (showGuide) {
                Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                intent.putExtras(new Bundle());
                startActivity(intent);
            } else {
                // Progress is set to full only when this setting is 1, which is its default, and
                // AppConfig reports it has loaded.
                int toMainActivity = ConfigPrefs.instance.getInt("KEY_TO_MAIN_ACTIVITY", 1);
                if (toMainActivity == 1 && AppConfig.instance.isLoaded()) {
                    progressBar.setProgress(100);
                    desText.setText("正在全力加载中...");
                }
                Intent intent = null;

                try {
                    // The home screen is looked up by class name at runtime; if the class is
                    // absent, the method returns before finish(), leaving this activity open.
                    intent = new Intent(WelcomeActivity.this, Class.forName("com.walk.home.health.activity.HomeSplashActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (intent == null) return;
                // Forwarding order: extras that already carry JumpPage go through unchanged;
                // otherwise the push payload from parseJumpBundle is used, and the plain extras
                // are the fallback.
                if (getIntent() != null) {
                    Bundle bundle = getIntent().getExtras();
                    if (bundle == null || TextUtils.isEmpty(bundle.getString("JumpPage"))) {
                        Bundle pushBundle = parseJumpBundle(getIntent());
                        if (pushBundle != null) {
                            LogUtils.d(TAG, "PushMessageReceiver1 jumpPage = " + pushBundle);
                            intent.putExtras(pushBundle);
                        } else {
                            if (bundle != null) {
                                LogUtils.d(TAG, "PushMessageReceiver jumpPage = " + bundle);
                                intent.putExtras(bundle);
                            }
                        }
                    } else {
                        LogUtils.d(TAG, "PushMessageReceiver jumpPage = " + bundle);
                        intent.putExtras(bundle);
                    }
                }
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Every call posts one more 1000 message, due 1500 ms later, without removing earlier ones;
     * whichever arrives first while jumped is false triggers handleMsg's navigation.
     */
    private void startLoading() {
        // A reload releases the previous loader and keeps the handler, so onDestroy drops every
        // timeout.
        if (adLoader != null) adLoader.release();
        adLoader = new SplashAdLoader(this);
        adLoader.load();
        if (delayHandler == null) delayHandler = new DelayedMessageHandler(this);
        delayHandler.sendEmptyMessageDelayed(1000, 1500);
    }

    /**
     * Shows a focusable popup at the top of the screen, 50 dp down, explaining why phone state and
     * storage access are requested; it stays up until onRequestPermissionsResult dismisses it.
     * Returns early when there is no window or the activity is going away, and exceptions from
     * showAtLocation are swallowed.
     */
    private void showPermissionTip() {
        if (getWindow() == null || isFinishing() || isDestroyed()) return;
        View contentView = LayoutInflater.from(this).inflate(R.layout.window_request_per, null);
        final TextView textTv = contentView.findViewById(R.id.textTv);
        String text = "为了能正常读取设备号码，保证您能正常保存图片、视频或者缓存信息到手机上使用，我们会向系统申请“读取手机状态和写入外部存储卡权限”。";
        textTv.setText(text);
        permissionPopup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        permissionPopup.setTouchable(true);
        // Returning false lets the popup handle touches normally.
        permissionPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        permissionPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        try {
            permissionPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                    DensityUtil.dp2px(this, 50.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Only the timeout code counts, and only before goNext has run.
        if (msg.what == 1000 && !jumped) {
            goNext();
            finish();
            LogUtils.d(TAG, "获取配置信息超时，跳到开屏页面");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide_activity);
        initImmersionBar();
        progressLay = findViewById(R.id.progressLay);
        progressBar = findViewById(R.id.progress);
        desText = findViewById(R.id.desTv);
        EventTracker.getInstance().onEvent(AppConfig.instance, "count_welcome");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.release();
        }
        if (delayHandler != null) {
            // Nulling the field means a later startLoading creates a fresh handler.
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
    }

    @Override
    public void onFail(int code, String errMs) {
        LogUtils.i(TAG, "onFail  errMsg = " + errMs);
        if ("exit".equals(errMs)) {
            AppManager.getInstance().exitApp();
        } else if ("reLoad".equals(errMs)) {
            ConfigManager.getInstance().reset();
            startLoading();
        } else {
            goNext();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 matches the request code used in checkPermissions. Loading starts whatever the
        // grant results are, so a denial does not hold up the splash.
        if (requestCode == 1000) {
            startLoading();
            if (permissionPopup != null) permissionPopup.dismiss();
            LogUtils.i(TAG, "onRequestPermissionsResult ");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume so a timeout can still navigate after the user returns to this
        // screen.
        jumped = false;
        if (firstResume) return;
        firstResume = true;
        boolean showGuide = ConfigPrefs.instance.getBoolean("KEY_SHOW_GUIDE", true);
        LogUtils.i(TAG, "TTMediationSDK onResume ");
        // While the guide is still to be shown there is nothing to load, so the splash hands off
        // at once.
        if (!showGuide) {
            if (AppStartupChecker.needPermissionCheck()) {
                checkPermissions();
            } else {
                startLoading();
            }
            if (progressLay != null) progressLay.setVisibility(View.VISIBLE);
            if (progressBar != null) {
                progressBar.setProgress(1);
                desText.setText("正在全力加载中...");
            }
            AppStatsReporter.report(AppConfig.instance);
        } else {
            goNext();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Requests only the permissions not yet granted. When both are already granted it goes
     * straight to startLoading; otherwise loading waits for onRequestPermissionsResult.
     */
    @TargetApi(23)
    public void checkPermissions() {
        List<String> permissionsList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionsList.size() == 0) {
            startLoading();
        } else {
            showPermissionTip();
            String[] permissions = new String[permissionsList.size()];
            permissionsList.toArray(permissions);
            requestPermissions(permissions, 1000);
        }
    }

    @Override
    public void onSuccess(int code, String msg) {
        LogUtils.i(TAG, "onSuccess  ");
        goNext();
    }

    @Override
    protected void initImmersionBar() {
        // Makes the status and navigation bars white and lays content out inside the system
        // windows.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor("#ffffff")
                .navigationBarColor("#ffffff")
                .init();
    }
}
