/*
 * Asks whether to renew the current course or restart it, and reports the answer through
 * getIsCancel and getRestart after the dialog closes. Touch listeners keep the two radio buttons
 * exclusive. setCancelable is put to another use: calling it with true before the first show
 * reduces the dialog to a single OK button.
 */
package com.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.telvarix.R;
import com.view.TelvarixButtonRegular;

public class RenewCourseDialog extends Dialog implements View.OnClickListener {

    private TelvarixButtonRegular btnAccept;
    private TelvarixButtonRegular btnIgnore;
    private boolean isCancel;
    private RadioButton rbtnRenewCurrent, rbtnRestart;
    private boolean restart;
    /**
     * Read once in onCreate, which runs on the first show, so setCancelable must be called before
     * then to have any effect.
     */
    private boolean cancelable = false;

    public RenewCourseDialog(Context context) {
        super(context);
        // Starts true, so any close other than Yes counts as declining.
        isCancel = true;
    }

    public boolean getIsCancel() {
        return isCancel;
    }

    public boolean getRestart() {
        return restart;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Does not call super, so this call leaves the Dialog's own back-press and outside-touch
        // cancelling unchanged.
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_renew_course);
        btnAccept = findViewById(R.id.btnYes);
        btnIgnore = findViewById(R.id.btnNo);
        rbtnRenewCurrent = findViewById(R.id.rbtnRenewCurrent);
        rbtnRenewCurrent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unchecks the other option by hand. Returning false lets the touch go on to the
                // button's normal handling.
                rbtnRestart.setChecked(false);
                rbtnRenewCurrent.setChecked(true);
                return false;
            }
        });
        rbtnRestart = findViewById(R.id.rbtnRestart);
        rbtnRestart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rbtnRestart.setChecked(true);
                rbtnRenewCurrent.setChecked(false);
                return false;
            }
        });

        if (cancelable) {
            btnIgnore.setVisibility(View.GONE);
            btnAccept.setText(getContext().getString(R.string.ok));
        }

        btnAccept.setOnClickListener(this);
        btnIgnore.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                isCancel = false;
                // Restart is true whenever renew-current is unchecked, including when neither
                // option was chosen.
                restart = rbtnRenewCurrent.isChecked() ? false : true;
                break;
            case R.id.btnNo:
                isCancel = true;
                break;
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // As in PaymentDialog, this dismiss closes the dialog even when it is not cancelable, and
        // isCancel stays true.
        dismiss();
    }
}
