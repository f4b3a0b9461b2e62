package com.garrilix.walk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import unnamed.OnDialogDismissListener;

/**
 * Base of the app's dialogs: the layout's own card on the dimmed screen, with no title row. It
 * tells whether it is on screen, and runs the dismiss action once it has been closed, however
 * that happened.
 */
public class BaseDialogFragment extends DialogFragment {

    /** Run once the dialog has been dismissed. */
    protected Runnable dismissAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setDismissListener(OnDialogDismissListener listener) {
        dismissAction = listener == null ? null : listener::onDismiss;
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        return isAdded() && dialog != null && dialog.isShowing();
    }

    public boolean isDialogShown() {
        return isShowing();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissAction != null) {
            dismissAction.run();
        }
    }
}
