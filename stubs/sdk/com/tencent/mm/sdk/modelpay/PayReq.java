// Stand-in for the WeChat SDK's pay request (com.tencent.mm.sdk.modelpay.PayReq): nothing can be paid here,
// so the answer is always "not paid" (user cancelled).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public BaseResp answer(String appId, String packageName) {
        BaseResp resp = new BaseResp() {
        };
        resp.transaction = transaction;
        resp.errCode = BaseResp.ERR_USER_CANCEL;
        resp.errStr = "not paid";
        return resp;
    }

    @Override
    public String entryActivity() {
        return "WXPayEntryActivity";
    }
}
