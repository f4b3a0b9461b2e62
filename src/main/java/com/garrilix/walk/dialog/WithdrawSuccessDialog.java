/*
 * Shows a payout popup whose texts are chosen in onCreate from the amount, the destination type
 * and calendarStatus. showDialog wraps it in an XPopup that back presses and outside taps cannot
 * close, and that is destroyed on dismiss. show is a plain alias. Each button dismisses and then
 * reports a boolean.
 */
package com.garrilix.walk.dialog;

import android.app.Activity;

import com.garrilix.walk.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A payout: the amount, where it went (type 1 the chat wallet, 0 the app's balance), and one
 * button chosen by calendarStatus: 0 offers the sign-in reminder (the result is true), 2 (the
 * last sign-in day) leads to the withdraw page, 1 and 4 only close (both false). Closing answers false.
 */
public class WithdrawSuccessDialog extends BasePopupView {

    private final String money;
    private final int calendarStatus;
    private final int type;
    private final Function1<Boolean, Unit> result;

    public WithdrawSuccessDialog(Activity activity, String money, int calendarStatus, int type, Function1<Boolean, Unit> result) {
        super(activity);
        this.money = money;
        this.calendarStatus = calendarStatus;
        this.type = type;
        this.result = result;
    }

    /**
     * With back press and outside taps disabled, the two buttons are the only ways this popup
     * reports a result.
     */
    public static BasePopupView showDialog(Activity activity, String money, int calendarStatus, int type, Function1<Boolean, Unit> result) {
        return new XPopup.Builder(activity)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .asCustom(new WithdrawSuccessDialog(activity, money, calendarStatus, type, result))
                .show();
    }

    public static BasePopupView show(Activity activity, String money, int calendarStatus, int type, Function1<Boolean, Unit> result) {
        return showDialog(activity, money, calendarStatus, type, result);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_home_message;
    }

    @Override
    protected void onCreate() {
        // 0 gives the reminder text and 2 the go-to-withdraw text; any other status, such as 1, 4
        // or 7, gives the "known" text.
        int button = calendarStatus == 0 ? R.string.withdraw_remind : calendarStatus == 2 ? R.string.withdraw_go : R.string.dialog_known;
        HomeMessageLayout.bind(this, getContext().getString(R.string.withdraw_title),
                getContext().getString(R.string.money_yuan, money),
                getContext().getString(type == 1 ? R.string.withdraw_to_chat : R.string.withdraw_to_balance),
                getContext().getString(button), v -> answer(calendarStatus == 0),
                getContext().getString(R.string.dialog_close), v -> answer(false));
    }

    /**
     * Dismisses first; a null result function is skipped.
     */
    private void answer(boolean remind) {
        dismiss();
        if (result != null) result.invoke(remind);
    }
}
