/*
 * Shows the phone's current Wi-Fi connection details and a count of devices found on that network.
 * A receiver registered in onStart listens for network-state broadcasts, rebuilds the access point
 * list and posts message 1 (disconnected), 2 (connected) or 3 (connecting) to DetectionHandler.
 * The handler switches the page between a "connect to wifi" layout, a result layout and a spinning
 * "detecting" layout. In the connected case it fills the texts from WifiUtils and starts a device
 * scan, then reveals the results after two delays of 2000 and 500 ms. Tapping the tip text forces
 * a new detection and tapping the count opens a device list.
 */
package com.garrilix.ydyb.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.common.bean.walk.DeviceInfo;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.walk.utils.AccessPoint;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.activity.WifiConnDeviceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BatteryUtils;
import unnamed.DelayedTask;
import unnamed.DeviceListener;
import unnamed.DeviceScanner;
import unnamed.LogUtils;
import unnamed.ThreadUtils;
import unnamed.WifiUtils;

public class NetworkDetectionFragment extends BaseFragment implements View.OnClickListener {
    private String logTag = getClass().getName();
    /**
     * After a connection the names no longer match the content: batteryText shows the signal
     * percent, voltageText the security type (it first shows the battery voltage), macText the
     * phone IP, temperatureText the router IP, stateText the link speed, and linkNumberText the
     * device count.
     */
    private TextView temperatureText,linkNumberText,macText,tipText,voltageText,stateText,batteryText,wifiNameText;
    private LinearLayout linkNumberLayout;
    /**
     * Eight spinner images rotate together while detecting and are hidden in the other states;
     * loadingImage8 alone comes back with a tick image once the results show.
     */
    private ImageView loadingImage1, loadingImage2, loadingImage3, loadingImage4, loadingImage5, loadingImage6, loadingImage7, loadingImage8;
    private ImageView backButton,backgroundImage,batteryImage,batteryScanImage;
    private Activity activity;
    private WifiManager wifiManager;
    private DeviceScanner deviceScanner;
    /**
     * Set only by a finished device scan, so it stays null until the first scan reports; onClick
     * opens the device list only when it is non-empty.
     */
    private List<DeviceInfo> deviceList;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * handleMessage runs there and may touch views only if that is the main thread.
     */
    private DetectionHandler handler=new DetectionHandler();
    /**
     * Written only when a CONNECTED broadcast arrives, and read by getAccessPoints and
     * findConfiguration.
     */
    private WifiInfo wifiInfo;
    /**
     * Cleared and refilled on each network-state broadcast; getAccessPoints builds its own local
     * list under the same name and returns it.
     */
    private List<AccessPoint> accessPoints = new ArrayList<>();
    private WifiConfiguration currentConfig;
    private NetworkInfo networkInfo;
    boolean connected;
    /**
     * Null while no receiver is registered; registerWifiReceiver replaces it with a new instance
     * each time.
     */
    private WifiStateReceiver wifiReceiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cached before initViews so that scanning, receiver registration and isInvalid all have
        // the host activity.
        activity=getActivity();
        View inflate = inflater.inflate(R.layout.fragment_networkdetection, container, false);
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initViews(inflate);
        return inflate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean allowBackPress() {
        return true;
    }

    /**
     * Binds the views and the three click targets, shows the battery voltage once and creates the
     * scanner reused by every later scan.
     */
    private void initViews(View view) {
        backButton = view.findViewById(R.id.networkDetection_back);
        temperatureText=view.findViewById(R.id.networkDetection_temperature);
        stateText=view.findViewById(R.id.networkDetection_state);
        voltageText=view.findViewById(R.id.networkDetection_Voltage);
        batteryText=view.findViewById(R.id.networkDetection_myheight_str);
        tipText=view.findViewById(R.id.networkDetection_tip);
        tipText.setOnClickListener(this);
        batteryImage=view.findViewById(R.id.networkDetection_batteryImgbg);
        batteryScanImage=view.findViewById(R.id.networkDetection_batteryImgSearch);
        backgroundImage=view.findViewById(R.id.networkDetection_Imgbg);
        wifiNameText=view.findViewById(R.id.networkDetection_wifiname);
        batteryText=view.findViewById(R.id.networkDetection_myheight_str);
        linkNumberText=view.findViewById(R.id.networkDetection_linknumber);
        macText=view.findViewById(R.id.networkDetection_mac);

        loadingImage1 = view.findViewById(R.id.networkDetection_wifiname_loading);
        loadingImage2 = view.findViewById(R.id.networkDetection_wifiname_loading2);
        loadingImage3 = view.findViewById(R.id.networkDetection_wifiname_loading3);
        loadingImage4 = view.findViewById(R.id.networkDetection_wifiname_loading4);
        loadingImage5 = view.findViewById(R.id.networkDetection_wifiname_loading5);
        loadingImage6 = view.findViewById(R.id.networkDetection_wifiname_loading6);
        loadingImage7 = view.findViewById(R.id.networkDetection_wifiname_loading7);
        loadingImage8 = view.findViewById(R.id.networkDetection_wifiname_loading8);

        linkNumberLayout = view.findViewById(R.id.networkDetection_linknumber_layout);

        backButton.setOnClickListener(this);
        linkNumberLayout.setOnClickListener(this);

        BatteryUtils.init(getContext());
        // The value is divided by 1000 and printed with one decimal, so 4123 becomes "4.1V";
        // String.format uses the default locale, so the separator may be a comma.
        int voltage = BatteryUtils.getVoltage(getContext());
        voltageText.setText(String.format("%.1fV", voltage / 1000.0));

        deviceScanner = new DeviceScanner();

    }

