/*
 * Shows a relative's baby profile by loading a bundled HTML page into a Tencent X5 WebView and
 * exchanging JSON messages with it. loadData starts the loading indicator and opens the page with
 * the relative's uid. Each finished page load asks WebViewAPI for the baby's data, and the reply
 * reaches HtmlReplyHandler, which pushes it into the page through msgToHtml and the page's
 * androidCallJs function. The page answers through the "android" bridge object, whose messages go
 * to MyHandler; one with com "0" stops the indicator. loadData needs initViews to have created
 * webView and loadBar first.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.R;
import com.lantelor.toylite.api.WebViewAPI;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.Loading;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲友宝宝的基本资料，也是通过H5来显示的。
 */

public class RelatBabyDataActivity extends BaseActivity implements View.OnClickListener {

    public ImageView headerBack;
    private Loading loadBar;
    private Context context;
    private WebView webView;
    /**
     * Issues the baby-data request whose reply is delivered to handler.
     */
    private WebViewAPI webViewAPI;
    /**
     * Receives messages sent by the page; handler, below, receives the data reply that is
     * forwarded to the page.
     */
    private MyHandler mHandler;
    private int uid = 0;
    private int relat_uid = 0;
    private int bbid = 0;
    private HtmlReplyHandler handler;

    @Override
    protected void initLayout() {
        setContentView(R.layout.relat_baby_data);
    }

    @Override
    protected void initVariables() {
        this.context = this;
        webViewAPI = new WebViewAPI();
        uid = ConfigDat.getInstance().getUid();
        // Both ids arrive as decimal strings in the intent extras; with no extras at all getExtras
        // yields "0", so both become 0.
        relat_uid = Integer.parseInt(getExtras("relat_uid"));
        bbid = Integer.parseInt(getExtras("bbid"));
        mHandler = new MyHandler();
        handler = new HtmlReplyHandler();
    }

    @Override
    protected void initViews() {

        headerBack = (ImageView) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(this);

        loadBar = (Loading) findViewById(R.id.loading);
        QbSdk.allowThirdAppDownload(true);

        webView = (WebView) findViewById(R.id.webView);
        webView.setDrawingCacheEnabled(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        //x5启用离线web
        final long MAX_DB_SIZE = 8 * 1024 * 1024;  //设置缓存大小
        // 8 * 1024 * 1024 = 8,388,608 bytes as the app cache ceiling; the cache mode set below
        // still tells loads not to use the cache.
        webSettings.setAppCacheMaxSize(MAX_DB_SIZE);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {

            // Every navigation, including links followed inside the page, is loaded explicitly in
            // this same WebView, and returning true marks the URL as handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (AppConfig.DEBUG) Log.v("yong", "load completed!");

                // Runs after every completed load, so each page load, including navigations routed
                // through shouldOverrideUrlLoading above, issues a fresh data request whose reply
                // goes to HtmlReplyHandler.
                webViewAPI.get_bb_data_new(context, relat_uid, bbid, handler);

            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press keeps the WebView's default long-press handling from
                // running.
                return true;
            }
        });

        webView.setWebChromeClient(new MyWebChromeClient());

        // Exposes JsObject to page scripts as the global "android", so the page calls
        // android.msgFromHtml(json).
        webView.addJavascriptInterface(new JsObject(), "android");

        Log.v("yong", "web x5:" + webView.getX5WebViewExtension());
    }

    @Override
    protected void loadData() {
        loadBar.start();
        // 0 in debug builds and 1 otherwise; passed unchanged to the page as the ip query
        // parameter.
        int ip = 0;
        if (AppConfig.DEBUG){
            ip = 0;
        }else{
            ip = 1;
        }
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        try {
            UserInfoUtil.log("lalalalala");
            // The timestamp is URL-encoded because it contains a space and colons (the space
            // becomes "+", each colon "%3A"); relat_uid, not the viewer's uid, fills the uid
            // parameter.
            webView.loadUrl("file:///android_asset/share/bbrank_new.html?uid="
                    +relat_uid+"&type=app&stamp="+ URLEncoder.encode(date,"UTF-8")+ "&ip=" + ip);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the extra cast to String, so callers must store it as one, and falls back to "0"
     * only when the intent or its extras bundle is absent.
     */
    private String getExtras(String key) {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                String name = (String) data.get(key);
                return name;
            }
        }
        return "0";
    }

    /**
     * Wraps com and arg as {"com":...,"arg":...} and passes it to the page's androidCallJs; a null
     * arg sends nothing, and nothing is sent once onDestroy has cleared webView.
     */
    public void msgToHtml(String com, Object arg) {
        JSONObject rObj = new JSONObject();
        if (arg == null) {
            if (AppConfig.DEBUG) Log.d("print", "err:arg null");
        } else {
            try {
                rObj.put("com", com);
                rObj.put("arg", arg);
            } catch (JSONException e) {
                if (AppConfig.DEBUG) Log.d("print", "err:" + e.toString());

                e.printStackTrace();
            }
            if (AppConfig.DEBUG) Log.v("yong", "to html:" + rObj.toString());

            // 转义后放入单引号的js字符串
            String escaped = rObj.toString().replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are doubled before quotes are escaped, so the backslash added for a
            // quote is not doubled again: a value it's ends up as it\'s inside the single-quoted
            // argument.
            if (webView != null)
                webView.loadUrl("javascript:androidCallJs('" + escaped + "')");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the X5 view; nulling the field makes msgToHtml skip replies that arrive
            // afterwards.
            webView.destroy();
            webView = null;
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.headerBack://返回

                this.finish();

                break;
        }
    }

    // 监听网页弹出框
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        // js的警告框
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            if (AppConfig.DEBUG) Log.v("yong", "html alert:" + message);
            // Shows the page's alert() text as a toast; confirming the result lets the script
            // continue, and returning true suppresses the default dialog.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

            result.confirm();
            return true;
        }

    }

    // 定义JavaScript的接口，Android 4.2以上需加上注解
    class JsObject {
        @JavascriptInterface
        public void msgFromHtml(String jsonStr) {

            Log.v("yong", "from html:" + jsonStr);

            // The bridge call is handed to mHandler as a message, so loadBar is stopped on the
            // handler's thread rather than on the thread the bridge call arrives on.
            Message message = Message.obtain();
            message.obj = jsonStr;
            mHandler.sendMessage(message);
        }
    }


    class HtmlReplyHandler extends Handler {
        public HtmlReplyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // The reply from get_bb_data_new is expected as a JSONObject; a null reply still sends
            // com "1", with an empty string as arg, because msgToHtml drops only a null arg.
            JSONObject obj = (JSONObject) msg.obj;
            if (obj != null) {
                msgToHtml("1", obj);

            } else {
                msgToHtml("1", "");
            }
        }
    }

    class MyHandler extends Handler {

        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Page messages must be JSON with a string "com"; "0" stops the indicator, other
            // values are ignored, and unparsable input is only logged, leaving the indicator
            // running.
            String json = (String) msg.obj;
            try {
                JSONObject jsonObject = new JSONObject(json);
                String com = jsonObject.getString("com");

                if (com.equals("0")) {
                    loadBar.stop();
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if (AppConfig.DEBUG) Log.v("yong", "com err:" + e.toString());
            }
        }
    }

}
