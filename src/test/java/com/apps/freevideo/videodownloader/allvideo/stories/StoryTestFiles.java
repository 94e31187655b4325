/*
 * Test helpers shared by the story tests. Tests create files with chosen modification times in the
 * recent and saved story folders, then call layout before reading rows. They use answer or confirm
 * to settle the latest dialog. Each helper that touches the UI idles the main looper first so
 * posted work has finished before any check.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Shared steps of the story tests: files in the two story folders, layout, dialogs, waiting. */
final class StoryTestFiles {
    private StoryTestFiles() {
    }

    static File recentDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // The result of mkdirs is ignored, so calling this again on an existing folder is fine.
        dir.mkdirs();
        return dir;
    }

    static File savedDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "AllVideoDownload/Status");
        dir.mkdirs();
        return dir;
    }

    static File write(File dir, String name, long modified) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The content is derived from the name, so every file is non-empty and no two files
            // hold the same bytes.
            out.write(("bytes of " + name).getBytes());
        }
        // This time decides the order in which the story screens list the files.
        f.setLastModified(modified);
        return f;
    }

    static void layout(Activity activity) {
        // Three rounds of idle, measure and layout at a fixed 720 by 1280 let adapters set during
        // one pass lay out their rows in the next.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
        }
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View besides(RecyclerView list, int id) {
        // The id is looked up in the list's parent, where the empty layout sits beside the list.
        return ((View) list.getParent()).findViewById(id);
    }

    /**
     * Clicks a button on the most recent AlertDialog and idles so that the click's work runs
     * before the caller checks.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Polls every 10 ms for up to ten seconds, idles once more, then fails through assertTrue if
     * the condition still does not hold.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }
}
