/*
 * Delivers messages to MyFirebaseMessagingService by starting it with an intent carrying the
 * Firebase messaging action and the message fields as extras. It then reads what the
 * NotificationManager shadow holds. Data messages carry a JSON string under notification, while
 * notification messages use gcm.notification keys. In both cases the app name and a welcome line
 * fill any missing title or body.
 */
package com.dorraro.saver;

import static com.dorraro.saver.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dorraro.saver.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Push notifications (J14): a message delivered to the app's messaging service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Notification deliver(Intent message) {
        Robolectric.buildService(MyFirebaseMessagingService.class,
                message.setAction("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        // deliver demands exactly one posted notification, so a test that delivers twice must
        // cancel the first in between.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static void assertShows(Notification notification, String title, String body) {
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void dataMessageShowsItsJsonOnTheChannelAndOpensTheApp() {
        Notification shown = deliver(new Intent().putExtra("notification",
                "{\"title\": \"New statuses\", \"body\": \"Open to see them\"}"));
        assertShows(shown, "New statuses", "Open to see them");
        // The notification uses GENERAL_NOTIFICATION, and the channel exists afterwards, so the
        // app creates it. Tapping runs the PendingIntent's saved intent, which opens MainActivity.
        assertEquals("GENERAL_NOTIFICATION", shown.getChannelId());
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel("GENERAL_NOTIFICATION"));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void dataMessageWithoutNotificationFallsBackToTheAppName() {
        assertShows(deliver(new Intent().putExtra("campaign", "x")), "Status Saver", "Welcome to Status Saver");
    }

    @Test
    public void dataMessageWithBadJsonKeepsTheDefaults() {
        // JSON with a title but no body keeps the title and defaults only the body. Text that is
        // not JSON gets both defaults.
        assertShows(deliver(new Intent().putExtra("notification", "{\"title\": \"Only a title\"}")),
                "Only a title", "Welcome to Status Saver");
        app().getSystemService(NotificationManager.class).cancelAll();
        assertShows(deliver(new Intent().putExtra("notification", "not json")), "Status Saver", "Welcome to Status Saver");
    }

    @Test
    public void notificationMessageShowsItsFields() {
        assertShows(deliver(new Intent().putExtra("gcm.notification.title", "Hello")
                .putExtra("gcm.notification.body", "There")), "Hello", "There");
    }

    @Test
    public void notificationMessageWithoutFieldsFallsBackToTheAppName() {
        // A notification message with only an image key still gets both defaults.
        assertShows(deliver(new Intent().putExtra("gcm.notification.image", "")),
                "Status Saver", "Welcome to Status Saver");
    }
}
