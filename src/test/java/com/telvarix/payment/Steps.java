/*
 * Holds the user actions that the payment-package tests share, built on AppDriver and the
 * backend's State. The constructor starts the app and signs in with a fixed account, keeping the
 * home activity that enrol searches for course titles. Most actions first empty the queue of
 * started intents, then click and call device.follow, so each returns the screen opened by that
 * click, or null if none was. The static helpers find views by text, climb to a clickable
 * ancestor, read string resources, follow a page's link back into the app and fetch pages over
 * HTTP.
 */
package com.telvarix.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.CourseSessionsActivity;
import com.telvarix.ui.activities.SignInActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** What the payment, progress and renewal tests do as a user: a fresh install, signed in as the seeded account. */
final class Steps {
    /**
     * Backend user id of the signed-in account, passed to State and UserCourses lookups.
     */
    static final long USER = 7;
    final AppDriver device = new AppDriver();
    final State state = AppDriver.backend().state();
    /**
     * First screen from startApp; enrol searches its view tree for course titles.
     */
    final Activity home;

    Steps() {
        home = device.startApp();
        // Sign-in is launched as its own activity, so home stays the screen the course helpers
        // start from.
        Activity signIn = device.launch(SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.etEmail)).setText("test@example.org");
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("secret123");
        device.click(signIn.findViewById(R.id.btnSignIn));
    }

    /** Clicks a view and opens the screen that the click started. */
    Activity open(View view) {
        while (device.nextStarted() != null) ;
        // The empty loop above discards intents already queued, so follow only sees what this
        // click starts.
        device.click(view);
        return device.follow();
    }

    /** Taps a course on the home screen and enrols in it; returns its sessions screen. */
    Activity enrol(String course) {
        // find locates the visible TextView with the course title and clickable climbs to the row
        // or card that handles the click.
        Activity preview = open(clickable(find(home.getWindow().getDecorView(), course)));
        device.click(preview.findViewById(R.id.btnEnroll));
        device.click(dialog().findViewById(R.id.btnYes));
        Activity next = null;
        // Follows up to ten times, waiting one second whenever nothing new started, until a
        // CourseSessionsActivity appears; after ten tries it returns whatever the last follow
        // gave, possibly null.
        for (int i = 0; i < 10 && !(next instanceof CourseSessionsActivity); i++) {
            next = device.follow();
            if (next == null) device.wait(java.time.Duration.ofSeconds(1));
        }
        return next;
    }

    /**
     * Clicks a drawer row by position through the ListView shadow, settles and returns the screen
     * that row opened.
     */
    Activity drawer(Activity from, int item) {
        while (device.nextStarted() != null) ;
        shadowOf((ListView) from.findViewById(R.id.listDrawer)).performItemClick(item);
        device.settle();
        return device.follow();
    }

    ListView courses(Activity screen) {
        ListView list = screen.findViewById(R.id.lstMyCourse);
        // Settles up to five times while lstMyCourse is absent, for screens that add the list
        // after loading; the result can still be null.
        for (int i = 0; list == null && i < 5; i++) {
            device.settle();
            list = screen.findViewById(R.id.lstMyCourse);
        }
        return list;
    }

    /** Opens the row of the course in a My courses / report list. */
    Activity tapCourse(ListView list, String course) {
        while (device.nextStarted() != null) ;
        // Every row whose UserCourses.Name equals course is clicked, not only the first; each item
        // is cast to UserCourses, so the list must hold that type.
        for (int i = 0; i < list.getCount(); i++)
            if (course.equals(((com.telvarix.data.model.user.UserCourses) list.getItemAtPosition(i)).Name))
                shadowOf(list).performItemClick(i);
        device.settle();
        return device.follow();
    }

    /** Moves the enrolment's dates in the stand-in so that it ended yesterday. */
    State.Enrolment expire(long courseId) {
        State.Enrolment e = state.enrolment(USER, courseId);
        // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms, so start lands 60 days back and expire
        // one day back, while lastUpdate is set to now.
        long now = System.currentTimeMillis(), day = 86400000L;
        e.start = new Date(now - 60 * day);
        e.expire = new Date(now - day);
        e.lastUpdate = new Date();
        return e;
    }

    static Dialog dialog() {
        // The latest shown dialog, which is how tests reach a confirmation dialog after a click.
        return ShadowDialog.getLatestDialog();
    }

    static String text(int id) {
        return AppDriver.application().getString(id);
    }

    static View find(View view, String text) {
        // Depth-first: the first shown TextView whose trimmed text equals text wins; null when
        // none matches.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static View clickable(View view) {
        // Walks up parents until a view has click listeners; returns null once it passes the root
        // without finding one.
        while (view != null && !view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return view;
    }

    /** Follows the payment page's "Back to the app" link as a browser would; returns the screen it opens. */
    Activity backToApp(String page) throws ClassNotFoundException {
        // Takes the first anchor whose text begins with Back to the app and fails with the whole
        // page when there is none.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">Back to the app").matcher(page);
        if (!link.find()) throw new AssertionError(page);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1))).putExtra("com.android.browser.application_id", "com.android.browser");
        // Resolves the link through the package manager so the app's own intent filter chooses the
        // target; the class is then loaded by name and launched with that component set.
        ComponentName target = view.resolveActivity(AppDriver.application().getPackageManager());
        return device.launch(Class.forName(target.getClassName()).asSubclass(Activity.class), view.setComponent(target));
    }

    /** What a browser shows at the address. */
    static String page(String address) throws Exception {
        // Reads the whole body in 4096-byte chunks and decodes it as UTF-8; try-with-resources
        // closes the stream.
        try (InputStream in = new URL(address).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
