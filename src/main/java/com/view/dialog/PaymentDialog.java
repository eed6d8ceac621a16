/*
 * Shows the course price, the discount and the payable amount, and reports whether the user
 * accepted. The caller reads getIsCancel after the dialog closes, and only the Yes button clears
 * it.
 */
package com.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvarix.R;
import com.view.TelvarixButtonRegular;

/**
 * The dialog that showing on payment
 */
public class PaymentDialog extends Dialog implements View.OnClickListener {

    private TelvarixButtonRegular btnAccept, btnIgnore;
    private boolean isCancel;
    private TextView txvCourseAmount;
    private String courseAmount;
    private String discountAmount;
    private String payable;
    private TextView txvDiscountAmount;
    private TextView txvPayable;


    public boolean getIsCancel() {
        return isCancel;
    }

    public PaymentDialog(Activity activity, String courseAmount,
                         String discountAmount, String payable) {
        super(activity);
        // Starts true, so closing by back press or by any route other than Yes counts as
        // declining.
        isCancel = true;
        this.courseAmount = courseAmount;
        this.discountAmount = discountAmount;
        this.payable = payable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment);
        btnAccept = findViewById(R.id.btnYes);
        btnIgnore = findViewById(R.id.btnNo);
        txvCourseAmount = findViewById(R.id.txvCourseAmount);
        txvDiscountAmount = findViewById(R.id.txvDiscountAmount);
        txvPayable = findViewById(R.id.txvPayable);
        // The amounts appear exactly as passed in, with no formatting here.
        txvCourseAmount.setText(courseAmount);
        txvDiscountAmount.setText(discountAmount);
        txvPayable.setText(payable);

        btnAccept.setOnClickListener(this);
        btnIgnore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                // Set before dismiss so a dismiss listener reads the final choice.
                isCancel = false;
                break;
            case R.id.btnNo:
                isCancel = true;
                break;
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels only a cancelable dialog. The extra dismiss closes it in
        // every case and leaves isCancel as it is.
        super.onBackPressed();
        dismiss();
    }
}
