/*
 * Robolectric tests for PreferencesActivity, which shows the download folder kept under the
 * pref_dir key of a private SharedPreferences file. The user can reset that folder or pick another
 * one through a folder chooser dialog. storedFolder reads the key and shownPath reads the
 * currentpath label, so each test compares what is stored with what the screen shows. The chooser
 * test builds real folders under Robolectric's external storage and walks through them by clicking
 * list rows.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.apps.freevideo.videodownloader.allvideo.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * This is the folder the activity is expected to show and store by default: AllVideoDownload
     * directly under external storage.
     */
    private final String defaultPath = storage + File.separator + "AllVideoDownload";

    /**
     * Returns "DEFAULT" when nothing is stored, which lets the tests tell an unset preference
     * apart from a stored default path.
     */
    private String storedFolder() {
        return app.getSharedPreferences(app.getString(R.string.pref_appname), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.pref_dir), "DEFAULT");
    }

    private static String shownPath(PreferencesActivity activity) {
        return ((TextView) activity.findViewById(R.id.currentpath)).getText().toString();
    }

    @Test
    public void showsTheDefaultFolderAndResetStoresIt() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertEquals(defaultPath, shownPath(activity));
        // Opening the screen shows the default path but does not write it.
        assertEquals("DEFAULT", storedFolder());

        app.getSharedPreferences(app.getString(R.string.pref_appname), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.pref_dir), "/elsewhere").apply();
        // A new activity is built so that the changed preference is read when the activity is
        // created.
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertEquals("/elsewhere", shownPath(activity));

        // The reset button both stores the default path and refreshes the label.
        activity.findViewById(R.id.settodefault).performClick();
        assertEquals(defaultPath, storedFolder());
        assertEquals(defaultPath, shownPath(activity));
    }

    @Test
    public void folderChosenInTheChooserIsStoredAndShown() {
        File movies = new File(storage, "Movies");
        // mkdirs returns false when the folders already exist, so this assertion also catches
        // state left behind by an earlier test.
        assertTrue(new File(movies, "Clips").mkdirs());
        // A dot folder, which the chooser must leave out of its list.
        assertTrue(new File(storage, ".hidden").mkdirs());
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        activity.findViewById(R.id.changepath).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView path = chooser.findViewById(R.id.folder_path);
        ListView list = chooser.findViewById(R.id.folder_list);
        assertEquals(storage.getAbsolutePath(), path.getText().toString());
        // ".." first, then only the folders that are not hidden
        assertEquals(2, list.getAdapter().getCount());
        // Entries carry a trailing slash, and Movies sits at row 1 because row 0 is the up entry.
        assertEquals("Movies/", list.getAdapter().getItem(1));

        // performItemClick with a null view still reaches the list's click listener with the given
        // position and id.
        list.performItemClick(null, 1, 1);   // enter Movies
        assertEquals(movies.getAbsolutePath(), path.getText().toString());
        list.performItemClick(null, 0, 0);   // up again
        assertEquals(storage.getAbsolutePath(), path.getText().toString());
        // These are two clicks on row 1: the first enters Movies from the root, and the second
        // enters Clips, the only folder inside Movies, which is again row 1.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);   // enter Clips
        // The positive button stores the folder now shown and closes the dialog; idling runs any
        // posted work before the checks.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String clips = new File(movies, "Clips").getAbsolutePath();
        assertFalse(chooser.isShowing());
        assertEquals(clips, storedFolder());
        assertEquals(clips, shownPath(activity));
    }
}
