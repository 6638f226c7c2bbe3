/*
 * Starts the app the way a launcher would, from the launch intent found for the package instead of
 * from a named class. It runs the activity through setup and then draws its decor view into a
 * bitmap. The test fails only if launching, drawing or writing the file throws.
 */
package com.ixranix.frames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: Robolectric launches the manifest's launcher activity, and the window is
 * written to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp
{
    @Test
    public void launch() throws Exception
    {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        // asSubclass throws ClassCastException if the launcher's class is not an Activity
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        View window = activity.getWindow().getDecorView();
        // The size is read after setup has laid out the window; a width or height of 0 would make
        // createBitmap throw
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The target folder must already exist, since FileOutputStream does not create it;
        // try-with-resources closes the stream even when compress fails
        try (FileOutputStream out = new FileOutputStream(new File("target/screenshot.png")))
        {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
