/*
 * Profile menu shown over an activity. It loads the user's picture with Picasso and offers edit
 * profile, change password and sign out. Each action checks the network first; when offline it
 * shows only a connect_to_network toast and the dialog stays open. When online, the first two
 * actions start their activity and sign out hands over to the host activity's ShowLogout. All
 * three then call ActivityHandler.removeActivity and close the dialog.
 */
package com.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.ui.activities.ChangePasswordActivity;
import com.telvarix.ui.activities.ParentActivity;
import com.telvarix.ui.activities.ProfileActivity;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.squareup.picasso.Picasso;
import com.view.TelvarixButtonBold;
import com.view.CircularImageView;

public class ProfileDialog extends Dialog implements View.OnClickListener {

    private TelvarixButtonBold btnChangePassword;
    private TelvarixButtonBold btnSignOut;
    private CircularImageView imgUser;
    private TelvarixButtonBold btnEditProfile;
    /**
     * Used for resources, starting activities and network checks. Sign out also requires it to be
     * a ParentActivity.
     */
    private Activity activity;

    public ProfileDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_profile);
        btnEditProfile = findViewById(R.id.btnEditProfile);
        btnEditProfile.setOnClickListener(this);
        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(this);
        btnSignOut = findViewById(R.id.btnSignOut);
        btnSignOut.setOnClickListener(this);
        imgUser = findViewById(R.id.imgUser);
        imgUser.setBorderColor(activity.getResources().getColor(R.color.telvarix_lime_color));
        imgUser.setBorderWidth(2);
        // The image URL is built from Telvarix.UserID when the dialog is created. no_image_profile
        // shows while the image loads and also when loading fails.
        Picasso.with(activity).load(Telvarix.getImageUrl(Telvarix.UserID))
                .placeholder(R.drawable.no_image_profile)
                .error(R.drawable.no_image_profile)
                .into(imgUser);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnChangePassword:
                if (Telvarix.IsConnected(activity)) {
                    intent = new Intent(activity, ChangePasswordActivity.class);
                    activity.startActivity(intent);
                    dismiss();
                    ActivityHandler.removeActivity();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnEditProfile:
                if (Telvarix.IsConnected(activity)) {
                    intent = new Intent(activity, ProfileActivity.class);
                    activity.startActivity(intent);
                    ActivityHandler.removeActivity();
                    dismiss();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnSignOut:
                if (Telvarix.IsConnected(activity)) {
                    ((ParentActivity) activity).ShowLogout();
                    ActivityHandler.removeActivity();
                    dismiss();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
