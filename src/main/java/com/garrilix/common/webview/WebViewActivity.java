package com.garrilix.common.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.TabConfigEvent;
import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import standin.OutsideServices;
import unnamed.ApiClient;
import unnamed.ConfigPrefs;
import unnamed.ServerConfig;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * A web page in the app: loads the "Url" extra, shows the "Title" extra on top. Links open in the
 * same page; back goes back in the page's history first. Opened with the "Task" extra "Login" while the
 * page needs a user and none is logged in, it signs the user in first.
 */
public class WebViewActivity extends BaseFragmentActivity {

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.webBackTv).setOnClickListener(v -> onBackPressed());
        TextView titleTv = findViewById(R.id.webTitleTv);
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        String title = extras == null ? null : extras.getString("Title");
        String url = extras == null ? null : extras.getString("Url");
        titleTv.setText(title == null ? "" : title);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        if ("Login".equals(extras == null ? null : extras.getString("Task"))
                && AppConfig.INSTANCE.isLoginRequired() && !UserSession.isLoggedIn()) {
            login();
        }
    }

    /**
     * Signs in through the chat app's login, whose code the server exchanges for the user's id; the main
     * screen then loads that user's tabs.
     */
    private void login() {
        AppConfig.INSTANCE.setLoginRequired(false);
        OutsideServices.chatLogin("login", code -> {
            Map<String, String> params = ApiClient.params();
            params.put("code", code);
            ApiClient.post(ServerConfig.getInstance().url("api/login"), params, JsonObject.class,
                    new ApiClient.Callback<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject data) {
                            ConfigPrefs.putString(UserSession.KEY_USER_ID, data.get("uid").getAsString());
                            EventBus.getDefault().post(new TabConfigEvent());
                        }

                        @Override
                        public void onError(int code, String msg) {
                            ToastUtil.show(msg);
                        }
                    });
        });
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
