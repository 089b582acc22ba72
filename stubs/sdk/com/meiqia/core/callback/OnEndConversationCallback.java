// Stand-in for MeiQia's end-of-conversation callback (com.meiqia.core.callback.OnEndConversationCallback).
package com.meiqia.core.callback;

public interface OnEndConversationCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
