/*
 * Builds the screen in code: a padded vertical layout holding the tutorial text and one button.
 * Leaving with Back writes nothing, so the tutorial is shown again the next time.
 */
package com.ixranix.frames;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixranix.frames.love3.R;

/**
 * Explains the five steps. Back closes it for now; "Do not show again" closes it for good by
 * setting tutorialEnabled false, which FrameActivity reads at start.
 */
public class TutorialActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView steps = new TextView(this);
        steps.setText(R.string.tTutorial);
        steps.setTextSize(18);
        layout.addView(steps);
        Button close = new Button(this);
        close.setText(R.string.tTutorialClose);
        close.setOnClickListener(v ->
        {
            // apply saves in the background, so finish does not wait for the disk. The key must
            // stay exactly the same as the one read at start, or the choice is lost.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("tutorialEnabled", false).apply();
            finish();
        });
        layout.addView(close);
        setContentView(layout);
    }
}
