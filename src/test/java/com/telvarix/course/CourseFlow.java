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

import com.telvarix.R;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.SignInActivity;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The steps the course jobs share, taken through the app's own screens. */
final class CourseFlow {
    /** Positions on the home screen's most-viewed list (ordered by views in backend-data.json). */
    static final int JAVA_BASICS = 2, ANDROID_DEV = 3, WEB_SECURITY = 9;

    final AppDriver d = new AppDriver();
    Activity home;

    /** A fresh install started to its home screen, signed in with the seeded account. */
    CourseFlow signedIn() {
        home = d.startApp();
        Activity signIn = d.launch(SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.etEmail)).setText("test@example.org");
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("secret123");
        d.click(signIn.findViewById(R.id.btnSignIn));
        while (d.nextStarted() != null) { }
        return this;
    }

    /** Taps a course card of the home screen's most-viewed list and opens its preview. */
    Activity preview(int position) {
        RecyclerView list = home.findViewById(R.id.lstSpecial);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildViewHolder(list.getChildAt(i)).getAdapterPosition() == position)
                d.click(list.getChildAt(i));
        return follow();
    }

    /** Enrols from a preview (enrol button, confirmation) and opens the sessions screen it starts. */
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
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        d.settle();
    }

    /** Presses a button of the dialog shown last. */
    void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        d.click(dialog.findViewById(button));
    }

    /** Launches the app's own activity started last (earlier ones are dropped); null when none. */
    Activity follow() {
        Intent last = null;
        for (Intent i; (i = d.nextStarted()) != null; ) {
            ComponentName c = i.getComponent();
            if (c != null && c.getPackageName().equals(AppDriver.application().getPackageName()))
                last = i;
        }
        return last == null ? null : launch(last);
    }

    @SuppressWarnings("unchecked")
    Activity launch(Intent intent) {
        try {
            return d.launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
