/*
 * Shows the comments screen inside the shared main layout, with its toolbar. Its onStart registers
 * with ActivityHandler before calling super.onStart, the reverse of the sibling screens, so
 * registration comes before whatever the parent start does.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.util.ActivityHandler;

/**
 * Sets no title and leaves Telvarix.CurrentActivity unchanged.
 */
public class CommentsActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_comments);
    }

    @Override
    protected void onStart() {
        ActivityHandler.addActivities(CommentsActivity.class.getSimpleName(), this);
        super.onStart();
    }
}
