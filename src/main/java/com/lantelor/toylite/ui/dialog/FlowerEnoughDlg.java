/*
 * Non-cancelable full-screen dialog stating how many red flowers are needed to enter, with the
 * count taken from cost_bonus. Its confirm button hands off to a follow-up dialog on
 * NewChildModeActivity.instance: UnlockDlg aimed at LoginActivity when no user is logged in,
 * otherwise NewUnlockDlg_1 aimed at BonusFlowerActivity. Tapping the outer layout or confirming
 * closes it through hide().
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.BonusFlowerActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.NewChildModeActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;

public class FlowerEnoughDlg implements View.OnClickListener{
    private Dialog dialog = null;
    private Activity activity = null;
    /**
     * Starts at 1 but the constructor always overwrites it, so the shown count is whatever the
     * caller passes.
     */
    private int cost_bonus = 1;

    public FlowerEnoughDlg(final Activity activity, int cost_bonus) {
        this.activity = activity;
        this.cost_bonus = cost_bonus;
    }

    public void show() {

        dialog = new Dialog(activity, R.style.dialog_style_half_trans);

        View diaView = View.inflate(activity, R.layout.activity_flower_enough, null);
        TextView tv_des = (TextView) diaView.findViewById(R.id.textView3);
        Button btn_confirm = (Button) diaView.findViewById(R.id.btn_confirm);

        LinearLayout ll = (LinearLayout) diaView.findViewById(R.id.ll);

        dialog.setContentView(diaView);
        // Back cannot dismiss it, so tapping the outer layout or the confirm button is the only
        // way to close it.
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = DensityUtil.getScreenHeight(activity);
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        dialog.show();

        // For cost_bonus 5 the text reads 集齐5朵红花方可进入.
        tv_des.setText("集齐" + cost_bonus + "朵红花方可进入");
        btn_confirm.setOnClickListener(this);
        ll.setOnClickListener(this);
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
            case R.id.ll:
                hide();
                break;

            case R.id.btn_confirm:
                int uid = ConfigDat.getInstance().getUid();
                // The follow-up dialogs are shown on the static activity instance; when it is null
                // nothing follows and the dialog just closes.
                if (NewChildModeActivity.instance != null) {
                    if (uid <= 0) {
                        UnlockDlg.show(NewChildModeActivity.instance, LoginActivity.class,false);
                    } else {
                        NewUnlockDlg_1 newUnlockDlg = new NewUnlockDlg_1(NewChildModeActivity.instance, BonusFlowerActivity.class, false);
                        newUnlockDlg.showDlg();
                    }
                }
                hide();
                break;
        }
    }
}
