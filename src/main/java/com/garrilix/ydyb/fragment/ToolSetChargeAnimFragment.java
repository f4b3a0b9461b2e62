/*
 * Shows one charging animation passed in through the fragment arguments, previews it, and lets the
 * user download it, set it as the charging animation, or toggle it as a favourite. initData works
 * out whether the animation is already on disk and sets fromLocal, filePath and the button label;
 * the click area then either downloads the file or applies it. Playback of .mp4 files waits for
 * the SurfaceView callback, which picks the local file or the URL from that same state, while .gif
 * files are shown in an ImageView instead. A successful download sets fromLocal and filePath, so
 * the next tap applies the file instead of downloading it again.
 */
package com.garrilix.ydyb.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.common.bean.walk.BatteryChargingVideoBean;
import com.garrilix.common.dialog.PermissionDialog;
import com.garrilix.common.dialog.SuccessDialog;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.walk.update.OkGoUpdateHttpUtil;
import com.garrilix.ydyb.R;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.ConfigPrefs;
import unnamed.DataCallback;
import unnamed.DelayedTask;
import unnamed.FavoriteHelper;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.LogUtils;
import unnamed.PermissionCallback;
import unnamed.ClickUtils;
import com.garrilix.common.app.AppConfig;
import unnamed.ThreadUtils;
import unnamed.ToastUtil;

/**
 * 设置充电动画
 */
public class ToolSetChargeAnimFragment extends BaseFragment implements View.OnClickListener, SurfaceHolder.Callback {
    private String logTag = "ToolSetChargeAnimFragment";
    private final int REQUEST_PERMISSION_CODE = 1000; // 存储权限请求码

    private FragmentActivity activity;
    private ImageView backIv, starsIv, gifIv;


    private SurfaceView surfaceView;
    private FrameLayout clickLayout;// 点击区域
    private TextView clickTv; // 点击区域展示的文字
    private TextView titleTv;

    private PermissionDialog permissionDialog; // 申请权限浮窗
    private OkGoUpdateHttpUtil updateHttpUtil;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    private String saveDir, // 充电动画保存目录
            videoUrl,// 充电动画下载地址
            title, // 充电动画标题
            filePath;// 充电动画本地文件路径

    /**
     * isStored mirrors the favourite state shown by starsIv, downloading stops a second download
     * while one is running, and fromLocal decides both what a tap on the click area does and which
     * source surfaceCreated plays.
     */
    private boolean isStored, downloading, fromLocal;

    private BatteryChargingVideoBean.Result.MyList videoBean;
    private FavoriteHelper favoriteHelper;

