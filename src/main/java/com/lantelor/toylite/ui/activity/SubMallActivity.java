/*
 * Shows one category of a children's shop as a list. It reads a category index from the launching
 * intent, uses it to pick a title, and requests that category's listing over HTTP on a shared
 * thread pool. Worker threads pass response strings to MyHandler, tagged in arg1, so parsing and
 * adapter updates run on the handler's thread. The listing is split into rows of a title picture
 * plus seven item ids and picture URLs. The first id of every row is then joined into idstr for a
 * second request, whose counts are merged into the same row maps and given to the adapter.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.AppManager;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.MallItemAdapter;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.AdView;
import com.lantelor.toylite.ui.customviews.Loading;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.GetXmlInfo;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//儿童商城子页面
public class SubMallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * SCREEN_W and SCREEN_H hold the display size in pixels, filled by getScreenSize. DESIGN_W and
     * DESIGN_H describe the layout the pictures were drawn for, and only the width feeds scaleW.
     */
    private int SCREEN_W = 0;
    private int SCREEN_H = 0;
    private int DESIGN_W = 750;
    private int DESIGN_H = 1344;
    /**
     * Ratio of real width to design width; for example, a 1080 px wide screen gives 1080 / 750 =
     * 1.44. It stays 0 until getScreenSize runs.
     */
    private float scaleW = 0f;

    /**
     * Index into title, taken from the "subType" extra. It must be 0 to 4 or title[subType] fails,
     * and the chosen title is also the tag query parameter of each request.
     */
    private int subType = 0;
    private String[] title = {"认知","美术","音乐","语言","数学"};

    private MallItemAdapter adapter;
    /**
     * data gets one map per listing row with keys titleUrl, itemId and itemUrl. newData receives
     * the same map objects once goodTimes has been added, and only newData is passed to the
     * adapter.
     */
    private List<Map<String,Object>> data = new ArrayList<>();
    private List<Map<String,Object>> newData = new ArrayList<>();

    private ImageView headerBack;
    private TextView headerTitle;
    private ImageView headerBup;

    private ListView lv;
    private AdView adView;

    private GetXmlInfo shopInfoCache;
    private OKHttpUtil http;
    private MyHandler handler;

    private Loading loadBar;
    private LinearLayout topBup;
