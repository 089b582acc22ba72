// Stand-in for UMeng's Weibo share callback screen (com.umeng.socialize.media.WBShareCallBackActivity):
// Weibo would hand its share answer to it; no Weibo client exists here, so it has nothing to pass on and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
