/*
 * Seeds the server balance with 50 and opens AtmWithDrawActivity with from_guide set, then waits
 * for the balance to load. It taps in a fixed order: withdraw with no account bound, bind with
 * empty fields, bind after filling account and name, then withdraw. It collects each tap's toast
 * by waiting for the latest toast to change. The run ends with a zero balance and the guide view
 * shown.
 */
package com.garrilix.walk.home.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilix.walk.R;
import com.garrilix.ydyb.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The withdraw page: binding the wallet, then withdrawing the balance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AtmWithDrawActivityTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestApp.startBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theBalanceIsWithdrawnOnceAnAccountIsBound() throws Exception {
        // Hundredths: 50 here becomes the "¥0.50" of the final withdraw toast.
        server.state.put("money:0", 50);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtmWithDrawActivity.class).putExtra("from_guide", true);
        AtmWithDrawActivity page = Robolectric.buildActivity(AtmWithDrawActivity.class, intent).setup().get();
        TextView balance = page.findViewById(R.id.atmBalanceTv);
        TestApp.waitUntil(() -> balance.getText().length() > 0);
        List<String> toasts = new ArrayList<>();
        // 0 is a marker in this sequence: fill in the account and name, then tap bind.
        for (int tap : new int[]{R.id.atmWithdrawTv, R.id.atmBindTv, 0, R.id.atmWithdrawTv}) {
            if (tap == 0) {
                ((EditText) page.findViewById(R.id.atmAccountEt)).setText("user@example.com");
                ((EditText) page.findViewById(R.id.atmNameEt)).setText("张三");
                tap = R.id.atmBindTv;
            }
            // The toast shown before the tap; the wait below ends once a newer toast replaces it.
            String before = ShadowToast.getTextOfLatestToast();
            page.findViewById(tap).performClick();
            TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast() != before);
            toasts.add(ShadowToast.getTextOfLatestToast());
            // Once bound, the page loads the wallet again; its answer comes before the next tap.
            if (toasts.size() == 3) TestApp.waitUntil(() -> ((TextView) page.findViewById(R.id.atmAccountsTv)).getText().toString().contains("user@example.com"));
        }
        // The balance text updates only after the page reloads after the withdraw, so it is
        // awaited separately.
        TestApp.waitUntil(() -> balance.getText().toString().equals("余额 0.00元"));
        TestApp.screenshot(page, "atm_withdraw");

        assertEquals(List.of("请先绑定微信或支付宝", "请填写支付宝账号和姓名", "绑定成功", "提现成功 ¥0.50"), toasts);
        assertEquals("余额 0.00元", balance.getText().toString());
        // The guide view follows the from_guide extra set on the intent.
        assertEquals(View.VISIBLE, page.findViewById(R.id.atmGuideTv).getVisibility());
    }
}
