/*
 * Drives the sports tab and the target screen it opens, checking that the targets stored in
 * ConfigPrefs under KEY_TOOL_TARGET_STEP feed the tab's labels and its step progress bar. Small
 * helpers read a TextView's text from an activity or a fragment and click one view a given number
 * of times. The first test sets new targets with the add and less buttons, submits, then hands a
 * result back to the tab and runs the main looper so the tab reloads. The second test shows that
 * leaving with the back button keeps the stored value.
 */
package com.garrilix.ydyb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.activity.ToolSetTargetActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ConfigPrefs;

/**
 * Native graphics mode makes views draw with real rendering, so the screenshots taken below hold
 * actual pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolSportsFragmentTest {

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * requireView throws if the fragment has no view yet, so this only works on a page that
     * ToolTabs.open has returned.
     */
    private static String text(Fragment page, int id) {
        return ((TextView) page.requireView().findViewById(id)).getText().toString();
    }

    /**
     * Clicks the same view the given number of times; zero or a negative count clicks nothing.
     */
    private static void tap(Activity page, int id, int times) {
        for (int i = 0; i < times; i++) page.findViewById(id).performClick();
    }

    @Test
    public void targetsSetUpAndDownShowOnReturn() throws Exception {
        Fragment page = ToolTabs.open("运动");
        assertNotNull(page.requireView().findViewById(R.id.progress));
        assertNotNull(page.requireView().findViewById(R.id.chartView));
        // With no stored targets, the tab shows a step target of 6000.
        assertEquals("步数目标 6000 步", text(page, R.id.targetStepTv));
        TestApp.screenshot(page.requireActivity(), "tool_sports");

        page.requireView().findViewById(R.id.setStepTargetTv).performClick();
        // Robolectric only records the intent the click asked for, so the test checks its class
        // and then starts it with TestApp.launch.
        Intent started = shadowOf(page.requireActivity()).getNextStartedActivity();
        assertEquals(ToolSetTargetActivity.class.getName(), started.getComponent().getClassName());
        Activity target = TestApp.launch(started);
        assertEquals("6000 步", text(target, R.id.stepTv));
        // Three adds and one less move the step target by two taps, from 6000 to 7000, so each
        // step tap is worth 500.
        tap(target, R.id.stepAddIv, 3);
        tap(target, R.id.stepLessIv, 1);
        tap(target, R.id.meterLessIv, 3); // 1000 -> 500 -> 0, never below 0
        tap(target, R.id.caloriesAddIv, 1);
        assertEquals("0 米", text(target, R.id.meterTv));
        TestApp.screenshot(target, "tool_set_target");
        target.findViewById(R.id.submitBtn).performClick();
        assertTrue(target.isFinishing());
        // Submit joins step, meter and calories with underscores: 7000 steps, 0 metres, and 250
        // calories after one add.
        assertEquals("7000_0_250", ConfigPrefs.getString("KEY_TOOL_TARGET_STEP", ""));

        // The result is handed back as canceled, yet the labels below change, so the tab rereads
        // the stored targets whatever the result code is. The 300 ms idle runs any delayed work
        // before the checks.
        shadowOf(page.requireActivity()).receiveResult(started, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("步数目标 7000 步", text(page, R.id.targetStepTv));
        assertEquals("距离目标 0 米", text(page, R.id.targetDisTv));
        assertEquals("消耗目标 250 千卡", text(page, R.id.targetCaloriesTv));
        // The step bar's maximum is the step target.
        assertEquals(7000, ((ProgressBar) page.requireView().findViewById(R.id.targetStepProgress)).getMax());
    }

    @Test
    public void backLeavesTheTargetsAsTheyWere() throws Exception {
        // Stored before the tab opens so the tab reads it on creation.
        ConfigPrefs.putString("KEY_TOOL_TARGET_STEP", "8000_2000_300");
        Fragment page = ToolTabs.open("运动");
        assertEquals("消耗目标 300 千卡", text(page, R.id.targetCaloriesTv));
        page.requireView().findViewById(R.id.setStepTargetTv).performClick();
        Activity target = TestApp.launch(shadowOf(page.requireActivity()).getNextStartedActivity());
        // Seven taps are more than enough to bring 300 down to zero, so the check also shows that
        // the count stops at zero.
        tap(target, R.id.caloriesLessIv, 7); // 300 -> 0, never below 0
        assertEquals("0 千卡", text(target, R.id.caloriesTv));
        target.findViewById(R.id.backIv).performClick();
        assertTrue(target.isFinishing());
        // Back closes the screen without saving, so the stored string keeps its earlier value.
        assertEquals("8000_2000_300", ConfigPrefs.getString("KEY_TOOL_TARGET_STEP", ""));
    }
}
