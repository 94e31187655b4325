/*
 * Keeps shared text in a static field that SplashScActivity fills from a send intent.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import android.app.Activity;

public class SplashSharedState extends Activity {

    public static String sharedText = "";

}
