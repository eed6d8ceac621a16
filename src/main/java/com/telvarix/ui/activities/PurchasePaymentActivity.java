/*
 * Shows the payment gateway layout inside the shared main layout, keeps the screen on and sets the
 * gateway title. On start it registers with ActivityHandler and reports CoursePreview as the
 * current activity.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class PurchasePaymentActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_purchase_payment);
        // The screen stays awake only while this window is visible, so the display does not sleep
        // during the gateway step.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TitleTextView.setText(getString(R.string.payment_gateway));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("PurchasePaymentActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.CoursePreview;
    }

}
