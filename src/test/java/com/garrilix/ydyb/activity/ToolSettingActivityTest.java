/*
 * Robolectric tests of ToolSettingActivity, whose rows in `taskLay` are built from the
 * BackendServer's reply. `row` finds a row by its left title, and `tap` clicks it and returns the
 * intent the click started. The tests check which titles are left out and which screens the rows
 * open. They also check that the push switch is saved under KEY_SHOW_PUSH_MSG, how update checks
 * behave, and what the page shows with the server down.
 */
package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garrilix.common.webview.WebViewActivity;
import com.garrilix.walk.home.activity.DispatchActivity;
import com.garrilix.walk.home.activity.UserSettingActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.ConfigPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolSettingActivityTest {
    /**
     * Replaced in every test; one test stops it early to simulate an outage.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity open() throws Exception {
        Activity page = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), ToolSettingActivity.class));
        LinearLayout rows = page.findViewById(R.id.taskLay);
        // The rows come from the server after launch, so the test waits until at least one is
        // added.
        TestApp.waitUntil(() -> rows.getChildCount() > 0);
        return page;
    }

    private static View row(Activity page, String title) {
        LinearLayout rows = page.findViewById(R.id.taskLay);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView left = rows.getChildAt(i).findViewById(R.id.barLeftTv);
            if (title.equals(left.getText().toString())) return rows.getChildAt(i);
        }
        // Null when no row has that title, which the first test uses to check titles are left out.
        // `tap` on a missing title throws.
        return null;
    }

    private static Intent tap(Activity page, String title) {
        row(page, title).performClick();
        // `getNextStartedActivity` takes the intent out, so each tap reads only its own. It gives
        // null if the click started nothing.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void rowsFromTheServerOpenTheirScreensAndThePushSwitchIsKept() throws Exception {
        Activity page = open();
        TestApp.screenshot(page, "tool_setting");
        assertNull(row(page, "关于我们"));
        assertNull(row(page, "当前版本"));
        assertNull(row(page, "消息推送"));
        // Push settings live in their own `notificationLay` switch, not in a server row.
        assertEquals(View.VISIBLE, page.findViewById(R.id.notificationLay).getVisibility());
        assertEquals(FloatingBallSettingActivity.class.getName(), tap(page, "悬浮球设置").getComponent().getClassName());
        assertEquals(SetMobileFlowActivity.class.getName(), tap(page, "流量套餐").getComponent().getClassName());
        Intent account = tap(page, "账号管理");
        assertEquals(UserSettingActivity.class.getName(), account.getComponent().getClassName());
        // The account screen is told it was opened from here through the `isTool` extra.
        assertTrue(account.getBooleanExtra("isTool", false));
        Intent task = tap(page, "看视频领金币");
        assertEquals(DispatchActivity.class.getName(), task.getComponent().getClassName());
        // The task row sends the user to DispatchActivity with the ad type "video".
        assertEquals("video", task.getStringExtra(DispatchActivity.EXTRA_AD_TYPE));
        Intent web = tap(page, "隐私政策"); // no link of its own: its web page
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The privacy page URL is the server's base URL plus "h5/privacy.html".
        assertEquals(server.url() + "h5/privacy.html", web.getStringExtra("Url"));

        Switch push = page.findViewById(R.id.notificationSwitch);
        // Checked at first, with nothing yet stored under KEY_SHOW_PUSH_MSG.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(ConfigPrefs.getBoolean("KEY_SHOW_PUSH_MSG", true));
        // A newly opened page reads the stored false, so the switch is saved, not just kept in
        // memory.
        assertFalse(((Switch) open().findViewById(R.id.notificationSwitch)).isChecked());

        page.findViewById(R.id.back_lay).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void checkForUpdatesShowsTheNewVersionOrNoNewVersion() throws Exception {
        Activity page = open();
        TextView notice = row(page, "检查更新").findViewById(R.id.barRightTv);
        // When an update is out, the row's right-hand text shows the installed version, v1.0.0.
        assertEquals("有新版本，当前v1.0.0", notice.getText().toString());
        row(page, "检查更新").performClick();
        // The check runs after the click, so the test waits for the dialog.
        TestApp.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 v1.1.0", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = TestApp.nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The dialog's positive button opens the APK's server URL with ACTION_VIEW.
        assertEquals(server.url() + "apk/ydyb-1.1.0.apk", download.getDataString());

        // The newest version is now the installed one: the server says so when asked ...
        server.state.put("tool:newest_code", 100);
        row(page, "检查更新").performClick();
        TestApp.waitUntil(() -> "没有新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有新版本", ShadowToast.getTextOfLatestToast());
        // The dialog from the first check is gone, and no new one is shown.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // ... and the row no longer carries a notice, so no request is made.
        Activity again = open();
        // With no update out, a new page hides the notice.
        assertEquals(View.GONE, row(again, "检查更新").findViewById(R.id.barRightTv).getVisibility());
        // Clearing the toasts means the toast read next must come from this click.
        ShadowToast.reset();
        row(again, "检查更新").performClick();
        // Read right after the click with no waiting, so the toast is shown during the click
        // itself.
        assertEquals("没有新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheServerDownThePageTellsWhyAndShowsNoRows() throws Exception {
        // Stopped before launch, so the page's load fails.
        server.stop();
        Activity page = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), ToolSettingActivity.class));
        TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only a non-empty message is required, not particular wording.
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.taskLay)).getChildCount());
        // The build label is shown even though no rows loaded.
        assertEquals("Build:1.0.0", ((TextView) page.findViewById(R.id.uid)).getText().toString());
    }
}
