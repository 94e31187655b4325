/*
 * Exercises the in-app browser: typed text becomes an address or a search URL, site buttons load
 * their site, page links and WebView download events open download dialogs, a page-script callback
 * reports playing video, and a folder-picker result moves a file and asks the media scanner to
 * index it. Static fields for shared text and a source path are reset before each test because
 * they outlive activity instances. Tests that need real pages start a local JDK HttpServer on a
 * free port, log each request's path and User-Agent, and wait for background fetches by draining
 * the main looper until a dialog fragment's tag appears.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download.ui.UrlEntryFragment;
import app.download.ui.VariantsDialogFragment;
import app.download.util.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainSearchActivityTest {

    private MainSearchActivity activity;
    private HttpServer server;
    /**
     * Holds one entry per served request, the path then the User-Agent, in arrival order.
     */
    private final List<String> agents = new ArrayList<>();

    @Before
    public void setUp() {
        // Both fields are static, so a value left by an earlier test would change what the next
        // start loads or moves.
        SplashSharedState.sharedText = "";
        MainSearchActivity.sourceFilePath = "";
    }

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 stops at once without waiting for open exchanges, so the port is
            // released.
            server.stop(0);
        }
    }

    private MainSearchActivity start() {
        activity = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        return activity;
    }

    private ShadowWebView web() {
        // The shadow records loaded URLs, loaded data, clients and JavaScript interfaces instead
        // of rendering.
        return shadowOf(activity.webView);
    }

    /** Drains the main looper until the dialog with this tag is up (background work included). */
    private Fragment await(String tag) throws InterruptedException {
        // Waits up to 10 s; if the tag never appears, assertNotNull fails with the tag in its
        // message.
        long end = System.currentTimeMillis() + 10000;
        Fragment f = null;
        while (f == null && System.currentTimeMillis() < end) {
            // Draining runs main-thread work posted by background fetches, and the short sleep
            // lets those threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            Thread.sleep(10);
        }
        assertNotNull("no " + tag, f);
        return f;
    }

    private void serve(String path, String body) {
        // Each handler answers every request under its path with status 200 and the fixed body.
        server.createContext(path, exchange -> {
            agents.add(path + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length must be the UTF-8 byte count rather than the string length, and the
            // headers must be sent before the body is written.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private String startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void typedAddressOrWordsOpenInWebView() {
        start();
        EditText input = activity.findViewById(R.id.myEditText);
        input.setText("example.com/videos");
        // Calling onEditorAction with GO fires the listener the same way the keyboard's action key
        // does.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.com/videos", web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.guide).getVisibility());

        input.setText("funny cat videos");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Text with spaces becomes a search URL, with each space encoded as +, and the address bar
        // is replaced by that URL.
        assertEquals("https://www.google.com/search?q=funny+cat+videos", web().getLastLoadedUrl());
        assertEquals("https://www.google.com/search?q=funny+cat+videos", input.getText().toString());

        // the toolbar's GO loads words at the first tap, as the keyboard action does
        input.setText("dog videos");
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.searchButton, 0);
        assertEquals("https://www.google.com/search?q=dog+videos", web().getLastLoadedUrl());
    }

    @Test
    public void videoLinksInPageOpenDownloadDialogEachInTurn() throws Exception {
        start();
        activity.findViewById(R.id.vimeodirect).performClick();
        WebView view = activity.webView;
        // Returning true means the WebView does not load the link itself; the dialog comes from
        // background work, hence the wait.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/a/first.mp4"));
        DialogFragment first = (DialogFragment) await("fragment_downloader");
        assertEquals("https://example.com/a/first.mp4", first.getArguments().getString("webadress"));
        // Dismissing and draining removes the first dialog, otherwise the next wait would find it
        // at once and read the first link's arguments.
        first.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // a second link found later opens its own dialog, not the first one again
        web().getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/a/second.webm?s=1");
        // The query string is kept in the address passed to the dialog.
        assertEquals("https://example.com/a/second.webm?s=1", await("fragment_downloader").getArguments().getString("webadress"));
    }

    @Test
    public void movedFileIsMovedAndScannedByPath() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        // createNewFile returns false if the file already exists, so the test stops at once unless
        // both the file and the folder are new.
        assertTrue(clip.createNewFile() && dir.mkdirs());
        MainSearchActivity.sourceFilePath = clip.getPath();
        // Called directly with the picked folder in the selected_dir extra, as the folder picker's
        // result would arrive.
        start().onActivityResult(34, 1, new Intent().putExtra("selected_dir", dir.getPath()));

        // The file is moved, not copied: it exists only in the new folder.
        assertTrue(new File(dir, "clip.mp4").exists() && !clip.exists());
        List<Uri> scanned = new ArrayList<>();
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) {
                scanned.add(sent.getData());
            }
        }
        // Two scan requests: the first for the old path, so the index drops it, and the second a
        // file Uri whose exact path is not pinned.
        assertEquals(2, scanned.size());
        assertEquals(Uri.fromFile(clip), scanned.get(0));
        assertEquals("file", scanned.get(1).getScheme());
    }

    @Test
    public void youtubeLinkShowsRefusalPage() {
        start();
        activity.findViewById(R.id.dailymotiondirect).performClick();
        // The link is intercepted and answered with an HTML refusal through loadData, and no
        // dialog fragment is added.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://www.youtube.com/watch?v=abc"));
        assertTrue(web().getLastLoadData().data.contains("We Don't Support"));
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void downloadListenerOpensDialogFromWebview() throws Exception {
        start();
        activity.findViewById(R.id.facebookdirect).performClick();
        // The URL has no extension, so the .mp4 extension must come from the video/mp4 MIME type,
        // while the 2048-byte content length is passed on as size.
        web().getDownloadListener().onDownloadStart("https://example.com/get?id=7", "agent", "attachment", "video/mp4", 2048L);
        Bundle args = await("fragment_downloader").getArguments();
        assertEquals("https://example.com/get?id=7", args.getString("webadress"));
        // fromWeb set to webview marks a dialog opened by the WebView's download event.
        assertEquals("webview", args.getString("fromWeb"));
        assertEquals(2048L, args.getLong("size"));
        assertEquals(".mp4", args.getString("extension"));
    }

    @Test
    public void directSiteButtonLoadsItsSite() {
        start();
        activity.findViewById(R.id.instagramdirect).performClick();
        // The address bar shows the site's URL as well.
        assertEquals("https://www.instagram.com", web().getLastLoadedUrl());
        assertEquals("https://www.instagram.com", ((EditText) activity.findViewById(R.id.myEditText)).getText().toString());
    }

    @Test
    public void sharedTextOpensItsUrlWhenBrowserStarts() {
        // Only the URL is taken from the surrounding words, and sharedText is cleared afterwards
        // so a later start does not load it again.
        SplashSharedState.sharedText = "Look at this: https://example.com/watch/42 so good";
        start();
        assertEquals("https://example.com/watch/42", web().getLastLoadedUrl());
        assertEquals("", SplashSharedState.sharedText);
    }

    @Test
    public void playingMp4ReportedByPageScriptOpensDownloadDialog() throws Exception {
        start();
        activity.findViewById(R.id.vimeodirect).performClick();
        // The activity registers itself as the page's JavaScript interface named set, so calling
        // onVSI on it directly acts as the page script would.
        MainSearchActivity set = (MainSearchActivity) web().getJavascriptInterface("set");
        set.onVSI("https://cdn.example.com/v/clip.mp4", "Clip", "https://example.com/page");
        Bundle args = await("fragment_downloader").getArguments();
        assertEquals("https://cdn.example.com/v/clip.mp4", args.getString("webadress"));
        assertEquals("Clip", args.getString("title"));
    }

    @Test
    public void playingM3u8OnPageWithoutMp4ListsPlaylistVariants() throws Exception {
        String base = startServer();
        // The page's video tag points at a master playlist whose two BANDWIDTH entries, low and
        // then high, become the listed variants in the same order.
        serve("/page", "<html><body><video src=\"/live/master.m3u8\"></video></body></html>");
        serve("/live/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\n" + base + "/live/low.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2400000\n" + base + "/live/high.m3u8\n");
        start();
        // With no mp4 link on the page, the playlist is fetched and its variants are shown in the
        // fragment_info dialog.
        activity.onVSI(base + "/live/master.m3u8", "Live", base + "/page");
        VariantsDialogFragment variants = (VariantsDialogFragment) await("fragment_info");
        assertEquals(Arrays.asList(base + "/live/low.m3u8", base + "/live/high.m3u8"), variants.getArguments().getStringArrayList("m3u8list"));
        RecyclerView list = variants.getView().findViewById(R.id.variantslist);
        assertEquals(2, list.getAdapter().getItemCount());
        // the page is asked for with a mobile agent, then once more as a desktop browser
        assertEquals(3, agents.size());
        // Entry 2 is the playlist fetch, whose agent is not checked.
        assertTrue(agents.get(0).startsWith("/page ") && agents.get(0).contains("Mobile"));
        assertTrue(agents.get(1).startsWith("/page ") && !agents.get(1).contains("Mobile"));
    }

    @Test
    public void m3u8WithoutVariantListsItself() throws Exception {
        String base = startServer();
        serve("/page", "<html></html>");
        // A media playlist has segments but no EXT-X-STREAM-INF entries, so its own URL is the
        // only item listed.
        serve("/media.m3u8", "#EXTM3U\n#EXTINF:10,\n" + base + "/seg1.ts\n#EXT-X-ENDLIST\n");
        start();
        activity.onVSI(base + "/media.m3u8", "Clip", base + "/page");
        assertEquals(Arrays.asList(base + "/media.m3u8"), await("fragment_info").getArguments().getStringArrayList("m3u8list"));
    }

    @Test
    public void playingM3u8OnPageWithMp4LinksListsThemForSearch() throws Exception {
        String base = startServer();
        // The mp4 URL sits in a script's JSON src; once found, it goes to UrlEntryFragment's try
        // list instead of a variants dialog, and no handler serves /live.m3u8.
        serve("/page", "<script>var v = {\"src\":\"" + base + "/files/movie.mp4\"};</script>");
        start();
        activity.onVSI(base + "/live.m3u8", "Live", base + "/page");
        UrlEntryFragment entry = (UrlEntryFragment) await("fragment_downloader");
        assertEquals(Arrays.asList(base + "/files/movie.mp4"), entry.getArguments().getStringArrayList("try"));
    }

    @Test
    public void pageFetchRunningAcrossRotationEndsWithoutCrash() throws Exception {
        String base = startServer();
        serve("/page", "<script>var v = {\"src\":\"" + base + "/files/movie.mp4\"};</script>");
        // Keeping the controller lets recreate() replace the instance while the fetch is still
        // running.
        ActivityController<MainSearchActivity> controller = Robolectric.buildActivity(MainSearchActivity.class).setup();
        MainSearchActivity old = controller.get();
        // Starts the page fetch on the old instance before it is replaced.
        old.handleFoundVideos(new ArrayList<>(Arrays.asList(new VideoInfo(base + "/live.m3u8", "Live", base + "/page"))));
        // The old instance is destroyed and a new one is built while the fetch is still running.
        controller.recreate();
        long end = System.currentTimeMillis() + 10000;
        // Polls until the old instance's foundLinks is filled or 10 s have passed.
        while (old.foundLinks.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(base + "/files/movie.mp4"), old.foundLinks);
        // The late result lands only in the old instance's foundLinks, and the new instance shows
        // no download dialog.
        assertEquals(null, controller.get().getSupportFragmentManager().findFragmentByTag("fragment_downloader"));
    }
}
