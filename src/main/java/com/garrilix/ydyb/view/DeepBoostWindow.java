/*
 * Shows a full-screen overlay window holding a PowerScanView. The constructor inflates the layout
 * and pushes the toolbar below the status bar. show adds the view to the WindowManager and starts
 * the scan; the scan's completion callback removes the window before calling the listener. dismiss
 * has no effect when the view is not attached.
 */
package com.garrilix.ydyb.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garrilix.walk.utils.StatusBarUtils;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.bean.TaskInfo;

import java.util.List;

import unnamed.AnimationStopListener;

public class DeepBoostWindow {
    private Context context;
    private WindowManager wm;
    private PowerScanView powerScanView;

    private View rootView;
    LinearLayout toolbarLayout;

    public DeepBoostWindow(Context context) {
        this.context = context;
        // Windows are added and removed through this system service, not through an Activity, so
        // the overlay does not depend on an activity's own window.
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setupView();
    }

    private void setupView() {
        //加载布局
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_window_deepboost, null);

        powerScanView = rootView.findViewById(R.id.powerScanView);
        toolbarLayout = rootView.findViewById(R.id.ll_toolbar);

        // The padding is applied only when the reported status bar height is above zero; otherwise
        // the toolbar keeps its layout padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (StatusBarUtils.getStatusBarHeight(context, true) > 0) {
                toolbarLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(context, true), 0, 0);
            }
        }
    }

    /**
     * Covers the screen (overlay permission needed) while the power scan cools the apps, then
     * removes itself and calls the listener.
     */
    public void show(List<TaskInfo> tasks, AnimationStopListener listener) {
        // FLAG_LAYOUT_IN_SCREEN lets the content extend under the status bar, which is why
        // setupView pads the toolbar.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        // Calling show again before dismiss makes WindowManager throw, because this view is
        // already attached.
        wm.addView(rootView, params);
        // dismiss runs before the listener, so the listener sees the overlay already removed.
        powerScanView.startScan(tasks, 300, () -> {
            dismiss();
            listener.onStop();
        });
    }

    public void dismiss() {
        // The attachment check prevents removeView from throwing when the view was never shown or
        // has already been removed.
        if (rootView.isAttachedToWindow()) {
            wm.removeView(rootView);
        }
    }
}
