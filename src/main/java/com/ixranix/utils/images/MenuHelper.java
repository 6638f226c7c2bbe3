/*
 * Maps the toolbar's help and about item ids to the screens given through the two setters and
 * starts them from the held activity. An item with another id, or whose screen was never set, is
 * reported as unhandled.
 */
package com.ixranix.utils.images;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.ixranix.frames.love3.R;

/**
 * The items of the toolbar's menu: help starts the tutorial screen and about the about screen.
 */
public class MenuHelper
{
    private final Activity activity;
    private Class<?> aboutActivity, tutorialActivity;

    public MenuHelper(Activity activity)
    {
        this.activity = activity;
    }

    public void setAboutActivity(Class<?> aboutActivity)
    {
        this.aboutActivity = aboutActivity;
    }

    public void setTutorialActivity(Class<?> tutorialActivity)
    {
        this.tutorialActivity = tutorialActivity;
    }

    /**
     * @return true when the item was one of the menu's
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // An unset screen stays null and is treated the same as an unknown item, so the activity's
        // super handles it
        Class<?> screen = item.getItemId() == R.id.action_help ? tutorialActivity : item.getItemId() == R.id.action_about ? aboutActivity : null;
        if (screen == null)
        {
            return false;
        }
        activity.startActivity(new Intent(activity, screen));
        return true;
    }
}
