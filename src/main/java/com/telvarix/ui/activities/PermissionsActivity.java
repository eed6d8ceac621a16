/*
 * Startup gate for storage write access. If the permission is already granted, the activity starts
 * SplashActivity and finishes immediately; otherwise it waits on its Check and Exit buttons. Check
 * asks PermissionHelper for the permission, and the helper reports the outcome through the
 * OnPermissionCallback methods. On a grant the check runs again, which moves on to the splash
 * screen. On a decline a message is shown. When an explanation is needed, a reused dialog offers a
 * Request button that calls requestAfterExplanation. Activity and permission results are forwarded
 * to the helper so that these callbacks can fire.
 */
package com.telvarix.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;

public class PermissionsActivity extends AppCompatActivity implements OnPermissionCallback, View.OnClickListener {

    /**
     * Single source of the permissions this gate checks and requests.
     */
    private static final String[] MULTI_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private PermissionHelper permissionHelper;
    private TextView txvResult;
    /**
     * Permissions still declined at the last check; refreshed in hasPermission and before building
     * the explanation dialog.
     */
    private String[] neededPermission;
    /**
     * Cached explanation dialog, built once by getAlertDialog and reused after that.
     */
    private AlertDialog explanationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_permissions);
        txvResult = findViewById(R.id.txvResult);
        findViewById(R.id.btnCheck).setOnClickListener(this);
        findViewById(R.id.btnExit).setOnClickListener(this);
        permissionHelper = PermissionHelper.getInstance(this);
        // Runs at once so a user who already granted access never sees this screen.
        hasPermission();
    }

    private void hasPermission() {
        neededPermission = PermissionHelper.declinedPermissions(this, MULTI_PERMISSIONS);
        // An empty result means nothing is missing, so the flow continues to the splash screen and
        // this activity is removed from the back stack.
        if (neededPermission.length == 0) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the helper can finish any request it started through an activity result.
        permissionHelper.onActivityForResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Without this forwarding, the grant and decline callbacks below would never be called.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNoPermissionNeeded() {
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        // Re-checks instead of continuing directly, so the splash screen starts only when every
        // listed permission is granted.
        hasPermission();
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        // Leaves the user on this screen with the Check button available to try again.
        txvResult.setText(getString(R.string.permission_deny));
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionName) {
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        Log.i("NeedExplanation", "Permission( " + permissionName + " ) needs Explanation");
        // Re-reads the declined list so the dialog shows, and re-requests, the current set rather
        // than just permissionName.
        neededPermission  = PermissionHelper.declinedPermissions(this, MULTI_PERMISSIONS);
        StringBuilder text = new StringBuilder(neededPermission.length);
        if (neededPermission.length > 0) {
            for (String permission : neededPermission) {
                text.append(permission).append("\n");
            }
        }

        AlertDialog explanationDialog = getAlertDialog(neededPermission, text.toString());

        // getAlertDialog returns the same cached instance, so a dialog that is already open is
        // updated in place rather than shown twice.
        if (!explanationDialog.isShowing()) {
            explanationDialog.show();
        }
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCheck) {
            // setForceAccepting(false) is set before each request from the button.
            permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
        } else if (v.getId() == R.id.btnExit){
            finish();
        }else { // to check only one permission
            permissionHelper.request(Manifest.permission.SYSTEM_ALERT_WINDOW);
        }
    }

    /**
     * Builds the dialog only on first use. Each call replaces the Request button's listener and
     * the message, so pressing Request re-requests exactly the permissions passed in the latest
     * call.
     */
    public AlertDialog getAlertDialog(final String[] permissions, String neededPermissionsText) {
        if (explanationDialog == null) {
            explanationDialog = new AlertDialog.Builder(this)
                    .setTitle("Permission Needs Explanation")
                    .create();
        }
        explanationDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestAfterExplanation(permissions);
            }
        });

        explanationDialog.setMessage("Permissions need explanation (" + neededPermissionsText + ")");
        return explanationDialog;
    }

    /**
     * Single-permission variant sharing the same cached dialog; whichever overload ran last
     * decides what Request asks for.
     */
    public AlertDialog getAlertDialog(final String permission) {
        if (explanationDialog == null) {
            explanationDialog = new AlertDialog.Builder(this)
                    .setTitle("Permission Needs Explanation")
                    .create();
        }
        explanationDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestAfterExplanation(permission);
            }
        });

        explanationDialog.setMessage("Permission need explanation (" + permission + ")");
        return explanationDialog;
    }
}
