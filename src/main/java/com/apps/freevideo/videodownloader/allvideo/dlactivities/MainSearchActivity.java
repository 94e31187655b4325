/*
 * Runs an in-app browser that spots downloadable video links and opens download dialogs for them.
 * Typed text or a tapped site shortcut goes to openUrl, which sets up the WebView, catches
 * streaming-video URLs before they load, and injects a script that reports playing video sources
 * back through onVSI and onVSSI. Every link found goes through handleFoundVideos: a direct stream
 * opens DownloadDialogFragment, while any other page is fetched by PageFetchTask, which scans the
 * HTML for mp4 links, retries once with a desktop agent, and falls back to M3u8FetchTask for
 * playlist variants. Results that arrive while the activity is stopped are parked in pending flags
 * and shown from onResume.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;

import app.download.util.AdConfig;
import app.download.util.MediaUtils;
import app.download.util.UrlUtils;
import app.download.util.VideoInfo;
import app.download.ui.DownloadDialogFragment;
import app.download.ui.UrlEntryFragment;
import app.download.ui.VariantsDialogFragment;
import widget.loading.indicator.LoadingDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

@SuppressLint("AddJavascriptInterface")
public class MainSearchActivity extends AppCompatActivity {
    /**
     * Set when a playlist result or a link-list result is ready while the activity is stopped.
     * onResume shows the dialog and clears the flag, so each deferred result is shown once.
     */
    boolean pendingM3u8 = false;
    boolean pendingNoUrl = false;
    public static ArrayList<Long> downloadIds = new ArrayList();
    public static InterstitialAd fbInterstitial;
    public static int hitLimit = 5;
    public static LoadingDialog loadingDialog;
    public static Handler adHandler;
    public static Runnable adRunnable;
    public static com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * handleFoundVideos raises this by one only when it is not already 5. It starts at 5, so it
     * changes only if some other code lowers it.
     */
    public static int urlHitCount = 5;
    /**
     * Path of the file that onActivityResult copies into the chosen directory. While it is empty,
     * no copy is tried and the failure toast is shown.
     */
    public static String sourceFilePath = "";
    /**
     * True between onStart and onStop. Dialogs go through the FragmentManager, so results are
     * shown at once only while this is true and are otherwise deferred through the pending flags.
     */
    boolean isStarted = false;
    /**
     * mp4 links taken from the last fetched page. The list is replaced on each fetch and passed to
     * UrlEntryFragment under the key "try".
     */
    ArrayList<String> foundLinks = new ArrayList();
    /**
     * The last stream URL and the last page URL that were acted on. handleFoundVideos compares
     * against them, so repeated reports of the same video or page do not open the dialog again or
     * fetch again.
     */
    String lastVideoUrl = "";
    String lastPageUrl = "";
    /**
     * Videos found by WebView navigation are inserted at index 0, so the list grows with each
     * find, and handleFoundVideos looks only at its first element.
     */
    ArrayList<VideoInfo> foundVideos = new ArrayList<>();
    /**
     * The page URL as it was before any vimeo rewrite. PageFetchTask uses it for the desktop
     * retry, so the rewrite is applied again on that second pass.
     */
    public String currentUrl;
    /**
     * Playlist URL kept from the last non-stream report, or empty. PageFetchTask falls back to it
     * when the page has no mp4 links, and M3u8FetchTask uses its protocol and host to complete
     * relative links.
     */
    String m3u8Url = "";
    /**
     * 0 means the next empty page scan will retry with a desktop agent, and 1 means the retry is
     * already in progress. Every outcome except the retry itself sets it back to 0.
     */
    int retryState = 0;
    public String searchUrl;
    ImageButton backButton;
    ImageButton homeButton;
    ImageButton nextButton;
    ImageButton exitButton;
    LinearLayout navBar;
    EditText urlInput;
    public ProgressBar pageProgress;

    Button clearButton;

    String lastResponse;
    /**
     * Variant links from the last playlist fetch. M3u8FetchTask and showM3u8Result replace this
     * list rather than change it in place.
     */
    ArrayList<String> m3u8Links = new ArrayList();
    public WebView webView;
    private Button howToButton;

    LinearLayout guideLayout;
    ProgressDialog progressDialog;

    /**
     * Shows the browser, hides the guide and sets up the WebView again on every call, replacing
     * the download listener, the chrome client and the view client before loading the URL. It
     * needs webView, navBar, guideLayout, pageProgress and urlInput to be already assigned, which
     * onCreate does before its first possible call.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void openUrl(final String url) {
        webView.setVisibility(View.VISIBLE);
        navBar.setVisibility(View.VISIBLE);
        guideLayout.setVisibility(View.GONE);
        // On API 17 and below a fixed mobile Chrome user agent is set, and newer levels keep the
        // WebView default.
        if (Build.VERSION.SDK_INT <= 17) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36");
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        // Exposes this activity to page scripts as window.set. The script injected in
        // onPageFinished calls window.set.onVSI and window.set.onVSSI through it.
        webView.addJavascriptInterface(this, "set");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.requestFocus(View.FOCUS_DOWN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        // Downloads that the page starts itself are sent to the download dialog marked "webview",
        // with the size the WebView reports. If the MIME type has no known extension, an empty
        // extension is passed instead of null.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                startDownloadFragment(downloadUrl, "webview", contentLength, UrlUtils.extensionFromMimeType(mimeType) != null ? UrlUtils.extensionFromMimeType(mimeType) : "", "");
            }
        });
        // Feeds page progress into the bar and dims the back and forward buttons to 0.7 alpha when
        // there is no history in that direction, or shows them at full alpha when there is.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                return super.getVideoLoadingProgressView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pageProgress.setProgress(newProgress);
                if (webView.canGoBack()) {
                    backButton.setAlpha(1.0f);
                } else {
                    backButton.setAlpha(0.7f);
                }
                if (webView.canGoForward()) {
                    nextButton.setAlpha(1.0f);
                } else {
                    nextButton.setAlpha(0.7f);
                }
            }
        });
        // Three checks run in this order: intent: links are dropped, streaming-video URLs are
        // captured instead of loaded, and youtube.com or googlevideo.com addresses are replaced
        // with a static notice page. Only URLs that pass all three are loaded by the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String theUrl) {
                super.onPageFinished(view, theUrl);
                // This catches a streaming URL that was loaded anyway, for example the first URL
                // given to loadUrl, which does not go through shouldOverrideUrlLoading. The title
                // falls back to "Unknown" while the page has none.
                if (MediaUtils.isStreamingVideoUrl(theUrl) && !theUrl.contains("youtube.com") && !theUrl.contains("googlevideo.com")) {
                    foundVideos.add(0, new VideoInfo(theUrl, ((view.getTitle() != null) ? view.getTitle() : "Unknown"), ""));
                    handleFoundVideos(foundVideos);
                }
                // Report the sources of any video that starts playing back through the "set" interface
                view.loadUrl("javascript:function toAbsoluteUrl(url){    if(url.search(/^\\/\\//) != -1) return window.location.protocol + url;    if(url.search(/:\\/\\//) != -1) return url;    if(url.search(/^\\//)   != -1) return window.location.origin + url;    return window.location.href.match(/(.*\\/)/)[0] + url;}function getSources(mediaTag){    var sources = mediaTag.getElementsByTagName(\"source\");    var sourceUrls = [];    if(sources.length == 0)    {        return null;    }    for(var i = 0; i < sources.length; ++i)    {        if(sources[i].hasAttribute(\"src\"))        {            sourceUrls.push(toAbsoluteUrl(sources[i].getAttribute(\"src\")));        }    }    return sourceUrls;}function processMediaTag(mediaTag, srcCallBack, sourcesCallBack){    if(!mediaTag)    {        return;    }        if(mediaTag.hasAttribute(\"src\"))    {        srcCallBack(toAbsoluteUrl(mediaTag.getAttribute(\"src\")));        return;    }    var sourceUrls = getSources(mediaTag);    if(sourceUrls)    {        sourcesCallBack(JSON.stringify(sourceUrls));        return;    }}function getFirstPlayingMediaTag(mediaTags){    for(var i = 0; i < mediaTags.length; ++i)    {        if(!mediaTags[i].paused && !mediaTags[i].ended)        {            return mediaTags[i];        }    }        return null;}function onVSI(url)     { window.set.onVSI(url,document.title , document.location.href);     }function onVSSI(url) { window.set.onVSSI(url,document.title , document.location.href); }function processVideoEvent(event){    if(event.target.nodeName.toUpperCase() === \"VIDEO\")    {        processMediaTag(event.target, onVSI, onVSSI);    }    else if(event.target.contentDocument && event.target.contentDocument.getElementsByTagName('VIDEO').length > 0)    {        var videoTags = event.target.contentDocument.getElementsByTagName('VIDEO');        processMediaTag(getFirstPlayingMediaTag(videoTags), onVSI, onVSSI);    }}document.addEventListener(\"play\", processVideoEvent, true);");

                // The script is injected on every finished page because a new document drops the
                // listener added to the previous one.
                pageProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String theUrl, Bitmap favicon) {
                super.onPageStarted(view, theUrl, favicon);
                // Keeps the address field in step with redirects and links that are followed
                // inside the page.
                urlInput.setText(theUrl);
                pageProgress.setVisibility(View.VISIBLE);
            }

            // Request-based overload, used from Lollipop on. It applies the same rules as the
            // String overload below, so a change to one must be made in the other as well.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);
                // Returning true keeps intent: URIs from loading, so they are dropped without
                // opening anything.
                if (request.getUrl().toString().startsWith("intent:")) {
                    return true;
                }
                // Returning true stops navigation to the stream itself. The URL is handed to
                // handleFoundVideos with the current page title instead.
                if (MediaUtils.isStreamingVideoUrl(request.getUrl().toString()) && !request.getUrl().toString().contains("youtube.com") && !request.getUrl().toString().contains("googlevideo.com")) {
                    foundVideos.add(0, new VideoInfo(request.getUrl().toString(), ((view.getTitle() != null) ? view.getTitle() : "Unknown"), ""));
                    handleFoundVideos(foundVideos);
                    return true;
                }
                // loadData swaps in the notice page, and true cancels the original request.
                if (request.getUrl().toString().contains("youtube.com") || request.getUrl().toString().contains("googlevideo.com")) {
                    view.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1><br/><br/>We Don't Support<br/> Download From Youtube</h1><p>Due to Legal Restrictions,<br/> Videos on YouTube Can not be Downloaded.<br/> Please Download From other websites.</p></body></head></html>", "text/html", "UTF-8");
                    return true;
                }
                // False lets the WebView load the URL itself.
                return false;
            }

            // String overload, called by older WebView versions. The rules are the same as in the
            // request-based overload above.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("intent:")) {
                    return true;
                }
                if (MediaUtils.isStreamingVideoUrl(url) && !url.contains("youtube.com") && !url.contains("googlevideo.com")) {
                    foundVideos.add(0, new VideoInfo(url, ((view.getTitle() != null) ? view.getTitle() : "Unknown"), ""));
                    handleFoundVideos(foundVideos);
                    return true;
                }
                if (url.contains("youtube.com") || url.contains("googlevideo.com")) {
                    view.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1><br/><br/>We Don't Support<br/> Download From Youtube</h1><p>Due to Legal Restrictions,<br/> Videos on YouTube Can not be Downloaded.<br/> Please Download From other websites.</p></body></head></html>", "text/html", "UTF-8");
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Opens DownloadDialogFragment for a link. The id argument is stored under "fromWeb", and the
     * "id" key is always empty. An empty link opens the dialog only when id is "addnewdownload"
     * and no "fragment_downloader" fragment is already attached, so in that one case a second
     * dialog is not stacked.
     */
    public void startDownloadFragment(String link, String id, Long size, String ext, String title) {
        FragmentManager fm = this.getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("fragment_downloader");
        if (!link.isEmpty() || (id.equals("addnewdownload") && prev == null)) {
            DownloadDialogFragment dialog = new DownloadDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("webadress", link);
            bundle.putString("id", "");
            bundle.putString("fromWeb", id);
            bundle.putLong("size", size);
            bundle.putString("extension", ext);
            bundle.putString("title", title);
            dialog.setArguments(bundle);
            dialog.show(fm, "fragment_downloader");
            fm.beginTransaction().commit();
        }
    }

    public void fetchPage(String pageUrl, String method, String agent) {
        currentUrl = pageUrl;
        if (pageUrl.contains("vimeo.com")) {
            pageUrl = MediaUtils.findFirstMatch(pageUrl, "(((?!/).)+)$");
            if (pageUrl.contains("?")) {
                pageUrl = pageUrl.split("\\?")[0];
            }
            pageUrl = "https://player.vimeo.com/video/" + pageUrl + "?title=0&byline=0&portrait=0";
        }
        new PageFetchTask().execute(new String[]{pageUrl, method, agent});
    }

    /**
     * Acts only on the first element of the list, and skips it when its URL is empty or equals the
     * last handled stream. A streaming URL opens the download dialog right away. Any other URL
     * makes the whole page load again in the background, once per distinct page URL, so the fetch
     * tasks can look for mp4 links or a playlist.
     */
    public void handleFoundVideos(ArrayList<VideoInfo> videos) {
        if (!this.lastVideoUrl.equals(videos.get(0).getUrl()) && !videos.get(0).getUrl().isEmpty()) {
            if (MediaUtils.isStreamingVideoUrl(videos.get(0).getUrl())) {
                this.lastVideoUrl = videos.get(0).getUrl();
                this.m3u8Url = "";
                // The count goes up only when it is below the starting value of 5, so it never
                // climbs past 5 from here.
                if (urlHitCount != 5) {
                    ++urlHitCount;
                }
                // A size of 1 and an empty extension are passed, because a stream found by URL has
                // no known length or MIME type here.
                this.startDownloadFragment(this.lastVideoUrl, "", 1L, "", videos.get(0).getTitle());
            } else if (!this.lastPageUrl.equals(videos.get(0).getPageUrl())) {
                this.lastPageUrl = videos.get(0).getPageUrl();
                // A URL containing ".m3u8" is kept as the playlist fallback for PageFetchTask. Any
                // other URL clears the fallback, so an older playlist is never used for this page.
                this.m3u8Url = (videos.get(0).getUrl().contains(".m3u8") ? videos.get(0).getUrl() : "");
                try {
                    progressDialog.setMessage("Loading ...");
                    progressDialog.show();
                    // The mobile agent is tried first. PageFetchTask switches to "Desktop" only if
                    // this pass finds no mp4 links. Any exception here is dropped, which can leave
                    // the progress dialog showing.
                    this.fetchPage(this.lastPageUrl, "get", UrlUtils.getUserAgent("mobile"));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs only on the main thread from the shown callers: PageFetchTask.onPostExecute and
     * onResume. It shows a toast, then UrlEntryFragment. The "try" list is attached only when
     * foundLinks is not empty. The dialog uses the tag "fragment_downloader", the same tag that
     * startDownloadFragment checks.
     */
    public void showNoUrlFound() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainSearchActivity.this, " NO URL FOUND.", Toast.LENGTH_SHORT).show();
            }
        });
        FragmentManager fm = this.getSupportFragmentManager();
        UrlEntryFragment dialog = new UrlEntryFragment();
        if (foundLinks.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("try", foundLinks);
            dialog.setArguments(bundle);
        }
        dialog.show(fm, "fragment_downloader");
        try {
            fm.beginTransaction().commit();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "something going wrong. please try again!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Dismisses the loading dialog, then keeps only entries that start with "http" in any letter
     * case. Nulls and empty strings are removed first, so toLowerCase never sees a null. If
     * nothing is left, a toast is shown instead of the variants dialog.
     */
    public void showM3u8Result() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        m3u8Links.removeAll(Arrays.asList(null, ""));
        ArrayList<String> updatedList = new ArrayList<>();
        for (int i = 0; i < m3u8Links.size(); i++) {
            if (m3u8Links.get(i).toLowerCase().startsWith("http")) {
                updatedList.add(m3u8Links.get(i));
            }
        }
        m3u8Links = updatedList;
        // Image and video lists are passed empty, so the variants dialog gets only playlist links.
        if (m3u8Links.size() > 0) {
            FragmentManager fm = this.getSupportFragmentManager();
            VariantsDialogFragment dialog = new VariantsDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imagelist", new ArrayList<>());
            bundle.putStringArrayList("videolist", new ArrayList<>());
            bundle.putStringArrayList("m3u8list", m3u8Links);
            bundle.putString("desc", "");
            dialog.setArguments(bundle);
            dialog.show(fm, "fragment_info");
            fm.beginTransaction().commit();
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Click handler for the site shortcut views. The view id picks the home URL, and any other id
     * returns without changing the address field or the WebView.
     */
    public void directweb(View view) {
        String link = "";
        switch (view.getId()) {
            case R.id.dailymotiondirect:
                link = "https://www.dailymotion.com";
                break;
            case R.id.vimeodirect:
                link = "https://vimeo.com";
                break;
            case R.id.instagramdirect:
                link = "https://www.instagram.com";
                break;
            case R.id.facebookdirect:
                link = "https://m.facebook.com";
                break;
            default:
                return;
        }

        urlInput.setText(link);
        openUrl(link);

    }

    /**
     * Handles the result of the directory chooser for request code 34. sourceFilePath is copied
     * into the chosen directory, and then both the source and the target are put through media
     * scanning. Any failure, or an empty source path, ends at the failure toast. Results with
     * other codes are ignored apart from the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 34 && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
            if (!sourceFilePath.isEmpty()) {
                File source = new File(sourceFilePath);
                File sd = new File(data.getStringExtra("selected_dir"));
                try {
                    // The return inside the try skips the failure toast. If copying or scanning
                    // throws, control falls through to it instead.
                    MediaUtils.copyFile(source, sd, true);
                    Toast.makeText(this, "Moved Successful.", Toast.LENGTH_SHORT).show();
                    MediaUtils.broadcastMediaScan(source, this);
                    MediaUtils.scanMediaFile(sd, this);
                    return;
                } catch (Exception e) {
                }
            }

            Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * The system back key walks the WebView history first and leaves the activity only when there
     * is nothing to go back to.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the dialogs, toolbar controls and listeners, writes the first-run defaults, and then
     * opens any URL shared in before the ads are set up. openUrl uses guideLayout, urlInput,
     * pageProgress and webView, so all of them are found before the shared-text check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainsearch_activity);
        // A static non-cancelable loading dialog that covers the 2250 ms wait before the
        // interstitial. onPause and onDestroy dismiss it.
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setSize(100);
        builder.setThemeColor(Color.WHITE);
        builder.setText(getResources().getString(R.string.loading_text));
        builder.setAccentColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        loadingDialog = builder.build();
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        howToButton = findViewById(R.id.howtodownload);
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // The progress dialog cannot be cancelled, so only the fetch tasks or showM3u8Result close
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        final Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        navBar = findViewById(R.id.bar);
        backButton = findViewById(R.id.browserback);
        homeButton = findViewById(R.id.browserhome);
        nextButton = findViewById(R.id.browsernext);
        exitButton = findViewById(R.id.barexit);

        backButton.setAlpha(0.7f);
        nextButton.setAlpha(0.7f);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading about:blank empties the page. openUrl hides the guide, so the guide is
                // shown again after the call.
                openUrl("about:blank");
                guideLayout.setVisibility(View.VISIBLE);
                urlInput.setText("");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the navigation bar. The next openUrl call shows it again.
                navBar.setVisibility(View.GONE);
            }
        });

        howToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the ad config selects the Facebook network and its interstitial is loaded,
                // the guide screen opens only after that ad is dismissed. Otherwise
                // FollowWayActivity starts at once, and a loaded AdMob interstitial is shown on
                // top of it.
                if (AdConfig.getInstance(MainSearchActivity.this).useFacebookAds()) {
                    // The handler and runnable are static, so onPause and onDestroy can cancel the
                    // pending show. If they were not cancelled, the ad could appear after the user
                    // had left.
                    if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                        loadingDialog.show();
                        adHandler = new Handler();
                        adRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                fbInterstitial.show();
                                // The listener is set again each time, so a dismissal reloads the
                                // ad and opens FollowWayActivity. An error loads an AdMob ad as
                                // the fallback for the next tap.
                                fbInterstitial.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {

                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        fbInterstitial.loadAd();
                                        Intent download = new Intent(MainSearchActivity.this, FollowWayActivity.class);
                                        download.putExtra("whereisfrom", "frominside");
                                        MainSearchActivity.this.startActivity(download);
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
                            }
                        };
                        // The wait before the ad appears is 2250 ms.
                        adHandler.postDelayed(adRunnable, 2250);

                    } else {
                        Intent download = new Intent(MainSearchActivity.this, FollowWayActivity.class);
                        download.putExtra("whereisfrom", "frominside");
                        MainSearchActivity.this.startActivity(download);
                        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                            adMobInterstitial.show();
                        }
                    }
                } else {
                    Intent download = new Intent(MainSearchActivity.this, FollowWayActivity.class);
                    download.putExtra("whereisfrom", "frominside");
                    MainSearchActivity.this.startActivity(download);
                    if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                        adMobInterstitial.show();
                    }
                }

            }
        });
        // Must be assigned before the shared-text openUrl call below, which hides this layout.
        guideLayout = findViewById(R.id.guide);

        // The "isFistTime" key is read and written under that exact spelling, so renaming it would
        // run the first-time setup again on existing installs.
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        if (pref.getBoolean("isFistTime", true)) {
            SharedPreferences.Editor editor = pref.edit();
            try {
                // The download folder is created under external storage. editor.apply sits inside
                // the try, so if anything throws, nothing is saved and the setup runs again on the
                // next launch.
                String path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
                if (!new File(path).exists()) {
                    new File(path).mkdir();
                }
                editor.putString(getResources().getString(R.string.pref_dir), path);
                editor.putBoolean("isFistTime", false);
                editor.putBoolean(getResources().getString(R.string.pref_notification), true);
                editor.putBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
                editor.apply();
            } catch (Exception e) {
                e.getMessage();
            }

        }

        urlInput = toolBar.findViewById(R.id.myEditText);
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
                searchUrl = v.getText().toString();
                String match = MediaUtils.findFirstMatch(searchUrl, "((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)");
                if (match.isEmpty()) {
                    if (!searchUrl.isEmpty()) {
                        // Uri.encode leaves spaces alone because " " is listed as allowed, and
                        // replaceAll then turns each space into "+".
                        searchUrl = "https://www.google.com/search?q=" + Uri.encode(searchUrl, " ").replaceAll(" ", "+");
                        urlInput.setText(searchUrl);
                        openUrl(searchUrl);
                    }
                } else {
                    if (!searchUrl.contains("http")) {
                        searchUrl = "http://" + searchUrl;
                    }
                    View view = getCurrentFocus();

                    if (view != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }


                    openUrl(searchUrl);
                }
                // Returning false leaves the action unconsumed, so the default handling for the
                // editor action still runs.
                return false;
            }
        });
        pageProgress = findViewById(R.id.sprogress);
        clearButton = findViewById(R.id.cleartext);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlInput.setText("");
                try {
                    // Stopping the page can throw if the WebView is not ready, and that exception
                    // is dropped so clearing the field still works.
                    webView.stopLoading();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
        pageProgress.setProgress(0);
        pageProgress.setMax(100);

        webView = findViewById(R.id.webView);
        if (pref.getBoolean(getResources().getString(R.string.pref_notification), true)) {
            try {
                MediaUtils.showNotification(getResources().getString(R.string.app_name), "Click here to start download video!", R.mipmap.ic_launcher, MainSearchActivity.this, MainSearchActivity.class);

            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        try {
            // Text shared in through SplashSharedState is opened once and then cleared, so a later
            // onResume does not open it again. onResume repeats this check for text that arrives
            // while the activity is already alive.
            if (!SplashSharedState.sharedText.isEmpty()) {
                openUrl(UrlUtils.extractUrl(SplashSharedState.sharedText));
                SplashSharedState.sharedText = "";
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // The AdMob interstitial is always created, because it is the fallback when the Facebook
        // ad fails to load. Its close listener loads a new ad so that the next show has one ready.
        MobileAds.initialize(this);

        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.adm_interstitial_id));
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adMobInterstitial.loadAd(new AdRequest.Builder().build());
            }
        });
        // Only one network preloads at start. With Facebook ads on, AdMob loads only after a
        // Facebook error. With them off, AdMob loads now.
        if (AdConfig.getInstance(this).useFacebookAds()) {
            fbInterstitial = new InterstitialAd(this, getResources().getString(R.string.fan_interstitial_id));
            fbInterstitial.loadAd();
            fbInterstitial.setAdListener(new InterstitialAdListener() {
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


    }

    /**
     * Adds the search button to the menu and repeats the address-field logic on a tap. Unlike the
     * editor action, it returns true, which consumes the click.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.downloader_menu, menu);
        MenuItem prev = menu.findItem(R.id.searchButton);
        prev.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                searchUrl = urlInput.getText().toString();
                String match = MediaUtils.findFirstMatch(searchUrl, "((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)");
                if (match.isEmpty()) {
                    if (!searchUrl.isEmpty()) {
                        searchUrl = "https://www.google.com/search?q=" + Uri.encode(searchUrl, " ").replaceAll(" ", "+");
                        urlInput.setText(searchUrl);
                        openUrl(searchUrl);
                    }
                } else {
                    if (!searchUrl.contains("http")) {
                        searchUrl = "http://" + searchUrl;
                    }
                    View view = getCurrentFocus();

                    if (view != null) {
                        try {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    openUrl(searchUrl);
                }

                return true;
            }
        });

        return true;
    }

    /**
     * Cancels the delayed interstitial and closes the loading dialog, so neither is left tied to a
     * destroyed activity. onPause does the same.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHandler != null && adRunnable != null) {
            adHandler.removeCallbacks(adRunnable);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adHandler != null && adRunnable != null) {
            adHandler.removeCallbacks(adRunnable);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The warning appears for request code 112 when the result array is empty, as it is for a
        // cancelled request, or when the first permission was denied.
        if (requestCode == 112 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(getApplicationContext(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Opens text shared in while the activity was in the background. Results deferred while it was
     * stopped are then shown, in this order: the link list from PageFetchTask first, then the
     * playlist variants.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!SplashSharedState.sharedText.isEmpty()) {
                openUrl(UrlUtils.extractUrl(SplashSharedState.sharedText));
                SplashSharedState.sharedText = "";
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // onStart runs before onResume and sets isStarted, so deferred dialogs are normally shown
        // here.
        if (isStarted) {
            if (pendingNoUrl) {
                pendingNoUrl = false;
                showNoUrlFound();
            }
            if (pendingM3u8) {
                pendingM3u8 = false;
                showM3u8Result();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    /**
     * Called by the injected script from the WebView's JavaScript thread when a playing video has
     * a src attribute. The pause is a random 100 to 599 ms: with nextDouble at 0.5 it is (int)(100
     * + 250) = 350. The regex keeps the text from the first "http" up to a quote or the end.
     */
    @JavascriptInterface
    public void onVSI(final String url, final String title, final String pageUrl) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int sleepTime = (int) (100 + (500 * new Random().nextDouble()));
                    Thread.sleep(sleepTime);
                    final ArrayList<VideoInfo> videos = new ArrayList<>();
                    videos.add(new VideoInfo(MediaUtils.findFirstMatch(url, "(http[^\"]+)"), title, pageUrl));
                    // the dialogs and the page fetch are UI work: hand the link to the main thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleFoundVideos(videos);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @JavascriptInterface
    public void onVSSI(final String url, final String title, final String pageUrl) {

        new Thread() {
            @Override
            public void run() {
                try {
                    int sleepTime = (int) (100 + (500 * new Random().nextDouble()));
                    Thread.sleep(sleepTime);
                    final ArrayList<VideoInfo> videos = new ArrayList<>();
                    videos.add(new VideoInfo(MediaUtils.findFirstMatch(url, "(http[^\"]+)"), title, pageUrl));
                    // the dialogs and the page fetch are UI work: hand the link to the main thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleFoundVideos(videos);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Downloads a playlist as text and turns the links in it into the variant list. Links without
     * a scheme are completed with the protocol and host of m3u8Url. The result is shown at once or
     * deferred until onResume.
     */
    private class M3u8FetchTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... args) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder result_ = new StringBuilder("");
            try {
                // args holds the URL, the method and, for POST only, the body. This task always
                // sends a fixed desktop Chrome user agent.
                URL url_ = new URL(args[0]);
                HttpURLConnection connection_ = (HttpURLConnection) url_.openConnection();
                connection_.setRequestMethod(args[1].toUpperCase());
                connection_.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                connection_.setUseCaches(false);
                connection_.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                // Reading the status code sends the request. One manual redirect follows for a
                // 301, 302 or 303, using the Location header and a 5500 ms connect and read
                // timeout. No deeper chain is followed.
                int status_ = connection_.getResponseCode();
                if (status_ != HttpURLConnection.HTTP_OK) {
                    if (status_ == HttpURLConnection.HTTP_MOVED_TEMP || status_ == HttpURLConnection.HTTP_MOVED_PERM || status_ == HttpURLConnection.HTTP_SEE_OTHER) {
                        url_ = new URL(connection_.getHeaderField("Location"));
                        connection_ = (HttpURLConnection) url_.openConnection();
                        connection_.setRequestMethod(args[1].toUpperCase());
                        connection_.setReadTimeout(5500);
                        connection_.setConnectTimeout(5500);
                        connection_.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        connection_.setUseCaches(false);
                        connection_.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);

                    }
                }
                // POST writes args[2] as the body and joins the response lines with no separator.
                // GET keeps a "\n" after each line, so the playlist parser sees one entry per
                // line.
                if (args[1].toLowerCase().equals("post")) {
                    try {
                        connection_.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(connection_.getOutputStream());
                        wr.writeBytes(args[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader reader_ = new BufferedReader(new InputStreamReader((connection_.getInputStream())));
                        String inputLine_;
                        while ((inputLine_ = reader_.readLine()) != null) {
                            result_.append(inputLine_);
                        }
                        reader_.close();
                    } catch (Exception e) {
                        connection_.disconnect();
                        return "";
                    }
                } else {
                    try {
                        BufferedReader reader_ = new BufferedReader(new InputStreamReader((connection_.getInputStream())));
                        String inputLine_;
                        while ((inputLine_ = reader_.readLine()) != null) {
                            result_.append(inputLine_).append("\n");
                        }
                        reader_.close();
                    } catch (Exception e) {
                        connection_.disconnect();
                        return "";
                    }
                }
                connection_.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result_.toString();
        }

        /**
         * Runs on the main thread. The whole result is replaced by what UrlUtils.findM3u8Links
         * returns, so the list cleared first is not the one kept.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            lastResponse = result;
            m3u8Links.clear();
            m3u8Links = UrlUtils.findM3u8Links(lastResponse);
            if (m3u8Links.size() > 0) {
                for (int i = 0; i < m3u8Links.size(); i++) {
                    // Relative entries are prefixed with the base that buildBaseUrl makes from the
                    // protocol and host of m3u8Url. If m3u8Url cannot be parsed, the entry stays
                    // relative, and showM3u8Result later drops it.
                    if (!m3u8Links.get(i).startsWith("http")) {
                        try {
                            m3u8Links.set(i, UrlUtils.buildBaseUrl(new URL(m3u8Url).getProtocol(), new URL(m3u8Url).getHost()) + m3u8Links.get(i));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // When the first link does not contain ".m3u8", the response is taken as a media
                // playlist rather than a list of variants, and the playlist URL itself becomes the
                // only choice offered.
                if (m3u8Links.get(0).contains(".m3u8")) {
                    if (isStarted) {
                        showM3u8Result();
                    } else {
                        pendingM3u8 = true;
                    }
                } else {
                    m3u8Links.clear();
                    m3u8Links.add(m3u8Url);
                    if (isStarted) {
                        showM3u8Result();
                    } else {
                        pendingM3u8 = true;
                    }
                }

            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the page's HTML and scans it for quoted mp4 links. retryState makes a second pass
     * with a desktop agent when the mobile pass finds nothing, and after that the playlist
     * fallback or a failure toast follows. Each fetch is started by fetchPage, so the vimeo
     * rewrite applies on both passes.
     */
    class PageFetchTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... args) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder result_ = new StringBuilder("");
            try {
                URL url_ = new URL(args[0]);
                HttpURLConnection connection_ = (HttpURLConnection) url_.openConnection();
                connection_.setRequestMethod(args[1].toUpperCase());
                // The first request uses the user agent passed in. A single 301, 302 or 303
                // redirect is followed by hand with a fixed desktop agent and timeouts of 5500 ms,
                // the same as in M3u8FetchTask.
                connection_.setRequestProperty("User-Agent", args[2]);
                connection_.setUseCaches(false);
                connection_.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int status_ = connection_.getResponseCode();
                if (status_ != HttpURLConnection.HTTP_OK) {
                    if (status_ == HttpURLConnection.HTTP_MOVED_TEMP || status_ == HttpURLConnection.HTTP_MOVED_PERM || status_ == HttpURLConnection.HTTP_SEE_OTHER) {
                        url_ = new URL(connection_.getHeaderField("Location"));
                        connection_ = (HttpURLConnection) url_.openConnection();
                        connection_.setRequestMethod(args[1].toUpperCase());
                        connection_.setReadTimeout(5500);
                        connection_.setConnectTimeout(5500);
                        connection_.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        connection_.setUseCaches(false);
                        connection_.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);
                    }
                }
                // If the body cannot be read, an empty string is returned, which onPostExecute
                // handles as a page with no links.
                try {
                    BufferedReader reader_ = new BufferedReader(new InputStreamReader((connection_.getInputStream())));
                    String inputLine_;
                    while ((inputLine_ = reader_.readLine()) != null) {
                        result_.append(inputLine_).append("\n");
                    }
                    reader_.close();
                } catch (Exception e) {
                    connection_.disconnect();
                    return "";
                }
                connection_.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result_.toString();
        }

        /**
         * Decides the next step from the links found. If there are none on the first pass, the
         * page is fetched again as desktop. If there are some, the link dialog opens. If there are
         * none and a playlist URL was saved, M3u8FetchTask runs. Otherwise a failure toast is
         * shown. Every branch except the retry resets retryState to 0.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            lastResponse = result;
            foundLinks.clear();
            foundLinks = MediaUtils.findAllMatches(MediaUtils.unescapeHtml(lastResponse), "\"(http([^\"]+)\\.mp4([^\"]+)?)\"");
            // The retry uses currentUrl, which still holds the URL as passed to fetchPage.
            // fetchPage then runs the vimeo rewrite on it again.
            if (retryState == 0 && foundLinks.size() == 0) {
                retryState = 1;
                fetchPage(currentUrl, "get", UrlUtils.getUserAgent("Desktop"));
            } else if (foundLinks.size() > 0) {
                retryState = 0;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (isStarted) {
                    showNoUrlFound();
                } else {
                    pendingNoUrl = true;
                }
            } else if (!m3u8Url.isEmpty()) {
                retryState = 0;
                new M3u8FetchTask().execute(new String[]{m3u8Url, "get", ""});
            } else {
                retryState = 0;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
            }
        }
    }


}
