// Stand-in for the permission helper library's callback: what PermissionHelper reports back to the
// activity that asked for runtime permissions.
package com.fastaccess.permission.base.callback;

import android.support.annotation.NonNull;

public interface OnPermissionCallback {
    /** Everything asked for was granted already, so nothing was requested. */
    void onNoPermissionNeeded();

    void onPermissionGranted(@NonNull String[] permissionName);

    void onPermissionDeclined(@NonNull String[] permissionName);

    /** The single permission asked for was granted already. */
    void onPermissionPreGranted(@NonNull String permissionName);

    /** The user declined it before; the app should explain, then call requestAfterExplanation. */
    void onPermissionNeedExplanation(@NonNull String permissionName);

    /** Declined with "don't ask again": the system will not show its dialog for it any more. */
    void onPermissionReallyDeclined(@NonNull String permissionName);
}
