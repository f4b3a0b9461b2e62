/*
 * Plays a full-screen charging animation from a file whose path is saved in a preference, together
 * with a battery level view. When the view is created, initData picks the playback path by file
 * extension: an .mp4 file goes to a muted, looping MediaPlayer that starts only once the
 * SurfaceView's surface exists, and a .gif file is loaded into an ImageView. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy; in between, charging events
 * update the level and a discharging event closes the screen. A missing or unset file closes the
 * screen right away.
 */
package com.garrilix.ydyb.fragment;

import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.common.bean.walk.BatteryChangeEvent;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.walk.utils.ActivityUtils;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.view.charge.HwChargingView;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ConfigPrefs;
import unnamed.FileUtil;
import unnamed.GifLoader;
import unnamed.LogUtils;

public class ToolStartChargeAnimFragment extends BaseFragment implements View.OnClickListener, SurfaceHolder.Callback {
    private FragmentActivity activity;
    private ImageView gifImageView;
    private HwChargingView chargingView;
    /**
     * 动画文件本地路径
     */
    private String filePath;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private String logTag = "ToolStartChargeAnimFragment";
    /**
     * Set once a saved file is found; surfaceCreated also requires it before starting video
     * playback.
     */
    private boolean animLoaded;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_tool_charge_anim_start, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        gifImageView = view.findViewById(R.id.gifIv);
        chargingView = view.findViewById(R.id.hw_charging);
        surfaceView = view.findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        initData();
    }

    private void initData() {
        filePath = ConfigPrefs.INSTANCE.getString("KEY_BATTERY_CHARGE_ANIM_FILE", "");
        // 文件不存在则返回
        if (TextUtils.isEmpty(filePath) || !FileUtil.exists(filePath)) {
            if (activity != null) {
                activity.onBackPressed();
            }
            return;
        }

        LogUtils.d(logTag, "initData filePath==" + filePath);
        animLoaded = true;
        // Only the .mp4 and .gif endings are handled; any other ending leaves both views as the
        // layout set them while animLoaded is still true.
        if (filePath.endsWith(".mp4")) {
            surfaceView.setVisibility(View.VISIBLE);
            gifImageView.setVisibility(View.GONE);
            // The player has zero volume and loops, but has no data source yet; surfaceCreated
            // supplies it, because a display surface is needed first.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.setLooping(true);
            // Adding the callback here means surfaceCreated runs only in the .mp4 case.
            surfaceHolder.addCallback(this);
        } else if (filePath.endsWith(".gif")) {
            surfaceView.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            GifLoader.INSTANCE.load(activity, filePath, gifImageView);
        }
        if (chargingView != null) {
            // Shows the current level at once instead of waiting for the first battery event.
            chargingView.setProgress(ActivityUtils.getBatteryLevel(activity));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, before onCreateView, so the fragment can get events as
        // soon as the view is set up.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onBatteryChangeEvent(BatteryChangeEvent event) {
        // Only events marked as a charging change are handled, and nothing happens while the
        // fragment is invalid.
        if (!isFragmentInvalid() && event != null && event.isBatteryChanging()) {
            LogUtils.d(logTag, "getStatus==" + event.getStatus()
                    + "PowerUtil.getLevel==" + ActivityUtils.getBatteryLevel(activity)
            );
            // Only the charging and discharging statuses are handled; others, such as full or not
            // charging, leave the screen unchanged.
            if (event.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
                if (chargingView != null) {
                    chargingView.setProgress(ActivityUtils.getBatteryLevel(activity));
                }
            } else if (event.getStatus() == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                // Unplugging the charger closes the animation screen.
                if (activity != null) {
                    activity.onBackPressed();
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (isFragmentInvalid()) {
            return;
        }
        try {
            // The mp4 check is repeated here because this is a SurfaceHolder callback that the
            // surface can trigger on its own.
            if (animLoaded && !TextUtils.isEmpty(filePath) && filePath.endsWith(".mp4")) {
                // The isPlaying check stops a second setDataSource call when the player is already
                // running.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.setDisplay(surfaceHolder);
                    mediaPlayer.setDataSource(filePath);
                    // prepareAsync returns at once, and playback starts in the prepared callback,
                    // so the main thread does not wait on the file.
                    mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                    mediaPlayer.prepareAsync();
                }
            }
        } catch (FileNotFoundException e) {
            // Clears the saved path when the file cannot be opened, so the next initData finds it
            // empty and closes the screen.
            ConfigPrefs.INSTANCE.putString("KEY_BATTERY_CHARGE_ANIM_FILE", "");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor("#ffffff");
        immersionBar.navigationBarColor("#ffffff");
        immersionBar.init();
    }
}
