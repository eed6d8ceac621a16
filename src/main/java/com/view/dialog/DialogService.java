/*
 * Builds a non-cancelable progress dialog with the waiting message and the app icon. It is
 * returned unshown, so the caller must show it and later dismiss it.
 */
package com.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.telvarix.R;

public class DialogService {

    public static Dialog showWaitingDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.waiting));
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
