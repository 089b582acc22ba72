/*
 * Shows a form for a baby's name, sex and birthday, the parent's role and a square avatar, and
 * sends them to the server. Two bottom panels, one to choose the avatar source and one holding a
 * date picker, start shifted down by their own measured height; ValueAnimator slides them in and
 * out, and a mask view closes them when tapped. The avatar goes from a gallery pick or camera
 * capture to a system crop into a fixed file, is decoded, saved as the temp file, renamed to
 * uid_bbid.jpg and uploaded by BabyLogoTool, with onActivityResult request codes chaining each
 * step. The OK button checks the picker date, starts an optional parent-gender update on a pool
 * thread, and sends the baby edit; its JSON reply reaches MyHandler, which closes the screen on
 * errno 0. Form state lives in fields (parent, sex, birthDay, name) that the click handlers set
 * and editBaby reads.
 */
package com.lantelor.toylite.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.LogoView;
import com.lantelor.toylite.ui.customviews.picker.DatePicker;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.utils.BabyLogoTool;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LoginOkRequestUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tappable view, so onClick dispatches on the
 * view id.
 */
public class CreateNewBabyActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private TextView headerBup;

    private TextView photoBup;
    private TextView cameraBup;
    private LogoView bbLogo;
    /**
     * True while the avatar panel is shown; onClick checks it so a tap on the logo while open does
     * not restart the slide-in.
     */
    private boolean logoSelectFlag = false;
    private boolean dateSelectFlag = false;
    private FrameLayout logoSelectMask;
    private LinearLayout logoSelectLayout;
    /**
     * Measured panel height in pixels, 0 until the runnable posted in initViews runs; it is both
     * the hidden translation and the start or end value of the animation.
     */
    private float logoSelectHeight = 0;
    private FrameLayout dateSelectMask;
    private LinearLayout dateSelectLayout;
    private float dateSelectHeight = 0;
    private DatePicker dp;
    private LinearLayout matherBup;
    private LinearLayout fatherBup;
    private ImageView matherSelect;
    private ImageView fatherSelect;
    /**
     * 0 is mother and 1 is father, as set by selectParentSex; editParent sends nothing while it is
     * 0.
     */
    private int parent = 0;
    private LinearLayout boyBup;
    private LinearLayout girlBup;
    private ImageView boySelect;
    private ImageView girlSelect;
    private LinearLayout selectBirthday;
    private EditText bbName;
    private TextView bbBirthday;
    private TextView okBup;

    private String name = "IQ";
    /**
     * 1 is boy and 0 is girl, as onClick passes them; the default is boy.
     */
    private int sex = 1;
    /**
     * Overwritten only when the date mask is tapped, so it can differ from the picker's current
     * value.
     */
    private String birthDay = "2016-01-01";


    private String logoName = "";
    private String logoPath = "";
    /**
     * Shared temp image name: both the camera output and the cropped bitmap are written here
     * before namePhoto renames the file.
     */
    private String tempName = "";
    private int uid = 0;
    private int bbId = 0;
    private BabyLogoTool logoUpload;
    private Bitmap logo;
    /**
     * Crop output target, set in startPhotoZoom; a RESULT_REQUEST_CODE result is read only when
     * this is non-null.
     */
    private Uri uritempFile;
    /**
     * Request codes that onActivityResult switches on to carry the pick, crop and display steps
     * forward.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * Concatenation of the default name, sex and birthday ("IQ" + 1 + "2016-01-01"); editBaby
     * treats an equal string as nothing changed.
     */
    private String checkBBStr = "IQ12016-01-01";

    private OKHttpUtil http = new OKHttpUtil();
    /**
     * Built during field initialisation on the UI thread, so its messages are handled on the main
     * looper and it can touch views.
     */
    private MyHandler handler = new MyHandler();
    @Override
    protected void initLayout() {
        setContentView(R.layout.create_new_bb);
    }

    @Override
    protected void initVariables() {
        context=CreateNewBabyActivity.this;
        uid = ConfigDat.getInstance().getUid();
        bbId = UserInfoUtil.getInstance().getCurrentBB();
        // With uid 7 and current baby 2 these give "7_2.jpg" and "7_temp.jpg".
        logoName = uid + "_" + bbId + ".jpg";
        tempName = uid + "_temp.jpg";
        // Per-user image directory under SDCardUtil.SD_PATH; saveBitmapToFile creates it when
        // missing.
        logoPath = SDCardUtil.SD_PATH + "/toylite/" + uid + "/image/";
        logoUpload = new BabyLogoTool();
        // Clears the register value in ConfigDat and persists it at once through save().
        ConfigDat.getInstance().setRegister(0);
        ConfigDat.getInstance().save();
    }

    @Override
    protected void initViews() {
        headerBup = ((TextView) findViewById(R.id.headerBup));
        bbLogo = ((LogoView) findViewById(R.id.bbLogo));
        matherBup = ((LinearLayout) findViewById(R.id.matherBup));
        fatherBup = ((LinearLayout) findViewById(R.id.fatherBup));
        boyBup = ((LinearLayout) findViewById(R.id.boyBup));
        girlBup = ((LinearLayout) findViewById(R.id.girlBup));
        matherSelect = ((ImageView) findViewById(R.id.matherSelect));
        fatherSelect = ((ImageView) findViewById(R.id.fatherSelect));
        boySelect = ((ImageView) findViewById(R.id.boySelect));
        girlSelect = ((ImageView) findViewById(R.id.girlSelect));
        bbName = ((EditText) findViewById(R.id.bbName));
        selectBirthday = ((LinearLayout) findViewById(R.id.selectBirthday));
        bbBirthday = ((TextView) findViewById(R.id.bbBirthday));
        okBup = ((TextView) findViewById(R.id.okBup));

        headerBup.setOnClickListener(this);
        bbLogo.setOnClickListener(this);
        matherBup.setOnClickListener(this);
        fatherBup.setOnClickListener(this);
        boyBup.setOnClickListener(this);
        girlBup.setOnClickListener(this);
        selectBirthday.setOnClickListener(this);
        okBup.setOnClickListener(this);

        logoSelectMask = ((FrameLayout) findViewById(R.id.logoSelectMask));
        logoSelectLayout = ((LinearLayout) findViewById(R.id.logoSelectLayout));
        logoSelectMask.setOnClickListener(this);
        // Height is only known after layout, so the measurement is posted; moving the panel down
        // by its own height holds it below its laid-out place until showLogoSelect animates it
        // back to 0.
        logoSelectLayout.post(new Runnable() {
            @Override
            public void run() {
                logoSelectHeight = logoSelectLayout.getMeasuredHeight();
                logoSelectLayout.setTranslationY(logoSelectHeight);
            }
        });
        dateSelectMask = (FrameLayout) findViewById(R.id.dateSelectMask);
        dateSelectLayout = (LinearLayout) findViewById(R.id.dateSelectLayout);
        dateSelectMask.setOnClickListener(this);
        dateSelectLayout.post(new Runnable() {
            @Override
            public void run() {
                dateSelectHeight = dateSelectLayout.getMeasuredHeight();
                dateSelectLayout.setTranslationY(dateSelectHeight);
            }
        });
        photoBup= (TextView) findViewById(R.id.photoBup);
        cameraBup= (TextView) findViewById(R.id.cameraBup);
        photoBup.setOnClickListener(this);
        cameraBup.setOnClickListener(this);
        dp = (DatePicker) findViewById(R.id.datepicker);
        // Initial picker date; birthDay keeps its own "2016-01-01" default until the date mask is
        // tapped.
        dp.setDate(2016, 1, 1);

    }

    @Override
    protected void loadData() {
        
    }
    //判断并设置妈妈，爸爸
    void selectParentSex(int flag) {
        // The stored value is what editParent sends as gender; the two indicator images are
        // swapped so just one shows the selected drawable.
        parent = flag;
        if (flag == 0) {
            matherSelect.setImageResource(R.drawable.createbaby_button_selec);
            fatherSelect.setImageResource(R.drawable.babyinformation_rad_nor);
        } else {
            matherSelect.setImageResource(R.drawable.babyinformation_rad_nor);
            fatherSelect.setImageResource(R.drawable.createbaby_button_selec);
        }
    }
   //设置宝宝性别
    void selectBabySex(int flag) {
        // The stored value is sent as gender by editBaby and is part of the unchanged-defaults
        // check.
        sex = flag;
        if (flag == 0) {
            girlSelect.setImageResource(R.drawable.createbaby_button_selec);
            boySelect.setImageResource(R.drawable.babyinformation_rad_nor);
        } else {
            girlSelect.setImageResource(R.drawable.babyinformation_rad_nor);
            boySelect.setImageResource(R.drawable.createbaby_button_selec);
        }
    }
    //修改家长信息
    void editParent() {
        // Mother (0), which includes never choosing a parent, sends no request.
        if (parent == 0) {
            return;//不做处理
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", uid);
            obj.put("gender", parent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON is Base64-encoded, then URL-encoded on the worker thread, because Base64 output
        // can hold '+', '/', '=' and, with the DEFAULT flag, line breaks that would break a query
        // string.
        final String infoStr = Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT);//转换传参
        // The request runs apart from the rest of the save: parent info is refreshed only when
        // checkResult returns 0, and an IOException is just logged, never reaching the UI or
        // holding back editBaby.
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String info = URLEncoder.encode(infoStr, "UTF-8");
                    String result = http.get(Constants.getBaseUrl_10080() + "itf/user/edit_user_info.php?info=" + info);
                    int code = UserInfoUtil.getInstance().checkResult(result);
                    if (code == 0) {
                        LoginOkRequestUtil.getInstance().getParentInfo();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

    }
    //显示头像选择
    void showLogoSelect(boolean flag) {
        // Opening makes the mask visible first and animates translation from the height to 0;
        // closing animates 0 to the height, and the listener hides the mask only once the value
        // reaches the full height.
        logoSelectFlag=flag;
        ValueAnimator animator;
        if (flag) {
            logoSelectMask.setVisibility(View.VISIBLE);
            animator = ValueAnimator.ofFloat(logoSelectHeight, 0f);
        } else {
            animator = ValueAnimator.ofFloat(0f, logoSelectHeight);
        }
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                logoSelectLayout.setTranslationY((float) animation.getAnimatedValue());
                if ((float) animation.getAnimatedValue() >= logoSelectHeight&&!flag ) {
                    logoSelectMask.setVisibility(View.GONE);
                }
            }
        });
    }
    //检查生日日期
    boolean checkDate() {
        // Returns true only when the picker date is strictly earlier than now. The parsed date is
        // midnight, so today counts as valid, a future date gives false, and a parse failure also
        // leaves false.
        boolean flag = false;
        String date = this.dp.getDate();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(date);
            Date dt2 = new Date();
            if (dt1.getTime() > dt2.getTime()) {//输入的时间大于当前时间
                flag = false;
            } else if (dt1.getTime() < dt2.getTime()) {
                flag = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return flag;
    }
    //显示日期选择
    void showDateSelect(boolean flag) {
        // Same slide and mask handling as showLogoSelect, applied to the date panel.
        dateSelectFlag = flag;
        ValueAnimator animator;
        if (flag) {
            dateSelectMask.setVisibility(View.VISIBLE);
            animator = ValueAnimator.ofFloat(dateSelectHeight, 0f);
        } else {
            animator = ValueAnimator.ofFloat(0f, dateSelectHeight);
        }
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dateSelectLayout.setTranslationY((float) animation.getAnimatedValue());
                if ((float) animation.getAnimatedValue() >= dateSelectHeight &&!flag) {
                    dateSelectMask.setVisibility(View.GONE);
                }
            }
        });
    }

    //隐藏键盘管理
    public void hideInputManager() {
        // Waits 100 ms on a Timer thread, then hides the keyboard for bbName's window; the timer
        // cancels itself after its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(bbName.getWindowToken(), 0);
                timer.cancel();
            }
        }, 100);
    }
    //编辑
    void editBaby() {
        // The name is read from the EditText at submit time, but birthDay is the value last
        // committed by tapping the date mask, not dp.getDate().
        this.name = bbName.getText().toString();
        String str=this.name+this.sex+birthDay;
        // The baby's existing score and jsondata are read and sent back with the edit, so the
        // request carries them alongside the new fields.
        int score = UserInfoUtil.getInstance().getBBscore(this.bbId);
        JSONObject jsonData = UserInfoUtil.getInstance().getBBjsonData(bbId);
        // Unchanged defaults skip the network: a built {errno:0} is posted to the same handler so
        // the success path (dialog, list refresh, finish) still runs. Name "IQ", boy (1) and an
        // uncommitted date give "IQ12016-01-01", which matches.
        if (checkBBStr.equals(str)) {
            Message message=Message.obtain();
            try {
                message.obj = new JSONObject("{errno:0}");
                handler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", uid);
                obj.put("bbid", bbId);
                obj.put("bb_nick", this.name);
                obj.put("gender", this.sex);
                obj.put("birthday", this.birthDay);
                obj.put("score", score);
                obj.put("jsondata", jsonData);
                String infoStr = obj.toString();
                // editBB is given the handler; MyHandler expects msg.obj to be a JSONObject with
                // an errno field.
                UserInfoUtil.getInstance().editBB(infoStr, handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //处理选图、拍照和裁剪的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, capture or crop is ignored and the panel stays as it was.
        if(resultCode==RESULT_CANCELED)
        {
            ;
        }
        else
        {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // Gallery result: the picked content Uri goes straight to cropping.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // The camera image is at the file fromCamera passed as EXTRA_OUTPUT, so that
                    // file is cropped rather than anything in data.
                    File tempFile = new File(logoPath, tempName);
                    startPhotoZoom(Uri.fromFile(tempFile));
                    break;
                case RESULT_REQUEST_CODE:
                    Log.v("yong","save photo");
                    if (uritempFile!=null) {
                        getImageToView();
                    }
                    break;
            }
        }



        super.onActivityResult(requestCode, resultCode, data);
    }
//照片剪裁
    void startPhotoZoom(Uri uri) {
        Log.v("yong", "zoom photo0");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        int w_h = DensityUtil.dip2px(this, 150);
        intent.putExtra("outputX", w_h);
        intent.putExtra("outputY", w_h);

        // The crop writes to a fixed small.jpg at the external storage root; the Uri is kept in
        // uritempFile so the RESULT_REQUEST_CODE branch knows where to read.
        uritempFile = Uri.parse("file://" + "/" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");
        intent.putExtra("output", uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }
    //获取图片显示
    void getImageToView() {
        try {
            // Decodes through the ContentResolver; a missing file throws FileNotFoundException and
            // undecodable data gives a null bitmap, and in both cases the screen is left
            // unchanged.
            InputStream in = getContentResolver().openInputStream(uritempFile);
            try {
                logo = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (logo != null) {
                // The panel closes first; the bitmap is written to the temp path and then handed
                // to namePhoto to rename and upload, and an IOException while saving skips the
                // upload.
                showLogoSelect(false);
                try {
                    UserInfoUtil.log("logo path:" + logoPath + tempName);
                    saveBitmapToFile(logo, logoPath + tempName);
                    namePhoto(bbId);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.v("yong", "save photo error0");
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }
    //保存图片
    void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
        BufferedOutputStream os = null;
        try {
            File file = new File(path);
            // The parent directory is the text before the last separator, so
            // ".../toylite/7/image/7_temp.jpg" gives ".../toylite/7/image", which mkdirs creates
            // when absent.
            int end = path.lastIndexOf(File.separator);
            String _filePath = path.substring(0, end);
            File filePath = new File(_filePath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            file.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(file));
            // JPEG at quality 100, the highest setting; the finally block closes the stream even
            // when an exception is thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }
    //照片命名显示
    void namePhoto(int bb_id) {
        final File file = new File(logoPath + tempName);
        final String newName = uid + "_" + bb_id + ".jpg";
        // When the temp file is missing, nothing is renamed or uploaded and no message is shown.
        if (file.exists()) {
            // The temp file is renamed to uid_bbid.jpg (uid 25, baby 3 gives "25_3.jpg") first,
            // since upload_logo sends the file under that name.
            file.renameTo(new File(logoPath + newName));
            logoUpload.upload_logo(uid, bb_id, new BabyLogoTool.UploadCallBack() {
                @Override
                public void onComplete(int state, String url) {
                    Log.v("yong", "logo upload：" + state);
                    // Only on state 1 is the picture shown in the logo view. On any other state a
                    // toast asks to retry later.
                    if (state == 1) {
                        // Shows the bitmap decoded in getImageToView, held in the logo field,
                        // rather than reloading the uploaded file.
                        bbLogo.setImageBitmap(logo);
                    } else {
                        Toast.makeText(context, "头像上传失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    //从相册选择
    void fromPhoto() {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_PICK);
        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
    }
    //拍照
    void fromCamera() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to logoPath/tempName, the file onActivityResult later
        // hands to the crop.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(logoPath, tempName)));
        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    }
//保存
    void infoSave() {
        // A date not strictly before now shows a dialog and stops, so neither request is sent.
        if(!checkDate())
        {
            DialogHelp.getMessageDialog(CreateNewBabyActivity.this,"宝宝生日不能超出当前日期！").show();
            return;
        }
        // editParent runs on its own thread; closing the screen depends only on the editBaby reply
        // reaching MyHandler.
        editParent();
        editBaby();
    }
    //单击
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerBup:
                finish();
                break;
            case R.id.logoSelectMask:
                showLogoSelect(false);
                break;
            case R.id.photoBup:
                fromPhoto();
                break;
            case R.id.cameraBup:
                fromCamera();
                break;
            case R.id.dateSelectMask:
                // Tapping the date mask is the only way the chosen date reaches birthDay and the
                // label; it also closes the panel.
                birthDay = dp.getDate();
                bbBirthday.setText(dp.getDate());
                showDateSelect(false);
                break;
            case R.id.bbLogo:
                // The guard keeps a tap while the panel is open from replaying the slide-in.
                if(!logoSelectFlag)
                {
                    showLogoSelect(true);
                }
                break;
            case R.id.matherBup:
                selectParentSex(0);
                break;
            case R.id.fatherBup:
                selectParentSex(1);
                break;
            case R.id.selectBirthday:
                if(!dateSelectFlag)
                {
                    // The name field's keyboard is dismissed before the date panel slides in.
                    hideInputManager();
                    showDateSelect(true);
                }
                break;
            case R.id.boyBup:
                // Boy is 1 and girl is 0, matching the sex default of 1.
                selectBabySex(1);
                break;
            case R.id.girlBup:
                selectBabySex(0);
                break;
            case  R.id.okBup:
                infoSave();
                break;
        }
    }

    /**
     * Receives edit results, either the real reply from editBB or the built one from editBaby.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            JSONObject obj = (JSONObject) msg.obj;
            int arg1 = msg.arg1;
            int errno;
            try {
                // A message without an int errno is logged and dropped, and the screen stays open.
                errno = obj.getInt("errno");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            UserInfoUtil.log("obj str:" + obj.toString());
            // errno 0 shows a success dialog, refreshes the baby list through LoginOkRequestUtil
            // and finishes; any other value shows a network error dialog and keeps the form for
            // another try.
            if(errno==0)
            {
                DialogHelp.getMessageDialog(context,"创建成功！").show();

                LoginOkRequestUtil.getInstance().getBBList();
                CreateNewBabyActivity.this.finish();
            }
            else
            {
                DialogHelp.getMessageDialog(context,"网络异常，请稍后再试！").show();
            }

        }
    }
}
