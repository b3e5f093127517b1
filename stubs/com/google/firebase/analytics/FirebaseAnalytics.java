/*
 * Stand-in for Firebase Analytics (not the real SDK), which needs Google Play services and
 * Google's servers: events go to the log instead.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private boolean enabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        bundle.putString("screen_class", screenClassOverride);
        logEvent("screen_view", bundle);
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            Log.i(TAG, name + " " + params);
        }
    }
}
