/*
 * Checks the Firebase messaging services. An incoming data message is turned into a posted
 * notification, and a new token is written to the log under a fixed tag.
 */
package com.lanmerio.a4parole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    @Test
    public void aMessageBecomesANotificationThatOpensLive() {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Nuova sfida", "body", "Gioca ora")));
        // A message with a title and no body still posts its own notification, which makes two in
        // all.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Senza testo")));

        List<Notification> posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        // The posting order is not relied on, so the first notification is picked out by its
        // title.
        Notification first = posted.get(0).extras.getString(Notification.EXTRA_TITLE).equals("Nuova sfida") ? posted.get(0) : posted.get(1);
        assertEquals("Gioca ora", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.iconwhite, first.getSmallIcon().getResId());
        assertNotNull(first.getLargeIcon());
        // The content intent holds a back stack, so opening it shows Live with Menu beneath it.
        Intent[] stack = shadowOf(first.contentIntent).getSavedIntents();
        assertEquals(Menu.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(Live.class.getName(), stack[1].getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsLogged() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", ShadowLog.getLogsForTag("NEW_TOKEN").get(0).msg);
    }
}
