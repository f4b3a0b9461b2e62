/*
 * Runs TxSignInHelper on a bare FragmentActivity against a backend started for each test, and
 * records every sign callback's type. For type 1 it also records the money and tx type. As the
 * test name says, signing day 1 reports one type, submitSign another, and the verification screen
 * refuses a short phone number before finishing with a full one. onVerifySuccess then brings two
 * callbacks ending in a payout. Signing again the same day reports type 0 with a toast. The
 * server's state map is read at the end.
 */
package com.garrilix.walk.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garrilix.common.bean.SignInDataHomeBean;
import com.garrilix.common.bean.walk.WithdrawResult;
import com.garrilix.walk.R;
import com.garrilix.walk.auth.activity.MessageAuthActivity;
import androidx.fragment.app.FragmentActivity;
import com.garrilix.ydyb.TestApp;
import com.google.gson.Gson;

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
import kotlin.Unit;

/** The sign-in without the home tab: its outcomes, the signed submit and the phone verification (a wrong number first). */
@RunWith(RobolectricTestRunner.class)
public class TxSignInHelperTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        // A fresh server per test; its state map is what the last assert reads.
        server = TestApp.startBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void firstSignChecksTheDeviceThenThePhoneThenPaysOutOnceADay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Object> heard = new ArrayList<>();
        TxSignInHelper helper = new TxSignInHelper(activity);
        // A type 1 callback adds two entries (type, then money/txType), so the single payout
        // callback grows the list from 2 to 4.
        helper.setSignCallback((type, result) -> {
            heard.add(type);
            if (type == 1) {
                heard.add(((WithdrawResult) result).getMoney() + "/" + ((WithdrawResult) result).getTxType());
            }
            return Unit.INSTANCE;
        });
        // Only day is set from the JSON; every other field keeps Gson's default.
        SignInDataHomeBean.DailyGold day1 = new Gson().fromJson("{\"day\":1}", SignInDataHomeBean.DailyGold.class);

        helper.sign(day1);
        // sign answers asynchronously, so the test waits until the first callback has arrived
        // before going on.
        TestApp.waitUntil(() -> heard.size() == 1);
        helper.submitSign();
        TestApp.waitUntil(() -> heard.size() == 2);
        // The verification screen is built here from its own intent, not started by the helper.
        Intent verify = new Intent(activity, MessageAuthActivity.class).putExtra("position", 5);
        MessageAuthActivity auth = Robolectric.buildActivity(MessageAuthActivity.class, verify).setup().get();
        ((EditText) auth.findViewById(R.id.authCodeEt)).setText("1234");
        ((EditText) auth.findViewById(R.id.authPhoneEt)).setText("1380000");
        // The phone field has only seven digits, so the submit is refused with a toast and the
        // screen stays open.
        auth.findViewById(R.id.authSubmitTv).performClick();
        TestApp.settle(100);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.authPhoneEt)).setText("13800000000");
        auth.findViewById(R.id.authSubmitTv).performClick();
        // With the eleven-digit number the submit succeeds and the screen finishes.
        TestApp.waitUntil(auth::isFinishing);
        // Called by hand, as the verification screen's result would be, and it leads to the payout
        // callback.
        helper.onVerifySuccess();
        TestApp.waitUntil(() -> heard.size() == 4);
        // Same day and same day1 again: the server already holds today's sign, so the callback
        // type is 0.
        helper.sign(day1);
        TestApp.waitUntil(() -> heard.size() == 5);

        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals(List.of(2, 3, 1, "0.30/2", 0), heard);
        assertEquals("今天已签到，明天再来", ShadowToast.getTextOfLatestToast());
        // 30 matches the 0.30 paid, since the state map counts money in hundredths.
        assertEquals(30, server.state.get("money:0"));
    }
}
