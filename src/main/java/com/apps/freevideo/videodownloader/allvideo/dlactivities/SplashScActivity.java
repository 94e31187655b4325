/*
 * Runs the launch screen: it stores any text shared into the app, asks a remote endpoint for ad
 * settings, starts loading an interstitial ad and, after a fixed delay, opens the next screen and
 * shows whichever ad is ready. The remote request, the ad loads and the 4000 ms timer run
 * independently, so the timer waits for neither. When a Facebook interstitial is ready at that
 * point, a second 2250 ms wait behind a loading dialog follows. onPause, onResume and onDestroy
 * cancel or restart that wait through the shared navigationHandler and navigationTask fields.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.apps.freevideo.videodownloader.allvideo.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

import app.download.util.AdConfig;
import modules.downloader.app.core.common.util.OnboardingPrefs;

import java.util.HashMap;
import java.util.Map;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.loading.indicator.LoadingDialog;

public class SplashScActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Always created in onCreate; it is loaded at once, or only as the fallback when the Facebook
     * ad reports an error.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Created only when AdConfig selects Facebook ads; otherwise it stays null, which the 4000 ms
     * check allows for.
     */
    private InterstitialAd facebookInterstitial;
    /**
     * Both are set only on the Facebook path; while they are null, onResume and onPause leave
     * navigation alone.
     */
    private Handler navigationHandler;
    private Runnable navigationTask;
    /**
     * Runs the 4000 ms decision and is cleared in onDestroy.
     */
    private final Handler startHandler = new Handler();
    private LoadingDialog loadingDialog;

    /**
     * Converts the screen width from pixels to density-independent units, dropping any fraction,
     * and asks for an anchored adaptive banner of that width; for example 1080 px at density 3.0
     * gives 360.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Stores the adaptive banner's height, in pixels for this display, in AdConfig.
     */
    private void configureAdSize() {
        AdSize adSize = buildAdSize();

        // Save AdSize config
        AdConfig.getInstance(this).saveBannerSize(adSize.getHeightInPixels(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView or Android throws, so window setup
        // comes before the layout is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Lock Screen Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashsc);
        // Text shared to the app waits here until the browser opens it.
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) {
            SplashSharedState.sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        }

        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setSize(100);
        builder.setThemeColor(Color.WHITE);
        builder.setText(getResources().getString(R.string.loading_text)); // Setting message
        builder.setAccentColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        loadingDialog = builder.build();
        // Back presses and outside taps can't close the dialog, so it stays up until code
        // dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        try {
            // The endpoint comes from CipherClient as Base64 text decoded to UTF-8; a decode
            // failure lands in the catch below and no request is sent.
            String url = new String(Base64.decode(CipherClient.adtype(), Base64.DEFAULT), "UTF-8");

            // A new queue for this one request; both listeners stop it once an answer or error
            // arrives.
            final RequestQueue queue = Volley.newRequestQueue(SplashScActivity.this);
            queue.add(new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray value) {
                    queue.stop();
                    try {
                        // Any item whose value is non-empty and parses as a JSON array turns both
                        // remote-ads flags on; nothing here turns them off. A missing value or
                        // unparseable text throws, which ends the loop, so later items are not
                        // checked: with values "x" then "[1]", the flags stay unchanged.
                        for (int i = 0; i < value.length(); i++) {
                            JSONObject item = value.getJSONObject(i);

                            if (!item.getString("value").equals("")) {
                                // Only accept a value that parses as a JSON array
                                new JSONArray(item.getString("value"));

                                AdConfig.getInstance(SplashScActivity.this).setRemoteAdsEnabled(true);
                                AdConfig.getInstance(SplashScActivity.this).setRemoteAdsLoaded(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the flags keep whatever AdConfig already held.
                    queue.stop();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("key", CipherClient.keypara());
                    return params;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        MobileAds.initialize(this);
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(SplashScActivity.this);
        adMobInterstitial.setAdUnitId(getString(R.string.adm_interstitial_id));

        // With Facebook ads, AdMob loads only if the Facebook load reports an error; otherwise
        // AdMob loads at once.
        if (AdConfig.getInstance(this).useFacebookAds()) {
            facebookInterstitial = new InterstitialAd(SplashScActivity.this, getResources().getString(R.string.fan_interstitial_id));
            facebookInterstitial.loadAd();
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    adMobInterstitial.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } else {
            adMobInterstitial.loadAd(new AdRequest.Builder().build());
        }

        // The choice is made once, after 4000 ms; an ad that loads later is not shown by this
        // screen. Leaving the screen before then cancels it.
        startHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // useFacebookAds is read again at decision time rather than reused from
                    // onCreate.
                    if (AdConfig.getInstance(SplashScActivity.this).useFacebookAds()) {
                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                            // Facebook ad ready: show the dialog and defer navigation by 2250 ms,
                            // about 6250 ms after onCreate in all.
                            loadingDialog.show();
                            navigationHandler = new Handler();
                            navigationTask = new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent;
                                    // Onboarding already shown leads to AfterSplashActivity;
                                    // otherwise FollowWayActivity opens with whereisfrom set to
                                    // frombeginning. Each branch repeats this choice.
                                    if (new OnboardingPrefs(SplashScActivity.this).isOnboardingShown()) {
                                        intent = new Intent(SplashScActivity.this, AfterSplashActivity.class);
                                    } else {
                                        intent = new Intent(SplashScActivity.this, FollowWayActivity.class);
                                        intent.putExtra("whereisfrom", "frombeginning");
                                    }
                                    startActivity(intent);
                                    // The next screen is started before the ad is shown, and
                                    // finish() then removes this screen.
                                    facebookInterstitial.show();

                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }

                                    finish();
                                }
                            };

                            navigationHandler.postDelayed(navigationTask, 2250);
                            // Returning skips the finish() below; this path calls finish() inside
                            // navigationTask instead.
                            return;
                        } else {
                            Intent intent;
                            if (new OnboardingPrefs(SplashScActivity.this).isOnboardingShown()) {
                                intent = new Intent(SplashScActivity.this, AfterSplashActivity.class);
                            } else {
                                intent = new Intent(SplashScActivity.this, FollowWayActivity.class);
                                intent.putExtra("whereisfrom", "frombeginning");
                            }
                            startActivity(intent);

                            // The AdMob ad is shown only if it loaded within the 4000 ms; with
                            // neither ad ready, navigation goes ahead without one.
                            if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                                adMobInterstitial.show();
                            }
                        }
                    } else {
                        Intent intent;
                        if (new OnboardingPrefs(SplashScActivity.this).isOnboardingShown()) {
                            intent = new Intent(SplashScActivity.this, AfterSplashActivity.class);
                        } else {
                            intent = new Intent(SplashScActivity.this, FollowWayActivity.class);
                            intent.putExtra("whereisfrom", "frombeginning");
                        }
                        startActivity(intent);

                        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                            adMobInterstitial.show();
                        }
                    }

                    // Both immediate branches end here, right after starting the next screen.
                    finish();
                }
            }

                , 4000);

        configureAdSize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 4000 ms decision, so a screen left early opens nothing.
        startHandler.removeCallbacksAndMessages(null);

        // Leaving during the 2250 ms wait cancels navigationTask, so that path never opens the next
        // screen or shows the ad; a pause cancels it too, and onResume posts it again.
        if (navigationHandler != null && navigationTask != null) {
            navigationHandler.removeCallbacks(navigationTask);
        }

        if (loadingDialog != null) {
            // Dismissing a dialog still showing keeps it from outliving the destroyed activity's
            // window.
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // True only after the Facebook path was chosen; each resume restarts the full 2250 ms
        // wait, removing first so the task is never queued twice.
        if (navigationHandler != null && navigationTask != null) {
            loadingDialog.show();
            navigationHandler.removeCallbacks(navigationTask);
            navigationHandler.postDelayed(navigationTask, 2250);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing cancels the deferred task and hides the dialog; onResume shows and schedules
        // both again.
        if (navigationHandler != null && navigationTask != null) {
            navigationHandler.removeCallbacks(navigationTask);
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
