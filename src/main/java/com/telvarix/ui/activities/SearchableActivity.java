/*
 * Shows the search screen and puts the search query in the toolbar title when the intent is a
 * search, or a plain search title otherwise. A search intent arriving while the activity already
 * runs also passes its query to the embedded SearchFragment. onStart marks Search as the current
 * section.
 */
package com.telvarix.ui.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.telvarix.ui.fragment.SearchFragment;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Utils;

public class SearchableActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        initActionBar((Toolbar) findViewById(R.id.toolbar));
        inflateLayout(R.layout.activity_searchable);

        Intent intent = getIntent();

        // Only a search intent carries SearchManager.QUERY; a query "cats" gives a title of the
        // form "<search title> : cats".
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            TitleTextView.setText(String.format(Utils.locale, "%s : %s",getString(R.string.title_activity_searchable), query));
        }
        else{
            TitleTextView.setText(getString(R.string.title_activity_searchable));
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls see this search rather than the one
        // that first launched the activity.
        setIntent(intent);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            TitleTextView.setText(String.format(Utils.locale, "%s : %s",getString(R.string.title_activity_searchable), query));

            final SearchFragment sf = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.SearchFragment);
            // findFragmentById can return null, so the query is pushed only when the fragment is
            // present.
            if (sf != null)
                sf.setQueryString(query);
            Log.d("SearchTest", "New Query: " + query);
        }
        else{
            TitleTextView.setText(getString(R.string.title_activity_searchable));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("SearchableActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.Search;
        // The Search index is stored as the last position before ChangeSelectedItem runs, so the
        // selection it updates uses this value.
        setLastPosition(Telvarix.Activities.Search.index());
        ChangeSelectedItem();
    }
}
