// Stand-in for Google Play services' GcmNetworkManager (a host service): a scheduled task waits on
// the main looper for the start of its window and, if it needs a network, for the device to report
// one connected (ConnectivityManager, or a later CONNECTIVITY_ACTION broadcast); then its service
// is created and onRunTask runs on the main looper.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class GcmNetworkManager {

    private static GcmNetworkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Pending> pending = new ArrayList<>();

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new GcmNetworkManager(application);
        return instance;
    }

    /**
     * A task with the tag and service of a pending one replaces it only when it is set to update
     * the current one.
     */
    public void schedule(Task task) {
        for (Pending p : new ArrayList<>(pending)) {
            if (p.task.service == task.service && p.task.tag.equals(task.tag)) {
                if (!task.updateCurrent)
                    return;
                cancel(p);
            }
        }
        Pending p = new Pending(task);
        pending.add(p);
        handler.postDelayed(p, task.windowStartSeconds * 1000);
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> gcmTaskService) {
        for (Pending p : new ArrayList<>(pending)) {
            if (p.task.service == gcmTaskService)
                cancel(p);
        }
    }

    private void cancel(Pending p) {
        pending.remove(p);
        handler.removeCallbacks(p);
        p.stopWaiting();
    }

    private boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void run(Task task) {
        GcmTaskService service;
        try {
            service = task.service.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + task.service.getName(), e);
        }
        service.attach(context);
        service.onCreate();
        service.onRunTask(new TaskParams(task.tag));
        service.onDestroy();
    }

    private final class Pending extends BroadcastReceiver implements Runnable {

        final Task task;
        private boolean waiting;

        Pending(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (!pending.contains(this))
                return;
            if (task.requiredNetwork == Task.NETWORK_STATE_CONNECTED && !isConnected()) {
                if (!waiting) {
                    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    if (Build.VERSION.SDK_INT >= 33)
                        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
                    else
                        context.registerReceiver(this, filter);
                    waiting = true;
                }
                return;
            }
            pending.remove(this);
            stopWaiting();
            GcmNetworkManager.this.run(task);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            run();
        }

        void stopWaiting() {
            if (waiting)
                context.unregisterReceiver(this);
            waiting = false;
        }
    }
}
