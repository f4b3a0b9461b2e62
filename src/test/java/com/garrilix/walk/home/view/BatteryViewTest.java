/*
 * Robolectric tests, with native graphics so screenshots render, of the home header's battery card
 * and of BatteryProgressView. The first test opens home while charging at 40%, checks the card's
 * texts, visibility and enabled state, takes a screenshot, then changes the battery to discharging
 * at 15% and waits for the card to redraw. The second test puts the bar in a bare activity and
 * watches its private animator as the bar leaves and rejoins the window.
 */
package com.garrilix.walk.home.view;

import static com.garrilix.walk.home.HomeTestSupport.await;
import static com.garrilix.walk.home.HomeTestSupport.battery;
import static com.garrilix.walk.home.HomeTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilix.walk.R;
import com.garrilix.walk.home.HomeTestSupport;
import com.garrilix.ydyb.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The battery card on the home feed's header shows the real battery and follows its changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryViewTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
        HomeTestSupport.reset("{\"cd_reward_ad\":true}");
    }

    @After
    public void tearDown() {
        HomeTestSupport.close();
        server.stop();
    }

    /**
     * Casts to TextView, so a view of any other type fails the test with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void cardShowsLevelChargingStateAndTime() throws Exception {
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        Activity activity = HomeTestSupport.open();
        assertEquals("40%", text(activity, R.id.battery_percentage_tv));
        // While charging, the remaining time is hidden and the power saving button is disabled and
        // shows the charging label instead.
        assertEquals(View.GONE, view(activity, R.id.currentPowerText).getVisibility());
        assertEquals("充电赚金币中...", text(activity, R.id.chargeTextTv));
        assertFalse(view(activity, R.id.chargeTextTv).isEnabled());
        assertEquals(View.VISIBLE, view(activity, R.id.charging_run).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.chargeLay).getVisibility());
        TestApp.screenshot(activity, "home_card_charging");

        // Unplugged at 15%: the receiver's event redraws the header's card.
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Only the percentage is awaited; the checks after it rely on the same battery event
        // having redrawn the whole card.
        assertTrue(await(() -> text(activity, R.id.battery_percentage_tv).equals("15%")));
        // The exact text pins the time estimate the card computes for 15% while discharging.
        assertEquals("预计可用3小时3分钟", text(activity, R.id.currentPowerText));
        assertEquals(View.VISIBLE, view(activity, R.id.currentPowerText).getVisibility());
        assertEquals("一键省电", text(activity, R.id.chargeTextTv));
        assertTrue(view(activity, R.id.chargeTextTv).isEnabled());
        assertEquals(View.GONE, view(activity, R.id.charging_run).getVisibility());
        // The scan animation is INVISIBLE rather than GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, view(activity, R.id.ll_anmation_scan).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.unchargeLay).getVisibility());
        TestApp.screenshot(activity, "home_card_unplugged");
    }

    @Test
    public void theBarsEndlessSweepStopsOffTheWindowAndGoesOnBackOnIt() {
        // A bare activity rather than the home screen, so only the bar's own attach and detach
        // handling is tested.
        ViewGroup content = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
        BatteryProgressView bar = new BatteryProgressView(content.getContext(), null);
        content.addView(bar);
        bar.startAnimation();
        // Reads the private field named animator by reflection; renaming that field breaks this
        // test.
        ValueAnimator sweep = ReflectionHelpers.getField(bar, "animator");
        content.removeView(bar);
        // Taking the bar off the window stops its endless sweep.
        assertFalse(sweep.isStarted());
        content.addView(bar);
        // Putting it back restarts the same animator without another startAnimation call.
        assertTrue(sweep.isStarted());
    }
}
