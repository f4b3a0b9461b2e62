package com.garrilix.walk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.garrilix.common.bean.ccy.RedPackageBean;
import com.garrilix.common.bean.walk.EventBattery;
import com.garrilix.common.bean.walk.RefreshHomeEvent;
import com.garrilix.walk.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.DataCallback;
import unnamed.HomeHbyModel;

/**
 * The red battery of a task: "open" opens its red packet at the server, shows the cash it held (or why it did not)
 * and has the home page load again; once opened, its video button asks the home page for the task's video.
 */
public class RedBatteryDialogFragment extends BaseDialogFragment {

    private String taskId;
    private int position;

    public static RedBatteryDialogFragment newInstance() {
        return new RedBatteryDialogFragment();
    }

    public void showWithTask(FragmentManager manager, String tag, String taskId, int position) {
        this.taskId = taskId;
        this.position = position;
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_home_message, container, false);
        HomeMessageLayout.bind(view, getString(R.string.red_title), null, getString(R.string.red_message),
                getString(R.string.red_open), v -> open(), getString(R.string.dialog_close), v -> dismissAllowingStateLoss());
        return view;
    }

    private void open() {
        new HomeHbyModel(new DataCallback<RedPackageBean>() {
            @Override
            public void onSuccess(RedPackageBean data, int code) {
                if (getView() == null) return;
                HomeMessageLayout.bind(getView(), getString(R.string.red_got), getString(R.string.money_yuan, data.getRed()),
                        getString(R.string.red_kept), getString(R.string.dialog_known), v -> dismissAllowingStateLoss(),
                        getString(R.string.red_video), v -> playVideo());
                EventBus.getDefault().post(new RefreshHomeEvent(true, RefreshHomeEvent.POSITION_HOME_MAIN));
            }

            @Override
            public void onFail(String msg, int code) {
                if (getView() != null) HomeMessageLayout.bindKnown(RedBatteryDialogFragment.this, getView(), getString(R.string.red_title), null, msg);
            }
        }).request(taskId);
    }

    /** Hands the task and its position back to the home page, which plays the red packet's video. */
    private void playVideo() {
        dismissAllowingStateLoss();
        EventBus.getDefault().post(new EventBattery(true, position, taskId));
    }
}
