/*
 * Reaches the usage-access guide the way the app does, through the SwitchPowerModelFragmentTest
 * helpers, then checks that a tap anywhere on it closes it. With usage-stats access denied,
 * ticking the sleep option on tab 9 and going to settings starts SettingGuideActivity. The test
 * builds that activity from the exact recorded intent and taps its root layout. A BackendServer is
 * started before each test and stopped after it.
 */
package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.fragment.SwitchPowerModelFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** The usage-access guide over the system settings: a tap closes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingGuideActivityTest {
    /**
     * Replaced in every test and stopped in `tearDown`.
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

    @Test
    public void theGuideClosesOnATap() throws Exception {
        // Access is denied so that ticking the option has to go through the system settings.
        SwitchPowerModelFragmentTest.setAccess(AppOpsManager.OPSTR_GET_USAGE_STATS, false);
        FragmentActivity page = SwitchPowerModelFragmentTest.openTab(9);
        page.findViewById(R.id.cb_select_sleep).performClick();
        // Runs what the checkbox click posted on the main thread before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        SwitchPowerModelFragmentTest.goToSettings(page);
        Intent guide = shadowOf(page).getNextStartedActivity();
        // The guide is the next activity started after the settings step.
        assertEquals(SettingGuideActivity.class.getName(), guide.getComponent().getClassName());

        // Built from the recorded intent, so whatever extras the app put on it reach the guide.
        SettingGuideActivity activity = Robolectric.buildActivity(SettingGuideActivity.class, guide).setup().get();
        // The screenshot depends on the class-level native graphics mode.
        TestApp.screenshot(activity, "setting_guide");
        activity.findViewById(R.id.root_lay).performClick();
        assertTrue(activity.isFinishing());
    }
}
