// Stand-in for MeiQia's message store (com.meiqia.core.MQMessageManager): holds the agents' messages by id; no agent
// exists here, so it stays empty and a look-up finds nothing (null).
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.bean.MQMessage;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class MQMessageManager {

    private static MQMessageManager instance;
    private static final Map<String, MQMessage> messages = new LinkedHashMap<String, MQMessage>();

    private MQMessageManager() {
    }

    public static synchronized MQMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQMessageManager();
        }
        return instance;
    }

    public MQMessage getMQMessage(String id) {
        synchronized (messages) {
            return messages.get(id);
        }
    }

    static Collection<MQMessage> unread() {
        synchronized (messages) {
            return messages.values();
        }
    }
}
