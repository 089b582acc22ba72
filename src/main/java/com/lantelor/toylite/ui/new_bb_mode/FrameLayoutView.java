/*
 * Lays out up to ten tappable level buttons over a page background, scaling positions and sizes
 * from a 1334x750 design canvas to the real screen. It also marks each button locked or unlocked
 * against the current level. setScreenSize has to run before loadIni, because loadIni multiplies
 * every configured coordinate by scaleX and scaleY. loadIni reads "page,number,icon,x,y" entries,
 * fills one slot per entry on this page and places a marker image above the current level's
 * button. When the stored level has changed, the marker slides there from the previous button. A
 * Timer-driven handler cycles the marker through six frames chosen by gender, and a click on a
 * button opens the video its number indexes.
 */
package com.lantelor.toylite.ui.new_bb_mode;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.BabySubPageDetailHelper;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameLayoutView extends FrameLayout implements View.OnClickListener{

    /**
     * Sizes every per-slot array; the constructor and onClick each list exactly this many button
     * ids in slot order.
     */
    private int bupNum = 10;
    /**
     * Number from the second config field per slot, or -1 when the slot is unused on this page;
     * onClick uses it as an index into videoItems.
     */
    private int[] bup_index = new int[bupNum];
    private int[] bup_type = new int[bupNum];
    private FrameLayout bup[] = new FrameLayout[bupNum];
    private ImageView[] bupBg = new ImageView[bupNum];
    private ImageView[] bupLock = new ImageView[bupNum];
    private TextView[] numList = new TextView[bupNum];


    private float screenW = 0;
    private float screenH = 0;
    /**
     * Config coordinates and the button and marker sizes are in these units and are multiplied by
     * scaleX and scaleY.
     */
    private float designW = 1334;
    private float designH = 750;
    /**
     * Both stay 0 until setScreenSize, so any position computed before then collapses to 0.
     */
    private float scaleX = 0;
    private float scaleY = 0;
    private ImageView bg;
    public int pageId = 0;
    private Context context;

    /**
     * First positive number found on the current page; it is compared with currentKa to pick
     * kaPosType.
     */
    private int startKa = 0;
    /**
     * Slot whose number equals currentKa, or -1 when the current level is not on this page.
     */
    private int currentKaToIndex = -1;
    private int currentKa = 0;
    /**
     * 0 when currentKa is below startKa, 1 when a slot matches currentKa, 2 otherwise.
     */
    private int  kaPosType = 0;//ka object position 0 up,1 on,2 down

    private ImageView moveImg;
    private Timer keyTimer;
    /**
     * Frame index 0 to 5 into the six-frame arrays, advanced once per timer tick.
     */
    private int moveId = 0;
    private TimerHandler timerHandler;
    private List<VideoItem> videoItems;

    /**
     * Button size in design units, also halved to turn a configured centre point into a top-left
     * offset.
     */
    private float bupWidth = 141;
    private float bupHeight = 120;

    /**
     * 0 selects the g_ frames and any other value selects the b_ frames.
     */
    private int gender = 0;

    public FrameLayoutView(Context context) {
        super(context);
    }

    /**
     * Created in the constructor, so it is bound to that thread's Looper and sets marker frames
     * there instead of on the Timer thread.
     */
    class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg)
        {
            // call play move

            String obj = (String) msg.obj;
            // Wraps after 5, so with 100 ms ticks the six frames loop every 600 ms.
            moveId++;
            if(moveId > 5) moveId = 0;
            int[] res0 = new int[]{R.drawable.g_001,R.drawable.g_002,R.drawable.g_003,R.drawable.g_004,R.drawable.g_005,R.drawable.g_006};
            int[] res1 = new int[]{R.drawable.b_001,R.drawable.b_002,R.drawable.b_003,R.drawable.b_004,R.drawable.b_005,R.drawable.b_006};
            if(gender == 0){
                moveImg.setImageResource(res0[moveId]);
            }else{
                moveImg.setImageResource(res1[moveId]);
            }

        }
    }

    /**
     * Only this layout-inflation constructor builds the children; the one-argument constructor
     * leaves every view field unset.
     */
    public FrameLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        timerHandler = new TimerHandler();

        // Inflated without a parent and added as the single child; all the lookups below search
        // inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.new_childe_mode_item, null);
        addView(view);

        bg = (ImageView)view.findViewById(R.id.bg);

        int[] bupLayoutRes = new int[]{
                R.id.bup0,
                R.id.bup1,
                R.id.bup2,
                R.id.bup3,
                R.id.bup4,
                R.id.bup5,
                R.id.bup6,
                R.id.bup7,
                R.id.bup8,
                R.id.bup9
        };
        int[] bupBgRes = new int[]{
                R.id.bupBg0,
                R.id.bupBg1,
                R.id.bupBg2,
                R.id.bupBg3,
                R.id.bupBg4,
                R.id.bupBg5,
                R.id.bupBg6,
                R.id.bupBg7,
                R.id.bupBg8,
                R.id.bupBg9
        };
        int[] bupLockRes = new int[]{
                R.id.bupLock0,
                R.id.bupLock1,
                R.id.bupLock2,
                R.id.bupLock3,
                R.id.bupLock4,
                R.id.bupLock5,
                R.id.bupLock6,
                R.id.bupLock7,
                R.id.bupLock8,
                R.id.bupLock9
        };
        int[] numRes = new int[]{
                R.id.num0,
                R.id.num1,
                R.id.num2,
                R.id.num3,
                R.id.num4,
                R.id.num5,
                R.id.num6,
                R.id.num7,
                R.id.num8,
                R.id.num9
        };

        // Loaded once and shared by all ten number labels.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "HYSHUYUANHEIJ.TTF");

        // Index i ties the four arrays together: slot i's container, icon, lock and label come
        // from position i of each id array.
        for(int i=0; i< bupNum; i++){
            bup[i] = (FrameLayout)view.findViewById(bupLayoutRes[i]);
            bup[i].setOnClickListener(this);
            bupBg[i] = (ImageView)view.findViewById(bupBgRes[i]);
            bupLock[i] = (ImageView)view.findViewById(bupLockRes[i]);
            numList[i] = (TextView)view.findViewById(numRes[i]);
            if(numList[i] == null ){
                UserInfoUtil.log("fuck:"+i);
            }
            numList[i].setEnabled(false);

            numList[i].setTypeface(tf);

        }

        // Looked up from this view, which now holds the inflated child.
        moveImg = (ImageView)findViewById(R.id.moveImg);

        // Read once, so a later change of the current child does not change the marker frames for
        // this view.
        gender = getGender();
    }

    /**
     * Reads the current child's JSON record and returns its "gender" int, or 0 when the record is
     * null, has no such key or the value is not an int.
     */
    int getGender(){

        int bbid = UserInfoUtil.getInstance().getCurrentBB();
        JSONObject obj = UserInfoUtil.getInstance().getBBobjInList(bbid);
        if(obj != null && obj.has("gender")){

            try{

                return obj.getInt("gender");

            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        return 0;
    }

    /**
     * Example: a 1920x1080 screen gives scaleX about 1.439 and scaleY 1.44, so a 141x120 button
     * becomes 202x172 pixels after int truncation.
     */
    public void setScreenSize(int w, int h){

        screenW = w;
        screenH = h;
        scaleX = w / designW;
        scaleY = h / designH;

        resetImgSize(bg, w, h);

        resetImgSize(moveImg, 130 * scaleX, 120 * scaleY);
        // The marker and every button stay hidden until loadIni shows the buttons on this page and
        // playMove shows the marker.
        moveImg.setVisibility(GONE);

        // Number labels are shifted up and left by 6x17 design units.
        float adjustX = 6 * scaleX;
        float adjustY = 17 * scaleY;

        for(int i=0; i< 10; i++) {
            resetImgSize(bupBg[i], bupWidth * scaleX, bupHeight * scaleY);
            resetImgSize(bupLock[i], bupWidth * scaleX, bupHeight * scaleY);
            bup[i].setVisibility(GONE);
            numList[i].setTranslationX(-adjustX);
            numList[i].setTranslationY(-adjustY);
        }

    }

    /**
     * Relies on the view already having layout params, which inflated children do. The size is
     * truncated to whole pixels, and FIT_XY stretches the image to fill it regardless of aspect
     * ratio.
     */
    void resetImgSize(ImageView iv, float w, float h){
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width  = (int)w;
        lp.height = (int)h;
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setLayoutParams(lp);
    }


    /**
     * Any running frame timer is stopped first. An empty configList returns after pageId,
     * currentKa and videoItems are stored but before any view changes.
     */
    public  void loadIni(int pageId, int bgRes, List<String> configList, int currentKa, List<VideoItem> vitem){

        stopTimer();

        this.pageId = pageId;
        this.currentKa = currentKa;
        videoItems = vitem;

        if(configList.isEmpty()) return;

        // Next free slot, incremented once per entry that matches pageId; a page may list at most
        // bupNum entries.
        int id = 0;
        startKa = 0;
        currentKaToIndex = -1;

        bg.setImageResource(bgRes);

        // Resets every slot to unused, unlabeled and locked before this page's entries are
        // applied.
        for(int i=0; i< bupNum; i++){
            bup_index[i] = -1;
            bup_type[i] = -1;
            numList[i].setText("");
            bupLock[i].setVisibility(VISIBLE);

        }

        // The third config field indexes this array, so it must be 0 to 6.
        int[] bupRes = new int[]{
                R.drawable.children_button_shikan,
                R.drawable.children_button_math,
                R.drawable.children_button_music,
                R.drawable.children_button_art,
                R.drawable.children_button_language,
                R.drawable.children_button_cognitive,
                R.drawable.children_button_flag
        };

        // -1 means no earlier button on this page yet. These track the marker point of the
        // previous matching entry, in config order.
        float lastX = -1;
        float lastY = -1;

        for(int i=0; i<configList.size(); i++) {
            String str = configList.get(i);
            // Example: "3,12,1,400,300" on page 3 fills the next slot with label 12, the math
            // icon, and an unlocked state when currentKa is 12 or more.
            int page = Integer.parseInt(str.split(",")[0]);

            if(page == pageId) {

                int num = Integer.parseInt(str.split(",")[1]);
                bup_index[id] = num;

                // A number of 0 leaves the label blank.
                if(num > 0) {
                    numList[id].setText("" + num);
                }

                // A button is unlocked once its number is at or below the current level.
                if(num <= currentKa) {
                    bupLock[id].setVisibility(GONE);
                }

                // Only the first positive number on the page is kept.
                if(startKa==0 && bup_index[id] > 0){
                    startKa = bup_index[id];
                }

                int rid = Integer.parseInt(str.split(",")[2]);
                bupBg[id].setImageResource(bupRes[rid]);

                // The config point is the button centre, so half the size is subtracted; x=400
                // gives (400-70.5)*scaleX = 329.5*scaleX.
                float x = (Integer.parseInt(str.split(",")[3])-bupWidth/2.0f) * scaleX;
                float y = (Integer.parseInt(str.split(",")[4])-bupHeight/2.0f) * scaleY;

                bup[id].setTranslationX(x);
                bup[id].setTranslationY(y);
                bup[id].setVisibility(VISIBLE);


                // The marker sits 5 design units right of and 110 above the button's top-left
                // corner.
                float moveX = x + 5 * scaleX;
                float moveY = y - 110 * scaleY;

                if(bup_index[id] == currentKa) {
                    currentKaToIndex = id;

                    // The saved level decides whether to animate, and it is written back so the
                    // next load of the same level places the marker without sliding. When the
                    // current button is the first on the page, there is no origin and the marker
                    // is placed directly.
                    String bakCurrentKa = UserInfoUtil.getInstance().getDataFromXml("currentKa");
                    if(!bakCurrentKa.equals(""+currentKa)){
                        UserInfoUtil.getInstance().setDataToXml("currentKa",""+currentKa);
                        if(lastX == -1){
                            moveImg.setTranslationX(moveX);
                            moveImg.setTranslationY(moveY);
                        }else{
                            flagMove(lastX, lastY, moveX, moveY);
                        }
                    }else{
                        moveImg.setTranslationX(moveX);
                        moveImg.setTranslationY(moveY);
                    }
                }

                lastX = moveX;
                lastY = moveY;

                id++;
            }
        }

        // Example with startKa=5: currentKa=3 gives 0, currentKa=7 on a matching slot gives 1, and
        // currentKa=7 with no matching slot gives 2.
        if(currentKa < startKa){
            kaPosType = 0;
        }else{
            if(currentKaToIndex != -1){
                kaPosType = 1;
            }else{
                kaPosType = 2;
            }
        }


        UserInfoUtil.log("pageId:"+pageId+" bup_count:"+id+" startKa:"+startKa+" currentKa:"+currentKa+" currentKaToIndex:"+currentKaToIndex+" kaPosType:"+kaPosType);



    }

    /**
     * After a 10 ms delay, the timer posts an empty message every 100 ms. keyTimer holds only the
     * latest Timer, which is the one stopTimer cancels.
     */
    void playMove(){
        moveImg.setVisibility(VISIBLE);

        TimerTask task = new TimerTask() {  // task to run
            public void run() {
                Message message = new Message();
                timerHandler.sendMessage(message);
            }
        };

        keyTimer = new Timer();
        keyTimer.schedule(task, 10, 100);

    }

    /**
     * Does nothing when no timer has been created; cancelling an already cancelled Timer has no
     * further effect.
     */
    void stopTimer(){


        if(keyTimer != null) {
            keyTimer.cancel();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the ticks once the view leaves the window, so no more frame messages are posted.
        stopTimer();
    }

    /**
     * TranslateAnimation offsets are relative to the view's current translation, so that is zeroed
     * first and the animation runs from the previous marker point to the new one over 1000 ms. A
     * view animation does not move the view's properties, so onAnimationEnd commits the target
     * translation.
     */
    void flagMove(float fromXDelta, float fromYDelta, final float toXDelta, final float toYDelta){
        UserInfoUtil.log("flag move");
        final TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);

        animation.setDuration(1000);//设置动画持续时间

        moveImg.setTranslationX(0);
        moveImg.setTranslationY(0);
        moveImg.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moveImg.setTranslationX(toXDelta);
                moveImg.setTranslationY(toYDelta);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation.startNow();
    }



    /**
     * The clicked view's id is mapped back to its slot. Unused slots (-1) are ignored; otherwise
     * the slot's number is used directly as a position in videoItems.
     */
    @Override
    public void onClick(View v) {

        // Same order as in the constructor, so i is the slot index.
        int[] bupLayoutRes = new int[]{
                R.id.bup0,
                R.id.bup1,
                R.id.bup2,
                R.id.bup3,
                R.id.bup4,
                R.id.bup5,
                R.id.bup6,
                R.id.bup7,
                R.id.bup8,
                R.id.bup9
        };

        for(int i=0; i<bupLayoutRes.length; i++){
            if(v.getId() == bupLayoutRes[i]){
                int num = bup_index[i];
                if(num != -1){

                    VideoItem vi = videoItems.get(num);

                    BabySubPageDetailHelper.jumpToPlayVideo(context, vi.getTag(), vi);

                }
            }
        }
    }
}