    /**
     * Resets the count, then lets each onDeviceFound bump it by one while the scan runs;
     * onDevicesFound then replaces the text with the size of the final list, e.g. three hits show
     * "3台" and a final list of 3 keeps "3台".
     */
    private void startDeviceScan() {
        if (deviceScanner!=null) {
            deviceCount=0;
            deviceScanner.startScan(activity, new DeviceListener() {
                @Override
                public void onDeviceFound(DeviceInfo device) {
                    deviceCount++;
                    linkNumberText.setText(deviceCount + "台");
                }

                @Override
                public void onDevicesFound(List<DeviceInfo> devices) {
                    deviceList = devices;
                    linkNumberText.setText(deviceList.size() + "台");
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart registers a new receiver, which the matching onStop removes.
        registerWifiReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so coming back to the page does not add a second one.
        unregisterWifiReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Running count for the scan in progress; startDeviceScan sets it back to 0 before each scan.
     */
    int deviceCount=0;
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.networkDetection_back) {
            if (activity!=null)
                activity.finish();
        } else if (i == R.id.networkDetection_linknumber_layout) {
            // The list goes to the next activity as a Gson JSON string under the extra
            // "DeviceInfos", so that activity must parse it back with the same element type.
            if (deviceList!=null&&!deviceList.isEmpty()) {
                Intent intent = new Intent(activity, WifiConnDeviceActivity.class);
                intent.putExtra("DeviceInfos", new Gson().toJson(deviceList));
                startActivity(intent);
            }
        }else if (i == R.id.networkDetection_tip) {
            LogUtils.log(logTag, "wifi没连接上,已断开");
            Message message2 = handler.obtainMessage();
            message2.what = 1;
            handler.sendMessage(message2);

            unregisterWifiReceiver();

            Message message = handler.obtainMessage();
            message.what = 3;
            handler.sendMessage(message);

            registerWifiReceiver();

        }
    }


    /**
     * Turns the receiver's message codes into page states: 1 disconnected, 2 connected with
     * results, 3 connecting or re-detecting; other codes only restart the spinners.
     */
    class DetectionHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isFinished()||msg==null||msg.getData()==null) return;
            // Every message first restarts the rotation on all eight spinners; case 1 then hides
            // them at once, and case 2 hides them after its first delay.
            startRotation(loadingImage1, loadingImage2, loadingImage3, loadingImage4, loadingImage5, loadingImage6, loadingImage7, loadingImage8);
            switch (msg.what) {
                // Disconnected state: plain background, "connect to wifi" prompt, and all detail
                // texts and spinners gone.
                case 1:
                    backgroundImage.setImageResource(R.mipmap.bg_xiangqing);
                    tipText.setText("请连接wifi网络");
                    tipText.setTextColor(Color.parseColor("#FFFFFF"));
                    tipText.setPadding(0,0,0,0);
                    batteryImage.setImageResource(R.mipmap.img_ljwf);
                    batteryScanImage.setVisibility(View.GONE);
                    tipText.setBackgroundResource(R.color.transparent);
                    loadingImage8.setImageResource(R.mipmap.img_jiazai);
                    hideViews(linkNumberText,wifiNameText, batteryText, voltageText, stateText, temperatureText, macText);
                    hideViews(loadingImage7, loadingImage8, loadingImage1, loadingImage2, loadingImage3, loadingImage4, loadingImage5, loadingImage6);
                    break;
                // Connected state: fills every detail text at once while they are still hidden,
                // starts the slow scan ring and the device scan, and shows the results only after
                // the delays below.
                case 2:
                    startSlowRotation(batteryScanImage);
                    backgroundImage.setImageResource(R.mipmap.bg_xiangqing2);
                    batteryImage.setImageResource(R.mipmap.img_cxjc);
                    batteryImage.setPadding(dpToPx(0),dpToPx(0),dpToPx(0), dpToPx(0));
                    wifiNameText.setText(""+ WifiUtils.getWifiName());
                    batteryText.setText(WifiUtils.getSignal(activity)+"%");
                    // Any security type other than WEP, PSK or EAP is an open network.
                    String securityType = WifiUtils.getSecurityType() == AccessPoint.SECURITY_WEP ? "WEP" : "OPEN";
                    securityType = WifiUtils.getSecurityType() == AccessPoint.SECURITY_PSK ? "PSK" : securityType;
                    securityType = WifiUtils.getSecurityType() == AccessPoint.SECURITY_EAP ? "EAP" : securityType;
                    voltageText.setText(""+securityType);
                    macText.setText(""+ WifiUtils.getPhoneIp(activity));
                    temperatureText.setText(""+WifiUtils.getRouterIp(null));
                    stateText.setText(WifiUtils.getLinkSpeed()+"Mbps");
                    // The device count fills in from the scan callbacks while the spinners are
                    // still running.
                    startDeviceScan();
                    // At 2000 ms the scan ring and spinners are hidden; 500 ms later, 2.5 s after
                    // the message, the tick image, the "re-detect" button look and all detail
                    // texts appear.
                    ThreadUtils.postDelayed(new DelayedTask() {
                        @Override
                        public void run() {
                            // Stops the delayed work when the activity is going away or the
                            // fragment is no longer attached, before any view is touched.
                            if (isInvalid()) return;
                            batteryScanImage.setAnimation(null);
                            batteryScanImage.setVisibility(View.GONE);
                            hideViews(loadingImage7, loadingImage8, loadingImage1, loadingImage2, loadingImage3, loadingImage4, loadingImage5, loadingImage6);
                            ThreadUtils.postDelayed(new DelayedTask() {
                                @Override
                                public void run() {
                                    loadingImage8.clearAnimation();
                                    loadingImage8.setImageResource(R.mipmap.wifi_safe_gou_tool);
                                    tipText.setText("重新检测");
                                    tipText.setTextColor(Color.parseColor("#0FB8FF"));
                                    tipText.setPadding(dpToPx(75), dpToPx(14), dpToPx(75), dpToPx(14));
                                    tipText.setBackgroundResource(R.drawable.bg_white_radius_23_left);
                                    // loadingImage8 was hidden with the other spinners a moment
                                    // before, so here it reappears alone, holding the tick image.
                                    showViews(loadingImage8,linkNumberText,wifiNameText, batteryText, voltageText, stateText, temperatureText, macText);
                                }
                            },500);
                        }
                    },2000);
                    break;
                // Connecting or re-detect state: all detail texts hidden and all eight spinners
                // shown and rotating.
                case 3:
                    backgroundImage.setImageResource(R.mipmap.bg_xiangqing);
                    tipText.setText("检测中…");
                    tipText.setTextColor(Color.parseColor("#FFFFFF"));
                    tipText.setPadding(0,0,0,0);
                    tipText.setBackgroundResource(R.color.transparent);
                    batteryImage.setImageResource(R.mipmap.img_jcz);
                    batteryImage.setPadding(dpToPx(18),dpToPx(18),dpToPx(18),dpToPx(18));
                    hideViews(wifiNameText, batteryText, voltageText, macText, stateText,linkNumberText, temperatureText);
                    showViews(loadingImage7, loadingImage8, loadingImage1, loadingImage2, loadingImage3, loadingImage4, loadingImage5, loadingImage6);
                    startRotation(loadingImage7, loadingImage8, loadingImage1, loadingImage2, loadingImage3, loadingImage4, loadingImage5, loadingImage6);
                    break;

            }
        }
    }

