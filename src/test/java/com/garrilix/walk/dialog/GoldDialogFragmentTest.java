/*
 * Subscribes the test itself on the default EventBus to collect RefreshHomeEvent positions. It
 * then shows two GoldDialogFragments with the same event data (id "e1") against the backend. The
 * first claim shows the reward in the value view. The second is refused by the server, so the
 * message view carries the reason, and only one refresh event arrives.
 */
package com.garrilix.walk.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.garrilix.common.bean.walk.RefreshHomeEvent;
import com.garrilix.walk.R;
import androidx.fragment.app.FragmentActivity;
import com.garrilix.ydyb.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GoldDialogFragmentTest {
    private BackendServer server;
    public final List<Integer> refreshed = new ArrayList<>();

    /**
     * EventBus requires subscriber methods to be public; this one only records the event's
     * position.
     */
    @Subscribe
    public void onRefresh(RefreshHomeEvent event) {
        refreshed.add(event.getPosition());
    }

    @Before
    public void start() throws Exception {
        server = TestApp.startBackend();
        // Registered after the backend starts, so every RefreshHomeEvent the dialogs post during
        // the test reaches this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // Unregisters before stopping the server, so nothing posted later lands in this test's
        // list.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Test
    public void theEventsGoldIsClaimedOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        // Two dialogs with distinct tags but identical data, so the second asks the server for a
        // reward it has already paid.
        for (int i = 0; i < 2; i++) {
            GoldDialogFragment dialog = GoldDialogFragment.newInstance();
            dialog.setEventData("task", "e1", 1, "t1", "3", RefreshHomeEvent.POSITION_HOME_MAIN, "充电赚弹窗");
            dialog.show(activity.getSupportFragmentManager(), "gold" + i);
            // Waits until the message no longer begins with the in-progress prefix, which means
            // the server has answered.
            TestApp.waitUntil(() -> !((TextView) dialog.requireView().findViewById(R.id.homeMessageTv)).getText().toString().startsWith("正在"));
            TextView title = dialog.requireView().findViewById(R.id.homeTitleTv);
            TextView value = dialog.requireView().findViewById(R.id.homeValueTv);
            TextView message = dialog.requireView().findViewById(R.id.homeMessageTv);
            // Records the value text when the value view is visible (a reward), otherwise the
            // message text (a refusal).
            shown.add(title.getText() + " " + (value.getVisibility() == android.view.View.VISIBLE ? value.getText() : message.getText()));
        }

        // A refusal is not titled as a reward.
        assertEquals(List.of("恭喜获得 +150 金币", "领取失败 今天已领取过该奖励"), shown);
        // Only the successful claim posts a refresh, at the position passed in setEventData.
        assertEquals(List.of(RefreshHomeEvent.POSITION_HOME_MAIN), refreshed);
    }
}
