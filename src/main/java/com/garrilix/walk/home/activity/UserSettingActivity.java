/*
 * Shows the logged-in user's id, or a not-logged-in label. The logout button is shown only when
 * logged in. Logout overwrites the stored user id with an empty string, toasts, and closes the
 * screen.
 */
package com.garrilix.walk.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;

import unnamed.ConfigPrefs;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * Account settings: shows the logged-in user's id and lets the user log out. The "isTool" extra says the
 * tool pages opened it.
 */
public class UserSettingActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        findViewById(R.id.userBackTv).setOnClickListener(v -> finish());
        TextView userIdText = findViewById(R.id.userIdTv);
        TextView logoutText = findViewById(R.id.logoutTv);
        boolean loggedIn = UserSession.isLoggedIn();
        userIdText.setText(loggedIn ? "用户ID：" + UserSession.getInstance().getUserId() : "未登录");
        logoutText.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        logoutText.setOnClickListener(v -> {
            // The screen does not redraw after logout; it finishes instead, so the caller shows
            // the new state.
            ConfigPrefs.putString(UserSession.KEY_USER_ID, "");
            ToastUtil.show("已退出登录");
            finish();
        });
    }
}
