// Stand-in for the yooshu tracking SDK (cn.yooshu.tracking.FlowerCollector): events are not sent anywhere.
package cn.yooshu.tracking;

import android.content.Context;

public class FlowerCollector {

    public static void onEvent(Context context, String eventId) {
    }
}
