/*
 * Robolectric tests of the first step, where bar b0 picks a frame. They check the screen right
 * after launch and the cyclic stepping. They also check which frames are locked, that an unlock
 * flag in the default shared preferences opens one, and that OK moves to the photo step and hides
 * the toolbar.
 */
package com.ixranix.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixranix.frames.love3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameStepTest
{
    private static boolean visible(FrameActivity activity, int id)
    {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theAppOpensOnTheFrameStep()
    {
        FrameActivity activity = Steps.launch();
        assertTrue(visible(activity, R.id.toolbar));
        // The first launch shows frame 0, with only bar b0 of the four bars visible
        assertEquals(R.drawable.marco0, Steps.shownFrame(activity));
        assertTrue(visible(activity, R.id.b0));
        for (int bar : new int[]{R.id.b1, R.id.b2, R.id.b3, R.id.b4})
        {
            assertFalse(visible(activity, bar));
        }
        // Launch sets lockedImages to true and starts the tutorial screen
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("lockedImages", false));
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void framesStepCyclicallyAndEveryThirdIsLockedUntilUnlocked()
    {
        FrameActivity activity = Steps.launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Button 3 of b0 steps forward: from frame 0 four steps run through 1, 2 and 3 and wrap
        // back to 0
        int[] expected = {R.drawable.marco1, R.drawable.marco2, R.drawable.marco3, R.drawable.marco0};
        // Entry i matches expected[i], so frames 3 and 0 are locked and 1 and 2 are not; a locked
        // frame shows bUnlock instead of bOK1
        boolean[] locked = {false, false, true, true};
        for (int i = 0; i < expected.length; i++)
        {
            Steps.tap(activity, R.id.b0, 3);
            assertEquals(expected[i], Steps.shownFrame(activity));
            assertEquals(locked[i], visible(activity, R.id.bUnlock));
            assertEquals(!locked[i], visible(activity, R.id.bOK1));
        }
        // Button 0 of b0 steps back, from frame 0 to the last frame, 3
        Steps.tap(activity, R.id.b0, 0);
        assertEquals(R.drawable.marco3, Steps.shownFrame(activity));
        // OK on a locked frame is not offered; an unlocked one is
        prefs.edit().putBoolean("unlockImagen0", true).apply();
        // One forward step from frame 3 reaches frame 0, whose unlock flag was just set
        Steps.tap(activity, R.id.b0, 3);
        assertTrue(visible(activity, R.id.bOK1));
        // Button 1 of b0 is OK, which moves to bar b1 and hides the toolbar
        Steps.tap(activity, R.id.b0, 1);
        assertTrue(visible(activity, R.id.b1));
        assertFalse(visible(activity, R.id.b0));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
