/*
 * Shows a child's assessment page from an HTML asset in an X5 WebView, exchanges JSON messages
 * with it through a JavaScript bridge, and lets the user share the result to social platforms.
 * initViews configures the WebView and registers the bridge, then loadData loads the asset with
 * the user id, a timestamp and an environment flag and builds the public share URL. Each finished
 * page load clears firstFlag and pushes the child's data with msgToHtml; later resumes push
 * refreshed data only after that first load. Messages from the page pass through MyHandler, and
 * the share button saves a page snapshot, slides up the share panel and builds text from getMax's
 * strongest category.
 */
package com.lantelor.toylite.ui.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.api.WebViewAPI;
import com.lantelor.toylite.model.UserBaby;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.customviews.Loading;
import com.lantelor.toylite.ui.dialog.DownMenuDlg;
import com.lantelor.toylite.ui.dialog.GuideDlg;
import com.lantelor.toylite.ui.fragment.base.BaseFragment;
import com.lantelor.toylite.umeng.UMengSocialShareTool;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.UserDat;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyDataFragment extends BaseFragment implements View.OnClickListener {
    private ImageView share;
    public ImageView headerBup;
    private UMengSocialShareTool um;
    /**
     * Indexed in the same order as the onClick cases: 0 WeChat Moments, 1 WeChat friend, 2 QZone,
     * 3 Sina.
     */
    private ImageView[] icon = new ImageView[4];//分享的项目
    private WebView webView;
    private WebViewAPI webViewAPI;
    private Context context;
    private DownMenuDlg dmDlg;
    private MyHandler mHandler;
    private Loading loadBar;

    private LinearLayout shareLayout, clickLayout;//分享的布局、点击布局
    private LinearLayout shareTo;//需要移动的布局
    /**
     * Measured height of the share panel, used both as its hidden offset and as the animation end
     * point; it stays 0 until the posted runnable in initViews runs.
     */
    private float shareHeight = 0;
    /**
     * True while the panel is shown or opening, so a second tap on the share button does not save
     * another snapshot or restart the animation.
     */
    private boolean shareFlag = false;//当前分享的状态
    /**
     * Built in loadData; sendDataToHtml rewrites only its uid parameter.
     */
    private String shareUrl = "";

    private String maxVal = "";
    /**
     * 0 to 4 index the five scored categories and 5 means all scores are equal; it indexes both
     * six-entry text arrays in getShareStr.
     */
    private int maxType = 0;

    private int uid = 0;
    private int bbid = 0;
    private int gender = 0;

    /**
     * Stays true until the first onPageFinished, so onResume does not push data to a page that has
     * not loaded yet.
     */
    private boolean firstFlag = true;

    @Override
    protected void initVariables() {
        context = getContext();
        webViewAPI = new WebViewAPI();
        uid = ConfigDat.getInstance().getUid();
        bbid = UserInfoUtil.getInstance().getCurrentBB();
        Object obj = UserInfoUtil.getInstance().getBBinfoByKey("gender");
        // A missing gender value becomes 0.
        gender = (obj == null) ? 0 : (int) obj;
        um = new UMengSocialShareTool(getActivity());
        dmDlg = new DownMenuDlg(getActivity());
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baby_share, container, false);
        share = (ImageView) view.findViewById(R.id.headerShare);
        share.setOnClickListener(this);
        headerBup = (ImageView) view.findViewById(R.id.headerBup);
        headerBup.setOnClickListener(this);
        loadBar = (Loading) view.findViewById(R.id.loading);

        int[] iconDrawable = {R.id.icon0, R.id.icon1, R.id.icon2, R.id.icon3};
        for (int i = 0; i < 4; i++) {
            icon[i] = (ImageView) view.findViewById(iconDrawable[i]);
            icon[i].setOnClickListener(this);
        }

        shareLayout = (LinearLayout) view.findViewById(R.id.shareLayout);
        shareLayout.setVisibility(View.INVISIBLE);
        clickLayout = (LinearLayout) view.findViewById(R.id.clickLayout);
        clickLayout.setOnClickListener(this);
        shareTo = (LinearLayout) view.findViewById(R.id.shareTo);
        // Posting defers the read until after layout, when the measured height is known;
        // translating by the full height pushes the panel out of sight below.
        shareTo.post(new Runnable() {
            @Override
            public void run() {
                shareHeight = shareTo.getMeasuredHeight();
                shareTo.setTranslationY(shareHeight);
            }
        });

        QbSdk.allowThirdAppDownload(true);//允许下载
        webView = (WebView) view.findViewById(R.id.webView);
        webView.setDrawingCacheEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);

        // 不支持缩放
        webSettings.setSupportZoom(false);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //允许网络图片
        webSettings.setBlockNetworkImage(false);
        // 设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        //设置缓存
        webSettings.setAppCacheEnabled(true);
        //插件支持
        webSettings.setPluginsEnabled(true);
        //图片支持
        webSettings.setLoadsImagesAutomatically(true);
        //DOM storage
        webSettings.setDomStorageEnabled(true);
        //设置缓存的最大容量
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        //设置缓存的模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // onPageFinished also fires for links followed in place by shouldOverrideUrlLoading, so
        // each such page receives the data too.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }

            // 网页加载完
            @Override
            public void onPageFinished(WebView view, String url) {
                firstFlag = false;
                JSONObject data = webViewAPI.get_bb_data(context, uid);
                if (data != null) {
                    // When no data comes back, an empty string is still sent, so the page always
                    // gets a command "1".
                    msgToHtml("1", data);
                } else {
                    msgToHtml("1", "");
                }
            }
        });

        //屏蔽长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setWebChromeClient(new MyWebChromeClient());
        // Computed here with the ids from initVariables so share text is ready; getShareStr
        // recomputes it before each use.
        getMax();
        // Created before the bridge is registered, so a message from the page never finds mHandler
        // null.
        mHandler = new MyHandler();
        webView.addJavascriptInterface(new JsObject(), "android");
        Log.v("yong", "web x5:" + webView.getX5WebViewExtension());

        show_novive_guide_share();
        return view;
    }

    @Override
    protected void loadData() {
        loadBar.start();
        int ip = 0;
        // The page receives ip=1 in production and ip=0 in debug builds.
        if (!AppConfig.DEBUG){//生产环境
            ip = 1;
        }
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        try {
            // The timestamp is URL-encoded because its space and colons would break the query
            // string; UTF-8 is always supported, so the catch is not reached in practice.
            webView.loadUrl("file:///android_asset/share/bbrank_new.html?uid=" + uid + "&type=app&stamp=" + URLEncoder.encode(date, "UTF-8") + "&ip=" + ip);
            shareUrl = Constants.getBaseUrl_10080() + "bbrank_new.html?uid=" + uid + "&type=share&stamp=" + URLEncoder.encode(date, "UTF-8") + "&ip=" + ip;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    void sendDataToHtml() {
        // Before the first page finishes there is nothing to update, and onPageFinished will push
        // the data itself.
        if (!firstFlag) {
            uid = ConfigDat.getInstance().getUid();
            bbid = UserInfoUtil.getInstance().getCurrentBB();
            Object obj = UserInfoUtil.getInstance().getBBinfoByKey("gender");
            gender = (obj == null) ? 0 : (int) obj;
            // Swaps the uid in the existing share link, for example "?uid=12&type=share" becomes
            // "?uid=34&type=share"; -? also matches a negative id, and an empty shareUrl is left
            // unchanged.
            shareUrl = shareUrl.replaceFirst("\\?uid=-?\\d+&", "?uid=" + uid + "&");
            JSONObject data = webViewAPI.get_bb_data(context, uid);
            if (data != null) {
                msgToHtml("1", data);
            } else {
                msgToHtml("1", "");
            }
        }
    }

    //显示新手引导分享
    private void show_novive_guide_share() {
        GuideDlg.bb_data_share(getActivity(), share);
    }

    /**
     * Showing makes the panel visible before sliding it from shareHeight to 0 over 300 ms; hiding
     * slides back and sets it invisible only once the value reaches shareHeight, so it finishes
     * sliding out first.
     */
    void showShare(final boolean flag) {
        shareFlag = flag;
        if (flag) {
            shareLayout.setVisibility(View.VISIBLE);
        }
        ValueAnimator translateAnimator = flag ? ValueAnimator.ofFloat(shareHeight, 0) : ValueAnimator.ofFloat(0, shareHeight);
        translateAnimator.setDuration(300).start();
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shareTo.setTranslationY((float) animation.getAnimatedValue());
                if ((float) animation.getAnimatedValue() >= shareHeight && !flag) {
                    shareLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * capturePicture records the whole page content, not only the visible area, and ARGB_8888 uses
     * 4 bytes per pixel, so a 1080 by 4000 page needs about 17 MB.
     */
    private Bitmap captureWebView() {
        Picture snapShot = webView.capturePicture();
        Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        snapShot.draw(canvas);
        return bmp;
    }

    /**
     * Writes the snapshot as a JPEG at quality 100 to one fixed file, replacing the previous one;
     * the temp directory must already exist, or createNewFile throws IOException to the caller.
     */
    void saveViewBitmap() throws IOException {
        // Clears the drawing cache that initViews enabled before the page is captured.
        webView.destroyDrawingCache();
        Bitmap bitmap = captureWebView();
        if (bitmap == null) {
            if (AppConfig.DEBUG)
                Log.v("yong", "getViewPhoto() bitmap null");
        } else {
            BufferedOutputStream os = null;
            try {
                File file = new File(SDCardUtil.SD_PATH + "/toylite/temp/share.jpg");
                file.createNewFile();
                os = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } finally {
                if (os != null)
                    os.close();
            }
        }
    }

    /**
     * Wraps com and arg as {"com":...,"arg":...} and passes the JSON text to the page's
     * androidCallJs function; a null arg sends nothing.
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
            if (webView != null) {
                // Backslashes are doubled before quotes are escaped, otherwise the backslash added
                // to each quote would itself be doubled; for example it's becomes it\'s inside the
                // single-quoted JavaScript string.
                webView.loadUrl("javascript:androidCallJs('" + rObj.toString().replace("\\", "\\\\").replace("'", "\\'") + "')");
            }
        }
    }

    /**
     * 获取分享文字
     */
    List<String> getShareStr(int shareType) {
        // Type 0 returns one line: the nickname, then the category sentence with each "%" replaced
        // by maxVal plus "%", so maxVal "85" gives "...战胜全国85%...". Any other type returns a title
        // and a rank sentence.
        getMax();
        String name = (String) UserDat.Instance().getBB("nickname");
        String[] shareTexts = new String[]{"宝宝IQ战胜全国%的同龄小朋友，尤其在数学逻辑智能方面表现突出，" +
                "对数理逻辑关系敏感性强，将来可培养成数学家、科学家、工程师等。",
                "宝宝IQ战胜全国%的同龄小朋友，尤其在语言智能方面表现突出，能自如地用言语清晰表达想法，" +
                        "将来可培养成演说家、政治活动家、律师等。",
                "宝宝IQ战胜全国%的同龄小朋友，尤其在空间智能方面表现突出，" +
                        "对色彩、线条、形状、形式、空间关系很敏感，能准确感知视觉空间及周围的事物，" +
                        "将来可培养成画家、设计师、建筑师等。",
                "宝宝IQ战胜全国%的同龄小朋友，尤其在音乐智能方面拥有天赋，" +
                        "能敏锐地感知音调、旋律、节奏和音色，将来可培养成歌唱家、作曲家、音乐评论家等。",
                "宝宝IQ战胜全国%的同龄小朋友，尤其在自然认知智能上表现突出，" +
                        "对周围的事物有强烈的好奇心和求知欲，善于观察自然界中各种事物，" +
                        "将来可培养成生物学家、天文学家和地质学家等。",
                "宝宝IQ战胜全国%的同龄小朋友，八大智能均衡发展，表现很棒哟，再接再厉~"};

        String[] rankTexts = new String[]{"宝宝在数理逻辑方面表现十分突出，你想知道宝宝在哪方面最有天赋吗？赶快来看一看！",
                "宝宝在语言方面表现十分突出，你想知道宝宝在哪方面最有天赋吗？赶快来看一看！",
                "宝宝在艺术天赋上表现十分突出，你想知道宝宝在哪方面最有天赋吗？赶快来看一看！",
                "宝宝在音乐感知方面表现十分突出，你想知道宝宝在哪方面最有天赋吗？赶快来看一看！",
                "宝宝在日常认知和行为培养方面表现十分突出，你想知道宝宝在哪方面最有天赋吗？赶快来看一看！",
                "宝宝八大智能均衡发展，表现很棒哟，你想让宝宝也得到全方位发展吗？赶快来看一看！"};

        List<String> list = new ArrayList<>();
        if (shareType == 0) {
            String str = shareTexts[maxType];
            str = str.replace("%", maxVal + "%");
            str = name + str;
            list.add(str);
        } else {
            String str = name + "宝宝IQ战胜全国" + maxVal + "%的同龄小朋友";
            list.add(str);
            list.add(name + rankTexts[maxType]);
        }
        return list;
    }

    /**
     * maxVal comes from the web API; maxType is the index of the highest of the five scores, and
     * strict > keeps the earliest index on a tie, so [70, 90, 90, 60, 50] gives 1.
     */
    void getMax() {
        maxVal = webViewAPI.get_p_max(getActivity().getApplicationContext(), uid, bbid);
        UserBaby bbData = new UserBaby(UserInfoUtil.getInstance().getBBobjInList(bbid), uid);
        int[] arr = {bbData.getP_math(), bbData.getP_lang(), bbData.getP_arts(), bbData.getP_music(), bbData.getP_usual()};
        int max = -1;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > max) {
                max = arr[i];
                maxType = i;
            }
        }

        // 各项分数全部相同时视为均衡发展
        Arrays.sort(arr);
        if (arr[arr.length - 1] == arr[0]) {
            maxType = 5;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerShare:
                // A uid of 0 is treated as not logged in, so the user goes to the login screen
                // instead of sharing.
                if (uid == 0) {
                    UIHelper.jump(getActivity(), LoginActivity.class);
                    return;
                }
                if (!shareFlag) {
                    try {
                        // A failed snapshot is only printed; the panel still opens and the share
                        // still proceeds.
                        saveViewBitmap();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showShare(true);
                    UMengStatistics.onEvent(getActivity(), "bb_share");
                    // Gives the share tool the current user, child and gender before any platform
                    // icon is tapped.
                    um.init(uid, bbid, gender);
                }
                break;
            case R.id.headerBup:
                dmDlg.show();
                break;
            case R.id.clickLayout:
                showShare(false);
                break;
            // Each icon first slides the panel away; Moments and Sina post the single type 0 text,
            // while WeChat friend and QZone post the type 1 title and content.
            case R.id.icon0://朋友圈
                showShare(false);
                String str = getShareStr(0).get(0);
                um.directShareWeixinCircle(str, str, shareUrl);
                break;
            case R.id.icon1://微信
                showShare(false);
                String title1 = getShareStr(1).get(0);
                String content1 = getShareStr(1).get(1);
                um.directShareWeixinFriend(title1, content1, shareUrl);
                break;
            case R.id.icon2://QQ空间
                showShare(false);
                String title2 = getShareStr(1).get(0);
                String content2 = getShareStr(1).get(1);
                um.directShareQZone(title2, content2, shareUrl);
                break;
            case R.id.icon3://新浪
                showShare(false);
                String content3 = getShareStr(0).get(0);
                um.directShareSina("IQ宝宝", content3, shareUrl, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengStatistics.onEvent(getActivity(), "bb_tongji");
        // Pushes fresh data when the fragment returns, for example after logging in or switching
        // child.
        sendDataToHtml();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (AppConfig.DEBUG) Log.v("yong", "html alert:" + message);
            // Page alerts appear as toasts; confirming the result lets the page's alert call
            // return.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            result.confirm();
            return true;
        }
    }

    class JsObject {
        @JavascriptInterface
        public void msgFromHtml(String jsonStr) {
            // Forwards the raw text to mHandler so the handling, including stopping the loading
            // view, runs on the thread that created the handler in initViews.
            Log.v("yong", "from html:" + jsonStr);
            Message message = Message.obtain();
            message.obj = jsonStr;
            mHandler.sendMessage(message);
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only command "0", which stops the loading animation, is acted on; other commands are
            // ignored, and malformed JSON or a missing "com" is printed.
            String json = (String) msg.obj;
            //解析数据
            try {
                JSONObject jObj = new JSONObject(json);
                String com = jObj.getString("com");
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
