// Stand-in for the WeChat SDK's sign-in messages (com.tencent.mm.sdk.modelmsg.SendAuth): the answer is a
// granted authorization code derived from the app's own request (app id, scope, package).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        /**
         * The request answers itself here; with the real SDK the WeChat app replies.
         */
        @Override
        public BaseResp answer(String appId, String packageName) {
            Resp resp = new Resp();
            resp.transaction = transaction;
            resp.state = state;
            if (scope == null || scope.isEmpty()) {
                resp.errCode = -1;
                resp.errStr = "scope is empty";
            } else {
                resp.errCode = BaseResp.ERR_OK;
                String seed = appId + ":" + scope + ":" + packageName;
                // A fixed hash of app id, scope and package, so every sign-in gets the same code,
                // unlike WeChat's one-time codes.
                resp.code = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            }
            return resp;
        }

        @Override
        public String entryActivity() {
            return "WXEntryActivity";
        }
    }

    public static class Resp extends BaseResp {
        private static final String KEY_CODE = "wx_auth_resp_code";
        private static final String KEY_STATE = "wx_auth_resp_state";

        public String code;
        public String state;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_CODE, code);
            bundle.putString(KEY_STATE, state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            if (bundle != null) {
                code = bundle.getString(KEY_CODE);
                state = bundle.getString(KEY_STATE);
            }
        }
    }
}
