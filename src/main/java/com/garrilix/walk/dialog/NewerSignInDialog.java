package com.garrilix.walk.dialog;

import android.Manifest;
import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.garrilix.common.bean.SignInDataHomeBean;
import com.garrilix.walk.R;
import com.garrilix.walk.home.activity.HomeActivity;
import com.garrilix.walk.utils.calendarutil.SignRemindCalendarUtil;
import com.lxj.xpopup.core.BasePopupView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The new-user sign-in: a week of days with the cash each pays. Only today's day, while unsigned,
 * can be picked: the dialog closes and onSign gets the day. Closing it otherwise calls onDismiss.
 * The reminder row adds the daily sign-in reminder to the calendar, asking for the calendar
 * permissions through the page's launcher first; the page calls recheckReminder once they are granted.
 */
public class NewerSignInDialog extends BasePopupView {

    private final Activity activity;
    private final SignInDataHomeBean data;
    private final ActivityResultLauncher<String[]> calendarLauncher;
    private final Function1<SignInDataHomeBean.DailyGold, Unit> onSign;
    private final Function0<Unit> onDismiss;
    private final SignRemindCalendarUtil remindUtil = new SignRemindCalendarUtil();
    private boolean signed;

    public NewerSignInDialog(Activity activity, SignInDataHomeBean data, ActivityResultLauncher<String[]> calendarLauncher,
                             Function1<SignInDataHomeBean.DailyGold, Unit> onSign, Function0<Unit> onDismiss) {
        super(activity);
        this.activity = activity;
        this.data = data;
        this.calendarLauncher = calendarLauncher;
        this.onSign = onSign;
        this.onDismiss = onDismiss;
        remindUtil.setCallBack(status -> {
            if (status == 0) {
                calendarLauncher.launch(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR});
            } else {
                showReminder(true);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_newer_sign_in;
    }

    @Override
    protected void onCreate() {
        signed = false;
        LinearLayout days = findViewById(R.id.signDaysLay);
        if (data.getDaily_gold() != null) {
            for (SignInDataHomeBean.DailyGold gold : data.getDaily_gold()) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(2, 0, 2, 0);
                days.addView(dayView(gold), params);
            }
        }
        findViewById(R.id.signCloseTv).setOnClickListener(v -> dismiss());
        findViewById(R.id.signRemindTv).setOnClickListener(v -> remindUtil.checkCalendarPermissions(activity, true));
        showReminder(SignRemindCalendarUtil.hasReminder(activity));
    }

    private TextView dayView(SignInDataHomeBean.DailyGold gold) {
        TextView view = new TextView(getContext());
        boolean done = gold.is_signed() != 0;
        boolean today = gold.is_today() && !done;
        view.setText(getContext().getString(done ? R.string.sign_day_done : R.string.sign_day, gold.getDay(), gold.getMoney()));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(11);
        view.setPadding(0, 24, 0, 24);
        view.setTextColor(getContext().getColor(today ? R.color.white : R.color.text));
        view.setBackgroundColor(getContext().getColor(done ? R.color.sign_day_done : today ? R.color.accent : R.color.sign_day_later));
        if (today) {
            view.setOnClickListener(v -> {
                signed = true;
                dismiss();
                onSign.invoke(gold);
            });
        }
        return view;
    }

    /** Adds the reminder again now that the calendar permissions may have been granted. */
    public void recheckReminder() {
        remindUtil.checkCalendarPermissions(activity, true);
    }

    private void showReminder(boolean on) {
        TextView remind = findViewById(R.id.signRemindTv);
        if (remind != null) remind.setText(on ? R.string.sign_remind_on : R.string.sign_remind_off);
    }

    @Override
    protected void onDismiss() {
        HomeActivity.dialogType = 0; // the page set 3 when it showed this dialog: no home dialog is on screen now
        if (!signed && onDismiss != null) onDismiss.invoke();
    }
}
