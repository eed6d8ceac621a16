// Stand-in for Google Play services' GoogleApiAvailability (a host service): the stand-ins in
// com.google.android.gms are always there, so it reports SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public final class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
