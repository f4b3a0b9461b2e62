package com.garrilix.common.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;

/**
 * A web page in the app: loads the "Url" extra, shows the "Title" extra on top. Links open in the
 * same page; back goes back in the page's history first.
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
