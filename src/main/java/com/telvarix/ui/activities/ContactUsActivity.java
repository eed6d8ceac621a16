/*
 * Shows the contact screen inside the shared main layout, with its toolbar and title. After the
 * parent start, it registers with ActivityHandler under its simple class name and sets ContactUs
 * as the current activity and last position. It then calls ChangeSelectedItem, which therefore
 * runs after both values are set.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class ContactUsActivity extends ParentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_contact_us);
        TitleTextView.setText(getString(R.string.title_activity_contact_us));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities(ContactUsActivity.class.getSimpleName(), this);

        Telvarix.CurrentActivity = Telvarix.Activities.ContactUs;
        setLastPosition(Telvarix.Activities.ContactUs.index());
        ChangeSelectedItem();
    }

}
