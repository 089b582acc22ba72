/*
 * Builds a shop home screen: a list whose header holds an ad slideshow and five category icons,
 * filled from network responses. loadData checks connectivity, then runs the ad and mall-list
 * requests on a thread pool. Each worker posts its body to MyHandler tagged by arg1 (0 ads, 1 mall
 * list, 2 counts), so parsing and view updates run on the handler's thread rather than the
 * worker's. Parsing the mall list fills data and builds idstr, which starts the count request;
 * that response copies each row into newData with a "goodTimes" entry and hands newData to the
 * adapter. Clicks open the dropdown dialog, the search screen or a sub-shop screen, or scroll the
 * list back to the top.
 */
package com.lantelor.toylite.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.MallItemAdapter;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.MallSearchActivity;
import com.lantelor.toylite.ui.activity.SubMallActivity;
import com.lantelor.toylite.ui.customviews.AdView;
import com.lantelor.toylite.ui.customviews.Loading;
import com.lantelor.toylite.ui.dialog.DownMenuDlg;
import com.lantelor.toylite.ui.fragment.base.BaseFragment;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.GetXmlInfo;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallFragment extends BaseFragment implements View.OnClickListener{
    private ListView lv;
    private MallItemAdapter adapter;
    /**
     * Receives every worker result; it is created in initVariables with no explicit looper, so
     * messages are handled on the thread that built it.
     */
    private MyHandler handler;
    private TimerHandler timerHandler;
    private OKHttpUtil http;
    public ImageView headerBup;
    private LinearLayout topBup;
    private AdView adView;
    private LinearLayout findBar;
    private TextView tv_tuihuo,tv_kefu,tv_fahuoshijian,findStr;
    private ImageView findBup;
    private View ll_footer;
    private Timer keyTimer;
    private Loading loadBar;
    private GetXmlInfo shopInfoCache;
    private String[] keyList;
    private int SCREEN_W = 0;
    private int SCREEN_H = 0;
    /**
     * Reference layout width; scaleW maps it onto the real screen width.
     */
    private int DESIGN_W = 750;
    private int DESIGN_H = 1344;
    private float scaleW = (float)0.0;
    /**
     * Filled from the header's type0 to type4 views, so index i is also the subType string sent by
     * onClick.
     */
    private ImageView[] subMall = new ImageView[5];
    final private int timeOut = 5000;
    private String searchKey = "";
    /**
     * Position in keyList that the timer task advances before each message.
     */
    private int startIndex = 0;
    private DownMenuDlg dmDlg;
    /**
     * One map per mall section with keys titleUrl, itemId (int[7]) and itemUrl (String[7]);
     * setGoodTimesData adds goodTimes to these same maps and appends them to newData.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> newData = new ArrayList<Map<String, Object>>();
    /**
     * Comma-separated first ids of each section, trailing comma included, e.g. "12,34,"; rebuilt
     * on every mall-list parse and sent by getGoodTimes.
     */
    private String idstr="";

    @Override
    protected void initVariables() {
        // Must run before the adapter is built, otherwise setScreenSize would receive the initial
        // zeros.
        getScreenSize();
        adapter = new MallItemAdapter(getActivity());
        adapter.setScreenSize(SCREEN_W,SCREEN_H);
        shopInfoCache = new GetXmlInfo(getActivity(), "shopInfoCache");
        http = new OKHttpUtil();
        handler = new MyHandler();
        // Search keys used by getRandomKey and the rotating timer.
        keyList = getActivity().getResources().getStringArray(R.array.search_keys);
        dmDlg = new DownMenuDlg(getActivity());
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mall_layout,container,false);
        lv = (ListView) view.findViewById(R.id.listView);
        LinearLayout header = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.advertising_layout,null);

        // The header is added before setAdapter, which older ListView versions require; the false
        // flag keeps the header from being selectable.
        lv.addHeaderView(header,null,false);
        lv.setAdapter(adapter);

        // 当顶部header view可见时，隐藏悬浮回到顶部按钮
        topBup = (LinearLayout)view.findViewById(R.id.topBup);
        topBup.setOnClickListener(this);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is the idle state, so the back-to-top button is only updated once
                // scrolling stops, not on every scroll frame.
                if(scrollState == 0){
                    View childView = lv.getChildAt(0);
                    // The first position showing with its top at 0 means the list rests at its very
                    // top, so there is nowhere to scroll back to.
                    if(lv.getFirstVisiblePosition() == 0 && childView.getTop() == 0){
                        topBup.setVisibility(View.INVISIBLE);
                    } else {
                        topBup.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //什么都不干
            }
        });

        findBup =(ImageView)view.findViewById(R.id.findBup);
        findBup.setOnClickListener(this);
        headerBup = (ImageView)view.findViewById(R.id.headerBup);
        headerBup.setOnClickListener(this);

        /************************************************
         * 幻灯初始化
         ***********************************************/
        adView = (AdView)view.findViewById(R.id.adView);
        adView.setScreenSize(SCREEN_W,SCREEN_H);

        /************************************************
         * 子商铺图标初始化
         ***********************************************/
        int[] typeId = {R.id.type0,R.id.type1,R.id.type2,R.id.type3,R.id.type4};
        // The loop order matches typeId, so icon i gets the same click listener as its type case
        // in onClick.
        for(int i = 0; i < 5; i++) {
            subMall[i] = (ImageView) header.findViewById(typeId[i]);
            subMall[i].setOnClickListener(this);
        }
        loadBar = (Loading)view.findViewById(R.id.loading);
        return view;
    }

    @Override
    protected void loadData() {
        // The spinner is stopped right away when offline; otherwise only the mall-list message
        // stops it.
        loadBar.start();
        // A net state of 0 is treated as no connection, and no request is sent.
        if(CheckNetStateUtil.getNetState(getContext()) == 0)
        {
            UIHelper.showNotInternet(getActivity());
            loadBar.stop();
        }
        else {
            // Both requests run concurrently on the pool, so their responses can arrive in either
            // order.
            getAdFromHttp();
            getShopInfoFromHttp();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengStatistics.onEventEndDuration(getActivity(),"mall_duration");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the slideshow timer started in setAdData so it does not keep running after the
        // fragment is gone.
        adView.stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengStatistics.onEvent(getActivity(),"shop_click");
        // Starts the duration that onPause ends, so each visible period is timed once.
        UMengStatistics.onEventBeginDuration("mall_duration");
    }

    // 获取屏幕尺寸
    void getScreenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_W = dm.widthPixels;
        SCREEN_H = dm.heightPixels;
        // Float division keeps the fraction: a 1080-pixel-wide screen gives 1080 / 750 = 1.44.
        scaleW = (float) SCREEN_W / DESIGN_W;
    }
    Bitmap resizeBitmap(Bitmap bitmap)
    {
        Bitmap resizeBmp;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The same factor on both axes keeps the aspect ratio; a 200x100 bitmap at 1.44 becomes
        // 288x144.
        matrix.postScale(scaleW, scaleW);
        resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        // createBitmap can return the source itself when nothing changes, so the source is
        // recycled only when a separate bitmap was produced.
        if(bitmap != null && !bitmap.equals(resizeBmp) && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }

        return resizeBmp;
    }

    String getRandomKey()
    {
        String key = "";
        // With no keys configured the result stays the empty string instead of calling nextInt(0).
        if(keyList.length > 0) {
            Random random = new Random();
            int index = random.nextInt(keyList.length);
            key = keyList[index];
        }

        return key;
    }

    void startTimer() {
        Random random = new Random();
        // keyList must be non-empty here, because nextInt(0) throws; each run first advances the
        // index and wraps, so with three keys and a start of 2 the first key sent is index 0.
        startIndex = random.nextInt(keyList.length);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                startIndex ++;
                if(startIndex > keyList.length - 1) startIndex = 0;
                message.obj = keyList[startIndex];
                timerHandler.sendMessage(message);
            }
        };
        keyTimer = new Timer();
        // First run after 100 ms, then every timeOut (5000 ms) on the timer's own thread.
        keyTimer.schedule(task, 100, timeOut);
    }
    void stopTimer()
    {
        // Requires startTimer to have run, since keyTimer is only assigned there.
        keyTimer.cancel();
    }

    void getAdFromCache()
    {

    }
    void getAdFromHttp()
    {
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // On IOException this request posts no message, so the slideshow simply stays
                    // empty.
                    String dataStr = http.get(Constants.getBaseUrl_10080() + "itf/advert/list.php?tag=推荐");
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
    /**
     * Each item gives its position, id, picture and a data string: the url when jsondata type is
     * 1, otherwise the jsondata id as text, so {"type":2,"id":7} yields "7".
     */
    void setAdData(String dataStr)
    {
        try {
            JSONObject obj = new JSONObject(dataStr);

            if(obj.has("items"))
            {
                JSONArray objList = obj.getJSONArray("items");
                int len = objList.length();
                // A JSONException in any item ends the loop, leaving earlier items already loaded
                // and the slideshow timer not started.
                for (int i = 0; i < len; i++) {
                    JSONObject item = (JSONObject) objList.get(i);
                    int id = item.getInt("id");
                    String pic = item.getString("pic");
                    JSONObject jsonData = item.getJSONObject("jsondata");
                    String data = "";
                    if(jsonData != null) {
                        if (jsonData.getInt("type") == 1)
                            data = (String) jsonData.get("url");
                        else
                            data = "" + jsonData.getInt("id");
                    }
                    adView.loadImg(getContext(),i,id,pic,data);
                }
                // The slideshow only rotates when at least one ad was loaded.
                if(len > 0) {
                    adView.startTimer();
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    void getShopInfoFromCache()
    {
        // Feeds the cached string through the same parser as the network response.
        String dataStr = shopInfoCache.getValue("shopInfo");
        setAdapterData(dataStr);
    }
    /**
     * Appends one section to data; the arrays are stored as given, not copied.
     */
    void setData(String titleUrl, int[] itemId, String[] itemUrl)
    {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("titleUrl",titleUrl);
        map.put("itemId",itemId);
        map.put("itemUrl",itemUrl);
        data.add(map);
    }
    void getShopInfoFromHttp()
    {
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // On success the body goes to MyHandler with arg1 1; on IOException an empty
                    // string is posted instead so the spinner is still stopped.
                    String dataStr = http.get(Constants.getBaseUrl_10080() + "itf/mall/list.php?tag=推荐&p=A");
                    Message message = Message.obtain();
                    message.obj = dataStr;
                    message.arg1 = 1;
                    handler.sendMessage(message);

                } catch (IOException e) {
                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.obj = "";
                    message.arg1 = 1;
                    handler.sendMessage(message);
                }
            }
        });

    }
    void getGoodTimes()
    {
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Asks for counts of every id collected in idstr by the last mall-list parse;
                    // failure posts nothing.
                    String dataStr = http.get(Constants.getBaseUrl_10080() + "itf/mall/get_grateful.php?ids=" + idstr);
                    Message message = Message.obtain();
                    message.obj = dataStr;
                    message.arg1 = 2;
                    handler.sendMessage(message);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * For each section the count is looked up under its first id as a string, e.g. ids[0] = 12
     * reads grateful "12"; a missing key throws JSONException, which ends the loop before the
     * adapter is updated.
     */
    void setGoodTimesData(String dataStr)
    {
        // An empty body is ignored, leaving the adapter unchanged.
        if(!dataStr.equals(""))
        {
            try {
                JSONObject obj = new JSONObject(dataStr);
                if(obj.has("grateful")) {
                    JSONObject objList = obj.getJSONObject("grateful");

                    for(int i = 0;i < data.size();i ++) {
                        Map<String,Object> map = data.get(i);
                        int[] ids = (int[]) map.get("itemId");
                        map.put("goodTimes",objList.getInt(""+ids[0]));
                        newData.add(map);
                    }
                    adapter.setData(newData);
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    void setAdapterData(String dataStr)
    {
        // Cleared first so ids from an earlier parse are not requested again.
        idstr = "";
        if(AppConfig.DEBUG) {
            Log.v("dev","mall data:"+dataStr);
        }
        // The empty string posted on a failed request skips parsing, so only the spinner stops.
        if(!dataStr.equals("")) {
            try {
                JSONObject obj = new JSONObject(dataStr);

                if(obj.has("items"))
                {
                    JSONArray objList = obj.getJSONArray("items");
                    for(int i = 0; i < objList.length(); i ++) {
                        JSONObject itemObj = (JSONObject)objList.get(i);
                        String titlePic = itemObj.getString("tagpic");
                        // Items without an "ids" array are skipped and add no section.
                        if(itemObj.has("ids")) {
                            JSONArray idArray = itemObj.getJSONArray("ids");

                            // Seven slots: slot 0 comes from the first id array, slots 1 to 3 from
                            // the second, slots 4 to 6 from the third; unfilled slots keep 0 and
                            // "".
                            int[] idList = {0,0,0,0,0,0,0};
                            String[] urlList = {"","","","","","",""};
                            int len = idArray.length();
                            for(int j = 0; j < len; j ++) {

                                // Each inner array alternates id and url, so [5,"a",6,"b",7,"c"]
                                // as the second array puts ids 5, 6, 7 in slots 1 to 3 and urls a,
                                // b, c beside them; arrays after the third are ignored.
                                JSONArray array  = idArray.getJSONArray(j);
                                if(array.length() >= 1) {
                                    if (j == 0) {
                                        idList[0] = (int)array.get(0);
                                        // Only the first id of each section goes into idstr, which
                                        // is why setGoodTimesData reads ids[0].
                                        idstr += idList[0]+",";
                                        urlList[0] = (String)array.get(1);
                                    } else if (j == 1) {
                                        idList[1] = (int)array.get(0);
                                        idList[2] = (int)array.get(2);
                                        idList[3] = (int)array.get(4);
                                        urlList[1] = (String)array.get(1);
                                        urlList[2] = (String)array.get(3);
                                        urlList[3] = (String)array.get(5);
                                    } else if (j == 2) {
                                        idList[4] = (int)array.get(0);
                                        idList[5] = (int)array.get(2);
                                        idList[6] = (int)array.get(4);
                                        urlList[4] = (String)array.get(1);
                                        urlList[5] = (String)array.get(3);
                                        urlList[6] = (String)array.get(5);
                                    }
                                }

                            }
                            setData(titlePic,idList,urlList);
                        }
                    }
                   // Sent once after all sections are parsed, so idstr is complete when the worker
                   // reads it.
                   getGoodTimes();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even after a parse error, redrawing with whatever the adapter already holds.
            adapter.notifyDataSetChanged();
        }
    }

    void jumpToSub(String type)
    {
        Bundle data = new Bundle();
        data.putString("subType",type);
        // The sub-shop screen receives the category index as the string extra subType.
        UIHelper.jump(getActivity(), SubMallActivity.class,data);
    }
    void jumpToFind()
    {
        Bundle data = new Bundle();
        data.putString("key","");
        // Opens search with an empty key.
        UIHelper.jump(getActivity(), MallSearchActivity.class,data);
    }
    public void onClick(View view) {
        // Ids that match no case are ignored.
        switch (view.getId())
        {
            case R.id.headerBup:
                dmDlg.show();
                break;
            case R.id.findBup:
                jumpToFind();
                break;
            case R.id.type0:
                jumpToSub("0");
                break;
            case R.id.type1:
                jumpToSub("1");
                break;
            case R.id.type2:
                jumpToSub("2");
                break;
            case R.id.type3:
                jumpToSub("3");
                break;
            case R.id.type4:
                jumpToSub("4");
                break;
            case R.id.topBup:
                // Scrolling to position 0 brings the header back, and the scroll listener hides
                // this button once the list rests at the top.
                lv.smoothScrollToPosition(0);
                break;
        }
    }
    /**
     * Routes each worker result by arg1: 0 to the slideshow parser, 1 to the mall-list parser, 2
     * to the count parser.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            String dataStr = (String)msg.obj;
            if(msg.arg1 == 0) {
                setAdData(dataStr);
            } else  if(msg.arg1 == 1) {
                setAdapterData(dataStr);
                // Only the mall list stops the spinner. The ad and count responses never do, and an
                // ad or count request that throws IOException posts nothing at all.
                loadBar.stop();
            } else if(msg.arg1 == 2) {
                setGoodTimesData(dataStr);
            }
        }
    }
    class TimerHandler extends Handler {
        public void handleMessage(Message msg) {
            String key = (String)msg.obj;

        }
    }

}
