/*
 * A dialog with no title bar that shows a title, a message and two buttons, where the caller
 * supplies the first button's label. Pressing that button records the ChangeProfile choice, while
 * the other button or back leaves the choice at -1. Every click closes the dialog, so the caller
 * reads getChosenOptions after dismissal.
 */
package com.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvarix.R;
import com.view.TelvarixButtonRegular;

public class CertificateProfileDialog extends Dialog implements View.OnClickListener {
    private TextView txvMessageTitle, txvMessageContent;
    private TelvarixButtonRegular btnCertificateProfile, btnCancel;
    /**
     * Starts at -1, which equals ChosenOption.Cancel's index, and can change only to
     * ChangeProfile's index of 1.
     */
    private int chosenOptions = -1;
    private String title, content,txtCertificateProfile;

    public CertificateProfileDialog(Context context, String title, String content, String txtCertificateProfile) {
        super(context);
        this.title = title;
        this.content = content;
        this.txtCertificateProfile=txtCertificateProfile;
    }

    public int getChosenOptions() {
        return chosenOptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the window feature cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_certificate_profile);

        btnCertificateProfile = findViewById(R.id.btnCertificateProfile);
        btnCertificateProfile.setText(txtCertificateProfile);
        btnCancel=findViewById(R.id.btnCancel);
        txvMessageTitle = findViewById(R.id.txvMessageTitle);
        txvMessageContent = findViewById(R.id.txvMessageContent);

        txvMessageTitle.setText(title);
        txvMessageContent.setText(content);

        btnCertificateProfile.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel needs no case, because chosenOptions keeps its -1 default.
            case R.id.btnCertificateProfile:
                chosenOptions = ChosenOption.ChangeProfile.index();
                break;
        }

        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back leaves chosenOptions unchanged.
        super.onBackPressed();
        dismiss();
    }


    /**
     * Maps each choice to the int stored in chosenOptions. Compare getChosenOptions against
     * index() of these values.
     */
    public enum ChosenOption {
        ChangeProfile(1),
        Cancel(-1);

        private final int index;

        ChosenOption(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }


    }
}
