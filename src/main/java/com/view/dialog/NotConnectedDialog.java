/*
 * Tells the user there is no network and records how they left. Retry keeps getIsCancel false. The
 * offline-mode button sets it to true and first moves to the offline course list. Callers read
 * getIsCancel from their dismiss listener to decide whether to try again.
 */
package com.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.telvarix.R;
import com.telvarix.ui.activities.MyCourseActivity;
import com.telvarix.util.Telvarix;
import com.view.TelvarixButtonRegular;

/**
 * show not connected dialog
 */
public class NotConnectedDialog extends Dialog implements View.OnClickListener {


    private TelvarixButtonRegular btnRetry;
    private TelvarixButtonRegular btnOfflineMode;
    /**
     * Starts false and only the offline button sets it, so a close by any other route reads as a
     * retry request.
     */
    private boolean isCancel;
    private Activity activity;

    public boolean getIsCancel() {
        return isCancel;
    }

    public NotConnectedDialog(Context context) {
        super(context);
        // The cast requires an Activity context, because goToCourses starts and finishes
        // activities through it.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connect_to_network);
        btnRetry = findViewById(R.id.btnRetry);
        btnOfflineMode = findViewById(R.id.btnOffilenMode);

        btnRetry.setOnClickListener(this);
        btnOfflineMode.setOnClickListener(this);

    }

    private void goToCourses() {
        // If the courses screen is already showing, closing the dialog is enough. Otherwise
        // MyCourseActivity opens with the offline extras and the current activity finishes.
        if (Telvarix.CurrentActivity == Telvarix.Activities.Courses) {
            dismiss();
        } else {
            Intent intent = new Intent(activity, MyCourseActivity.class);
            intent.putExtra("myCourse", true);
            intent.putExtra("isOffline", 1);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // The flag is set before dismiss so that dismiss listeners see the final value.
                isCancel = false;
                break;
            case R.id.btnOffilenMode:
                isCancel = true;
                goToCourses();
                dismiss();
                break;
        }
        dismiss();
    }
}
