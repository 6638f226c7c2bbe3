/*
 * Makes the toolbar's navigation button toggle the drawer view between visible and gone. The About
 * entry hides the panel and then starts whatever class setAboutActivity last set. Both views must
 * already be inflated when the constructor runs.
 */
package com.ixranix.utils.images;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toolbar;

import com.ixranix.frames.love3.R;

/**
 * The side panel that the toolbar's navigation button opens and closes. Its About entry starts the
 * about screen.
 */
public class Drawer
{
    private Class<?> aboutActivity;

    public Drawer(final Activity activity, Toolbar toolbar)
    {
        final View panel = activity.findViewById(R.id.drawer);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(v -> panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        activity.findViewById(R.id.drawer_about).setOnClickListener(v ->
        {
            panel.setVisibility(View.GONE);
            // The class is read when tapped, not when built, so setAboutActivity can come after
            // construction but must come before the first tap
            activity.startActivity(new Intent(activity, aboutActivity));
        });
    }

    public void setAboutActivity(Class<?> aboutActivity)
    {
        this.aboutActivity = aboutActivity;
    }
}
