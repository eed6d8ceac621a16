/*
 * Shows the news list layout inside the shared main layout under the news title. Each onStart
 * registers the screen with ActivityHandler and marks News as both the current activity and the
 * last selected position, then refreshes the selected item.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class NewsListActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_news_list);
        TitleTextView.setText(getString(R.string.news));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("NewsListActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.News;
        setLastPosition(Telvarix.Activities.News.index());
        ChangeSelectedItem();
    }
}
