/*
 * Shows a reward offer after a tool finishes, with its headline picked from a tips type kept in
 * the fragment's arguments bundle. newInstance supplies the empty bundle that show(manager, tag,
 * tipsType) writes the type into, and onCreateView reads it back. "Watch" dismisses, then runs the
 * Runnable and then the RewardCallback, whichever are set. "Close" only dismisses. Dismiss
 * listeners go to the base class.
 */
package com.garrilix.walk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.garrilix.walk.R;

import unnamed.OnDialogDismissListener;
import unnamed.RewardCallback;

/**
 * Shown when a tool has finished: it offers a video for an extra reward. The tips type picks the
 * headline (1 Wi-Fi check, 9 battery cooling, 11 boost). "Watch" runs the reward click or the
 * RewardCallback; closing in any way runs the dismiss action.
 */
public class RewardTipsDialogFragment extends BaseDialogFragment {

    /**
     * Bundle key shared by show(manager, tag, tipsType), which writes it, and onCreateView, which
     * reads it.
     */
    private static final String KEY_TIPS_TYPE = "tipsType";

    public static final int TIPS_DETECT = 1;
    public static final int TIPS_POWER_SAVING = 9;
    public static final int TIPS_BOOST = 11;

    private Runnable onRewardClick;
    private RewardCallback rewardCallback;

    /**
     * The empty bundle is needed. Without it, show(manager, tag, tipsType) finds no arguments and
     * drops the type, so the headline falls back to the detect text.
     */
    public static RewardTipsDialogFragment newInstance() {
        RewardTipsDialogFragment fragment = new RewardTipsDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static RewardTipsDialogFragment create() {
        return newInstance();
    }

    public void setOnRewardClick(Runnable onRewardClick) {
        this.onRewardClick = onRewardClick;
    }

    public void setCallback(RewardCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
    }

    /**
     * Same name as the RewardCallback overload but split by parameter type, so a bare null
     * argument would be ambiguous and not compile.
     */
    public void setCallback(OnDialogDismissListener listener) {
        setDismissListener(listener);
    }

    /**
     * The type must be in the bundle before show, because onCreateView reads it only when the view
     * is built.
     */
    public void show(FragmentManager manager, String tag, int tipsType) {
        if (getArguments() != null) {
            getArguments().putInt(KEY_TIPS_TYPE, tipsType);
        }
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reward_tips, container, false);
        // A missing bundle or a missing key both yield TIPS_DETECT.
        int tipsType = getArguments() == null ? TIPS_DETECT : getArguments().getInt(KEY_TIPS_TYPE, TIPS_DETECT);
        TextView titleTv = view.findViewById(R.id.tipsTitleTv);
        // Only 9 and 11 get their own headline; any other value, for example 1 or 5, shows the
        // detect text.
        if (tipsType == TIPS_POWER_SAVING) {
            titleTv.setText(R.string.reward_tips_power_saving);
        } else if (tipsType == TIPS_BOOST) {
            titleTv.setText(R.string.reward_tips_boost);
        } else {
            titleTv.setText(R.string.reward_tips_detect);
        }
        // Dismisses first, then runs both actions if both are set, so one tap can fire the
        // Runnable and the callback.
        view.findViewById(R.id.watchTv).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onRewardClick != null) {
                onRewardClick.run();
            }
            if (rewardCallback != null) {
                rewardCallback.onConfirm();
            }
        });
        view.findViewById(R.id.closeTv).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
