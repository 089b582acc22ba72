// Stand-in for Xiaomi OAuth's answer (com.xiaomi.account.openauth.XiaomiOAuthResults): the authorization code.
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {

    private final String code;

    XiaomiOAuthResults(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
