/*
 * On creation, reads the monthly allowance in MB from ConfigPrefs into both the edit field and a
 * summary line. save() parses and checks the entry, stores it under KEY_MOBILE_FLOW_MB, refreshes
 * the summary and finishes the host activity. A stored 0 is the default and is displayed as not
 * set.
 */
package com.garrilix.ydyb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilix.walk.base.BaseFragment;
import com.garrilix.ydyb.R;

import unnamed.ConfigPrefs;
import unnamed.ToastUtil;

/**
 * 设置流量: the user enters the monthly mobile data allowance in MB; it is kept and shown again when the
 * page is opened next time.
 */
public class SetMobileFlowFragment extends BaseFragment {
    public static final String KEY_MOBILE_FLOW_MB = "KEY_MOBILE_FLOW_MB";

    private TextView currentText;
    private EditText flowEdit;

    public static SetMobileFlowFragment newInstance() {
        return new SetMobileFlowFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_mobile_flow, container, false);
        currentText = view.findViewById(R.id.flowCurrentTv);
        flowEdit = view.findViewById(R.id.flowEt);
        view.findViewById(R.id.flowBackTv).setOnClickListener(v -> requireActivity().onBackPressed());
        view.findViewById(R.id.flowSaveTv).setOnClickListener(v -> save());
        // With no saved value the default 0 leaves the field blank and the summary shows the
        // not-set text.
        int flow = ConfigPrefs.getInt(KEY_MOBILE_FLOW_MB, 0);
        if (flow > 0) {
            flowEdit.setText(String.valueOf(flow));
        }
        showCurrent(flow);
        return view;
    }

    private void showCurrent(int flow) {
        currentText.setText(flow > 0 ? "当前套餐：每月 " + flow + " MB" : "未设置流量套餐");
    }

    private void save() {
        int flow;
        try {
            // Surrounding spaces are trimmed. Text such as "abc", or a number beyond the int range
            // such as "99999999999", throws and becomes 0, so it is rejected below.
            flow = Integer.parseInt(flowEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            flow = 0;
        }
        // Zero and negative entries such as "-5" parse without error but are rejected here, and
        // nothing is stored.
        if (flow <= 0) {
            ToastUtil.show("请输入每月流量（MB）");
            return;
        }
        ConfigPrefs.putInt(KEY_MOBILE_FLOW_MB, flow);
        showCurrent(flow);
        ToastUtil.show("已保存");
        // Leaving the screen ends the host activity, not just this fragment.
        requireActivity().finish();
    }
}
