package com.garrilix.walk.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilix.common.bean.walk.RefreshHomeEvent;
import com.garrilix.common.bean.walk.SignRewardBean;
import com.garrilix.walk.R;
import com.garrilix.walk.home.model.SignInModel;

import org.greenrobot.eventbus.EventBus;

import unnamed.DataCallback;

/**
 * The gold of a home event (a task, an ad, an install...): on opening it claims the event's reward
 * at the server (the ratio multiplies it), shows the gold, and asks the home page (refreshPosition)
 * to load again; a refused claim shows why, under a plain title.
 */
public class GoldDialogFragment extends ShowGoldDialogFragment {

    private String event;
    private String ratio;

    public static GoldDialogFragment newInstance() {
        return new GoldDialogFragment();
    }

    public void setEventData(String type, String eventId, int eventPosition, String taskId, String ratio,
                             int refreshPosition, String source) {
        this.event = type + ":" + (eventId == null ? "" : eventId) + ":" + (taskId == null ? "" : taskId);
        this.ratio = ratio == null ? "1" : ratio;
        setGoldData(null, refreshPosition, false, source);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (gold != null) return;
        bind(view, getString(R.string.gold_loading));
        new SignInModel(new DataCallback<SignRewardBean>() {
            @Override
            public void onSuccess(SignRewardBean data, int code) {
                if (getView() == null) return;
                gold = data.getGold();
                bind(getView(), null);
                EventBus.getDefault().post(new RefreshHomeEvent(true, position));
            }

            @Override
            public void onFailure(String msg, int code) {
                if (getView() != null) HomeMessageLayout.bindKnown(GoldDialogFragment.this, getView(), getString(R.string.gold_failed_title), null, msg);
            }
        }).requestSignIn(event, ratio);
    }
}
