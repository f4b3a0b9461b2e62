package com.garrilix.walk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.garrilix.common.bean.ccy.RedPackageBean;
import com.garrilix.walk.R;

import unnamed.DataCallback;
import unnamed.HomeHbyModel;

/** The red battery of a task: "open" opens its red packet at the server and shows the cash it held, or why it did not. */
public class RedBatteryDialogFragment extends BaseDialogFragment {

    private String taskId;

    public static RedBatteryDialogFragment newInstance() {
        return new RedBatteryDialogFragment();
    }

    public void showWithTask(FragmentManager manager, String tag, String taskId, int position) {
        this.taskId = taskId;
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
                show(getString(R.string.red_got), getString(R.string.money_yuan, data.getRed()), getString(R.string.red_kept));
            }

            @Override
            public void onFail(String msg, int code) {
                show(getString(R.string.red_title), null, msg);
            }
        }).request(taskId);
    }

    private void show(String title, String value, String message) {
        if (getView() == null) return;
        HomeMessageLayout.bind(getView(), title, value, message,
                getString(R.string.dialog_known), v -> dismissAllowingStateLoss(), null, null);
    }
}
