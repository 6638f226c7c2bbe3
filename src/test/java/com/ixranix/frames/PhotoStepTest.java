/*
 * Robolectric tests of the photo step, reached from the frame step and driven by bar b1. A picture
 * comes from the gallery, from the camera app through the file provider, or from an image shared
 * into the app. Each one passes the crop screen before it shows in gallery_preview at half
 * opacity. Further tests move and scale the picture with finger events, lock it, flatten it with
 * OK, and ask for the storage permission before the gallery opens.
 */
package com.ixranix.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.collage.CollageFingerView;

import com.ixranix.frames.love3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoStepTest
{
    /**
     * The colour at the centre of the photo preview
     */
    private static int previewCentre(Activity activity)
    {
        View preview = activity.findViewById(R.id.gallery_preview);
        return Steps.pixel(preview, preview.getWidth() / 2, preview.getHeight() / 2);
    }

    /**
     * A red 400x300 picture from the gallery, through the crop screen, to the preview
     */
    static FrameActivity photoFromGallery(FrameActivity activity) throws Exception
    {
        // Granted first so that tapping the gallery starts the picker rather than a permission
        // request
        Steps.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        Steps.tap(Steps.toPhotoStep(activity), R.id.b1, 0);
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picked data is a 400x300 red file
        Steps.answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Steps.picture("picked.jpg", 400, 300, Color.RED))));
        // The crop screen started in turn is run through Steps.runForResult, which brings its
        // result back to the step
        Steps.runForResult(activity);
        return activity;
    }

    @Test
    public void aPictureFromTheGalleryGoesThroughCropToThePreview() throws Exception
    {
        FrameActivity activity = photoFromGallery(Steps.launch());
        assertEquals(Color.RED, previewCentre(activity));
        // The preview shows the picture at half opacity
        assertEquals(0.5f, activity.findViewById(R.id.gallery_preview).getAlpha(), 0f);
        View pinch = activity.findViewById(R.id.iPinch);
        assertEquals(View.VISIBLE, pinch.getVisibility());
        // A click hides the pinch hint as INVISIBLE, so it keeps its place in the layout
        pinch.performClick();
        assertEquals(View.INVISIBLE, pinch.getVisibility());
    }

    @Test
    public void aPhotoFromTheCameraAppGoesThroughCropToThePreview() throws Exception
    {
        Steps.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        FrameActivity activity = Steps.toPhotoStep(Steps.launch());
        Steps.tap(activity, R.id.b1, 1);
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app is given a Uri under the app's provider authority, inside an Original
        // folder
        assertEquals("com.ixranix.frames.love3.provider", output.getAuthority());
        assertTrue(output.getPath().contains("/Original/"));
        // The camera app writes its photo through the app's file provider
        try (OutputStream out = activity.getContentResolver().openOutputStream(output))
        {
            out.write(Files.readAllBytes(Steps.picture("taken.jpg", 400, 300, Color.RED).toPath()));
        }
        // The camera app replies with an empty intent, so the step has to read the photo from the
        // Uri it handed out
        Steps.answer(activity, Activity.RESULT_OK, new Intent());
        Steps.runForResult(activity);
        assertEquals(Color.RED, previewCentre(activity));
    }

    @Test
    public void anImageSharedIntoTheAppIsCroppedOnThePhotoStep() throws Exception
    {
        Uri shared = Uri.fromFile(Steps.picture("shared.jpg", 400, 300, Color.RED));
        // The app is launched with a shared image; reaching the photo step starts the crop with
        // that Uri as data and skips the picker
        FrameActivity activity = Steps.launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
        Steps.toPhotoStep(activity);
        assertEquals(shared, shadowOf(activity).peekNextStartedActivityForResult().intent.getData());
        Steps.runForResult(activity);
        assertEquals(Color.RED, previewCentre(activity));
    }

    /**
     * Turns x, y pairs into one event, each pair a pointer whose id is its position, so (100, 200,
     * 120, 200) gives pointers 0 and 1
     */
    private static MotionEvent touch(int action, float... fingers)
    {
        int count = fingers.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = fingers[i * 2];
            places[i].y = fingers[i * 2 + 1];
        }
        // Uses 0 for the times, meta state, button state, device, edge flags, source and flags,
        // and 1 for both precisions
        return MotionEvent.obtain(0, 0, action, count, ids, places, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerMovesThePictureTwoScaleItAndLockedItStays() throws Exception
    {
        CollageFingerView preview = photoFromGallery(Steps.launch()).findViewById(R.id.gallery_preview);
        int x = preview.getWidth() / 2, bottom = preview.getHeight() - 60;
        // The picture, fitted to the width, reaches neither the top nor the bottom of the view
        assertEquals(Color.TRANSPARENT, Steps.pixel(preview, x, 20));
        // Dragging one finger from y 200 to y 100 lifts the picture 100 pixels, covering y 20
        // while the bottom stays empty
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 200));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 100));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, 100));
        assertEquals(Color.RED, Steps.pixel(preview, x, 20));
        assertEquals(Color.TRANSPARENT, Steps.pixel(preview, x, bottom));
        // The pointer index 1 is shifted into the action so the event reads as a second finger
        // going down
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 120, 200));
        // The fingers move from 20 pixels apart to 280 apart, which scales the picture up until it
        // reaches the bottom
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 200, 300, 200));
        assertEquals(Color.RED, Steps.pixel(preview, x, bottom));
        preview.setLocked(true);
        // A locked view reports the touch as unhandled
        assertFalse(preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 200)));
    }

    @Test
    public void okFlattensThePreviewAtFullOpacityAndClearsIt() throws Exception
    {
        FrameActivity activity = photoFromGallery(Steps.launch());
        // OK, button 5 of b1, brings up bar b2 and draws the preview into imagenGalleries
        Steps.tap(activity, R.id.b1, 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b2).getVisibility());
        Bitmap flat = Steps.shown(activity, R.id.imagenGalleries);
        assertEquals(Color.RED, flat.getPixel(flat.getWidth() / 2, flat.getHeight() / 2));
        // The flattened centre is pure red although the preview was at half opacity, and the
        // preview itself is cleared afterwards
        assertEquals(Color.TRANSPARENT, previewCentre(activity));
    }

    @Test
    public void theGalleryAsksForStoragePermissionAndRunsAgainWhenGranted()
    {
        FrameActivity activity = Steps.toPhotoStep(Steps.launch());
        Steps.tap(activity, R.id.b1, 0);
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, permissions[0]);
        // A denial on request code 4 shows eErrorCargarFichero and opens no picker
        activity.onRequestPermissionsResult(4, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.eErrorCargarFichero), ShadowToast.getTextOfLatestToast());
        Steps.grant(permissions);
        // Once the permission is granted and the result reports it, the gallery pick runs again
        // without another tap
        activity.onRequestPermissionsResult(4, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