    /**
     * Turns the Wi-Fi scan results into sorted access points, skipping results with an empty SSID
     * and any that equal one already added. Each point gets a matching saved configuration when
     * coarse location permission is granted. It also gets the current connection state once both
     * wifiInfo and networkInfo are known.
     */
    public List<AccessPoint> getAccessPoints() {
        List<AccessPoint> accessPoints= new ArrayList<AccessPoint>();
        //wifi搜索到的所有消息都存在这里
        List<ScanResult> results = wifiManager.getScanResults();
        // A network id of -1 means no current network, so currentConfig is refreshed only while
        // one is known and otherwise keeps its old value.
        if(wifiInfo!=null&&wifiInfo.getNetworkId() != -1) {
            currentConfig = findConfiguration(wifiInfo.getNetworkId());
        }
        if(results != null) {
            for(ScanResult res : results) {
                if(TextUtils.isEmpty(res.SSID)) {
                    continue;
                }
                AccessPoint accessPoint = new AccessPoint(activity.getApplicationContext(), res);
                if(accessPoints.contains(accessPoint)) {
                    continue;
                }
                //获取所有保存过的Wi-Fi配置(无论是否连接上)
                List<WifiConfiguration> configureds = null;
                // 检查定位权限，有权限才读取已保存的配置
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    configureds= wifiManager.getConfiguredNetworks();
                }

                if(configureds != null) {
                    for (WifiConfiguration conf : configureds) {
                        //扫描到的wifi是否有已保存的配置
                        if (accessPoint.getSsid().equals(conf.SSID)) {
                            accessPoint.setConfig(conf);
                        }
                    }
                }
                if(wifiInfo!=null&&networkInfo!=null) {
                    accessPoint.update(currentConfig, wifiInfo, networkInfo);
                }
                accessPoints.add(accessPoint);
            }
        }
        // The order comes from AccessPoint's own compareTo.
        Collections.sort(accessPoints);
        return accessPoints;
    }

    /**
     * One shared Animation object is started on every view, so all the views spin in step: a full
     * turn every 1800 ms around their centres, repeating forever.
     */
    private void startRotation(View... animViews) {
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lir = new LinearInterpolator();  // 设置插值器
        rotateAnimation.setInterpolator(lir);
        rotateAnimation.setDuration(1800);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        for (View view : animViews) {
            view.startAnimation(rotateAnimation);
        }
    }

    /**
     * Same spin as startRotation but one turn every 3000 ms; used for the battery scan ring.
     */
    private void startSlowRotation(View animView) {
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lir = new LinearInterpolator();  // 设置插值器
        rotateAnimation.setInterpolator(lir);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        animView.startAnimation(rotateAnimation);
    }


    private void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears each view's animation before hiding it, so an endless rotation is not left attached
     * to a view that is gone.
     */
    private void hideViews(View... views) {
        for (View view : views) {
            view.setAnimation(null);
        }
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * True when the host activity is missing, finishing or destroyed, or the fragment is not added
     * or is detached; the receiver and the delayed tasks return early on true.
     */
    private boolean isInvalid() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || !isAdded() || isDetached()) {
            return true;
        }
        return false;
    }

    /**
     * Converts dp with the screen density, e.g. 75 dp at density 3.0 gives 225 px; without a
     * context it returns 0.
     */
    private int dpToPx(int dpValue) {
        if (getContext() != null&&getContext().getResources()!=null) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
        }
        return 0;
    }

    class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the page is going away are dropped.
            if(isInvalid()) return;
            try {
                String action = intent.getAction();
                if(TextUtils.isEmpty(action)) {
                    return;
                }
                switch(action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        ThreadUtils.postDelayed(new DelayedTask() {
                            @Override
                            public void run() {
                                if(isInvalid()) {
                                    return;
                                }
                            }
                        }, 500);
                        break;
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
                        // Kept in the field, so the access points get the current connection state.
                        networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // The list is rebuilt before the state is checked. On a first CONNECTED
                        // broadcast wifiInfo is still null at this point, so those access points
                        // get no current connection state.
                        accessPoints.clear();
                        accessPoints.addAll(getAccessPoints());//全部扫瞄到的wifi信息
                        connected=false;
                        // 已断开
                        if(NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                            LogUtils.log(logTag, "wifi没连接上,已断开");
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            handler.sendMessage(message);

                        // 连接上
                        }else if(NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                            // The connection details come from this same broadcast's extra and are
                            // kept for the next rebuild of the list.
                            wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                            LogUtils.log(logTag, WifiUtils.getSsid(context) + "：wifi连接上了");
                            connected=true;
                            Message message = handler.obtainMessage();
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                        else if(NetworkInfo.State.CONNECTING == networkInfo.getState()) {

                            Message message = handler.obtainMessage();
                            message.what = 3;
                            handler.sendMessage(message);
                            connected=false;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the saved configuration whose networkId matches, or null when coarse location
     * permission is missing, nothing matches or wifiInfo is null.
     */
    private WifiConfiguration findConfiguration(int wifiId) {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration conf : configs) {
                if(wifiInfo != null && wifiId == conf.networkId) {
                    return conf;
                }
            }
        }
        return null;
    }

    /**
     * Listens for both the Wi-Fi network-state and connectivity broadcasts through the activity,
     * so unregistering must go through the same activity.
     */
    private void registerWifiReceiver() {
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(wifiReceiver, filter);
    }

    /**
     * Clears the field after unregistering, so the next register always starts with a new
     * receiver.
     */
    private void unregisterWifiReceiver() {
        if (wifiReceiver == null) {
            wifiReceiver = new WifiStateReceiver();
        }
        activity.unregisterReceiver(wifiReceiver);
        wifiReceiver = null;
    }

    /**
     * White status and navigation bars, with fitsSystemWindows so the layout stays clear of the
     * system bars.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor("#ffffff")
                .navigationBarColor("#ffffff")
                .init();
    }
}