//------------------点赞-------------------------------
    private String idstr = "";

    @Override
    protected void initLayout() {
        setContentView(R.layout.sub_mall_layout);
    }

    @Override
    protected void initVariables() {
        // Paired with removeActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
        getScreenSize();
        adapter = new MallItemAdapter(this);
        // The adapter is given the pixel size, so getScreenSize must run before this line.
        adapter.setScreenSize(SCREEN_W,SCREEN_H);

        shopInfoCache = new GetXmlInfo(SubMallActivity.this,"shopInfoCache");
        http = new OKHttpUtil();
        // Created without a Looper argument, so it delivers messages on the thread that runs
        // initVariables.
        handler = new MyHandler();
    }

    @Override
    protected void initViews() {
        headerBack = (ImageView) findViewById(R.id.headerBack);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerBup = (ImageView) findViewById(R.id.headerBup);
        headerBup.setVisibility(View.GONE);
        headerBack.setOnClickListener(this);

        lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(adapter);
        topBup = (LinearLayout) findViewById(R.id.topBup);
        topBup.setOnClickListener(this);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Once scrolling stops, the back-to-top button is hidden only when the list's
                // first row is visible and sits flush at the top.
                if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
                    View topView = lv.getChildAt(0);
                    if(lv.getFirstVisiblePosition() == 0 && topView.getTop() == 0){
                        topBup.setVisibility(View.INVISIBLE);
                    }else{
                        topBup.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        loadBar = (Loading) findViewById(R.id.loading);
    }

    @Override
    protected void loadData() {
        loadBar.start();
        // Relies on loadBar and headerTitle being set by initViews. When there is no intent or no
        // extras bundle, getExtras yields "0", so the first category is shown.
        subType = Integer.parseInt(getExtras("subType"));
        headerTitle.setText(title[subType]);
        // A state of 0 from CheckNetStateUtil is treated as offline; then no request is made and
        // the loading bar stops at once.
        if(CheckNetStateUtil.getNetState(SubMallActivity.this)==0){
                UIHelper.showNotInternet(SubMallActivity.this);
                loadBar.stop();
        }else {
            getShopInfoFromHttp();
        }
    }

    /**
     * Returns the extra cast to String, so the launcher must put it as a String. The "0" fallback
     * covers only a missing intent or a missing extras bundle.
     */
    private String getExtras(String key){
        Intent intent = getIntent();
        if(intent!=null){
            Bundle data = intent.getExtras();
            if(data!=null){
                return (String)data.get(key);
            }
        }
        return "0";
    }

    void getScreenSize(){
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        SCREEN_W = outMetrics.widthPixels;
        SCREEN_H = outMetrics.heightPixels;
        // Only the width sets the factor, and resizeBitmap applies it to both axes, so pictures
        // keep their aspect ratio.
        scaleW = (float) SCREEN_W / DESIGN_W;
    }

    //图片重置大小
    Bitmap resizeBitmap(Bitmap bm){
        // Scales both sides by scaleW with filtering on; for example, a 200 x 100 bitmap on a 1080
        // px wide screen becomes about 288 x 144.
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);//设置缩放比例
        Bitmap newBitmap = Bitmap.createBitmap(bm,0,0,width, height,matrix, true);//建立新的bitmap，并应用新的参数
        // createBitmap can return the source itself, so the source is recycled only when a
        // distinct bitmap was made and the source is not already recycled. Callers must not use bm
        // afterwards.
        if (bm != null && !bm.equals(newBitmap) && !bm.isRecycled())
            bm.recycle();
        return newBitmap;
    }

    void getAdFromHttp(){
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String dataStr = http.get(Constants.getBaseUrl_10080()+"itf/advert/list.php?tag="+title[subType]);
                    Message message = Message.obtain();
                    message.obj = dataStr;
                    message.arg1 = 0;
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    void setAdData(String dataStr){
        try {
            JSONObject obj = new JSONObject(dataStr);
            if(obj.has("items")){
                JSONArray objList = obj.getJSONArray("items");
                int len = objList.length();
                for(int i=0;i<len;i++){
                    JSONObject item = (JSONObject) objList.get(i);
                    int id = item.getInt("id");
                    String pic = item.getString("pic");
                    JSONObject jsonData = item.getJSONObject("jsondata");
                    if(jsonData!=null){
                        if(jsonData.getInt("type")==1) {
                            String url = (String) jsonData.get("url");
                        }else{
                            String goodId = "" + jsonData.getInt("id");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void getShopInfoFromCache(){
        String dataStr = shopInfoCache.getValue("shopInfo");
        setAdapterData(dataStr);
    }

    void getShopInfoFromHttp(){
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread. The response body travels as message.obj with arg1 =
                    // 1, so MyHandler routes it to setAdapterData.
                    String dataStr = http.get(Constants.getBaseUrl_10080()+"itf/mall/list.php?tag="+title[subType]+"&p=A");
                    Message message = Message.obtain();
                    message.obj = dataStr;
                    message.arg1 = 1;
                    // On IOException the loading bar is stopped and a message is shown on the handler's thread.
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadBar.stop();
                            UIHelper.showNotInternet(SubMallActivity.this);
                        }
                    });
                }
            }
        });
    }

    void setAdapterData(String dataStr){
        // Cleared on every parse so that only the ids of this response reach getGoodTimes.
        idstr = "";
        if(AppConfig.DEBUG){
            Log.v("yong", "mall data:"+dataStr);
        }
        // An empty body skips parsing, the count request and the adapter refresh.
        if(!dataStr.equals("")){
            try {
                JSONObject obj = new JSONObject(dataStr);
                if(obj.has("items")){//返回道具的列表
                    JSONArray objList = obj.getJSONArray("items");

                    for(int i=0;i<objList.length();i++){
                        JSONObject itemObj = (JSONObject) objList.get(i);
                        String titlePic = itemObj.getString("tagpic");
                        if(itemObj.has("ids")){
                            // Each "ids" entry is an array of groups. Group 0 is [id, url] and
                            // fills slot 0; groups 1 and 2 are [id, url, id, url, id, url] and
                            // fill slots 1-3 and 4-6. For example,
                            // [[12,"a"],[13,"b",14,"c",15,"d"]] gives ids 12,13,14,15,0,0,0 and
                            // URLs a,b,c,d followed by three empty strings.
                            JSONArray idArray = itemObj.getJSONArray("ids");
                            //ID数据
                            int[] idList = new int[]{0,0,0,0,0,0,0};
                            //图片数据
                            String[] urlList = new String[]{"","","","","","",""};

                            // Slots without a group keep 0 and "", and groups past the third are
                            // passed over.
                            int len = idArray.length();
                            for(int j=0;j<len;j++){
                                JSONArray array = idArray.getJSONArray(j);
                                if(array.length()>=1){
                                    if(j==0){
                                        idList[0] = (int) array.get(0);
                                        // Only the slot-0 id of each row joins idstr, each
                                        // followed by a comma; two rows give, for example,
                                        // "12,20,".
                                        idstr += ""+idList[0]+",";
                                        urlList[0] = (String) array.get(1);
                                    }else if(j==1){
                                        idList[1] = (int) array.get(0);
                                        idList[2] = (int) array.get(2);
                                        idList[3] = (int) array.get(4);

                                        urlList[1] = (String) array.get(1);
                                        urlList[2] = (String) array.get(3);
                                        urlList[3] = (String) array.get(5);
                                    }else if(j==2){
                                        idList[4] = (int) array.get(0);
                                        idList[5] = (int) array.get(2);
                                        idList[6] = (int) array.get(4);

                                        urlList[4] = (String) array.get(1);
                                        urlList[5] = (String) array.get(3);
                                        urlList[6] = (String) array.get(5);
                                    }
                                }
                            }
                            // Rows without "ids" are not added to data.
                            setData(titlePic,idList,urlList);
                        }
                    }
                    // Started once, after all rows are stored, so idstr holds every row's first
                    // id. Because it sits inside the "items" branch, a response without items
                    // sends no count request.
                    getGoodTimes();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSONException, so rows parsed before the error are still shown.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one row map, storing the id and URL arrays by reference.
     */
    void setData(String titleUrl,int[] itemId,String[] itemUrl){
        Map<String,Object> map = new HashMap<>();
        map.put("titleUrl",titleUrl);
        map.put("itemId",itemId);
        map.put("itemUrl",itemUrl);
        data.add(map);
    }

    void getGoodTimes(){
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // ids is the comma-joined string built by setAdapterData. The body comes back
                    // with arg1 = 2 for setGoodTimesData.
                    String dataStr = http.get(Constants.getBaseUrl_10080()+"itf/mall/get_grateful.php?ids="+idstr);
                    Message message = Message.obtain();
                    message.obj = dataStr;
                    message.arg1 = 2;
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadBar.stop();
                            UIHelper.showNotInternet(SubMallActivity.this);
                        }
                    });
                }
            }
        });
    }

    void setGoodTimesData(String dataStr){
        if(!dataStr.equals("")){
            try {
                JSONObject obj = new JSONObject(dataStr);
                if(obj.has("grateful")){
                    // "grateful" maps id strings to counts, and each row's count is looked up by
                    // its first id. For example, grateful {"12":5} gives the row starting with id
                    // 12 a goodTimes of 5.
                    JSONObject objList = obj.getJSONObject("grateful");

                    for(int i=0;i<data.size();i++){
                        Map<String,Object> map = data.get(i);
                        int[] ids = (int[]) map.get("itemId");
                        // If a row's first id is absent, getInt throws and control jumps to the
                        // catch. The adapter's setData is then skipped for this response.
                        map.put("goodTimes",objList.getInt(""+ids[0]));
                        newData.add(map);
                    }
                    // newData holds the same map objects as data, so the adapter sees the added
                    // goodTimes values.
                    adapter.setData(newData);
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The loading bar stops here only when the count response is not empty. It also stops
            // in the no-network branch in loadData and when the listing or count request fails.
            loadBar.stop();
        }
    }

    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Each message is expected to carry a String body in obj. arg1 picks the parser: 1 for
            // the listing and 2 for the counts; any other value is only logged.
            String dataStr = (String) msg.obj;
            Log.v("yong",dataStr);
            if(msg.arg1 == 1){
                setAdapterData(dataStr);
            }else if(msg.arg1 == 2){
                setGoodTimesData(dataStr);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.headerBack:
                this.finish();
                break;
            case R.id.topBup:
                // Scrolls to row 0; the scroll listener then updates the button's visibility once
                // scrolling settles.
                lv.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }
}
