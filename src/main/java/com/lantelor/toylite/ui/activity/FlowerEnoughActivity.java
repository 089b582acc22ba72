/*
 * Tells the user how many red flowers are needed to enter and offers an unlock path. The count
 * comes from the "bonus" intent extra. On confirm, a not-logged-in user (uid ≤ 0) gets the unlock
 * dialog that leads to LoginActivity. Others get a lazily created NewUnlockDlg_1 that leads to
 * BonusFlowerActivity. Both dialogs are shown on NewChildModeActivity.instance, and this screen
 * finishes either way.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.NewUnlockDlg_1;
import com.lantelor.toylite.ui.dialog.UnlockDlg;
import com.lantelor.toylite.utils.ConfigDat;

public class FlowerEnoughActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_des;
    private Button btn_confirm;
    private LinearLayout ll;

    private NewUnlockDlg_1 newUnlockDlg_1 = null;//解锁对话框

    /**
     * Stays 1 when there are no extras. If extras exist without "bonus", Bundle.getInt gives 0.
     */
    private int cost_bonus = 1;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_flower_enough);
    }

    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle data = intent.getExtras();
            if (null != data) {
                cost_bonus = data.getInt("bonus");
            }
        }
    }

    @Override
    protected void initViews() {
        tv_des = (TextView) findViewById(R.id.textView3);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        ll = (LinearLayout) findViewById(R.id.ll);

        tv_des.setText("集齐" + cost_bonus + "朵红花方可进入");

        btn_confirm.setOnClickListener(this);
        ll.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                int uid = ConfigDat.getInstance().getUid();
                // The dialogs need a live NewChildModeActivity as their host. Without it,
                // confirming only closes this screen.
                if (NewChildModeActivity.instance != null) {
                    if (uid <= 0) {
                        UnlockDlg.show(NewChildModeActivity.instance, LoginActivity.class, false);
                    }else{
                        if (newUnlockDlg_1 == null) {
                            newUnlockDlg_1 = new NewUnlockDlg_1(NewChildModeActivity.instance, BonusFlowerActivity.class, false);
                        }
                        newUnlockDlg_1.showDlg();
                    }
                }
                finish();
                break;
            // Tapping the outer layout dismisses the screen like a cancel.
            case R.id.ll:
                finish();
                break;
        }
    }
}
