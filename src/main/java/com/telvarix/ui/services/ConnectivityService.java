/*
 * For the one-off tag, posts a call to onConnected on the static InternetConnection to the main
 * thread. Any other tag does nothing, and 0 is returned on every path.
 */
package com.telvarix.ui.services;

import android.os.Handler;
import android.os.Looper;

import com.telvarix.data.rest.interfaces.InternetConnection;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class ConnectivityService extends GcmTaskService {
    public static final String TAG_TASK_ONE_OFF_LOG = "OnOrOfTag";

    /**
     * While this is null, the task posts nothing.
     */
    public static InternetConnection internetConnection;


    @Override
    public int onRunTask(TaskParams params) {
        String tag = params.getTag();
        if (!tag.equals(TAG_TASK_ONE_OFF_LOG)) {
            return 0;
        }

        if (internetConnection != null) {
            // Notify the listener on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The static field is read again when the Runnable runs, not when it is
                    // posted.
                    ConnectivityService.internetConnection.onConnected();
                }
            });
        }
        return 0;
    }
}
