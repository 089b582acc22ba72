/*
 * Sends at most one visit request per call, and only when today's yyyy-MM-dd date differs from the
 * guest_date value stored in TempDatUtil.
 */
package com.lantelor.toylite.helper;

import android.content.Context;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.TempDatUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.Date;

public class StatisticsHelper {

    public static void comm_visit(Context mContext){
        String nowdate = DateUtil.getDateFormat(new Date(),"yyyy-MM-dd");
        String guest_date = TempDatUtil.getInstance().get("guest_date");
        LogUtil.record(Constants.TAG,"nowdate:"+nowdate+", guest_date:"+guest_date);
        if(!nowdate.equals(guest_date)){
            HttpAsync mAsync = new HttpAsync(mContext);
            // No callback listener is registered, so the result is not observed here, and
            // guest_date is not written in this method.
            mAsync.executeOnExecutor(ThreadPoolUtil.executorService,new String[] {String.valueOf(45)});
        }
    }
}
