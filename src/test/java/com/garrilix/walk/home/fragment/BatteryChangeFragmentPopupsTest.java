/*
 * Opens the home screen through the splash against a fresh backend for each test, with
 * cd_reward_ad on and a 60% discharging battery. It walks the charge tab by finding shown texts
 * and tapping them. Helpers wait with await, answer permission requests by hand, and save a
 * dialog's own window as a PNG. Asserts read the server's state map (money in hundredths, gold,
 * sign dates, bindings), the calls OutsideServices recorded, toasts, and which activity starts
 * next. On a first open the chain runs: sign-in, the charging hint, an interstitial, then the
 * withdraw guide.
 */
package com.garrilix.walk.home.fragment;

import static com.garrilix.walk.home.HomeTestSupport.await;
import static com.garrilix.walk.home.HomeTestSupport.dialog;
import static com.garrilix.walk.home.HomeTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrilix.common.bean.walk.BindWXEvent;
import com.garrilix.common.bean.walk.EventBattery;
import com.garrilix.common.event.EventType;
import com.garrilix.walk.R;
import com.garrilix.walk.auth.activity.MessageAuthActivity;
import com.garrilix.walk.dialog.CountDownDialogFragment;
import com.garrilix.walk.dialog.GoldDialogFragment;
import com.garrilix.walk.dialog.HelpDialogFragment;
import com.garrilix.walk.dialog.RedBatteryDialogFragment;
import com.garrilix.walk.dialog.ShowGoldDialogFragment;
import com.garrilix.walk.dialog.TxGuideDialogFragment;
import com.garrilix.walk.home.HomeTestSupport;
import com.garrilix.walk.home.activity.AtmWithDrawActivity;
import com.garrilix.walk.home.activity.InnerSplashActivity;
import com.garrilix.walk.utils.calendarutil.SignRemindCalendarUtil;
import com.garrilix.walk.utils.calendarutil.SignRemindCalendarUtilTest;
import com.garrilix.ydyb.TestApp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import standin.OutsideServices;
import unnamed.ConfigPrefs;

