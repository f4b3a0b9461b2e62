/*
 * Checks the user tab against a local backend that is started before each test and stopped after
 * it: the header name, which rows appear, the update row's text, and the screen each row opens.
 * rows waits until the task list has children and collects them as BarViews, and row picks one by
 * its left-hand text. The backend's state map is filled before the tab opens so the tab's requests
 * see it. One test logs in by storing a user id and logs out from the account screen, one logs in
 * by opening an h5 row, and one covers a server with no newer version.
 */
package com.garrilix.ydyb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import com.garrilix.common.webview.WebViewActivity;
import com.garrilix.walk.home.activity.DispatchActivity;
import com.garrilix.walk.widget.BarView;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.ConfigPrefs;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolUserFragmentTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The task list fills after the tab opens, hence the wait. Every child is cast to BarView, so
     * any other kind of child would throw here.
     */
    private static List<BarView> rows(View page) {
        LinearLayout taskLay = page.findViewById(R.id.taskLay);
        TestApp.waitUntil(() -> taskLay.getChildCount() > 0);
        List<BarView> rows = new ArrayList<>();
        for (int i = 0; i < taskLay.getChildCount(); i++) rows.add((BarView) taskLay.getChildAt(i));
        return rows;
    }

    /**
     * Returns null when no row has that title, which the tests use to check that a row is hidden.
     */
    private static BarView row(List<BarView> rows, String title) {
        for (BarView row : rows) {
            if (title.equals(((TextView) row.findViewById(R.id.barLeftTv)).getText().toString())) return row;
        }
        return null;
    }

    /**
     * Pops the next started intent and gives its class name, or null if nothing was started.
     */
    private static String startedClass(Activity page) {
        Intent next = shadowOf(page).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theTabShowsTheUserAndRowsThatOpenTheirScreens() throws Exception {
        // Storing the id under the session key makes the tab treat 42 as the logged-in user, and
        // the backend answers with the nickname stored for that id.
        ConfigPrefs.putString(UserSession.KEY_USER_ID, "42");
        server.state.put("nickname:42", "跑步的小明");
        Fragment tab = ToolTabs.open("我的");
        Activity page = tab.requireActivity();
        List<BarView> rows = rows(tab.requireView());
        assertEquals("跑步的小明", ((TextView) tab.requireView().findViewById(R.id.headTitleTv)).getText().toString());
        assertEquals(null, row(rows, "悬浮球设置"));
        assertEquals(null, row(rows, "消息推送"));
        // By default the backend offers a newer version (the dialog below names v1.1.0) than the
        // installed 1.0.0, so the update row's right-hand text notes it.
        assertEquals("有新版本，当前v1.0.0", row(rows, "检查更新").getRightTextView().getText().toString());
        BarView version = row(rows, "当前版本");
        assertEquals("v1.0.0", version.getRightTextView().getText().toString());
        // The version row hides its arrow, since tapping it only shows a toast.
        assertEquals(View.GONE, version.findViewById(R.id.barArrowIv).getVisibility());
        TestApp.settle(500);
        TestApp.screenshot(page, "tool_user_tab");

        version.performClick();
        assertEquals("当前版本1.0.0", ShadowToast.getTextOfLatestToast());
        row(rows, "检查更新").performClick();
        // The update dialog comes after a server call, so the test waits for it.
        TestApp.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 v1.1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        row(rows, "看视频领金币").performClick();
        assertEquals(DispatchActivity.class.getName(), startedClass(page));
        row(rows, "隐私政策").performClick(); // a row with no link: its web page
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web page address is the backend's base URL plus the page path, passed under the
        // "Url" extra.
        assertEquals(server.url() + "h5/privacy.html", web.getStringExtra("Url"));

        row(rows, "账号管理").performClick();
        Intent account = shadowOf(page).getNextStartedActivity();
        // The account screen is told by the isTool extra that it was opened from the tool tab.
        assertTrue(account.getBooleanExtra("isTool", false));
        Activity accountPage = TestApp.launch(account);
        assertEquals("用户ID：42", ((TextView) accountPage.findViewById(R.id.userIdTv)).getText().toString());
        accountPage.findViewById(R.id.logoutTv).performClick();
        // Logging out clears the session and closes the account screen.
        assertFalse(UserSession.isLoggedIn());
        assertTrue(accountPage.isFinishing());
    }

    @Test
    public void anH5RowLogsTheUserInAndTheMainScreenShowsTheirTabs() throws Exception {
        Fragment tab = ToolTabs.open("我的");
        Activity main = tab.requireActivity();
        // No user is logged in here, so opening this row's page logs one in first.
        row(rows(tab.requireView()), "隐私政策").performClick();
        TestApp.launch(shadowOf(main).getNextStartedActivity());
        assertTrue(TestApp.waitUntil(UserSession::isLoggedIn));
        View bar = main.findViewById(R.id.navigationBar);
        // After login the main screen swaps in the user's own tabs, which include the 提示音 tab.
        assertTrue(TestApp.waitUntil(() -> TestApp.findText(bar, "提示音") != null));
        TestApp.screenshot(main, "tool_logged_in_tabs");

        // The user id is kept so the second visit can show that no new user was created.
        String uid = UserSession.getInstance().getUserId();
        Fragment again = ToolTabs.open("我的");
        row(rows(again.requireView()), "隐私政策").performClick(); // logged in: the page opens with no new login
        TestApp.launch(shadowOf(again.requireActivity()).getNextStartedActivity());
        TestApp.settle(300);
        assertEquals(uid, UserSession.getInstance().getUserId());
    }

    @Test
    public void withoutANewerVersionTheUpdateRowSaysSo() {
        // A newest code of 100 makes the backend report no newer version, so the right-hand text
        // is hidden and a tap shows a toast instead of a dialog.
        server.state.put("tool:newest_code", 100);
        View page = ToolTabs.open("我的").requireView();
        BarView update = row(rows(page), "检查更新");
        assertEquals(View.GONE, update.getRightTextView().getVisibility());
        update.performClick();
        assertEquals("没有新版本", ShadowToast.getTextOfLatestToast());
        // With no user logged in, the header shows the guest name.
        assertEquals("游客", ((TextView) page.findViewById(R.id.headTitleTv)).getText().toString());
    }
}
