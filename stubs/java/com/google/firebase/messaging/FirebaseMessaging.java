// Stand-in for Firebase's FirebaseMessaging (a host service): no push server here, so the topics
// this install subscribes to are kept in memory and each change is written to the log.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i(TAG, "subscribed to " + topic + ", topics " + topics);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i(TAG, "unsubscribed from " + topic + ", topics " + topics);
    }
}