/** The home charge tab from the splash: popup chain, sign-in, reminder, withdraw guide, reward dialogs and the feed's taps that open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryChangeFragmentPopupsTest {
    /**
     * The sign-in dialog's title; while it is found, the sign-in dialog is shown.
     */
    private static final String SIGN = "新人签到 天天领现金";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
        // Clears statics left by an earlier test and installs the remote config the splash would
        // have loaded.
        HomeTestSupport.reset("{\"cd_reward_ad\":true}");
        // Sent as a sticky broadcast, so the page reads a level whenever it registers for battery
        // changes.
        HomeTestSupport.battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    @After
    public void tearDown() {
        // Destroys the home activity HomeTestSupport built, if any, before this test's server goes
        // away.
        HomeTestSupport.close();
        server.stop();
    }

    /** A PNG of a dialog's own window. */
    private static void shot(DialogFragment dialog, String name) throws IOException {
        // A DialogFragment draws in its own window, so its decor view is drawn here rather than
        // the activity's.
        View decor = dialog.requireDialog().getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so the dialog must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new java.io.File("target/screens").mkdirs();
        // Written under target/screens as name.png at full PNG quality.
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the shown text (waiting for it). */
    private static void tap(Activity activity, String text) {
        // The text doubles as the failure message, so a missing label names itself.
        assertTrue(text, await(() -> find(activity, text) != null));
        // Looked up again because await keeps only true or false.
        find(activity, text).performClick();
    }

    /** The sign-in dialog's day (1 to 7). */
    private static void signDay(Activity activity, int day) {
        // Children are zero-based: day 1 is child 0.
        assertTrue(await(() -> find(activity, SIGN) != null));
        ((ViewGroup) activity.findViewById(R.id.signDaysLay)).getChildAt(day - 1).performClick();
    }

    /** Answers the system's last permission request. */
    private static void answer(Activity activity, boolean grant) {
        // Only the latest request is answered; any earlier one stays unanswered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // Granting also updates the app's permission state, so later permission checks see it;
            // a refusal leaves that state as it was.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false); // as the system's answer does
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Lets the page's reaction to the answer run on the main looper.
        HomeTestSupport.advance(100);
    }

    /** The withdraw guide, once shown. */
    private static TxGuideDialogFragment guide(Activity activity) {
        assertTrue(await(() -> dialog(activity, TxGuideDialogFragment.class) != null));
        return dialog(activity, TxGuideDialogFragment.class);
    }

    /** Closes the sign-in and the first-time hint; the interstitial passes; the withdraw guide is shown. */
    private static TxGuideDialogFragment toGuide(Activity activity) {
        // "✕" closes the sign-in dialog and "我知道了" closes the charging hint; the interstitial is
        // recorded in between, without a tap.
        tap(activity, "✕");
        tap(activity, "我知道了");
        return guide(activity);
    }

    private void nextDay() {
        @SuppressWarnings("unchecked")
        List<String> dates = (List<String>) server.state.get("sign_dates:0");
        // Rewrites the last stored sign date to yesterday, so the server treats today as a new day
        // while the number of signed days stays the same.
        dates.set(dates.size() - 1, LocalDate.now().minusDays(1).toString());
    }

    @Test
    public void popupChainRunsOnceADay() throws Exception {
        Activity activity = HomeTestSupport.open();
        assertTrue(await(() -> find(activity, SIGN) != null));
        TestApp.screenshot(activity, "chain_sign_in");
        tap(activity, "✕");
        assertTrue(await(() -> find(activity, "充电赚金币") != null));
        TestApp.screenshot(activity, "chain_hint");
        tap(activity, "我知道了");
        TxGuideDialogFragment guide = guide(activity);
        // The interstitial shows up as a recorded call.
        assertTrue(OutsideServices.calls().contains("ad:interstitial:1001"));
        shot(guide, "chain_guide");
        // The guide is dismissed with its "later" button.
        find(guide.requireView(), "以后再说").performClick();

        // The same day again: the sign-in still waits, then no hint, interstitial or guide.
        HomeTestSupport.close();
        // Clears the first visit's calls, so the assertFalse below checks only the second open.
        OutsideServices.reset();
        Activity again = HomeTestSupport.open();
        tap(again, "✕");
        // Half a second, so any popup that followed in the chain would have appeared by now.
        HomeTestSupport.advance(500);
        assertNull(find(again, "充电赚金币"));
        assertNull(dialog(again, TxGuideDialogFragment.class));
        assertFalse(OutsideServices.calls().contains("ad:interstitial:1001"));
    }

    @Test
    public void signInChecksTheDeviceThenThePhoneThenPaysOut() throws Exception {
        Activity activity = HomeTestSupport.open();
        // Day 1 starts the device check, which asks for READ_PHONE_STATE first.
        signDay(activity, 1);
        // The device check asks for the phone state; refused, the signed submit goes on without it.
        assertTrue(await(() -> shadowOf(activity).getLastRequestedPermission() != null));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, false);
        // The next started activity after the refusal is the phone verification screen.
        Intent verify = TestApp.nextStarted();
        assertEquals(MessageAuthActivity.class.getName(), verify.getComponent().getClassName());
        MessageAuthActivity auth = Robolectric.buildActivity(MessageAuthActivity.class, verify).setup().get();
        ((EditText) auth.findViewById(R.id.authPhoneEt)).setText("13800000000");
        ((EditText) auth.findViewById(R.id.authCodeEt)).setText("1234");
        TestApp.screenshot(auth, "sign_verify");
        auth.findViewById(R.id.authSubmitTv).performClick();
        assertTrue(await(auth::isFinishing));
        // Hands the verification screen's result code back to the home activity, as the system
        // does for a started-for-result activity.
        shadowOf(activity).receiveResult(verify, shadowOf(auth).getResultCode(), null);

        // The payout dialog's amount.
        assertTrue(await(() -> find(activity, "0.3元") != null));
        TestApp.screenshot(activity, "sign_withdraw_success");
        // The server stores one sign date, today's.
        assertEquals(List.of(LocalDate.now().toString()), server.state.get("sign_dates:0"));
        assertEquals(60, server.state.get("money:0")); // the first-load reward's 0.30 and the day's 0.30
    }

    @Test
    public void reminderGoesIntoTheCalendarWithItsPermissionAndItsDialogShowsOnce() throws Exception {
        // Registers the calendar provider from SignRemindCalendarUtilTest, so reminders are
        // written there and hasReminder reads them back.
        Robolectric.setupContentProvider(SignRemindCalendarUtilTest.FakeCalendar.class, CalendarContract.AUTHORITY);
        server.state.put("device:0", "checked");
        // With the device already checked and the phone stored, signing day 1 pays straight away
        // with no verification step.
        server.state.put("phone:0", "13800000000");
        Activity activity = HomeTestSupport.open();
        // From the sign-in dialog, refused.
        tap(activity, "开启签到提醒，明天不错过");
        answer(activity, false);
        // The toast for a refused calendar permission.
        assertEquals("设置提醒失败！", ShadowToast.getTextOfLatestToast());
        signDay(activity, 1);
        // Closing the payout dialog offers the reminder dialog.
        tap(activity, "关闭");
        assertTrue(await(() -> find(activity, "开启签到提醒") != null));
        TestApp.screenshot(activity, "reminder_dialog");
        tap(activity, "设置提醒");
        answer(activity, true);
        assertEquals("已成功添加至日历", ShadowToast.getTextOfLatestToast());
        // The granted request leaves a reminder in the calendar provider.
        assertTrue(SignRemindCalendarUtil.hasReminder(activity));
        // After the reminder, the chain goes on to the charging hint.
        assertTrue(await(() -> find(activity, "充电赚金币") != null));

        // The next day, the calendar permission taken back: closing the payout offers no reminder again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR);
        nextDay();
        HomeTestSupport.close();
        Activity again = HomeTestSupport.open();
        // After nextDay, day 2 is today's.
        signDay(again, 2);
        tap(again, "关闭");
        // Waits for the guide, so the chain has passed the point where the reminder dialog would
        // have shown.
        guide(again);
        assertNull(find(again, "开启签到提醒"));
    }

    @Test
    public void guideBindsTheChatAccountThenOpensTheWithdrawPage() throws Exception {
        Activity activity = HomeTestSupport.open();
        // "立即提现" on the guide binds the chat account, then starts the withdraw page.
        find(toGuide(activity).requireView(), "立即提现").performClick();
        Intent page = TestApp.nextStarted();
        assertEquals(AtmWithDrawActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("from_guide", false));
        // The binding is recorded on the server while the tap runs.
        assertEquals(Boolean.TRUE, server.state.get("bind_wx:0"));
        // The login's code delivered twice: the second binding is refused.
        String used = server.state.keySet().stream().filter(k -> k.startsWith("wx_code:")).findFirst().get();
        // Posts the same code again, for the charge position.
        EventBus.getDefault().post(new BindWXEvent(used.substring(8), "" + EventType.POSITION_CHARGE));
        assertTrue(await(() -> "绑定失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast())));

        // On the page: the payment wallet is bound too (its authorisation first), then the balance is withdrawn.
        Activity atm = TestApp.launch(page);
        ((EditText) atm.findViewById(R.id.atmAccountEt)).setText("user@example.com");
        ((EditText) atm.findViewById(R.id.atmNameEt)).setText("张三");
        atm.findViewById(R.id.atmBindTv).performClick();
        // The payment wallet binding shows its success toast before the withdraw tap.
        assertTrue(await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        atm.findViewById(R.id.atmWithdrawTv).performClick();
        // 0.30: the balance holds only the first-load reward.
        assertTrue(await(() -> "提现成功 ¥0.30".equals(ShadowToast.getTextOfLatestToast())));
        TestApp.screenshot(atm, "guide_withdraw_page");
        // The account typed on the page is stored on the server.
        assertEquals("user@example.com", server.state.get("zfb_account:0"));

        // Another day, already bound (as the start's config says): straight to the page, no login.
        HomeTestSupport.close();
        // The new config says the chat account is already bound.
        HomeTestSupport.reset("{\"userData\":{\"bind_wx\":true}}");
        // Yesterday's date in KEY_STEP_TX_DIALOG lets the guide show again today.
        ConfigPrefs.putString("KEY_STEP_TX_DIALOG", LocalDate.now().minusDays(1).toString());
        Activity again = HomeTestSupport.open();
        // Closing the sign-in leads straight to the guide here, with no hint tap.
        tap(again, "✕");
        find(guide(again).requireView(), "立即提现").performClick();
        assertEquals(AtmWithDrawActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        // No call starting with "chat:" is recorded, so no chat login ran.
        assertTrue(OutsideServices.calls().stream().noneMatch(c -> c.startsWith("chat:")));
    }

    @Test
    public void aTaskWithARatioIsClaimedInTheGoldDialogAndThenCountsDownToTomorrow() throws Exception {
        Activity activity = HomeTestSupport.open();
        // Taps the row's button (btnTv), found through its title text.
        HomeTestSupport.button(activity, "看视频领金币").performClick();
        // Waits for the dialog and for its reward text, which appears once the server has
        // answered.
        assertTrue(await(() -> dialog(activity, GoldDialogFragment.class) != null
                && find(dialog(activity, GoldDialogFragment.class).requireView(), "+100 金币") != null));
        shot(dialog(activity, GoldDialogFragment.class), "task_gold");
        dialog(activity, GoldDialogFragment.class).dismiss();
        // The claimed 100 gold is on the server.
        assertEquals(100, server.state.get("gold:0"));
        // The reward video, recorded as an outside call.
        assertTrue(OutsideServices.calls().contains("ad:reward:5000"));
        // Claimed for the day: the row no longer offers itself.
        assertTrue(await(() -> !HomeTestSupport.button(activity, "看视频领金币").isEnabled()));
    }

    /** Taps the step red packet and opens its red battery. */
    private static RedBatteryDialogFragment openStepRedPacket(Activity activity) {
        // The header's packet text, found and tapped once shown.
        tap(activity, "运动红包可领取");
        assertTrue(await(() -> dialog(activity, RedBatteryDialogFragment.class) != null));
        // "开" opens the packet; the 0.50 amount appears once the server answers.
        find(dialog(activity, RedBatteryDialogFragment.class).requireView(), "开").performClick();
        assertTrue(await(() -> find(dialog(activity, RedBatteryDialogFragment.class).requireView(), "0.50元") != null));
        return dialog(activity, RedBatteryDialogFragment.class);
    }

    @Test
    public void theStepRedPacketOpensTheRedBatteryIntoTheBalance() throws Exception {
        Activity activity = HomeTestSupport.open();
        shot(openStepRedPacket(activity), "step_red_battery");
        assertEquals(30 + 50, server.state.get("money:0")); // the new user's first reward, then the packet
        // The header loads again: the new balance, and the packet counts down.
        assertTrue(await(() -> find(activity, "≈0.8元") != null && find(activity, "运动红包可领取") == null));
    }

    @Test
    public void theRedBatterysVideoButtonPlaysItsVideoWhichIsPaidOnce() throws Exception {
        Activity activity = HomeTestSupport.open();
        // The red battery's video button, found by its string resource.
        find(openStepRedPacket(activity).requireView(), activity.getString(R.string.red_video)).performClick();
        assertTrue(await(() -> dialog(activity, ShowGoldDialogFragment.class) != null));
        assertTrue(find(dialog(activity, ShowGoldDialogFragment.class).requireView(), "+88 金币") != null);
        // The video's completion event for the same packet is posted a second time.
        EventBus.getDefault().post(new EventBattery(true, EventBattery.POSITION_RED, "step_red"));
        // The second payment is refused with the cooldown toast.
        assertTrue(await(() -> "任务冷却中，请稍后再来".equals(ShadowToast.getTextOfLatestToast())));
        // Still 88: the gold is paid once.
        assertEquals(88, server.state.get("gold:0"));
    }

    @Test
    public void theStepRedPacketsHelpMarkShowsTheRules() throws Exception {
        Activity activity = HomeTestSupport.open();
        // "(?)" is the step red packet's help mark.
        tap(activity, "(?)");
        assertTrue(await(() -> dialog(activity, HelpDialogFragment.class) != null));
        shot(dialog(activity, HelpDialogFragment.class), "step_red_help");
        // The dialog shows the help_message string resource.
        assertTrue(find(dialog(activity, HelpDialogFragment.class).requireView(), activity.getString(R.string.help_message)) != null);
    }

    @Test
    public void aTapOnACountingDownRowShowsItsTimeLeft() throws Exception {
        Activity activity = HomeTestSupport.open();
        // After the tap the row counts down and its button turns disabled.
        HomeTestSupport.button(activity, "每日签到").performClick();
        assertTrue(await(() -> !HomeTestSupport.button(activity, "每日签到").isEnabled()));
        // A tap on the grey button goes through to the row.
        TextView button = HomeTestSupport.button(activity, "每日签到");
        String left = button.getText().toString();
        // The touch goes to the button's parent, at the button's own coordinates there.
        View row = (View) button.getParent();
        long t = SystemClock.uptimeMillis();
        // Ten pixels inside the button's top-left corner, so the touch lands on the disabled
        // button.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, button.getX() + 10, button.getY() + 10, 0));
        // The up event 50 ms later completes the tap.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, button.getX() + 10, button.getY() + 10, 0));
        assertTrue(await(() -> dialog(activity, CountDownDialogFragment.class) != null));
        shot(dialog(activity, CountDownDialogFragment.class), "row_count_down");
        // The count-down dialog's time text, compared with the row's.
        String shown = ((TextView) dialog(activity, CountDownDialogFragment.class).requireView().findViewById(R.id.homeValueTv)).getText().toString();
        // The row may have ticked once in between.
        assertTrue(shown, shown.equals(left) || shown.equals(HomeTestSupport.button(activity, "每日签到").getText().toString()));
    }

    @Test
    public void headerWithdrawTipPaysOnceAndTheInnerSplashFollowsALongAbsence() throws Exception {
        Activity activity = HomeTestSupport.open();
        // The guide is dismissed, so the header can be tapped.
        find(toGuide(activity).requireView(), "以后再说").performClick();
        // Clears the chain's interstitial call, so the check below covers only the coupon flow.
        OutsideServices.reset();
        tap(activity, "提现券");
        tap(activity, "用券提现");
        // The coupon's payout dialog shows 0.30.
        assertTrue(await(() -> find(activity, "0.30元") != null));
        TestApp.screenshot(activity, "header_withdraw_success");
        tap(activity, "我知道了");
        // Into the balance; the header shows it once the interstitial has closed.
        assertTrue(await(() -> find(activity, "≈0.6元") != null));
        assertTrue(OutsideServices.calls().contains("ad:interstitial:1001"));
        // 30 from the first-load reward plus 30 from the coupon gives 60, shown as ≈0.6元.
        assertEquals(60, server.state.get("money:0"));
        // The day's coupon again: refused, said so.
        tap(activity, "提现券");
        tap(activity, "用券提现");
        assertTrue(await(() -> "今天的提现券已用过".equals(ShadowToast.getTextOfLatestToast())));
        // No payout dialog shows for the refused coupon.
        assertNull(find(activity, "0.30元"));
        // A header task callback without a task: the video offer.
        HomeTestSupport.page(activity).onMainHeaderTask(null);
        assertTrue(await(() -> find(activity, "看视频提现") != null));
        // "放弃提现" closes the video offer.
        tap(activity, "放弃提现");

        // Back after a few seconds: nothing; after half a minute away: the inner splash, which closes with its ad.
        HomeTestSupport.background(Duration.ofSeconds(5));
        // Five seconds away starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        HomeTestSupport.background(Duration.ofSeconds(31));
        Intent splash = TestApp.nextStarted();
        assertEquals(InnerSplashActivity.class.getName(), splash.getComponent().getClassName());
        // The inner splash is started with type 5 in KEY_TYPE.
        assertEquals(5, splash.getIntExtra(InnerSplashActivity.KEY_TYPE, 0));
        Activity inner = TestApp.launch(splash);
        TestApp.screenshot(inner, "inner_splash");
        // The inner splash finishes by itself once its ad is done.
        assertTrue(await(inner::isFinishing));
    }
}
