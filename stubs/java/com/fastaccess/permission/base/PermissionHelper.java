// Stand-in for the permission helper library: asks for runtime permissions through the framework
// (ContextCompat.checkSelfPermission, ActivityCompat.requestPermissions, and the overlay settings
// screen for SYSTEM_ALERT_WINDOW) and reports the outcome to the activity, which implements
// OnPermissionCallback and forwards its permission and activity results here.
package com.fastaccess.permission.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.fastaccess.permission.base.callback.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_OVERLAY = 2;

    private final Activity activity;
    private final OnPermissionCallback callback;
    /** When set, a permission the user declines is asked for again while the system still may. */
    private boolean forceAccepting;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
        this.callback = (OnPermissionCallback) activity;
    }

    /** The activity must implement OnPermissionCallback. */
    public static PermissionHelper getInstance(@NonNull Activity activity) {
        return new PermissionHelper(activity);
    }

    /** The permissions of the given ones that are not granted, in the given order. */
    public static String[] declinedPermissions(@NonNull Context context, @NonNull String[] permissions) {
        List<String> declined = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                declined.add(permission);
            }
        }
        return declined.toArray(new String[0]);
    }

    public PermissionHelper setForceAccepting(boolean forceAccepting) {
        this.forceAccepting = forceAccepting;
        return this;
    }

    /** Asks for the declined ones, or asks for an explanation first if the user declined one before. */
    public void request(@NonNull String[] permissions) {
        String[] declined = declinedPermissions(activity, permissions);
        if (declined.length == 0) {
            callback.onNoPermissionNeeded();
            return;
        }
        for (String permission : declined) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onPermissionNeedExplanation(permission);
                return;
            }
        }
        ActivityCompat.requestPermissions(activity, declined, REQUEST_PERMISSIONS);
    }

    /** The same for one permission; SYSTEM_ALERT_WINDOW is granted on its settings screen. */
    public void request(@NonNull String permission) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            if (canDrawOverlays()) {
                callback.onPermissionPreGranted(permission);
            } else {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())), REQUEST_OVERLAY);
            }
        } else if (declinedPermissions(activity, new String[]{permission}).length == 0) {
            callback.onPermissionPreGranted(permission);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callback.onPermissionNeedExplanation(permission);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PERMISSIONS);
        }
    }

    /** Asks the system for the still declined ones, once the app has explained why. */
    public void requestAfterExplanation(@NonNull String[] permissions) {
        String[] declined = declinedPermissions(activity, permissions);
        if (declined.length == 0) {
            callback.onNoPermissionNeeded();
        } else {
            ActivityCompat.requestPermissions(activity, declined, REQUEST_PERMISSIONS);
        }
    }

    public void requestAfterExplanation(@NonNull String permission) {
        requestAfterExplanation(new String[]{permission});
    }

    /** Takes the activity's onRequestPermissionsResult and reports grants and refusals. */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> declined = new ArrayList<>();
        List<String> reallyDeclined = new ArrayList<>();
        List<String> askAgain = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                declined.add(permission);
                reallyDeclined.add(permission);
            } else if (forceAccepting) {
                askAgain.add(permission);
            } else {
                declined.add(permission);
            }
        }
        if (!granted.isEmpty()) {
            callback.onPermissionGranted(granted.toArray(new String[0]));
        }
        if (!declined.isEmpty()) {
            callback.onPermissionDeclined(declined.toArray(new String[0]));
        }
        for (String permission : reallyDeclined) {
            callback.onPermissionReallyDeclined(permission);
        }
        if (!askAgain.isEmpty()) {
            ActivityCompat.requestPermissions(activity, askAgain.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /** Takes the activity's onActivityResult: the return from the overlay settings screen. */
    public void onActivityForResult(int requestCode) {
        if (requestCode != REQUEST_OVERLAY) {
            return;
        }
        String[] overlay = {Manifest.permission.SYSTEM_ALERT_WINDOW};
        if (canDrawOverlays()) {
            callback.onPermissionGranted(overlay);
        } else {
            callback.onPermissionDeclined(overlay);
        }
    }

    private boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(activity);
    }
}
