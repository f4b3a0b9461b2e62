package com.garrilix.walk.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.garrilix.common.bean.SignInDataHomeBean;
import com.garrilix.common.bean.walk.WithdrawResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import unnamed.ApiClient;
import unnamed.ServerConfig;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * The new-user sign-in with cash payout. sign asks the server for the picked day; the server
 * answers, through the sign callback (type, result): 1 paid out (a WithdrawResult), 2 it needs the
 * device check (the page asks for the phone-state permission, then calls submitSign), 3 the phone
 * must be verified first (the page calls onVerifySuccess once it is). A refused sign-in is shown
 * and reported as type 0.
 */
public class TxSignInHelper {

    private final Activity activity;
    private Function2<Integer, Object, Unit> signCallback;
    private int pendingDay;

    public TxSignInHelper(Activity activity) {
        this.activity = activity;
    }

    public void setSignCallback(Function2<Integer, Object, Unit> signCallback) {
        this.signCallback = signCallback;
    }

    public void sign(SignInDataHomeBean.DailyGold gold) {
        pendingDay = gold.getDay() == null ? 0 : gold.getDay();
        request(null);
    }

    /** The signed submit: the day again, with the device's identity and a digest of the request. */
    public void submitSign() {
        request(deviceId());
    }

    public void onVerifySuccess() {
        request(null);
    }

    private void request(String device) {
        Map<String, String> params = ApiClient.params();
        params.put("day", String.valueOf(pendingDay));
        if (device != null) {
            params.put("device", device);
            params.put("sign", digest(UserSession.getInstance().getUserId() + "|" + pendingDay + "|" + device));
        }
        ApiClient.post(ServerConfig.getInstance().url("api/sign/day"), params, WithdrawResult.class,
                new ApiClient.Callback<WithdrawResult>() {
                    @Override
                    public void onSuccess(WithdrawResult data) {
                        if (signCallback != null) signCallback.invoke(data.getType(), data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.show(msg);
                        if (signCallback != null) signCallback.invoke(0, msg);
                    }
                });
    }

    /** The device's id; with the phone-state permission, the SIM's operator too. */
    private String deviceId() {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + ":" + Build.MODEL;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) id += ":" + telephony.getSimOperator();
        }
        return id;
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
