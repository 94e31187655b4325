/*
 * Shows story images full screen in a swipeable pager and acts on the current page from the menu:
 * it saves a copy or deletes the file depending on MainScreen.downloadMode, shares it to any app,
 * or shares it to one fixed app package. The image list comes from StoryStore, and the first page
 * comes from the "position" extra. An interstitial is loaded in onCreate, Facebook first with
 * AdMob as fallback, and shown on leaving. The delayed task that shows the ad and the loading
 * dialog are cleared in onPause and onDestroy so they do not outlive the screen.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import app.download.util.AdConfig;
import widget.loading.indicator.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class StsImagesViewActivity extends AppCompatActivity {
    /**
     * Pages index into imageUris, so the pager's current item picks the file that each menu action
     * works on.
     */
    private ViewPager viewPager;
    private List<Uri> imageUris;
    private InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private LoadingDialog loadingDialog;
    /**
     * handler and dismissTask are set only on the Facebook path of onBackPressed, and are kept so
     * that onPause and onDestroy can cancel the pending ad.
     */
    private Handler handler;
    private Runnable dismissTask;

    @Override
    public void onBackPressed() {
        // Three outcomes: a loaded Facebook interstitial is shown after a loading pause and the
        // screen finishes when the ad is dismissed; otherwise a loaded AdMob interstitial is shown
        // and the screen finishes at once; with no ad ready the screen just finishes.
        if (AdConfig.getInstance(this).useFacebookAds()) {
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                loadingDialog.show();
                handler = new Handler();
                dismissTask = new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Show Ad
                        facebookInterstitial.show();
                        // This listener replaces the one set in onCreate, so dismissing this ad
                        // closes the screen.
                        facebookInterstitial.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial ad displayed callback
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                finish();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                adMobInterstitial.loadAd(new AdRequest.Builder().build());

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        });
                    }
                };

                // The loading dialog stays up for 2250 ms before the ad appears. The return skips
                // the finish below, so the activity stays alive until the ad is dismissed.
                handler.postDelayed(dismissTask, 2250);
                return;
            } else {
                // In this mode AdMob is loaded only after a Facebook error, so isLoaded is false
                // unless that fallback load has finished.
                if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                }
            }
        } else {
            if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            }
        }
        finish();
    }


    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stsimages);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Story Downloader");
        }

        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setSize(100);
        builder.setThemeColor(Color.WHITE);
        builder.setText(getResources().getString(R.string.loading_text));
        builder.setAccentColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        // Built once and made non-cancellable, so the user cannot dismiss it while waiting for the
        // back-press ad.
        loadingDialog = builder.build();
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        viewPager = findViewById(R.id.viewpager_gallery);

        // The mode flag set on MainScreen decides which StoryStore list backs the pager; the same
        // flag later chooses between save and delete.
        if (MainScreen.downloadMode) {
            imageUris = StoryStore.getInstance().getImageUris();
        } else {
            imageUris = StoryStore.getInstance().getSavedImageUris();
        }

        // The intent must carry extras with an int "position", since getExtras returning null
        // would throw here. The adapter also receives this position, and setCurrentItem opens the
        // pager on that image.
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), getIntent().getExtras().getInt("position")));
        viewPager.setCurrentItem(getIntent().getExtras().getInt("position"));


        MobileAds.initialize(this);
        // The AdMob interstitial is always created because both ad paths can fall back to it, but
        // it is loaded here only when Facebook ads are off.
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.adm_interstitial_id));

        if (AdConfig.getInstance(this).useFacebookAds()) {
            facebookInterstitial = new InterstitialAd(this, getResources().getString(R.string.fan_interstitial_id));
            facebookInterstitial.loadAd();
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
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
                    // A Facebook load error starts the AdMob load as the fallback ad for
                    // onBackPressed.
                    adMobInterstitial.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
        } else {
            adMobInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stsview_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending ad show from onBackPressed so it does not run after the activity is
        // destroyed.
        if (handler != null && dismissTask != null) {
            handler.removeCallbacks(dismissTask);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // In download mode the current image is copied in the background and the break ends
            // the case; in saved mode control falls through to the delete confirmation.
            case R.id.menu_item_save:
                if (MainScreen.downloadMode) {
                    try {
                        // The source File is built from the path part of the current page's Uri.
                        // Any exception while building or starting the task is reported with a
                        // toast.
                        new SaveImageTask().execute(new File[]{new File(Uri.parse(imageUris.get(viewPager.getCurrentItem()).getPath()).getPath())});
                    } catch (Exception e) {
                        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure want to Delete?");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the file of the current page, then closes the screen so the
                        // pager is not left on a deleted file. If the file stays, the screen stays
                        // open and says so.
                        String imagePath = imageUris.get(viewPager.getCurrentItem()).getPath();
                        File deleteFile = new File(imagePath);
                        boolean deleted = false;
                        try {
                            // getCanonicalFile resolves the path first; an IOException there
                            // leaves deleted false, so the failure toast is shown.
                            deleted = deleteFile.getCanonicalFile().delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (deleted) {
                            finish();
                        } else {
                            Toast.makeText(StsImagesViewActivity.this, R.string.story_delete_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.menu_item_imgshare:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // getUriForFile needs this authority to match a provider declared for the app and
                // the file to lie under its configured paths; otherwise it throws
                // IllegalArgumentException.
                share.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(this, "com.apps.freevideo.videodownloader.allvideo.provider",
                                new File(imageUris.get(viewPager.getCurrentItem()).getPath())));
                share.putExtra(Intent.EXTRA_TEXT, "Download WhatsTools app which contains WhatsWeb, Status Saver, Direct Chat, Sticker Maker at:\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(share, "Share Image"));
                break;
            case R.id.menu_item_imgsharestory:
                Intent story = new Intent(Intent.ACTION_SEND);
                story.setType("image/jpeg");
                // Limits the send to one fixed app package. An ActivityNotFoundException from
                // starting it is caught below and reported as that app not being installed.
                story.setPackage("com.whatsapp");
                story.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(this, "com.apps.freevideo.videodownloader.allvideo.provider",
                                new File(imageUris.get(viewPager.getCurrentItem()).getPath())));
                try {
                    startActivity(Intent.createChooser(story, "Share Image"));
                    break;
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                    break;
                }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels a pending ad show and closes the loading dialog, so a back
        // press made just before the pause does not show the ad later; pressing back again starts
        // the flow anew.
        if (handler != null && dismissTask != null) {
            handler.removeCallbacks(dismissTask);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Relies on stsview_menu having an item at index 1. That item is switched between a save and a
     * delete action to match the branch onOptionsItemSelected takes for menu_item_save.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String title;

        if (MainScreen.downloadMode) {
            menu.getItem(1).setIcon(R.drawable.ic_action_name);
            title = "Save";
        } else {
            menu.getItem(1).setIcon(R.drawable.ic_action_delete);
            title = "Delete";
        }
        menu.getItem(1).setTitle(title);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Copies one file off the UI thread and reports the outcome as a string: "Done" on success,
     * "Not done" when the source is missing, and "Error" on an IOException.
     */
    private class SaveImageTask extends AsyncTask<File, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(File... params) {
            File originalFile = params[0];
            // If mkdirs fails to create the destination folder, opening the output stream below
            // throws an IOException and the task returns "Error".
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/AllVideoDownload/Status");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The timestamp runs from year to second, so file names look like IMG_ followed by 14
            // digits and .jpg.
            String name = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
            Log.d("Name", name);

            File destFile = new File(file, "IMG_" + name + ".jpg");
            try {
                if (originalFile.exists()) {
                    // Both streams are closed also when the copy fails.
                    try (InputStream in = new FileInputStream(originalFile);
                         OutputStream out = new FileOutputStream(destFile)) {
                        byte[] buf = new byte[1024];
                        while (true) {
                            int len = in.read(buf);
                            // read returns -1 at the end of the file, which ends the loop; each
                            // pass copies at most 1024 bytes.
                            if (len <= 0) {
                                break;
                            }
                            out.write(buf, 0, len);
                        }
                    }
                    return "Done";
                }
                Log.d("ss", "originalFileSelectedByTheUser does not exist");
                return "Not done";
            } catch (IOException e) {
                e.printStackTrace();
                return "Error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Only "Done" counts as success, so "Not done" and "Error" show the same failure
            // message.
            if ("Done".equals(result)) {
                Toast.makeText(StsImagesViewActivity.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(StsImagesViewActivity.this, R.string.story_save_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


}
