/*
 * Wraps the private "ad_config" preferences file. Setters write with apply, so later reads see the
 * new value at once while the disk write happens in the background. Getters fall back to defaults
 * when nothing has been stored.
 */
package app.download.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad settings kept in SharedPreferences: the remote flag that the splash sets from the ad setting
 * it fetches, and the banner height measured on the splash.
 */
public class AdConfig {

    private static final String PREFS_NAME = "ad_config";
    private static final String KEY_REMOTE_ADS_ENABLED = "remote_ads_enabled";
    private static final String KEY_REMOTE_ADS_LOADED = "remote_ads_loaded";
    private static final String KEY_BANNER_HEIGHT = "banner_height";

    /**
     * Opened on the application context, so this wrapper never keeps an activity alive.
     */
    private final SharedPreferences prefs;

    private AdConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A view of the stored settings; SharedPreferences keeps one copy per process, so no cache is needed. */
    public static AdConfig getInstance(Context context) {
        return new AdConfig(context);
    }

    public void setRemoteAdsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_REMOTE_ADS_ENABLED, enabled).apply();
    }

    public void setRemoteAdsLoaded(boolean loaded) {
        prefs.edit().putBoolean(KEY_REMOTE_ADS_LOADED, loaded).apply();
    }

    /** True once the remote ad setting asked for Facebook ads. */
    public boolean useFacebookAds() {
        return prefs.getBoolean(KEY_REMOTE_ADS_ENABLED, false);
    }

    public void saveBannerSize(int heightPx) {
        prefs.edit().putInt(KEY_BANNER_HEIGHT, heightPx).apply();
    }

    public int getBannerHeight() {
        // Returns 0 until saveBannerSize has run, so callers see 0 before the splash has measured
        // a banner.
        return prefs.getInt(KEY_BANNER_HEIGHT, 0);
    }
}
