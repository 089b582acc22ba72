// Stand-in for X5's browser-UI client (com.tencent.smtt.sdk.WebChromeClient): the stand-in WebView calls it from
// the system WebView's chrome client.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
