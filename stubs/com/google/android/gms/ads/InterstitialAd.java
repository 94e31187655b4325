/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this
 * app calls. No ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Always false; true in the SDK after loading.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
