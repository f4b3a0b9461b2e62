/*
 * Offers an immediate withdrawal in a dialog that back presses and outside taps cannot close, so
 * it ends only through one of its two buttons or a dismiss on the returned instance. "Withdraw"
 * posts to the server: on success it dismisses and passes the "money" string to onWithdraw; on
 * failure it toasts the message, dismisses and calls onOther. "Other" dismisses and calls onOther.
 * The private constructor leaves the static show as the way to build it.
 */
package com.garrilix.walk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.garrilix.walk.R;
import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import unnamed.ApiClient;
import unnamed.ServerConfig;
import unnamed.ToastUtil;

/**
 * Offers a new user to withdraw the first-load reward at once. "Withdraw" withdraws it at the
 * server and hands the money withdrawn to onWithdraw; "later" (or a refused withdrawal) calls
 * onOther.
 */
public class TargetWithdrawDialog extends Dialog {
    private final Function1<String, Unit> onWithdraw;
    private final Function0<Unit> onOther;

    private TargetWithdrawDialog(Activity activity, Function1<String, Unit> onWithdraw, Function0<Unit> onOther) {
        super(activity);
        this.onWithdraw = onWithdraw;
        this.onOther = onOther;
    }

    public static TargetWithdrawDialog show(Activity activity, Function1<String, Unit> onWithdraw, Function0<Unit> onOther) {
        TargetWithdrawDialog dialog = new TargetWithdrawDialog(activity, onWithdraw, onOther);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_target_withdraw);
        // Without this, a back press would close the dialog without calling either callback.
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView withdrawTv = findViewById(R.id.withdrawTv);
        withdrawTv.setOnClickListener(v -> {
            // Disabled before the request so repeated taps don't post again. It is never
            // re-enabled, because every outcome dismisses the dialog.
            withdrawTv.setEnabled(false);
            ApiClient.post(ServerConfig.getInstance().url("api/home/withdraw_target"), ApiClient.params(), JsonObject.class,
                    new ApiClient.Callback<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject data) {
                            dismiss();
                            // Dismisses before the callback, so onWithdraw may open another screen
                            // or dialog without this one still showing.
                            onWithdraw.invoke(data.get("money").getAsString());
                        }

                        @Override
                        public void onError(int code, String msg) {
                            ToastUtil.show(msg);
                            dismiss();
                            // A refused withdrawal takes the same path as "later", after the
                            // server's message is toasted.
                            onOther.invoke();
                        }
                    });
        });
        findViewById(R.id.otherTv).setOnClickListener(v -> {
            dismiss();
            onOther.invoke();
        });
    }
}
