package com.garrilix.walk.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrilix.walk.R;

/**
 * Fills the card that the home page's dialogs share (dialog_home_message): title, amount, message,
 * the main button and the lesser one. A null text hides its view.
 */
final class HomeMessageLayout {
    private HomeMessageLayout() {
    }

    static void bind(View root, CharSequence title, CharSequence value, CharSequence message,
                     CharSequence ok, View.OnClickListener onOk, CharSequence cancel, View.OnClickListener onCancel) {
        set(root, R.id.homeTitleTv, title, null);
        set(root, R.id.homeValueTv, value, null);
        set(root, R.id.homeMessageTv, message, null);
        set(root, R.id.homeOkTv, ok, onOk);
        set(root, R.id.homeCancelTv, cancel, onCancel);
    }

    /** A card whose only button, 我知道了, closes the dialog. */
    static void bindKnown(DialogFragment dialog, View root, CharSequence title, CharSequence value, CharSequence message) {
        bind(root, title, value, message, dialog.getString(R.string.dialog_known), v -> dialog.dismissAllowingStateLoss(), null, null);
    }

    private static void set(View root, int id, CharSequence text, View.OnClickListener onClick) {
        TextView view = root.findViewById(id);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
        view.setOnClickListener(onClick);
    }
}
