/*
 * Robolectric tests of the home task feed under the battery card, on a tall screen so rows lower
 * in the RecyclerView get laid out and can be found. setUp starts the backend, resets the config
 * and sets the battery to discharging at 70%. Tests find each row's button by its title, click it,
 * then wait for the backend's gold counter or a label to change; other tests cover pull to refresh
 * through EventBus, the floating red packet and cash red envelope, the new-user withdrawal dialog,
 * and the empty view after a failed load. tearDown closes the screen, unregisters from EventBus
 * and stops the backend.
 */
package com.garrilix.walk.home.view;

import static com.garrilix.walk.home.HomeTestSupport.await;
import static com.garrilix.walk.home.HomeTestSupport.battery;
import static com.garrilix.walk.home.HomeTestSupport.button;
import static com.garrilix.walk.home.HomeTestSupport.dialog;
import static com.garrilix.walk.home.HomeTestSupport.find;
import static com.garrilix.walk.home.HomeTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.bean.walk.TabConfigEvent;
import com.garrilix.common.bean.walk.VideoTaskInfo;
import com.garrilix.walk.R;
import com.garrilix.walk.dialog.RedPackAnswerDialogFragment;
import com.garrilix.walk.dialog.ShowGoldDialogFragment;
import com.garrilix.walk.dialog.TargetWithdrawDialog;
import com.garrilix.walk.home.HomeTestSupport;
import com.garrilix.walk.plays.activity.CashRedEnvelopeActivity;
import com.garrilix.walk.widget.PullRefreshLayout;
import com.garrilix.ydyb.TestApp;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import standin.OutsideServices;
import unnamed.ServerConfig;

