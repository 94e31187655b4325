/*
 * Robolectric tests for MainStsActivity, which shows story files in Images and Videos tabs.
 * MainScreen.downloadMode picks the folder: the recent folder when true and the saved folder when
 * false. open sets that static flag before building the activity and then lays out the window so
 * rows exist. The tests check which files each tab lists, which buttons each mode shows, that the
 * reload menu keeps the chosen tab, and sharing and deleting in saved mode, where file times set
 * the order.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.answer;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.besides;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.confirm;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.layout;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.recentDir;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.row;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.savedDir;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.apps.freevideo.videodownloader.allvideo.ProviderRoots;
import com.apps.freevideo.videodownloader.allvideo.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainStsActivityTest {

    private MainStsActivity open(boolean downloadMode) {
        MainScreen.downloadMode = downloadMode;
        MainStsActivity activity = Robolectric.buildActivity(MainStsActivity.class).setup().get();
        layout(activity);
        return activity;
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // ProviderRoots.forget runs before each test, because the saved-mode test shares a file
        // through the provider.
        ProviderRoots.forget();
    }

    @Test
    public void showsImagesAndVideosTabs_reloadKeepsTabAndRereadsFolder() throws Exception {
        // The folder is created but left empty, so the screen shows the empty layout instead of
        // the list.
        File recent = recentDir();
        MainStsActivity activity = open(true);
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Images", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        RecyclerView images = activity.findViewById(R.id.image_recyclerview);
        assertEquals(View.VISIBLE, besides(images, R.id.emptylayoutrecent).getVisibility());
        assertEquals(View.GONE, images.getVisibility());

        // This file is written after the screen opened, so only a reload can list it.
        write(recent, "new.jpg", 1000);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Moving to tab 1 before reloading checks that the reload rebuilds the pages but comes
        // back to the same tab.
        pager.setCurrentItem(1);
        shadowOf(activity).clickMenuItem(R.id.menu_item_reload);
        layout(activity);

        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Refreshed successfully", ShadowToast.getTextOfLatestToast());
        // The view is looked up again after the reload so the check reads whatever view now holds
        // this id.
        images = activity.findViewById(R.id.image_recyclerview);
        assertEquals(1, images.getAdapter().getItemCount());
        assertEquals(View.GONE, besides(images, R.id.emptylayoutrecent).getVisibility());
    }

    @Test
    public void recentModeListsStoryFolderWithoutDeleteAndShare() throws Exception {
        File recent = recentDir();
        write(recent, "a.jpg", 3000);
        write(recent, "b.png", 2000);
        write(recent, "c.mp4", 1000);
        // .nomedia belongs to neither list, and the file in the saved folder must not appear in
        // recent mode, which leaves 2 images and 1 video.
        write(recent, ".nomedia", 1000);
        write(savedDir(), "IMG_1.jpg", 1000);
        MainStsActivity activity = open(true);

        RecyclerView images = activity.findViewById(R.id.image_recyclerview);
        assertEquals(2, images.getAdapter().getItemCount());
        // Recent mode hides the row of action buttons and, on images, the play button.
        assertEquals(View.GONE, row(images, 0).findViewById(R.id.btns).getVisibility());
        assertEquals(View.GONE, row(images, 0).findViewById(R.id.playbtn).getVisibility());
        RecyclerView videos = activity.findViewById(R.id.video_recyclerview);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals(View.GONE, row(videos, 0).findViewById(R.id.btns).getVisibility());
        assertEquals(View.GONE, besides(videos, R.id.emptylayoutrecent).getVisibility());
    }

    @Test
    public void savedModeSharesThroughProviderAndDeletesOnlyWhenConfirmed() throws Exception {
        File saved = savedDir();
        // Modification times set the order: IMG_2 at 3000 is newer than IMG_1 at 2000, so IMG_2 is
        // row 0.
        File newer = write(saved, "IMG_2.jpg", 3000);
        File older = write(saved, "IMG_1.jpg", 2000);
        File video = write(saved, "VID_1.mp4", 1000);
        write(recentDir(), "a.jpg", 1000);
        MainStsActivity activity = open(false);
        RecyclerView images = activity.findViewById(R.id.image_recyclerview);
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(images, 0).findViewById(R.id.btns).getVisibility());

        row(images, 0).findViewById(R.id.savedshare).performClick();
        // Share starts a chooser whose wrapped intent carries the file in EXTRA_STREAM as a
        // content URI under the app's provider authority.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.apps.freevideo.videodownloader.allvideo.provider", stream.getAuthority());

        row(images, 0).findViewById(R.id.saveddel).performClick();
        // Answering with the negative button must leave the file in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newer.exists());
        row(images, 0).findViewById(R.id.saveddel).performClick();
        confirm();
        assertFalse(newer.exists());
        assertEquals(1, images.getAdapter().getItemCount());
        // After a delete the list shrinks by one, and layout runs again so the remaining item has
        // a row view before it is clicked.
        layout(activity);
        row(images, 0).findViewById(R.id.saveddel).performClick();
        confirm();
        assertFalse(older.exists());
        assertEquals(0, images.getAdapter().getItemCount());
        // Deleting the last image reveals the saved-mode empty layout that sits next to the list.
        assertEquals(View.VISIBLE, besides(images, R.id.emptylayoutsaved).getVisibility());

        RecyclerView videos = activity.findViewById(R.id.video_recyclerview);
        row(videos, 0).findViewById(R.id.saveddel).performClick();
        confirm();
        assertFalse(video.exists());
        assertEquals(View.VISIBLE, besides(videos, R.id.emptylayoutsaved).getVisibility());
    }
}
