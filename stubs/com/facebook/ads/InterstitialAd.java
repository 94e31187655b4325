/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry here): only the members
 * this app calls. No ad ever loads and no callback is ever made.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /**
     * Always false here; the SDK returns true after a load succeeds.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
