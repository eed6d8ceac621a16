/*
 * Turns each connectivity broadcast into one boolean and hands it to whatever listener the static
 * field holds at that moment. Connected means an active network exists and its state is CONNECTED.
 */
package com.telvarix.ui.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * One listener is shared by the whole process, and assigning it replaces the previous one.
     * While it is null, each broadcast is evaluated and the result dropped.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public ConnectivityReceiver() {
        super();
    }

    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Stays false when there is no ConnectivityManager or no active network.
        boolean connected = false;

        if(connectivityManager!=null){
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED);
        }
        if (ConnectivityReceiver.connectivityReceiverListener != null) {
            ConnectivityReceiver.connectivityReceiverListener.onNetworkConnectionChanged(connected);
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean connected);
    }
}
