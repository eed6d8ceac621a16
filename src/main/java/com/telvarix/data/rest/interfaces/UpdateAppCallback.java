/*
 * Callback interface for an app version check, with one method for each version outcome, for no
 * connection, for memory and package-lookup failures, and for integer error codes. Unlike the REST
 * listeners, it does not extend iRestCallback.
 */
package com.telvarix.data.rest.interfaces;

import android.content.pm.PackageManager;

import com.telvarix.data.model.AppVersion;

public interface UpdateAppCallback {

    void onRegularUpdate(AppVersion version);

    void onUpdate(AppVersion version);

    void onUpdated(AppVersion version);

    void onNotConnected();

    void onOutOfMemoryException(OutOfMemoryError err);

    void onNameNotFoundException(PackageManager.NameNotFoundException exception);

    void onError(int err);
}
