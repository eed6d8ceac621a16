/*
 * Hosts the exam fragment declared in its layout and hands it the exam id, pass flag and score
 * from the intent extras. The screen is kept awake for the whole exam. On start it registers under
 * "ExamActivity", but it records CoursePreview as the current position.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class ExamActivity extends ParentActivity {

    com.telvarix.ui.fragment.ExamFragment ExamFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_exam);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Extras are required: launching without them throws a NullPointerException here.
        TitleTextView.setText(getIntent().getExtras().getString("Title"));
        Long ExamID = getIntent().getExtras().getLong("ExamID");
        boolean Passed = getIntent().getExtras().getBoolean("Passed");
        // The score arrives as a float and is truncated toward zero, so 87.9 becomes 87.
        int Score = (int) getIntent().getExtras().getFloat("Score");
        // The lookup runs after inflateLayout, so the fragment declared in activity_exam already
        // exists.
        ExamFragment = (com.telvarix.ui.fragment.ExamFragment) getSupportFragmentManager().findFragmentById(R.id.ExamFragment);
        ExamFragment.setExam(ExamID);
        ExamFragment.setPassed(Passed);
        ExamFragment.setScore(Score);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("ExamActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.CoursePreview;
        setLastPosition(Telvarix.Activities.CoursePreview.index());
        ChangeSelectedItem();
    }
}
