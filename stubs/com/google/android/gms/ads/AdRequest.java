/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this
 * app calls. No ad ever loads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
