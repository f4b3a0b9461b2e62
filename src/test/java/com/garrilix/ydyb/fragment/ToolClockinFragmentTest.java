/*
 * Checks the tool clock-in page: each clock-in adds to a running total and to a streak, both
 * stored in ConfigPrefs. The streak grows on consecutive days, restarts after a gap, and stays
 * unchanged when switch 35 is on. Pages are opened with ToolTabs.open, and daysPass moves every
 * stored date back instead of changing the clock, so that the next open sees the user returning
 * after that many days.
 */
package com.garrilix.ydyb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ConfigPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolClockinFragmentTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static String text(Fragment page, int id) {
        return ((TextView) page.requireView().findViewById(id)).getText().toString();
    }

    private static void tap(Fragment page, int id) {
        page.requireView().findViewById(id).performClick();
    }

    /** The user comes back after `days` days: the stored dates lie that much in the past. */
    private static void daysPass(int days) {
        // The previous last clock-in date, checked below to be today before it is shifted. This
        // also pins the stored format to yyyy-MM-dd.
        String last = ConfigPrefs.getString("KEY_TOOL_SIGN_IN_ALWAYS", "");
        ConfigPrefs.putString("KEY_TOOL_SIGN_IN_ALWAYS", new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis() - days * DAY)));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), last);
        // Moves each of the four tasks' stored times back by the same amount, so tasks done today
        // read as done days ago. A missing key starts from 0.
        for (int i = 1; i <= 4; i++) {
            String key = "KEY_TOOL_CLOCK_IN_TASK_TIME_" + i;
            ConfigPrefs.putLong(key, ConfigPrefs.getLong(key, 0) - days * DAY);
        }
    }

    @Test
    public void clockInsOnFollowingDaysGrowTheStreakAndAGapRestartsIt() {
        ConfigPrefs.putInt("KEY_TOOL_CLOCK_IN_OPEN_DAY", 3);
        Fragment page = ToolTabs.open("打卡");
        // The page shows one more than the stored open days, because the main screen counts this
        // opening too.
        assertEquals("已使用 4 天", text(page, R.id.openDayTv)); // the main screen counts its opening
        assertEquals("去完成", text(page, R.id.task1BtnTv));

        tap(page, R.id.task1BtnTv);
        // The second tap must not count again; the totals below stay at 1.
        tap(page, R.id.task1BtnTv); // locked: counts once
        // Waits for the button to leave its "go" text and show the countdown.
        TestApp.waitUntil(() -> !"去完成".equals(text(page, R.id.task1BtnTv)));
        assertEquals("累计打卡 1 次", text(page, R.id.sumClockInTv));
        assertEquals("连续打卡 1 次", text(page, R.id.alwaysClockInTv));
        assertNotEquals("去完成", text(page, R.id.task1BtnTv)); // the countdown, e.g. 10:00

        daysPass(1);
        Fragment nextDay = ToolTabs.open("打卡");
        assertEquals("去完成", text(nextDay, R.id.task1BtnTv));
        tap(nextDay, R.id.task1BtnTv);
        assertEquals("连续打卡 2 次", text(nextDay, R.id.alwaysClockInTv));
        assertEquals(2, ConfigPrefs.getInt("KEY_TOOL_CLOCK_IN_ALWAYS", -1));

        // With a three-day gap, the first clock-in resets the streak to 0 and the next one that
        // day raises it to 1. The total is 1 + 1 + 2 = 4.
        daysPass(3);
        Fragment afterGap = ToolTabs.open("打卡");
        tap(afterGap, R.id.task2BtnTv);
        assertEquals("连续打卡 0 次", text(afterGap, R.id.alwaysClockInTv));
        assertEquals(0, ConfigPrefs.getInt("KEY_TOOL_CLOCK_IN_ALWAYS", -1));
        tap(afterGap, R.id.task3BtnTv);
        assertEquals("连续打卡 1 次", text(afterGap, R.id.alwaysClockInTv));
        assertEquals("累计打卡 4 次", text(afterGap, R.id.sumClockInTv));
        assertEquals(4, ConfigPrefs.getInt("KEY_TOOL_CLOCK_IN_SUM", -1));
    }

    @Test
    public void withSwitch35OnAClockInCountsButLeavesTheStreak() {
        // Switch 35 is turned on and the streak is preset to 5 before the page opens.
        ConfigPrefs.putBoolean("KEY_SWITCH_35", true);
        ConfigPrefs.putInt("KEY_TOOL_CLOCK_IN_ALWAYS", 5);
        Fragment page = ToolTabs.open("打卡");
        tap(page, R.id.task4BtnTv);
        assertEquals("累计打卡 1 次", text(page, R.id.sumClockInTv));
        assertEquals("连续打卡 5 次", text(page, R.id.alwaysClockInTv));
        // No last date was stored, so the clock-in skipped the streak logic entirely.
        assertEquals("", ConfigPrefs.getString("KEY_TOOL_SIGN_IN_ALWAYS", ""));
    }
}
