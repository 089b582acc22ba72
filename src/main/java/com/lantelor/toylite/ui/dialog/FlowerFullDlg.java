/*
 * Shows a cancelable full-screen notice from the flower-full layout with a single close icon;
 * show() creates a fresh Dialog each time and hide() dismisses it and clears the field.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;

public class FlowerFullDlg implements View.OnClickListener{
    private Dialog dialog = null;
    private Activity activity = null;

    public FlowerFullDlg(final Activity activity) {
        this.activity = activity;
    }

    public void show() {

        dialog = new Dialog(activity, R.style.dialog_style_half_trans);

        View diaView = View.inflate(activity, R.layout.activity_flower_full, null);
        ImageView iv_cancel = (ImageView) diaView.findViewById(R.id.iv_cancel);
        dialog.setContentView(diaView);
        // Back also dismisses the dialog; in that case the field still points to the dismissed
        // dialog until hide() or show() runs again.
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window is as tall as the measured screen and full width, so the notice covers the
        // whole screen.
        lp.height = DensityUtil.getScreenHeight(activity);
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        dialog.show();

        iv_cancel.setOnClickListener(this);
    }

    private void hide() {
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the close icon has this listener, so no other view reaches the handler.
            case R.id.iv_cancel:
                hide();
                break;
        }
    }
}
