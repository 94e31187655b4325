/*
 * Extends VideoView so that starting, pausing and preparing also refresh the attached
 * UniversalMediaController and notify a VideoViewCallback. The constructor installs listeners on
 * VideoView itself. The prepared listener keeps the MediaPlayer for later callbacks, and the info
 * listener turns buffering start and end into callback calls. setMediaController links the two
 * both ways, so the controller can drive this view.
 */
package com.apps.freevideo.videodownloader.allvideo.stories.vids;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Plays a video with the platform's MediaPlayer (through VideoView), drives a
 * UniversalMediaController and reports start, pause, buffering and fullscreen changes to a
 * VideoViewCallback.
 */
public class UniversalVideoView extends VideoView {

    private UniversalMediaController mediaController;
    private VideoViewCallback videoViewCallback;
    /**
     * Null until onPrepared has run, so onStart or onPause called before the video is prepared
     * pass null to the callback.
     */
    private MediaPlayer mediaPlayer;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (mediaController != null) {
                    mediaController.updateProgress();
                }
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (videoViewCallback == null) {
                    // false tells MediaPlayer the info was not handled. It is returned when no
                    // callback is set and for any code other than buffering start or end.
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    videoViewCallback.onBufferingStart(mp);
                    return true;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    videoViewCallback.onBufferingEnd(mp);
                    return true;
                }
                return false;
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        // controller must not be null. Handing it this view also restarts its refresh loop.
        controller.setMediaPlayer(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        videoViewCallback = callback;
    }

    /**
     * Hides or shows the status bar of the hosting activity and tells the callback, which lays
     * the player out for the new mode.
     */
    public void setFullscreen(boolean fullscreen) {
        // The status bar flag can only be changed through an activity's window, but the callback
        // is told of the new mode in every case.
        if (getContext() instanceof Activity) {
            if (fullscreen) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (videoViewCallback != null) {
            videoViewCallback.onScaleChange(fullscreen);
        }
    }

    @Override
    public void start() {
        // super.start runs before the refresh, so the play button label reads the new isPlaying
        // state.
        super.start();
        if (videoViewCallback != null) {
            videoViewCallback.onStart(mediaPlayer);
        }
        if (mediaController != null) {
            mediaController.updateProgress();
        }
    }

    @Override
    public void pause() {
        // As in start, the state changes first, so the callback and the refresh both see the
        // paused player.
        super.pause();
        if (videoViewCallback != null) {
            videoViewCallback.onPause(mediaPlayer);
        }
        if (mediaController != null) {
            mediaController.updateProgress();
        }
    }

    /**
     * Told of fullscreen changes, of start and pause, and of buffering while streaming.
     */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }
}
