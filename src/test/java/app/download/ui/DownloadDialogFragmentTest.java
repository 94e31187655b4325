/*
 * Robolectric tests that drive the download dialog through
 * MainSearchActivity.startDownloadFragment. They check what happens when the user taps download,
 * stream or folder. open builds a fresh activity and runs the main looper so the fragment can be
 * found by its tag. click does the same after each tap. The download ids, hit count and storage
 * permission are static or application-wide state, so setUp resets them before each test.
 */
package app.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.apps.freevideo.videodownloader.allvideo.dlactivities.MainSearchActivity;
import com.apps.freevideo.videodownloader.allvideo.dlactivities.MainVideoPlayer;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogFragmentTest {

    private static final String LINK = "https://example.com/media/clip.mp4?x=1";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainSearchActivity activity;
    private DownloadDialogFragment dialog;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The static list keeps its contents from earlier tests in the same JVM, so size and
        // isEmpty checks need it cleared.
        MainSearchActivity.downloadIds.clear();
        // Every test starts from the same hit count.
        MainSearchActivity.urlHitCount = MainSearchActivity.hitLimit;
    }

    /** Opens the download dialog the way the browser does, for a link from the given source. */
    private void open(String link, String fromWeb) {
        activity = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        activity.startDownloadFragment(link, fromWeb, 1L, "", "clip");
        // The fragment is added by a posted transaction, so findFragmentByTag would return null
        // without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DownloadDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_downloader");
    }

    private void click(int id) {
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedFolder() {
        // Reads the same preference file and key the dialog writes; "DEFAULT" means nothing was
        // stored.
        return app.getSharedPreferences(app.getString(R.string.pref_appname), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.pref_dir), "DEFAULT");
    }

    @Test
    public void downloadEnqueuesRequestForFolderNameAndExtensionAndCloses() {
        open(LINK, "");
        // The folder the dialog shows when none is stored.
        String folder = Environment.getExternalStorageDirectory() + File.separator + "AllVideoDownload";
        assertEquals(folder, ((Button) dialog.getView().findViewById(R.id.btndir)).getText().toString());
        ((EditText) dialog.getView().findViewById(R.id.editsaveas)).setText("my.clip");

        click(R.id.btndownload);

        assertEquals(1, MainSearchActivity.downloadIds.size());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(MainSearchActivity.downloadIds.get(0));
        assertEquals(Uri.parse(LINK), shadowOf(request).getUri());
        // The name typed as "my.clip" is stored as "my_clip.mp4": the dot becomes an underscore,
        // and the extension comes from the link's path, not its query.
        assertEquals(Uri.fromFile(new File(folder, "my_clip.mp4")), shadowOf(request).getDestination());
        assertEquals("my_clip.mp4", shadowOf(request).getTitle().toString());
        // After enqueuing, the fragment is removed.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void downloadIsRefusedWithoutUrlVideoLinkOrPermission() {
        // an empty URL (the "add new download" form)
        open("", "addnewdownload");
        // An empty URL is refused with a toast, and the dialog stays open for correction.
        click(R.id.btndownload);
        assertEquals("Please Add URL to Start Download!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        // an address typed without http or https gets the message instead of a crash
        ShadowToast.reset();
        // A fresh activity and dialog for the typed-address case.
        open("", "addnewdownload");
        ((EditText) dialog.getView().findViewById(R.id.editwebadress)).setText("example.com/clip.mp4");
        click(R.id.btndownload);
        assertEquals("Please Add URL to Start Download!", ShadowToast.getTextOfLatestToast());
        assertTrue(MainSearchActivity.downloadIds.isEmpty());

        // a web page link that holds no video link, at the hit limit (the dialog above counted one)
        ShadowToast.reset();
        // Set again, because the dialog opened just before changed the count.
        MainSearchActivity.urlHitCount = MainSearchActivity.hitLimit;
        open("https://example.com/watch.html", "webview");
        click(R.id.btndownload);
        assertEquals("Please Add URL to Start Download!", ShadowToast.getTextOfLatestToast());

        // no storage permission: it is asked for with the dialog's code
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(LINK, "");
        click(R.id.btndownload);
        // Only the permission request happens: nothing is queued and the dialog stays open.
        assertEquals(6282, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(MainSearchActivity.downloadIds.isEmpty());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void streamOpensPlayerWithTheLink() {
        open(LINK, "");
        click(R.id.btnstream);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainVideoPlayer.class.getName(), started.getComponent().getClassName());
        // The player gets the link as the "vid" extra, unchanged.
        assertEquals(LINK, started.getStringExtra("vid"));
    }

    @Test
    public void folderChosenInChooserIsStored() {
        open(LINK, "");
        click(R.id.btndir);
        // The folder button starts the chooser for a result instead of changing the folder itself.
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DirectoryChooserActivity.class.getName(), forResult.intent.getComponent().getClassName());

        // the user confirms the folder the chooser opens in
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, forResult.intent).setup().get();
        // Building the chooser from the captured intent makes it open where the dialog asked.
        chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String chosen = shadowOf(chooser).getResultIntent().getStringExtra("selected_dir");
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), chosen);

        // Passing the chooser's result back to the activity lets the dialog store the folder and
        // show it on the button, which the next two assertions check.
        shadowOf(activity).receiveResult(forResult.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, storedFolder());
        assertEquals(chosen, ((Button) dialog.getView().findViewById(R.id.btndir)).getText().toString());
    }
}
