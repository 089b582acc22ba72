/*
 * Shows a full-screen unlock overlay. A two-finger swipe in a randomly chosen direction dismisses
 * it, opens the requested activity and can finish the current one. All state is static: the
 * dialog, a finger count in mode, and the two fingers' starting x positions. Only one overlay is
 * tracked at a time, and each show() overwrites the dialog field. A touch listener on the root
 * layout counts fingers on down and up events and records start positions when another finger
 * lands. It checks the distance on every move, while the clear icon just hides the overlay.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;

import java.util.Random;

public class UnlockDlg {
    private static Dialog dialog = null;
    /**
     * Finger count. It is 1 after the first touch, rises and falls with each extra finger, and is
     * reset to 0 when the last finger lifts.
     */
    private static int mode = 0;
    /**
     * x positions of pointers 0 and 1, overwritten at each ACTION_POINTER_DOWN.
     */
    private static float x1_down = 0, x2_down = 0;

    public static void show(final Activity activity, final Class mClass,
            final boolean isFinishActivity) {
        // 创建自定义样式dialog
        dialog = new Dialog(activity, R.style.dialog_style_trans);

        View diaView = View.inflate(activity, R.layout.dlg_unlock, null);
        LinearLayout ll = (LinearLayout) diaView.findViewById(R.id.ll);
        LinearLayout ll_unlock = (LinearLayout) diaView.findViewById(R.id.ll_unlock);
        ImageView iv_clear = (ImageView) diaView.findViewById(R.id.iv_clear);

        dialog.setContentView(diaView);

        dialog.setCancelable(true); // 可按返回键关闭

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框的布局属性

        dialogWindow.setGravity(Gravity.CENTER); // 居中显示
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        lp.alpha = 1.0f; // 透明度

        dialogWindow.setAttributes(lp); // 将属性设置给窗口
        dialog.show(); // 显示对话框

        // 随机选择向右/向左解锁
        final int r = new Random().nextInt(2);
        // r is 0 or 1. It picks both the arrow background and which direction of travel counts as
        // an unlock in the move handler.
        if (r == 0) { // 向右解锁
            ll_unlock.setBackgroundResource(R.drawable.androidunlock_right);
        } else { // 向左解锁
            ll_unlock.setBackgroundResource(R.drawable.androidunlock_left);
        }

        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mode = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = 0;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Start positions are taken when a further finger lands, so the swipe is
                        // measured from that moment, not from the first touch.
                        x1_down = event.getX(0);
                        x2_down = event.getX(1);
                        mode += 1;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        mode -= 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A count of two or more means both pointer 0 and pointer 1 are down
                        // before getX(1) is read.
                        if (mode >= 2) {
                            float x1_up = event.getX(0);
                            float x2_up = event.getX(1);

                            // Both fingers must move right by at least 10 pixels. For example,
                            // starts of 100 and 200 and ends of 112 and 209 give 12 and 9, so
                            // nothing happens until the second finger reaches 210.
                            if (r == 0) { // 向右解锁
                                // 当滑动距离大于等于10时才触发解锁
                                if (x1_up - x1_down >= 10 && x2_up - x2_down >= 10) {
                                    UIHelper.jump(activity, mClass);
                                    if (isFinishActivity) {
                                        activity.finish();
                                    }
                                    hide();
                                }
                            } else { // 向左解锁
                                // Mirror check: each finger must move left by 10 or more, for
                                // example 100 to 88 gives -12.
                                if (x1_up - x1_down <= -10 && x2_up - x2_down <= -10) {
                                    UIHelper.jump(activity, mClass);
                                    if (isFinishActivity) {
                                        activity.finish();
                                    }
                                    hide();
                                }
                            }
                        }
                        break;
                }
                // Returning true consumes every event, so the layout keeps receiving the rest of
                // the gesture, including move and pointer events.
                return true;
            }
        });

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hide();
            }
        });
    }

    /**
     * Clearing the static field makes repeated calls do nothing after the first dismissal.
     */
    private static void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
