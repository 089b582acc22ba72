// Stand-in for Ping++'s payment screen (com.pingplusplus.android.PaymentActivity): no payment channel can be reached
// here, so it always answers unpaid ("fail") in the extras the app reads, and closes.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channel = "";
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        try {
            channel = new JSONObject(charge == null ? "" : charge).optString("channel");
        } catch (JSONException e) {
            // not a charge object: no channel
        }
        Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        data.putExtra("error_msg", "channel_unavailable");
        data.putExtra("extra_msg", channel);
        setResult(RESULT_OK, data);
        finish();
    }
}
