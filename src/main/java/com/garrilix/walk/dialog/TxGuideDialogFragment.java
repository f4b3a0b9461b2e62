/*
 * Shows the withdraw guide in the shared home-message layout. Each button dismisses and reports to
 * the optional TxGuideListener: the first calls onBindClick, the second onClose. A cancel by back
 * press or outside tap also reports onClose.
 */
package com.garrilix.walk.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilix.walk.R;

import unnamed.TxGuideListener;

/** The withdraw guide: "withdraw now" (onBindClick) or "later" and back (onClose). */
public class TxGuideDialogFragment extends BaseDialogFragment {

    /**
     * Kept only in memory, so a recreated fragment has no listener and its buttons only dismiss.
     */
    private TxGuideListener guideListener;

    public static TxGuideDialogFragment newInstance() {
        return new TxGuideDialogFragment();
    }

    public void setGuideListener(TxGuideListener guideListener) {
        this.guideListener = guideListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_home_message, container, false);
        HomeMessageLayout.bind(view, getString(R.string.tx_guide_title), null, getString(R.string.guide_message),
                getString(R.string.guide_bind), v -> {
                    dismissAllowingStateLoss();
                    if (guideListener != null) guideListener.onBindClick();
                },
                getString(R.string.guide_later), v -> {
                    dismissAllowingStateLoss();
                    if (guideListener != null) guideListener.onClose();
                });
        return view;
    }

    /**
     * Covers closing by back press or outside tap. dismissAllowingStateLoss does not cancel, so
     * "later" reports onClose once, not twice.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (guideListener != null) guideListener.onClose();
    }
}
