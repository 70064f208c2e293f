/*
 * Receives push messages and turns each data payload's "title" and "body" into a system
 * notification that opens Live. onMessageReceived extracts the two values and showNotification
 * builds the notification, giving it a back stack from Live's declared parent so back from Live
 * leads to that screen.
 */
package com.lanmerio.a4parole;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Posts under a random id, so new notifications normally stack rather than replacing earlier
     * ones.
     */
    private void showNotification(String title, String body){

        //Notifica
        Intent resultIntent = new Intent(getApplicationContext(), Live.class);
        // The task stack puts Live's parent activities below Live itself, and the pending intent
        // replays that stack when the notification is tapped.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(Live.class);
// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Log.d("Notifica arrivata", "NOTIFICA");
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(Menu.getIconResource())
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.icon))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(resultPendingIntent);

        notificationBuilder.setContentIntent(resultPendingIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(new Random().nextInt(), notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Values come from the data map, so a missing key gives a null title or body.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        showNotification(title, body);
    }
}
