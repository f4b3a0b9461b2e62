/*
 * Robolectric test that the monthly mobile data allowance is saved to ConfigPrefs under
 * KEY_MOBILE_FLOW_MB and shown again when the screen reopens, while an empty entry is refused with
 * a toast and the screen stays open.
 */
package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConfigPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetMobileFlowActivityTest {

    private static Activity open() throws Exception {
        // Every call builds a new instance, so the second screen has to read the saved value back
        // from ConfigPrefs.
        return TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SetMobileFlowActivity.class));
    }

    @Test
    public void theMonthlyAllowanceIsKeptAndShownAgain() throws Exception {
        Activity page = open();
        assertEquals("未设置流量套餐", ((TextView) page.findViewById(R.id.flowCurrentTv)).getText().toString());
        page.findViewById(R.id.flowSaveTv).performClick(); // nothing entered
        assertEquals("请输入每月流量（MB）", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the screen open and writes nothing.
        assertFalse(page.isFinishing());
        // 0 is also the default given here, so this shows no other value was stored.
        assertEquals(0, ConfigPrefs.getInt("KEY_MOBILE_FLOW_MB", 0));

        ((EditText) page.findViewById(R.id.flowEt)).setText("2048");
        page.findViewById(R.id.flowSaveTv).performClick();
        // A valid save finishes the screen.
        assertTrue(page.isFinishing());

        Activity again = open();
        // The reopened screen shows the allowance in its summary and also fills the field with it.
        assertEquals("当前套餐：每月 2048 MB", ((TextView) again.findViewById(R.id.flowCurrentTv)).getText().toString());
        assertEquals("2048", ((EditText) again.findViewById(R.id.flowEt)).getText().toString());
    }
}
