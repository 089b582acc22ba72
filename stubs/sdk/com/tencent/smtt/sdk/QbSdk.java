// Stand-in for X5's setup (com.tencent.smtt.sdk.QbSdk): no X5 core is ever downloaded here; the stand-in WebView
// always uses the system android.webkit.WebView.
package com.tencent.smtt.sdk;

public class QbSdk {

    public static void allowThirdAppDownload(boolean allow) {
    }
}
