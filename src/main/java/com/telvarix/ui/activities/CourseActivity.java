/*
 * Lists the courses handed over by the launching intent. The title extra names the toolbar, and
 * the dataSet extra holds JSON that Gson turns into UserCourses objects for the fragment in the
 * layout. Starting the activity marks AllCourses as the current activity and last position.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.data.model.user.UserCourses;
import com.telvarix.ui.fragment.CourseListFragment;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CourseActivity extends ParentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_course);

        // getExtras is not null-checked here, so the launcher must supply both the title and
        // dataSet extras.
        TitleTextView.setText(getIntent().getExtras().getString("title"));

        String JsonData = getIntent().getExtras().getString("dataSet");

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic ArrayList<UserCourses> type, which a
        // plain class literal would erase.
        Type listType = new TypeToken<ArrayList<UserCourses>>() {
        }.getType();
        // Gson returns null for a null or empty JSON string, and in that case setData receives
        // null.
        ArrayList<UserCourses> dataSet = gson.fromJson(JsonData, listType);

        // The lookup needs the course layout already inflated; a null result would make the
        // setData call throw.
        CourseListFragment courseListFragment =
                (CourseListFragment) getSupportFragmentManager().findFragmentById(R.id.CoursesFragment);

        courseListFragment.setData(dataSet);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities(CourseActivity.class.getSimpleName(), this);

        Telvarix.CurrentActivity = Telvarix.Activities.AllCourses;
        setLastPosition(Telvarix.Activities.AllCourses.index());
        ChangeSelectedItem();
    }
}
