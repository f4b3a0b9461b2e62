package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.garrilix.common.app.AppConfig;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.fragment.SwitchPowerModelFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** The usage-access guide over the system settings: a tap closes it, and the app notes it was seen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingGuideActivityTest {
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
    public void theGuideClosesOnATapAndSetsTheAppFlag() throws Exception {
        SwitchPowerModelFragmentTest.setAccess(AppOpsManager.OPSTR_GET_USAGE_STATS, false);
        FragmentActivity page = SwitchPowerModelFragmentTest.openTab(server, 9);
        page.findViewById(R.id.cb_select_sleep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SwitchPowerModelFragmentTest.goToSettings(page);
        Intent guide = shadowOf(page).getNextStartedActivity();
        assertEquals(SettingGuideActivity.class.getName(), guide.getComponent().getClassName());

        ActivityController<SettingGuideActivity> controller = Robolectric.buildActivity(SettingGuideActivity.class, guide).setup();
        SettingGuideActivity activity = controller.get();
        TestApp.screenshot(activity, "issue3_setting_guide");
        assertFalse(AppConfig.INSTANCE.isAppFlag());
        activity.findViewById(R.id.root_lay).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(AppConfig.INSTANCE.isAppFlag());
    }
}