/** The home task feed under the battery card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class HomeNetChangeViewTest {
    private BackendServer server;
    /**
     * Counts the TabConfigEvents posted on the default bus while this test instance is registered;
     * only the pull test registers.
     */
    private int tabConfigEvents;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
        HomeTestSupport.reset("{\"cd_reward_ad\":true}");
        battery(70, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    @After
    public void tearDown() {
        HomeTestSupport.close();
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onTabConfig(TabConfigEvent event) {
        tabConfigEvents++;
    }

    /**
     * An absent counter reads as 0 gold.
     */
    private int gold() {
        Object gold = server.state.get("gold:0");
        return gold == null ? 0 : (Integer) gold;
    }

    private static String label(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void feedShowsEachTaskKindAndItsTasksPayAndCountDown() throws Exception {
        Activity activity = HomeTestSupport.open();
        assertEquals("去完成", label(button(activity, "每日签到")));
        assertEquals("抽奖(3)", label(button(activity, "幸运抽奖")));
        TestApp.screenshot(activity, "home_feed");
        for (String title : new String[]{"看图赚金币", "限时活动", "手机加速", "精选活动"}) {
            assertNotNull(title, find(activity, title));
        }
        assertEquals("去提现", label(button(activity, "金币提现")));

        // Sign: once a day, then the row counts down to tomorrow.
        button(activity, "每日签到").performClick();
        // Signing pays 50 gold and disables the row's button.
        assertTrue(await(() -> gold() == 50 && !button(activity, "每日签到").isEnabled()));
        // The label accepts either H:MM:SS or MM:SS, so the countdown to tomorrow matches however
        // many hours remain.
        assertTrue(label(button(activity, "每日签到")).matches("\\d+:\\d\\d:\\d\\d|\\d\\d:\\d\\d"));

        // Video: the reward video, then 200 gold and a ten-minute count-down that ticks.
        assertEquals("看视频", label(button(activity, "视频任务")));
        button(activity, "视频任务").performClick();
        // The video pays 200 on top of the sign's 50, giving 250, and the countdown starts under
        // ten minutes, so it begins with 09.
        assertTrue(await(() -> gold() == 250 && label(button(activity, "视频任务")).startsWith("09:")));
        assertTrue(OutsideServices.calls().contains("ad:reward:5000"));
        String before = label(button(activity, "视频任务"));
        HomeTestSupport.advance(2500);
        // After 2.5 s of clock the label has changed, so the countdown really ticks.
        assertFalse(before.equals(label(button(activity, "视频任务"))));
        // A load that also has a video row without data: the count-down goes on.
        RecyclerView list = view(activity, R.id.recycler_view);
        // Copies the adapter's rows and appends an empty VideoTaskInfo, then hands them to the
        // presenter's contentView, reached by reflection through the fields homePresenter and
        // contentView.
        List<Object> rows = new ArrayList<>(((MultiTypeAdapter) list.getAdapter()).getItems());
        rows.add(new VideoTaskInfo());
        HomeNetChangeView feed = ReflectionHelpers.getField(ReflectionHelpers.getField(HomeTestSupport.page(activity), "homePresenter"), "contentView");
        feed.onHomeDataLoaded(rows);
        before = label(button(activity, "视频任务"));
        HomeTestSupport.advance(2500);
        assertFalse(before.equals(label(button(activity, "视频任务"))));

        // Lottery: a random reward, one draw fewer.
        button(activity, "幸运抽奖").performClick();
        assertTrue(await(() -> "抽奖(2)".equals(label(button(activity, "幸运抽奖")))));
        // One draw pays between 20 and 500 gold on top of the 250 earned so far.
        assertTrue(gold() >= 250 + 20 && gold() <= 250 + 500);
        // The header's gold text shows the backend's new total.
        assertEquals(gold() + " 金币", label(view(activity, R.id.goldTv)));
    }

    @Test
    public void pullToRefreshAsksForTheTabConfigAndReloads() {
        EventBus.getDefault().register(this);
        Activity activity = HomeTestSupport.open();
        PullRefreshLayout pull = view(activity, R.id.pull_refresh_layout);
        // A synthetic drag: down at y 20, moves every 40 px down to y 400 with timestamps 40 ms
        // apart, then up at 400 at t+500.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        View header = TestApp.findText(pull, "正在刷新...");
        // Right after release the refresh header shows and exactly one TabConfigEvent has been
        // posted; the header then hides once the reload ends.
        assertTrue(header.isShown());
        assertEquals(1, tabConfigEvents);
        assertTrue(await(() -> !header.isShown()));
    }

    @Test
    public void floatingRedPacketAndCashRedEnvelopePayAfterTheirVideos() {
        Activity activity = HomeTestSupport.open();
        // The floating red packet: its quiz, then the video, then the packet's gold.
        view(activity, R.id.floatingWidget).performClick();
        assertTrue(await(() -> dialog(activity, RedPackAnswerDialogFragment.class) != null));
        View quiz = dialog(activity, RedPackAnswerDialogFragment.class).requireView();
        // Answering the quiz and then tapping the video choice plays the video and pays between 10
        // and 50 gold.
        quiz.findViewById(R.id.answerATv).performClick();
        quiz.findViewById(R.id.answerVideoTv).performClick();
        assertTrue(await(() -> gold() >= 10 && gold() <= 50));
        assertTrue(await(() -> dialog(activity, ShowGoldDialogFragment.class) != null));
        // Gold started at 0, so the dialog's amount must equal the whole backend total.
        assertNotNull(find(dialog(activity, ShowGoldDialogFragment.class).requireView(), "+" + gold() + " 金币"));

        // The cash red envelope.
        view(activity, R.id.animationLay).performClick();
        // The cash envelope is only recorded as a started intent, so the test builds the activity
        // itself from that intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CashRedEnvelopeActivity.class.getName(), next.getComponent().getClassName());
        Activity cashRed = Robolectric.buildActivity(CashRedEnvelopeActivity.class, next).setup().get();
        TextView amount = view(cashRed, R.id.amountTv);
        // A new envelope starts at ¥0 out of a ¥100 goal.
        assertTrue(await(() -> "¥0 / ¥100".equals(label(amount))));
        view(cashRed, R.id.openTv).performClick();
        assertTrue(await(() -> server.state.get("cash_red:0") != null && !label(amount).startsWith("¥0 ")));
        // The backend stores the opened amount in cents, between 50 and 300.
        int cents = (Integer) server.state.get("cash_red:0");
        assertTrue(cents >= 50 && cents <= 300);
    }

    @Test
    public void firstLoadRewardOffersTheNewUserWithdrawal() {
        // Resets again with a config that replaces the one from setUp and sets is_rta_target.
        HomeTestSupport.reset("{\"is_rta_target\":true}");
        HomeTestSupport.open();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof TargetWithdrawDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.withdrawTv).performClick();
        assertTrue(await(() -> Boolean.TRUE.equals(server.state.get("target_withdrawn:0"))));
        // The withdrawal is recorded and money:0 is 0 afterwards.
        assertEquals(0, server.state.get("money:0"));
    }

    @Test
    public void failedLoadShowsTheEmptyViewAndATapLoadsAgain() {
        String url = ServerConfig.getInstance().getBaseUrl();
        // Port 1 on loopback makes every request fail; the real base URL is saved first and
        // restored before the tap so the retry reaches the backend.
        ServerConfig.getInstance().setBaseUrl("http://127.0.0.1:1/");
        Activity activity = HomeTestSupport.launch();
        View empty = view(activity, R.id.empty_view);
        assertTrue(await(() -> empty.getVisibility() == View.VISIBLE));
        ServerConfig.getInstance().setBaseUrl(url);
        empty.performClick();
        assertTrue(await(() -> find(activity, "每日任务") != null));
        // Once the retry has loaded the feed, the empty view is gone.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
