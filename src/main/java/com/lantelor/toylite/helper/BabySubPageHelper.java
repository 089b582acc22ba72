/*
 * Navigation helper bound to one BabySubPageActivity: it opens BabySubPageDetailActivity with
 * "tag" and "type" extras. It also opens the flower entry through UnlockDlg, aimed at
 * LoginActivity when no positive user id is stored and at BonusFlowerActivity otherwise.
 */
package com.lantelor.toylite.helper;

import android.os.Bundle;

import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.BabySubPageActivity;
import com.lantelor.toylite.ui.activity.BabySubPageDetailActivity;
import com.lantelor.toylite.ui.activity.BonusFlowerActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.dialog.UnlockDlg;
import com.lantelor.toylite.utils.ConfigDat;

public class BabySubPageHelper {

    private BabySubPageActivity mContext;

    public BabySubPageHelper(BabySubPageActivity mContext) {
        this.mContext = mContext;
    }

    /**
     * Both values go into the extras under the keys "tag" and "type", which the detail activity
     * reads back.
     */
    public void jumpToBabySubPageDetailActivity(int tag, int type) {
        Bundle data = new Bundle();
        data.putInt("tag", tag);
        data.putInt("type", type);
        UIHelper.jump(mContext, BabySubPageDetailActivity.class, data);
    }

    public void jumpToBonusFlowers() {
        int uid = ConfigDat.getInstance().getUid();
        if (uid <= 0) {
            UnlockDlg.show(mContext, LoginActivity.class, false);
        } else {
            UnlockDlg.show(mContext, BonusFlowerActivity.class, false);
        }
    }


}
