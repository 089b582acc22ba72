// Stand-in for Ping++ payment (com.pingplusplus.android.Pingpp): createPayment opens the stand-in payment screen
// for a result; its answer comes back to the calling activity's onActivityResult under REQUEST_CODE_PAYMENT.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    /** Request code of the payment screen (the app uses 1 for its own screens, so not 1). */
    public static final int REQUEST_CODE_PAYMENT = 0x5050;

    public static void createPayment(Activity activity, String charge, String qwalletScheme) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
