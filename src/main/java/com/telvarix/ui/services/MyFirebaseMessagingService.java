/*
 * Handles each incoming FCM data message. It reads title, plain body, HTML body and message id
 * from the data map and always shows a notification that opens MessageActivity. When the id is
 * positive, it also stores the message locally as unread and broadcasts the "newMessage" action.
 */
package com.telvarix.ui.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.telvarix.R;
import com.telvarix.data.model.User;
import com.telvarix.data.model.UserMessage;
import com.telvarix.ui.activities.MessageActivity;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Calender;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Context mContext = getApplicationContext();
        Log.d("TAG1234", "This is a testing");

        String body = "";
        String body_html = "";
        String title = "";
        // The default "-1" is overwritten by the map lookup, which yields null when the "msgID"
        // key is absent.
        String msgId = "-1";

        try {
            body = remoteMessage.getData().get("body");
            body_html = remoteMessage.getData().get("body_html");
            title = remoteMessage.getData().get("title");
            msgId = remoteMessage.getData().get("msgID");
        }
        catch (Exception ex)
        {
            // If reading the map throws, the text fields fall back to empty strings and msgId
            // keeps whatever value it had reached.
            body = "";
            body_html = "";
            title = "";
        }

        long message_id = 0;

        // A null id leaves message_id at 0, so the notification still shows but nothing is stored.
        // A non-numeric id makes parseLong throw NumberFormatException, which is not caught here.
        if(msgId != null)
            message_id = Long.parseLong(msgId);

        sendNotification(mContext,title,body_html,body,message_id);


        // Ids of 0 or below skip storage and the broadcast.
        if(message_id > 0) {

            addMessage(mContext, message_id,body_html,title);

            // addMessage already broadcasts once, so each stored message sends "newMessage" twice.
            broadCast(mContext);

        }


    }

    //this method will display the notification
    //We are passing the title and message which is received from firebase
    private void sendNotification(Context context, String title, String messageBody,
                                  String bodyText, long message_id) {
        //Opening MessageActivity
        Intent intent = new Intent(context, MessageActivity.class);
        //Sending data to another Activity
        intent.putExtra("title", title);
        // MessageActivity receives the HTML body under "text", while the notification itself shows
        // the plain body.
        intent.putExtra("text", messageBody);
        intent.putExtra("msgID", message_id);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest message's. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(bodyText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(soundUri);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The fixed id 0 means each new notification replaces the previous one from this
            // service.
            notificationManager.notify(0, notificationBuilder.build());
        }

    }

    private void addMessage(Context context, long message_id, String body_html, String title){
        // User info is loaded only when no user ID is held. ToUser then takes whatever
        // Telvarix.UserID contains afterwards.
        if (Telvarix.UserID == 0)
            User.GetUserInfo(context);

        // Clears the MessageSeen preference so getMessageSeen reads false until messageSeen sets
        // it again.
        Telvarix.setMessageSeen(context, false);

        UserMessage userMessage = new UserMessage(context);
        userMessage.MessageID = message_id;
        // Every pushed message is stored with FromUser -1, MessageType 1 and an empty Sender.
        userMessage.FromUser = -1;
        userMessage.ToUser = Telvarix.UserID;
        userMessage.Title = title;
        userMessage.ContentMsg = body_html;
        userMessage.IsRead = false;
        userMessage.MessageType = 1;
        userMessage.Sender = "";
        // The timestamp comes from the device clock in the server format, not from the push
        // payload.
        userMessage.DateMessage = Calender.GetServerDate();
        long result = userMessage.Insert(userMessage);
        Log.d("TAG1234", result + " message added!");

        broadCast(context);

    }

    /**
     * Sends an implicit broadcast with action "newMessage" and no extras; any receiver registered
     * for that action gets it.
     */
    private void broadCast(Context context) {
        Intent intent = new Intent();
        intent.setAction("newMessage");
        context.sendBroadcast(intent);
    }

}
