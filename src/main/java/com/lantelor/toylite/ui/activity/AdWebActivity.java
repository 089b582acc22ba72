package com.lantelor.toylite.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantelor.toylite.ui.activity.base.BaseActivity;

/**
 * 广告网页: shows the ad's URL, given under "data" (mall header, AdView) or "url" (start-up ad,
 * MainFragmentActivity extras). Back goes back in the page's history first.
 */
public class AdWebActivity extends BaseActivity {
    private WebView webView;
    private String url;

    @Override
    protected void initLayout() {
        webView = new WebView(this);
        setContentView(webView);
    }

    @Override
    protected void initVariables() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            url = data.getString("data");
            if (url == null) {
                url = data.getString("url");
            }
        }
    }

    @Override
    protected void initViews() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Links open in this page, not in the browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void loadData() {
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
