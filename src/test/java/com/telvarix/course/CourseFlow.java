package com.telvarix.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.telvarix.R;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.adapter.CustomMyCourseAdapter;
import com.telvarix.ui.activities.HomeActivity;
import com.telvarix.ui.activities.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** The steps the course jobs share, taken through the app's own screens. */
final class CourseFlow {
    /** Positions on the home screen's most-viewed list (ordered by views in backend-data.json). */
    static final int JAVA_BASICS = 2, ANDROID_DEV = 3, WEB_SECURITY = 9;

    final AppDriver d = new AppDriver();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    Activity home;

    /** A fresh install started to its home screen, signed in with the seeded account. */
    CourseFlow signedIn() {
        d.startApp();
        home = launch(new Intent(AppDriver.application(), HomeActivity.class));
        Activity signIn = d.launch(SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.etEmail)).setText("test@example.org");
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("secret123");
        d.click(signIn.findViewById(R.id.btnSignIn));
        drain();
        return this;
    }

    /** Taps a course card of the home screen's most-viewed list and opens its preview. */
    Activity preview(int position) {
        drain();
        RecyclerView list = home.findViewById(R.id.lstSpecial);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildViewHolder(list.getChildAt(i)).getAdapterPosition() == position)
                d.click(list.getChildAt(i));
        return follow();
    }

    /** Enrols from a preview (enrol button, confirmation) and opens the sessions screen it starts first. */
    Activity enrol(Activity preview) {
        d.click(preview.findViewById(R.id.btnEnroll));
        answer(R.id.btnYes);
        return follow();
    }

    /** Taps a session and opens its contents. */
    Activity session(Activity sessions, int position) {
        clickRow(sessions.findViewById(R.id.LstCourseSessions), position);
        return follow();
    }

    /** Taps a row and opens what it starts. */
    Activity follow(ListView list, int position) {
        clickRow(list, position);
        return follow();
    }

    ListView contents(Activity content) {
        return content.findViewById(R.id.LstSessionRoutine);
    }

    /** Taps a drawer item of a screen and opens what it starts. */
    Activity drawer(Activity screen, int position) {
        clickRow(screen.findViewById(R.id.listDrawer), position);
        return follow();
    }

    static View row(ListView list, int position) {
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(position, null, list);
    }

    void clickRow(ListView list, int position) {
        drain();
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        d.settle();
    }

    /** Presses a button of the dialog shown last. */
    void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        d.click(dialog.findViewById(button));
    }

    /** Launches the app's own activity started first since the last action (the rest are dropped); null when none. */
    Activity follow() {
        Intent first = null;
        for (Intent i; (i = d.nextStarted()) != null; ) {
            ComponentName c = i.getComponent();
            if (first == null && c != null && c.getPackageName().equals(AppDriver.application().getPackageName()))
                first = i;
        }
        return first == null ? null : launch(first);
    }

    /** Forgets what the app started so far, e.g. the screen a sign-in opens once. */
    void drain() {
        while (d.nextStarted() != null) { }
    }

    /** Opens an activity on top of the ones opened here before (the one below pauses and stops). */
    @SuppressWarnings("unchecked")
    Activity launch(Intent intent) {
        if (!screens.isEmpty())
            screens.peek().pause().stop();
        try {
            screens.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        d.settle();
        return screens.peek().get();
    }

    /** Leaves the top screen (with its result, if any, handed to the one below) and shows the one below. */
    Activity back() {
        ActivityController<? extends Activity> top = screens.pop();
        Activity left = top.get();
        left.finish();
        top.pause().stop().destroy();
        Activity below = screens.peek().get();
        if (shadowOf(left).getResultIntent() != null || shadowOf(left).getResultCode() != 0)
            shadowOf(below).receiveResult(left.getIntent(), shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
        screens.peek().restart().start().resume();
        d.settle();
        return below;
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The my-courses list as "section: course, course | section: course". */
    static String sections(Activity myCourses) {
        CustomMyCourseAdapter a = (CustomMyCourseAdapter) ((ListView) myCourses.findViewById(R.id.lstMyCourse)).getAdapter();
        StringBuilder out = new StringBuilder();
        int last = -1;
        for (int i = 0; i < a.getCount(); i++) {
            int s = a.getSectionForPosition(i);
            out.append(s == last ? ", " : (last < 0 ? "" : " | ") + a.getSections()[s] + ": ").append(a.getItem(i).Name);
            last = s;
        }
        return out.toString();
    }

    /** The seeded user enrols in a course through the stand-in directly, as another device would. */
    static void enrolElsewhere(long courseId) {
        try {
            String base = AppDriver.backend().url();
            HttpURLConnection c = (HttpURLConnection) new URL(base + "/token").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write("grant_type=password&username=test@example.org&password=secret123".getBytes(StandardCharsets.UTF_8));
            }
            String token = new JsonParser().parse(read(c.getInputStream())).getAsJsonObject().get("access_token").getAsString();
            c = (HttpURLConnection) new URL(base + "/api/CourseManagement/EnrolUserToCourse?courseId=" + courseId).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            if (read(c.getInputStream()).startsWith("-"))
                throw new AssertionError("not enrolled");
        } catch (java.io.IOException x) {
            throw new IllegalStateException(x);
        }
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
