/*
 * Records the running application as a static singleton with its package name, and wires
 * connectivity callbacks into static fields of ConnectivityService and ConnectivityReceiver. Both
 * getInstance and PackageName stay null until onCreate has run.
 */
package com.telvarix.ui;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.telvarix.data.rest.interfaces.InternetConnection;
import com.telvarix.ui.services.ConnectivityReceiver;
import com.telvarix.ui.services.ConnectivityService;

public class TelvarixApplication extends Application {
    public static String PackageName;

    public static TelvarixApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        PackageName = getApplicationContext().getPackageName();
    }

    public static synchronized TelvarixApplication getInstance() {
        return mInstance;
    }

    public void registerInternetConnectionService(InternetConnection serviceConnection) {
        ConnectivityService.internetConnection = serviceConnection;
    }

    public void registerConnectionReceiver(ConnectivityReceiver.ConnectivityReceiverListener listener, ConnectivityReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(receiver, intentFilter);
        // The listener goes into a static field shared by every ConnectivityReceiver instance, so
        // each new registration replaces the previous listener.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    /**
     * unregisterReceiver needs the same instance that was passed to registerConnectionReceiver;
     * Android throws IllegalArgumentException for a receiver that is not registered.
     */
    public void unRegisterConnectionReceiver(ConnectivityReceiver receiver) {
        unregisterReceiver(receiver);
    }
}
