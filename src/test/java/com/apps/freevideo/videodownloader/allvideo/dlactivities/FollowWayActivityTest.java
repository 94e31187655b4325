/*
 * Walks the onboarding tutorial with its previous, next and finish buttons, and checks how the
 * whereisfrom extra changes what finishing does. From the splash, finishing records onboarding as
 * shown and restarts the home screen as a fresh task; from inside the app it only closes and
 * leaves the stored flag unset.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.apps.freevideo.videodownloader.allvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import modules.downloader.app.core.common.util.OnboardingPrefs;

@RunWith(RobolectricTestRunner.class)
public class FollowWayActivityTest {

    private FollowWayActivity open(String from) {
        // whereisfrom is the only extra the tests pass; frombeginning and frominside choose the
        // two finish paths.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowWayActivity.class)
                .putExtra("whereisfrom", from);
        return Robolectric.buildActivity(FollowWayActivity.class, intent).setup().get();
    }

    private String title(FollowWayActivity activity) {
        return ((TextView) activity.findViewById(R.id.onboarding_title)).getText().toString();
    }

    @Test
    public void fromTheSplashItShowsFourStepsAndFinishingOpensHome() {
        FollowWayActivity activity = open("frombeginning");
        View next = activity.findViewById(R.id.onboarding_next);
        View finish = activity.findViewById(R.id.onboarding_finish);
        assertEquals("Step - 1", title(activity));
        // Finish stays hidden until the last page.
        assertEquals(View.GONE, finish.getVisibility());
        next.performClick();
        assertEquals("Step - 2", title(activity));
        // Prev moves back exactly one step, from 2 to 1.
        activity.findViewById(R.id.onboarding_prev).performClick();
        assertEquals("Step - 1", title(activity));
        next.performClick();
        next.performClick();
        assertEquals("Step - 3", title(activity));
        next.performClick();
        // The fourth page is a notice page: its content is the notice string, next is hidden and
        // finish is shown.
        assertEquals("YouTube Videos Downloading Prohibited", title(activity));
        assertEquals(activity.getString(R.string.notice),
                ((TextView) activity.findViewById(R.id.onboarding_content)).getText().toString());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, finish.getVisibility());

        finish.performClick();
        assertTrue(new OnboardingPrefs(activity).isOnboardingShown());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(AfterSplashActivity.class.getName(), home.getComponent().getClassName());
        // Masking keeps only these two flags, so any other flags on the intent do not fail the
        // check, and both must be set for the old task to be cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromInsideFinishingOnlyCloses() {
        FollowWayActivity activity = open("frominside");
        // Three next taps go from page 1 to page 4, the only page where finish is visible.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.onboarding_next).performClick();
        }
        activity.findViewById(R.id.onboarding_finish).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Opened from inside, finishing does not mark onboarding as shown.
        assertFalse(new OnboardingPrefs(activity).isOnboardingShown());
    }
}
