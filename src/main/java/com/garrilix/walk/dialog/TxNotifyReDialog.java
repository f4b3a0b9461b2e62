/*
 * A popup view on the shared home-message layout that offers the sign-in reminder. The set button
 * answers 1 and the "known" button answers 0; both dismiss before reporting.
 */
package com.garrilix.walk.dialog;

import android.app.Activity;

import com.garrilix.walk.R;
import com.lxj.xpopup.core.BasePopupView;

import kotlin.Unit;
import unnamed.DialogResultCallback;

/** Offers the daily sign-in reminder after a payout. The callback gets 0 for "got it", 1 for "set the reminder". */
public class TxNotifyReDialog extends BasePopupView {

    private final DialogResultCallback<Integer, Unit> callback;

    public TxNotifyReDialog(Activity activity, DialogResultCallback<Integer, Unit> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_home_message;
    }

    @Override
    protected void onCreate() {
        HomeMessageLayout.bind(this, getContext().getString(R.string.notify_title), null,
                getContext().getString(R.string.notify_message),
                getContext().getString(R.string.notify_set), v -> answer(1),
                getContext().getString(R.string.dialog_known), v -> answer(0));
    }

    /**
     * Dismisses before invoking, and skips the callback when it was passed as null.
     */
    private void answer(int choice) {
        dismiss();
        if (callback != null) callback.invoke(choice);
    }
}
