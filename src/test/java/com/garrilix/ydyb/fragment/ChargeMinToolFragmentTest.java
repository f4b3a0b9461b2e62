/*
 * Tests the 充电 tab, opened as tab 1 through SwitchPowerModelFragmentTest's helpers. The backend is
 * seeded with five tool entries, one of them unknown, and battery sends a full sticky battery
 * state. The first test charges at 40% and checks the time to full, the tool grid, the day's
 * clock-in on the server and on the 打卡 tab, and where each tool, the settings icon and the testing
 * card lead. The second test starts discharging at 15%, checks that two plug-ins on one day give a
 * single clock-in, and checks that cooling waits for usage access through a dialog, the settings
 * screen and a guide.
 */
package com.garrilix.ydyb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.activity.DetectActivity;
import com.garrilix.ydyb.activity.DeviceInfoDetailActivity;
import com.garrilix.ydyb.activity.NetworkDetectionActivity;
import com.garrilix.ydyb.activity.PhoneBoostActivity;
import com.garrilix.ydyb.activity.SettingGuideActivity;
import com.garrilix.ydyb.activity.ToolUserActivity;
import com.garrilix.ydyb.constant.Config;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import unnamed.AppStartupChecker;
import unnamed.ConfigPrefs;

/** The 充电 tab (id 1): battery card, the server's tool grid and its routes, and the clock-in of a charge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class ChargeMinToolFragmentTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
        // The entries carry only a title (and one an icon file), so the routes under test depend
        // on word1 alone.
        server.state.put("charge_tools:ydyb", JsonParser.parseString("[{\"word1\":\"电池降温\",\"icon\":\"charge_tool_cool.png\"},"
                + "{\"word1\":\"WIFI安检\"},{\"word1\":\"网络诊断\"},{\"word1\":\"设备信息\"},{\"word1\":\"未知工具\"}]").getAsJsonArray());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The system's battery state: a sticky broadcast, as the battery service sends it. */
    public static void battery(int level, int status) {
        // Level 40 over scale 100 is 40%; temperature 315 and voltage 4200 are filled in so every
        // battery field is present.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4200);
        // Sticky, so a page created after this call still reads this state; the idle delivers it
        // to registered receivers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(FragmentActivity activity, int id) {
        // Non-breaking spaces are replaced so that the expected strings can use plain spaces.
        return ((TextView) activity.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    private static void tapTool(FragmentActivity activity, String title) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // Taps every laid-out child whose title matches exactly; a title not on screen taps
            // nothing.
            if (title.equals(((TextView) item.findViewById(R.id.titleTv)).getText().toString())) item.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean opensBoost(Intent intent, Config.FUNCTION function) {
        return PhoneBoostActivity.class.getName().equals(intent.getComponent().getClassName())
                && intent.getExtras().keySet().stream().anyMatch(key -> function.equals(intent.getExtras().get(key)));
    }

    @Test
    public void chargingCardGridRoutesAndTheChargeClockIn() throws Exception {
        // Plugged in once the user's tabs are shown, so that the page that counts the charge is the one that stays.
        FragmentActivity activity = SwitchPowerModelFragmentTest.openTab(1);
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertTrue(TestApp.waitUntil(() -> grid.getChildCount() == 5));
        // A charging state shows the time to full; the discharging test shows the time left
        // instead.
        assertEquals("1 小时30 分钟", text(activity, R.id.timeTv));
        assertEquals("电池充满时间", text(activity, R.id.timeDesTv));
        // 300 ms lets the layout and images settle before the screenshot.
        TestApp.settle(300);
        TestApp.screenshot(activity, "charge_tools");

        // The charge counts as today's clock-in, on the server and on the 打卡 tab.
        assertTrue(TestApp.waitUntil(() -> ConfigPrefs.getInt("KEY_TOOL_CLOCK_IN_SUM", 0) == 1));
        // The server holds the user's clock-ins as a set of days; a single element means exactly
        // today.
        assertEquals(Collections.singleton(AppStartupChecker.getToday()), server.state.get("clockins:u3"));
        View clockIn = ToolTabs.open("打卡").requireView();
        assertEquals("累计打卡 1 次", ((TextView) clockIn.findViewById(R.id.sumClockInTv)).getText().toString());
        assertEquals("连续打卡 1 次", ((TextView) clockIn.findViewById(R.id.alwaysClockInTv)).getText().toString());

        // Five tool titles are tapped in all here; the unknown one starts nothing, as the started
        // list holds only three tool activities plus ToolUserActivity from the settings icon.
        for (String title : Arrays.asList("WIFI安检", "网络诊断", "设备信息", "未知工具")) tapTool(activity, title);
        activity.findViewById(R.id.settingIv).performClick();
        activity.findViewById(R.id.charge_layout_testing).performClick();
        tapTool(activity, "电池降温");
        // getNextStartedActivity returns the most recent start first, so the cooling tool's
        // POWER_SAVING intent comes before the testing card's CPU_COOLER.
        Intent cooling = shadowOf(activity).getNextStartedActivity();
        assertTrue(opensBoost(cooling, Config.FUNCTION.POWER_SAVING));
        assertTrue(opensBoost(shadowOf(activity).getNextStartedActivity(), Config.FUNCTION.CPU_COOLER));
        assertEquals(Arrays.asList(DetectActivity.class.getName(), NetworkDetectionActivity.class.getName(),
                DeviceInfoDetailActivity.class.getName(), ToolUserActivity.class.getName()),
                SwitchPowerModelFragmentTest.started(activity));
    }

    @Test
    public void dischargingCardOneClockInADayAndCoolingWaitsForUsageAccess() throws Exception {
        // The state is sent before the tab opens, so the page reads it from the sticky broadcast
        // on creation.
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        SwitchPowerModelFragmentTest.setAccess(AppOpsManager.OPSTR_GET_USAGE_STATS, false);
        FragmentActivity activity = SwitchPowerModelFragmentTest.openTab(1);
        // At 15% and discharging, the card shows the time the charge is expected to last.
        assertEquals("3 小时3 分钟", text(activity, R.id.timeTv));
        assertEquals("当前电量预计可用", text(activity, R.id.timeDesTv));
        TestApp.screenshot(activity, "charge_tools_low");

        // Plugged in twice on one day: one clock-in.
        battery(16, BatteryManager.BATTERY_STATUS_CHARGING);
        // The label switches as soon as a charging broadcast arrives.
        assertEquals("电池充满时间", text(activity, R.id.timeDesTv));
        assertTrue(TestApp.waitUntil(() -> ConfigPrefs.getInt("KEY_TOOL_CLOCK_IN_SUM", 0) == 1));
        battery(16, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(17, BatteryManager.BATTERY_STATUS_CHARGING);
        // 500 ms leaves room for a second report to arrive before the count is checked; it stays
        // at 1.
        TestApp.settle(500);
        assertEquals(1, ConfigPrefs.getInt("KEY_TOOL_CLOCK_IN_SUM", 0));
        assertEquals(1, ((Set<?>) server.state.get("clockins:u3")).size());

        // Cooling without usage access: the dialog, the settings screen with the guide over it, and the
        // boost once the user comes back with access granted.
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertTrue(TestApp.waitUntil(() -> grid.getChildCount() == 5));
        tapTool(activity, "电池降温");
        // Without usage access, the tap starts nothing and shows the dialog.
        assertEquals(Collections.emptyList(), SwitchPowerModelFragmentTest.started(activity));
        SwitchPowerModelFragmentTest.goToSettings(activity);
        assertEquals(Arrays.asList(Settings.ACTION_USAGE_ACCESS_SETTINGS, SettingGuideActivity.class.getName()),
                SwitchPowerModelFragmentTest.started(activity));
        SwitchPowerModelFragmentTest.back(activity, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        // Returning from settings still without access starts no boost.
        assertEquals(Collections.emptyList(), SwitchPowerModelFragmentTest.started(activity));
        tapTool(activity, "电池降温");
        SwitchPowerModelFragmentTest.goToSettings(activity);
        // Called to drain the settings and guide starts, so the next intent read is the boost.
        SwitchPowerModelFragmentTest.started(activity);
        SwitchPowerModelFragmentTest.setAccess(AppOpsManager.OPSTR_GET_USAGE_STATS, true);
        // Returning with access granted starts the boost the cooling tap asked for.
        SwitchPowerModelFragmentTest.back(activity, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        Intent boost = shadowOf(activity).getNextStartedActivity();
        assertTrue(opensBoost(boost, Config.FUNCTION.POWER_SAVING));
    }
}
