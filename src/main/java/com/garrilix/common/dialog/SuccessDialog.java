package com.garrilix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Shows a view the caller gives as a small dialog, e.g. "set successfully". With transparent, the
 * dialog has no frame of its own: the view is the card.
 */
public class SuccessDialog extends Dialog {
    private final boolean transparent;

    public SuccessDialog(Context context, boolean transparent) {
        super(context);
        this.transparent = transparent;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setDialogView(View view) {
        setContentView(view);
        if (transparent && getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
