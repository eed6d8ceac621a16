/*
 * Shows the password recovery layout inside the shared toolbar frame, titled from the
 * password_recovery string.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

public class ForgetPasswordActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_forget_password);
        TitleTextView.setText(R.string.password_recovery);
    }
}
