/*
 * Builds a borderless dialog whose whole content is a RingView, with the ring's colours moving
 * round in steps. LoadingDialogBuilder turns the dp size, colours and text into pixel values and
 * creates the ring. While the dialog is shown, a main-thread Runnable raises offset by one every
 * 80 ms and passes it to the ring. onStart starts this loop and onStop removes it.
 */
package widget.loading.indicator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import app.ui.ring.RingView;

/**
 * A dialog that shows a ring of segments whose colours move round, with a text under it.
 */
public class LoadingDialog extends Dialog {

    /**
     * Also the modulus for offset, so the offset stays in 0..11.
     */
    private static final int SEGMENTS = 12;
    private static final long STEP_MS = 80;

    private final RingView ringView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int offset;

    /**
     * Reposts itself each time it runs, so it keeps going until onStop removes it. offset wraps
     * from 11 back to 0.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            offset = (offset + 1) % SEGMENTS;
            ringView.setOffset(offset);
            handler.postDelayed(this, STEP_MS);
        }
    };

    private LoadingDialog(Context context, RingView ringView) {
        super(context);
        this.ringView = ringView;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ringView);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only what the ring draws visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here rather than in the constructor, so the loop runs only while the dialog is
        // shown.
        handler.postDelayed(step, STEP_MS);
    }

    @Override
    protected void onStop() {
        // Without this removal the Runnable would keep reposting itself after the dialog is
        // hidden.
        handler.removeCallbacks(step);
        super.onStop();
    }

    public static class LoadingDialogBuilder {

        private final Context context;
        private int sizeDp = 100;
        private int themeColor = Color.WHITE;
        private int accentColor = Color.DKGRAY;
        private String text;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        /** The ring's size in dp. */
        public LoadingDialogBuilder setSize(int sizeDp) {
            this.sizeDp = sizeDp;
            return this;
        }

        /** The background colour. */
        public LoadingDialogBuilder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        public LoadingDialogBuilder setText(String text) {
            this.text = text;
            return this;
        }

        /** The ring's colour; its segments fade from it towards the background. */
        public LoadingDialogBuilder setAccentColor(int color) {
            this.accentColor = color;
            return this;
        }

        public LoadingDialog build() {
            // Converts dp to pixels, for example 100 dp at density 2.0 gives 200 px.
            int size = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
            // Dark text on a light background, light text on a dark one.
            int textColor = Color.luminance(themeColor) > 0.5f ? Color.DKGRAY : Color.WHITE;
            // Every size argument scales with size. For 200 px these are 20f, 10 (never below 1),
            // 25f and 20.
            RingView ringView = new RingView(context, size, themeColor, 1f, size / 10f, Math.max(1, size / 20),
                    SEGMENTS, 1f, 0.15f, 0.05f, accentColor, themeColor, text, size / 8f, textColor, 1f,
                    size / 10, true);
            return new LoadingDialog(context, ringView);
        }
    }
}
