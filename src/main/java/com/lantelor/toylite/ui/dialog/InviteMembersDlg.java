/*
 * Shows a dialog for inviting a family member. show() takes the FamilyMember, presets or unlocks
 * the identity field from its relation code, sizes the window to the screen and shows a guide
 * overlay. Pressing invite checks the identity text, requests an invite code from the server in
 * the background and closes the dialog at once; onHttpAsyncCallBack later receives the code and
 * passes it to send_to_wx_friend. That method reads the parent and current baby nicknames from
 * UserInfoUtil, builds the share link and text, and shares them to a WeChat friend through
 * UMengSocialShareTool.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.FamilyMember;
import com.lantelor.toylite.model.UserBaby;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.umeng.UMengSocialShareTool;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InviteMembersDlg implements OnClickListener,
        OnHttpAsyncCallBackListener {

    private Dialog dialog = null;
    private Activity activity = null;
    /**
     * Set only by show(); set_identity and invite read its relation, so show() must run before any
     * click.
     */
    private FamilyMember familyMember;
    private EditText et_invite_identity;

    public InviteMembersDlg(final Activity activity) {
        this.activity = activity;
    }

    public void show(FamilyMember familyMember) {
        this.familyMember = familyMember;
        dialog = new Dialog(activity, R.style.dialog_style_half_trans);

        View diaView = View.inflate(activity, R.layout.dlg_invite_members, null);
        ImageView iv_cancel = (ImageView) diaView.findViewById(R.id.iv_cancel);
        et_invite_identity = (EditText) diaView.findViewById(R.id.et_invite_identity);
        RelativeLayout rl = (RelativeLayout) diaView.findViewById(R.id.rl);
        Button btn_invite = (Button) diaView.findViewById(R.id.btn_invite);

        // Runs after inflation, once et_invite_identity has been assigned.
        set_identity();

        dialog.setContentView(diaView);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        // Unlike the other dialogs here, the width is the measured screen width rather than
        // MATCH_PARENT.
        lp.width = DensityUtil.getScreenWidth(activity);
        lp.height = DensityUtil.getScreenHeight(activity);
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        dialog.show();

        iv_cancel.setOnClickListener(this);
        btn_invite.setOnClickListener(this);

        GuideDlg.guide_invite(rl);
    }

    // relation 0 lets the user type the identity; 1-6 are fixed family roles
    private void set_identity(){
        int relat = this.familyMember.getRelat();
        if(relat == 0){
            et_invite_identity.setFocusable(true);
            et_invite_identity.setFocusableInTouchMode(true);
        }else{
            et_invite_identity.setFocusable(false);
            et_invite_identity.setFocusableInTouchMode(false);
            // A relation above 6 or below 0 leaves the field not editable and keeps the layout's
            // own text.
            if(1 == relat){
                et_invite_identity.setText("爸爸");
            }else if(2 == relat){
                et_invite_identity.setText("妈妈");
            }else if(3 == relat){
                et_invite_identity.setText("爷爷");
            }else if(4 == relat){
                et_invite_identity.setText("奶奶");
            }else if(5 == relat){
                et_invite_identity.setText("外公");
            }else if(6 == relat){
                et_invite_identity.setText("外婆");
            }
        }
    }

    private void hide() {
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                hide();
                break;
            case R.id.btn_invite:
                invite();
                break;
            default:
                break;
        }
    }

    private void invite(){
        // The relation code is sent as a string alongside the preset or typed identity text.
        int relat = this.familyMember.getRelat();
        String relat_nick = et_invite_identity.getText().toString().trim();
        // Input of only spaces trims to empty and is rejected with a message.
        if(relat_nick.equals("")){
            UIHelper.showMsg(activity,"被邀请人身份不能为空");
        }else{
            HttpAsync async = new HttpAsync(activity);
            async.addOnHttpAsyncCallBackListener(this);
            // request 26: invite family member
            async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.CREATE_INVITE_CODE), String.valueOf(relat), relat_nick);
            hide();
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        int request_code = Integer.parseInt((String)params[0]);
        int rst = Integer.parseInt((String)params[1]);

        switch (request_code){
            case HttpAsync.CREATE_INVITE_CODE:
                if( 1 == rst){
                    // On success params[2] holds the invite code that goes into the share link.
                    String code = (String) params[2];
                    send_to_wx_friend(code);
                }else if( -1 == rst) {
                    UIHelper.showMsg(activity, "邀请失败");
                }else if(-1004 == rst){
                    UIHelper.showServerException(activity);
                }else if(-2 == rst){
                    UIHelper.showJsonException(activity);
                }
                break;
        }
    }


    private void send_to_wx_friend(final String code){
        // Fallback values, kept when the parent info has no nickname or when reading fails before
        // the baby nickname is set.
        String nickname =  "IQ123";
        String bb_nick =  "IQ";

        try {
            JSONObject json = UserInfoUtil.getInstance().getJsonObj("parent_info");
            // The nickname is replaced only when the key is present, so a parent record without it
            // keeps the fallback.
            if(json.has("nickname")){
                nickname = json.getString("nickname");
            }

            int bbid = UserInfoUtil.getInstance().getCurrentBB();
            json = UserInfoUtil.getInstance().getBBobjInList(bbid);
            // The current baby id picks its entry from the list, which is wrapped in UserBaby with
            // the uid to read the baby nickname.
            UserBaby userbaby = new UserBaby(json, ConfigDat.getInstance().getUid());
            bb_nick = userbaby.getBb_nick();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            // the invite is shared even when reading the nicknames failed
            String url_format = "";
            // AppConfig.DEBUG picks the test share host; both formats take the encoded inviter
            // name first and the invite code second.
            if(AppConfig.DEBUG){
                url_format = "http://share-test.example/iqbbinvite?inviter=%s&invitenum=%s";
            }else{
                url_format = "http://share.example/iqbbinvite?inviter=%s&invitenum=%s";
            }
            // Only the nickname is URL-encoded; the code is inserted as received. A nickname such
            // as "a b" becomes "a+b" in the link.
            String url = String.format(url_format, url_encode(nickname), code);

            UMengSocialShareTool shareTool = new UMengSocialShareTool(activity);
            // Title and message use the unencoded nickname; the message also names the baby.
            shareTool.directShareWeixinFriend("来自"+nickname+"的邀请", nickname+"邀请您一起分享"+bb_nick+"宝宝的成长数据，点击接受邀请吧！",url);
        }
    }

    /**
     * Form-encodes the text as UTF-8, turning spaces into "+"; UTF-8 is supported on every Java
     * platform, so the fallback that returns s unchanged is not expected to run.
     */
    private static String url_encode(String s){
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

}
