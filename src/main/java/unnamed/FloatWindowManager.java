/*
 * Shows an overlay window with network speeds in one of two forms: a small view with upload and
 * download text, or a big view that splits each speed between mobile and WLAN traffic. show builds
 * the small form, double taps can switch forms when the SP_LOC pref is set, and hide removes both.
 * Callers push speeds in through updateSpeed, which writes to whichever form exists; the big form
 * compares system TrafficStats counters with the last snapshot to make its split. One LayoutParams
 * object, made on first show, holds the position and is shared by both forms and the drag handler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.efs.sdk.base.Constants;
import com.garrilix.common.app.AppConfig;
import com.garrilix.walk.home.activity.HomeActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.view.BigWindowView;
import com.garrilix.ydyb.view.SmallWindowView;
import com.garrilix.ydyb.view.WindowView;

import java.text.DecimalFormat;

public class FloatWindowManager implements Constants {


    /**
     * Cached by getWindowManager from the first context it sees and reused for every later add,
     * update and remove.
     */
    private WindowManager windowManager;


    /**
     * At most one form is kept after createWindow, since each branch removes and clears the other;
     * both are null after hide.
     */
    private WindowView smallWindow;
    private WindowView bigWindow;

    /**
     * 上次下载的流量（来自于系统）
     */
    private long lastRxBytes = 0L;

    /**
     * 上次上传的流量（来自于系统）
     */
    private long lastTxBytes = 0L;

    /** 上次记录的总流量（来自于系统），大悬浮窗据此分出移动网络和 WLAN */
    private long totalRxBytes = 0L;
    private long totalTxBytes = 0L;

    /**
     * 悬浮窗参数
     */
    private WindowManager.LayoutParams layoutParams;

    //实时网速
    private TextView netUpText, netDownText;

    // 上次点击悬浮窗的时间，用于判断双击
    private long lastClickTime = 0L;

    //控制流量悬浮显示
    public static boolean flowVisible = false;
    private static FloatWindowManager instance;

    /**
     * The pattern "0" prints no decimals, so DecimalFormat rounds to a whole number with its
     * default half-even mode.
     */
    private DecimalFormat speedFormat = new DecimalFormat("0");

    /**
     * Returns the shared manager, creating it under the class lock on the first call that finds
     * none.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) instance = new FloatWindowManager();
            }
        }
        return instance;
    }

    /**
     * True while either form exists, even when refreshFlowVisibility has set the small form to
     * GONE.
     */
    public boolean isShowing(){
        return bigWindow != null || smallWindow != null;
    }

    /**
     * 设置悬浮窗背景
     *
     * @param drawable Drawable
     */
    public void setWindowBackground(Drawable drawable) {
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable. When
        // both forms are present, both get the same drawable.
        if (bigWindow != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                bigWindow.setBackground(drawable);
            } else {
                bigWindow.setBackgroundDrawable(drawable);
            }
        }

        if (smallWindow != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                smallWindow.setBackground(drawable);
            } else {
                smallWindow.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * 显示悬浮窗
     *
     * @param context Context
     */
    public void show(Context context) {
        LogUtils.info("FloatWindowService","--createWindow--");
        createWindow(context, 0);
    }

    /**
     * Records the current mobile and total byte counters; updateBigWindow measures its next split
     * from these values.
     */
    public void snapshotTrafficStats() {
        this.lastRxBytes = TrafficStats.getMobileRxBytes();
        this.lastTxBytes = TrafficStats.getMobileTxBytes();

        totalRxBytes = TrafficStats.getTotalRxBytes();
        totalTxBytes = TrafficStats.getTotalTxBytes();
        long mRxBytes = TrafficStats.getTotalRxBytes();
        long mTxBytes = TrafficStats.getTotalTxBytes();
    }

    /**
     * With the big form present only the split path runs. Otherwise the small form's text views
     * must have been looked up by createWindow, and hide clears them, so before show or after hide
     * the call does nothing. Visibility is reapplied on each call, so a change to flowVisible
     * shows on the next update.
     */
    public void updateSpeed(long up, long down) {
        if (bigWindow != null) {
            updateBigWindow(up, down);
            return;
        }
        if (netDownText == null || netUpText == null) return;

        refreshFlowVisibility();

        resetTrafficDisplay();

        netUpText.setText(formatSpeed(up));
        netDownText.setText(formatSpeed(down));
    }

    private void resetTrafficDisplay() {
    }

    /**
     * 大悬浮窗：按上次记录以来移动流量占总流量的比例，把网速分成移动网络和 WLAN。
     */
    private void updateBigWindow(long up, long down) {
        // The mobile byte delta, clamped between 0 and the total delta, sets the mobile share.
        // Example: down 100000, total received delta 400000 and mobile delta 100000 give
        // mobileDown = 100000 * 100000 / 400000 = 25000, and WLAN gets the other 75000. With no
        // total traffic since the snapshot, the whole speed goes to WLAN.
        long rx = TrafficStats.getTotalRxBytes() - totalRxBytes;
        long tx = TrafficStats.getTotalTxBytes() - totalTxBytes;
        long mobileDown = rx > 0 ? down * Math.min(rx, Math.max(0, TrafficStats.getMobileRxBytes() - lastRxBytes)) / rx : 0;
        long mobileUp = tx > 0 ? up * Math.min(tx, Math.max(0, TrafficStats.getMobileTxBytes() - lastTxBytes)) / tx : 0;
        // Taken after both shares are computed, so the next call measures only traffic since this
        // one.
        snapshotTrafficStats();
        ((TextView) bigWindow.findViewById(R.id.tvMobileRx)).setText(formatSpeed(mobileDown));
        ((TextView) bigWindow.findViewById(R.id.tvMobileTx)).setText(formatSpeed(mobileUp));
        ((TextView) bigWindow.findViewById(R.id.tvWlanRx)).setText(formatSpeed(down - mobileDown));
        ((TextView) bigWindow.findViewById(R.id.tvWlanTx)).setText(formatSpeed(up - mobileUp));
    }

    /**
     * 隐藏悬浮窗：移除大小悬浮窗，下次 show 时重新创建
     */
    public void hide(Context context) {
        // removeWindow skips a null form, so hide also works when nothing is shown. Clearing the
        // text views makes updateSpeed return early; layoutParams is kept, so the next show reuses
        // its position.
        removeWindow(context, smallWindow);
        removeWindow(context, bigWindow);
        smallWindow = null;
        bigWindow = null;
        netUpText = null;
        netDownText = null;
    }

    /**
     * Speeds of 1048576 or more are shown in units of 1048576 with M/s, and smaller ones in units
     * of 1024 with K/s. Example: 307200 gives 300K/s and 3145728 gives 3M/s.
     */
    private String formatSpeed(double speed) {
        if (speedFormat == null) return "";
        if (speed >= 1024.0 * 1024.0)
            return speedFormat.format(speed / (1024.0 * 1024.0)) + "M/s";
        else {
            return speedFormat.format(speed / 1024.0) + "K/s";
        }
    }

    /**
     * 移除悬浮窗
     */
    private void removeWindow(Context context, WindowView view) {
        if (view != null) {
            getWindowManager(context).removeView(view);
        }
    }

    /**
     * 创建悬浮窗
     *
     * @param context Context
     */
    private void createWindow(Context context, int status) {
        // status 0 shows the small form and 1 the big form; any other value only sets up
        // layoutParams. The parameters are made once and reused, so position and window type
        // persist across hide and show and across switches between forms.
        WindowManager windowManager = getWindowManager(context);
        //  参数初始化
        if (layoutParams == null) {
            // The type set inside createLayoutParams is replaced just below by one chosen by
            // Android version.
            layoutParams = createLayoutParams(context);

            // 设置悬浮窗类型
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //26以上
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //24以上
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                //24以下
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        switch (status) {
            case 0:
                // 1. 移除舍大取小的悬浮窗
                removeWindow(context, bigWindow);
                bigWindow = null;

                // Built only when missing, so calling show again while the small form exists only
                // refreshes its text views and visibility.
                if (smallWindow == null) {
                    // 2. 创建悬浮窗
                    smallWindow = new SmallWindowView(context);
                    // setWindowBackground touches only forms that exist, and the big one was
                    // cleared just above, so only the new small form gets this drawable.
                    setWindowBackground(loadBackground(context));

                    // With SP_LOC true the form reacts only to taps and double taps and cannot be
                    // dragged; otherwise it can be dragged and a click starts an activity.
                    if (ConfigPrefs.INSTANCE.getBoolean("SP_LOC", false)) {
                        attachTapListeners(context, smallWindow, 1);
                    } else {
                        setupDragAndClick(windowManager, context, smallWindow, 1);
                    }

                    // 3. 绑定悬浮窗
                    if (windowManager != null)
                        windowManager.addView(smallWindow, layoutParams);
                }

                // Looked up on every call, not only on creation, because hide clears these
                // references and updateSpeed needs them.
                netUpText = (TextView) smallWindow.findViewById(R.id.tv_net_up);
                netDownText = (TextView) smallWindow.findViewById(R.id.tv_net_down);

                final RelativeLayout flowLay = smallWindow.findViewById(R.id.flow_Lay);

                refreshFlowVisibility();

                resetTrafficDisplay();


                break;
            case 1:
                // 1. 移除舍小取大的悬浮窗
                removeWindow(context, smallWindow);
                smallWindow = null;

                if (bigWindow == null) {
                    // 2. 创建悬浮窗
                    bigWindow = new BigWindowView(context);
                    // Snapshot taken at creation so the first split in updateBigWindow covers only
                    // traffic since the big form appeared.
                    snapshotTrafficStats();
                    Drawable draw = loadBackground(context);
                    setWindowBackground(draw);

                    if (ConfigPrefs.INSTANCE.getBoolean("SP_LOC", false)) {
                        attachTapListeners(context, bigWindow, 0);
                    } else {
                        setupDragAndClick(windowManager, context, bigWindow, 0);
                    }

                    // 3. 绑定悬浮窗
                    windowManager.addView(bigWindow, layoutParams);
                }

                TextView tv_sim1_up = bigWindow.findViewById(R.id.tvMobileRx);
                TextView tv_sim1_down = bigWindow.findViewById(R.id.tvMobileTx);
                TextView tv_sim2_up = bigWindow.findViewById(R.id.tvWlanRx);
                TextView tv_sim2_down = bigWindow.findViewById(R.id.tvWlanTx);
                break;

            default:
                break;

        }
    }


    /**
     * Reads the static flowVisible flag; the big form is never hidden this way.
     */
    private void refreshFlowVisibility() {
        if (smallWindow == null) return;

        // 根据流量显示开关设置小悬浮窗显示或隐藏
        if (flowVisible)
            smallWindow.setVisibility(View.VISIBLE);
        else
            smallWindow.setVisibility(View.GONE);
    }

    /**
     * The touch listener returns false for the press and for short or small gestures, so the
     * view's own click handling still runs. It consumes moves and the release of a real drag,
     * which stops the click.
     */
    private void setupDragAndClick(WindowManager windowManager, Context context, WindowView view, final int windowType){
        view.setOnTouchListener(new View.OnTouchListener() {
            // Raw press point, window origin at the press, last pointer position, path length on
            // each axis and press time, kept per listener across events.
            int x, y, sx, sy;
            float sLastDownX = 0f;
            float sLastDownY = 0f;
            float movedX = 0f;
            float movedY = 0f;
            long moveTime = 0L;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The press point and window origin are kept so each move places the
                        // window at origin plus total pointer offset, instead of adding up small
                        // steps.
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        sx = layoutParams.x;
                        sy = layoutParams.y;


                        sLastDownX = event.getRawX();
                        sLastDownY = event.getRawY();
                        movedX = 0f;
                        movedY = 0f;
                        moveTime = System.currentTimeMillis();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // 相对按下位置计算偏移
                        int movedx = (int) event.getRawX() - x;
                        int movedy = (int) event.getRawY() - y;
                        layoutParams.x = sx + movedx;
                        layoutParams.y = sy + movedy;

                        if (windowManager != null)
                            windowManager.updateViewLayout(view, layoutParams);
                        // Path length, not net offset, so dragging away and back still counts as a
                        // drag.
                        movedX += Math.abs(event.getRawX() - sLastDownX);
                        movedY += Math.abs(event.getRawY() - sLastDownY);
                        sLastDownX = event.getRawX();
                        sLastDownY = event.getRawY();
                        return true;


                    case MotionEvent.ACTION_UP:
                        // A release counts as a drag only if the press lasted over 200 ms and the
                        // path on either axis exceeds 20 px. For example, 300 ms with 25 px
                        // sideways saves the position and stops the click, while 150 ms with 80 px
                        // falls through, so the click fires and nothing is saved.
                        long moveDelayed = System.currentTimeMillis() - moveTime;
                        LogUtils.debug("FloatWindowManager", "moveX = " + movedX + " moveY = " + movedY + " moveTime = " + moveDelayed);
                        // 拖动过则不触发点击
                        if (moveDelayed > 200L &&
                                (movedX > 20f || movedY > 20f)) {
                            // 记住拖动后的位置
                            ConfigPrefs.INSTANCE.putInt("SP_X", layoutParams.x);
                            ConfigPrefs.INSTANCE.putInt("SP_Y", layoutParams.y);
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While AppConfig's count is above zero the click does nothing.
                if(AppConfig.INSTANCE.getCount()>0){
                    return;
                }

                try {
                    if(context != null){
                        ConfigPrefs configPrefs = ConfigPrefs.INSTANCE;
                        // Time of the last jump to the float-window page, or 0 if none was stored.
                        long xfcClicked = configPrefs.getLong("KEY_XFC_CLICKED",0);

                        Class clazz = Class.forName("com.walk.home.health.activity.HomeSplashActivity");
                        Intent intent = new Intent(context, clazz);
                        // NEW_TASK is needed when starting an activity from a context that is not
                        // an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // 三小时内只跳转一次指定页面
                        if((System.currentTimeMillis() - xfcClicked) > 3 * 60 * 60 * 1000){
                            // The page extra is added only if more than 3 * 60 * 60 * 1000 =
                            // 10800000 ms have passed since the stored time, and the time is then
                            // renewed; otherwise the activity still starts, just without the
                            // extra.
                            intent.putExtra("JumpPage", HomeActivity.PAGE_FLOAT_WINDOW);
                            configPrefs.putLong("KEY_XFC_CLICKED",System.currentTimeMillis());
                        }
                        context.startActivity(intent);

                        EventTracker.getInstance().track(context,"count_click_xfq");
                    }

                } catch (Exception e) {
                    // A missing activity class or a failed start is only printed, and the click
                    // then has no effect.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tap-only handling used when SP_LOC is set, with no dragging. windowType is the form to
     * switch to: 1 from the small form and 0 from the big one.
     */
    private void attachTapListeners(Context context, WindowView view, final int windowType){
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return false;
                    case MotionEvent.ACTION_UP:
                        // 双击切换大小悬浮窗
                        long time = System.currentTimeMillis();
                        // A release within 300 ms of the last recorded release switches forms and
                        // consumes the event. The first tap of a pair returns false, so it also
                        // reaches the click listener.
                        if (time - lastClickTime < 300) {
                            createWindow(context, windowType);
                            return true;
                        }
                        lastClickTime = System.currentTimeMillis();
                        return false;
                }
                return false;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(AppConfig.INSTANCE.getCount()>0){
                    return;
                }

                if(context != null){
                    try {
                        Intent intent = new Intent(context, Class.forName("com.walk.home.health.activity.HomeSplashActivity"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Unlike the drag variant, every click marks the start as coming from the
                        // float window, with no three-hour limit.
                        intent.putExtra(HomeActivity.EXTRA_FROM_FLOAT_WINDOW, true);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 加载悬浮窗背景
     * @param context Context
     * @return Drawable
     */
    private Drawable loadBackground(Context context){
        Drawable drawable;

        int bgInt;

        // SP_BG picks one of two drawables. Context.getDrawable needs API 21, so older versions go
        // through Resources.
        if (ConfigPrefs.INSTANCE.getBoolean("SP_BG", false)) {
            bgInt = R.drawable.trans_bg;
        } else {
            bgInt = R.drawable.float_bg;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(bgInt);
        }else {
            drawable = context.getResources().getDrawable(bgInt);
        }
        return drawable;
    }

    /**
     * 创建悬浮窗参数
     * @param context Context
     * @return WindowManager.LayoutParams
     */
    private WindowManager.LayoutParams createLayoutParams(Context context){
        // 获取WindowManager
        WindowManager windowManager = getWindowManager(context);

        // 获取屏幕尺寸
        Point point = new Point();
        // The screen size is used only for the default position.
        windowManager.getDefaultDisplay().getSize(point);
        int width = point.x;
        int height = point.y;

        // 设置悬浮窗显示在的位置

        // 优先取存在本地的悬浮窗位置:
        ConfigPrefs configPrefs = ConfigPrefs.INSTANCE;
        int x = configPrefs.getInt("SP_X",-1);
        int y = configPrefs.getInt("SP_Y",-1);


        // -1 marks a position never saved; if either coordinate is missing, both fall back to the
        // right edge and two thirds down. Example: a 1080 x 2340 screen gives x = 1080 and y =
        // 1560.
        if(x == -1 || y == -1){
            x = width;

            y = height * 2 / 3;
        }


        // 悬浮窗参数
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // 设置显示效果
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;

        // 目的：实现透传触摸事件功能
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                // 无法获得焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                // 窗口外的触摸事件传给后面的窗口
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // 整个屏幕

        layoutParams.gravity = Gravity.START | Gravity.TOP;

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 指定当前位置
        layoutParams.x = x;
        // x and y count from the top-left corner because of the START | TOP gravity set above.
        layoutParams.y = y;

        return layoutParams;
    }

    /**
     * 获取WindowManager
     * @param context Context
     * @return WindowManager
     */
    private WindowManager getWindowManager(Context context) {
        // Cached on first use; contexts passed later are ignored.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }


}
