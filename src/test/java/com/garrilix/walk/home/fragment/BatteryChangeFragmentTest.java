/*
 * Robolectric tests of the home charge tab, each run against a local backend that setUp starts and
 * that HomeTestSupport resets with a config that turns the charge reward ad on. Every test sets
 * the simulated battery before it opens the home screen, because the tab reads the charging state
 * when it opens. It then clicks views and checks the results: counters in the backend's state map,
 * the reward ad recorded by OutsideServices, toasts and dialogs, and the activities recorded by
 * the application shadow. tearDown closes the screen before it stops the backend.
 */
package com.garrilix.walk.home.fragment;

import static com.garrilix.walk.home.HomeTestSupport.await;
import static com.garrilix.walk.home.HomeTestSupport.battery;
import static com.garrilix.walk.home.HomeTestSupport.page;
import static com.garrilix.walk.home.HomeTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;

import com.garrilix.walk.R;
import com.garrilix.walk.dialog.DialogAskPermission;
import com.garrilix.walk.dialog.ShowGoldDialogFragment;
import com.garrilix.walk.home.HomeTestSupport;
import com.garrilix.ydyb.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import standin.OutsideServices;

/** The home charge tab: charge gold, the charge reward, one-tap power saving. */
@RunWith(RobolectricTestRunner.class)
public class BatteryChangeFragmentTest {
    /**
     * Class name of the activity expected when power saving goes ahead, compared as a string to
     * the started intent's component.
     */
    private static final String BOOST = "com.garrilix.ydyb.activity.PhoneBoostActivity";
    private BackendServer server;
    /**
     * The application shadow records the activities that get started; getNextStartedActivity hands
     * them out one at a time in launch order and gives null when none is left.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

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
     * A key the backend never wrote reads as 0, so counters that have not moved can be compared to
     * 0 directly.
     */
    private int state(String key) {
        Object value = server.state.get(key);
        return value == null ? 0 : (Integer) value;
    }

    @Test
    public void chargingEarnsGoldDialogByDialogUntilTheDailyLimit() {
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        Activity activity = HomeTestSupport.open();
        // Gold reaches 30 before any dialog is closed, so the backend credits all three rewards up
        // front and only their dialogs wait in turn.
        assertTrue(await(() -> state("gold:0") == 30));
        // Three rewards of 10 gold, each its own dialog: the next one shows once the last is closed.
        for (int i = 0; i < 3; i++) {
            assertTrue(await(() -> HomeTestSupport.dialog(activity, ShowGoldDialogFragment.class) != null));
            HomeTestSupport.dialog(activity, ShowGoldDialogFragment.class).dismiss();
        }
        // Two seconds after the third dialog is closed, no fourth dialog appears and the total
        // stays 30.
        HomeTestSupport.advance(2000);
        assertNull(HomeTestSupport.dialog(activity, ShowGoldDialogFragment.class));
        assertEquals(30, state("gold:0"));

        // Charging again later the same day: nothing more, the toast says why.
        HomeTestSupport.close();
        // Reopening with the same charging battery runs the charge check again, this time against
        // the day's limit already reached.
        HomeTestSupport.open();
        assertTrue(await(() -> "今日充电赚钱已达上限,请明日继续".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(30, state("gold:0"));
    }

    @Test
    public void claimAreaPlaysTheAdThenClaimsTheChargeReward() {
        // Seeds 20 power for user 0 so the claim has something to pay; the test expects all of it
        // to move into gold, leaving 20 gold and 0 power.
        server.state.put("power:0", 20);
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Activity activity = HomeTestSupport.open();
        view(activity, R.id.unchargeView).performClick();
        assertTrue(await(() -> state("gold:0") == 20 && state("power:0") == 0));
        // The recorded reward ad call shows the ad played before the claim was paid.
        assertTrue(OutsideServices.calls().contains("ad:reward:5000"));
        // Today's charge counter stays 0, so claiming this reward does not count toward the day's
        // charging limit.
        assertEquals(0, state("charge:0:" + java.time.LocalDate.now()));
    }

    @Test
    public void claimAreaWithNoRewardOnlyShowsTheHint() {
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Activity activity = HomeTestSupport.open();
        String hint = "插上充电器，充电时即可领取充电奖励，每天有上限";
        // The hint is absent before the click, so finding it afterwards proves the click produced
        // it.
        assertNull(HomeTestSupport.find(activity, hint));
        view(activity, R.id.unchargeView).performClick();
        assertTrue(await(() -> HomeTestSupport.find(activity, hint) != null));
        // With no power to claim, no ad is played and no gold is paid.
        assertFalse(OutsideServices.calls().contains("ad:reward:5000"));
        assertEquals(0, state("gold:0"));
    }

    @Test
    public void oneTapPowerSavingOpensTheBoost() {
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Activity activity = HomeTestSupport.open();
        view(activity, R.id.chargeTextTv).performClick();
        // While the phone is discharging, the charge text acts as the one-tap power saving button
        // and starts the boost activity straight away.
        assertEquals(BOOST, app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutUsageAccessTheBoostWaitsUntilItIsGranted() {
        AppOpsManager appOps = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Marks the usage stats op as errored for this app's uid and package, so the usage access
        // check fails.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), pkg, AppOpsManager.MODE_ERRORED);
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Activity activity = HomeTestSupport.open();
        view(activity, R.id.chargeTextTv).performClick();
        // Moves the clock on so the ask dialog is attached before it is looked up by its
        // class-name tag in the page's child fragment manager.
        HomeTestSupport.advance(200);
        DialogAskPermission ask = (DialogAskPermission) page(activity).getChildFragmentManager()
                .findFragmentByTag(DialogAskPermission.class.getName());
        ask.requireView().findViewById(R.id.goTv).performClick();
        // The settings screen (for a result) and the guide over it, in either order.
        Intent first = app.getNextStartedActivity();
        Intent second = app.getNextStartedActivity();
        // The settings intent is implicit, an action with no component, so a null component tells
        // it apart from the guide.
        Intent settings = first.getComponent() == null ? first : second;
        Intent guide = settings == first ? second : first;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        assertEquals("com.garrilix.ydyb.activity.SettingGuideActivity", guide.getComponent().getClassName());
        // Exactly two launches: the boost has not started yet.
        assertNull(app.getNextStartedActivity());

        // Back from the settings without access: still nothing; with access: the boost opens.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // While access is still refused, a returning result starts nothing.
        assertNull(app.getNextStartedActivity());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), pkg, AppOpsManager.MODE_ALLOWED);
        // The result code is the same cancel as before, so the boost only opens because the
        // fragment checks the access again.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(BOOST, app.getNextStartedActivity().getComponent().getClassName());
    }
}
