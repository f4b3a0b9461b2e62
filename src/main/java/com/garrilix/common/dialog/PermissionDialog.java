/*
 * Shows two caller-set texts with "agree" and "refuse" buttons and sends the tap to a
 * PermissionCallback. The caller sets the callback and both texts, then shows the dialog.
 */
package com.garrilix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.garrilix.ydyb.R;

import unnamed.PermissionCallback;

/**
 * Tells why a permission is needed before the system asks for it. "Agree" closes it and calls
 * onGranted (the caller then asks the system); "refuse" closes it and calls onDenied.
 */
public class PermissionDialog extends Dialog {
    /**
     * May stay null: either button then only closes the dialog.
     */
    private PermissionCallback callback;
    private String content;
    private String subContent;

    public PermissionDialog(Context context) {
        super(context);
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * Read in onStart, so the content and sub-content must be set before show(); texts set while
     * the dialog is on screen appear the next time it is shown.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setSubContent(String subContent) {
        this.subContent = subContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        if (getWindow() != null) {
            // Clears the window's default frame so only the layout's own card shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        findViewById(R.id.agreeTv).setOnClickListener(v -> {
            // The dialog closes before the callback runs, so it is gone even if the callback
            // throws or opens another screen.
            dismiss();
            if (callback != null) callback.onGranted();
        });
        findViewById(R.id.refuseTv).setOnClickListener(v -> {
            dismiss();
            if (callback != null) callback.onDenied();
        });
    }

    @Override
    protected void onStart() {
        // Runs on every show, so a reused dialog shows its latest texts; a null text shows as
        // empty.
        super.onStart();
        ((TextView) findViewById(R.id.contentTv)).setText(content);
        ((TextView) findViewById(R.id.subContentTv)).setText(subContent);
    }
}
