/*
 * Runs a sports check-in screen with four timed tasks and two counters, one for total check-ins
 * and one for consecutive check-ins, all stored through ConfigPrefs. When the view is built, the
 * counters and each task's last-click timestamp are loaded from preferences and a one-second Timer
 * is started. Each tick moves to the UI thread and sets every task button to either the remaining
 * cooldown or the "去完成" prompt. Clicking a button after its cooldown has passed saves a new
 * timestamp and calls updateAlwaysClockIn, which updates both counters. onDestroy cancels the
 * timer.
 */
package com.garrilix.ydyb.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.ydyb.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppStartupChecker;
import unnamed.ConfigPrefs;
import unnamed.DateUtil;
import unnamed.DelayedTask;
import unnamed.LogUtils;
import unnamed.ThreadUtils;

public class ToolClockinFragment extends BaseFragment implements View.OnClickListener{

    private String tag = "ToolClockinFragment";

    private TextView openDayText;

    /**
     * 累计打卡
     */
    private TextView sumClockInText;
    /**
     * Mirrors KEY_TOOL_CLOCK_IN_SUM: it is loaded in initViews and written back every time
     * incrementSumClockIn raises it.
     */
    private int sumClockInCount;

    /**
     * 连续打卡
     */
    private TextView alwaysClockInText;
    private int alwaysClockInCount;

    private TextView task1DesText;
    private TextView task1BtnText;
    private TextView task2DesText;
    private TextView task2BtnText;

    private TextView task3DesText;
    private TextView task3BtnText;

    private TextView task4DesText;
    private TextView task4BtnText;

    private FragmentActivity activity;

    /**
     * Cooldowns are in seconds. 10*60 is 600 s, so a task can be clicked again 600000 ms after its
     * last accepted click, and task 4 waits 480 s.
     */
    private int task1CountdownSec = 10*60;
    private int task2CountdownSec = 10*60;
    private int task3CountdownSec = 10*60;
    private int task4CountdownSec = 8*60;
    /**
     * Epoch milliseconds of the last accepted click for each task, stored under
     * KEY_TOOL_CLOCK_IN_TASK_TIME_n. The default of 0 makes the elapsed interval very large, so a
     * task that was never clicked is available at once.
     */
    private long task1LastClickTime;
    private long task2LastClickTime;
    private long task3LastClickTime;
    private long task4LastClickTime;

