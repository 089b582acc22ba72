// Stand-in for Xiaomi OAuth's failure (com.xiaomi.account.openauth.XMAuthericationException, the SDK's spelling).
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {

    public XMAuthericationException(String message) {
        super(message);
    }
}
