/*
 * Builds alert dialogs and keeps at most one progress dialog. The one- and two-button builders
 * return dialogs without showing them, and the non-cancelable two-button dialog is the cancelable
 * one with cancelling turned off afterwards. showDialogProgress dismisses the current progress
 * dialog before it may show a new one, so a call with show true and a later call with show false
 * pair up through the static field, whichever context each call passes.
 */
package com.telbeza.constellation.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's alert, confirmation and progress dialogs.
 */
public class DialogUtils {

    /**
     * The only progress dialog this class tracks; each call to showDialogProgress replaces or
     * clears it.
     */
    private static ProgressDialog progressDialog;

    public static AlertDialog getOneButtonDialog(Context context, String title, String message, String buttonLabel,
                                                 DialogInterface.OnClickListener listener) {
        // Not cancelable: Back and outside touches don't close it, so the button is the way out.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonLabel, listener).setCancelable(false).create();
    }

    public static AlertDialog getTwoButtonDialog(Context context, String title, String message,
                                                 String positiveLabel, DialogInterface.OnClickListener positiveListener,
                                                 String negativeLabel, DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog = getTwoButtonDialogCancelable(context, title, message, positiveLabel, positiveListener,
                negativeLabel, negativeListener);
        // Reuses the cancelable builder and only turns cancelling off, so the two variants differ
        // in this alone.
        dialog.setCancelable(false);
        return dialog;
    }

    public static AlertDialog getTwoButtonDialogCancelable(Context context, String title, String message,
                                                           String positiveLabel, DialogInterface.OnClickListener positiveListener,
                                                           String negativeLabel, DialogInterface.OnClickListener negativeListener) {
        // Cancelable by default: Back or an outside touch closes it without calling either button
        // listener.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveLabel, positiveListener)
                .setNegativeButton(negativeLabel, negativeListener).create();
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // The button only dismisses; as the dialog is not cancelable, OK is the one way to close
        // it.
        getOneButtonDialog(context, title, message, "OK", (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Shows a progress dialog with the message, or with show false dismisses the one shown.
     */
    public static void showDialogProgress(Context context, String message, boolean show) {
        // Dismissed first, so a second call with show true doesn't leave the earlier dialog on
        // screen with no reference to it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when it was not showing, so after show false the field is null.
        progressDialog = null;
        if (show) {
            // Indeterminate and not cancelable: it stays until a later call with show false, or a
            // new show, replaces it.
            progressDialog = ProgressDialog.show(context, "", message, true, false);
        }
    }
}
