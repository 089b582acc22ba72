// Stand-in for UMeng share's log helper (com.umeng.socialize.utils.Log): hands on to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
