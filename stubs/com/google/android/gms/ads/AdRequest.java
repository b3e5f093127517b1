/*
 * Stand-in for Google Mobile Ads (not the real SDK): there is no ad service here, so every load
 * answers "no ad" and the app's own code runs on. Only a test's own call to
 * MobileAds.setTestFill(true) makes a load succeed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * True when this device's id is among the configured test device ids.
     */
    public boolean isTestDevice(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MobileAds.getRequestConfiguration().getTestDeviceIds().contains(id);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
