// Stand-in for Firebase's FirebaseInstanceIdService (a host service): a plain service whose
// onTokenRefresh the host calls when the token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
