/*
 * Covers the messages screen and push messages with Robolectric. The first test opens messages
 * from the drawer while signed out, signs in, and checks ordering, read marking and delete, a
 * screen destroyed while its load fails, the offline list from the local UserMessage store, and a
 * rebuild after sign-in from the screen's header. The second hands RemoteMessage data maps to
 * MyFirebaseMessagingService and checks the drawer counter, the notification and which message it
 * opens. Outcomes are read from the backend's State records, the local store, dialogs and the
 * NotificationManager shadow.
 */
package com.telvarix.social;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.data.model.UserMessage;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.MessageActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.ui.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D1 (the user's messages) and D2 (a push message). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Test
    public void drawerOpensMessagesAfterSignInAndAnUnreadOneIsMarkedReadThenDeleted() {
        AppDriver device = new AppDriver();
        State backend = AppDriver.backend().state();
        Activity home = device.startApp();
        // Drawer item 4 while signed out starts the sign-in screen rather than messages.
        Steps.drawer(device, home, 4);
        Intent toSignIn = device.nextStarted();
        assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());
        Steps.signIn(device, device.launch(SignInActivity.class, toSignIn));
        // Home receives RESULT_OK for the sign-in request, after which the test expects it to open
        // the messages screen.
        shadowOf(home).receiveResult(toSignIn, Activity.RESULT_OK, null);
        Activity messages = device.follow();
        assertTrue(messages instanceof MessageActivity);
        String screen = AppDriver.screen(messages);
        assertTrue(screen, screen.indexOf("Welcome") < screen.indexOf("Spring discount"));
        // User 7's unread count in the local store is one before anything is opened.
        assertEquals(1, new UserMessage(messages).GetNumberOfNewMessages(7));   // kept for offline

        ListView list = messages.findViewById(R.id.lstUserMessages);
        // performItemClick needs a row view, which the adapter builds for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        device.settle();
        Dialog open = ShadowDialog.getLatestDialog();
        assertTrue(Steps.text(open.getWindow().getDecorView()).contains("Welcome to Telvarix Learning."));
        // Opening the message marks message 1 read in the backend and in the local count below.
        assertTrue(backend.message(1).get("IsRead").getAsBoolean());
        assertEquals(0, new UserMessage(messages).GetNumberOfNewMessages(7));

        device.click(open.findViewById(R.id.btnDeleteMessage));
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        assertTrue(backend.message(1).has("Deleted"));
        // After the delete the adapter holds one row.
        assertEquals(1, list.getAdapter().getCount());

        // the screen left before its list fails to load
        AppDriver.backend().fail("/GetUserMessages", 500);
        // A screen is set up and torn down at once while /GetUserMessages is set to fail, then
        // settled so the failing reply lands after destruction.
        Robolectric.buildActivity(MessageActivity.class).setup().pause().stop().destroy();
        device.settle();
        AppDriver.backend().fail(null, 0);

        // offline: the list kept in the local database, without a delete button
        device.setOnline(false);
        Activity offline = device.launch(MessageActivity.class);
        // Offline, the list comes from the local database: the deleted message is gone and one row
        // remains.
        assertTrue(AppDriver.screen(offline).contains("Spring discount"));
        ListView stored = offline.findViewById(R.id.lstUserMessages);
        assertEquals(1, stored.getAdapter().getCount());
        stored.performItemClick(stored.getAdapter().getView(0, null, stored), 0, 0);
        device.settle();
        // The dialog for a stored message hides the delete button.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteMessage).isShown());

        // signed in from the screen's own header (request 200): it is rebuilt with one list
        ActivityController<MessageActivity> rebuilt = Robolectric.buildActivity(MessageActivity.class).setup();
        rebuilt.get().onActivityResult(200, Activity.RESULT_OK, null);
        device.settle();
        // One child in fragment_container rules out a second list added on top of the first.
        assertEquals(1, ((ViewGroup) rebuilt.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void aPushIsStoredNotifiedCountedInTheDrawerAndOpensMessages() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        Steps.signIn(device);
        // The drawer counter is empty before any push.
        assertEquals("", Steps.messageCounter(home));
        // addMessage returns the backend id that the push then carries as msgID.
        long id = AppDriver.backend().state().addMessage(7, "Exam tomorrow", "<p>Be ready</p>");

        // The service is created through Robolectric and its handler called directly with the
        // built message.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push("Exam tomorrow", id));
        device.settle();
        assertEquals("1", Steps.messageCounter(home));
        NotificationManager manager = (NotificationManager) AppDriver.application().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Exam tomorrow", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification shows the plain body, not body_html.
        assertEquals("Be ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a second push before the first is tapped: the notification opens the second
        long next = AppDriver.backend().state().addMessage(7, "Your certificate is ready", "<p>Be ready</p>");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push("Your certificate is ready", next));
        device.settle();
        // Index 0 after the second push is the notification the test expects to open the newer
        // message.
        shown = shadowOf(manager).getAllNotifications().get(0);
        // The saved intent behind the notification's PendingIntent launches messages, which shows
        // that message's dialog and marks it read.
        Activity messages = device.launch(MessageActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
        assertTrue(Steps.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your certificate is ready\nBe ready"));
        assertTrue(AppDriver.backend().state().message(next).get("IsRead").getAsBoolean());
        // The earlier message stays unread.
        assertFalse(AppDriver.backend().state().message(id).get("IsRead").getAsBoolean());
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteMessage));   // deletes the message shown
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        assertTrue(AppDriver.backend().state().message(next).has("Deleted"));
        assertFalse(AppDriver.backend().state().message(1).has("Deleted"));
        // Stored count taken before the id-less push, to show that push adds nothing locally.
        int stored = new UserMessage(messages).GetUserAllMessages(7).size();

        // a push without a message id only notifies
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push("News", -1));
        // Without msgID the notification still appears, titled from the data map.
        assertEquals("News", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(stored, new UserMessage(messages).GetUserAllMessages(7).size());
    }

    /**
     * Builds the data map the service reads; msgID is set only for positive ids, so -1 gives a
     * push without one.
     */
    private static RemoteMessage push(String title, long id) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", "Be ready");
        data.put("body_html", "<p>Be ready</p>");
        if (id > 0) data.put("msgID", String.valueOf(id));
        return new RemoteMessage(data);
    }
}
