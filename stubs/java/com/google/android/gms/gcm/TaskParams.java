// Stand-in for Google Play services' GCM TaskParams: the tag of the task being run.
package com.google.android.gms.gcm;

public final class TaskParams {

    private final String tag;

    TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
