/*
 * Static factories that preconfigure dialogs: a non-cancelable ProgressDialog, and AlertDialog
 * builders for a message with one confirm button or with ok and cancel buttons. The shorter
 * overloads fill in a null title or listener, or the app's confirm and cancel strings, and
 * delegate to the fullest form.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lantelor.toylite.R;

/**
 * Hands out AlertDialog builders; the caller shows them (or changes them first).
 */
public class DialogHelp {

    private static AlertDialog.Builder getDialog(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static ProgressDialog getWaitDialog(Context context, String message) {
        ProgressDialog waitDialog = new ProgressDialog(context);
        waitDialog.setMessage(message);
        // The back key cannot dismiss it, so the caller must dismiss it.
        waitDialog.setCancelable(false);
        return waitDialog;
    }

    public static AlertDialog.Builder getMessageDialog(Context context, String title, String message,
                                                       DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = getDialog(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener still lets the button close the dialog, since AlertDialog dismisses
        // after a button click.
        builder.setPositiveButton(R.string.confirm, onClickListener);
        return builder;
    }

    public static AlertDialog.Builder getMessageDialog(Context context, String message,
                                                       DialogInterface.OnClickListener onClickListener) {
        // A null title gives a dialog without a title.
        return getMessageDialog(context, null, message, onClickListener);
    }

    public static AlertDialog.Builder getMessageDialog(Context context, String message) {
        return getMessageDialog(context, message, null);
    }

    /**
     * The first button is the positive one and gets the first listener. A null button text leaves
     * that button out.
     */
    public static AlertDialog.Builder getConfirmDialog(Context context, String message, String okString,
                                                       String cancelString,
                                                       DialogInterface.OnClickListener onOkClickListener,
                                                       DialogInterface.OnClickListener onCancelClickListener) {
        AlertDialog.Builder builder = getDialog(context);
        builder.setMessage(message);
        builder.setPositiveButton(okString, onOkClickListener);
        builder.setNegativeButton(cancelString, onCancelClickListener);
        return builder;
    }

    public static AlertDialog.Builder getConfirmDialog(Context context, String message,
                                                       DialogInterface.OnClickListener onOkClickListener) {
        // Only the ok button gets a listener; cancel just closes the dialog.
        return getConfirmDialog(context, message, context.getString(R.string.confirm),
                context.getString(R.string.cancel), onOkClickListener, null);
    }
}
