/*
 * Base activity that starts the Mobile Ads SDK, marks the devices listed in a string resource as
 * test devices, and builds one shared AdRequest for subclasses to load into their ad views. It
 * then reapplies any language saved in preferences. Subclasses must call super.onCreate before
 * touching adRequest or prefManager, since both stay null until then.
 */
package com.dorraro.saver;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.dorraro.saver.util.PrefManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ActivityBase extends AppCompatActivity {

    public AdRequest adRequest;
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(ActivityBase.this, initializationStatus -> {
        });

        // The test-device list is set before the request below is built and logged, so the log
        // reflects this configuration.
        List<String> testDeviceIds = Arrays.asList(getString(R.string.test_add_id));
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);


        prefManager = new PrefManager(this);
        adRequest = new AdRequest.Builder().build();


        Log.d("ActivityBase", "onCreate: isTestDevice ----> " + adRequest.isTestDevice(ActivityBase.this));

        // This runs before a subclass calls setContentView, so the layouts it inflates use the
        // saved language.
        String lang = prefManager.getLocaleLang();
        if (!TextUtils.isEmpty(lang)) {
            setLocaleLang(lang);
        }

    }


    public void setLocaleLang(String lang) {
        // Replaces the locale in the current resource configuration, so strings resolved
        // afterwards use that language.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }
}
