/*
 * Opens HomeRtaWithdrawDialog three times on one activity: first without the coupon flag, then
 * twice with it. Each time it taps OK and collects the amount the callback receives. The
 * non-coupon path pays 0.10 after a reward video, which appears in the recorded outside calls. The
 * first coupon pays 0.30, and the second on the same day gives an empty amount and a toast.
 */
package com.garrilix.walk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garrilix.walk.R;
import androidx.fragment.app.FragmentActivity;
import com.garrilix.ydyb.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import standin.OutsideServices;

@RunWith(RobolectricTestRunner.class)
public class HomeRtaWithdrawDialogTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestApp.startBackend();
        // Clears the recorded outside calls, so the contains check below sees only this test's
        // calls.
        OutsideServices.reset();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aVideoOrTheDaysCouponPaysOut() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        List<String> heard = new ArrayList<>();
        for (boolean coupon : new boolean[]{false, true, true}) {
            HomeRtaWithdrawDialog.showDialog(activity, coupon, money -> {
                heard.add(money);
                return null;
            }, () -> null);
            // Taken fresh each loop so the wait can tell that this tap's callback has arrived.
            int before = heard.size();
            decor.findViewById(R.id.homeOkTv).performClick();
            TestApp.waitUntil(() -> heard.size() > before);
        }

        // The empty string is the refused coupon: the callback still fires, with no amount.
        assertEquals(List.of("0.10", "0.30", ""), heard);
        assertTrue(OutsideServices.calls().contains("ad:reward:5000"));
        assertEquals("今天的提现券已用过", ShadowToast.getTextOfLatestToast());
    }
}
