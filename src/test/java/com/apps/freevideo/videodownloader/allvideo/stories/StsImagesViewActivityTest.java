/*
 * Drives the story image viewer through Robolectric. Each test first writes image files into the
 * recent or saved folder with StoryTestFiles and sets the static MainScreen.downloadMode flag, and
 * only then builds an activity. The flag picks which folder the screens list, and the viewer's
 * list is fixed once it is created, which is why the second test can delete a file the viewer
 * still shows. The first test goes from a tap in the tabs screen's image list to the viewer's
 * intent; the others build the viewer straight from an intent that holds a position. Results of a
 * save are read only after waitFor sees its toast.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.confirm;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.layout;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.recentDir;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.row;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.savedDir;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.waitFor;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.apps.freevideo.videodownloader.allvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The viewer is created, not started: on SDK 35 Robolectric's legacy graphics cannot decode a
 * file Uri (ImageDecoder.nCreate(FileDescriptor, long, ...) has no shadow), so GalleryImageFragment
 * showing its page would fail in the test, though not on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class StsImagesViewActivityTest {

    @Test
    public void tappedImageOpensAtItsPosition_saveCopiesItToStatus() throws Exception {
        // The saved copy is compared with b.jpg at the end, so the list must put b.jpg at row 1,
        // after a.jpg.
        write(recentDir(), "a.jpg", 2000);
        File tapped = write(recentDir(), "b.jpg", 1000);
        // The flag is static, so every test sets it itself rather than relying on an earlier one.
        // True lists the recent folder and saves; the third test sets false to get the saved
        // folder and Delete.
        MainScreen.downloadMode = true;
        MainStsActivity tabs = Robolectric.buildActivity(MainStsActivity.class).setup().get();
        // RecyclerView creates its child rows only during layout, so without this row() would have
        // nothing to click.
        layout(tabs);
        row((RecyclerView) tabs.findViewById(R.id.image_recyclerview), 1).performClick();
        // Under Robolectric the click does not open the viewer; the intent it would start is taken
        // from the shadow and passed to buildActivity below.
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(StsImagesViewActivity.class.getName(), open.getComponent().getClassName());

        StsImagesViewActivity viewer = Robolectric.buildActivity(StsImagesViewActivity.class, open).create().get();
        // Page 1 shows that the tapped row's index travels in the intent and selects the pager's
        // page.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager_gallery)).getCurrentItem());
        // clickMenuItem hands a menu item straight to the activity, so no options menu has to be
        // inflated first.
        shadowOf(viewer).clickMenuItem(R.id.menu_item_save);

        File status = savedDir();
        // waitFor polls until the toast text matches, so the copy has reported before the folder
        // is listed.
        waitFor(() -> "Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        File[] copies = status.listFiles();
        assertEquals(1, copies.length);
        // The copy is renamed IMG_ plus exactly 14 digits and .jpg rather than kept as b.jpg.
        assertTrue(copies[0].getName().matches("IMG_\\d{14}\\.jpg"));
        // Byte equality with b.jpg proves that the tapped image, not a.jpg, was copied.
        assertArrayEquals(Files.readAllBytes(tapped.toPath()), Files.readAllBytes(copies[0].toPath()));
    }

    @Test
    public void saveOfImageGoneFromDiskSaysItFailed() throws Exception {
        File gone = write(recentDir(), "a.jpg", 1000);
        MainScreen.downloadMode = true;
        // A bare intent with position 0, the only file in the folder, skips the tabs screen.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StsImagesViewActivity.class).putExtra("position", 0);
        StsImagesViewActivity viewer = Robolectric.buildActivity(StsImagesViewActivity.class, open).create().get();
        // The file is deleted after create, so the viewer still lists it but the copy has no
        // source.
        assertTrue(gone.delete());
        shadowOf(viewer).clickMenuItem(R.id.menu_item_save);
        // The expected text is read from resources, so the check follows the app's string.
        String failed = viewer.getString(R.string.story_save_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // A failed save must leave nothing behind in the saved folder.
        assertEquals(0, savedDir().listFiles().length);
    }

    @Test
    public void savedModeDeleteRemovesFileAndCloses() throws Exception {
        // With downloadMode false the viewer lists the saved folder, so the file to delete goes
        // there.
        File kept = write(savedDir(), "IMG_1.jpg", 1000);
        MainScreen.downloadMode = false;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StsImagesViewActivity.class).putExtra("position", 0);
        StsImagesViewActivity viewer = Robolectric.buildActivity(StsImagesViewActivity.class, open).create().get();
        // The activity is not started, so its menu is built by hand; prepare runs after create so
        // the mode can relabel items.
        MenuBuilder menu = new MenuBuilder(viewer);
        viewer.onCreateOptionsMenu(menu);
        viewer.onPrepareOptionsMenu(menu);
        // In saved mode the second menu item reads Delete.
        assertEquals("Delete", menu.getItem(1).getTitle().toString());

        // In saved mode the save id deletes; confirm is called before the checks because the file
        // is removed only after that step.
        shadowOf(viewer).clickMenuItem(R.id.menu_item_save);
        confirm();
        assertFalse(kept.exists());
        // The viewer closes itself once its only image is deleted.
        assertTrue(viewer.isFinishing());
    }
}
