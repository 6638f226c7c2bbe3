/*
 * Checks that FrameActivity, rebuilt by ActivityController.recreate, picks up where it was: in the
 * photo step while the camera app has the screen, and in the share step after saving. A third test
 * runs ChromaActivity on its own with a made-up photo. The first two tests drive the screens
 * through Steps and keep what the activity handed out: the camera's output Uri, and the saved
 * file's Uri from the media-scanner broadcast. They then recreate, idle the main looper and check
 * the rebuilt screen and its next intents against those records. Native graphics mode gives
 * bitmaps real pixels, which the colour checks need.
 */
package com.ixranix.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.ixranix.frames.love3.R;
import com.ixranix.utils.chroma.ChromaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecreationTest
{
    @Test
    public void aRecreatedPhotoStepKeepsTheFrameThePictureAndTheCameraAppsFile() throws Exception
    {
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class).setup();
        // The colour check further down expects the picture put in here to be strongly red at its
        // centre.
        PhotoStepTest.photoFromGallery(controller.get());
        Steps.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Steps.tap(controller.get(), R.id.b1, 1);
        // The camera intent's EXTRA_OUTPUT Uri is kept to check that the rebuilt activity still
        // uses the same file.
        Uri output = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen is recreated while the camera app is in front
        FrameActivity activity = controller.recreate().get();
        Steps.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(R.drawable.marco1, Steps.shownFrame(activity));
        Bitmap picture = Steps.shown(activity, R.id.imagenGalleries);
        int centre = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Color.red(centre) > 200 && Color.red(centre) > Color.blue(centre) + 50);
        // The result goes straight to the new instance with null data, as a camera that writes to
        // EXTRA_OUTPUT returns none, so the file has to come from state kept across recreation.
        activity.onActivityResult(100, Activity.RESULT_OK, null);
        // The next screen has to open the very file that the first instance gave the camera.
        assertEquals(output.getPath(), shadowOf(activity).getNextStartedActivityForResult().intent.getData().getPath());
    }

    @Test
    public void aRecreatedShareStepShowsAndSendsTheSavedPicture()
    {
        Steps.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class).setup();
        Steps.tap(Steps.toPhotoStep(controller.get()), R.id.b1, 5);
        Steps.tap(controller.get(), R.id.b2, 3);
        Steps.tap(controller.get(), R.id.b3, 2);
        // The media-scanner broadcast sent on saving carries the saved file's Uri.
        Uri saved = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData();
        FrameActivity activity = controller.recreate().get();
        Steps.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b4).getVisibility());
        // Equal widths show that the share step's preview was rebuilt from the saved file.
        assertEquals(BitmapFactory.decodeFile(saved.getPath()).getWidth(), Steps.shown(activity, R.id.imagenAccesories).getWidth());
        Steps.tap(activity, R.id.b4, 0);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Comparing paths works because the FileProvider used in these tests puts the absolute
        // path into the content Uri.
        assertEquals(saved.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void theChromaEditorMakesTheBackdropTransparent() throws Exception
    {
        // A green 200 by 200 backdrop with a red square covering 50 to 149 on both axes.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        for (int x = 50; x < 150; x++)
        {
            for (int y = 50; y < 150; y++)
            {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image))
        {
            // JPEG is lossy, so the checks on the result use thresholds, not exact colours.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri output = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "chroma"));
        Intent intent = new Intent().putExtra("image", image.getPath()).putExtra("output", output);
        // The result is read right after setup, so the activity must finish its keying during
        // launch with no user input.
        ChromaActivity chroma = Robolectric.buildActivity(ChromaActivity.class, intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(chroma).getResultCode());
        assertEquals(output, shadowOf(chroma).getResultIntent().getParcelableExtra("output"));
        // JPEG has no alpha channel, so a transparent pixel here means the output was written in a
        // format that keeps one.
        Bitmap keyed = BitmapFactory.decodeFile(output.getPath());
        // (10, 10) lies in the green backdrop and (100, 100) inside the red square.
        assertEquals(0, Color.alpha(keyed.getPixel(10, 10)));
        int kept = keyed.getPixel(100, 100);
        assertTrue(Color.alpha(kept) == 255 && Color.red(kept) > 200 && Color.green(kept) < 50);
    }
}
