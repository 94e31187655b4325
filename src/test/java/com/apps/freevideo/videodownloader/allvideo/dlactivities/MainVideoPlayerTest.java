/*
 * Robolectric tests for the MainVideoPlayer activity. start builds the activity with a file path
 * in the "vid" extra, runs setup and drains the main looper. Both tests then inspect the
 * UniversalVideoView through Robolectric's ShadowVideoView to read its URI, play state and
 * position. The first test checks that playback starts on open and that back finishes the
 * activity. The second drives the play button and the seek bar, then takes the activity through
 * pause, stop, restart, start and resume.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.apps.freevideo.videodownloader.allvideo.stories.vids.UniversalVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainVideoPlayerTest {

    /**
     * The test expects the view's URI string to equal this path unchanged, so no file needs to
     * exist there.
     */
    private static final String VIDEO = "/storage/emulated/0/Download/clip.mp4";

    /**
     * Idling the main looper after setup runs posted work such as starting playback, so callers
     * see the state it leaves behind.
     */
    private ActivityController<MainVideoPlayer> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainVideoPlayer.class);
        intent.putExtra("vid", VIDEO);
        ActivityController<MainVideoPlayer> controller =
                Robolectric.buildActivity(MainVideoPlayer.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void playsVidAndBackCloses() {
        MainVideoPlayer activity = start().get();
        UniversalVideoView videoView = activity.findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(videoView);

        assertEquals(VIDEO, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The button label names the next action: "Pause" while playing and "Play" while paused.
        assertEquals("Pause", ((Button) activity.findViewById(R.id.controller_play)).getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controllerPausesAndSeeks_andRestartReturnsToSavedPosition() {
        ActivityController<MainVideoPlayer> controller = start();
        MainVideoPlayer activity = controller.get();
        UniversalVideoView videoView = activity.findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(videoView);
        // A 60000 ms duration gives the seek bar a scale, so half of the bar's max maps to 30000
        // ms.
        video.setDuration(60000);
        Button play = activity.findViewById(R.id.controller_play);
        SeekBar seek = activity.findViewById(R.id.controller_seek);

        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals("Play", play.getText().toString());
        play.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // A drag to the middle of the bar seeks to the middle of the video.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, seek.getMax() / 2, true);
        assertEquals(30000, videoView.getCurrentPosition());

        // Leaving while playing keeps the position; coming back seeks to it and plays again.
        controller.pause().stop();
        // Pausing the activity must also pause the video, because the position is kept from that
        // point.
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // Resetting to 0 while the activity is stopped proves that the later 30000 comes from the
        // position saved on pause and not from the view holding on to it.
        videoView.seekTo(0);
        controller.restart().start().resume();
        assertEquals(30000, videoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
