/*
 * Robolectric tests of PhoneBoostActivity in its phone boost, power saving and CPU cooler modes,
 * with a faked device. Before each test the faked device gets four installed packages, one of them
 * a system app, plus this app's own process, all registered as running. The screen is expected to
 * count three apps, which leaves out the system app and this app. Kills are read back through
 * ShadowActivityManager's background package, the last one killed. A finished boost shows up as a
 * started ResultActivity intent that carries the function id under "data open result screen".
 */
package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.constant.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.ConfigPrefs;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoostActivityTest {
    /**
     * The same application object that the static helpers get from RuntimeEnvironment.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Three apps of other makers run on the device, beside a system app and this app. */
    @Before
    public void runningApps() {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Listed out of alphabetical order on purpose, so that Alpha coming first in the list
        // shows the screen sorts apps by name.
        String[][] apps = {{"com.example.charlie", "Charlie"}, {"com.example.alpha", "Alpha"},
                {"com.example.bravo", "Bravo"}, {"com.android.phone", "Phone"}};
        for (String[] a : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = a[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = a[0];
            info.applicationInfo.nonLocalizedLabel = a[1];
            // Only "Phone" is marked as a system app, and the screen must leave it out.
            info.applicationInfo.flags = a[1].equals("Phone") ? ApplicationInfo.FLAG_SYSTEM : 0;
            // Installing each package lets the PackageManager return its label and flags when the
            // screen looks up a running process.
            shadowOf(app.getPackageManager()).installPackage(info);
            // Gives pids 100 to 103 in turn: `processes.size()` is 0 to 3 as each entry is added.
            processes.add(new ActivityManager.RunningAppProcessInfo(a[0], processes.size() + 100, new String[]{a[0]}));
        }
        // This app's own process (pid 1) brings the list to five entries. The expected count of
        // three shows the screen leaves out both this app and the system app.
        processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()}));
        // Replaces the whole running-process list that the shadowed ActivityManager reports.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** The tool tab opens the screen with launch(function); the home tab by class name with no extra (phone boost). */
    static PhoneBoostActivity open(Config.FUNCTION function) {
        Application app = RuntimeEnvironment.getApplication();
        // With no function, the screen is opened by class name and with no extra.
        Intent intent = new Intent().setClassName(app, "com.garrilix.ydyb.activity.PhoneBoostActivity");
        if (function != null) {
            // A throwaway Activity acts as the caller, so `launch` can start its intent.
            // Robolectric records that intent rather than starting it, and
            // `getNextStartedActivity` takes it back out as the screen's intent.
            android.app.Activity tab = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            PhoneBoostActivity.launch(tab, function);
            intent = shadowOf(tab).getNextStartedActivity();
        }
        PhoneBoostActivity activity = Robolectric.buildActivity(PhoneBoostActivity.class, intent).setup().get();
        // Waits until the count view reads "3", which means the scan has seen all three apps. Its
        // result is not checked, so a timeout only shows up in the asserts that follow.
        TestApp.waitUntil(() -> "3".contentEquals(((TextView) activity.findViewById(R.id.tv_num_appskill)).getText()));
        idle(1000);
        return activity;
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by `millis` and runs every task that has come due.
        // The tests use this in place of waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static RecyclerView showList(PhoneBoostActivity activity) {
        // Tapping `tv_detail` opens the app list, and 1500 ms lets it be laid out.
        activity.findViewById(R.id.tv_detail).performClick();
        idle(1500);
        return activity.findViewById(R.id.rcv_app);
    }

    private ShadowActivityManager activityManager() {
        // Builds a new shadow on each call over the same ActivityManager, so every read sees the
        // latest kill.
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    @Test
    public void boostsTheCheckedRunningAppsAndOpensTheResult() {
        PhoneBoostActivity activity = open(null);
        assertEquals("3", ((TextView) activity.findViewById(R.id.present)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speedUpTv).getVisibility());

        RecyclerView list = showList(activity);
        // In list mode the toolbar title changes and the rocket scan animation is hidden.
        assertEquals("详情", ((TextView) activity.findViewById(R.id.tv_toolbar)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rocketScanView).getVisibility());
        // One row per app from another maker. Alpha comes first even though Charlie was registered
        // first.
        assertEquals(3, list.getChildCount());
        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        list.getChildAt(1).performClick(); // Bravo and Charlie unchecked: Alpha alone is boosted
        list.getChildAt(2).performClick();

        activity.findViewById(R.id.tv_boost).performClick();
        idle(3000);
        // The kills happen after the click, so the test waits until some package has been
        // recorded.
        TestApp.waitUntil(() -> activityManager().getBackgroundPackage() != null);
        // Apps are killed in title order: had Charlie been killed too, it would be the last one.
        assertEquals("com.example.alpha", activityManager().getBackgroundPackage());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // ResultActivityTest opens the result screen with this same key.
        assertEquals(Config.FUNCTION.PHONE_BOOST.id, result.getIntExtra("data open result screen", 0));
        // No second screen is started after the result.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void powerSavingCoolsInTheDeepBoostWindowThenOpensItsResult() {
        // The overlay permission is granted so that the deep-boost window can be added to the
        // WindowManager.
        ShadowSettings.setCanDrawOverlays(true);
        PhoneBoostActivity activity = open(Config.FUNCTION.POWER_SAVING);
        assertEquals(View.GONE, activity.findViewById(R.id.powerScanView).getVisibility());
        // The screen stores this drop when it opens, from 4 to 8 inclusive. ResultActivity reads
        // the same key for its text.
        int drop = ConfigPrefs.getInt("KEY_DOWN_TEMPERATURE", 0);
        assertTrue(drop >= 4 && drop < 9);
        assertEquals("一键降温", ((TextView) activity.findViewById(R.id.tv_boost)).getText().toString());

        activity.findViewById(R.id.tv_boost).performClick();
        idle(500);
        // Views added straight to the WindowManager are listed here, apart from the activity's own
        // content.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The deep-boost window is the one holding `ll_toolbar`. `get()` throws, and the test
        // fails, if no such window was added.
        View deepBoost = windows.stream().filter(w -> w.findViewById(R.id.ll_toolbar) != null).findFirst().get();
        assertTrue(((TextView) deepBoost.findViewById(R.id.tv_content_done)).getText().toString().startsWith("正在降温："));
        idle(3000);
        // After three more seconds the window has been removed and the result screen started.
        assertFalse(deepBoost.isAttachedToWindow());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(Config.FUNCTION.POWER_SAVING.id, result.getIntExtra("data open result screen", 0));
    }

    @Test
    public void cpuCoolerEndsItsScanAndOpensItsResultAtOnce() {
        PhoneBoostActivity activity = open(Config.FUNCTION.CPU_COOLER);
        assertEquals(View.GONE, activity.findViewById(R.id.cpuScanView).getVisibility());

        activity.findViewById(R.id.tv_boost).performClick();
        // No looper time passes between the click and this read, so the result is started during
        // the click itself.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(Config.FUNCTION.CPU_COOLER.id, result.getIntExtra("data open result screen", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoAppCheckedTheBoostOnlyAsksForOne() {
        PhoneBoostActivity activity = open(Config.FUNCTION.PHONE_BOOST);
        RecyclerView list = showList(activity);
        // All rows start checked (the first test unchecks two to leave Alpha alone), so clicking
        // each of the three unchecks every app.
        for (int i = 0; i < 3; i++) list.getChildAt(i).performClick();

        activity.findViewById(R.id.tv_boost).performClick();
        idle(3000);
        // With nothing checked, the toast is the only effect: nothing is killed, no result opens,
        // and the screen stays.
        assertEquals("请至少选择一个应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activityManager().getBackgroundPackage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void appsOnTheIgnoreListAreNotKilled() throws Exception {
        PhoneBoostActivity activity = open(null);
        // The toolbar menu is a PopupMenu. Robolectric keeps the latest one, so its item can be
        // run by id without being drawn.
        activity.findViewById(R.id.id_menu_toolbar).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_ignore_list, 0);
        // `TestApp.launch` builds the AppSelectActivity from the intent the menu started.
        AppSelectActivity select = (AppSelectActivity) TestApp.launch(shadowOf(activity).getNextStartedActivity());
        RecyclerView apps = select.findViewById(R.id.rcv_app);
        TestApp.waitUntil(() -> apps.getChildCount() == 3);
        // Rows follow the same name order as the boost list (Alpha, Bravo, Charlie), so index 2 is
        // Charlie.
        apps.getChildAt(2).performClick(); // Charlie ignored

        // `speedUpTv` boosts straight from the summary, with no list opened first.
        activity.findViewById(R.id.speedUpTv).performClick();
        idle(3000);
        TestApp.waitUntil(() -> activityManager().getBackgroundPackage() != null);
        // Kills run in name order, so Bravo being the last one killed shows that Charlie, which
        // sorts after it, was skipped.
        assertEquals("com.example.bravo", activityManager().getBackgroundPackage());
    }
}
