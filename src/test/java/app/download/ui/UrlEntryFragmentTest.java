/*
 * Robolectric tests for the URL search dialog, opened from the home screen's third tile. Each test
 * serves a page from a local JDK HttpServer that records each request's user agent. search types
 * text and taps search without waiting. await drains the main looper while the page is fetched on
 * another thread. The tests check which .mp4 links are listed, the two-fetch retry, the toasts,
 * and a dialog dismissed before its search ends. tearDown stops the server after each test.
 */
package app.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.apps.freevideo.videodownloader.allvideo.dlactivities.AfterSplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UrlEntryFragmentTest {

    private HttpServer server;
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> agents = Collections.synchronizedList(new ArrayList<>());
    private AfterSplashActivity activity;
    private UrlEntryFragment dialog;

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 stops at once, freeing the port before the next test.
            server.stop(0);
        }
    }

    /** Serves the page at 127.0.0.1 and returns its URL; records each request's user agent. */
    private String serve(String page) throws Exception {
        // Port 0 lets the OS choose a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
            // The length is sent exactly, so the client reads the whole page and then sees the
            // stream end.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Uses the port that was actually bound.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
    }

    /** Opens the URL entry dialog from the home screen's third tile, as the user does. */
    private void openFromHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(AfterSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView home = activity.findViewById(R.id.recycler_view_home);
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this findViewHolderForAdapterPosition returns null.
        layOut(home);
        home.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (UrlEntryFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_mp4Searcher");
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    private void search(String text) {
        ((EditText) dialog.getView().findViewById(R.id.editurltagret)).setText(text);
        // No idling here: callers either await or check something that happens at once.
        dialog.getView().findViewById(R.id.btnsearch).performClick();
    }

    /** Drains the main looper until the condition holds, for at most 10 s. */
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Idles the looper, then sleeps 10 ms so the fetch thread can move on. A timeout fails the
        // test through the final assert.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void searchListsQuotedMp4LinksThatOpenTheDownloadDialogOrAreRemoved() throws Exception {
        String first = "https://example.com/media/first.mp4";
        String second = "https://example.com/media/second.mp4?q=1";
        // The page has two quoted .mp4 links, one non-video link and one unquoted "plain.mp4".
        // Only the two quoted links are expected, in page order and with the query kept.
        String url = serve("<video src=\"" + first + "\"></video>\n<a href=\"" + second
                + "\">b</a> <a href=\"https://example.com/about.html\">c</a> <p>plain.mp4</p>");
        openFromHome();

        // The URL sits between other words and must be picked out of the text.
        search("see " + url + " for videos");
        RecyclerView list = dialog.getView().findViewById(R.id.my_recycler_Searcher);
        await(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.grouprecyler).getVisibility());
        // Results replace the URL entry view.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.groupurltarget).getVisibility());
        assertEquals(Arrays.asList(first, second), dialog.videoLinks);
        // Lays out the results list so its view holders exist.
        layOut(list);

        // tapping a link opens the download dialog with it
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadDialogFragment download = (DownloadDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_downloader");
        assertEquals(first, ((EditText) download.getView().findViewById(R.id.editwebadress)).getText().toString());

        // remove drops a link from the list; a second tap before the list settles drops no more
        View remove = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove);
        remove.performClick();
        remove.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(second), dialog.videoLinks);
        // The adapter count agrees with videoLinks.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void invalidUrlOrPageWithoutVideosShowsToast() throws Exception {
        openFromHome();
        search("no address here");
        // No URL in the text is rejected at once, without any fetch.
        assertEquals("Your URL is invalid. please try to put correct URL to begin Search.", ShadowToast.getTextOfLatestToast());

        // a page without .mp4 links is fetched once more as a desktop browser, then reported
        String url = serve("<a href=\"https://example.com/about.html\">about</a>");
        search(url);
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Sorry"));
        // Exactly two requests: the first with a mobile user agent, the retry without one.
        assertEquals(2, agents.size());
        assertTrue(agents.get(0).contains("Mobile"));
        assertTrue(!agents.get(1).contains("Mobile"));
    }

    /** Opens the dialog from home, searches the served page and closes the dialog before the search ends. */
    private void closeDuringSearch(String page) throws Exception {
        String url = serve(page);
        openFromHome();
        search(url);
        UrlEntryFragment closed = dialog;
        closed.dismiss();
        // Ends when the progress dialog is hidden, so the search runs to its end after dismissal
        // without failing.
        await(() -> !closed.progressDialog.isShowing());
    }

    @Test
    public void dialogClosedDuringSearchWithoutVideosEndsQuietly() throws Exception {
        closeDuringSearch("<a href=\"https://example.com/about.html\">about</a>");
        // Both fetches still happen after the dialog is closed.
        assertEquals(2, agents.size());
    }

    @Test
    public void dialogOpenedAfterOneClosedDuringSearchAsksForUrl() throws Exception {
        closeDuringSearch("<video src=\"https://example.com/media/first.mp4\"></video>");

        ((RecyclerView) activity.findViewById(R.id.recycler_view_home)).findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (UrlEntryFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_mp4Searcher");
        // The new dialog shows URL entry, not the results of the search that ended after
        // dismissal.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.groupurltarget).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.grouprecyler).getVisibility());
    }
}
