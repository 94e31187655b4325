/*
 * Plays one video, whose path comes in the "uri" intent extra, in a UniversalVideoView with its
 * media controller. The options menu shares the file, or saves or deletes it depending on
 * MainScreen.downloadMode. onPause stores the playback position and onResume restores it, unless
 * the completion listener has marked the video as finished. In parallel it loads a banner and an
 * interstitial: Audience Network ads when AdConfig selects them, with AdMob as the fallback on
 * error, and AdMob alone otherwise. Leaving through back or up may first show a loaded
 * interstitial, and the Audience Network path waits behind a loading dialog through a Handler
 * runnable.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.apps.freevideo.videodownloader.allvideo.stories.vids.UniversalMediaController;
import com.apps.freevideo.videodownloader.allvideo.stories.vids.UniversalVideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.download.util.AdConfig;
import widget.loading.indicator.LoadingDialog;

public class VideoPlayActivity extends AppCompatActivity {

    /**
     * Receives whichever banner is shown; both banner paths empty it before adding their own view,
     * so it holds at most one banner.
     */
    private FrameLayout adContainer;

    private com.google.android.gms.ads.AdView adMobBanner;

    private AdView fbBanner;

    String videoPath;

    UniversalVideoView videoView;

    UniversalMediaController mediaController;

    /**
     * Milliseconds into the video, read in onPause and passed to seekTo in onResume; it starts at
     * 0.
     */
    private int savedPosition;

    /**
     * Set when playback completes and cleared when the video view reports a start; while it is
     * true, onResume does not seek or restart.
     */
    private boolean completed;

    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    private InterstitialAd fbInterstitial;

    /**
     * Set only when onBackPressed schedules a delayed interstitial. It is kept so that onPause and
     * onDestroy can remove that runnable before it fires.
     */
    private Runnable pendingAdRunnable;

    private Handler handler;

    /**
     * Built in onCreate and not cancelable, so it closes only through the delayed runnable,
     * onPause or onDestroy.
     */
    private LoadingDialog loadingDialog;

    /**
     * Gives the banner a width in dp: the container width in pixels divided by the screen density.
     * For example, 1080 px at density 2.75 gives 392 dp.
     */
    private com.google.android.gms.ads.AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // Before layout the container reports width 0, so the full screen width in pixels is used
        // instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        // The SDK chooses the banner height for this dp width in the current orientation.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Called both as the default banner path and from the Audience Network banner's onError, so
     * adContainer must already be set. Clearing the container first keeps only one banner in it.
     */
    private void loadAdMobBanner() {
        adMobBanner = new com.google.android.gms.ads.AdView(this);
        adMobBanner.setAdUnitId(getResources().getString(R.string.adm_banner_id));
        adContainer.removeAllViews();
        adContainer.addView(adMobBanner);

        com.google.android.gms.ads.AdSize adSize = createAdSize();
        adMobBanner.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBanner.loadAd(adRequest);
    }

    /**
     * Has three outcomes. If Audience Network is selected and its interstitial is loaded, it shows
     * the dialog, schedules the ad and returns, leaving finish to the ad's dismiss callback.
     * Otherwise, if the AdMob interstitial is loaded, it shows it and calls finish at once. In
     * every other case it simply finishes.
     */
    @Override
    public void onBackPressed() {
        AdConfig config = AdConfig.getInstance(this);
        if (config.useFacebookAds()) {
            if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                loadingDialog.show();

                // Keep the loading dialog up briefly, then show the interstitial
                handler = new Handler();
                // The listener is replaced just before show so that dismissing the ad finishes the
                // activity; the listener set in onCreate does nothing on dismiss.
                pendingAdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) loadingDialog.dismiss();
                        fbInterstitial.show();
                        fbInterstitial.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            // This only loads the AdMob interstitial without showing it and does
                            // not finish, so the activity stays open until back is pressed again.
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // FAN error -> failover to AdMob gửi QC
                                adMobInterstitial.loadAd(new AdRequest.Builder().build());
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                finish();
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                    }
                };
                // Fires 2250 ms after the tap. Leaving the screen sooner removes it in onPause, so
                // the ad is not shown over another screen.
                handler.postDelayed(pendingAdRunnable, 2250);
                // Returning here skips the finish call below while the ad is pending.
                return;
            } else if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            }

        } else {

            if (adMobInterstitial != null && adMobInterstitial.isLoaded())
                adMobInterstitial.show();
        }
        finish();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.stsmain_videoplayer);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Story Downloader");
        }

        // Must be assigned before the runnable posted below and before loadAdMobBanner, both of
        // which read it.
        adContainer = findViewById(R.id.adparent);

        LoadingDialog.LoadingDialogBuilder loadingDialogBuilder = new LoadingDialog.LoadingDialogBuilder(this);
        loadingDialogBuilder.setSize(100);
        loadingDialogBuilder.setThemeColor(Color.WHITE);
        loadingDialogBuilder.setText(getResources().getString(R.string.loading_text));
        loadingDialogBuilder.setAccentColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));

        loadingDialog = loadingDialogBuilder.build();
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        savedPosition = 0;
        completed = false;

        // The same string is used as a playback path, as a File for sharing, and through
        // Uri.parse(...).getPath() as a filesystem path for save and delete.
        videoPath = getIntent().getStringExtra("uri");


        videoView = findViewById(R.id.myvideo);
        mediaController = findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(videoPath);
        // Playback starts here; the onResume that follows seeks to savedPosition 0 and calls start
        // again.
        videoView.start();

        // Marks the end of playback, so a later onResume leaves the finished video alone instead
        // of replaying it.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                completed = true;
            }
        });
        videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean b) {

            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {
                // Any start, including one from the media controller, clears the completed flag so
                // that position restore in onResume works again.
                completed = false;
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {

            }
        });

        // Initialises the AdMob SDK before any AdMob request is built below.
        MobileAds.initialize(this);

        // Always created, so the Audience Network error handlers can fall back to it, but loaded
        // here only when Audience Network is not selected.
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.adm_interstitial_id));


        if (AdConfig.getInstance(this).useFacebookAds()) {
            // Khởi tạo QC cho FAN
            fbInterstitial = new InterstitialAd(this, getResources().getString(R.string.fan_interstitial_id));
            // Nạp quảng cáo
            fbInterstitial.loadAd();
            // The listener's only action is the AdMob fallback on error. It is attached after
            // loadAd, and onBackPressed replaces it before showing the ad.
            fbInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // FAN error -> failover to AdMob gửi QC
                    adMobInterstitial.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Khi người dùng đóng quảng cáo
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        } else {
            adMobInterstitial.loadAd(new AdRequest.Builder().build());
        }

        // Posted so that it runs after layout, when adContainer has a measured width that
        // createAdSize can use for AdMob.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                if (AdConfig.getInstance(VideoPlayActivity.this).useFacebookAds()) {
                    // Uses the fixed 90 dp-high Audience Network banner size rather than an
                    // adaptive size.
                    fbBanner = new AdView(VideoPlayActivity.this, getResources().getString(R.string.fan_banner_id), AdSize.BANNER_HEIGHT_90);

                    fbBanner.loadAd();
                    // The banner is added to the container only once it has loaded; on error the
                    // AdMob banner is loaded into the slot instead.
                    fbBanner.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Xử lý lỗi, ví dụ: ẩn banner hoặc load quảng cáo khác
                            loadAdMobBanner();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Quảng cáo đã tải xong, hiển thị banner
                            adContainer.removeAllViews();
                            adContainer.addView(fbBanner);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                } else {
                    // Quay về AdMob bằng hàm helper
                    loadAdMobBanner();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stsview_menu, menu);
        return true;
    }

    /**
     * Destroys the AdMob banner, removes any pending interstitial runnable and closes the loading
     * dialog.
     */
    @Override
    protected void onDestroy() {
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }

        super.onDestroy();

        if (handler != null && pendingAdRunnable != null)
            handler.removeCallbacks(pendingAdRunnable);

        if (loadingDialog != null) loadingDialog.dismiss();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Shares through a FileProvider content URI, which the library builds only for files
            // under the provider's configured paths. setPackage restricts the share to a single
            // app, and a toast appears if starting the chooser throws ActivityNotFoundException.
            case R.id.menu_item_imgsharestory:
                Intent story = new Intent(Intent.ACTION_SEND);
                story.setType("video/mp4");
                Uri storyUri = FileProvider.getUriForFile(this, "com.apps.freevideo.videodownloader.allvideo.provider", new File(videoPath));
                story.putExtra(Intent.EXTRA_STREAM, storyUri);
                story.setPackage("com.whatsapp");
                try {
                    startActivity(Intent.createChooser(story, "Share Video"));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.menu_item_imgshare:
                // General share to any app that accepts video/mp4, with a promotional text that
                // includes this app's package name.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                Uri shareUri = FileProvider.getUriForFile(this, "com.apps.freevideo.videodownloader.allvideo.provider", new File(videoPath));
                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                share.putExtra(Intent.EXTRA_TEXT, "Download WhatsTools app which contains WhatsWeb, Status Saver, Direct Chat, Sticker Maker at:\nhttps://play.google.com/store/apps/details?id=" + this.getPackageName());
                startActivity(Intent.createChooser(share, "Share Video"));
                return true;

            // The same menu item saves the file in download mode and deletes it otherwise, which
            // matches the title and icon set in onPrepareOptionsMenu.
            case R.id.menu_item_save:
                if (MainScreen.downloadMode) {
                    try {
                        new SaveVideoTask().execute(new File(Uri.parse(videoPath).getPath()));
                    } catch (Exception e) {
                        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    // Deletion happens only after the user confirms; No just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure want to Delete?");
                    builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final File fileToDelete = new File(Uri.parse(videoPath).getPath());
                            boolean deleted = false;
                            try {
                                // Deletes the canonical path, with symbolic links and relative
                                // parts resolved. The activity closes only if deletion
                                // succeeded; otherwise it stays open and says so.
                                deleted = fileToDelete.getCanonicalFile().delete();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (deleted) {
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.story_delete_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                return true;

            // Unhandled items are reported as consumed and are not passed to the superclass.
            default:
                return true;

            case android.R.id.home:
                // The up button takes the same path as back, including the interstitial flow.
                onBackPressed();
                return true;
        }
    }

    /**
     * Pauses the banner, stores the position and then pauses the video. It also removes any
     * pending interstitial runnable and closes the dialog, so neither fires while the screen is
     * away.
     */
    @Override
    protected void onPause() {
        if (adMobBanner != null) adMobBanner.pause();
        super.onPause();
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();

        if (handler != null && pendingAdRunnable != null)
            handler.removeCallbacks(pendingAdRunnable);

        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Assumes the inflated menu has at least two items; the item at index 1 is relabelled and
        // given a new icon for save or delete.
        if (MainScreen.downloadMode) {
            menu.getItem(1).setIcon(R.drawable.ic_action_name);
            menu.getItem(1).setTitle("Save");
        } else {
            menu.getItem(1).setIcon(R.drawable.ic_action_delete);
            menu.getItem(1).setTitle("Delete");
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adMobBanner != null) adMobBanner.resume();
        // After completion the video stays stopped at its end; otherwise playback resumes from the
        // stored position.
        if (!completed) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    /**
     * Copies the video off the main thread and returns "Done" on success, "Not done" when the
     * source file is missing, or "Error" on an IOException. onPostExecute shows a success toast
     * only for "Done".
     */
    private class SaveVideoTask extends AsyncTask<File, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(File... file) {

            File originalFileSelectedByTheUser = file[0];
            // The copy goes to AllVideoDownload/Status under the external storage root. If that
            // folder cannot be created, opening the output stream throws, and the task returns
            // "Error".
            File destinationFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/AllVideoDownload/Status");
            if (!destinationFolder.exists()) {
                destinationFolder.mkdirs();
            }

            // The name is VID_ plus a 14-digit local timestamp to the second plus .mp4. Two saves
            // in the same second use the same name, and FileOutputStream overwrites the first
            // copy.
            String newName = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
            Log.d("Name", newName);
            File newFile = new File(destinationFolder, "VID_" + newName + ".mp4");

            try {
                if (originalFileSelectedByTheUser.exists()) {
                    // Both streams are closed also when the copy fails.
                    try (InputStream fis = new FileInputStream(originalFileSelectedByTheUser);
                         OutputStream fos = new FileOutputStream(newFile)) {
                        // Copies in 1024-byte chunks. For example, a 2500-byte file is read as
                        // 1024, 1024 and 452 bytes before read returns -1 and the loop ends.
                        byte[] buf = new byte[1024];
                        int i;
                        while ((i = fis.read(buf)) > 0) {
                            fos.write(buf, 0, i);
                        }
                    }
                    return "Done";
                } else {
                    Log.d("ss", "originalFileSelectedByTheUser does not exist");
                    return "Not done";

                }
            } catch (IOException e) {
                e.printStackTrace();
                return "Error";
            }


        }

        @Override
        protected void onProgressUpdate(Void... voids) {

        }

        @Override
        protected void onPostExecute(String s) {
            if ("Done".equals(s)) {
                Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.story_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
