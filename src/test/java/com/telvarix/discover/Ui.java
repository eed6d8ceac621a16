package com.telvarix.discover;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.start.AppDriver;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the discover screens: tap a shown text, pick a drawer item, read a web page. */
final class Ui {
    private Ui() { }

    static TextView findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Taps the row or button that shows the text: the nearest list row or clickable view around it. */
    static void tap(AppDriver device, Activity screen, String text) {
        View v = findText(screen.getWindow().getDecorView(), text);
        assertNotNull(text + " is not shown:\n" + AppDriver.screen(screen), v);
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                device.settle();
                return;
            }
            if (v.hasOnClickListeners()) {
                device.click(v);
                return;
            }
        }
        throw new AssertionError("nothing to tap around " + text);
    }

    static void drawer(AppDriver device, Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listDrawer);
        list.performItemClick(null, position, position);
        device.settle();
    }

    /** The activity the app started last must be of this type; it is launched and returned. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(AppDriver device, Class<T> type) {
        Intent next = device.nextStarted();
        assertNotNull("nothing started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return (T) device.launch(type, next);
    }

    /** Opens the screen the intent names without waiting for the replies it asks for. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> open(Intent screen) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(screen.getComponent().getClassName()), screen).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves the screen (it is destroyed); then the replies still under way land. */
    static void leave(AppDriver device, ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
        device.settle();
    }

    static String page(Activity screen, int webViewId) {
        ShadowWebView web = shadowOf((WebView) screen.findViewById(webViewId));
        if (web.getLastLoadDataWithBaseURL() != null) return web.getLastLoadDataWithBaseURL().data;
        return web.getLastLoadData() == null ? null : web.getLastLoadData().data;
    }

    static boolean shows(Activity screen, String text) {
        return AppDriver.screen(screen).contains(text);
    }
}
