/*
 * Home screen of the story section: a two-column grid of two entries, each of which sets the
 * shared downloadMode flag and opens MainStsActivity, plus an adaptive banner at the bottom.
 * Banner loading is deferred with post so the container has been laid out first. It tries the
 * Facebook banner when AdConfig says so and falls back to the AdMob banner on error; otherwise it
 * loads AdMob directly. The AdMob banner follows the activity's pause, resume and destroy, and the
 * menu opens the tutorial screen.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.adapter.HomeAdapter;
import app.download.util.AdConfig;
import app.download.util.GridSpacingItemDecoration;
import app.download.util.HomeItem;
import com.apps.freevideo.videodownloader.allvideo.R;
import com.apps.freevideo.videodownloader.allvideo.dlactivities.AfterSplashActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class MainScreen extends AppCompatActivity {
    /**
     * Static and shared across screens: true means the screens opened from here work on stories to
     * download, false on saved ones. StsImagesViewActivity reads it to pick its image list and its
     * save or delete action, and it keeps whatever value was set by the last click.
     */
    public static boolean downloadMode = true;
    private ArrayList<HomeItem> items;
    private RecyclerView recyclerView;
    private AdView facebookBanner;
    private com.google.android.gms.ads.AdView adMobBanner;
    private FrameLayout adContainer;

    /**
     * Returns an anchored adaptive banner size whose width in dp is the container width divided by
     * the screen density.
     */
    private com.google.android.gms.ads.AdSize computeAdSize() {

        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // Before layout the container width is 0, so the full screen width is used instead; for
        // example, 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392 dp.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Replaces whatever the container holds, such as a Facebook banner that failed, with a fresh
     * AdMob banner. The size is computed after the banner is added and must be set before loadAd.
     */
    private void loadAdMobBanner() {
        adMobBanner = new com.google.android.gms.ads.AdView(this);
        adMobBanner.setAdUnitId(getResources().getString(R.string.adm_banner_id));
        adContainer.removeAllViews();
        adContainer.addView(adMobBanner);


        // Get the adSize to use.
        com.google.android.gms.ads.AdSize adSize = computeAdSize();
        adMobBanner.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBanner.loadAd(adRequest);
    }


    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainscreen);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Story Downloader");
        }

        adContainer = findViewById(R.id.adparent);

        // Item order matters, because onItemClick maps position 0 to download mode and position 1
        // to saved mode.
        items = new ArrayList<>();
        items.add(new HomeItem(R.drawable.stsin_1, getString(R.string.ssone)));
        items.add(new HomeItem(R.drawable.stsin_2, getString(R.string.sstwo)));


        recyclerView = findViewById(R.id.recycler_view_home);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MainScreen.this, 2);

        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Every item takes one of the two spans, so the two entries sit side by side in one row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position){
                return 1;
            }
        });


        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //set spacing according to dpi
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, (int) AfterSplashActivity.dpToPx(12.0F, MainScreen.this)));

        HomeAdapter adapter = new HomeAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only positions 0 and 1 exist. The flag is set before startActivity so that the
                // new screen sees the chosen mode.
                switch (position) {
                    case 0:
                        downloadMode = true;
                        startActivity(new Intent(MainScreen.this, MainStsActivity.class));
                        break;
                    case 1:
                        downloadMode = false;
                        startActivity(new Intent(MainScreen.this, MainStsActivity.class));
                }
            }
        });


        MobileAds.initialize(this);

        // Posting delays the ad work until after the container's first layout pass, so
        // computeAdSize can read a real width.
        adContainer.post((new Runnable() {
            @Override
            public void run() {
                if (AdConfig.getInstance(MainScreen.this).useFacebookAds()) {
                    facebookBanner = new AdView(MainScreen.this, getResources().getString(R.string.fan_banner_id),
                            AdSize.BANNER_HEIGHT_90);
                    facebookBanner.loadAd();
                    // The listener is set after loadAd. onError swaps in the AdMob banner, and
                    // onAdLoaded is the only place the Facebook banner is put into the container.
                    facebookBanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            adContainer.removeAllViews();
                            adContainer.addView(facebookBanner);
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            loadAdMobBanner();
                        }
                    });

                } else {
                    loadAdMobBanner();
                }
            }
        }));


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sts_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only the AdMob banner is tracked; it stays null until loadAdMobBanner runs, which covers
        // both the Facebook path and a screen closed before the posted task ran.
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_item_how) {
            startActivity(new Intent(MainScreen.this, FollowWayExActivity.class));
        }
        return true;
    }


    @Override
    protected void onPause() {
        if (adMobBanner != null) {
            adMobBanner.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adMobBanner != null) {
            adMobBanner.resume();
        }
    }
}
