/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this
 * app calls. No ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when an ad is closed; never called here, as no ad loads. */
    public void onAdClosed() {
    }
}
