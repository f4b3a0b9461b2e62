package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.fragment.ChargeMinToolFragmentTest;
import com.garrilix.ydyb.fragment.DeviceInfoDetailFragment;
import com.garrilix.ydyb.fragment.SwitchPowerModelFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import unnamed.AppStatsReporter;
import unnamed.ConfigPrefs;

/** Device info, opened from the 设备信息 tool of the charge tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class DeviceInfoDetailActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Activity openFromChargeTab(boolean serverUp) throws Exception {
        FragmentActivity tab = SwitchPowerModelFragmentTest.openTab(1);
        RecyclerView grid = tab.findViewById(R.id.recyclerView);
        // The grid must show all four tools before the tap; child 3 opens device info.
        assertTrue(TestApp.waitUntil(() -> grid.getChildCount() == 4));
        if (!serverUp) server.stop();
        grid.getChildAt(3).performClick();
        return TestApp.launch(shadowOf(tab).getNextStartedActivity());
    }

    @Test
    public void showsThePhoneNetworkHardwareAndBatteryAndFollowsTheCharger() throws Exception {
        // The battery state is set to 40% and charging before the screen opens, so it shows "40%"
        // and "充电中".
        ChargeMinToolFragmentTest.battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        Activity activity = openFromChargeTab(true);
        assertEquals(AppStatsReporter.getPhoneName(), text(activity, R.id.tvPhoneName));
        assertEquals("Android " + Build.VERSION.RELEASE, text(activity, R.id.tvPhoneAndroidVer));
        assertEquals("127.0.0.1", text(activity, R.id.tvIPAddress));
        assertEquals("本机", ConfigPrefs.getString("KEY_CITY_NAME", ""));
        assertEquals(Build.SUPPORTED_ABIS[0], text(activity, R.id.tvCpuType));
        assertEquals("40%", text(activity, R.id.tvBatteryPower));
        assertEquals("31.5℃", text(activity, R.id.tvBatteryTemperature));
        assertEquals("4.2V", text(activity, R.id.tvBatteryVoltage));
        assertEquals("充电中", text(activity, R.id.tvBatteryStatus));
        // The storage text has whole gigabytes free and total, joined by a full-width semicolon,
        // e.g. "12G可用；64G总共".
        assertTrue(text(activity, R.id.tvPhoneStore).matches("\\d+G可用；\\d+G总共"));
        TestApp.screenshot(activity, "device_info");

        // The page's view made again, as after a page over it, is filled and follows the charger too.
        TestApp.remakeView(activity, DeviceInfoDetailFragment.class);
        assertEquals(AppStatsReporter.getPhoneName(), text(activity, R.id.tvPhoneName));
        // A discharging state must change the status text on the remade view.
        ChargeMinToolFragmentTest.battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("放电中", text(activity, R.id.tvBatteryStatus));

        activity.findViewById(R.id.ivDeviceSetting).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToolUserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anUnreachableLookupShowsNoAddressAndKeepsTheLastOne() throws Exception {
        // An address saved earlier; the failed lookup must leave it in place.
        ConfigPrefs.putString("KEY_IP_ADDRESS", "10.0.0.8");
        Activity activity = openFromChargeTab(false);
        // With the server down, the address field stays blank.
        assertEquals("", text(activity, R.id.tvIPAddress));
        assertEquals("10.0.0.8", ConfigPrefs.getString("KEY_IP_ADDRESS", ""));
    }
}
