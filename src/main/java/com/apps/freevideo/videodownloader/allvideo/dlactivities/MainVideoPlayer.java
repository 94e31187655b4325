/*
 * Plays the video whose URI comes from the "vid" extra and offers an interstitial ad on leaving.
 * onCreate builds a loading dialog, starts playback and prepares an AdMob interstitial. When
 * AdConfig selects Facebook ads, it loads a Facebook interstitial instead, with AdMob loaded as
 * the fallback on error. Back leaves fullscreen first; otherwise it shows whichever ad is loaded.
 * The Facebook ad appears after a 2.25 s loading dialog posted through handler and dismissTask,
 * and the activity finishes only when that ad is dismissed. onPause and onDestroy cancel the
 * pending task and close the dialog, while seekPosition carries playback across pause, restart and
 * state restore.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.apps.freevideo.videodownloader.allvideo.stories.vids.UniversalMediaController;
import com.apps.freevideo.videodownloader.allvideo.stories.vids.UniversalVideoView;

import app.download.util.AdConfig;
import widget.loading.indicator.LoadingDialog;

/**
 * The Video Player Activity to Play Downloaded Videos.
 */
public class MainVideoPlayer extends AppCompatActivity implements UniversalVideoView.VideoViewCallback {

    /**
     * Bundle key for the playback position saved in onSaveInstanceState.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    String videoUrl;

    UniversalVideoView videoView;
    UniversalMediaController mediaController;

    private boolean fullscreen;
    private int seekPosition;
    private int playerHeight;
    View playerContainer;
    View header;
    private LoadingDialog loadingDialog;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private InterstitialAd interstitialAd;
    /**
     * Stays null until a Facebook ad is shown from onBackPressed; onPause and onDestroy check it
     * before cancelling.
     */
    private Handler handler;
    private Runnable dismissTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activitymain_videoplayer);

        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(MainVideoPlayer.this);
        builder.setSize(100);
        builder.setThemeColor(Color.WHITE);
        builder.setText(getResources().getString(R.string.loading_text));
        builder.setAccentColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        loadingDialog = builder.build();
        // Not cancelable, so the user cannot close the dialog during the ad delay.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);


        // The URL is read only when the extra is present.
        if (getIntent().hasExtra("vid")) {
            videoUrl = getIntent().getStringExtra("vid");
            Log.d("PATH", videoUrl + "  ");
        }
        videoView = findViewById(R.id.videoView);
        mediaController = findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();

        // The Mobile Ads SDK is initialized before the AdMob interstitial is created and loaded.
        MobileAds.initialize(this);
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.adm_interstitial_id));

        // Only one network is loaded up front: Facebook when configured, AdMob otherwise.
        if (AdConfig.getInstance(this).useFacebookAds()) {
            interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fan_interstitial_id));
            interstitialAd.loadAd();
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // If the Facebook ad fails, AdMob is loaded so back can still show an ad.
                    adMobInterstitial.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Interstitial ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Interstitial ad impression logged callback
                }
            });
        } else {
            adMobInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only when isPlaying() is true. onRestart() seeks back to it.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        if (handler != null && dismissTask != null) {
            handler.removeCallbacks(dismissTask);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onScaleChange(boolean fullscreen) {
        // Remembered so onBackPressed can leave fullscreen before leaving the screen.
        this.fullscreen = fullscreen;
        if (fullscreen) {
            // Fullscreen makes the container fill the parent and hides the header; leaving
            // fullscreen restores playerHeight and the header.
            ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerContainer.setLayoutParams(layoutParams);
            header.setVisibility(View.GONE);

        } else {
            ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = playerHeight;
            playerContainer.setLayoutParams(layoutParams);
            header.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause(MediaPlayer mp) {

    }

    @Override
    public void onStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {

    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only restores the normal size and stays on this screen.
        if (this.fullscreen) {
            videoView.setFullscreen(false);
        } else {
            if (AdConfig.getInstance(this).useFacebookAds()) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    // The dialog covers the wait until dismissTask shows the ad.
                    loadingDialog.show();
                    handler = new Handler();
                    dismissTask = new Runnable() {
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // The listener is replaced as the ad is shown, so dismissing the ad
                            // now finishes the activity.
                            interstitialAd.show();
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                    // Interstitial Ad Displayed callback
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // Interstitial dismissed callback
                                    finish();
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    adMobInterstitial.loadAd(new AdRequest.Builder().build());
                                    // Ad error callback
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    // Interstitial ad is loaded and ready to be displayed

                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    // Interstitial ad clicked callback
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    // Interstitial ad impression logged callback
                                }
                            });
                        }
                    };
                    // The ad appears 2250 ms later; returning here skips finish(), so the activity
                    // stays open until the ad is dismissed.
                    handler.postDelayed(dismissTask, 2250);
                    return;
                } else if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                }
            } else if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            }
            // Runs right after any AdMob show() call and also when no ad is loaded at all.
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending ad so it is not shown after the activity is destroyed.
        if (handler != null && dismissTask != null) {
            handler.removeCallbacks(dismissTask);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the paused position across recreation; onRestoreInstanceState reads it back.
        outState.putInt(SEEK_POSITION_KEY, seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        seekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A position of 0, meaning nothing was saved, skips the seek, but playback restarts either
        // way.
        if (seekPosition > 0) {
            videoView.seekTo(seekPosition);
        }
        videoView.start();

    }
}
