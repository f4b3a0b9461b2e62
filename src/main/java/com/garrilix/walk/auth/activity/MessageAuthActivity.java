/*
 * Checks the phone number and code on the device, then hands both to OutsideServices.verifySms.
 * That service's callback gives the verified phone, which is posted to "api/sign/phone". Only a
 * successful server reply sets RESULT_OK, posts the event and closes the screen.
 */
package com.garrilix.walk.auth.activity;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.garrilix.common.bean.walk.UserVerityEvent;
import com.garrilix.walk.R;
import com.garrilix.walk.base.BaseFragmentActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import standin.OutsideServices;
import unnamed.ApiClient;
import unnamed.ServerConfig;
import unnamed.ToastUtil;

/**
 * Phone-number verification. The SMS check is done by the verification service (its stand-in);
 * the verified number is then recorded at the server. On success the screen returns RESULT_OK and
 * posts UserVerityEvent for the caller's int extra "position"; going back returns RESULT_CANCELED.
 */
public class MessageAuthActivity extends BaseFragmentActivity {

    private EditText phoneEt;
    private EditText codeEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_auth);
        phoneEt = findViewById(R.id.authPhoneEt);
        codeEt = findViewById(R.id.authCodeEt);
        findViewById(R.id.authBackTv).setOnClickListener(v -> finish());
        findViewById(R.id.authSendTv).setOnClickListener(v -> {
            // Only checks the number's format and shows the "code sent" message; it makes no
            // request of its own.
            if (checkPhone()) ToastUtil.show(getString(R.string.auth_code_sent));
        });
        findViewById(R.id.authSubmitTv).setOnClickListener(v -> verify());
    }

    private boolean checkPhone() {
        // The trimmed number must be 11 digits starting with 1. For example, "13812345678" passes,
        // while "1381234567" (10 digits) and "+8613812345678" fail.
        if (!phoneEt.getText().toString().trim().matches("1\\d{10}")) {
            ToastUtil.show(getString(R.string.auth_phone_wrong));
            return false;
        }
        return true;
    }

    private void verify() {
        if (!checkPhone()) return;
        String code = codeEt.getText().toString().trim();
        // Only codes shorter than 4 characters are rejected here; length above that and content
        // are left to the verification service.
        if (code.length() < 4) {
            ToastUtil.show(getString(R.string.auth_code_wrong));
            return;
        }
        OutsideServices.verifySms(phoneEt.getText().toString().trim(), code, phone -> {
            Map<String, String> params = ApiClient.params();
            // Sends the phone the service returned, not the text in the field.
            params.put("phone", phone);
            ApiClient.post(ServerConfig.getInstance().url("api/sign/phone"), params, Object.class, new ApiClient.Callback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // The result is set before finish() so the caller receives RESULT_OK. Without
                    // the "position" extra the event carries 0, which matches no EventType
                    // constant.
                    setResult(RESULT_OK);
                    EventBus.getDefault().post(new UserVerityEvent(getIntent().getIntExtra("position", 0)));
                    finish();
                }

                @Override
                public void onError(int code, String msg) {
                    // On a server error the screen stays open with the entered values, so the user
                    // can submit again.
                    ToastUtil.show(msg);
                }
            });
        });
    }
}
