/*
 * Drop-down menu dialog that inflates its own layout in onCreate and sends every tapped entry to
 * onClick, which navigates and then dismisses. The first entry jumps to the child-mode screen and
 * finishes the current activity. The second opens the invite-members screen for a logged-in user,
 * or the login screen with AppConfig.is_jump_to_invite_members set to true. Tapping the background
 * matches no case and only dismisses.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.InviteMembersActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.NewChildModeActivity;
import com.lantelor.toylite.utils.ConfigDat;

public class DownMenuDlg extends Dialog implements View.OnClickListener {

    private LinearLayout bg;
    private LinearLayout bup0;
    private LinearLayout bup1;

    private Activity context;

    public DownMenuDlg(Activity context) {
        // The style is passed to the super constructor; views are looked up in onCreate, once the
        // content view is set.
        super(context, R.style.dialog_style_half_trans);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_menu_layout);
        bg = (LinearLayout) findViewById(R.id.bg);
        bup0 = (LinearLayout) findViewById(R.id.bup0);

        bup1 = (LinearLayout) findViewById(R.id.bup1);

        bg.setOnClickListener(this);
        bup0.setOnClickListener(this);

        bup1.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bup0:
                UIHelper.jump(context, NewChildModeActivity.class);
                context.finish();
                break;

            case R.id.bup1:
                int uid = ConfigDat.getInstance().getUid();
                // A uid of zero or below counts as not logged in.
                if(uid <= 0){
                    UIHelper.jump(context, LoginActivity.class);
                    AppConfig.is_jump_to_invite_members = true;
                    break ;
                }
                UIHelper.jump(context, InviteMembersActivity.class);
                break;

            default:
                break;
        }
        // Sits after the switch, so every click, including the background and both break paths,
        // dismisses the menu.
        dismiss();
    }

}
