package com.garrilix.walk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

import unnamed.ApiClient;
import unnamed.AppInfo;
import unnamed.ServerConfig;
import unnamed.ToastUtil;

/**
 * Checks for a newer version of the app: asks the server for the newest version against the installed
 * one, then shows the update dialog (new version, what changed, "立即更新" opens the download link) or
 * tells the user "没有新版本".
 */
public class AppUpdatePresenter {

    /** The server's answer: whether the newest version is newer than the installed one, and which it is. */
    public static class UpdateInfo {
        boolean update;
        String versionName;
        String updateLog;
        String apkUrl;
    }

    private final Activity activity;
    private AlertDialog dialog;

    public AppUpdatePresenter(Activity activity) {
        this.activity = activity;
    }

    /** type: where the check comes from ("3": the tool pages). */
    public void checkUpdate(String type) {
        Map<String, String> params = ApiClient.params();
        params.put("type", type);
        params.put("version_code", String.valueOf(AppInfo.getInstance().getVersionCode()));
        ApiClient.get(ServerConfig.getInstance().url("api/tool/version"), params, UpdateInfo.class,
                new ApiClient.Callback<UpdateInfo>() {
                    @Override
                    public void onSuccess(UpdateInfo info) {
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        if (info == null || !info.update) {
                            ToastUtil.show("没有新版本");
                        } else {
                            showUpdateDialog(info);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.show(msg);
                    }
                });
    }

    private void showUpdateDialog(final UpdateInfo info) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 v" + info.versionName)
                .setMessage(TextUtils.isEmpty(info.updateLog) ? "" : info.updateLog)
                .setPositiveButton("立即更新", (d, which) -> download(info.apkUrl))
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void download(String apkUrl) {
        try {
            if (TextUtils.isEmpty(apkUrl)) {
                throw new ActivityNotFoundException(apkUrl);
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("无法打开下载链接");
        }
    }
}
