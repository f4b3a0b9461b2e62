/*
 * newInstance puts the settings action into the argument bundle and keeps the go action in a
 * field. The show overload writes the caller's message into the same bundle before showing.
 * onCreateView reads that bundle to pick the text: the caller's message first, then a text for
 * each of the two known actions, then the default.
 */
package com.garrilix.walk.dialog;

import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.garrilix.walk.R;

/**
 * Explains a special permission that only a system settings screen can grant (usage access,
 * modify system settings). "Go" closes the dialog and runs the caller's action, which opens that
 * screen; "cancel" only closes it.
 */
public class DialogAskPermission extends BaseDialogFragment {

    private static final String KEY_ACTION = "settingsAction";
    private static final String KEY_MESSAGE = "message";

    /**
     * Held only in this field, not in the arguments; when it is null, "go" just closes the dialog.
     */
    private Runnable onGo;

    public static DialogAskPermission newInstance(String settingsAction, Runnable onGo) {
        DialogAskPermission dialog = new DialogAskPermission();
        Bundle args = new Bundle();
        args.putString(KEY_ACTION, settingsAction);
        dialog.setArguments(args);
        dialog.onGo = onGo;
        return dialog;
    }

    public static DialogAskPermission create(String settingsAction, Runnable onGo) {
        return newInstance(settingsAction, onGo);
    }

    /** Shows the dialog with its own message in place of the default one. */
    public void show(FragmentManager manager, String tag, String message) {
        // The arguments are null only for an instance built without newInstance; the message is
        // then dropped and the default text shows.
        if (getArguments() != null) {
            getArguments().putString(KEY_MESSAGE, message);
        }
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ask_permission, container, false);
        // An empty bundle stands in, so every lookup returns null and the text falls through to
        // the default.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String message = args.getString(KEY_MESSAGE);
        TextView messageTv = view.findViewById(R.id.messageTv);
        // isEmpty treats null and "" alike, so an empty message still falls through to the text
        // for the action.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        } else if (Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(args.getString(KEY_ACTION))) {
            messageTv.setText(R.string.ask_permission_usage_access);
        } else if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(args.getString(KEY_ACTION))) {
            messageTv.setText(R.string.ask_permission_write_settings);
        } else {
            messageTv.setText(R.string.ask_permission_default);
        }
        view.findViewById(R.id.goTv).setOnClickListener(v -> {
            // The dialog is closed before the action runs, so it is already gone when the settings
            // screen opens.
            dismissAllowingStateLoss();
            if (onGo != null) {
                onGo.run();
            }
        });
        view.findViewById(R.id.cancelTv).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
