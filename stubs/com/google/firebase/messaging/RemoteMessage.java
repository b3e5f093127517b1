/*
 * Stand-in for Firebase Cloud Messaging (not the real SDK), which needs Google Play services and
 * Google's servers: the token request fails as it does offline, and a messaging intent that
 * reaches the service becomes a RemoteMessage for onMessageReceived.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A delivered message: its data are the intent's string extras, and its notification part the
 * gcm.notification.title, body and image extras.
 */
public class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        String title = extras.getString(NOTIFICATION_PREFIX + "title");
        String body = extras.getString(NOTIFICATION_PREFIX + "body");
        String image = extras.getString(NOTIFICATION_PREFIX + "image");
        notification = title == null && body == null && image == null ? null
                : new Notification(title, body, image == null ? null : Uri.parse(image));
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + ", notification=" + notification + "}";
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final Uri imageUrl;

        Notification(String title, String body, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + ", imageUrl=" + imageUrl + "}";
        }
    }
}
