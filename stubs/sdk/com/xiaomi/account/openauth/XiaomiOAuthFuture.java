// Stand-in for Xiaomi OAuth's pending answer (com.xiaomi.account.openauth.XiaomiOAuthFuture).
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public interface XiaomiOAuthFuture<V> {
    V getResult() throws OperationCanceledException, IOException, XMAuthericationException;
}
