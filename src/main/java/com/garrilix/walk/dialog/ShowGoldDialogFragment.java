package com.garrilix.walk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilix.walk.R;

import unnamed.EventTracker;

/**
 * Shows gold the user has been given. getPosition is the home page (a RefreshHomeEvent position)
 * the reward belongs to; source names the page for the statistics.
 */
public class ShowGoldDialogFragment extends BaseDialogFragment {

    protected String gold;
    protected int position;
    protected boolean isDouble;
    protected String source;

    public static ShowGoldDialogFragment newInstance() {
        return new ShowGoldDialogFragment();
    }

    public void setGoldData(String gold, int refreshPosition, boolean isDouble, String source) {
        this.gold = gold;
        this.position = refreshPosition;
        this.isDouble = isDouble;
        this.source = source;
    }

    public int getPosition() {
        return position;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_home_message, container, false);
        if (source != null) EventTracker.getInstance().track(requireContext(), source);
        bind(view, null);
        return view;
    }

    /** The gold (or, while it is null, the message). */
    protected void bind(View view, String message) {
        HomeMessageLayout.bind(view, getString(isDouble ? R.string.gold_double_title : R.string.gold_title),
                gold == null ? null : getString(R.string.gold_value, gold), message,
                getString(R.string.gold_ok), v -> dismissAllowingStateLoss(), null, null);
    }
}
