/*
 * Handles a link that opens the app. It shows one toast when the intent data equals the failure
 * URI and a different toast for any other data, including none. It then opens
 * CourseSessionsActivity with CLEAR_TOP and finishes itself.
 */
package com.telvarix.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class BrowsableActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browsable);

        Uri Uri = getIntent().getData();

        // A missing URI becomes an empty string, so the equals check below cannot throw.
        String Data = Uri != null ? Uri.toString() : "";

        if (Data.equals("hamamooz://buy.failure"))
            Toast.makeText(getApplicationContext(), "خطا در انجام عملیات", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(getApplicationContext(), "انجام صحیح عملیات", Toast.LENGTH_LONG).show();

        Intent intent = new Intent(this, CourseSessionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
