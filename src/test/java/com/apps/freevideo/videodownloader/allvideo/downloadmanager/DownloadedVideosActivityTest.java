/*
 * Robolectric tests for DownloadedVideosActivity, which scans the AllVideoDownload folder in the
 * background and lists the videos under day headers. The tests create files with chosen
 * modification times through daysAgoAt. awaitScan then idles the main looper until the refresh
 * spinner stops and the adapter holds the expected number of rows, headers included. One test
 * checks ordering, opening a row in MainVideoPlayer, sharing through a content URI and pull to
 * refresh. The other checks the permission sheet, the request code and the denial message.
 */
package com.apps.freevideo.videodownloader.allvideo.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.apps.freevideo.videodownloader.allvideo.ProviderRoots;
import com.apps.freevideo.videodownloader.allvideo.R;
import com.apps.freevideo.videodownloader.allvideo.dlactivities.MainVideoPlayer;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadedVideosActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the folder the activity scans; the tests create it and place their files inside it.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "AllVideoDownload");

    /**
     * Both the creation and the time change are asserted, so a test stops early if the file
     * already exists or its time cannot be set.
     */
    private File file(String name, long modified) throws Exception {
        File f = new File(folder, name);
        assertTrue(f.createNewFile());
        assertTrue(f.setLastModified(modified));
        return f;
    }

    /**
     * Gives local time with the minutes zeroed, while seconds and milliseconds are kept from now;
     * for example, days 2 and hour 9 give 09:00 two days back.
     */
    private static long daysAgoAt(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /** Drains the main looper until the background scan has filled the list and stopped refreshing. */
    private static void awaitScan(DownloadedVideosActivity activity, int rows) throws Exception {
        RecyclerView list = activity.findViewById(R.id.videos_rv);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefresh);
        // Allows up to 500 rounds with a 10 ms sleep each, about five seconds plus idle time,
        // before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The count includes header rows, so three videos spread over two days give five rows.
            if (!refresh.isRefreshing() && list.getAdapter() != null && list.getAdapter().getItemCount() == rows) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the scan did not list " + rows + " rows");
    }

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // ProviderRoots.forget runs before each test, because these tests share files through
        // content URIs.
        ProviderRoots.forget();
    }

    @Test
    public void listsVideosNewestFirstUnderDayHeadersOpensSharesAndRefreshes() throws Exception {
        // Granting the permission up front skips the explanation sheet and lets the scan start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(folder.mkdirs());
        file("morning.mp4", daysAgoAt(2, 9));
        File evening = file("evening.mp4", daysAgoAt(2, 20));
        file("yesterday.mp4", daysAgoAt(1, 12));
        // notes.txt is not a video and must not be listed, which is why four files give five rows
        // and not six.
        file("notes.txt", daysAgoAt(1, 13));

        DownloadedVideosActivity activity = Robolectric.buildActivity(DownloadedVideosActivity.class).setup().get();
        awaitScan(activity, 5);

        RecyclerView list = activity.findViewById(R.id.videos_rv);
        DateFormat day = DateFormat.getDateInstance();
        // Row 0 is yesterday's header, so the newest day comes first; within the older day,
        // evening at 20:00 comes before morning at 09:00.
        assertEquals(day.format(new Date(daysAgoAt(1, 12))), row(list, 0, R.id.section_date));
        assertEquals("yesterday.mp4", row(list, 1, R.id.video_name));
        assertEquals(day.format(new Date(daysAgoAt(2, 20))), row(list, 2, R.id.section_date));
        assertEquals("evening.mp4", row(list, 3, R.id.video_name));
        assertEquals("morning.mp4", row(list, 4, R.id.video_name));
        assertEquals(View.GONE, activity.findViewById(R.id.message_tv).getVisibility());

        // Position 3 is evening.mp4, and clicking it must pass that file's absolute path in the
        // vid extra.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainVideoPlayer.class.getName(), played.getComponent().getClassName());
        assertEquals(evening.getAbsolutePath(), played.getStringExtra("vid"));

        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.video_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", shared.getType());
        // The shared video travels as a content URI and not as a file path.
        assertEquals("content", shared.getData().getScheme());

        // pull to refresh
        file("today.mp4", System.currentTimeMillis());
        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        // Today's file adds one header and one row, so 5 + 2 = 7, with today.mp4 at row 1 under
        // the new top header.
        awaitScan(activity, 7);
        assertEquals("today.mp4", row(list, 1, R.id.video_name));
    }

    @Test
    public void withoutPermissionExplainsAsksAndShowsDenial() {
        DownloadedVideosActivity activity = Robolectric.buildActivity(DownloadedVideosActivity.class).setup().get();
        // Without the permission, the activity shows an explanation sheet instead of scanning.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(app.getString(R.string.storage_permission_request_title),
                ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        sheet.findViewById(R.id.textview1).performClick();
        // textview1 on the sheet sends the permission request, using request code 1000.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The denial is passed straight to the callback, since Robolectric shows no system
        // permission dialog.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = activity.findViewById(R.id.message_tv);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(R.string.video_list_permission_denied_message), message.getText().toString());
        // On denial the list is hidden and the message is shown in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.videos_rv).getVisibility());
    }
}
