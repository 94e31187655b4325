/*
 * Drives the home screen shown after the splash through its grid tiles, card, buttons, back key
 * and dialogs, and checks which screen each action starts and what it writes to shared
 * preferences. Helpers build the activity with or without the storage permission, click a grid
 * cell by adapter position and then drain the main looper, read the next started intent as a class
 * name or an action, and count shown dialogs by type. The rateelig and ratingdone flags decide
 * whether a tap or a back press opens a screen or the rating dialog, so each test seeds or removes
 * them first.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.apps.freevideo.videodownloader.allvideo.downloadmanager.DownloadedVideosActivity;
import com.apps.freevideo.videodownloader.allvideo.stories.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.download.ui.UrlEntryFragment;
import app.download.util.PolicyPrefs;

@RunWith(RobolectricTestRunner.class)
public class AfterSplashActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs() {
        // The preferences file is named after the package with mode 0 (MODE_PRIVATE); the
        // assertions show the activity keeps its rating flags in this file.
        return app.getSharedPreferences(app.getPackageName(), 0);
    }

    private AfterSplashActivity start(boolean granted) {
        // The grant must come before the activity is built and tapped; without it a tile tap asks
        // for the permission instead of opening a screen.
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        AfterSplashActivity activity = Robolectric.buildActivity(AfterSplashActivity.class).setup().get();
        // Runs whatever the activity posted during setup, so dialogs shown at start, such as the
        // policy dialog, are already up when the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void tapTile(AfterSplashActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view_home);
        // findViewHolderForAdapterPosition returns null for cells that are not laid out, which
        // would throw here, so only positions visible after setup can be tapped.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String next(AfterSplashActivity activity) {
        // Each call removes one recorded intent, so a second call after a single start returns
        // null; the tests use this to prove nothing else opened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Implicit intents such as the system permission request have no component, so their
        // action is returned instead.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    private int countShown(Class<?> type) {
        int n = 0;
        // The shown list keeps every dialog shown during the test, including ones already
        // dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void firstTapPassesTheRatingGateAndLaterTapsShowTheRatingDialog() {
        AfterSplashActivity activity = start(true);
        // On the first tap rateelig is still absent, so the tap opens the search screen and sets
        // rateelig to true.
        tapTile(activity, 0);
        assertEquals(MainSearchActivity.class.getName(), next(activity));
        assertTrue(prefs().getBoolean("rateelig", false));

        // Now rateelig is true and ratingdone is absent, so the same tile shows RatingDialog and
        // starts nothing.
        tapTile(activity, 0);
        assertNull(next(activity));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof AfterSplashActivity.RatingDialog);
        assertTrue(latest.isShowing());
    }

    @Test
    public void tilesCardAndButtonsOpenTheirScreens() {
        // With both flags set, the rating gate is skipped and every tap opens its own screen.
        prefs().edit().putBoolean("rateelig", true).putBoolean("ratingdone", true).commit();
        AfterSplashActivity activity = start(true);
        tapTile(activity, 1);
        assertEquals(DownloadedVideosActivity.class.getName(), next(activity));
        tapTile(activity, 3);
        assertEquals(DownloaderQueueActivity.class.getName(), next(activity));
        // Tile 2 opens no activity: it adds a fragment to this activity, so it is found by its
        // tag.
        tapTile(activity, 2);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment_mp4Searcher") instanceof UrlEntryFragment);

        activity.findViewById(R.id.ss_card).performClick();
        assertEquals(MainScreen.class.getName(), next(activity));
        activity.findViewById(R.id.settingsactivity).performClick();
        assertEquals(PreferencesActivity.class.getName(), next(activity));
        activity.findViewById(R.id.tutorial).performClick();
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(FollowWayActivity.class.getName(), tutorial.getComponent().getClassName());
        // The frominside extra is what makes the tutorial only close on finish, as
        // FollowWayActivityTest checks.
        assertEquals("frominside", tutorial.getStringExtra("whereisfrom"));
    }

    @Test
    public void withoutStoragePermissionATileAsksAndOpensNothing() {
        AfterSplashActivity activity = start(false);
        tapTile(activity, 0);
        // Only the system permission request starts; no screen opens.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(activity));
        // The permission request was the only start, so nothing else is queued.
        assertNull(next(activity));
        // A blocked tap does not record rating eligibility.
        assertFalse(prefs().contains("rateelig"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the code passed back to onRequestPermissionsResult below.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Robolectric never answers a permission request itself, so the denial is delivered by
        // hand; it leads to an AlertDialog.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof AlertDialog);
        assertTrue(latest.isShowing());
    }

    @Test
    public void policyDialogShowsUntilAccepted() {
        AfterSplashActivity activity = start(true);
        Dialog policy = null;
        // Keeps the last PolicyDialog in the shown list, which here is the one this start
        // produced.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AfterSplashActivity.PolicyDialog) {
                policy = d;
            }
        }
        assertNotNull(policy);
        assertTrue(policy.isShowing());
        assertFalse(PolicyPrefs.getInstance(activity).isPolicyAccepted());

        policy.findViewById(R.id.acceptBtn).performClick();
        assertFalse(policy.isShowing());
        assertTrue(PolicyPrefs.getInstance(activity).isPolicyAccepted());

        // A second instance built after acceptance; the shown list still holds the first dialog,
        // so a count of 1 means the new instance showed no policy dialog.
        start(true);
        assertEquals(1, countShown(AfterSplashActivity.PolicyDialog.class));
    }

    @Test
    public void ratingYesNeedsASmileAndOnlyTheTopTwoOpenTheStore() {
        AfterSplashActivity activity = start(true);
        // With ratingdone absent, back shows the rating dialog instead of leaving.
        activity.onBackPressed();
        AfterSplashActivity.RatingDialog rating = (AfterSplashActivity.RatingDialog) ShadowDialog.getLatestDialog();
        // Yes with no smile chosen leaves the dialog up and records nothing.
        rating.yesButton.performClick();
        assertTrue(rating.isShowing());
        assertFalse(prefs().contains("ratingdone"));

        ((ViewGroup) rating.smileRating).getChildAt(1).performClick();
        rating.yesButton.performClick();
        assertFalse(rating.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(prefs().getBoolean("ratingdone", false));

        // Removing ratingdone makes the next back press show the rating dialog again.
        prefs().edit().remove("ratingdone").commit();
        activity.onBackPressed();
        rating = (AfterSplashActivity.RatingDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) rating.smileRating).getChildAt(4).performClick();
        rating.yesButton.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(prefs().getBoolean("ratingdone", false));
    }

    @Test
    public void backShowsRatingUntilCancelledThenTheExitPrompt() {
        AfterSplashActivity activity = start(true);
        activity.onBackPressed();
        AfterSplashActivity.RatingDialog rating = (AfterSplashActivity.RatingDialog) ShadowDialog.getLatestDialog();
        // No also sets ratingdone, so the rating dialog does not return on later back presses.
        rating.noButton.performClick();
        assertFalse(rating.isShowing());
        assertTrue(prefs().getBoolean("ratingdone", false));

        // With ratingdone set, back shows the exit AlertDialog instead.
        activity.onBackPressed();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof AlertDialog);
        ((AlertDialog) latest).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the looper in case the positive button's finish is posted rather than run at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
