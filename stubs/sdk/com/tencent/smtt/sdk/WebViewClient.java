// Stand-in for X5's page client (com.tencent.smtt.sdk.WebViewClient): the stand-in WebView calls it from the system
// WebView's client.
package com.tencent.smtt.sdk;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
