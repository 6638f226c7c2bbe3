/*
 * Helpers that report the screen's orientation and rotation, and that slide one view out while
 * sliding another in.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class OrientationUtils
{
    /**
     * The way a bar slides: RightLeft moves from right to left, DownUp from the bottom up, and so on
     */
    public enum Direction
    {
        RightLeft, DownUp, LeftRight, UpDown
    }

    /**
     * @return 0 in portrait, 1 in landscape
     */
    public static int getOrientation(Context context)
    {
        // Any orientation other than landscape, including undefined, maps to 0.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    /**
     * @return the display's rotation in degrees
     */
    public static int getRotation(Activity activity)
    {
        // getRotation returns quarter turns from 0 to 3, so ROTATION_270 gives 270.
        return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    /**
     * Slides from out and to in, in the direction given; from ends invisible and to visible
     */
    public static void switchLayouts(Activity activity, View from, View to, Direction direction)
    {
        // These are fractions of each view's own size. With RightLeft, x = -1: from slides from 0
        // to one width to the left, while to slides in from +1 (its right) to 0.
        float x = direction == Direction.LeftRight ? 1 : direction == Direction.RightLeft ? -1 : 0;
        float y = direction == Direction.UpDown ? 1 : direction == Direction.DownUp ? -1 : 0;
        long duration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, y);
        out.setDuration(duration);
        from.startAnimation(out);
        // from is made invisible at once. Its running animation still draws it until the slide
        // ends, and both slides share the same duration so they move together.
        from.setVisibility(View.INVISIBLE);
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -x, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -y, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(duration);
        to.setVisibility(View.VISIBLE);
        to.startAnimation(in);
    }
}
