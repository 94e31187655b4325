/*
 * Runs as a one-off launch check rather than an assertion test: it builds the launcher activity
 * from the same intent the home screen sends, advances the paused main-looper clock until the
 * splash's delayed start has been recorded, then rebuilds that recorded target as a real activity.
 * One helper drains the looper, forces a full layout at a fixed pixel size and writes each screen
 * to a PNG, so both images match in size.
 */
package com.apps.freevideo.videodownloader.allvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.apps.freevideo.videodownloader.allvideo.dlactivities.SplashScActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a first run: its launcher, SplashScActivity, under Robolectric; lets its 4 s
 * timer run, opens the screen it starts and saves screenshots of both under target/.
 * Not part of the test suite: run it with {@code mvn -B test -Dtest=LaunchApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives create, start, postCreate, resume and visible, so the splash's timer is
        // already posted when the clock is advanced.
        SplashScActivity splash = Robolectric.buildActivity(SplashScActivity.class, launcher).setup().get();
        screenshot(splash, "launch-1-splash.png");

        // Under Robolectric's paused looper, delayed posts run only when the clock moves; 4000 ms
        // reaches a 4 s delay, and anything shorter leaves getNextStartedActivity returning null
        // so the next lines throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started intent only names a class; loading it by name and narrowing with asSubclass
        // lets Robolectric build it, and a non-Activity name throws ClassCastException here.
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(nextClass, next).setup().get();
        screenshot(opened, "launch-2-" + nextClass.getSimpleName() + ".png");
        System.out.println("The splash opened " + nextClass.getName() + "; screenshots are in target/");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        // Runs pending main-thread posts so the hierarchy is complete before it is measured and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // 720 x 1280 px is the configured 360 x 640 dp at xhdpi's 2x density, so the image matches
        // the qualifiers on the class.
        int w = 720;
        int h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        // Measure alone sets sizes but no positions; without layout the children keep empty bounds
        // and nothing visible is drawn.
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode on the class is what makes this draw call produce real pixels in
        // the bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
