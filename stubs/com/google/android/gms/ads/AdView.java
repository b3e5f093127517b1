/*
 * Stand-in for Google Mobile Ads (not the real SDK): there is no ad service here, so every load
 * answers "no ad" and the app's own code runs on. Only a test's own call to
 * MobileAds.setTestFill(true) makes a load succeed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner's place in a layout. Without an ad it stays empty.
 */
public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // As with a real request, the answer comes later, after the caller has set its listener.
        post(() -> {
            if (adListener != null && MobileAds.hasFill()) {
                adListener.onAdLoaded();
            }
        });
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
