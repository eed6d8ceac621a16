package com.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;

import com.telvarix.R;
import com.view.TelvarixButtonBold;

/**
 * show not active dialog
 */
public class NotActiveAccountDialog extends Dialog implements View.OnClickListener {


    public NotActiveAccountDialog(@NonNull Context context) {
        super(context);
    }

    public NotActiveAccountDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * The layout must contain btn_ok as an TelvarixButtonBold. It is the only view given this
     * listener, so onClick only has to close the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_not_active_account);
        TelvarixButtonBold btnOk = this.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
