/*
 * Keeps at most one result dialog in a static field, and shows short toasts.
 */
package com.privetix.android.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

/**
 * One result dialog at a time, plus short toasts.
 */
public class DialogUtil {

    private static Dialog dialog;

    public static void showDialog(Context context, String message, String title) {
        // The previous dialog is closed first, so a new call replaces it.
        dismiss();
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNegativeButton("知道了", null).create();
        dialog.show();
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
