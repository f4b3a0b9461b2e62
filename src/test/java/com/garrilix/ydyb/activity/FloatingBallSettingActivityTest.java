/*
 * Drives the floating speed window through its settings screen. Without the overlay permission,
 * the switch sends the user to the system setting. With the permission, the switch starts
 * PollingService, whose windows are then found among the views the shadow window manager holds.
 * Traffic totals set on ShadowTrafficStats feed the shown speeds, so a known byte difference over
 * 3 s gives a known rate. Each test first resets the FloatWindowManager singleton and its visible
 * flag, because both outlive a single test.
 */
package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrilix.walk.home.activity.HomeActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.service.PollingService;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.ConfigPrefs;
import unnamed.FloatWindowManager;

@RunWith(RobolectricTestRunner.class)
public class FloatingBallSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The window manager is process-wide: each test starts with none shown. */
    @Before
    public void freshWindowManager() throws Exception {
        // Clearing the private static "instance" by reflection keeps a manager from an earlier
        // test, with its views, from being reused.
        Field instance = FloatWindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FloatWindowManager.flowVisible = false;
        // These are the baseline totals the tests add to; the first reading shows 0K/s because
        // nothing has changed yet.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(500);
    }

    private static View window(int id) {
        // Searches every view added to the window manager for one holding the id; the small window
        // has tv_net_up and the big one tvWlanRx, so the id picks the window.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.stream().filter(v -> v.findViewById(id) != null).findFirst().orElse(null);
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** Turns the window on in the settings, leaves them, and runs the service that was started. */
    private PollingService turnOn(boolean locked) {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<FloatingBallSettingActivity> settings = Robolectric.buildActivity(FloatingBallSettingActivity.class).setup();
        // The lock switch is turned before the window switch, so the service starts with the lock
        // on.
        if (locked) settings.get().findViewById(R.id.sw_float_lock).performClick();
        settings.get().findViewById(R.id.sw_float_window).performClick();
        // The window switch starts the service instead of showing a window itself; the test then
        // builds that service from the same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PollingService.class.getName(), started.getComponent().getClassName());
        // The settings screen is left before the service is created, as a user would leave it.
        settings.pause().stop();
        PollingService service = Robolectric.buildService(PollingService.class, started).create().get();
        PhoneBoostActivityTest.idle(100);
        return service;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and there is no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void withoutTheOverlayPermissionSendsTheUserToGrantIt() {
        ShadowSettings.setCanDrawOverlays(false);
        FloatingBallSettingActivity settings = Robolectric.buildActivity(FloatingBallSettingActivity.class).setup().get();
        settings.findViewById(R.id.sw_float_window).performClick();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
        assertFalse(((android.widget.Switch) settings.findViewById(R.id.sw_float_window)).isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void smallWindowShowsTheMeasuredSpeedsDragsOpensHomeAndTurnsOff() throws Exception {
        turnOn(false);
        View small = window(R.id.tv_net_up);
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals("0K/s", text(small, R.id.tv_net_down));

        // Over 3 s, 20 KiB/s down is 3*20*1024 = 61440 bytes above the 1000 baseline, and 2 MiB/s
        // up is 3*2*1024*1024 = 6291456 bytes above 500, so after 3000 ms the window reads "20K/s"
        // and "2M/s".
        ShadowTrafficStats.setTotalRxBytes(1000 + 3 * 20 * 1024);
        ShadowTrafficStats.setTotalTxBytes(500 + 3 * 2 * 1024 * 1024);
        PhoneBoostActivityTest.idle(3000);
        assertEquals("20K/s", text(small, R.id.tv_net_down));
        assertEquals("2M/s", text(small, R.id.tv_net_up));

        // Moving from (10,10) to (40,90) is 30 in x, so the window's x grows by 30 and is saved as
        // SP_X; no activity starts, so the release is not taken as a tap.
        int x = ((WindowManager.LayoutParams) small.getLayoutParams()).x;
        touch(small, MotionEvent.ACTION_DOWN, 10, 10);
        touch(small, MotionEvent.ACTION_MOVE, 40, 90);
        Thread.sleep(250);
        touch(small, MotionEvent.ACTION_UP, 40, 90);
        PhoneBoostActivityTest.idle(100);
        assertEquals(x + 30, ((WindowManager.LayoutParams) small.getLayoutParams()).x);
        assertEquals(x + 30, ConfigPrefs.getInt("SP_X", -1));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A plain click opens the home splash, asking for the float-window page.
        small.performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("com.walk.home.health.activity.HomeSplashActivity", home.getComponent().getClassName());
        assertEquals(HomeActivity.PAGE_FLOAT_WINDOW, home.getStringExtra("JumpPage"));

        // Tapping the switch on a new settings screen stops PollingService, and the small window
        // leaves the window manager.
        FloatingBallSettingActivity settings = Robolectric.buildActivity(FloatingBallSettingActivity.class).setup().get();
        settings.findViewById(R.id.sw_float_window).performClick();
        assertEquals(PollingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        PhoneBoostActivityTest.idle(100);
        assertFalse(small.isAttachedToWindow());
    }

    @Test
    public void lockedWindowSwitchesToTheBigWindowOnADoubleTap() {
        turnOn(true);
        View small = window(R.id.tv_net_up);
        // Two quick taps on the locked small window replace it with the big one.
        for (int i = 0; i < 2; i++) {
            touch(small, MotionEvent.ACTION_DOWN, 10, 10);
            touch(small, MotionEvent.ACTION_UP, 10, 10);
        }
        PhoneBoostActivityTest.idle(100);
        assertFalse(small.isAttachedToWindow());
        View big = window(R.id.tvWlanRx);

        // Over 3 s, the total received grows by 3*30*1024 bytes and the mobile count by 3*10*1024,
        // so mobile shows 10K/s and Wi-Fi shows the difference, 30 - 10 = 20K/s.
        ShadowTrafficStats.setTotalRxBytes(1000 + 3 * 30 * 1024);
        ShadowTrafficStats.setMobileRxBytes(3 * 10 * 1024);
        PhoneBoostActivityTest.idle(3000);
        assertEquals("10K/s", text(big, R.id.tvMobileRx));
        assertEquals("20K/s", text(big, R.id.tvWlanRx));
        assertTrue(big.isAttachedToWindow());
    }
}
