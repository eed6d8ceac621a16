// Stand-in for Google Play services' GcmTaskService: a plain service that GcmNetworkManager creates
// and runs a task on.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    void attach(Context base) {
        attachBaseContext(base);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
