/*
 * Takes the WeChat Pay result from the launching intent, packs errCode and errStr into JSON,
 * broadcasts it to WXPayHelper inside this app's package and closes at once.
 */
package com.lantelor.toylite.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lantelor.toylite.helper.WXPayHelper;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付结果: 把微信返回的结果 (errCode, errStr) 以广播 "wx_pay_action" 交给 WXPayHelper
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    /**
     * A result that arrives while this activity still exists comes here instead of onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        PayResp resp = new PayResp(intent.getExtras());
        JSONObject json = new JSONObject();
        try {
            json.put("errCode", resp.errCode);
            // errStr is left out when null, so receivers must treat it as optional.
            if (resp.errStr != null)
                json.put("errStr", resp.errStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent bundle = new Intent(WXPayHelper.BROADCAST_ACTION);
        // Setting the package keeps the broadcast inside this app.
        bundle.setPackage(getPackageName());
        bundle.putExtra(WXPayHelper.BUNDLE_PAY_INFO, json.toString());
        sendBroadcast(bundle);
        finish();
    }
}
