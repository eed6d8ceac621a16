package com.telvarix.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarix.backend.BackendServer;
import com.telvarix.util.ServerAddress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a device would under Robolectric: the backend stand-in in this JVM with the
 * app's addresses pointed at it, the host state a device gives, activities launched and followed
 * as the app starts them, the main looper driven until replies land, and what a screen shows read
 * off its views. Used by the start command and the tests.
 */
public class AppDriver {
    private static BackendServer backend;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /** The backend stand-in, started once per JVM on the port of -Dtelvarix.port (default: free). */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(Integer.getInteger("telvarix.port", 0));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(ServerAddress.SETTING, backend.url());
        }
        return backend;
    }

    /**
     * A freshly installed app (no database, backend state as in its data file) on a device with
     * storage mounted, a connected network and the storage permission granted.
     */
    public AppDriver() {
        try {
            backend().reset();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        delete(new java.io.File(Environment.getDataDirectory(), "data/" + application().getPackageName()));
        // FileProvider keeps each authority's roots in a static cache that would outlive this
        // device's folders (Robolectric makes new ones for each run in the same JVM)
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setOnline(true);
        shadowOf(application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static void delete(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) for (java.io.File child : children) delete(child);
        file.delete();
    }

    /** Opens the launcher and follows the screens the app opens until the home screen shows. */
    public Activity startApp() {
        Activity screen = launch(com.telvarix.ui.activities.PermissionsActivity.class);
        for (int i = 0; i < 3 && !(screen instanceof com.telvarix.ui.activities.HomeActivity); i++) {
            Activity next = follow();
            if (next == null) {
                wait(Duration.ofSeconds(3));
                next = follow();
            }
            if (next == null) break;
            screen = next;
        }
        return screen;
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    public void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(online ? info : null);
    }

    /** Creates, starts and resumes an activity, then lets it settle. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(application(), type));
    }

    /** The next activity the app started, or null. */
    public Intent nextStarted() {
        return shadowOf(application()).getNextStartedActivity();
    }

    /** Launches the next activity the app started (the app's own ones only); null when there is none. */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        Intent intent = nextStarted();
        if (intent == null) return null;
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(application().getPackageName())) return null;
        try {
            return launch((Class<? extends Activity>) Class.forName(component.getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (its clock moving on) until the backend has been quiet for a while. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        int seen = backend().requestCount();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
            int now = backend().requestCount();
            if (now != seen || backend().inFlight() > 0) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, e.g. past a delayed start. */
    public void wait(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** Clicks a view and lets the app settle. */
    public void click(View view) {
        view.performClick();
        settle();
    }

    /** The texts an activity shows (its views, then any dialog shown, then the last toast), one per line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                out.append("[dialog]\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) out.append("[toast] ").append(toast).append('\n');
        return out.toString();
    }

    /** The drawable resource an image view shows: 0 for none, -1 for a picture loaded from the net. */
    public static int picture(ImageView image) {
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                out.append(text.toString().trim().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
