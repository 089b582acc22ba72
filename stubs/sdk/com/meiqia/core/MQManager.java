// Stand-in for MeiQia's chat client (com.meiqia.core.MQManager): no agent exists here, so no message ever arrives;
// the unread list comes back empty and ending the conversation succeeds.
package com.meiqia.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnEndConversationCallback;
import com.meiqia.core.callback.OnGetMessageListCallback;

import java.util.ArrayList;

public class MQManager {

    private static MQManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MQManager() {
    }

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    public void endCurrentConversation(final OnEndConversationCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void getUnreadMessages(final OnGetMessageListCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new ArrayList<MQMessage>(MQMessageManager.unread()));
            }
        });
    }
}
