/*
 * Runs the home screen shown after the splash: a two-column grid of four entries, a search card,
 * tutorial and settings buttons, a banner slot and full-screen ads. The grid entries at positions
 * 0, 1 and 3 and the search card first pass a storage-permission check and then a rating gate kept
 * in shared preferences. When both pass, the target activity opens in one of two ways: after a
 * Facebook interstitial, which follows a loading dialog and a 2250 ms delay and opens the target
 * once the ad is dismissed, or at once with a loaded AdMob interstitial shown right after.
 * AdConfig chooses the network for interstitials and the banner, and AdMob is the fallback when a
 * Facebook ad errors. adHandler and adRunnable are shared with onPause and onDestroy, which cancel
 * a pending ad step and close the loading dialog.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.apps.freevideo.videodownloader.allvideo.downloadmanager.DownloadedVideosActivity;
import com.apps.freevideo.videodownloader.allvideo.stories.MainScreen;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hsalf.smilerating.SmileRating;

import app.download.adapter.HomeAdapter;
import app.download.ui.UrlEntryFragment;
import app.download.util.AdConfig;
import app.download.util.GridSpacingItemDecoration;
import app.download.util.HomeItem;
import app.download.util.PolicyPrefs;

import widget.loading.indicator.LoadingDialog;

import java.util.ArrayList;

public class AfterSplashActivity extends AppCompatActivity {
    private ImageView settingsButton;
    private ImageView tutorialButton;
    private CardView searchCard;
    /**
     * Backs the home grid and is filled once in onCreate; the order of its four entries must match
     * positions 0 to 3 in the grid click listener.
     */
    private ArrayList<HomeItem> homeItems;
    /**
     * AdMob interstitial created in onCreate. It is shown directly when Facebook ads are off or
     * none is loaded, and it is reloaded after each close and on every Facebook interstitial
     * error.
     */
    private InterstitialAd interstitialAd;
    /**
     * Stays null unless AdConfig enables Facebook ads, which is why every click path checks it for
     * null before isAdLoaded().
     */
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    /**
     * Editor over prefs, shared by passesRatingGate and RatingDialog to write the rateelig and
     * ratingdone flags; each write is committed at once.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Banner slot; it is cleared before a banner is added, so it holds at most one banner view.
     */
    private FrameLayout adContainer;
    /**
     * Covers the 2250 ms wait before a Facebook interstitial; the runnable, onPause or onDestroy
     * dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * A new Handler and Runnable are stored on each Facebook interstitial attempt, overwriting the
     * previous pair, so onPause and onDestroy can only cancel the most recent one.
     */
    private Handler adHandler;
    private Runnable adRunnable;

    /**
     * Starts at PERMISSION_DENIED, the value checkSelfPermission returns for a denied permission. A
     * permission request is only issued while it is denied. onRequestPermissionsResult overwrites
     * it with the real check result.
     */
    int storagePermissionState = PackageManager.PERMISSION_DENIED;
    /**
     * App-private preferences file named after the package; it holds the rateelig and ratingdone
     * flags read by passesRatingGate and onBackPressed.
     */
    SharedPreferences prefs = null;
    /**
     * Set only in loadAdMobBanner, so the lifecycle methods check it for null before pause, resume
     * or destroy.
     */
    private AdView bannerAd;


    /**
     * Created inside the banner runnable in onCreate and added to adContainer only in its
     * onAdLoaded callback.
     */
    private com.facebook.ads.AdView fbBannerAd;

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted, or on devices below API 23, where it is
     * granted at install. Otherwise it returns false, and while storagePermissionState is
     * PERMISSION_DENIED it also asks for the permission with request code 1, which
     * onRequestPermissionsResult handles. Callers drop the tap on false, so the user has to tap
     * again after granting.
     */
    private boolean checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (storagePermissionState == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                return false;
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * Converts dp to pixels by scaling with densityDpi / 160; for example, 12 dp on a 480 dpi
     * screen gives 12 * 3.0 = 36 px.
     */
    public static float dpToPx(float f, Context context) {
        return f * (context.getResources().getDisplayMetrics().densityDpi / 160.0f);
    }

    /**
     * Builds the whole screen in a fixed order: the loading dialog, the grid and its click
     * routing, the notice and policy dialogs, the button listeners, the interstitials, and last
     * the banner, which is posted to run after layout.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.aftersplashactivity);
        adContainer = findViewById(R.id.adparent);


        // Square loading indicator of size 100 with white theme and the app's accent colour, shown
        // only during the delay before a Facebook interstitial.
        loadingDialog = new LoadingDialog.LoadingDialogBuilder(this)
                .setSize(100)
                .setThemeColor(Color.WHITE)
                .setText(getResources().getString(R.string.loading_text))
                .setAccentColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                .build();
        // Not cancelable by back or outside touch, so the delay cannot be cut short by the user;
        // only code dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Positions map in onItemClick as 0 to MainSearchActivity, 1 to DownloadedVideosActivity,
        // 2 to the URL entry dialog and 3 to DownloaderQueueActivity, so reordering this list
        // changes what each tile opens.
        homeItems = new ArrayList<>();
        homeItems.add(new HomeItem(R.drawable.search_videos, getString(R.string.one)));
        homeItems.add(new HomeItem(R.drawable.download_manager, getString(R.string.two)));
        homeItems.add(new HomeItem(R.drawable.url_insertion, getString(R.string.three)));
        homeItems.add(new HomeItem(R.drawable.download_queue, getString(R.string.four)));
        // The editor is taken once and reused for every later flag write in this activity and its
        // dialogs.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefsEditor = prefs.edit();

        RecyclerView homeRecyclerView = findViewById(R.id.recycler_view_home);
        settingsButton = findViewById(R.id.settingsactivity);
        tutorialButton = findViewById(R.id.tutorial);
        searchCard = findViewById(R.id.ss_card);

        // spanCount must equal the layout manager's two columns so GridSpacingItemDecoration
        // spaces the columns correctly; 12 dp is converted to pixels first.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        int spanCount = 2;
        int spacing = (int) dpToPx(12, this);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        homeRecyclerView.setLayoutManager(gridLayoutManager);
        // Every position takes one span, so the four items form a 2 by 2 grid.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        // The item count never changes after setup, so the list's size does not depend on its
        // content.
        homeRecyclerView.setHasFixedSize(true);
        homeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        homeRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing));
        HomeAdapter homeAdapter = new HomeAdapter(homeItems);
        homeRecyclerView.setAdapter(homeAdapter);

        homeAdapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A false result may have just started a permission request; either way this tap
                // does nothing more.
                if (!checkStoragePermission(AfterSplashActivity.this)) {
                    return;
                }
                switch (position) {
                    case 0:
                        // passesRatingGate may show the rating dialog and return false, and then
                        // nothing opens on this tap.
                        if (passesRatingGate()) {
                            // With Facebook ads on and an ad loaded, the target opens only after
                            // the ad is dismissed; in every other case the target opens at once
                            // and a loaded AdMob interstitial is shown after it.
                            if (AdConfig.getInstance(AfterSplashActivity.this).useFacebookAds()) {
                                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                    loadingDialog.show();
                                    // Created on the UI thread, so the delayed runnable also runs
                                    // on the UI thread, where dialogs and startActivity can be
                                    // used.
                                    adHandler = new Handler();
                                    adRunnable = new Runnable() {
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                            // Shows the preloaded ad, then replaces the listener
                                            // set in onCreate with one that reacts to dismissal of
                                            // this ad.
                                            fbInterstitialAd.show();
                                            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                                                @Override
                                                public void onError(Ad ad, AdError adError) {
                                                    // On a Facebook error an AdMob interstitial is
                                                    // requested, so a later tap can show it when no
                                                    // Facebook ad is loaded.
                                                    interstitialAd.loadAd(new AdRequest.Builder().build());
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

                                                @Override
                                                public void onInterstitialDisplayed(Ad ad) {

                                                }

                                                @Override
                                                public void onInterstitialDismissed(Ad ad) {
                                                    // Preloads the next Facebook ad for the next tap,
                                                    // then opens the target of this tile.
                                                    fbInterstitialAd.loadAd();
                                                    startActivity(new Intent(AfterSplashActivity.this,
                                                            MainSearchActivity.class));

                                                }
                                            });

                                        }
                                    };
                                    // The ad step runs after 2250 ms with the loading dialog up;
                                    // if the screen pauses first, onPause removes this runnable
                                    // and the ad and navigation never happen.
                                    adHandler.postDelayed(adRunnable, 2250);
                                } else {
                                    // Fallback when the Facebook ad is not ready: start the
                                    // target, then show an AdMob interstitial only if one has
                                    // finished loading; its onCreate listener requests the next
                                    // one once it is closed.
                                    startActivity(new Intent(AfterSplashActivity.this,
                                            MainSearchActivity.class));
                                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                    }
                                }
                            } else {
                                // Facebook ads are off here, so fbInterstitialAd is null and only
                                // AdMob is tried.
                                startActivity(new Intent(AfterSplashActivity.this,
                                        MainSearchActivity.class));
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                            }
                        }
                        break;
                    case 1:
                        // Same flow as position 0, with DownloadedVideosActivity as the target
                        // both after the Facebook ad and in the direct paths.
                        if (passesRatingGate()) {
                            if (AdConfig.getInstance(AfterSplashActivity.this).useFacebookAds()) {
                                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                    loadingDialog.show();
                                    adHandler = new Handler();
                                    adRunnable = new Runnable() {
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                            fbInterstitialAd.show();
                                            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                                                @Override
                                                public void onError(Ad ad, AdError adError) {
                                                    interstitialAd.loadAd(new AdRequest.Builder().build());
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

                                                @Override
                                                public void onInterstitialDisplayed(Ad ad) {

                                                }

                                                @Override
                                                public void onInterstitialDismissed(Ad ad) {
                                                    fbInterstitialAd.loadAd();
                                                    startActivity(new Intent(AfterSplashActivity.this,
                                                            DownloadedVideosActivity.class));


                                                }
                                            });

                                        }
                                    };
                                    adHandler.postDelayed(adRunnable, 2250);
                                } else {
                                    startActivity(new Intent(AfterSplashActivity.this,
                                            DownloadedVideosActivity.class));
                                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                    }
                                }
                            } else {
                                startActivity(new Intent(AfterSplashActivity.this,
                                        DownloadedVideosActivity.class));
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                            }
                        }
                        break;
                    // Position 2 skips the rating gate and ads, and shows the URL entry fragment
                    // as a dialog tagged fragment_mp4Searcher.
                    case 2:
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            UrlEntryFragment urlEntryDialog = new UrlEntryFragment();
                            urlEntryDialog.show(fragmentManager, "fragment_mp4Searcher");

                            fragmentManager.beginTransaction().commit();
                        } catch (Exception e) {
                            Toast.makeText(AfterSplashActivity.this, "Please try again.", Toast.LENGTH_LONG).show();
                        }

                        break;
                    case 3:
                        // Same flow as position 0, with DownloaderQueueActivity as the target.
                        if (passesRatingGate()) {
                            if (AdConfig.getInstance(AfterSplashActivity.this).useFacebookAds()) {
                                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                    loadingDialog.show();
                                    adHandler = new Handler();
                                    adRunnable = new Runnable() {
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                            fbInterstitialAd.show();
                                            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                                                @Override
                                                public void onError(Ad ad, AdError adError) {
                                                    interstitialAd.loadAd(new AdRequest.Builder().build());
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

                                                @Override
                                                public void onInterstitialDisplayed(Ad ad) {

                                                }

                                                @Override
                                                public void onInterstitialDismissed(Ad ad) {
                                                    fbInterstitialAd.loadAd();
                                                    startActivity(new Intent(AfterSplashActivity.this,
                                                            DownloaderQueueActivity.class));


                                                }
                                            });

                                        }
                                    };
                                    adHandler.postDelayed(adRunnable, 2250);
                                } else {
                                    startActivity(new Intent(AfterSplashActivity.this,
                                            DownloaderQueueActivity.class));
                                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                    }
                                }
                            } else {
                                startActivity(new Intent(AfterSplashActivity.this,
                                        DownloaderQueueActivity.class));
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                            }
                        }
                        break;
                }
            }
        });

        // The notice sheet is shown on every creation of this screen, unlike the policy dialog
        // below, which depends on a stored flag.
        showPolicyPopup();

        // PolicyDialog's accept button stores acceptance in PolicyPrefs, so once accepted this
        // dialog is no longer built.
        if (!PolicyPrefs.getInstance(this).isPolicyAccepted()) {

            Dialog dialog = new PolicyDialog(AfterSplashActivity.this);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // The window's attributes are copied and, after show(), applied back with full width
            // and content height.
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            // Dims what is behind to 70% and makes the window background transparent so only the
            // layout's own shape is drawn.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0.7f);
            // With both cancel paths off, the accept button is the only way to close the policy
            // dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        // The search card runs the same permission check, rating gate and ad flow as the grid,
        // with MainScreen as the target.
        searchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkStoragePermission(AfterSplashActivity.this)) {
                    return;
                }
                if (passesRatingGate()) {
                    if (AdConfig.getInstance(AfterSplashActivity.this).useFacebookAds()) {
                        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                            loadingDialog.show();
                            adHandler = new Handler();
                            adRunnable = new Runnable() {
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    fbInterstitialAd.show();
                                    fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            interstitialAd.loadAd(new AdRequest.Builder().build());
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

                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {

                                        }

                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {
                                            fbInterstitialAd.loadAd();
                                            startActivity(new Intent(AfterSplashActivity.this,
                                                    MainScreen.class));
                                        }
                                    });

                                }
                            };
                            adHandler.postDelayed(adRunnable, 2250);
                        } else {
                            startActivity(new Intent(AfterSplashActivity.this, MainScreen.class));
                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    } else {
                        startActivity(new Intent(AfterSplashActivity.this, MainScreen.class));
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                }
            }
        });

        // The tutorial opens without any permission check, gate or ad, and passes the extra
        // whereisfrom with value frominside.
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent tutorialIntent = new Intent(AfterSplashActivity.this, FollowWayActivity.class);
                tutorialIntent.putExtra("whereisfrom", "frominside");
                startActivity(tutorialIntent);
            }
        });


        // Settings need only the storage permission; there is no rating gate or ad.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkStoragePermission(AfterSplashActivity.this)) {
                    return;
                }
                startActivity(new Intent(AfterSplashActivity.this, PreferencesActivity.class));
            }
        });

        // Initialises the AdMob SDK before any AdMob ad object is created or loaded.
        MobileAds.initialize(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adm_interstitial_id));
        // The only overridden callback, onAdClosed(), requests a new AdMob interstitial each time
        // an ad is closed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // In Facebook mode only the Facebook interstitial is preloaded, and AdMob loads only after
        // a Facebook error; otherwise AdMob is preloaded now.
        if (AdConfig.getInstance(this).useFacebookAds()) {
            fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fan_interstitial_id));
            fbInterstitialAd.loadAd();
            // The only effect of this listener is the AdMob fallback on error; the click paths
            // replace it before showing the ad.
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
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

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }
            });
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // Posted to the container so it runs after layout, when adContainer.getWidth() read in
        // getBannerAdSize is usually non-zero.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                if (AdConfig.getInstance(AfterSplashActivity.this).useFacebookAds()) {
                    // Facebook banner with a height of 90; it is put into the container only once
                    // it has loaded, so the slot stays empty while it loads.
                    fbBannerAd = new com.facebook.ads.AdView(
                            AfterSplashActivity.this,
                            AfterSplashActivity.this.getResources().getString(R.string.fan_banner_id),
                            AdSize.BANNER_HEIGHT_90
                    );
                    fbBannerAd.loadAd();
                    fbBannerAd.setAdListener(new com.facebook.ads.AdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Clears the container before adding the banner, so repeated loads
                            // never stack banners.
                            adContainer.removeAllViews();
                            adContainer.addView(fbBannerAd);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // A Facebook banner error falls back to an AdMob banner in the same
                            // container.
                            loadAdMobBanner();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                } else {
                    loadAdMobBanner();
                }
            }
        });
    }

    /**
     * Works out the AdMob adaptive banner width in dp from the container width, or from the screen
     * width if the container is not laid out yet. For example, 1080 px at density 2.625 gives
     * (int) 411.43 = 411 dp, and AdMob returns an anchored banner size for that width in the
     * current orientation.
     */
    private com.google.android.gms.ads.AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Creates a new AdMob banner each call, replaces anything in the container with it, and sets
     * the unit id and size before loadAd, as AdMob requires. It is called directly in AdMob mode
     * and as the fallback when the Facebook banner errors.
     */
    private void loadAdMobBanner() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getResources().getString(R.string.adm_banner_id));
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        com.google.android.gms.ads.AdSize adSize = getBannerAdSize();
        bannerAd.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    // Returns false when the rating dialog is shown instead of going on.
    public boolean passesRatingGate() {

        // The first gated action after install only sets rateelig and passes. Later actions show
        // RatingDialog and return false until ratingdone is stored, after which every call passes.
        // For example: tap 1 opens the target, tap 2 shows the dialog and opens nothing, and after
        // the dialog stores ratingdone, tap 3 opens the target.
        if (!prefs.getBoolean("rateelig", false)) {
            prefsEditor.putBoolean("rateelig", true);
            // commit() writes synchronously, so the flag is stored before the first gated action
            // goes on.
            prefsEditor.commit();
            return true;
        } else {
            if (!prefs.getBoolean("ratingdone", false)) {
                // Same window setup as the policy dialog: full width, content height, 70% dim,
                // transparent background, and closable only by its own buttons.
                Dialog dialog = new RatingDialog(AfterSplashActivity.this);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.show();
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setBackgroundDrawable(new
                        ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setDimAmount(0.7f);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return false;
            }
        }
        return true;
    }

    /**
     * Policy dialog whose only button stores acceptance in PolicyPrefs through the enclosing
     * activity and closes itself.
     */
    public class PolicyDialog extends Dialog implements android.view.View.OnClickListener {
        public Activity activity;
        public Button acceptButton;

        public PolicyDialog(Activity activity) {
            super(activity);
            this.activity = activity;

        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature must be requested before setContentView, or Android rejects it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_policydialog);
            acceptButton = findViewById(R.id.acceptBtn);
            acceptButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Only acceptBtn is handled; clicks from other views do nothing.
            switch (v.getId()) {
                case R.id.acceptBtn:
                    PolicyPrefs.getInstance(AfterSplashActivity.this).setPolicyAccepted(true);
                    dismiss();
                    break;


            }
        }
    }

    /**
     * Shown when the storage permission is still denied after a request. Grant closes the alert
     * and opens this app's system details screen, where the permission can be granted by hand;
     * Cancel only closes the alert.
     */
    public void showPermissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissions Access");
        builder.setMessage("Please allow these permissions for working this app");
        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package-scheme URI makes the settings screen open for this app in particular.
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(i);
                Toast.makeText(AfterSplashActivity.this, "Go to Permissions & Grant All Permissions", Toast.LENGTH_SHORT).show();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Rating prompt used by passesRatingGate and onBackPressed. Every button stores ratingdone,
     * which stops both from showing it again, except the confirm button with no smile selected.
     */
    public class RatingDialog extends Dialog implements android.view.View.OnClickListener {
        public Activity activity;
        public SmileRating smileRating;
        public Button yesButton;
        public TextView noButton;
        public ImageView closeButton;
        public TextView rateFirstView;

        public RatingDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.feedback_showingdialog);
            yesButton = findViewById(R.id.yesbutton);
            noButton = findViewById(R.id.nobutton);
            closeButton = findViewById(R.id.closethis);

            // Underlines the CANCEL label so the TextView reads like a link.
            SpannableString content = new SpannableString("CANCEL");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            noButton.setText(content);
            rateFirstView = findViewById(R.id.ratefirst);

            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            smileRating = findViewById(R.id.smile_rating);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.yesbutton:
                    // getSelectedSmile returns -1 while nothing is chosen, which this code treats
                    // as needing a prompt.
                    int smiley = smileRating.getSelectedSmile();
                    // Nothing selected yet: shake the hint and vibrate.
                    if (smiley == -1) {
                        Animation rateStarshake = AnimationUtils.loadAnimation(AfterSplashActivity.this, R.anim.translation_x);
                        rateFirstView.startAnimation(rateStarshake);
                        Vibrator vibrator = (Vibrator) AfterSplashActivity.this.getSystemService(VIBRATOR_SERVICE);
                        // Off and on durations in milliseconds, starting with a 0 ms delay; the
                        // repeat index of -1 plays the pattern once.
                        long[] pattern = {0, 50, 50, 50, 50, 100};
                        vibrator.vibrate(pattern, -1);
                        // Leaves the dialog open and ratingdone unset, so the user can still
                        // choose a smile.
                        break;
                    }
                    // Only selections 3 and 4 open this app's store page; any other selection just
                    // records the rating as done and closes.
                    if (smiley == 3 || smiley == 4) {
                        Uri uri = Uri.parse("market://details?id=" + AfterSplashActivity.this.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            String string = "https://play.google.com/store/apps/details?id=";
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(string + AfterSplashActivity.this.getPackageName()));
                            activity.startActivity(intent);
                        }
                    }
                    // Stored before dismissal, so the gate passes from the next action on.
                    prefsEditor.putBoolean("ratingdone", true);
                    prefsEditor.commit();
                    dismiss();
                    break;
                // Cancel and close both count as done, so the prompt does not come back after a
                // refusal.
                case R.id.nobutton:
                case R.id.closethis:
                    prefsEditor.putBoolean("ratingdone", true);
                    prefsEditor.commit();
                    dismiss();
                    break;
            }
        }

    }

    /**
     * Back shows the rating dialog until ratingdone is stored; after that it asks for exit
     * confirmation, and only Yes finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (!prefs.getBoolean("ratingdone", false)) {
            Dialog dialog = new RatingDialog(AfterSplashActivity.this);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0.7f);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getResources().getString(R.string.app_name));
            builder.setMessage("Are you sure you want to exit?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    AfterSplashActivity.this.finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Builds a new bottom sheet with the notice text on each call. It cannot be cancelled, so only
     * OK closes it, and onCreate calls it on every creation of this screen.
     */
    public void showPolicyPopup() {
        final View view = getLayoutInflater().inflate(R.layout.policy_popup, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(AfterSplashActivity.this);
        final TextView titleView = view.findViewById(R.id.title);
        final TextView descriptionView = view.findViewById(R.id.description);
        final TextView okBtn = view.findViewById(R.id.textview1);
        titleView.setText("Important Notice");
        descriptionView.setText(getString(R.string.notice));
        okBtn.setText("OK");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Destroys the AdMob banner, cancels a pending Facebook-ad runnable so it never runs against a
     * finished activity, and closes the loading dialog.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
        if (adHandler != null && adRunnable != null) {
            adHandler.removeCallbacks(adRunnable);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Pauses the banner, cancels any pending Facebook-ad step and closes the loading dialog. The
     * step is not resumed later, so the user must tap again after returning.
     */
    @Override
    protected void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
        if (adHandler != null && adRunnable != null) {
            adHandler.removeCallbacks(adRunnable);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Request code 1 comes from checkStoragePermission. The state is read again with
     * checkSelfPermission rather than taken from grantResults; while it is still denied the
     * settings dialog is shown, and the next gated tap requests the permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                storagePermissionState = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (storagePermissionState == PackageManager.PERMISSION_DENIED) {
                    showPermissionDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Resumes the AdMob banner paused in onPause; a Facebook banner or a cancelled ad step is left
     * as is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }
}
