package com.garrilix.walk.dialog;

import android.app.Activity;

import com.garrilix.walk.R;
import com.lxj.xpopup.core.BasePopupView;

/** Tells how the charge reward is earned (first visit, or while it is closed); onDismiss runs once it is closed. */
public class ChargeRewardHintDialog extends BasePopupView {

    private final Runnable onDismiss;

    public ChargeRewardHintDialog(Activity activity, Runnable onDismiss) {
        super(activity);
        this.onDismiss = onDismiss;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_home_message;
    }

    @Override
    protected void onCreate() {
        HomeMessageLayout.bind(this, getContext().getString(R.string.charge_hint_title), null,
                getContext().getString(R.string.charge_hint_message),
                getContext().getString(R.string.dialog_known), v -> dismiss(), null, null);
    }

    @Override
    protected void onDismiss() {
        if (onDismiss != null) onDismiss.run();
    }
}
