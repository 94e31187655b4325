/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry here): only the members
 * this app calls. No ad ever loads and no callback is ever made.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty view: the banner never loads, so like an unloaded banner it takes no room. */
public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Requests nothing, unlike the SDK, so no listener callback ever follows.
     */
    public void loadAd() {
    }

    public void setAdListener(AdListener listener) {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
