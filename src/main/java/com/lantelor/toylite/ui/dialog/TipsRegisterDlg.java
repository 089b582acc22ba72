/*
 * Shows a centered, full-width prompt dialog with two buttons. Register opens the login screen and
 * closes the dialog, and cancel only closes it. The object is the click listener for both buttons,
 * so clicks only arrive after show() has built the dialog. hide() clears the dialog field, so a
 * later show() creates a fresh one.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.utils.DensityUtil;

public class TipsRegisterDlg implements View.OnClickListener {
    private Dialog dialog = null;
    private Activity activity = null;

    public TipsRegisterDlg(final Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // 创建自定义样式dialog
        dialog = new Dialog(activity, R.style.dialog_style_half_trans);

        View diaView = View.inflate(activity, R.layout.dlg_tips_register, null);
        Button btn_cancel = (Button) diaView.findViewById(R.id.btn_cancel);
        Button btn_register = (Button) diaView.findViewById(R.id.btn_register);

        dialog.setContentView(diaView);

        dialog.setCancelable(true); // 可按返回键关闭

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框的布局属性

        dialogWindow.setGravity(Gravity.CENTER); // 居中显示
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        // Width fills the parent, but height is set to the screen height reported by DensityUtil
        // instead of MATCH_PARENT.
        lp.height = DensityUtil.getScreenHeight(activity); // 高度
        lp.alpha = 1.0f; // 透明度

        dialogWindow.setAttributes(lp); // 将属性设置给窗口
        dialog.show(); // 显示对话框

        // Both buttons route back to onClick, which tells them apart by view id.
        btn_cancel.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    /**
     * The null check plus clearing the field means repeated calls do nothing after the first.
     */
    private void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // The login screen is started before the dialog is dismissed.
                UIHelper.jump(activity, LoginActivity.class);
                hide();
                break;
            case R.id.btn_cancel:
                hide();
                break;
        }
    }
}
