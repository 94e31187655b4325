/*
 * Robolectric tests for the MainScreen home. Its two tiles both open MainStsActivity and differ
 * only in the value they give the static MainScreen.downloadMode flag. Its menu opens the
 * FollowWayExActivity tutorial. StoryTestFiles.layout measures and lays out the window so that
 * RecyclerView rows exist before row() fetches them.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.layout;
import static com.apps.freevideo.videodownloader.allvideo.stories.StoryTestFiles.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void firstTileOpensRecentStories_secondSavedOnes() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        layout(screen);
        RecyclerView tiles = screen.findViewById(R.id.recycler_view_home);
        assertEquals(2, tiles.getAdapter().getItemCount());

        // The flag is cleared first so the check below proves the first tile set it, since a
        // static field keeps its value between tests.
        MainScreen.downloadMode = false;
        row(tiles, 0).performClick();
        assertTrue(MainScreen.downloadMode);
        // getNextStartedActivity removes the intent from the queue, so the next check sees only
        // the second tile's launch.
        assertEquals(MainStsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        row(tiles, 1).performClick();
        assertFalse(MainScreen.downloadMode);
        assertEquals(MainStsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensTutorialOfFiveSteps() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.menu_item_how);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FollowWayExActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent is used to build the tutorial, because it does not start on its own
        // under Robolectric.
        FollowWayExActivity tutorial = Robolectric.buildActivity(FollowWayExActivity.class, next).setup().get();
        layout(tutorial);
        RecyclerView steps = tutorial.findViewById(R.id.recycfd);
        // The tutorial has five steps, and the first one shows title0 and desc0 in the sddjf and
        // calisttit3 views.
        assertEquals(5, steps.getAdapter().getItemCount());
        assertEquals(tutorial.getString(R.string.title0), ((TextView) row(steps, 0).findViewById(R.id.sddjf)).getText().toString());
        assertEquals(tutorial.getString(R.string.desc0), ((TextView) row(steps, 0).findViewById(R.id.calisttit3)).getText().toString());
    }
}
