/*
 * Stand-in for Firebase Cloud Messaging (not the real SDK), which needs Google Play services and
 * Google's servers: the token request fails as it does offline, and a messaging intent that
 * reaches the service becomes a RemoteMessage for onMessageReceived.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
