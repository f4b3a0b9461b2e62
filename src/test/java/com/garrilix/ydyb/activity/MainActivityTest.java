/*
 * Robolectric tests of MainActivity's bottom tab bar, the tabs a signed-in user gets from the
 * server, and what the screen does at start and on back. Each test gets its own BackendServer, and
 * some tests write its `state` map to script the replies. The `titles` and `tab` helpers walk a
 * fixed path of child indexes under `navigationBar`, and `shown` finds the fragment on screen. A
 * TabConfigEvent posted on EventBus changes the tabs only when a user id is stored in ConfigPrefs.
 * The server reads its tab list under the key "tabs:" plus that id.
 */
package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrilix.common.bean.walk.TabConfigEvent;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.service.LockerService;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import unnamed.ConfigPrefs;
import unnamed.UserSession;

/** The main screen: TabProvider's tabs, the server's tab configuration, and what it does at start and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced in every test, so server state written by one test never reaches the next.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when an assertion fails, so the server is stopped either way.
        server.stop();
    }

    /** The tab titles shown, left to right. */
    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        // The third child of `navigationBar` holds one view per tab. The first child of each tab
        // is a column whose second child is the title TextView. A layout change that moves any of
        // these indexes breaks every test here.
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.navigationBar)).getChildAt(2);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup column = (ViewGroup) ((ViewGroup) bar.getChildAt(i)).getChildAt(0);
            titles.add(((TextView) column.getChildAt(1)).getText().toString());
        }
        return titles;
    }

    private static View tab(MainActivity main, int position) {
        // Uses the same container as `titles`, so a position from `titles(main).indexOf(...)`
        // picks that tab's view.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigationBar)).getChildAt(2)).getChildAt(position);
    }

    private static Fragment shown(MainActivity main) {
        // Takes the first visible fragment in the manager's list. It returns null when none is
        // visible, so a `getClass()` on the result would then throw.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) return fragment;
        }
        return null;
    }

    @Test
    public void defaultTabsSwitchTheirPages() {
        // `setup()` takes the activity through create, start and resume, so the tab bar is already
        // built here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> titles = titles(main);
        // The list is the assertion message, so a failure prints the titles that were actually
        // found.
        assertTrue(titles.toString(), titles.contains("动画") && titles.contains("安全"));
        Fragment first = shown(main);
        assertNotNull(first);

        tab(main, titles.indexOf("安全")).performClick();
        // The click's fragment switch is given time to run before the visible fragment is read.
        TestApp.settle(100);
        assertEquals("DetectToolFragment", shown(main).getClass().getSimpleName());
        // The earlier page is only hidden, not removed, so it stays in the fragment manager.
        assertTrue(first.isHidden());
    }

    @Test
    public void loggedInUserGetsTheServersTabsAndTheVideoDotFollowsTheSelection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> defaults = titles(main);

        // Not logged in: the event loads nothing.
        EventBus.getDefault().post(new TabConfigEvent());
        TestApp.settle(300);
        // `List.equals` compares element by element, so both order and content must be unchanged.
        assertEquals(defaults, titles(main));

        // A stored user id is what makes the next event load tabs. The server key "tabs:u1" is
        // built from the same id.
        ConfigPrefs.INSTANCE.putString(UserSession.KEY_USER_ID, "u1");
        // The server sends three entries with ids 4, 2 and 3. Only the titles of ids 2 and 3 end
        // up in the bar.
        server.state.put("tabs:u1", JsonParser.parseString(
                "[{\"id\":4,\"title\":\"资讯\"},{\"id\":2,\"title\":\"安全\"},{\"id\":3,\"title\":\"视频\"}]"));
        EventBus.getDefault().post(new TabConfigEvent());
        // The load finishes later, so the test polls until the titles' string form reads "[安全,
        // 视频]".
        assertTrue(TestApp.waitUntil(() -> titles(main).toString().equals("[安全, 视频]")));

        // Tab 1 is the 视频 tab, given the order above, and its second child is the dot.
        View videoDot = ((ViewGroup) tab(main, 1)).getChildAt(1);
        assertEquals(View.VISIBLE, videoDot.getVisibility());
        tab(main, 1).performClick();
        // Selecting the tab sets the dot to GONE, not just INVISIBLE.
        assertEquals(View.GONE, videoDot.getVisibility());
        assertEquals("BatteryChargingVideoTypeFragment", shown(main).getClass().getSimpleName());
    }

    @Test
    public void aLoggedInUserSeesTheirOwnTabsAtStart() {
        // The id and the server list are in place before the activity is built, so the screen's
        // own start loads them with no event posted.
        ConfigPrefs.INSTANCE.putString(UserSession.KEY_USER_ID, "u1");
        server.state.put("tabs:u1", JsonParser.parseString("[{\"id\":2,\"title\":\"安全\"},{\"id\":9,\"title\":\"省电\"}]"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestApp.waitUntil(() -> titles(main).toString().equals("[安全, 省电]")));
    }

    @Test
    public void startCountsTheOpenDayStartsTheLockerAndBackExits() {
        // Seeded with 4 so that a single start leaves it at 5.
        ConfigPrefs.INSTANCE.putInt("KEY_TOOL_CLOCK_IN_OPEN_DAY", 4);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(5, ConfigPrefs.INSTANCE.getInt("KEY_TOOL_CLOCK_IN_OPEN_DAY", 0));
        // `getNextStartedService` returns the oldest service start not yet read, so LockerService
        // must be the first service the screen starts.
        assertEquals(LockerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // With KEY_SWITCH_34 set to true, a second start leaves the count at 5.
        ConfigPrefs.INSTANCE.putBoolean("KEY_SWITCH_34", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(5, ConfigPrefs.INSTANCE.getInt("KEY_TOOL_CLOCK_IN_OPEN_DAY", 0));

        // Pressing back on the first instance finishes it.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
