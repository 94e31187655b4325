/*
 * Covers the story video player in the same way as the image viewer. In the first test a clip
 * written into the recent folder with downloadMode true is tapped in the tabs screen's video list,
 * and the resulting intent carries the clip's absolute path as the "uri" extra. The player is
 * fully set up, and its VideoView is checked through ShadowVideoView for that path and the started
 * state. Saving copies the clip into the saved folder under a VID_ name, while a clip deleted
 * after the player opens gives the failure toast and no copy.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.layout;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.recentDir;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.row;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.savedDir;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.waitFor;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void tappedVideoPlays_saveCopiesItToStatus() throws Exception {
        File clip = write(recentDir(), "clip.mp4", 1000);
        MainScreen.downloadMode = true;
        MainStsActivity tabs = Robolectric.buildActivity(MainStsActivity.class).setup().get();
        layout(tabs);
        // Row 0 is the only clip in the folder.
        row((RecyclerView) tabs.findViewById(R.id.video_recyclerview), 0).performClick();
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), open.getComponent().getClassName());
        // The extra is a plain file path, not a content Uri, and the player is expected to hand
        // that same path to its VideoView.
        assertEquals(clip.getAbsolutePath(), open.getStringExtra("uri"));

        // setup() runs create through resume, unlike the image viewer's create(), so the state
        // check sees what the player did in any of them.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.myvideo));
        assertEquals(clip.getAbsolutePath(), video.getVideoPath());
        // START records that start() was called on the view; the shadow decodes nothing.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        shadowOf(player).clickMenuItem(R.id.menu_item_save);
        // The copy is checked only after the success toast appears.
        waitFor(() -> "Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        File[] copies = savedDir().listFiles();
        assertEquals(1, copies.length);
        // Videos are renamed VID_ plus exactly 14 digits and .mp4.
        assertTrue(copies[0].getName().matches("VID_\\d{14}\\.mp4"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(copies[0].toPath()));
    }

    @Test
    public void saveOfVideoGoneFromDiskSaysItFailed() throws Exception {
        File gone = write(recentDir(), "clip.mp4", 1000);
        MainScreen.downloadMode = true;
        // The player needs only the path extra, so this test skips the tabs screen.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("uri", gone.getAbsolutePath());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();
        // Deleted after setup, so the player holds a path with no file behind it.
        assertTrue(gone.delete());
        shadowOf(player).clickMenuItem(R.id.menu_item_save);
        String failed = player.getString(R.string.story_save_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // listFiles must return an array, so the saved folder must exist even though nothing was
        // saved, and it must be empty.
        assertEquals(0, savedDir().listFiles().length);
    }
}
