/*
 * Checks the queue screen against downloads that were really enqueued through the browser's
 * download dialog. Each download's id is stored in the static MainSearchActivity.downloadIds; the
 * test then edits the shadow DownloadManager's matching requests to set their status and sizes
 * before it opens the queue activity, which reads them back into rows. Without downloads, the list
 * is hidden and a message view is shown instead.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderQueueActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // downloadIds is static and outlives each test, so clearing it makes indexes 0 to 2 refer
        // to this test's three downloads and leaves the empty-queue test with none.
        MainSearchActivity.downloadIds.clear();
    }

    /** Downloads a link the way the user does: the browser's download dialog, a name, Download. */
    private void download(MainSearchActivity browser, String link, String name) {
        // Shows the download dialog fragment tagged fragment_downloader; it is added only once the
        // looper is idled.
        browser.startDownloadFragment(link, "", 1L, "", name);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("fragment_downloader")).getView();
        ((EditText) dialog.findViewById(R.id.editsaveas)).setText(name);
        dialog.findViewById(R.id.btndownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void queueShowsTheDownloadsStartedWithTheirStatusAndProgress() {
        MainSearchActivity browser = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        download(browser, "https://example.com/a/first.mp4", "first");
        download(browser, "https://example.com/b/second.mp4", "second");
        download(browser, "https://example.com/c/third.mp4", "third");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Index 1 is the second download; its shadow request stores the status and byte counts the
        // queue reads, since nothing is really fetched.
        DownloadManager.Request running = shadowOf(dm).getRequest(MainSearchActivity.downloadIds.get(1));
        shadowOf(running).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(running).setTotalSize(4_000_000);
        // 2,000,000 of 4,000,000 bytes is shown as 2.0/4.0MB (divided by 1,000,000) and as
        // progress 50, that is 2,000,000 * 100 / 4,000,000.
        shadowOf(running).setBytesSoFar(2_000_000);
        DownloadManager.Request done = shadowOf(dm).getRequest(MainSearchActivity.downloadIds.get(2));
        shadowOf(done).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // 20,000 bytes is shown as 20.0Kb, divided by 1,000.
        shadowOf(done).setTotalSize(20_000);

        DownloaderQueueActivity queue = Robolectric.buildActivity(DownloaderQueueActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = queue.findViewById(R.id.my_recycler_queue);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, queue.findViewById(R.id.message_tv).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("first.mp4", text(first, R.id.queue_title));
        // The first request keeps its default state, which the queue shows as Pending.
        assertEquals("Pending", text(first, R.id.queue_status));
        assertEquals("second.mp4", text(second, R.id.queue_title));
        assertEquals("Downloading", text(second, R.id.queue_status));
        assertEquals("2.0/4.0MB", text(second, R.id.queue_size));
        assertEquals(50, ((ProgressBar) second.findViewById(R.id.queue_progress)).getProgress());
        assertEquals("20.0Kb", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.queue_size));
        assertEquals("Download Queue", queue.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void emptyQueueShowsTheMessageInsteadOfTheList() {
        DownloaderQueueActivity queue = Robolectric.buildActivity(DownloaderQueueActivity.class).setup().get();

        // setUp cleared the id list, so the queue has no rows and shows the message in place of
        // the list.
        assertEquals(View.GONE, queue.findViewById(R.id.my_recycler_queue).getVisibility());
        assertEquals(View.VISIBLE, queue.findViewById(R.id.message_tv).getVisibility());
    }
}
