// Stand-in for the WeChat SDK's answer base (com.tencent.mm.sdk.modelbase.BaseResp): carried to the app's
// wxapi activity as intent extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    /**
     * Key names differ from the real SDK's, so extras from a real WeChat client read as
     * ERR_USER_CANCEL.
     */
    protected static final String KEY_ERR_CODE = "wx_resp_err_code";
    protected static final String KEY_ERR_STR = "wx_resp_err_str";
    protected static final String KEY_TRANSACTION = "wx_resp_transaction";

    public int errCode;
    public String errStr;
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            errCode = ERR_USER_CANCEL;
            return;
        }
        errCode = bundle.getInt(KEY_ERR_CODE, ERR_USER_CANCEL);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
