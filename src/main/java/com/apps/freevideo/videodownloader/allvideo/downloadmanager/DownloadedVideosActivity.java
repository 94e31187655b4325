/*
 * Lists the media files found at the top level of the download folder, grouped under day headers,
 * and refreshes the list on swipe-to-refresh or on return from another activity. loadVideos checks
 * write-storage permission first. Without it, a bottom sheet leads to the system request, whose
 * result is forwarded through permissionListener back to this activity, which then loads the list
 * or shows a denial message. With permission, the folder's video files go to ScanVideosTask, which
 * builds VideoItems off the UI thread and then, on the UI thread, stores them in videos, sorts
 * them, inserts date headers and hands them to VideoListAdapter. The videos list is the shared
 * state: a scan starts only when it is empty, so the refresh paths clear it first. Separately, a
 * banner from one of two ad networks is placed in adContainer after layout.
 */
package com.apps.freevideo.videodownloader.allvideo.downloadmanager;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.download.util.AdConfig;
import app.download.util.MediaUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The Downloaded Videos screen implementation.
 */
public class DownloadedVideosActivity extends AppCompatActivity implements StorageListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code tying the permission request made from the bottom sheet to the branches in
     * onRequestPermissionsResult and onStoragePermissionResult.
     */
    private static final int REQUEST_WRITE_STORAGE_PERMISSION_REQUEST_CODE = 1000;

    /**
     * Shows the empty-list text, or the denial text once permission is refused.
     */
    private TextView messageView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds whichever banner is loaded; its laid-out width sizes the AdMob banner.
     */
    private FrameLayout adContainer;

    /**
     * Created only by loadBannerAd, so the lifecycle methods check it for null when the Facebook
     * path or a zero banner height skipped it.
     */
    private com.google.android.gms.ads.AdView bannerAd;
    private AdView fanAdView;

    /**
     * Receives forwarded permission results; loadVideos sets it to this activity before asking.
     */
    private StorageListener permissionListener;
    /**
     * Result of the last scan; while it is non-empty loadVideos does nothing, and while it is
     * empty loadVideos scans again.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();

    /**
     * Set in onCreate before the first loadVideos, which needs it through getDownloadDir.
     */
    SharedPreferences prefs;

    /**
     * Either starts the permission flow or starts one scan; the scan result is shown later by
     * ScanVideosTask, not returned here.
     */
    private void loadVideos() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Set before asking so the result, when it arrives, reaches onStoragePermissionResult
            // and reloads.
            setPermissionListener(this);
            checkStoragePermission();
        } else {
            // Keeps a previous result from being rescanned; onRefresh and onActivityResult clear
            // the list to force a scan. A scan that found nothing leaves the list empty, so the
            // next call scans again.
            if (videos.isEmpty()) {

                File curDir = new File(getDownloadDir());

                List<File> childFiles = new ArrayList<>();
                //filter only for the first level files..
                if (curDir.isDirectory() && curDir.exists()) {
                    // Only direct children are considered; subfolders are dropped by
                    // filterVideoFiles, not descended into.
                    childFiles.addAll(Arrays.asList(filterVideoFiles(curDir.listFiles())));
                }

                // An empty array still runs the task, so the spinner stops and the empty message
                // shows.
                new ScanVideosTask().execute(childFiles.toArray(new File[childFiles.size()]));
            }
        }
    }

    /**
     * Converts the available width from pixels to density-independent units for the adaptive size.
     * For example, a 1080 px container at density 2.75 gives 1080 / 2.75 = 392.7, truncated to
     * 392.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        // Use the ad container width, or the screen width if the container is not laid out yet.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();
        // A width of zero means the container has not been measured yet, so the full screen width
        // is used.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Keeps non-directory entries whose name maps to a video MIME type, in input order, and
     * returns them in a new array.
     */
    private File[] filterVideoFiles(File[] files) {
        List<File> videoFiles = new ArrayList<>();
        for (File file : files) {
            if (!file.isDirectory() && isVideoFile(file.getPath())) {
                videoFiles.add(file);
            }
        }
        return videoFiles.toArray(new File[videoFiles.size()]);
    }

    private static boolean isVideoFile(String path) {
        // Works from the file name alone; the file contents are not read.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        // A name with no known mapping gives null and is rejected; a name mapping to "video/mp4"
        // passes, and one mapping to "audio/mpeg" fails.
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Replaces whatever the container holds with a fresh AdMob banner sized for the current width,
     * then requests an ad.
     */
    private void loadBannerAd() {
        bannerAd = new com.google.android.gms.ads.AdView(this);
        bannerAd.setAdUnitId(getResources().getString(R.string.adm_banner_id));

        // Clearing first keeps a single banner in the container if this runs more than once.
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        // Determine the width to use for the ad.
        com.google.android.gms.ads.AdSize adSize = getAdSize();

        // Set the ad size on the ad view.
        bannerAd.setAdSize(adSize);

        // Create an ad request to load the ad.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        bannerAd.loadAd(adRequest);
    }

    /**
     * Installs a new vertical layout manager and adapter each time, so the list shown is exactly
     * the sectioned list passed in.
     */
    private void showVideos(ArrayList<VideoItem> videoList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        VideoListAdapter videoListAdapter = new VideoListAdapter(this, videoList, this);
        recyclerView.setAdapter(videoListAdapter);
    }


    /**
     * Creates a "GIFExport" folder at the root of external storage, including any missing parents.
     * It does nothing without write permission or when storage is not mounted.
     */
    public void createExportFolder() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //Set the Directory
        File directory = new File(Environment.getExternalStorageDirectory()
                + File.separator
                + "GIFExport");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }
        }
    }

    /**
     * Returns the stored download folder. On first use it builds a default folder under the
     * external storage root and stores it, so later calls take the first branch. "DEFAULT" marks
     * an unset preference.
     */
    public String getDownloadDir() {
        String downloadDir;
        // The preference is read twice: once to test it against the marker and once for the value.
        if (!prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            downloadDir = prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(downloadDir).exists()) {
                // mkdir creates only the last path component, so a stored path whose parent is
                // missing is not created here.
                new File(downloadDir).mkdir();
            }
        } else {
            downloadDir = Environment.getExternalStorageDirectory()
                    + File.separator + getResources().getString(R.string.foldername);
            // create the directory if it does not exist
            if (!new File(downloadDir).exists()) {
                new File(downloadDir).mkdir();
            }

            // Once the default path is stored, later calls read the stored path instead of
            // rebuilding it from the folder name resource.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getResources().getString(R.string.pref_dir), downloadDir);
            editor.apply();
        }
        return downloadDir;
    }

    /**
     * Clearing is what lets the next loadVideos call rescan.
     */
    public void resetVideoList() {
        videos.clear();
        Log.d("_LOG", "Reached video fragment");
    }

    /**
     * Returns true at once when permission is held. Otherwise it shows the explanation sheet and
     * returns false without waiting; the outcome arrives later in onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        // Check whether write permission has been granted
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted. show popup to explain
            View popupView = getLayoutInflater().inflate(R.layout.policy_popup, null);
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
            TextView title = popupView.findViewById(R.id.title);
            TextView txtDec = popupView.findViewById(R.id.description);
            TextView txtOk = popupView.findViewById(R.id.textview1);
            title.setText(getString(R.string.storage_permission_request_title));
            txtDec.setText(getString(R.string.storage_permission_request_summary));
            txtOk.setText("OK");
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    // The sheet is closed first, then the system request is made with the code
                    // that the result handlers test for.
                    ActivityCompat.requestPermissions(DownloadedVideosActivity.this, new String[]{WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE_PERMISSION_REQUEST_CODE);
                }
            });
            // Not cancelable, so the sheet closes only through OK, which always goes on to the
            // system permission request.
            mBottomSheetDialog.setCancelable(false);
            mBottomSheetDialog.setContentView(popupView);
            mBottomSheetDialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Pull-to-refresh: emptying the list is what makes loadVideos scan again instead of returning.
     */
    @Override
    public void onRefresh() {
        videos.clear();
        loadVideos();
        Log.d("_LOG", "Refreshing");
    }

    public void setPermissionListener(StorageListener listener) {
        permissionListener = listener;
    }

    /**
     * Any returning activity, whatever its request or result code, triggers a full rescan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("_LOG", "Refresh data after edit!");
        resetVideoList();
        loadVideos();

    }

    /**
     * Binds the views, sets up the refresh colors and the up button, starts the first load and
     * prepares the export folder. It then initialises the ad SDK before choosing a banner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadedvideosactivity);
        // Must come before loadVideos, since the download folder path is read from these
        // preferences.
        prefs = getSharedPreferences(getResources().getString(R.string.pref_appname), MODE_PRIVATE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_downloads));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        adContainer = findViewById(R.id.adparent);
        messageView = findViewById(R.id.message_tv);
        recyclerView = findViewById(R.id.videos_rv);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // load all saved videos
        loadVideos();
        // Returns at once when permission is missing; the folder is made later from
        // onRequestPermissionsResult once permission is granted.
        createExportFolder();
        MobileAds.initialize(this);

        // Posted so it runs after the container is laid out, which lets getAdSize use its measured
        // width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                // The Facebook banner enters the container only in onAdLoaded; on error the
                // container keeps its current contents.
                if (AdConfig.getInstance(DownloadedVideosActivity.this).useFacebookAds()) {
                    /*
                    Create a banner ad. The banner ad will always come back with a fixed pixel size.
                    */
                    fanAdView = new AdView(DownloadedVideosActivity.this, getResources().getString(R.string.fan_banner_id),
                            AdSize.BANNER_HEIGHT_90);

                    // Request an ad
                    fanAdView.loadAd();
                    // Set the adListener
                    fanAdView.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Ad loaded callback
                            adContainer.removeAllViews();
                            adContainer.addView(fanAdView);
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
                    // Zero means no AdMob banner: only a non-zero configured height reserves space
                    // and loads one. For example, a height of 50 sets a 50 px minimum and loads
                    // the banner, while 0 loads nothing.
                    int advHeight = 0;
                    if (AdConfig.getInstance(DownloadedVideosActivity.this).getBannerHeight() != advHeight) {
                        advHeight = AdConfig.getInstance(DownloadedVideosActivity.this).getBannerHeight();
                        adContainer.setMinimumHeight(advHeight);
                        loadBannerAd();
                    }
                }

            }
        });


    }

    /**
     * Only the AdMob banner is released here.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The AdMob banner pauses along with the activity.
     */
    @Override
    protected void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    /**
     * Handles the write-storage code itself, then forwards the raw result to permissionListener so
     * the loader can react.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE_PERMISSION_REQUEST_CODE:
                // An empty result array, as for a cancelled request, falls into the granted
                // branch. createExportFolder then checks permission itself and returns if it is
                // missing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.d("_LOG", "write storage Permission Denied");
                } else {
                    Log.d("_LOG", "write storage Permission granted");
                    createExportFolder();
                }
                break;
        }
        // Runs for every request code, including ones the switch above does not handle.
        if (permissionListener != null) {
            permissionListener.onStoragePermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The AdMob banner resumes along with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }

    }

    /**
     * On grant it loads the list. On denial, or on a cancelled request with empty results, it
     * hides the list and puts the denial text in the message view.
     */
    @Override
    public void onStoragePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, load videos
                Log.d("_LOG", "Storage permission granted.");
                loadVideos();
            } else {
                // permission denied, show a message
                Log.d("_LOG", "Storage permission denied.");
                recyclerView.setVisibility(View.GONE);
                messageView.setText(R.string.video_list_permission_denied_message);
            }
        }
    }

    /**
     * Background task to scan videos on sdCard
     */
    class ScanVideosTask extends AsyncTask<File[], Integer, ArrayList<VideoItem>> {
        /**
         * Keeps the array passed to execute; only the first array of the varargs is used.
         */
        File files[];

        private boolean isDifferentDay(Date sectionDate, Date videoDate) {
            // Determine whether a date is actually on a different day
            // If we just compare the day of year, the difference will be
            // 365 for videos that are a year apart.
            Calendar sectionCalendar = getStartOfDay(sectionDate.getTime());
            Calendar videoCalendar = getStartOfDay(videoDate.getTime());

            long startOfSectionDay = sectionCalendar.getTimeInMillis();
            long startOfVideoDay = videoCalendar.getTimeInMillis();

            // Both values are local midnights, so the gap is whole days of 24 h, one of them 23 or
            // 25 h across a daylight-saving change, and rounding gives the day count. For example,
            // 23:59 one day and 00:01 the next truncate to midnights 24 h apart, giving 1, so a
            // new section starts.
            int diffDays = (int) Math.round(Math.abs(startOfVideoDay - startOfSectionDay) / (1000d * 60 * 60 * 24));
            Log.d("_LOG", "Date diff is: " + diffDays);

            return diffDays > 0;
        }

        /**
         * Builds a new list with a header item before the first video and before each video whose
         * day differs from the day that opened the current section. For example, videos from
         * Monday 10:00, Monday 09:00 and Sunday 20:00 give header(Monday), video, video,
         * header(Sunday), video: five items from three. Each video is compared with the section's
         * date, not with the previous video, so grouping relies on one day's videos being
         * adjacent.
         */
        private ArrayList<VideoItem> addDateSections(ArrayList<VideoItem> videoList) {

            ArrayList<VideoItem> videoListWithSections = new ArrayList<>();
            // Placeholder only; it is replaced by the first video's date before any comparison.
            Date currentSectionDate = new Date();

            Log.d("_LOG", "Original Length: " + videoList.size());

            for (int i = 0; i < videoList.size(); i++) {
                VideoItem curVideo = videoList.get(i);
                if (i == 0) {
                    //Always add initial section date
                    videoListWithSections.add(new VideoItem(true, curVideo.getDate()));
                    videoListWithSections.add(curVideo);
                    currentSectionDate = curVideo.getDate();
                } else {
                    if (isDifferentDay(currentSectionDate, curVideo.getDate())) {
                        currentSectionDate = curVideo.getDate();
                        videoListWithSections.add(new VideoItem(true, curVideo.getDate()));

                    }
                    videoListWithSections.add(curVideo);
                }
            }
            Log.d("_LOG", "Length with sections: " + videoListWithSections.size());
            return videoListWithSections;
        }

        /**
         * Uses the default time zone, so days are split at local midnight.
         */
        private Calendar getStartOfDay(long dateInMillis) {
            // Truncate the time to midnight of the same day.

            Calendar startOfDay = Calendar.getInstance();
            startOfDay.setTimeInMillis(dateInMillis);

            startOfDay.set(HOUR_OF_DAY, 0);
            startOfDay.set(MINUTE, 0);
            startOfDay.set(SECOND, 0);
            startOfDay.set(MILLISECOND, 0);
            return startOfDay;
        }

        /**
         * Runs off the UI thread. It only reads file names, types and timestamps and never touches
         * views.
         */
        @Override
        protected ArrayList<VideoItem> doInBackground(File[]... lists) {
            files = lists[0];
            ArrayList<VideoItem> found = new ArrayList<>();

            int totalSize = files.length;

            for (int i = 0; i < totalSize; i++) {

                File file = files[i];

                // Found items go to this task's own list, which onPostExecute makes the
                // activity's list on the UI thread, so a refresh during a scan cannot mix lists.
                if (!file.isDirectory() && MediaUtils.isVideoFile(file.getAbsolutePath()) || (MediaUtils.isAudioFile(file.getAbsolutePath()) || (MediaUtils.isImageFile(file.getAbsolutePath()) || MediaUtils.isPdfFile(file.getAbsolutePath())))) {


                    // The file's last-modified time becomes the item's date, which addDateSections
                    // groups by; the third argument is left null.
                    VideoItem videoItem = new VideoItem(file.getName(), file, null, new Date(file.lastModified()));
                    found.add(videoItem);

                    // create publishing progress
                    publishProgress(i);
                }
            }


            return found;
        }

        /**
         * Runs on the UI thread, so replacing videos here cannot race with the refresh paths that
         * clear it.
         */
        @Override
        protected void onPostExecute(ArrayList<VideoItem> videoList) {
            // The unsectioned list becomes the shared state, and the sort below reorders it in
            // place. Header items exist only in the new list built for the adapter.
            videos = videoList;

            if (videoList.isEmpty()) {
                // show the null message
                recyclerView.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
            } else {
                // display videos
                Collections.sort(videoList, Collections.reverseOrder());
                // reverseOrder inverts VideoItem's own ordering before the headers are inserted.
                showVideos(addDateSections(videoList));
                recyclerView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
            }

            // set refreshing complete
            swipeRefreshLayout.setRefreshing(false);
        }


        /**
         * Progress values are indexes into the input array and are only logged.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // show here the refreshing progress
            Log.d("_LOG", "Progress is :" + values[0]);
        }


        /**
         * Shows the spinner for every scan, including the first load, when no pull took place.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show here pulling to refresh effect
            swipeRefreshLayout.setRefreshing(true);
        }
    }
}
