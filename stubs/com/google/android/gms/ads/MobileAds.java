/*
 * Stand-in for Google Mobile Ads (not the real SDK): there is no ad service here, so every load
 * answers "no ad" and the app's own code runs on. Only a test's own call to
 * MobileAds.setTestFill(true) makes a load succeed.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean fill;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /**
     * For tests only: whether later loads get an ad.
     */
    public static void setTestFill(boolean testFill) {
        fill = testFill;
    }

    /**
     * Whether a load gets an ad: false unless a test said otherwise.
     */
    public static boolean hasFill() {
        return fill;
    }
}