    /**
     * Requires initViews to have bound every view first, because it sets their state and
     * visibility directly.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoBean = (BatteryChargingVideoBean.Result.MyList) bundle.getSerializable("videoBean");
            if (videoBean == null) {
                ToastUtil.show("获取充电动画链接失败！");
                if (activity != null)
                    activity.onBackPressed();
                return;
            }
            title = videoBean.getTitle();
            videoUrl = videoBean.getVidio();
            isStored = videoBean.getStoreStatus() == 1;
        }
        // Also covers a missing bundle, since title and videoUrl then stay null and the page
        // closes.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(videoUrl)) {
            ToastUtil.show("获取充电动画链接失败！");
            if (activity != null)
                activity.onBackPressed();
            return;
        }
        starsIv.setSelected(isStored);
        // Above API 28 the file goes into the app's own external Downloads folder, which needs no
        // storage permission; if that lookup throws, the public storage root is used instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                saveDir = Objects.requireNonNull(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).getAbsolutePath() + "/ChargeAnim/";
            } catch (Exception e) {
                saveDir = Environment.getExternalStorageDirectory() + "/ChargeAnim/";
                e.printStackTrace();
            }
        } else {
            saveDir = Environment.getExternalStorageDirectory() + "/ChargeAnim/";
        }
        // The file name is everything after the last slash, so ".../anim.mp4" gives "anim.mp4". A
        // URL with no slash gives lastIndexOf -1, so +1 is 0 and the whole URL is used.
        String fileTitle = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        filePath = saveDir + fileTitle;
        // A file only counts as local when it exists and, up to API 28 (public storage), write
        // permission is still granted; otherwise the page falls back to the online URL and offers a download.
        if (FileUtils.exists(filePath) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            LogUtils.d(logTag, "initData filePath==" + filePath);
            fromLocal = true;
            // The button is disabled and reads as the current animation only when the saved
            // animation path equals this exact filePath.
            if (TextUtils.equals(ConfigPrefs.INSTANCE.getString("KEY_BATTERY_CHARGE_ANIM_FILE", ""), filePath)) {
                clickTv.setText("当前充电动画");
                clickLayout.setEnabled(false);
            } else {
                clickLayout.setEnabled(true);
                clickTv.setText("设置充电动画");
            }
            // GIFs are drawn by the image loader; any other file keeps the SurfaceView, which
            // surfaceCreated fills only for .mp4 names.
            if (filePath.endsWith(".gif")) {
                surfaceView.setVisibility(View.GONE);
                gifIv.setVisibility(View.VISIBLE);
                ImageLoader.INSTANCE.display(activity, filePath, gifIv);
            } else {
                surfaceView.setVisibility(View.VISIBLE);
                gifIv.setVisibility(View.GONE);
            }
        } else {
            LogUtils.d(logTag, "initData videoUrl==" + videoUrl);
            fromLocal = false;
            clickLayout.setEnabled(true);
            clickTv.setText("下载充电动画");
            if (videoUrl.endsWith(".gif")) {
                surfaceView.setVisibility(View.GONE);
                gifIv.setVisibility(View.VISIBLE);
                ImageLoader.INSTANCE.display(activity, videoUrl, gifIv);
            } else {
                surfaceView.setVisibility(View.VISIBLE);
                gifIv.setVisibility(View.GONE);
            }
        }
        titleTv.setText(TextUtils.isEmpty(title) ? "设置充电动画" : title);
    }

    private void collectVideo(String videoId) {
        if (favoriteHelper == null) {
            // Created once and reused. isStored is flipped only in onSuccess, so a failed request
            // leaves the star unchanged and the error text still reflects the state before the
            // tap.
            favoriteHelper = new FavoriteHelper(new DataCallback<Object>() {
                @Override
                public void onSuccess(Object result, int requestCode) {
                    if (isUnavailable()) return;
                    isStored = !isStored;
                    starsIv.setSelected(isStored);
                    ToastUtil.show(isStored ? "收藏成功！" : "取消收藏成功！");
                }

                @Override
                public void onError(String errorMsg, int requestCode) {
                    if (isUnavailable()) return;
                    ToastUtil.show(isStored ? "取消收藏失败！" : "收藏失败！");
                }
            });
        }
        // Sends "2" when the item is already stored and "1" otherwise; the success callback then
        // flips isStored.
        favoriteHelper.collect(AppConfig.getInstance().readUid(), videoId, isStored ? "2" : "1");
    }

    private void initViews(View view) {
        surfaceView = view.findViewById(R.id.surfaceView);
        backIv = view.findViewById(R.id.backIv);
        clickLayout = view.findViewById(R.id.clickLay);
        clickTv = view.findViewById(R.id.clickTv);
        titleTv = view.findViewById(R.id.titleTv);
        starsIv = view.findViewById(R.id.starsIv);
        gifIv = view.findViewById(R.id.gifIv);
        backIv.setOnClickListener(this);
        clickLayout.setOnClickListener(this);
        starsIv.setOnClickListener(this);
        surfaceHolder = surfaceView.getHolder();
        // initData runs before the player exists and before the surface callback is added, so
        // fromLocal, filePath and videoUrl are already set when surfaceCreated reads them.
        initData();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setVolume(0, 0);// 设置是否静音
        mediaPlayer.setLooping(true);//循环播放
        surfaceHolder.addCallback(this);
    }

    // 应用充电动画
    private void applyChargeAnim(String animFile) {
        // 设置充电动画
        if (isUnavailable()) return;
        // Saving the path is also what makes initData show this file as the current animation the
        // next time the page opens.
        ConfigPrefs.INSTANCE.putString("KEY_BATTERY_CHARGE_ANIM_FILE", animFile);
        ConfigPrefs.INSTANCE.putBoolean("开启充电动画", true);
        if (clickLayout != null)
            clickLayout.setVisibility(View.GONE);
        SuccessDialog successDialog = new SuccessDialog(activity, true);
        successDialog.setCanceledOnTouchOutside(true);
        View successView = View.inflate(activity, R.layout.dialog_set_success, null);
        if (!successDialog.isShowing()) {
            successDialog.setDialogView(successView);
            successDialog.show();
            // The dialog closes after 2000 ms, unless the fragment is no longer available by then.
            ThreadUtils.postDelayed(new DelayedTask() {
                @Override
                public void run() {
                    if (isUnavailable()) return;
                    successDialog.dismiss();
                }
            }, 2000);
        }
    }

    // 展示授权弹框提示
    private void showPermissionDialog() {
        if (permissionDialog == null)
            permissionDialog = new PermissionDialog(activity);
        // The callback is set again on every call, so a reused dialog always leads back to the
        // system permission request.
        permissionDialog.setCallback(new PermissionCallback() {
            @Override
            public void onGranted() {
                requestStoragePermission();
            }

            @Override
            public void onDenied() {
                ToastUtil.showLong("请先授权获取存储权限，才能下载充电动画");
            }
        });
        permissionDialog.setContent("是否确认开启权限？");
        permissionDialog.setSubContent("为了能正常下载充电动画到手机上使用，请打开手机的存储权限");
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.canClick()) return;
        int id = v.getId();
        if (id == R.id.backIv) {
            if (activity != null)
                activity.onBackPressed();
        } else if (id == R.id.clickLay) {
            // fromLocal is true either from initData finding the file or from a finished download.
            if (fromLocal) {
                // 设置充电动画
                applyChargeAnim(filePath);
            } else { // 下载充电动画到本地
                // Only API 28 and below need write permission here; without it the explanation
                // dialog appears and no download starts.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                } else {
                    // The download only starts after a second tap once permission is granted,
                    // because onRequestPermissionsResult only shows a toast.
                    if (!downloading) {
                        LogUtils.d(logTag, "down title==" + videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
                        downloadVideo(videoUrl, videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
                    } else {
                        ToastUtil.show("下载中，请稍后...");
                    }
                }
            }
        } else if (id == R.id.starsIv) {
            if (videoBean != null)
                collectVideo(videoBean.getId());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(com.garrilix.ydyb.R.layout.fragment_tool_charge_anim_set, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only reports the outcome; the user must tap the click area again to download.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showLong("授权成功，请继续下载充电动画");
            } else {
                ToastUtil.showLong("请先授权获取存储权限，才能下载充电动画");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (isUnavailable()) return;
        if (mediaPlayer != null) {
            try {
                // A surface made again (back from the background) starts the player afresh.
                mediaPlayer.reset();
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.setLooping(true);
                mediaPlayer.setDisplay(holder);
                // Only .mp4 names are played. The local file takes priority over the URL, and GIFs
                // fall through both branches.
                if (fromLocal && !TextUtils.isEmpty(filePath) && filePath.endsWith(".mp4")) {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.setOnPreparedListener(MediaPlayer::start);//准备完成后开始播放
                    mediaPlayer.prepareAsync();//准备播放
                } else if (!TextUtils.isEmpty(videoUrl) && videoUrl.endsWith(".mp4")) {
                    mediaPlayer.setDataSource(videoUrl);
                    mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                    mediaPlayer.prepareAsync();//准备播放
                }
            } catch (FileNotFoundException e) {
                // 本地文件无法打开时改为播放在线地址，并清除已设置的充电动画
                e.printStackTrace();
                try {
                    if (!TextUtils.isEmpty(videoUrl) && videoUrl.endsWith(".mp4")) {
                        mediaPlayer.setDataSource(videoUrl);
                        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                        mediaPlayer.prepareAsync();//准备播放
                        fromLocal = false;
                        clickLayout.setEnabled(true);
                        clickTv.setText("下载充电动画");
                    }
                    // The saved animation path is cleared even when the URL is not an .mp4 and
                    // nothing is played.
                    ConfigPrefs.INSTANCE.putString("KEY_BATTERY_CHARGE_ANIM_FILE", "");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void downloadVideo(String videoUrl, String title) {
        if (isUnavailable()) return;
        LogUtils.i(logTag, "DownPath = " + saveDir);
        if (updateHttpUtil == null)
            updateHttpUtil = new OkGoUpdateHttpUtil();
        // downloading is set in onBefore and cleared in onError and onResponse, so it only guards
        // taps made after the request has begun.
        updateHttpUtil.download(videoUrl, saveDir, title, new HttpManager.FileCallback() {
            @Override
            public void onError(String msg) {
                LogUtils.i(logTag, "downFile onError" + msg);
                ToastUtil.show("下载失败");
                downloading = false;
            }

            @Override
            public void onBefore() {
                LogUtils.i(logTag, "downFile onBefore");
                downloading = true;
            }

            @Override
            public void onResponse(File file) {
                LogUtils.i(logTag, "downFile onResponse file.getAbsolutePath()==" + file.getAbsolutePath());
                downloading = false;
                // On success the page switches to local mode, so the next tap on the click area
                // applies this file path.
                if (file.exists()) {
                    fromLocal = true;
                    filePath = file.getAbsolutePath();
                    ToastUtil.show("下载成功");
                    if (!isUnavailable() && clickTv != null)
                        clickTv.setText("设置充电动画");
                }
            }

            @Override
            public void onProgress(float progress, long totalSize) {
                LogUtils.i(logTag, "downFile onProgress progress = " + progress + " totalSize = " + totalSize);
            }
        });
    }

    @Override
    public void initStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor("#ffffff");
        immersionBar.navigationBarColor("#ffffff");
        immersionBar.init();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * 请求存储写入权限
     */
    @TargetApi(Build.VERSION_CODES.M)

    public void requestStoragePermission() {
        // Only permissions that are not yet granted are requested; the result arrives in
        // onRequestPermissionsResult under REQUEST_PERMISSION_CODE.
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        String[] arrPermission = new String[permissions.size()];
        permissions.toArray(arrPermission);
        this.requestPermissions(arrPermission, REQUEST_PERMISSION_CODE);
    }
}
