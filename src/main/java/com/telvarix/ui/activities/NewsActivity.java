/*
 * Shows the news title passed in the launching intent inside the shared main layout. On start it
 * registers the screen and selects NewsDetail as the current and last position.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class NewsActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_news);
        // With no extras the activity closes at once, before reading them, so neither the news
        // text nor the toolbar title is set.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        // The "title" extra is shown in txvNewsTitle; a Bundle lookup of a missing key gives null.
        String news = getIntent().getExtras().getString("title");
        TextView txvNews = findViewById(R.id.txvNewsTitle);
        txvNews.setText(news);
        TitleTextView.setText(getString(R.string.title_activity_news));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("NewsActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.NewsDetail;
        setLastPosition(Telvarix.Activities.NewsDetail.index());
        ChangeSelectedItem();
    }

}
