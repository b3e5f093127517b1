/*
 * Stores app settings in one private SharedPreferences file: a flag for the how-to dialog,
 * per-permission flags, a locale string and the last load time of each ad placement as a long.
 * Every getter falls back to a default when its key was never written. The timestamp setters use
 * apply, which writes to disk in the background. The flag and locale setters use commit, which
 * writes before returning, and its boolean result is ignored.
 */
package com.dorraro.saver.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String PRE_NAME = "com.codegestures.status.saver_123456";
    private static final String KEY_DIALOG_HOW_TO = "dialog_how_to";
    private static final String APP_LOCALE = "app locale";
    private static final String STATUS_DETAIL_INTER_AD_TIME = "status_detail_inter_load_time";
    private static final String STATUS_DETAIL_BANNER_AD_TIME = "status_detail_banner_load_time";
    private static final String VIDEO_TO_AUDIO_AD_TIME = "video_banner_load_time";
    private static final String VIDEO_TO_AUDIO_REWARD_AD_TIME = "video_reward_load_time";
    private static final String HOME_BANNER_AD_TIME = "home_banner_load_time";
    private static final String EXIT_BANNER_AD_TIME = "exit_banner_load_time";

    private SharedPreferences.Editor editor;
    /**
     * This field is static, so every instance shares the preferences loaded by the first
     * constructor call, and later contexts are not used.
     */
    private static SharedPreferences pref;


    public PrefManager(Context context) {
        if (pref == null) {
            pref = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * The permission string itself is the key, so a permission name equal to one of the key
     * constants here would share that entry.
     */
    public boolean getPermissionStatus(String permission) {
        return pref.getBoolean(permission, false);
    }

    public boolean isDialogHowToShown() {
        return pref.getBoolean(KEY_DIALOG_HOW_TO, false);
    }

    public void setStatusInterLoadTime(long loadTime) {
        editor = pref.edit();
        editor.putLong(STATUS_DETAIL_INTER_AD_TIME, loadTime);
        editor.apply();
    }

    /**
     * Returns 0 until the first call to the matching setter; each ad-time getter below behaves the
     * same way.
     */
    public long getStatusInterLoadTime() {
        return pref.getLong(STATUS_DETAIL_INTER_AD_TIME, 0);
    }
    public void setVideoToAudioBannerLoadTime(long loadTime) {
        editor = pref.edit();
        editor.putLong(VIDEO_TO_AUDIO_AD_TIME, loadTime);
        editor.apply();
    }

    public long getVideoToAudioBannerLoadTime() {
        return pref.getLong(VIDEO_TO_AUDIO_AD_TIME, 0);
    }
    public void setVideoToAudioRewardLoadTime(long loadTime) {
        editor = pref.edit();
        editor.putLong(VIDEO_TO_AUDIO_REWARD_AD_TIME, loadTime);
        editor.apply();
    }

    public long getVideoToAudioRewardLoadTime() {
        return pref.getLong(VIDEO_TO_AUDIO_REWARD_AD_TIME, 0);
    }
    public void setStatusDetailBannerLoadTime(long loadTime) {
        editor = pref.edit();
        editor.putLong(STATUS_DETAIL_BANNER_AD_TIME, loadTime);
        editor.apply();
    }

    public long getStatusDetailBannerLoadTime() {
        return pref.getLong(STATUS_DETAIL_BANNER_AD_TIME, 0);
    }

    public void setHomeBannerLoadTime(long loadTime) {
        editor = pref.edit();
        editor.putLong(HOME_BANNER_AD_TIME, loadTime);
        editor.apply();
    }

    public long getHomeBannerLoadTime() {
        return pref.getLong(HOME_BANNER_AD_TIME, 0);
    }

    public void setExitBannerLoadTime(long loadTime) {
        editor = pref.edit();
        editor.putLong(EXIT_BANNER_AD_TIME, loadTime);
        editor.apply();
    }

    public long getExitBannerLoadTime() {
        return pref.getLong(EXIT_BANNER_AD_TIME, 0);
    }


    /**
     * Written with commit so the flag is on disk before the method returns. No method here sets it
     * back to false.
     */
    public void setDialogHowToIsShown() {
        editor = pref.edit();
        editor.putBoolean(KEY_DIALOG_HOW_TO, true);
        editor.commit();
    }

    public void setPermissionStatus(String permission, boolean status) {
        editor = pref.edit();
        editor.putBoolean(permission, status);
        editor.commit();
    }

    public void setLocaleLang(String locale) {
        editor = pref.edit();
        editor.putString(APP_LOCALE, locale);
        editor.commit();
    }

    /**
     * Returns an empty string until setLocaleLang has stored a value.
     */
    public String getLocaleLang() {
       return pref.getString(APP_LOCALE, "");
    }
}
