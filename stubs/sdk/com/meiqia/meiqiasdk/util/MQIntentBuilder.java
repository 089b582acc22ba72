// Stand-in for MeiQia UI's intent builder (com.meiqia.meiqiasdk.util.MQIntentBuilder): builds the intent of the
// stand-in chat screen, carrying the client info.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;

public class MQIntentBuilder {

    private final Intent intent;

    public MQIntentBuilder(Context context) {
        intent = new Intent(context, MQConversationActivity.class);
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> info) {
        intent.putExtra(MQConversationActivity.EXTRA_CLIENT_INFO, info);
        return this;
    }

    public Intent build() {
        return intent;
    }
}
