// Stand-in for the WeChat SDK's pay answer (com.tencent.mm.sdk.modelpay.PayResp): read back from the extras that the
// WeChat stand-in gives the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public PayResp(Bundle bundle) {
        fromBundle(bundle);
    }
}
