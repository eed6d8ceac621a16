/*
 * Shows the user's messages by adding a MessageFragment to fragment_container, loading user values
 * first when UserStatus is unset. A sign-in result recreates the screen on success and closes it
 * on cancel. On each start it registers with ActivityHandler and records Messages as the current
 * and last position.
 */
package com.telvarix.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.ui.fragment.MessageFragment;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class MessageActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_message);
        TitleTextView.setText(getString(R.string.title_activity_message));
        if (Telvarix.UserStatus == null)
            setUserValues();
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null)
            addMessageFragment();
    }

    private void addMessageFragment() {
        MessageFragment messageFragment = new MessageFragment();
        // The "userMessage" tag lets the fragment be found later with findFragmentByTag. commit
        // applies the transaction asynchronously.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, messageFragment, "userMessage").commit();
    }

    /**
     * Only SIGN_IN_CODE results are acted on. Other request codes and other result codes do
     * nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == Telvarix.SIGN_IN_CODE) {
            // recreate passes saved state back into onCreate, so addMessageFragment is skipped and
            // the restored fragment is reused.
            if (resultCode == RESULT_OK)
                this.recreate();
            if (resultCode == RESULT_CANCELED) {
                this.finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("MessageActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.Messages;
        setLastPosition(Telvarix.Activities.Messages.index());
        ChangeSelectedItem();
    }
}
