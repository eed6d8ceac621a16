package com.telvarix.social;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.SignInActivity;

import java.util.List;

/** What a user does on the way to these jobs: sign in, pick a course card, rows, drawer, popup menus. */
final class Steps {
    private Steps() {
    }

    /** Fills and sends the sign-in form of a shown SignInActivity (the seeded account). */
    static void signIn(AppDriver device, Activity signIn) {
        ((EditText) signIn.findViewById(R.id.etEmail)).setText("test@example.org");
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("secret123");
        device.click(signIn.findViewById(R.id.btnSignIn));
    }

    static void signIn(AppDriver device) {
        signIn(device, device.launch(SignInActivity.class));
    }

    /** Taps the home screen's course card with this name (most viewed or newest). */
    static void tapCourseCard(AppDriver device, Activity home, String name) {
        for (int list : new int[]{R.id.lstSpecial, R.id.lstNew}) {
            View card = row((RecyclerView) home.findViewById(list), device, name);
            if (card != null) {
                device.click(card);
                return;
            }
        }
        throw new AssertionError("no card " + name);
    }

    /** The row of a recycler that shows this text, scrolled into view; null when none does. */
    static View row(RecyclerView list, AppDriver device, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, device, i);
            if (v != null && text(v).contains(text)) return v;
        }
        return null;
    }

    static View row(RecyclerView list, AppDriver device, int position) {
        list.scrollToPosition(position);
        device.settle();
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** Scrolls a recycler from its top to its end, as a user flicking down to load more. */
    static void scrollDown(RecyclerView list, AppDriver device) {
        list.scrollToPosition(0);
        device.settle();
        for (int i = 0; i < 3; i++) {
            list.scrollBy(0, 5000);
            device.settle();
        }
    }

    /** The visible texts of a view and its children, one a line. */
    static String text(View v) {
        StringBuilder out = new StringBuilder();
        text(v, out);
        return out.toString();
    }

    private static void text(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps a drawer row of a screen. */
    static void drawer(AppDriver device, Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listDrawer);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        device.settle();
    }

    /** The unread counter of the drawer's Messages row ("" when hidden). */
    static String messageCounter(Activity screen) {
        ListView list = screen.findViewById(R.id.listDrawer);
        TextView counter = list.getAdapter().getView(4, null, list).findViewById(R.id.counter);
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
    }

    /** Taps the item with this title in the popup menu shown last (a support PopupMenu window). */
    @SuppressWarnings("unchecked")
    static void popupItem(AppDriver device, String title) {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> windows = (List<View>) views.get(global);
            for (int k = windows.size() - 1; k >= 0; k--) {
                ListView menu = listIn(windows.get(k));
                for (int i = 0; menu != null && i < menu.getAdapter().getCount(); i++) {
                    Object item = menu.getAdapter().getItem(i);
                    if (item instanceof android.view.MenuItem && title.equals(String.valueOf(((android.view.MenuItem) item).getTitle()))) {
                        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                        device.settle();
                        return;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
