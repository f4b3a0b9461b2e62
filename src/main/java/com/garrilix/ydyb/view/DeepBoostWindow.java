package com.garrilix.ydyb.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garrilix.walk.utils.StatusBarUtils;
import com.garrilix.ydyb.R;

public class DeepBoostWindow {
    private Context context;

    private View rootView;
    LinearLayout toolbarLayout;

    public DeepBoostWindow(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setupView();
    }

    /**
     * Inflated with no parent, so root layout params from the XML are not applied.
     */
    private void setupView() {
        //加载布局
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_window_deepboost, null);

        PowerScanView powerScanView = rootView.findViewById(R.id.powerScanView);
        toolbarLayout = rootView.findViewById(R.id.ll_toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Top padding of one status bar height keeps the toolbar below the status bar. Applied
            // only from Lollipop and only when a positive height is returned.
            if (StatusBarUtils.getStatusBarHeight(context, true) > 0) {
                toolbarLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(context, true), 0, 0);
            }
        }
    }

}