    /**
     * Only startCountdown sets this, to true, and nothing in this class clears it, so
     * startCountdown builds a timer at most once per fragment instance.
     */
    private boolean countdownStarted;
    private Timer countdownTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentName = "工具版运动打卡界面";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity is cached so that isActivityGone can check it from the timer callback.
        activity = getActivity();
        View viewContainer = inflater.inflate(R.layout.fragment_tool_clockin, container, false);
        // initViews must run before the view is returned, because it binds the views the timer
        // writes to and then starts the countdown.
        initViews(viewContainer);
        return viewContainer;
    }

    private void initViews(View view) {
        openDayText = view.findViewById(R.id.openDayTv);

        sumClockInText = view.findViewById(R.id.sumClockInTv);
        alwaysClockInText = view.findViewById(R.id.alwaysClockInTv);
        task1DesText = view.findViewById(R.id.task1TitleTv);
        task1DesText = view.findViewById(R.id.task1DesTv);
        task1BtnText = view.findViewById(R.id.task1BtnTv);
        task2DesText = view.findViewById(R.id.task2TitleTv);
        task2DesText = view.findViewById(R.id.task2DesTv);
        task2BtnText = view.findViewById(R.id.task2BtnTv);
        task3DesText = view.findViewById(R.id.task3TitleTv);
        task3DesText = view.findViewById(R.id.task3DesTv);
        task3BtnText = view.findViewById(R.id.task3BtnTv);
        task4DesText = view.findViewById(R.id.task4TitleTv);
        task4DesText = view.findViewById(R.id.task4DesTv);
        task4BtnText = view.findViewById(R.id.task4BtnTv);

        task1BtnText.setOnClickListener(this);
        task2BtnText.setOnClickListener(this);
        task3BtnText.setOnClickListener(this);
        task4BtnText.setOnClickListener(this);

        task1DesText.setText(Html.fromHtml(getString(R.string.tool_clockIn_task_1)));
        task2DesText.setText(Html.fromHtml(getString(R.string.tool_clockIn_task_2)));
        task3DesText.setText(Html.fromHtml(getString(R.string.tool_clockIn_task_3)));
        task4DesText.setText(Html.fromHtml(getString(R.string.tool_clockIn_task_4)));

        // The open-day value defaults to 1 when no value is stored. It is passed as a format
        // argument to the string resource, and the result is rendered as HTML.
        int openDay = ConfigPrefs.INSTANCE.getInt("KEY_TOOL_CLOCK_IN_OPEN_DAY", 1);
        openDayText.setText(Html.fromHtml(getString(R.string.tool_clockIn_open_day, openDay)));

        sumClockInCount = ConfigPrefs.INSTANCE.getInt("KEY_TOOL_CLOCK_IN_SUM", 0);
        sumClockInText.setText(Html.fromHtml(getString(R.string.tool_clockIn_sum, sumClockInCount)));

        alwaysClockInCount = ConfigPrefs.INSTANCE.getInt("KEY_TOOL_CLOCK_IN_ALWAYS", 0);
        alwaysClockInText.setText(Html.fromHtml(getString(R.string.tool_clockIn_always, alwaysClockInCount)));

        // Timestamps are loaded before startCountdown so that the first tick, which runs with no
        // delay, already shows the correct remaining time.
        task1LastClickTime = ConfigPrefs.INSTANCE.getLong("KEY_TOOL_CLOCK_IN_TASK_TIME_1", 0);
        task2LastClickTime = ConfigPrefs.INSTANCE.getLong("KEY_TOOL_CLOCK_IN_TASK_TIME_2", 0);
        task3LastClickTime = ConfigPrefs.INSTANCE.getLong("KEY_TOOL_CLOCK_IN_TASK_TIME_3", 0);
        task4LastClickTime = ConfigPrefs.INSTANCE.getLong("KEY_TOOL_CLOCK_IN_TASK_TIME_4", 0);

        startCountdown();
    }

    /**
     * The total is incremented first, so it grows even when the flag check below skips the streak
     * logic. The streak then compares the stored date with now. For example, if the last date was
     * yesterday, days is 1 and a streak of 3 becomes 4. A second click on the same day gives 0 and
     * also adds one. A gap of three days resets the streak to 0.
     */
    private void updateAlwaysClockIn() {
        incrementSumClockIn();

        if(AppStartupChecker.isFlagEnabled(35)) {//打卡不累计天数
            return;
        }
        String date = ConfigPrefs.INSTANCE.getString("KEY_TOOL_SIGN_IN_ALWAYS","");
        Date dateA = DateUtil.parseDate(date,DateUtil.DATE_FORMAT);
        Date dateB = new Date();
        int days = DateUtil.daysBetween(dateA,dateB);
        if(days <= 1) {
            alwaysClockInCount++;
            ConfigPrefs.INSTANCE.putInt("KEY_TOOL_CLOCK_IN_ALWAYS", alwaysClockInCount);
        } else {
            alwaysClockInCount = 0;
            ConfigPrefs.INSTANCE.putInt("KEY_TOOL_CLOCK_IN_ALWAYS", 0);
        }
        // Today's date is stored in both branches, so the next comparison is measured from this
        // click.
        date = AppStartupChecker.getToday();
        ConfigPrefs.INSTANCE.putString("KEY_TOOL_SIGN_IN_ALWAYS", date);
        alwaysClockInText.setText(Html.fromHtml(getString(R.string.tool_clockIn_always, alwaysClockInCount)));
    }

    private void incrementSumClockIn() {
        sumClockInCount++;
        ConfigPrefs.INSTANCE.putInt("KEY_TOOL_CLOCK_IN_SUM", sumClockInCount);
        sumClockInText.setText(Html.fromHtml(getString(R.string.tool_clockIn_sum, sumClockInCount)));
    }

    /**
     * Returns true when the host activity is missing, finishing or destroyed, or when the fragment
     * is no longer added. The timer callback checks this before touching views.
     */
    private boolean isActivityGone() {
        return activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdded();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each branch follows the same pattern: ignore the click while the cooldown is running,
        // otherwise save the timestamp and update the counters. For example, with a last click at
        // 1,000,000 ms and now at 1,300,000 ms, the interval of 300,000 is below 600,000 and the
        // click is ignored.
        if(id == R.id.task1BtnTv) {
            //task1
            long timeInterval = System.currentTimeMillis() - task1LastClickTime;
            // task1CountdownSec*1000 is an int product of 600000, which fits in an int before it
            // is compared with the long interval.
            if(timeInterval < task1CountdownSec*1000) {
                return;
            }
            // The timestamp is saved to preferences at once, so the cooldown also holds after the
            // fragment is recreated.
            task1LastClickTime = System.currentTimeMillis();
            ConfigPrefs.INSTANCE.putLong("KEY_TOOL_CLOCK_IN_TASK_TIME_1", task1LastClickTime);
            updateAlwaysClockIn();
        } else if(id == R.id.task2BtnTv) {
            //task2
            long timeInterval = System.currentTimeMillis() - task2LastClickTime;
            if(timeInterval < task1CountdownSec*1000) {
                return;
            }
            task2LastClickTime = System.currentTimeMillis();
            ConfigPrefs.INSTANCE.putLong("KEY_TOOL_CLOCK_IN_TASK_TIME_2", task2LastClickTime);
            updateAlwaysClockIn();
        } else if(id == R.id.task3BtnTv) {
            //task3
            long timeInterval = System.currentTimeMillis() - task3LastClickTime;
            if(timeInterval < task1CountdownSec*1000) {
                return;
            }
            task3LastClickTime = System.currentTimeMillis();
            ConfigPrefs.INSTANCE.putLong("KEY_TOOL_CLOCK_IN_TASK_TIME_3", task3LastClickTime);
            updateAlwaysClockIn();
        } else if(id == R.id.task4BtnTv) {
            //task4
            long timeInterval = System.currentTimeMillis() - task4LastClickTime;
            // Task 4 uses its own 480 s cooldown, so it reopens after 480000 ms.
            if(timeInterval < task4CountdownSec*1000) {
                return;
            }
            task4LastClickTime = System.currentTimeMillis();
            ConfigPrefs.INSTANCE.putLong("KEY_TOOL_CLOCK_IN_TASK_TIME_4", task4LastClickTime);
            updateAlwaysClockIn();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer here stops the once-per-second callbacks after the fragment is
        // destroyed.
        stopCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.fitsSystemWindows(true);
        bar.statusBarColor("#ffffff");
        bar.navigationBarColor("#ffffff");
        bar.statusBarDarkFont(true, 0.2f);
        bar.init();
    }

    /**
     * cancel stops future runs and purge removes cancelled tasks from the timer's queue. Setting
     * the field to null makes a second call do nothing.
     */
    public void stopCountdown() {
        if(countdownTimer !=null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    public void startCountdown() {
        if (countdownStarted) {
            return;
        }

        LogUtils.d(tag, "countdown== startTime");
        countdownStarted = true;

        countdownTimer = new Timer();
        // A delay of 0 and a period of 1000 ms give one tick at once and then one every second on
        // the Timer's own thread. View changes are sent to the UI thread through
        // ThreadUtils.runOnUiThread.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(new DelayedTask() {
                    @Override
                    public void run() {
                        if (isActivityGone()) {
                            return;
                        }
                        // Skips the tick if any button has not been bound yet.
                        if(null == task1BtnText || null == task2BtnText || null == task3BtnText || null == task4BtnText){
                            return;
                        }

                        long timeInterval = System.currentTimeMillis() - task1LastClickTime;
                        if(timeInterval < task1CountdownSec*1000) {
                            // Integer division drops partial seconds. For example, an interval of
                            // 125,400 ms becomes 125 s, and 600-125=475 seconds is passed to
                            // DateUtil.formatSeconds.
                            task1BtnText.setText(DateUtil.formatSeconds((int)(task1CountdownSec - timeInterval/1000)));
                        } else {
                            // Once the interval reaches the cooldown, the button shows the prompt
                            // text, and from then on onClick accepts a click.
                            task1BtnText.setText("去完成");
                        }

                        timeInterval = System.currentTimeMillis() - task2LastClickTime;
                        if(timeInterval < task2CountdownSec*1000) {
                            task2BtnText.setText(DateUtil.formatSeconds((int)(task2CountdownSec - timeInterval/1000)));
                        } else {
                            task2BtnText.setText("去完成");
                        }

                        timeInterval = System.currentTimeMillis() - task3LastClickTime;
                        if(timeInterval < task3CountdownSec*1000) {
                            task3BtnText.setText(DateUtil.formatSeconds((int)(task3CountdownSec - timeInterval/1000)));
                        } else {
                            task3BtnText.setText("去完成");
                        }

                        timeInterval = System.currentTimeMillis() - task4LastClickTime;
                        if(timeInterval < task4CountdownSec*1000) {
                            // Uses task 4's 480 s cooldown, so an interval of 60,000 ms shows 420
                            // remaining seconds.
                            task4BtnText.setText(DateUtil.formatSeconds((int)(task4CountdownSec - timeInterval/1000)));
                        } else {
                            task4BtnText.setText("去完成");
                        }
                    }
                });
            }
        }, 0, 1000);
    }
}
