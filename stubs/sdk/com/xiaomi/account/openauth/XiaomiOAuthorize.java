// Stand-in for Xiaomi OAuth (com.xiaomi.account.openauth.XiaomiOAuthorize): startGetOAuthCode answers as for a
// Xiaomi user who granted access, with a code derived from the app's own request (app id, redirect URL, package).
package com.xiaomi.account.openauth;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XiaomiOAuthorize {

    private long appId;
    private String redirectUrl;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    /**
     * The flag is ignored here, as is setNoMiui's; Xiaomi's SDK uses both for its sign-in page.
     */
    public XiaomiOAuthorize setKeepCookies(boolean keepCookies) {
        return this;
    }

    public XiaomiOAuthorize setNoMiui(boolean noMiui) {
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        final String packageName = activity.getPackageName();
        final long id = appId;
        final String redirect = redirectUrl;
        return new XiaomiOAuthFuture<XiaomiOAuthResults>() {
            @Override
            public XiaomiOAuthResults getResult() throws XMAuthericationException {
                if (redirect == null || redirect.isEmpty()) {
                    throw new XMAuthericationException("redirect url is empty");
                }
                // getResult returns at once and the same inputs always give the same code, unlike
                // Xiaomi's, which waits for the user.
                String seed = id + ":" + redirect + ":" + packageName;
                return new XiaomiOAuthResults(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8))
                        .toString().replace("-", ""));
            }
        };
    }
}
