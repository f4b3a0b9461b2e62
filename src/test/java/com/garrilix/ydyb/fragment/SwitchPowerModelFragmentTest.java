/*
 * Exercises the main screen's power-saving tab. Each mode writes screen settings, the ringer mode
 * and Bluetooth, and custom mode's switches and brightness bar apply at once; a second test walks
 * through the two-grant permission flow. Both tests reach the page through openTab, which stores a
 * signed-in user first so that the server's tab list includes the page. The public static helpers
 * (openTab, setAccess, started, goToSettings, back) are usable from other test classes. started
 * drains Robolectric's record of started intents, so each call returns only what was started since
 * the previous call. Settings are read with a default of -1, so -1 means the page never wrote that
 * setting.
 */
package com.garrilix.ydyb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garrilix.walk.dialog.DialogAskPermission;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.activity.MainActivity;
import com.garrilix.ydyb.activity.SettingGuideActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import unnamed.ConfigPrefs;
import unnamed.UserSession;

/** Power-saving modes: the 省电 tab (id 9) of the main screen applies and keeps each mode's settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h880dp")
public class SwitchPowerModelFragmentTest {
    /**
     * The application's resolver is where Settings.System values written by the page land, so
     * setting() reads them back from here.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Started fresh for each test and stopped in tearDown.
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

    /**
     * Opens the main screen for a signed-in user, whose tabs from the server list the 充电 (1) and 省电 (9)
     * pages, and taps the tab.
     */
    public static FragmentActivity openTab(int id) {
        // Stored before the activity is built, so the screen starts as this user and requests the
        // tabs that user is given.
        ConfigPrefs.putString(UserSession.KEY_USER_ID, "u3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.navigationBar);
        // Tabs arrive from the server after start-up, so this waits for the 省电 text before
        // searching. The wait also covers a request for id 1, which comes from the same list.
        assertTrue(TestApp.waitUntil(() -> TestApp.findText(bar, "省电") != null));
        // Any id other than 1 opens the 省电 tab.
        View tab = TestApp.findText(bar, id == 1 ? "充电" : "省电");
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
        // Runs the fragment transaction and the posted work, so the page's views exist when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static void setAccess(String op, boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        // The mode is set for this app's uid and package, which is what the page's own
        // AppOpsManager checks query. A denied grant is set as MODE_ERRORED.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(op, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void tap(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screens the page started since last asked: class names, or actions for the system's. */
    public static List<String> started(FragmentActivity activity) {
        List<String> started = new ArrayList<>();
        // Each call hands back the most recently started intent, so inserting at the front leaves
        // the list in start order, for example the usage-access settings and then the guide
        // screen.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents naming a component (app screens) are recorded by class name; implicit ones,
            // such as system settings screens, by their action.
            started.add(0, next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        return started;
    }

    /** Taps "go" on the permission dialog that is showing (the screen's, or a page's own). */
    public static void goToSettings(FragmentActivity activity) {
        // Searches the activity's own manager first, then each page's child manager. The null
        // check keeps the first match and skips the rest.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(DialogAskPermission.class.getName());
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (dialog == null) dialog = page.getChildFragmentManager().findFragmentByTag(DialogAskPermission.class.getName());
        }
        // A permission dialog must be showing; otherwise dialog is still null here and the call
        // fails.
        dialog.getView().findViewById(R.id.goTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user comes back from a system settings screen that the page opened for a result. */
    public static void back(FragmentActivity activity, Intent settings) {
        // Delivers RESULT_CANCELED for the given intent, as when the user comes back from a
        // settings screen. Whether the mode applies then rests only on the page's own access
        // checks.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int setting(String name) {
        // A default of -1 marks a setting the page never wrote.
        return Settings.System.getInt(resolver, name, -1);
    }

    @Test
    public void eachModeAppliesItsSettingsAndCustomKeepsTheSavedBrightness() throws Exception {
        // The saved custom brightness as a percentage. The label shows it at once, and custom mode
        // later turns it into 204 on the 0 to 255 scale.
        ConfigPrefs.putInt("KEY_SET_BOOST_LIGHT", 80);
        FragmentActivity activity = openTab(9);
        AudioManager audio = app.getSystemService(AudioManager.class);
        assertEquals("80%", ((TextView) activity.findViewById(R.id.tv_light)).getText().toString());

        tap(activity, R.id.cb_select_sleep);
        assertTrue(activity.findViewById(R.id.cb_select_sleep).isSelected());
        assertEquals(13, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(30000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Choosing a preset mode locks the custom switches, shown here by the sound switch being
        // disabled.
        assertFalse(activity.findViewById(R.id.sw_sound).isEnabled());

        tap(activity, R.id.cb_select_super);
        assertEquals(77, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        // Super mode is stored as 3 under the mode key.
        assertEquals(3, ConfigPrefs.getInt("KEY_SET_BOOST_MODE", 0));

        // Custom mode applies the brightness saved before and its switches (all on by default).
        tap(activity, R.id.cb_select_diy);
        // Custom mode applies the saved percentage: 80% of 255 is 204. Its switches, all on by
        // default, restore normal ringing and Bluetooth.
        assertEquals(204, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(80, ConfigPrefs.getInt("KEY_SET_BOOST_LIGHT", 0));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // Its switches and the brightness bar change the settings at once.
        tap(activity, R.id.sw_sound);
        // Sound off with vibration still on gives vibrate. Turning vibration off as well gives
        // silent and stores the vibration flag as false.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        tap(activity, R.id.sw_vibration);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(ConfigPrefs.getBoolean("KEY_SET_BOOST_VIBRATION", true));
        tap(activity, R.id.sw_touch);
        // Touch feedback on writes 1 and leaves the ringer mode silent.
        assertEquals(1, setting(Settings.System.HAPTIC_FEEDBACK_ENABLED));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        tap(activity, R.id.sw_bluetooth);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        ((SeekBar) activity.findViewById(R.id.bubble_seekbar)).setProgress(40);
        // setProgress fires the bar's listener as a drag would. The label follows, and 40% of 255
        // is 102.
        assertEquals("40%", ((TextView) activity.findViewById(R.id.tv_light)).getText().toString());
        assertEquals(102, setting(Settings.System.SCREEN_BRIGHTNESS));
        TestApp.screenshot(activity, "power_modes");

        // Another mode locks the custom switches.
        tap(activity, R.id.cb_select_smart);
        // Leaving custom mode disables its switches again.
        assertFalse(activity.findViewById(R.id.sw_bluetooth).isEnabled());

        // The page's view made again, as after a page over it, takes taps too.
        TestApp.remakeView(activity, SwitchPowerModelFragment.class);
        // After the rebuild, taps must reach the page through the new views.
        tap(activity, R.id.cb_select_diy);
        assertTrue(activity.findViewById(R.id.cb_select_diy).isSelected());
    }

    @Test
    public void withoutAccessTheModeWaitsForBothGrantsAndAppliesOnReturn() throws Exception {
        // Both grants are denied before the screen opens, so the first mode tap has to ask for
        // them.
        setAccess(AppOpsManager.OPSTR_GET_USAGE_STATS, false);
        setAccess(AppOpsManager.OPSTR_WRITE_SETTINGS, false);
        FragmentActivity activity = openTab(9);

        tap(activity, R.id.cb_select_smart);
        // Nothing is written while a grant is missing.
        assertEquals(-1, setting(Settings.System.SCREEN_BRIGHTNESS));
        goToSettings(activity);
        // Going to settings starts the system usage-access screen and then the app's guide screen,
        // in that order.
        assertEquals(Arrays.asList(Settings.ACTION_USAGE_ACCESS_SETTINGS, SettingGuideActivity.class.getName()), started(activity));

        // Back without granting: nothing is applied and nothing more is asked.
        back(activity, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        // Returning without the grant starts nothing further.
        assertEquals(Collections.emptyList(), started(activity));
        assertEquals(-1, setting(Settings.System.SCREEN_BRIGHTNESS));

        // Granted: the write-settings grant is asked next, then the mode applies.
        tap(activity, R.id.cb_select_smart);
        goToSettings(activity);
        // Only the usage grant is given before returning. The page then asks for the
        // write-settings grant through another dialog.
        setAccess(AppOpsManager.OPSTR_GET_USAGE_STATS, true);
        back(activity, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        assertEquals(-1, setting(Settings.System.SCREEN_BRIGHTNESS));
        // Drains the screens started by the second trip to settings, so the next check sees only
        // the write-settings request.
        started(activity);
        goToSettings(activity);
        // Built only to compare its action and to hand back as the returning intent.
        Intent write = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + app.getPackageName()));
        assertEquals(Collections.singletonList(write.getAction()), started(activity));
        setAccess(AppOpsManager.OPSTR_WRITE_SETTINGS, true);
        back(activity, write);
        // Once both grants are in, smart mode applies its brightness of 128 and a 30-second screen
        // timeout.
        assertEquals(128, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(30000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
    }
}
