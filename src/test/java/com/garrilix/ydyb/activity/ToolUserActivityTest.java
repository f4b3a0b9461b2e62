/*
 * Drives the tool user menu page in Robolectric against a local backend started for each test.
 * setUp brings ToolUserActivity to the resumed state, row polls its RecyclerView until a laid-out
 * row's title starts with the given text, and tap clicks that row and consumes the intent it
 * started. The first test checks where every row leads, with its extras and web links, and that
 * the back button finishes the page. The second test checks that the two permission rows show
 * their state as a suffix, send the user to system settings for a result, and re-read the state on
 * return.
 */
package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.webview.WebViewActivity;
import com.garrilix.walk.home.activity.DispatchActivity;
import com.garrilix.walk.home.activity.UserSettingActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import standin.OutsideServices;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h720dp")
public class ToolUserActivityTest {
    /**
     * A new backend for each test, stopped in tearDown; its url() is the prefix the web rows'
     * links are compared against.
     */
    private BackendServer server;
    private ActivityController<ToolUserActivity> controller;
    private Activity page;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
        // setup() runs create, start and resume, so the views exist before row looks for them.
        controller = Robolectric.buildActivity(ToolUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ToolUserActivity.class)).setup();
        page = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The menu row whose title starts with the text, once the rows have come. */
    private View row(String text) {
        RecyclerView list = page.findViewById(R.id.tool_user_RecycerView);
        // A one-element array, because the lambda may only capture effectively final locals but
        // has to hand the match back.
        View[] found = new View[1];
        // Polls until the rows have arrived; the scan keeps the last match, so when two titles
        // share the prefix the lower one wins.
        TestApp.waitUntil(() -> {
            // Only laid-out rows are RecyclerView children, so a row must fit within the
            // 720dp-high screen to be found.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.toolUser_recy);
                // startsWith lets a bare title such as 电池优化白名单 match the text with its state
                // suffix, 电池优化白名单（未开启）.
                if (title.getText().toString().startsWith(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private String title(String text) {
        return ((TextView) row(text).findViewById(R.id.toolUser_recy)).getText().toString();
    }

    private Intent tap(String text) {
        row(text).performClick();
        // The intent is removed from the shadow's queue, so each tap's assertion sees only its own
        // start; when the click started nothing, this is null and the caller's getComponent
        // throws.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensWhatItsLinkNames() throws Exception {
        // Waits for the 关于 row, so the screenshot is taken with the list filled.
        row("关于");
        TestApp.screenshot(page, "tool_user_page");
        assertEquals(FloatingBallSettingActivity.class.getName(), tap("悬浮球设置").getComponent().getClassName());
        assertEquals(SetMobileFlowActivity.class.getName(), tap("流量套餐").getComponent().getClassName());
        assertEquals(ToolSettingActivity.class.getName(), tap("关于").getComponent().getClassName());
        Intent account = tap("账号管理");
        assertEquals(UserSettingActivity.class.getName(), account.getComponent().getClassName());
        assertTrue(account.getBooleanExtra("isTool", false));

        Intent task = tap("看视频领金币");
        assertEquals(DispatchActivity.class.getName(), task.getComponent().getClassName());
        // Clearing the recorded calls first means the list afterwards holds only the ad that the
        // dispatch intent triggers.
        OutsideServices.reset();
        TestApp.launch(task);
        assertEquals("[ad:video:0]", OutsideServices.calls().toString());

        Intent web = tap("用户协议");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "h5/agreement.html", web.getStringExtra("Url"));
        assertEquals("用户协议", web.getStringExtra("Title"));
        assertEquals(server.url() + "h5/privacy.html", tap("隐私政策").getStringExtra("Url")); // no link of its own

        // The page's back button finishes the activity rather than starting another one.
        page.findViewById(R.id.weight_play_add_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void settingRowsShowTheirStateAndSendTheUserToGrantThem() {
        // The initial states come from the test environment: battery optimisation is not ignored,
        // and usage access is granted.
        assertEquals("电池优化白名单（未开启）", title("电池优化白名单"));
        assertEquals("使用情况访问权限（已开启）", title("使用情况访问权限"));

        row("电池优化白名单").performClick();
        // The battery row starts its screen for a result, so it sits in the for-result queue, not
        // the plain one.
        Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, settings.getAction());
        // The data is a package: URI for this app's package name.
        assertEquals("package:com.garrilix.ydyb", settings.getDataString());

        // The user allows it in the system screen and comes back.
        controller.pause().stop();
        PowerManager power = (PowerManager) page.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(page.getPackageName(), true);
        shadowOf(page).receiveResult(settings, Activity.RESULT_OK, null);
        // Coming back must re-read the exemption; waitUntil allows the title to change after
        // resume returns.
        controller.start().resume();
        TestApp.waitUntil(() -> title("电池优化白名单").endsWith("（已开启）"));
        assertEquals("电池优化白名单（已开启）", title("电池优化白名单"));

        row("使用情况访问权限").performClick();
        // Usage access is also requested for a result, and opens the system's usage-access list.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
    }
}
