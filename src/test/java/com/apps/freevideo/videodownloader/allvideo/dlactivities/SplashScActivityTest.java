/*
 * Robolectric tests for SplashScActivity covering the remote ad setting, the delayed jump to the
 * next screen, and keeping shared text. serve starts a local HttpServer and puts the Base64 form
 * of its URL in the cipher.adtype system property. awaitResponse then spins the main looper until
 * the answer has reached AdConfig. The timing tests use idleFor to move the looper clock past the
 * activity's delays. tearDown clears the property and stops the server so that each test starts
 * clean.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.facebook.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.download.util.AdConfig;
import modules.downloader.app.core.common.util.OnboardingPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashScActivityTest {

    /**
     * Held so that tearDown can stop a server a test started; it stays null when a test served
     * nothing.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("cipher.adtype");
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the given body as the remote ad setting and points cipher.adtype at it. */
    private AtomicInteger serve(String body) throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Binding to port 0 lets the OS choose a free port, which is read back below to build the
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ads", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            // The hit is counted only after the body is written, so a nonzero count means a full
            // response went out.
            hits.incrementAndGet();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads";
        // The URL is encoded with NO_WRAP so the whole value stays on one line inside the
        // property.
        System.setProperty("cipher.adtype", Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return hits;
    }

    /** Runs the main looper until the server has answered and Volley has had time to deliver. */
    private void awaitResponse(AtomicInteger hits, boolean untilFlag) throws InterruptedException {
        AdConfig config = AdConfig.getInstance(RuntimeEnvironment.getApplication());
        // Waiting is capped at ten seconds, so a request that never arrives ends the loop instead
        // of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        long settled = 0;
        // With untilFlag set, the loop also stops as soon as Facebook ads turn on, so the positive
        // test need not wait out the full settle time.
        while (System.currentTimeMillis() < end && !(untilFlag && config.useFacebookAds())) {
            shadowOf(Looper.getMainLooper()).idle();
            // After the first hit, the loop keeps idling for one more second so the response can
            // be delivered to the main thread; settled is set only once.
            if (hits.get() > 0 && settled == 0) {
                settled = System.currentTimeMillis() + 1000;
            }
            if (settled != 0 && System.currentTimeMillis() > settled) {
                break;
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void remoteSettingTurnsFacebookAdsOnOnlyForANonEmptyValue() throws Exception {
        // The single value "[1]" is non-empty, which the test expects to switch Facebook ads on.
        AtomicInteger hits = serve("[{\"value\":\"[1]\"}]");
        Robolectric.buildActivity(SplashScActivity.class).setup();
        awaitResponse(hits, true);
        assertTrue(AdConfig.getInstance(RuntimeEnvironment.getApplication()).useFacebookAds());
    }

    @Test
    public void emptyRemoteValuesLeaveFacebookAdsOff() throws Exception {
        AtomicInteger hits = serve("[{\"value\":\"\"},{\"value\":\"\"}]");
        Robolectric.buildActivity(SplashScActivity.class).setup();
        awaitResponse(hits, false);
        // The setting is fetched exactly once, even though both values in the answer are empty.
        assertEquals(1, hits.get());
        assertFalse(AdConfig.getInstance(RuntimeEnvironment.getApplication()).useFacebookAds());
    }

    @Test
    public void firstRunOpensOnboardingAfterFourSeconds() {
        ActivityController<SplashScActivity> controller = Robolectric.buildActivity(SplashScActivity.class).setup();
        SplashScActivity splash = controller.get();
        // Nothing has started at 3900 ms; the next 200 ms crosses the 4000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FollowWayActivity.class.getName(), next.getComponent().getClassName());
        // A fresh install has the onboarding flag unset, so the splash goes to FollowWayActivity
        // with whereisfrom set to "frombeginning".
        assertEquals("frombeginning", next.getStringExtra("whereisfrom"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunsOpenTheHomeScreen() {
        // Marking onboarding as shown switches the target screen to AfterSplashActivity.
        new OnboardingPrefs(RuntimeEnvironment.getApplication()).setOnboardingShown(true);
        SplashScActivity splash = Robolectric.buildActivity(SplashScActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AfterSplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loadedFacebookAdStillOpensTheNextScreenAfterABriefSwitchAway() throws Exception {
        // Enabling remote ads makes the activity take its ad path instead of the plain timer.
        AdConfig.getInstance(RuntimeEnvironment.getApplication()).setRemoteAdsEnabled(true);
        ActivityController<SplashScActivity> controller = Robolectric.buildActivity(SplashScActivity.class).setup();
        SplashScActivity splash = controller.get();
        // Reflection replaces the private facebookInterstitial field with an ad that always
        // reports itself loaded, so no network ad is needed.
        Field ad = SplashScActivity.class.getDeclaredField("facebookInterstitial");
        ad.setAccessible(true);
        ad.set(splash, new InterstitialAd(splash, "ad") {
            @Override
            public boolean isAdLoaded() {
                return true;
            }
        });
        // First 5000 ms pass, then pause and resume imitate a short switch away; a further 2250 ms
        // must still lead to the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2250));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FollowWayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sharedTextIsKeptForTheBrowser() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look https://example.com/v.mp4");
        Robolectric.buildActivity(SplashScActivity.class, share).setup();
        assertEquals("look https://example.com/v.mp4", SplashSharedState.sharedText);
        // sharedText is static and outlives the activity, so it is reset to empty for later tests.
        SplashSharedState.sharedText = "";
    }
}
