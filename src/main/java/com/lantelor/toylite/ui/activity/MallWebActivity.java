/*
 * Hosts a mall goods page, an article page or an outside link in a Tencent X5 WebView, and
 * connects that page to native features. The page sends JSON commands through
 * JsObject.msgFromHtml. Each one is posted to MyHandler, which checks the page's host and then
 * dispatches on the "com" value to audio playback, buying, the shopping cart, sharing, login or
 * title changes. Results go back to the page through msgToHtml, which calls the page's
 * androidCallJs function. The fields type, data, goodsId, shareUrl and goodsName are shared by the
 * handler, the share() paths and onResume. Setting AppConfig.is_reload_mall_webview before a login
 * jump makes onResume reload the page with the new uid and session id.
 */
package com.lantelor.toylite.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.AppManager;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.MallDetailWebHelper;
import com.lantelor.toylite.helper.PromoCodeHelper;
import com.lantelor.toylite.helper.ShoppingCartHelper;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.Loading;
import com.lantelor.toylite.ui.dialog.MallWebShareDlg;
import com.lantelor.toylite.umeng.UMengSocialShareTool;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.MeiQiaUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MallWebActivity extends BaseActivity implements View.OnClickListener{
    /**
     * 上下文 必要属性
     */
    private Context context;
    /**
     * 网页地址
     */
    private String url = "";
    /**
     * 顶部返回按钮
     */
    private ImageView headerBack;
    /**
     * 顶部主标题
     */
    private TextView headerTitle;
    /**
     * 顶部分享按钮
     */
    private ImageView headerBup;
    /**
     * webview
     */
    private WebView webView;
    /**
     * 分享图标
     */
    private ImageView[] icon = new ImageView[4];
    /**
     * 分享层高度
     */
    private float shareHeight = 0;
    /**
     * shareLayout
     */
    private LinearLayout shareLayout;
    /**
     * clickLayout
     */
    private LinearLayout clickLayout;
    /**
     * 分享到
     */
    private LinearLayout shareTo;
    /**
     * 分享层是否显示
     */
    private boolean shareFlag = false;
    /**
     * 加载条
     */
    private Loading loadBar;
	/**
	 * Audio helper behind commands 0 and 2; it is also paused, resumed, stopped and rotated by the
	 * lifecycle and configuration callbacks below.
	 */
	private MallDetailWebHelper mallDetailWebHelper;
    /**
     * 加载
     */
	@SuppressWarnings("unused")
	private Loading loading;
	/**
	 * Receives the JSON strings posted by JsObject, so command handling runs on the thread whose
	 * looper the handler was built on in initLayout.
	 */
	private MyHandler handler;
	
	/**
	 * 分享地址
	 */
	private String shareUrl = "";
	
	/**
	 * 当前uid
	 */
	private int uid = 0;
	/**
	 * 当前bbid
	 */
	private int bbid = 0;
	/**
	 * 当前gender
	 */
	@SuppressWarnings("unused")
	private int gender = 0;
	
	/**
	 * Title used for goods shares; command 0 (arg2) or command 3 (arg) replaces this default.
	 */
	private String goodsName = "宝宝有礼推荐商品";
	
	/**
	 * 分享pannel
	 */
	private MallWebShareDlg mallWebShareDlg;
	
	/**
	 * 当前goodsId
	 */
	public int goodsId = -1;
	
	/**
	 * 3:文章， 4：商品
	 */
	public int type = 0;
	
	/**
	 * data
	 */
	private String data = "";
	
	/**
	 * 分享页名字
	 */
	private String shareTitle = "";
	
	/**
	 * 分享页内容
	 */
	private String shareDetail = "";
	
	/**
	 * 在线客服
	 */
	private MeiQiaUtil meiQiaUtil;
	/**
	 * 购物车相关
	 */
	private ShoppingCartHelper sch;
	
	/**
	 * 友盟分享工具
	 */
	private UMengSocialShareTool um;
    /**
     * Creates the share tool and the handler that every later JS message depends on, and reads the
     * current uid and baby id.
     */
    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.mall_web_layout);
        context = this;
        AppManager.getAppManager().addActivity(this);
        uid = ConfigDat.getInstance().getUid();
        bbid = UserInfoUtil.getInstance().getCurrentBB();
        um = new UMengSocialShareTool(this);
        handler = new MyHandler();
    }
    
    /**
     * Handler
     */
    class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
    		/**
    		 * 参考：
    		 * 比如：{"com":"123","arg":"456"}
    		 * 
    		 * 0 显示音频播放按钮
    		 * 2 暂停播放音频
    		 * 3 保存商品名称
    		 * 5 调起在线客服
    		 * 7 更改标题栏显示内容
    		 */
			// Only the mall's own pages may call the app; a page from any other site is not obeyed.
			if (!Uri.parse(Constants.getGoods_url()).getHost().equals(Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
				// If the WebView has no URL yet, String.valueOf gives the text "null", whose
				// parsed host is null. The equals check then fails and the message is dropped.
				return;
			}
			// msg.obj holds the raw string the page passed to msgFromHtml.
			String json = (String) msg.obj;
			try {
				// A missing key or malformed JSON throws JSONException, which the catch below
				// logs, so that command is skipped as a whole.
				JSONObject jObject = new JSONObject(json);
				String com = jObject.getString("com");
				if(com.equals("0")){//显示音频播放按钮
	    			String arg = jObject.getString("arg");
					String arg1 = jObject.getString("arg1");
					String arg2 = jObject.getString("arg2");
					goodsName = arg2;
					// The audio address is built from the file name in arg. For example, arg
					// "a.mp3" gives the 10080 base plus "itf/oss/get.php?fn=a.mp3", and arg is not
					// URL-encoded.
					String url = Constants.getBaseUrl_10080() + "itf/oss/get.php"+"?fn="+arg;
					mallDetailWebHelper.play(url,arg1, arg2);
				}else if(com.equals("2")){//暂停播放音频
					mallDetailWebHelper.stop();
				}else if(com.equals("3")){//保存商品名称
					String arg = jObject.getString("arg");
					goodsName = arg;
					Constants.GOODS_NAME = arg;
				}else if(com.equals("5")){//调起在线客服
					meiQiaUtil.start_connect("");
				}else if(com.equals("6")){//跳转到订单确认界面
					LogUtil.record(Constants.TAG, "com:" + com);
					// The goods id comes from Constants.GOODS_ID, which initVariables or command
					// 13 sets, not from this message. arg1 and arg2 are parsed as ints.
					mallDetailWebHelper.buy_goods(Long.parseLong(Constants.GOODS_ID),Integer.parseInt(jObject.getString("arg1")),Integer.parseInt(jObject.getString("arg2")));
				}else if(com.equals("7")){//更改标题
					String arg = jObject.getString("arg");
					headerTitle.setText(arg);
				}else if(com.equals("10")){//加入到购物车
					String arg = jObject.getString("arg");
					LogUtil.record(Constants.TAG, "com:" + com + ", arg:" + arg);
					JSONObject obj = new JSONObject(arg);
					/**
					 * goods_id		商品id
					 * spec_id		商品的规格id
					 * count		商品数量
					 */
					
					int goods_id = Integer.parseInt(obj.getString("goods_id"));
					int spec_id = Integer.parseInt(obj.getString("spec_id"));
					int count = Integer.parseInt(obj.getString("count"));
					// A uid above zero counts as logged in; without it the user is sent to login
					// instead.
					if(ConfigDat.getInstance().getUid() > 0){
						/**
						 * 增加购物车流程
						 */
						ShoppingCartHelper shoppingCartHelper = new ShoppingCartHelper();
						shoppingCartHelper.add_shopping_cart(goods_id, count, spec_id, new ShoppingCartHelper.OnShoppingCartHelperCallback() {
							
							@Override
							public void result(int state, String msg) {
								// State 1 is the only success case; after it the page is sent the
								// new cart count.
								if(1 == state){
									UIHelper.showMsg(context, "商品已加入购物车");
									sentGoodsCarNum();
								}else{
									UIHelper.showMsg(context, "商品加入购物车失败");
								}
							}
						});
					}else{
						// Marks the page for reload so onResume rebuilds the URL with the new
						// session once login returns.
						AppConfig.is_reload_mall_webview = true;
						UIHelper.jump(MallWebActivity.this, LoginActivity.class);
					}

					
				}else if(com.equals("11")){//分享
					String arg = jObject.getString("arg");
					JSONObject obj = new JSONObject(arg);
					// These page-supplied values are what share() uses for article pages (type 3).
					shareTitle = obj.getString("title");
					shareDetail = obj.getString("desc");
					shareUrl = obj.getString("shareLink");
					Log.d("yrh", "shareTitle:" + shareTitle);
					Log.d("yrh", "shareDetail:" + shareDetail);
					UserInfoUtil.log(shareTitle + " " + shareDetail);
					showSharePage();
				}else if(com.equals("12")){//到购物车页面
					LogUtil.record(Constants.TAG, "com:" + com);
					if(ConfigDat.getInstance().getUid() > 0){
						UIHelper.jump(MallWebActivity.this, ShoppingCartActivity.class);
					}else{
						AppConfig.is_reload_mall_webview = true;
						UIHelper.jump(MallWebActivity.this, LoginActivity.class);
					}
				}else if(com.equals("13")){//更改商品
					// Switches the activity into goods mode the same way initVariables does for
					// type 4. For example, arg "57" sets goodsId 57 and shareUrl to share_url +
					// "?goodsId=57".
					headerBup.setVisibility(View.VISIBLE);
					String goods_id = jObject.getString("arg");
					type = 4;
					data = goods_id;
					Constants.GOODS_ID = data;
					goodsId = Integer.parseInt(data);
					shareUrl = Constants.getShare_url()+"?goodsId="+data;
					UMengStatistics.onEventParams(MallWebActivity.this, "click_goods", "goods_id", goods_id);
				}else if(com.equals("14")){//登录
					LogUtil.record(Constants.TAG, "com:" + com);
					// Login requested by the page; the flag makes onResume reload with the new
					// session.
					AppConfig.is_reload_mall_webview = true;
					UIHelper.jump(MallWebActivity.this, LoginActivity.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(AppConfig.DEBUG) Log.v("yong", "com err:" + e.toString());
			}
    	}
    }
    
    @Override
    protected void initVariables() {
		// Picks the start URL. Data containing "http" is loaded as-is whatever the type. Type 3
		// builds an article URL and type 4 a goods URL. Any other type with non-http data leaves
		// url empty.
		Intent intent = this.getIntent();
		if(null != intent){
			Bundle bundle = intent.getExtras();
			type = bundle.getInt("type", 0);
			data = (String) bundle.get("data");
			// This local uid shadows the field and is read fresh for the query string.
			int uid = ConfigDat.getInstance().getUid();
			String ssid = ConfigDat.getInstance().getSSID();
			if(data.contains("http")){//跳转到外部地址
				url = data;
			}else if(3 == type){//文章
				url = Constants.getWritings_url()+"?wv=1&article_id="+data
						+ "&uid="+uid+"&session_id="+ssid;
				UMengStatistics.onEventParams(this, "jingxuan_details_click", "writings_id", data);
			}else if(4 == type){//商品
				// Example: type 4, data "57" and uid 12 give goods_url +
				// "?wv=1&goodsId=57&uid=12&session_id=" + ssid.
				url = Constants.getGoods_url()+"?wv=1&goodsId="+data
						+ "&uid="+uid+"&session_id="+ssid;
				Constants.GOODS_ID = data;
				goodsId = Integer.parseInt(data);
				shareUrl = Constants.getShare_url()+"?goodsId="+data;
				UMengStatistics.onEventParams(this, "click_goods", "goods_id", data);
			}
		}
		/**
		 * 音频显示播放助手
		 */
		mallDetailWebHelper = new MallDetailWebHelper(this);
		/**
		 * 在线客服助手
		 */
		meiQiaUtil = new MeiQiaUtil(this);
		/**
		 * 登录后刷新webview标签
		 */
		AppConfig.is_reload_mall_webview = false;
		sch = new ShoppingCartHelper();
    }

    @Override
    protected void initViews() {
    	headerBack = (ImageView) findViewById(R.id.headerBack);
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerBup = (ImageView) findViewById(R.id.headerBup);
		headerBack.setOnClickListener(this);
		headerBup.setOnClickListener(this);
		// Relies on type having already been set by initVariables.
		if(type == 3){//3代表文章详情页，不显示分享按钮
			headerBup.setVisibility(View.INVISIBLE);
		}
		
		int[] iconDrawable = { R.id.icon0, R.id.icon1, R.id.icon2,
				R.id.icon3 };
		// The loop bound of 4 matches both the icon array and the id array.
		for (int i = 0; i < 4; i++) {
			icon[i] = (ImageView) findViewById(iconDrawable[i]);
			icon[i].setOnClickListener(this);
		}

		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		shareLayout.setVisibility(View.INVISIBLE);
		
		clickLayout = (LinearLayout) findViewById(R.id.clickLayout);
		clickLayout.setOnClickListener(this);
		
		shareTo = (LinearLayout) findViewById(R.id.shareTo);
		// Posted so it runs after layout, when the measured height is known; the panel starts
		// shifted down by its own height, out of view.
		shareTo.post(new Runnable() {
			@Override
			public void run() {
				shareHeight = shareTo.getMeasuredHeight();
				shareTo.setTranslationY(shareHeight);
			}
		});
	    
		/**
		 * X5浏览器设置
		 */
        QbSdk.allowThirdAppDownload(true);
		webView = (WebView) findViewById(R.id.webView);
		webView.setDrawingCacheEnabled(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		// Pages are always fetched from the network, so price and stock are current.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page load, so each new page receives the current cart count.
				sentGoodsCarNum();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tmall:// 链接不加载
				if (!url.contains("tmall://")) {
					view.loadUrl(url);
				}
				return true;

			}

		});

		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves long-press to the WebView's default handling.
				return false;
			}

		});

		webView.setWebChromeClient(new MyWebChromeClient());
		// Exposes JsObject to the page as window.android, so the page calls
		// android.msgFromHtml(jsonString).
		webView.addJavascriptInterface(new JsObject(), "android");
		
		UserInfoUtil.log(url);
		webView.loadUrl(url);
		if (AppConfig.DEBUG)
			Log.v("yong", "web x5:" + webView.getX5WebViewExtension());

		loadBar = (Loading) findViewById(R.id.loadBar);
		loadBar.start();
    }

    @Override
    protected void loadData() {
    	/**
		 * 拉取优惠券
		 */
	    PromoCodeHelper promoCodeHelper = new PromoCodeHelper(this);
	    // Fetches coupons once at start; onResume fetches them again after a login reload.
	    promoCodeHelper.list_coupon(null);
    }
    
    /**
     * 显示分享界面
     * @param flag
     */
	void showShare(final boolean flag) {
		// Slides shareTo between shareHeight (hidden) and 0 (shown) over 300 ms. When hiding,
		// shareLayout becomes invisible once the animated value reaches shareHeight.
		shareFlag = flag;
		ValueAnimator animator = null;
		if (flag) {
			shareLayout.setVisibility(View.VISIBLE);
			animator = ValueAnimator.ofFloat(shareHeight, 0);
		} else {
			animator = ValueAnimator.ofFloat(0, shareHeight);
		}
		animator.setDuration(300).start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				shareTo.setTranslationY((Float) animation.getAnimatedValue());
				if((Float) animation.getAnimatedValue() >= shareHeight && !flag){
					shareLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * 得到分享内容
	 * @param type
	 * @return
	 */
	String getShareTxt(int type){
		String[] txt = {"我在@宝宝有礼 发现了一个质量超棒的商品，感觉不错，快来看看吧",
										"我在@宝宝有礼 发现了一个质量超棒的商品，快来看看吧",
										"我在@宝宝有礼 发现了一个质量超棒的商品，感觉不错，快来看看吧", };
		// Valid indexes are 0 to 2; share() passes 0, 1 and 2 for tags 1, 2 and 3.
		return txt[type];
	}
	
	/**
	 * Js 类
	 *
	 */
	class JsObject{
		@JavascriptInterface
		public void msgFromHtml(String jsonStr){
			Log.v("yong", "from html:" + jsonStr);
			// Message.obtain reuses a pooled message. Only obj is set, because handleMessage
			// ignores what.
			Message message = Message.obtain();
			message.obj = jsonStr;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Does nothing when arg is null. For example, com "0" and arg 3 load
	 * javascript:androidCallJs('{"com":"0","arg":3}').
	 */
	public void msgToHtml(String com, Object arg){
		JSONObject json = new JSONObject();
		if(arg == null){
			if(AppConfig.DEBUG) Log.d("print","err:arg null");
		}else{
			try {
				json.put("com", com);
				json.put("arg", arg);
			} catch (JSONException e) {
				if(AppConfig.DEBUG) Log.d("print","err:" + e.toString());
				e.printStackTrace();
			}
			if(AppConfig.DEBUG) Log.v("yong", "to html:" + json.toString());
			// webView is set to null in onDestroy, so calls made after destruction send nothing.
			if(webView != null){
				webView.loadUrl("javascript:androidCallJs('" + json.toString() +"')");
			}
		}
	}
	
	void showSharePage(){
		// Opens the dialog only while shareFlag is false, and creates it once and reuses it.
		if(!shareFlag){
			if(null == mallWebShareDlg){
				mallWebShareDlg = new MallWebShareDlg(this);
			}
			mallWebShareDlg.show();
		}
	}
	
	void sentGoodsCarNum(){
		// Command "0" in this direction carries the cart count to the page.
		msgToHtml("0",sch.get_shopping_cart_count());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerBack:
			finish();
			break;
		case R.id.headerBup:
			showSharePage();
			break;
		}
	}
	
	/**
	 * 分享
	 * @param tag
	 */
	public void share(int tag){
		// Tags 1, 2 and 3 are WeChat friend, WeChat moments and Sina. Goods pages (type 4) share
		// goodsName with stock text and also record the goods view. Articles (type 3) share the
		// page's own title and description. Any other type shares nothing.
		if(1 == tag){//wechat friends
			if(type == 4){
				String shareTxt_1 = getShareTxt(0);
				record_goods_eyeson(String.valueOf(goodsId));
				um.directShareWeixinFriend(goodsName, shareTxt_1, shareUrl);
			}else if(type == 3){
				um.directShareWeixinFriend(shareTitle, shareDetail, shareUrl);
			}
		}else if(2 == tag){//wechat circle
			if(type == 4){
				String shareTxt_1 = getShareTxt(1);
				record_goods_eyeson(String.valueOf(goodsId));
				um.directShareWeixinCircle(goodsName, shareTxt_1, shareUrl);
			}else if(type == 3){
				um.directShareWeixinCircle(shareTitle, shareDetail, shareUrl);
			}
		}else if(3 == tag){//sina
			if(type == 4){
				String shareTxt_1 = getShareTxt(2);
				record_goods_eyeson(String.valueOf(goodsId));
				um.directShareSina(goodsName, shareTxt_1, shareUrl, 1);
			}else if(type == 3){
				um.directShareSina(shareTitle, shareDetail, shareUrl, 1);
			}
		}
	}
	
    private void record_goods_eyeson(String goods_id){
    	HttpAsync async = new HttpAsync(this);
    	// Runs on the shared thread pool with 46 as the first parameter and the goods id as the
    	// second.
    	async.executeOnExecutor(ThreadPoolUtil.executorService, new String[]{String.valueOf(46),goods_id});
	}
	
	/**
	 * WebChromeClient
	 *
	 */
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// The page's alert becomes a toast, and confirm() lets the page's script continue at
			// once.
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}
		
		@Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title overwrites the header, and command 7 can overwrite it again later.
            headerTitle.setText(title);
        }
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The loading bar stops only when progress reaches exactly 100.
			if(newProgress == 100){
				loadBar.stop();
			}
			super.onProgressChanged(view, newProgress);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		int uid = ConfigDat.getInstance().getUid();
		// Reloads only when the user is logged in and a login jump set the flag. The flag is
		// cleared first so the reload happens once. Types 3 and 4 rebuild the URL with the new uid
		// and session id; other types reload the current url.
		if(uid > 0 && AppConfig.is_reload_mall_webview){
			AppConfig.is_reload_mall_webview = false;
			String ssid = ConfigDat.getInstance().getSSID();
			if(3 == type){//文章
				url = Constants.getWritings_url()+"?wv=1&article_id="+data
						+ "&uid="+uid+"&session_id="+ssid;
			}else if(4 == type){//商品
				url = Constants.getGoods_url()+"?wv=1&goodsId="+data
						+ "&uid="+uid+"&session_id="+ssid;
			}
			webView.loadUrl(url);
			/**
			 * 拉取优惠券
			 */
		    PromoCodeHelper promoCodeHelper = new PromoCodeHelper(this);
		    promoCodeHelper.list_coupon(null);
		}
		// Runs on every resume, so cart changes made elsewhere, such as on the cart page, reach
		// the page.
		sentGoodsCarNum();
		meiQiaUtil.current_client_exit_ui();
		mallDetailWebHelper.continuePlay();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Audio is paused here and resumed by continuePlay in onResume.
		mallDetailWebHelper.pause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
		mallDetailWebHelper.stop();
		mallDetailWebHelper.onDestroy();
		if(webView != null){
			// The WebView is detached from its parent before destroy() and then set to null.
			if(webView.getParent() instanceof ViewGroup){
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Status bar color and player layout follow the orientation the helper reports.
		if(mallDetailWebHelper.isPortrait()){
			SystemStatusManager.setTranslucentStatus(this, R.color.c_ffffff);
			mallDetailWebHelper.toPortrait();
		}else{
			SystemStatusManager.setTranslucentStatus(this, R.color.c_000000);
			mallDetailWebHelper.toLandscape();
		}
		
	}
	
}
