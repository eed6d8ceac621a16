/*
 * Shows the change-password screen inside the shared main layout, with its toolbar and title. It
 * has no onStart override, so it does not itself register with ActivityHandler or update
 * Telvarix.CurrentActivity.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

public class ChangePasswordActivity extends ParentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_change_password);

        TitleTextView.setText(getString(R.string.change_password));
    }
}
