/*
 * Lists the devices found on the current Wi-Fi network. The list arrives as a JSON array in the
 * DeviceInfos intent extra. initViews parses it, moves the router to the top, inserts this phone
 * as a row and passes the list to setDevices. The adapter's bind then picks each row's icon and
 * label by comparing the row's IP with the router and phone IPs read in initViews.
 */
package com.garrilix.ydyb.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.binioter.guideview.DimenUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrilix.common.bean.walk.DeviceInfo;
import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.walk.widget.XLinearLayoutManager;
import com.garrilix.walk.widget.adapter.CommonRecyclerAdapter;
import com.garrilix.walk.widget.adapter.ViewHolderHelper;
import com.garrilix.ydyb.R;

import java.util.Collections;
import java.util.List;

import unnamed.AppStatsReporter;
import unnamed.LogUtils;
import unnamed.WifiUtils;

public class WifiConnDeviceActivity extends BaseFragmentActivity {
    private RecyclerView recyclerView;
    private CommonRecyclerAdapter<DeviceInfo> adapter;
    /**
     * Read in initViews before the list is bound; bind compares every row against these two IPs.
     */
    private String routerIp;
    private String phoneIp;

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new XLinearLayoutManager(this));
        // Both IPs are read before the intent checks, so they are set even when no list is passed.
        routerIp = WifiUtils.getRouterIp(this);
        phoneIp = WifiUtils.getPhoneIp();

        if (getIntent() == null) return;
        String deviceInfo = getIntent().getStringExtra("DeviceInfos");
        LogUtils.i("WifiConnDeviceActivity", deviceInfo);
        if (TextUtils.isEmpty(deviceInfo)) return;
        Gson gson = new Gson();//创建Gson对象
        // Gson builds a List<DeviceInfo> from the JSON array using the generic type captured by
        // the TypeToken.
        List<DeviceInfo> deviceInfoList = gson.fromJson(deviceInfo, new TypeToken<List<DeviceInfo>>() {
        }.getType());
        // Swaps the first entry whose IP equals the router IP into position 0. It is a swap, not a
        // move, so [A, R, B] becomes [R, A, B] and the old first entry takes the router's old
        // slot.
        for (int i = 0; i < deviceInfoList.size(); i++) {
            if (TextUtils.equals(routerIp, deviceInfoList.get(i).mIp)) {
                Collections.swap(deviceInfoList, i, 0);
                break;
            }
        }
        // 将手机加入
        DeviceInfo phoneInfo = new DeviceInfo(phoneIp, "");
        phoneInfo.mDeviceName = AppStatsReporter.getDeviceName();
        // Inserts the phone at index 1, right after the router. If no router was found, it lands
        // after whatever entry was first; with no devices found it is the only row.
        deviceInfoList.add(Math.min(1, deviceInfoList.size()), phoneInfo);
        setDevices(deviceInfoList);
    }

    /**
     * A null or empty list leaves the screen as it is. The first call creates and attaches the
     * adapter; later calls replace its data.
     */
    private void setDevices(List<DeviceInfo> devices) {
        if (devices == null || devices.isEmpty()) return;
        if (adapter == null) {
            adapter = new CommonRecyclerAdapter<DeviceInfo>(this, R.layout.item_wifi_conn, devices) {
                @Override
                public void bind(ViewHolderHelper helper, DeviceInfo device, int position) {
                    RelativeLayout itemLay = (RelativeLayout) helper.getView(R.id.itemViewLay);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemLay.getLayoutParams();
                    // Only the first row gets the 8.5 dp top gap. Other rows reset their margins
                    // explicitly because a recycled view keeps whatever margins the previous row
                    // set.
                    if (position == 0) {
                        layoutParams.setMargins(0, DimenUtil.dp2px(WifiConnDeviceActivity.this, 8.5f), 0,
                                0);
                    } else {
                        layoutParams.setMargins(0, 0, 0, 0);
                    }
                    ImageView iconIv = (ImageView) helper.getView(R.id.iconIv);
                    TextView titleTv = (TextView) helper.getView(R.id.titleTv);
                    // The router check runs first, so a row matching both IPs shows as the router,
                    // with the fixed label, instead of with its device name.
                    if (TextUtils.equals(routerIp, device.mIp)) {
                        iconIv.setImageResource(R.mipmap.shebei_icon_lyq);
                        titleTv.setText(Html.fromHtml(
                                getString(R.string.wifi_device, "路由器", device.mIp)));
                    } else if (TextUtils.equals(phoneIp, device.mIp)) {
                        iconIv.setImageResource(R.mipmap.shebei_icon_phone);
                        titleTv.setText(Html.fromHtml(
                                getString(R.string.wifi_device, device.mDeviceName, device.mIp)));
                    } else {
                        // Devices whose name equals the unknown string get the generic icon, and
                        // any other named device gets the computer icon; the label uses the same
                        // formatted string in both cases.
                        if (TextUtils.equals(getString(R.string.unknown), device.mDeviceName)) {
                            iconIv.setImageResource(R.mipmap.shebei_icon_tongyong);
                            titleTv.setText(Html.fromHtml(
                                    getString(R.string.wifi_device, device.mDeviceName, device.mIp)));
                        } else {
                            iconIv.setImageResource(R.mipmap.shebei_icon_pc);
                            titleTv.setText(Html.fromHtml(
                                    getString(R.string.wifi_device, device.mDeviceName, device.mIp)));
                        }
                    }
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceData(devices);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_wifi_conn_device);
        // Runs after setContentView because it looks up views in that layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
