// Stand-in for Firebase's FirebaseInstanceId (a host service): the token is made at random once per
// install and kept in the app's own preferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Without an application (outside an app process) the token lasts as long as the process.
     */
    public synchronized String getToken() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            if (token == null)
                token = newToken();
            return token;
        }
        SharedPreferences preferences = application.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String kept = preferences.getString("token", null);
        if (kept == null) {
            kept = newToken();
            preferences.edit().putString("token", kept).apply();
        }
        return kept;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
