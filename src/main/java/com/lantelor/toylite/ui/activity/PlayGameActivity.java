/*
 * Runs an H5 game in a full-screen X5 WebView and connects it to the app's stored data. onCreate
 * reads the GameItem from the intent, builds the game URL from its id, registers JsObject under
 * the name "android" and passes the game's bonus to BonusFlowerUtil. The page sends JSON strings
 * through msgFromHtml. MyHandler reads each one's msgid and loads or saves game data, records kp
 * values, saves a score or closes the activity. Replies reach the page through msgToHtml.
 * onDestroy ends the duration statistic, writes a history entry and destroys the WebView.
 */
package com.lantelor.toylite.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.Toast;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.R;
import com.lantelor.toylite.api.WebViewAPI;
import com.lantelor.toylite.model.GameItem;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.BonusFlowerUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.KPRecordUtil;
import com.lantelor.toylite.utils.MusicUtil;
import com.lantelor.toylite.ui.new_bb_mode.opFile;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.UserDat;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayGameActivity extends Activity implements View.OnClickListener{

	private WebView webView;

	private Button bup;

	private opFile opFile;
	
	private MediaPlayer mp = null;
	private SoundPool sp = null;

	private String sd = SDCardUtil.SD_PATH;

	private GameItem gameItem = null;

	/**
	 * Passed unchanged into the history record in save_game_his. When the intent has extras,
	 * getExtras overwrites it, and getInt yields 0 if the "tag" key is absent.
	 */
	private int tag = 1;

	/**
	 * Starts as the intent's game id and can be replaced by a "gid" sent from the page. The later
	 * numeric calls and the end-of-duration statistic use whichever value is current.
	 */
	private String gameId = "";

	private Context context;

	private Map<String, Integer> spId = new HashMap<String, Integer>();

	private MyHandler mHandler;

	private int bgMp3Id = 0;

	private int uid = 0;//获取uid
	
	private int bbId = 0;//当前宝宝ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//去除标题栏不能放到setContentView()之后
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.play_game);

		// This must run before the URL is built below, because the URL embeds gameId. With no
		// GameItem, gameId stays "" and the path becomes ".../h5game//index.html".
		getExtras();

		MusicUtil.stopBg();
		
		uid = ConfigDat.getInstance().getUid();
		bbId = (Integer) UserDat.Instance().getBB("bb_id");
		
		context = this;
		// Created here on the main thread, so messages posted from the JavaScript bridge thread
		// are handled on the UI thread.
		mHandler = new MyHandler();
		
		bup = (Button) findViewById(R.id.bup);
		bup.setVisibility(View.GONE);// 默认是隐藏
		
		QbSdk.allowThirdAppDownload(true);
		webView = (WebView) this.findViewById(R.id.webView);
		webView.setDrawingCacheEnabled(true);
		WebSettings webSettings = webView.getSettings();

		webSettings.setSaveFormData(false);// 禁用保存表单
		webSettings.setJavaScriptEnabled(true);// 启用JS
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);//h5本地缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebViewClient(new WebViewClient() {
			// Returning true for every URL keeps all navigation inside this WebView. Only URLs
			// under the game host prefix are loaded; any other link is dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("http://res1.games.example/h5game/")) {
					view.loadUrl(url);
				}
				return true;
			}
		});

		webView.setWebChromeClient(new MyWebChromeClient());

		webView.addJavascriptInterface(new JsObject(), "android");

		String url = "http://res1.games.example/h5game/"+gameId+"/index.html";
		webView.loadUrl(url);

		if(AppConfig.DEBUG){
			Log.v("yong", "web x5:"+webView.getX5WebViewExtension());
		}

		//统计游戏
		UMengStatistics.onEventGame(this, gameId);

		//开始统计游戏时长
		UMengStatistics.onEventBeginGameDuration();
		
		subBonus();
		
		
	}

	private void getExtras() {
		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				gameItem = (GameItem) b.getParcelable("gameItem");
				tag = b.getInt("tag");
				if (gameItem != null) {
					gameId = String.valueOf(gameItem.getId());
				}
			}
		}

	}
	
	void saveViewBitmap() throws IOException {
		// Dropping the old cache makes getDrawingCache rebuild it from the current frame. This
		// depends on setDrawingCacheEnabled(true) in onCreate.
		webView.destroyDrawingCache();
		Bitmap bitmap = webView.getDrawingCache();
		if (bitmap == null) {
			if(AppConfig.DEBUG){
				Log.v("yong", "getViewPhoto() bitmap null");
			}
			return;
		}

		BufferedOutputStream bout = null;
		FileOutputStream out = null;

		try {
			// Each call overwrites the same fixed share.jpg under the tmp folder.
			File newFile = new File(SDCardUtil.SD_PATH+"/toylite/tmp/share.jpg");
			newFile.createNewFile();
			out = new FileOutputStream(newFile);
			bout = new BufferedOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bout);
			
		} finally {
			if (bout != null)
				bout.close();
		}

	}

	/**
	 * 处理网页弹窗
	 */
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Log.v("yong", "html alert:"+message);
			Toast.makeText(PlayGameActivity.this.context, message, 0).show();
			// Confirming the result lets the page's alert() return; the message is shown only as a
			// toast.
			result.confirm();
			return true;
		}

	}
	
	class JsObject {
		@JavascriptInterface
		public void msgFromHtml(String json) {
			Log.v("yong", "from html:"+json);

			// Only the raw JSON string is forwarded. Parsing and dispatch wait until MyHandler
			// runs on the main thread.
			Message msg = Message.obtain();
			msg.obj = json;

			mHandler.sendMessage(msg);
		}
	}
	
	public void msgToHtml(JSONObject rObj){
		if(AppConfig.DEBUG){
			Log.v("yong","to html:"+rObj.toString());
		}
		if(webView != null){
			// 转义后放入JS单引号字符串
			String js = rObj.toString().replace("\\", "\\\\").replace("'", "\\'");
			webView.loadUrl("javascript:androidCallJs('"+js+"')");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bup:
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//结束统计游戏时长
		UMengStatistics.onEventEndGameDuration(this, gameId);
		// gameItem is read here again, so the history entry uses the item received at launch,
		// while the statistic above uses the current gameId.
		save_game_his(gameItem);
		game_name_color_change(gameItem);
		
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}
	
	private void game_name_color_change(GameItem gameItem) {
	}

	/**保存游戏访问历史**/
	private void save_game_his(GameItem gameItem) {
		// The timestamp is formatted at close time, so the history entry records when the game was
		// left, not when it was opened.
		UserDat.Instance().save_game_his(gameItem.getId(), tag, gameItem.getName(), gameItem.getBonus(), DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}
	
	/**确认游戏的奖花**/
	private void subBonus(){
		BonusFlowerUtil.getInstance().sub_bonus(gameItem.getBonus());
	}
	
	/** 
	 * Handler:处理网页发来的消息
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {

			String json = (String) msg.obj;

			// If the message has no "msgid", this stays "", none of the branches match and nothing
			// happens.
			String msgId = "";

			JSONObject jObject;
			try {
				jObject = new JSONObject(json);

				if (jObject.has("gid")){
					gameId = jObject.getString("gid");
				}
				
				if(jObject.has("msgid")){
					msgId = jObject.getString("msgid");
				}
				
				if (msgId.equals("1001")){
					
					// Request 1001 is answered with msgid 5002. An empty stored string is sent as
					// game_dat "", and any other string is parsed and nested as a JSON object.
					String dataStr = WebViewAPI.get_game_data(uid, bbId, Integer.parseInt(gameId));

					Log.v("yong","dataStr:"+dataStr);
					JSONObject obj = new JSONObject();
					obj.put("msgid", "5002");
					if(dataStr.equals("")){
						obj.put("game_dat", "");
					}else{
						JSONObject obj1 = new JSONObject(dataStr);
						obj.put("game_dat", obj1);
					}
					msgToHtml(obj);
					
				}else if (msgId.equals("1002")){
					
					// The whole incoming message, including msgid and gid, is stored as the game
					// data.
					WebViewAPI.save_game_data(uid, bbId, Integer.parseInt(gameId), jObject.toString());

				}else if (msgId.equals("1003")){
					
					PlayGameActivity.this.finish();
					
				}else if (msgId.equals("1004")){
					
					JSONArray kp = jObject.getJSONArray("kp");
					String kps = "";
					// The array items are joined with commas, so ["a","b","c"] becomes "a,b,c".
					for(int i=0; i<kp.length() ;i++){
						String k = kp.getString(i);
						if(kps.equals("")){
							kps = k;
						}else{
							kps += ","+k;
						}
					}
					
					KPRecordUtil.getInstance().record_kp(kps);
			        
					
					
				}else if (msgId.equals("1005")){
					
					String max_score = "5";
					// The fourth argument is the game id divided by 100000 with integer division,
					// so id 1203001 gives 12. The score passed is the literal 5.
					WebViewAPI.save_score(uid, bbId, Integer.parseInt(gameId), Integer.parseInt(gameId)/100000, Integer.parseInt(max_score));

				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				if(AppConfig.DEBUG){
					Log.v("yong", "com err:"+e.toString());
				}
			}

		}

	}


}
