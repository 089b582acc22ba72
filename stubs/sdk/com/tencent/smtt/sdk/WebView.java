// Stand-in for X5's WebView (com.tencent.smtt.sdk.WebView): like the real one a FrameLayout, here holding a system
// android.webkit.WebView that does the work; the X5 clients are adapted onto the system ones.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    private final android.webkit.WebView web;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(web.getSettings());
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    /** The address of the page shown. */
    public String getUrl() {
        return web.getUrl();
    }

    public void addJavascriptInterface(Object object, String name) {
        web.addJavascriptInterface(object, name);
    }

    public void destroy() {
        web.destroy();
    }

    /** The X5 core's extension; no X5 core is loaded here. */
    public Object getX5WebViewExtension() {
        return null;
    }

    /** A picture of what the view shows, at its size. */
    public Picture capturePicture() {
        Picture picture = new Picture();
        // Records only the view's current size, at least 1 by 1; the system WebView's
        // capturePicture covers the whole page.
        Canvas canvas = picture.beginRecording(Math.max(1, getWidth()), Math.max(1, getHeight()));
        draw(canvas);
        picture.endRecording();
        return picture;
    }

    /** The long press lands on the system WebView inside, so the listener is set there too. */
    @Override
    public void setOnLongClickListener(final OnLongClickListener l) {
        super.setOnLongClickListener(l);
        web.setOnLongClickListener(l == null ? null : new OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                return l.onLongClick(WebView.this);
            }
        });
    }

    public void setWebViewClient(final WebViewClient client) {
        // Only these two callbacks reach the X5 client here; X5's WebView forwards its others too,
        // such as onPageStarted.
        web.setWebViewClient(client == null ? null : new android.webkit.WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        // Likewise only alert, title and progress reach the X5 chrome client here.
        web.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message,
                                     final android.webkit.JsResult result) {
                return client.onJsAlert(WebView.this, url, message, new com.tencent.smtt.export.external.interfaces.JsResult() {
                    @Override
                    public void confirm() {
                        result.confirm();
                    }

                    @Override
                    public void cancel() {
                        result.cancel();
                    }
                });
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }
        });
    }
}
