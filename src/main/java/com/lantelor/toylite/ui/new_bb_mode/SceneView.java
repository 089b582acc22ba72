/*
 * Draws a page of up to fifteen buttons laid out in a 1334 by 750 design space, and turns taps on
 * them into video playback or a login screen. setScale must run first: it works out the scale
 * factors and decodes the animation frames, the lock overlay and the seven type images, whose size
 * also sets each button's hit box. loadIni then parses "page,index,type,x,y" lines for one page
 * into parallel slot arrays and picks a display state from the current progress value. onDraw and
 * onTouchEvent both read those arrays, while a Timer posts to a Handler to cycle the marker
 * frames.
 */
package com.lantelor.toylite.ui.new_bb_mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.BabySubPageDetailHelper;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SceneView extends View {
    private Paint paint = new Paint();
    private Bitmap bg;
    private Bitmap lockBg;

    private Context context;

    private List<VideoItem> videoItems;

    /**
     * Coordinates in the set lines are in this design space, and setScale maps them onto the real
     * view size.
     */
    private float designW = 1334;
    private float designH = 750;

    private float scaleX = 0;
    private float scaleY = 0;

    /**
     * Capacity of every per-slot array; loadIni fills slots one after another starting at 0.
     */
    private int bup_num = 15;
    private Bitmap[] bup_bg = new Bitmap[bup_num];

    private int[] bup_x = new int[bup_num];
    private int[] bup_y = new int[bup_num];
    /**
     * Window number of each slot; -1 marks an unused slot, and a value of 0 or less gets neither a
     * digit nor the lock overlay.
     */
    private int[] bup_index = new int[bup_num];
    /*
    * 0试看
    * 1数
    * 2音
    * 3美
    * 4语
    * 5知
    * 6旗
    * */
    private int[] bup_type = new int[bup_num];

    public int pageId = 0;

    /**
     * First positive window number on the page, or 0 if there is none; it is compared with
     * currentKa to choose kaPosType.
     */
    private int startKa = 0;

    /**
     * Slot whose window number equals currentKa, or -1 when the current window is not on this
     * page.
     */
    private int currentKaToIndex = -1;
    private int currentKa = 0;
    /**
     * 0 未开窗  1 开过窗户到现在窗户 2 所有窗户都开了
     */
    private int kaPosType = 0;

    /**
     * Digit images for setNum, decoded again on each call and recycled before the next one.
     */
    private Bitmap[] numBmp = new Bitmap[3];
    private int[] num_x = new int[bup_num];
    private int[] num_y = new int[bup_num];

    /**
     * Six marker frames, cycled through moveId in the range 0..5 by TimerHandler.
     */
    private Bitmap[] move = new Bitmap[6];
    private int moveId = 0;

    private float sw = 0;
    private float sh = 0;
    private float offsetY = 0;

    private Bitmap[] typeBup = new Bitmap[7];

    /**
     * Scaled size of the first type image, used both to centre buttons in loadIni and as the tap
     * hit box.
     */
    private int bupWidth = 0;
    private int bupHeight = 0;

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        timerHandler = new TimerHandler();
    }

    /**
     * Scale is view size over design size, e.g. a 2668 by 1500 view gives 2.0 on each axis. Images
     * are decoded only while their slot is null, so a repeat call keeps the bitmaps from the first
     * scale. This must run before loadIni, because bupWidth and bupHeight stay 0 until then.
     */
    public void setScale(float w, float h) {
        sw = w;
        sh = h;
        this.scaleX = w / this.designW;
        this.scaleY = h / this.designH;


        int[] move_res = {
                R.drawable.b_001,
                R.drawable.b_002,
                R.drawable.b_003,
                R.drawable.b_004,
                R.drawable.b_005,
                R.drawable.b_006,
        };

        for (int i = 0; i < move_res.length; i++) {
            if (move[i] == null) {
                UserInfoUtil.log("move");
                move[i] = getBitmap(move_res[i]);
            }
        }

        if (lockBg == null) {
            UserInfoUtil.log("lockBg");
            lockBg = getBitmap(R.drawable.children_button_black);
        }

        int[] children_button_res = {
                R.drawable.children_button_shikan,
                R.drawable.children_button_math,
                R.drawable.children_button_music,
                R.drawable.children_button_art,
                R.drawable.children_button_language,
                R.drawable.children_button_cognitive,
                R.drawable.children_button_flag,
        };

        for (int i = 0; i < children_button_res.length; i++) {
            if (typeBup[i] == null) {
                typeBup[i] = getBitmap(children_button_res[i]);
            }

        }
        // Every type image is treated as having the same size as the first.
        bupWidth = typeBup[0].getWidth();
        bupHeight = typeBup[0].getHeight();

    }

    /**
     * Stops the frame timer and clears all slots, then stores each line whose first field equals
     * pageId. Integer.parseInt throws NumberFormatException on a non-numeric field, and nothing
     * here catches it.
     */
    public void loadIni(int pageId, int bgRes, List<String> sets, int currentKa, List<VideoItem> vitem) {
        stopTimer();
        this.pageId = pageId;
        this.currentKa = currentKa;

        videoItems = vitem;

        int id = 0;//本页窗口数

        startKa = 0;
        currentKaToIndex = -1;
        for (int i = 0; i < bup_num; i++) {
            bup_x[i] = 0;
            bup_y[i] = 0;
            bup_index[i] = -1;
            bup_type[i] = -1;
        }

        // With no lines every slot type stays -1, so onDraw draws nothing and taps find no window.
        if (sets.isEmpty()) {
            invalidate();
            return;
        }
        int tempPageId = -1;
        for (int i = 0; i < sets.size(); i++) {
            if (tempPageId != -1 && tempPageId != pageId)
                break;

            String str = sets.get(i);
            int page = Integer.parseInt(str.split(",")[0]);
            if (page == pageId) {
                tempPageId = pageId;
                bup_index[id] = Integer.parseInt(str.split(",")[1]);
                // startKa takes the first positive window number in line order.
                if (startKa == 0) {
                    if (bup_index[id] > 0)
                        startKa = bup_index[id];
                }

                if (bup_index[id] == currentKa) {
                    currentKaToIndex = id;
                }
                // The scaled centre is kept in num_x/num_y for digit placement before the shift,
                // e.g. x 667 at scaleX 1.5 gives 1000.
                bup_x[id] = (int) (Integer.parseInt(str.split(",")[3]) * scaleX);
                bup_y[id] = (int) (Integer.parseInt(str.split(",")[4]) * scaleY);
                num_x[id] = bup_x[id];
                num_y[id] = bup_y[id];

                // Moves the centre to the top-left corner, e.g. 1000 - 120 / 2 = 940 for a button
                // 120 pixels wide.
                bup_x[id] = (int) (bup_x[id] - bupWidth / 2);
                bup_y[id] = (int) (bup_y[id] - bupHeight / 2);
                int type = Integer.parseInt(str.split(",")[2]);

                bup_type[id] = type;

                // Type 6 buttons are moved a further 15 design units up and left.
                if (type == 6) {
                    bup_x[id] = (int) (bup_x[id] - 15 * scaleX);
                    bup_y[id] = (int) (bup_y[id] - 15 * scaleY);
                }
                id++;
            }
        }

        // Example with windows 5..9 on the page: currentKa 3 gives state 0 (all locked), currentKa
        // 7 is found and gives state 1, and currentKa 12 is not found and gives state 2 (all
        // open).
        if (currentKa < startKa) {
            kaPosType = 0;
        } else {
            if (currentKaToIndex != -1)
                kaPosType = 1;
            else
                kaPosType = 2;
        }

        UserInfoUtil.log("pageId:" + pageId + " bup_count:" + id + " startKa:" + startKa + " currentKa:" + currentKa + " currentKaToIndex:" + currentKaToIndex + " kaPosType:" + kaPosType);
        invalidate();
    }

    /**
     * Scales a decoded image by scaleX/scaleY with filtering, and returns null when the image or a
     * scale factor is zero, for instance before setScale has run.
     */
    Bitmap resizeBitmap(Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        if (width != 0 && height != 0 && scaleX != 0 && scaleY != 0)
            return Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);
        else
            return null;
    }

    Bitmap getBitmap(int res) {
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        // inScaled false decodes at pixel size without density scaling, so only the design-space
        // scale is applied.
        bfoOptions.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), res, bfoOptions);
        return resizeBitmap(bmp);
    }

    /**
     * A saturation of 0 gives grayscale and 1 leaves colours unchanged; it affects everything
     * drawn with the shared paint, digits and lock overlay included.
     */
    public void setPaint(int value) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(value); // 饱和度
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
    }

    /**
     * 根据窗户序号绘制数字
     *
     * @param i      窗户序号
     * @param canvas 画布
     */
    void setNum(int i, Canvas canvas) {
        // Window numbers below 1 get no digits.
        int n = bup_index[i];
        if (n < 1)
            return;
        for (int j = 0; j < 3; j++) {
            if (numBmp[j] != null) {
                numBmp[j].recycle();
                numBmp[j] = null;
            }
        }
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        bfoOptions.inScaled = false;
        int[] resin = {
                R.drawable.children_button_0,
                R.drawable.children_button_1,
                R.drawable.children_button_2,
                R.drawable.children_button_3,
                R.drawable.children_button_4,
                R.drawable.children_button_5,
                R.drawable.children_button_6,
                R.drawable.children_button_7,
                R.drawable.children_button_8,
                R.drawable.children_button_9,
        };
        // Digits are moved a fixed number of design units left and up from the button centre.
        float offsetX = 6 * scaleX;
        float offsetY = 17 * scaleY;
        // A single digit is centred on the point.
        if (n < 10) {
            numBmp[0] = getBitmap(resin[n]);
            if (numBmp[0] != null) {
                canvas.drawBitmap(numBmp[0], num_x[i] - numBmp[0].getWidth() / 2 - offsetX, num_y[i] - numBmp[0].getHeight() / 2 - offsetY, paint);
            }
        } else if (n > 9 && n < 100) {
            // Two digits: the tens digit ends at the centre and the units digit starts there, e.g.
            // 42 draws "4" to the left and "2" to the right.
            int nn = n / 10;
            numBmp[0] = getBitmap(resin[nn]);
            if (numBmp[0] != null) {
                canvas.drawBitmap(numBmp[0], num_x[i] - numBmp[0].getWidth() - offsetX, num_y[i] - numBmp[0].getHeight() / 2 - offsetY, paint);
            }

            nn = n % 10;
            numBmp[1] = getBitmap(resin[nn]);
            if (numBmp[1] != null) {
                canvas.drawBitmap(numBmp[1], num_x[i] - offsetX, num_y[i] - numBmp[1].getHeight() / 2 - offsetY, paint);
            }
        } else {
            // Three digits are placed at -1.5, -0.5 and +0.5 digit widths from the centre, e.g.
            // 123 as "1", "2", "3".
            int nn = n / 100;
            numBmp[0] = getBitmap(resin[nn]);
            if (numBmp[0] != null) {
                canvas.drawBitmap(numBmp[0], num_x[i] - 3 * numBmp[0].getWidth() / 2 - offsetX, num_y[i] - numBmp[0].getHeight() / 2 - offsetY, paint);
            }

            n = n % 100;
            nn = n / 10;
            numBmp[1] = getBitmap(resin[nn]);
            if (numBmp[1] != null) {
                canvas.drawBitmap(numBmp[1], num_x[i] - numBmp[1].getWidth() / 2 - offsetX, num_y[i] - numBmp[1].getHeight() / 2 - offsetY, paint);
            }

            nn = n % 10;
            numBmp[2] = getBitmap(resin[nn]);
            if (numBmp[2] != null) {
                canvas.drawBitmap(numBmp[2], num_x[i] + numBmp[2].getWidth() / 2 - offsetX, num_y[i] - numBmp[2].getHeight() / 2 - offsetY, paint);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < bup_num; i++) {
            int id = bup_type[i];
            // Skips unused slots and any type with no matching image.
            if (id < 0 || id > 6)
                continue;

            Bitmap temp = typeBup[bup_type[i]];
            if (temp != null) {
                // State 0: every button is drawn with the lock overlay, except those with window
                // number 0 or less.
                if (kaPosType == 0) {
                    canvas.drawBitmap(temp, bup_x[i], bup_y[i], paint);
                    if (bup_index[i] > 0) {
                        canvas.drawBitmap(lockBg, bup_x[i], bup_y[i], paint);
                    }
                } else if (kaPosType == 1) {
                    // The current window gets the animated marker 100 design units above it, plus
                    // its number.
                    if (currentKaToIndex == i) {
                        if (move[moveId] != null) {
                            canvas.drawBitmap(move[moveId], bup_x[i], bup_y[i] - 100 * scaleY, paint);
                        } else {
                            UserInfoUtil.log("move null");
                        }
                        canvas.drawBitmap(temp, bup_x[i], bup_y[i], paint);
                        setNum(i, canvas);
                    } else {
                        // Slots after the current one in array order are drawn locked, and earlier
                        // slots are numbered, so array order stands for window order.
                        if (i > currentKaToIndex) {
                            canvas.drawBitmap(temp, bup_x[i], bup_y[i], paint);
                            if (bup_index[i] > 0) {
                                canvas.drawBitmap(lockBg, bup_x[i], bup_y[i], paint);
                            }
                        } else {
                            canvas.drawBitmap(temp, bup_x[i], bup_y[i], paint);
                            setNum(i, canvas);
                        }
                    }
                } else if (kaPosType == 2) {
                    // State 2: every button shows its number and none are locked.
                    canvas.drawBitmap(temp, bup_x[i], bup_y[i], paint);
                    setNum(i, canvas);
                }
            }
        }
        super.onDraw(canvas);
    }

    private Timer keyTimer;
    private TimerHandler timerHandler;

    /**
     * Fires after 10 ms and then every 100 ms. TimerTask runs on the Timer's own thread, so it
     * posts a Message to timerHandler, which handles it on the looper of the thread that built the
     * view.
     */
    void playMove() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                timerHandler.sendMessage(message);
            }
        };
        keyTimer = new Timer();
        keyTimer.schedule(timerTask, 10, 100);
    }

    void stopTimer() {
        // A cancelled Timer cannot be rescheduled, which is why playMove creates a new one each
        // time.
        if (keyTimer != null)
            keyTimer.cancel();
    }

    class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String id = (String) msg.obj;
            // Wraps after the sixth frame, and invalidate redraws with the new frame.
            moveId++;
            if (moveId > 5)
                moveId = 0;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled; returning true for every event keeps the rest of the
        // gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            for (int i = 0; i < bup_num; i++) {
                // Bounds are exclusive and slots are checked in array order, so the first slot
                // that contains the tap wins.
                if (x > bup_x[i] && x < bup_x[i] + bupWidth) {
                    if (y > bup_y[i] && y < bup_y[i] + bupHeight) {
                        UserInfoUtil.log("bup:" + i);
                        int kaId = bup_index[i];
                        UserInfoUtil.log("currentKa:" + currentKa + " kaId:" + kaId);


                        // A uid of 0 counts as not logged in: positive windows open the login
                        // screen, while window 0 can still play.
                        int uid = ConfigDat.getInstance().getUid();
                        if (uid == 0 && kaId > 0) {
                            UIHelper.jump(context, LoginActivity.class);
                            return true;
                        }

                        // Plays only windows up to currentKa, and uses the window number directly
                        // as the index into videoItems.
                        if (kaId >= 0 && kaId <= currentKa) {
                            if (kaId < videoItems.size()) {
                                VideoItem vi = videoItems.get(kaId);
                                BabySubPageDetailHelper.jumpToPlayVideo(context, vi.getTag(), vi);
                            }
                        }
                        return true;
                    }
                }
            }
            return true;
        }
        return true;
    }
}
