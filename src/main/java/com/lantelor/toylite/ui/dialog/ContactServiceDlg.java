/*
 * Shows a full-screen contact dialog whose button opens a group card in the QQ client through an
 * mqqapi deep link and copies the group number to the clipboard. show() builds the dialog and
 * routes its close icon and button to onClick. Before launching, isQQClientAvailable scans the
 * installed packages; when the client is missing only a message is shown and the dialog stays
 * open. After a launch the dialog is dismissed through hide(), which also clears the field.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.utils.DensityUtil;

import java.util.List;

public class ContactServiceDlg implements View.OnClickListener{
    /**
     * Null whenever no dialog is open; hide() relies on this to ignore repeat calls.
     */
    private Dialog dialog = null;
    private Activity activity = null;

    public ContactServiceDlg(final Activity activity) {
        this.activity = activity;
    }

    public void show() {

        dialog = new Dialog(activity, R.style.dialog_style_half_trans);

        View diaView = View.inflate(activity, R.layout.dlg_contact_service, null);
        ImageView iv_cancel = (ImageView) diaView.findViewById(R.id.iv_cancel);
        Button btn_open_qq = (Button) diaView.findViewById(R.id.btn_open_qq);

        TextView tv_content = (TextView) diaView.findViewById(R.id.tv_content);
        // Fake bold makes the paint draw the content text bold without needing a bold typeface.
        tv_content.getPaint().setFakeBoldText(true);    //加粗

        dialog.setContentView(diaView);
        dialog.setCancelable(true);
        // Centred, full width and as tall as the measured screen, so the dialog covers the whole
        // screen.
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = DensityUtil.getScreenHeight(activity);
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        dialog.show();

        iv_cancel.setOnClickListener(this);
        btn_open_qq.setOnClickListener(this);
    }

    private void hide() {
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    // copies the service QQ group number to the clipboard
    void copyToClipboar(){
        ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = "100000001";
        // The clip is labelled "text"; setPrimaryClip replaces whatever the clipboard held before.
        ClipData myClip = ClipData.newPlainText("text", text);
        myClipboard.setPrimaryClip(myClip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_cancel:
                hide();
                break;
            case R.id.btn_open_qq:
                // Checking first matters because startActivity throws ActivityNotFoundException
                // when no installed app handles the URI; the break leaves the dialog open.
                if(!isQQClientAvailable(activity)){
                    UIHelper.showMsg(activity,"请先安装QQ客户端");
                    break;
                }

                String url="mqqapi://card/show_pslcard?src_type=internal&version=1&uin=100000001&card_type=group&source=qrcode";
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // The copy runs after the launch is requested, then hide() closes the dialog.
                copyToClipboar();
                hide();
                break;
        }
    }

    /**
     * Compares each installed package name exactly and returns true on the first match; a null or
     * empty list gives false. Flags 0 asks for no extra package details.
     */
    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if(pinfo != null){
            for(int i=0; i<pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mobileqq")){
                    return true;
                }
            }
        }
        return false;
    }
}
