/*
 * Static helpers that start activities and show toasts. The jump methods build an explicit Intent
 * for the target class, or take one ready made, mark it FLAG_ACTIVITY_SINGLE_TOP and start it. The
 * jumpForResult pair goes through startActivityForResult, so the caller gets its request code back
 * in its result callback. Each show method creates a short or long Toast, centers it and shows it
 * at once; four read their text from string resources through the given Context.
 */
package com.lantelor.toylite.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.lantelor.toylite.R;

public class UIHelper {

    /***
     * 页面跳转
     *
     * @method jump
     */
    public static void jump(Context mContext, Class<?> mClass) {

        Intent intent = new Intent(mContext, mClass);
        // setFlags replaces every flag on this new Intent with SINGLE_TOP alone, so a target
        // already at the top of the back stack receives the intent instead of a second copy being
        // launched.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    /**
     * 页面跳转带结果
     *
     * @method jumpForResult
     */
    public static void jumpForResult(Activity activity, Class<?> mClass, int requestCode) {

        Intent intent = new Intent(activity, mClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 页面跳转带参数
     *
     * @method jump
     */
    public static void jump(Context mContext, Class<?> mClass, Bundle data) {

        Intent intent = new Intent(mContext, mClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // putExtras copies the Bundle's entries into the intent, where the target reads them back
        // through getIntent().getExtras().
        intent.putExtras(data);
        mContext.startActivity(intent);
    }

    /**
     * 页面跳转
     *
     * @method jump
     */
    public static void jump(Context mContext, Intent intent) {

        // addFlags keeps any flags the caller already set on this intent and adds SINGLE_TOP.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }


    /**
     * 页面跳转带参数带结果
     *
     * @method jumpForResult
     */
    public static void jumpForResult(Activity activity, Class<?> mClass, Bundle data, int requestCode) {

        Intent intent = new Intent(activity, mClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(data);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 弹出Toast消息
     *
     * @param mContext
     * @param msg
     */
    public static void showMsg(Context mContext, String msg) {

        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero offsets puts the toast in the middle of the screen rather than
        // in its default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showSDNotExist(Context mContext) {

        Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.sd_not_exist), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showSDNotFreeSize(Context mContext) {

        Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.sd_not_freesize), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showNotInternet(Context mContext) {

        // The network, server and parsing error toasts use LENGTH_LONG, while the plain message
        // and storage toasts use LENGTH_SHORT.
        Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.not_internet), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showServerException(Context mContext) {

        Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.server_exception), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showJsonException(Context mContext) {

        Toast toast = Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
