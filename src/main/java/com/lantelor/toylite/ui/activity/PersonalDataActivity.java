/*
 * Displays and edits the user's profile: avatar, nickname, bound phone number and logout. Changing
 * the avatar takes three steps. A photo picker returns a path, a system crop activity writes a
 * square JPEG named <uid>.jpg under external storage, and onActivityResult then starts
 * upload_user_logo. That method uploads <uid>.jpg from the toylite folder under SDCardUtil.SD_PATH
 * on the shared thread pool and reports back to a UI-thread Handler. On success the file is copied
 * into the uid's image folder and the avatar is reloaded from the server; on failure the temp file
 * is deleted. Nickname and phone are read from stored user info on every resume, and logout is an
 * HttpAsync request answered in onHttpAsyncCallBack.
 */
package com.lantelor.toylite.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonalDataActivity extends BaseActivity implements View.OnClickListener, OnHttpAsyncCallBackListener {

    /**
     * Request code for the photo picker; REQUEST_PIC_CUT is the code passed when the crop is
     * started.
     */
    private static final int PICK_PHOTO = 1;
    private static final int REQUEST_PIC_CUT = 25;

    private ImageView iv_back;
    private TextView tv_title;

    private LinearLayout ll_user_logo, ll_user_nickname, ll_bind_phonenumber;
    private ImageView iv_user_logo;//头像
    private TextView tv_user_nickname,lbl_bind_phonenumber;//帐号名
    private TextView tv_phonenumber;//手机号

    private TextView tv_logout;//退出登录

    /**
     * Uri the crop activity is told to write to. It is set in startPhotoZoom, and a RESULT_OK
     * result starts the upload only when it is non-null.
     */
    private Uri userLogoCutTempFile;

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.activity_personal_data);
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        ll_user_logo = (LinearLayout) findViewById(R.id.ll_user_logo);
        iv_user_logo = (ImageView) findViewById(R.id.iv_user_logo);

        ll_user_nickname = (LinearLayout) findViewById(R.id.ll_user_nickname);
        tv_user_nickname = (TextView) findViewById(R.id.tv_user_nickname);

        ll_bind_phonenumber = (LinearLayout) findViewById(R.id.ll_bind_phonenumber);
        lbl_bind_phonenumber = (TextView) findViewById(R.id.lbl_bind_phonenumber);
        tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);

        tv_logout = (TextView) findViewById(R.id.tv_logout);

        iv_back.setOnClickListener(this);
        ll_user_logo.setOnClickListener(this);
        ll_user_nickname.setOnClickListener(this);
        ll_bind_phonenumber.setOnClickListener(this);
        tv_logout.setOnClickListener(this);

        set_title();

        set_user_logo(true);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the stored info on each resume means that a nickname or phone saved on
        // EditUserNicknameActivity or BindPhoneActivity appears on return, provided those screens
        // update the stored "parent_info".
        set_user_nickname();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_user_logo:
                set_photo_picker();
                break;
            case R.id.ll_user_nickname:
                UIHelper.jump(this, EditUserNicknameActivity.class);
                break;
            case R.id.ll_bind_phonenumber:
                bind();
                break;
            case R.id.tv_logout:
                logout();
                break;
        }
    }

    private void bind(){
        UIHelper.jump(this, BindPhoneActivity.class);
    }
    /**
     * 设置标题
     */
    private void set_title(){
        tv_title.setText("个人资料");
    }

    /**
     * 设置头像
     */
    private void set_user_logo(boolean is_cache){
        // A uid of 0 or less shows the bundled default image without any request.
        int uid = ConfigDat.getInstance().getUid();
        if(uid<=0){
            iv_user_logo.setImageResource(R.drawable.personal_user);
        }else{
            String url_format = Constants.getBaseUrl_10080()+"itf/user/get.php?uid=%s&fn=%s&date=%s";
            String filename = uid+".jpg";
            // The current time string goes into the date parameter, so each call builds a new URL.
            // Glide, which caches by URL, therefore fetches again instead of showing an earlier
            // copy. The placeholder also stands in on load errors.
            String url = String.format(url_format, String.valueOf(uid), filename, new Date().toString());
            Glide.with(this).load(url).placeholder(R.drawable.personal_user).error(R.drawable.personal_user).into(iv_user_logo);
        }
    }

    /**
     * 设置用户昵称
     */
    private void set_user_nickname(){
        try {
            String pName = "";
            String phone = "";
            JSONObject json = UserInfoUtil.getInstance().getJsonObj("parent_info");
            // A missing object or missing keys leave the empty defaults, so the nickname is blank
            // and the phone row shows the not-bound text.
            if(json!=null && json.has("nickname")){
                pName = json.getString("nickname");
            }
            if(json!=null && json.has("phone")){
                phone = json.getString("phone");
            }
            tv_user_nickname.setText(pName);
            if(phone.equals("")){
                tv_phonenumber.setText("未绑定手机号");
            }else{
                tv_phonenumber.setText(phone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择头像照片
     */
    private void set_photo_picker() {
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setSelectModel(SelectModel.SINGLE);
        intent.setShowCarema(true); // 是否显示拍照
        // In SINGLE mode the picker returns its choice in the "select_result" extra, which
        // onActivityResult reads.
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO) {
            if (resultCode == RESULT_OK && data != null) {
                // Only the first path is used, and it goes to the crop step rather than straight
                // to upload.
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                if(paths.size()>0){
                    File file = new File(paths.get(0));
                    Uri uri = Uri.fromFile(file);
                    //裁剪图片
                    startPhotoZoom(uri);
                }
            }
        }else if(resultCode==REQUEST_PIC_CUT){
        }else if(resultCode==RESULT_OK){
            // Reached for a request code other than PICK_PHOTO that returns RESULT_OK, which
            // includes the crop result. The upload runs only after startPhotoZoom has set the
            // target Uri.
            if(userLogoCutTempFile!=null){
                upload_user_logo();
            }
        }
    }

    void startPhotoZoom(Uri uri) {
        Log.v("crop","zoom photo0");
        // Builds a crop request with a 1:1 aspect, an output size of 150 dp converted to pixels,
        // and a JPEG written to the EXTRA_OUTPUT Uri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        int w_h = DensityUtil.dip2px(this, 150);
        intent.putExtra("outputX",w_h);
        intent.putExtra("outputY", w_h);

        // The crop output goes to <external storage>/toylite/<uid>.jpg. Its folder is created
        // first because the crop activity writes into it.
        File fp = new File(Environment.getExternalStorageDirectory().getPath()+"/toylite/"+ ConfigDat.getInstance().getUid() +".jpg");
        if(!fp.getParentFile().exists()){
            fp.getParentFile().mkdirs();
        }

        userLogoCutTempFile = Uri.parse("file:///"+Environment.getExternalStorageDirectory().getPath()+"/toylite/"+ ConfigDat.getInstance().getUid() +".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, userLogoCutTempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_PIC_CUT);
    }

    /**
     * 上传头像
     */
    private void upload_user_logo(){
        // pd and handler are final so that the Handler and the background Runnable can use them.
        // The dialog is dismissed on any message.
        final ProgressDialog pd = DialogHelp.getWaitDialog(this, "正在保存...");
        pd.show();

        // The Handler is created in onActivityResult's call chain, on the UI thread, so
        // handleMessage can show messages and touch views. The background task posts its result
        // code as msg.what.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                pd.dismiss();
                switch (msg.what) {
                    // -1 covers every failure from the upload method, and the temp JPEG is deleted
                    // so that the crop is not kept.
                    case -1:
                        UIHelper.showMsg(PersonalDataActivity.this, "修改失败");
                        //删除缓存
                        File tempFile = new File(SDCardUtil.SD_PATH+"/toylite/"+ConfigDat.getInstance().getUid()+".jpg");
                        if(tempFile!=null && tempFile.exists()){
                            tempFile.delete();
                        }
                        break;
                    case 1:
                        UIHelper.showMsg(PersonalDataActivity.this, "修改成功");
                        // On 1 the file is copied into the uid folder, the temp is removed and the
                        // avatar is reloaded.
                        save_user_logo();
                        break;
                }
            }
        };
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                    String path = SDCardUtil.SD_PATH + "/toylite/";
                    int uid = ConfigDat.getInstance().getUid();
                    String filename = uid + ".jpg";
                    // This is a blocking network call, which is why it runs on the thread pool
                    // instead of the UI thread.
                    int suc = upload_user_logo(uid, path, filename);
                    Message msg = handler.obtainMessage(suc, null);
                    handler.sendMessage(msg);
            }
        });
    }

    /**
     *上传用户头像
     */
    public int upload_user_logo(int uid, String path, String filename) {
        // Starts as failure. Only a non-empty response that parses as JSON with errno 0 turns it
        // into 1. An IOException, a null or empty body, unparseable JSON or a missing errno key
        // all leave -1.
        int suc = -1;
        try {
            String url = Constants.getBaseUrl_10080()+"itf/user/put.php";
            Map<String, String> rawParams = new HashMap<String, String>();
            rawParams.put("uid", String.valueOf(uid));

            LogUtil.record(Constants.TAG, "upload_user_logo:" + uid);
            LogUtil.record(Constants.TAG, "upload_user_path:" + path);
            LogUtil.record(Constants.TAG, "upload_user_filename:" + filename);
            // Sends the uid as a form field together with the file at path plus filename.
            String responseText = OKHttpUtil.upload(url, rawParams, path, filename);
            LogUtil.record(Constants.TAG, "upload_bb_logo:" + responseText);
            if (responseText != null && !responseText.equals("")) {
                try {
                    JSONObject obj = new JSONObject(responseText);
                    int errno = obj.getInt("errno");
                    if(errno==0){
                        suc = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            return suc;
        }
    }

    /**
     * 保存用户头像
     */
    private void save_user_logo() {
        int uid = ConfigDat.getInstance().getUid();
        // The source is the file the upload just read, and the destination adds a <uid>/image/
        // folder. For example, uid 42 copies toylite/42.jpg to toylite/42/image/42.jpg under
        // SD_PATH.
        String src_path = SDCardUtil.SD_PATH + "/toylite/" + ConfigDat.getInstance().getUid() + ".jpg";
        String des_path = SDCardUtil.SD_PATH + "/toylite/" + uid + "/image/" + ConfigDat.getInstance().getUid() + ".jpg";

        File fp = new File(src_path);
        if (!fp.getParentFile().exists()) {
            fp.getParentFile().mkdirs();
        }

        try {
            // fileCopy does nothing when the source is missing, so the delete, the flag and the
            // reload below still run in that case. An IOException skips all of them.
            fileCopy(src_path, des_path);

            File tempFile = new File(src_path);
            tempFile.delete();

            //修改头像时标注
            AppConfig.parentLogoChange = true;

            // Reloads the avatar with a new time-stamped URL so that the uploaded image is
            // fetched.
            set_user_logo(false);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //复制文件
    private void fileCopy(String src_path, String des_path) throws IOException {
        File dbf=new File(src_path);
        File dbb=new File(des_path);
        if(dbf.exists()){
            if(!dbb.getParentFile().exists()){
                dbb.getParentFile().mkdirs();
            }
            // FileOutputStream replaces any existing file at des_path, so a repeated save
            // overwrites the earlier copy.
            FileChannel inChannel = new FileInputStream(dbf).getChannel();
            FileChannel outChannel = new FileOutputStream(dbb).getChannel();
            try {
                // Copies the whole file from offset 0. A copy error is passed to the caller, and
                // both channels are still closed.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            finally {
                if (inChannel != null){
                    inChannel.close();
                }
                if (outChannel != null){
                    outChannel.close();
                }
            }
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // A network state of 0 is treated as offline, and no request is sent.
        if (CheckNetStateUtil.getNetState(this) == 0) {
            UIHelper.showNotInternet(this);
        } else {
            HttpAsync async = new HttpAsync(this);
            async.addOnHttpAsyncCallBackListener(this);
            async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.LOGOUT_PHP));
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // Only code 14 is handled, and the result field is parsed only inside that case.
        int type = Integer.parseInt((String) params[0]);
        switch (type) {
            case 14:
                int rst = Integer.parseInt((String) params[1]);
                // rst 1 shows the message and closes this screen. Any other value keeps the user
                // here with an error message.
                if (1 == rst) {
                    UIHelper.showMsg(this, "已退出登录");
                    finish();
                } else {
                    UIHelper.showMsg(this, "网络异常，退出登录失败!");
                }
                break;
            default:
                break;
        }
    }
}
