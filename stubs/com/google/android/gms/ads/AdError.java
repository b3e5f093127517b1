/*
 * Stand-in for Google Mobile Ads (not the real SDK): there is no ad service here, so every load
 * answers "no ad" and the app's own code runs on. Only a test's own call to
 * MobileAds.setTestFill(true) makes a load succeed.
 */
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
