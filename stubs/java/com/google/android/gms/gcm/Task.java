// Stand-in for Google Play services' GCM Task: what a scheduled task runs and when.
package com.google.android.gms.gcm;

public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;

    final Class<? extends GcmTaskService> service;
    final String tag;
    final long windowStartSeconds;
    final int requiredNetwork;
    final boolean updateCurrent;

    Task(Class<? extends GcmTaskService> service, String tag, long windowStartSeconds,
         int requiredNetwork, boolean updateCurrent) {
        this.service = service;
        this.tag = tag;
        this.windowStartSeconds = windowStartSeconds;
        this.requiredNetwork = requiredNetwork;
        this.updateCurrent = updateCurrent;
    }
}
