/*
 * Runs the children's-mode home screen: a horizontal list of scene pages, the baby avatar, the
 * flower count and red badges. loadData starts background requests through HttpAsync with this
 * activity as listener, and a successful, refreshing VIDEO_LIST reply refills videoItems and calls
 * refreshData. refreshData, run on every resume and from refresh_bb_info, rereads uid and the
 * current baby, redraws the avatar and flowers, and rebuilds the list when the baby's stored seq
 * changes. Clicks on the flower, back and baby-data buttons open lazily built, reused
 * NewUnlockDlg_1 dialogs, and two preference flags drive the red badges.
 */
package com.lantelor.toylite.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.HorizontalListViewAdapter;
import com.lantelor.toylite.adapter.NewChildeModeAdapter;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.UserBaby;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.HorizontalListView;
import com.lantelor.toylite.ui.customviews.LogoView;
import com.lantelor.toylite.ui.dialog.FlowerFullDlg;
import com.lantelor.toylite.ui.dialog.NewUnlockDlg_1;
import com.lantelor.toylite.ui.new_bb_mode.SceneView;
import com.lantelor.toylite.ui.new_bb_mode.opFile;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.BonusFlowerUtil;
import com.lantelor.toylite.utils.CacheData;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.MusicUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenModelHomeActivity extends BaseActivity implements OnHttpAsyncCallBackListener,View.OnClickListener {

    /**
     * Set in initVariables and cleared in onDestroy, so other code can reach the live screen (for
     * example to call refresh_bb_info) and finds null once it is destroyed.
     */
    public static ChildrenModelHomeActivity instance = null;

    private ImageView iv_back;
    public LinearLayout ll_flower;
    private TextView tv_flower_num;

    private LogoView iv_bb_logo;
    public ImageView iv_babydata,iv_video_logo;
    private ImageView iv_mall_red,iv_babydata_red;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime;

    private SharedPreferencesUtil spUtil;

    //获取视频更新列表
    private List<VideoItem> videoItems = new ArrayList<>();

    private HorizontalListView hlv;   //多个屏幕的view
    private NewChildeModeAdapter adapter;
    private HorizontalListViewAdapter hlva;

    //场景背景图片
    private List<Integer> bgRes = new ArrayList(Arrays.asList(R.drawable.children_scenes_1,
            R.drawable.children_scenes_2,R.drawable.children_scenes_3,R.drawable.children_scenes_4,R.drawable.children_scenes_5,
            R.drawable.children_scenes_6,R.drawable.children_scenes_7,R.drawable.children_scenes_8,R.drawable.children_scenes_9,
            R.drawable.children_scenes_10,R.drawable.children_scenes_11,R.drawable.children_scenes_12,R.drawable.children_scenes_13,
            R.drawable.children_scenes_14,R.drawable.children_scenes_15,R.drawable.children_scenes_16,R.drawable.children_scenes_17,
            R.drawable.children_scenes_18,R.drawable.children_scenes_19,
            R.drawable.children_scenes_3,R.drawable.children_scenes_4,R.drawable.children_scenes_5,
            R.drawable.children_scenes_6,R.drawable.children_scenes_7,R.drawable.children_scenes_8,R.drawable.children_scenes_9,
            R.drawable.children_scenes_10,R.drawable.children_scenes_11,R.drawable.children_scenes_12,R.drawable.children_scenes_13,
            R.drawable.children_scenes_14,R.drawable.children_scenes_15,R.drawable.children_scenes_16,R.drawable.children_scenes_17,
            R.drawable.children_scenes_18,R.drawable.children_scenes_19,R.drawable.children_scenes_20));



    /**
     * Sized once from bgRes at construction, so it holds one slot per background entry;
     * getAllScene fills it from the list's attached children.
     */
    private SceneView sv[] = new SceneView[bgRes.size()];

    private NewUnlockDlg_1 newUnlockDlg,newUnlockDlg_to_add_bonus,newUnlockDlg_to_login,newUnlockDlg_to_babydata;

    /**
     * Scene configuration returned by opFile for scene.ini, passed unchanged to the list adapter
     * in refreshData.
     */
    private ArrayList configList;

    /**
     * Seq the adapter was last filled with; -1 matches no stored seq, so the first refresh with
     * videos always fills the list.
     */
    private int currentKa = -1;

    private List<Bitmap> bgList = new ArrayList<>();

    /**
     * 0 or less means no logged-in user: isLogin then sends no request and set_bb_logo shows the
     * default picture.
     */
    private int uid = 0;
    private int bbid = 0;

    @Override
    protected void initLayout() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏
        setContentView(R.layout.activity_children_model_home);
    }

    @Override
    protected void initVariables() {
        instance = this;
        spUtil = new SharedPreferencesUtil(this);
        uid = ConfigDat.getInstance().getUid();
        //获取视频更新列表
        videoItems = CacheData.getInstance().get_video_list();

        //umeng
        initUMeng();
    }

    @Override
    protected void initViews() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_flower = (LinearLayout) findViewById(R.id.ll_flower);
        tv_flower_num = (TextView) findViewById(R.id.tv_flowers);
        iv_bb_logo = (LogoView) findViewById(R.id.iv_bb_logo);
        iv_babydata = (ImageView) findViewById(R.id.iv_babydata);
        iv_video_logo = (ImageView) findViewById(R.id.iv_video_logo);
        iv_mall_red = (ImageView) findViewById(R.id.iv_mall_red);
        iv_babydata_red = (ImageView) findViewById(R.id.iv_babydata_red);
        iv_back.setOnClickListener(this);
        ll_flower.setOnClickListener(this);
        iv_babydata.setOnClickListener(this);
        hlv = (HorizontalListView)findViewById(R.id.horizontallistview);
        hlva = new HorizontalListViewAdapter(this);
        hlv.setAdapter(hlva);
        configList = getKaConfig();
        set_bb_logo();
        show_guide();
    }

    @Override
    protected void loadData() {
        isLogin();
        get_video_list();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//统计时长
        refreshData();
        set_red();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so leaving the screen happens only through exit(); every
        // key returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                return false;
        }
        return false;
    }

    /**
     * Needs two back presses within 2000 ms to finish. Example: a press at 10000 ms shows the hint
     * and stores 10000; a press at 11500 ms gives 1500, not over 2000, so the activity finishes; a
     * press at 12500 ms instead would show the hint again.
     */
    private void exit(){
        if((System.currentTimeMillis() - exitTime) > 2000){
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private void show_guide() {
    }


    /**
     * Collects the SceneView of each child the list currently has attached, by child position, so
     * only the visible pages are captured.
     */
    void getAllScene() {

        for(int i=0; i<hlv.getChildCount(); i++) {
            LinearLayout r = (LinearLayout)hlv.getChildAt(i);
            sv[i] = (SceneView)r.findViewById(R.id.sceneView);
            UserInfoUtil.log("pageId:"+sv[i].pageId);
        }

        UserInfoUtil.log("scene count1:"+hlv.getChildCount());
    }

    ArrayList getKaConfig() {

        opFile file = new opFile(this);
        ArrayList list = new ArrayList();
        list = file.rfile_zh("scene.ini");

        return list;
    }

    private void initUMeng() {
        //----log输出
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    //判断登录
    private void isLogin() {
        // The login check runs only for a known user; its reply is ignored in onHttpAsyncCallBack.
        if(uid != 0){
            HttpAsync httpAsync = new HttpAsync(this);
            httpAsync.addOnHttpAsyncCallBackListener(this);
            httpAsync.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.IS_LOGIN));
        }
    }

    //获取视频更新列表
    private void get_video_list() {
        HttpAsync httpAsync = new HttpAsync(this);
        httpAsync.addOnHttpAsyncCallBackListener(this);
        httpAsync.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.VIDEO_LIST));
    }

    //刷新红提示
    private void set_red(){
        String mall_red = spUtil.get("mall_change_red");
        if(mall_red != null && mall_red.equals("1")){
            iv_mall_red.setVisibility(View.VISIBLE);
        }else{
            iv_mall_red.setVisibility(View.INVISIBLE);
        }
        String babydata_red = spUtil.get("kp_change_red");
        if(babydata_red != null && babydata_red.equals("1")){
            iv_babydata_red.setVisibility(View.VISIBLE);
        }else{
            iv_babydata_red.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshData(){
        // Rereads uid and the current baby every time, since login or baby choice may change while
        // this screen is paused.
        uid = ConfigDat.getInstance().getUid();
        bbid = UserInfoUtil.getInstance().getCurrentBB();
        set_bb_logo();
        setFlowerNum();
        //按照配置中的seq刷新页面
        JSONObject bb_json_obj  = UserInfoUtil.getInstance().getBBjsonData(bbid);
        // Defaults to 1; if the stored value cannot be read as an int, the exception is logged and
        // 1 is kept.
        int seq = 1;
        if(bb_json_obj.has("seq")){
            try {
                seq = bb_json_obj.getInt("seq");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            //如果没有从那首歌开始播放，则记录下从头开始
            try {
                // Writes seq 1 back to the baby's data, so later refreshes read a stored value.
                bb_json_obj.put("seq", 1);
                UserInfoUtil.getInstance().setBBjsonData(bbid, bb_json_obj, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UserInfoUtil.log("seq:"+seq);
        if(seq != currentKa){
            // With no videos yet, currentKa stays unchanged, so the later VIDEO_LIST reply still
            // triggers a full list rebuild.
            if(!videoItems.isEmpty()) {
                currentKa = seq;
                hlva.setData(bgRes, videoItems, configList, seq);
                hlva.notifyDataSetChanged();

            }
        }
    }

    //设置kp logo
    private void set_bb_logo(){
        // Draws the avatar in software rather than hardware.
        iv_bb_logo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Without a user, or with a baby id of 0 or less, the girl picture is used.
        if(uid > 0) {
            bbid = UserInfoUtil.getInstance().getCurrentBB();
            if (bbid <= 0) {
                iv_bb_logo.setImageResource(R.drawable.babyinformation_gril);
            } else {
                String url_format = Constants.getBaseUrl_10080() + "itf/user/get.php?uid=%s&fn=%s";
                // Example: uid 42 and baby 7 give fn=42_7.jpg, filled into the format with uid=42.
                String filename = this.uid + "_" + bbid + ".jpg";
                String url = String.format(url_format, String.valueOf(this.uid), filename);
                LogUtil.record(Constants.TAG, "bb logo url:" + url);
                UserBaby user = new UserBaby(UserInfoUtil.getInstance().getBBobjInList(bbid), this.uid);
                int fem = user.getGender();
                // Gender 0 uses the girl picture as placeholder and error image; any other value
                // uses the boy picture.
                if (fem == 0) {
                    Glide.with(this).load(url).placeholder(R.drawable.babyinformation_gril).error(R.drawable.babyinformation_gril).into(iv_bb_logo);
                } else {
                    Glide.with(this).load(url).placeholder(R.drawable.babyinformation_boy).error(R.drawable.babyinformation_boy).into(iv_bb_logo);
                }
            }
        }else{
            iv_bb_logo.setImageResource(R.drawable.babyinformation_gril);
        }
    }

    private void setFlowerNum(){
        int bonus = BonusFlowerUtil.getInstance().get_bonus();
        tv_flower_num.setText(""+bonus);
    }

    /**
     * 跳去攒星星或者兑换商城
     * 需要登录后才可进入
     */
    public void jumpToBonusFlowers(){
        // Reads the user id again rather than using the field, so a login made since the last
        // refresh counts.
        int uid = ConfigDat.getInstance().getUid();
        if(uid <= 0){
            // Each dialog is built on first use and reused after, so its target activity and
            // options are fixed at creation.
            if (newUnlockDlg_to_login == null) {
                newUnlockDlg_to_login = new NewUnlockDlg_1(this, LoginActivity.class, false);
            }
            newUnlockDlg_to_login.showDlg();
        }else{
            // A full bonus shows FlowerFullDlg and never shows the earning dialog.
            if(BonusFlowerUtil.getInstance().check_bonus_full()){
                new FlowerFullDlg(this).show();
            }else {
                if (newUnlockDlg_to_add_bonus == null) {
                    newUnlockDlg_to_add_bonus = new NewUnlockDlg_1(this, BonusFlowerActivity.class, false);
                }
                newUnlockDlg_to_add_bonus.showDlg();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_flower:
                MusicUtil.playBupEffect(this, 7);
                UMengStatistics.onEvent(this, "flower_click");
                jumpToBonusFlowers();
                break;
            // Besides opening the leave dialog, clears the mall badge flag; the badge itself hides
            // on the next set_red in onResume.
            case R.id.iv_back://退出杯具版
                UMengStatistics.onEvent(this, "mode_mall_cut");
                MusicUtil.playBupEffect(this, 7);
                if (newUnlockDlg == null) {
                    newUnlockDlg = new NewUnlockDlg_1(ChildrenModelHomeActivity.this, MainFragmentActivity.class, true);
                }
                newUnlockDlg.showDlg();
                spUtil.set("mall_change_red", "0");
                break;
            case R.id.iv_babydata: //宝宝资料
                // Passes type 3 in the bundle for MainFragmentActivity; the bundle is only used
                // when the dialog is first built.
                Bundle data = new Bundle();
                data.putInt("type", 3);
                if (newUnlockDlg_to_babydata == null) {
                    newUnlockDlg_to_babydata = new NewUnlockDlg_1(ChildrenModelHomeActivity.this, MainFragmentActivity.class, data, true);
                }
                newUnlockDlg_to_babydata.showDlg();
                spUtil.set("kp_change_red", "0");
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... objects) {
        // objects[0] is the request code and objects[1] the result, both as strings; for
        // VIDEO_LIST objects[2] says whether the list changed.
        int request_code = Integer.parseInt((String) objects[0]);
        int rst = Integer.parseInt((String) objects[1]);
        // Only VIDEO_LIST is handled; IS_LOGIN replies and other codes fall through with no
        // effect.
        switch(request_code){
            case HttpAsync.VIDEO_LIST:
                if(1 == rst){
                    int is_refresh = Integer.parseInt((String) objects[2]);
                    // Refreshes only for result 1 with refresh flag 1; the cached list is copied
                    // into the existing videoItems list, so the same list object is kept.
                    if(1 == is_refresh) {
                        List<VideoItem> list_ = CacheData.getInstance().get_video_list();
                        videoItems.clear();
                        videoItems.addAll(list_);
                        refreshData();
                    }
                }
                break;
        }
    }


    /**
     * 宝宝信息在修改后需要更新
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.record(Constants.TAG, "children model refreshData.");
            refreshData();
        }
    };
    /**
     * Lets code outside this activity ask for a refresh after baby data changes; the message's
     * what value of 0 is not checked by the handler.
     */
    public void refresh_bb_info(){
        LogUtil.record(Constants.TAG, "children model refresh_bb_info.");
        Message msg = new Message();
        msg.what = 0;
        mHandler.sendMessage(msg);
    }

}
