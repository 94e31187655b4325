/*
 * Shows play/pause, a seek bar of 1000 steps and the elapsed and total time for the
 * UniversalVideoView passed to setMediaPlayer. A self-reposting task calls updateProgress every
 * 500 ms while a player is set and the view is attached. The video view also calls updateProgress
 * after start, pause and prepare. User drags on the bar are mapped back to milliseconds and seek
 * the player.
 */
package com.apps.freevideo.videodownloader.allvideo.stories.vids;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.apps.freevideo.videodownloader.allvideo.R;

/**
 * A play/pause button and a seek bar with the played and total time, bound to a
 * UniversalVideoView. It stays on screen and refreshes itself twice a second.
 */
public class UniversalMediaController extends FrameLayout {

    /**
     * One seek bar step is a thousandth of the video, whatever its length.
     */
    private static final int PROGRESS_MAX = 1000;
    private static final long REFRESH_MS = 500;

    private UniversalVideoView player;
    private final Button playButton;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView endTime;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                updateProgress();
                // Reposts itself only while a player is set, so the loop ends on its own once
                // player is null.
                postDelayed(this, REFRESH_MS);
            }
        }
    };

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.player_controller, this, true);
        playButton = findViewById(R.id.controller_play);
        seekBar = findViewById(R.id.controller_seek);
        currentTime = findViewById(R.id.controller_time);
        endTime = findViewById(R.id.controller_duration);
        seekBar.setMax(PROGRESS_MAX);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Changes not made by the user are ignored, so the setProgress calls in
                // updateProgress never seek the player.
                if (!fromUser || player == null) {
                    return;
                }
                int duration = player.getDuration();
                if (duration > 0) {
                    // Computed in long because duration times progress overflows an int past about
                    // 36 minutes. For example, duration 120000 ms and progress 250 seek to 30000
                    // ms, shown as 00:30.
                    int position = (int) ((long) duration * progress / PROGRESS_MAX);
                    player.seekTo(position);
                    currentTime.setText(DateUtils.formatElapsedTime(position / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    void setMediaPlayer(UniversalVideoView player) {
        this.player = player;
        // Removing before posting keeps a single refresh loop when a player is set again or the
        // view is attached again.
        removeCallbacks(refreshTask);
        post(refreshTask);
    }

    void updateProgress() {
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // While the duration is not positive, the bar keeps its last value and the total shows
        // 00:00. For example, position 45000 of 180000 ms sets progress 250.
        if (duration > 0) {
            seekBar.setProgress((int) ((long) PROGRESS_MAX * position / duration));
        }
        currentTime.setText(DateUtils.formatElapsedTime(position / 1000));
        endTime.setText(DateUtils.formatElapsedTime(Math.max(duration, 0) / 1000));
        playButton.setText(player.isPlaying() ? R.string.player_pause : R.string.player_play);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(refreshTask);
        post(refreshTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the loop on detach keeps a removed controller from polling the player.
        removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }
}
