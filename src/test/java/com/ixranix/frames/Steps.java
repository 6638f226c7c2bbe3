/*
 * Helpers through which the tests act as the user of FrameActivity and the screens it starts,
 * working over Robolectric shadows. Each tap ends by idling the main looper, so callers can assert
 * at once on what the click posted. A for-result round trip runs in a set order. First, open peeks
 * at the caller's queued intent to build the callee without removing it. Then answer pops that
 * same intent and hands back the callee's result code and data.
 */
package com.ixranix.frames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixranix.frames.love3.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Drives FrameActivity as its user, and the screens it starts, would.
 */
final class Steps
{
    private Steps()
    {
    }

    static FrameActivity launch(Intent intent)
    {
        return Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
    }

    static FrameActivity launch()
    {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Clicks the button at that place in a bar
     */
    static void tap(Activity activity, int barId, int index)
    {
        ((ViewGroup) activity.findViewById(barId)).getChildAt(index).performClick();
        settle();
    }

    /**
     * Runs what the main thread has waiting: layout, animations, posted work
     */
    static void settle()
    {
        // This moves the paused looper's clock on by one second, so posts delayed by up to that
        // long, such as short animations, also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * From the start to the photo step, on frame 1, which is never locked
     */
    static FrameActivity toPhotoStep(FrameActivity activity)
    {
        tap(activity, R.id.b0, 3);
        tap(activity, R.id.b0, 1);
        return activity;
    }

    /**
     * A JPEG of one colour in the cache folder
     */
    static File picture(String name, int width, int height, int color) throws IOException
    {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Quality 95 is lossy: decoded pixels come back near color, not equal to it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Starts the screen that caller asked for with startActivityForResult
     */
    static Activity open(Activity caller) throws ClassNotFoundException
    {
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        // This needs an explicit intent; an implicit one has no component, and getComponent()
        // returns null.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Hands the result of callee, now finished, back to caller
     */
    static void reply(Activity caller, Activity callee)
    {
        // A callee that never called setResult hands on Activity's default, RESULT_CANCELED with
        // null data.
        answer(caller, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static void runForResult(Activity caller) throws ClassNotFoundException
    {
        // This only works for screens that set their result while being set up, since the callee
        // gets no input in between.
        reply(caller, open(caller));
    }

    /**
     * Hands a result to caller as from the screen it started last for one
     */
    static void answer(Activity caller, int resultCode, Intent data)
    {
        // This pops the intent that open only peeked at. receiveResult pairs it with its request
        // code before onActivityResult runs, so a second answer needs another started screen.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, resultCode, data);
        settle();
    }

    static void grant(String... permissions)
    {
        // The permissions are granted on the application, so every later permission check in the
        // test sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static Bitmap shown(Activity activity, int imageViewId)
    {
        // This throws if the view has no drawable, or has one that is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageViewId)).getDrawable()).getBitmap();
    }

    /**
     * The frame drawable that imagen shows
     */
    static int shownFrame(Activity activity)
    {
        return shadowOf(((ImageView) activity.findViewById(R.id.imagen)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The view that a screen set as its content
     */
    static ViewGroup content(Activity activity)
    {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The colour that the view draws at that point
     */
    static int pixel(View view, int x, int y)
    {
        // The view must be laid out first, because Bitmap.createBitmap throws for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
