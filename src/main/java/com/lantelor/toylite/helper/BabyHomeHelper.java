/*
 * Navigation helper bound to one BabyHomeActivity: it opens BabySubPageActivity with the given
 * "tag" extra, or opens the flower entry through UnlockDlg, aimed at LoginActivity or
 * BonusFlowerActivity depending on the stored user id.
 */
package com.lantelor.toylite.helper;

import android.os.Bundle;

import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.BabyHomeActivity;
import com.lantelor.toylite.ui.activity.BabySubPageActivity;
import com.lantelor.toylite.ui.activity.BonusFlowerActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.dialog.UnlockDlg;
import com.lantelor.toylite.utils.ConfigDat;

public class BabyHomeHelper {

    private BabyHomeActivity mContext;

    public BabyHomeHelper(BabyHomeActivity mContext) {
        this.mContext = mContext;
    }

    public void jumpToBabySubPageActivity(int tag) {
        Bundle data = new Bundle();
        data.putInt("tag", tag);
        UIHelper.jump(mContext, BabySubPageActivity.class, data);
    }

    public void jumpToBonusFlowers() {
        int uid = ConfigDat.getInstance().getUid();
        // A uid of zero or below counts as not logged in, so the dialog leads to LoginActivity
        // instead of the bonus page.
        if (uid <= 0) {
            UnlockDlg.show(mContext, LoginActivity.class, false);
        } else {
            UnlockDlg.show(mContext, BonusFlowerActivity.class, false);
        }
    }

}
