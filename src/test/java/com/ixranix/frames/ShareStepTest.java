/*
 * Takes FrameActivity through saving into the share step, then through each button of the share
 * bar b4: sending, setting the wallpaper, the image effect, starting over and the gallery. It also
 * covers rotating and a failed save in bar b3. toShareStep is the common path, which
 * UnlockAndMenuTest also uses. A save is checked through the pictures-folder listing, the toast
 * and the media-scanner broadcast. DeviceWallpaper is a Robolectric shadow of WallpaperManager
 * that records the bitmap set; it loads only in the test that names it in @Config.
 */
package com.ixranix.frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixranix.frames.love3.R;
import com.ixranix.utils.FileUtils;
import com.ixranix.utils.gallery.GalleryActivity;
import com.ixranix.utils.imageeffect.ImageEffectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareStepTest
{
    @Before
    public void storage()
    {
        // Every test saves into the shared pictures folder, so storage is granted before each one.
        Steps.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File[] saved() throws Exception
    {
        // File.listFiles gives null, not an empty array, when the folder is missing, and the order
        // of its entries is not defined.
        return FileUtils.getPicturesFolder(RuntimeEnvironment.getApplication().getString(R.string.tRoute)).listFiles();
    }

    /**
     * From the start to the share step: no photo, the frame alone is saved
     */
    static FrameActivity toShareStep()
    {
        FrameActivity activity = AccessoriesStepTest.toAccessoriesStep();
        // Button 3 of bar b2 brings up bar b3, whose buttons 0 and 1 rotate and whose button 2
        // saves.
        Steps.tap(activity, R.id.b2, 3);
        Steps.tap(activity, R.id.b3, 2);
        return activity;
    }

    @Test
    public void theRotateButtonsTurnThePictureAQuarter()
    {
        FrameActivity activity = AccessoriesStepTest.toAccessoriesStep();
        Steps.tap(activity, R.id.b2, 3);
        Steps.tap(activity, R.id.b3, 0);
        Bitmap left = Steps.shown(activity, R.id.imagen);
        // The picture is landscape after one quarter turn, so the composition started taller than
        // it is wide.
        assertTrue(left.getWidth() > left.getHeight());
        // The picture shown is the composition, its frame's blue border at the edge
        assertEquals(0xFF1565C0, left.getPixel(4, left.getHeight() / 2));
        Steps.tap(activity, R.id.b3, 1);
        Bitmap back = Steps.shown(activity, R.id.imagen);
        // Turning the other way swaps the sides back: the left-turned picture's height becomes the
        // width.
        assertEquals(left.getHeight(), back.getWidth());
        assertEquals(left.getWidth(), back.getHeight());
    }

    @Test
    public void savingWritesAJpegAndMovesToTheShareStep() throws Exception
    {
        FrameActivity activity = toShareStep();
        assertEquals(activity.getString(R.string.tGuardar), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b4).getVisibility());
        File[] files = saved();
        assertEquals(1, files.length);
        assertNotNull(BitmapFactory.decodeFile(files[0].getPath()));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
    }

    @Test
    public void aFailedSaveDeletesTheFileAndStays() throws Exception
    {
        FrameActivity activity = AccessoriesStepTest.toAccessoriesStep();
        Steps.tap(activity, R.id.b2, 3);
        Steps.tap(activity, R.id.b3, 0);
        // Recycling the bitmap that imagen shows makes Bitmap.compress throw if the save writes
        // that bitmap, and that is how this test makes saving fail.
        Steps.shown(activity, R.id.imagen).recycle();
        Steps.tap(activity, R.id.b3, 2);
        assertEquals(activity.getString(R.string.eErrorFichero), ShadowToast.getTextOfLatestToast());
        // The partly written file must be gone, and bar b3 must still be up.
        assertEquals(0, saved().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b3).getVisibility());
    }

    @Test
    public void sendOffersTheSavedJpegAndFacebookTheAppsPage() throws Exception
    {
        FrameActivity activity = toShareStep();
        Steps.tap(activity, R.id.b4, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixranix.frames.love3.provider", stream.getAuthority());
        // Reading the content Uri goes through the provider's openFile, so equal bytes show that
        // it serves exactly the saved JPEG.
        try (InputStream in = activity.getContentResolver().openInputStream(stream))
        {
            assertArrayEquals(Files.readAllBytes(saved()[0].toPath()), in.readAllBytes());
        }
        Steps.tap(activity, R.id.b4, 3);
        // Button 3 opens a Facebook sharer link whose u parameter is itself a link carrying the
        // app's package as id.
        Uri facebook = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("www.facebook.com", facebook.getHost());
        assertEquals("com.ixranix.frames.love3", Uri.parse(facebook.getQueryParameter("u")).getQueryParameter("id"));
    }

    /**
     * The device's wallpaper service, which keeps the bitmap set. Robolectric's own shadow cannot
     * load on SDK 35.
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper
    {
        /**
         * The field is static so the test can read what the activity set; it outlives each test,
         * which is why it is reset before use.
         */
        static Bitmap wallpaper;

        /**
         * The body is empty, so building a WallpaperManager never reaches a system wallpaper
         * service.
         */
        @Implementation
        protected void __constructor__(IWallpaperManager service, Context context, Handler handler)
        {
        }

        /**
         * The framework's shorter setBitmap overloads end in this four-argument one, so shadowing
         * it also catches calls to them.
         */
        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which)
        {
            wallpaper = fullImage;
            // Any nonzero value works here: the real method gives the new wallpaper's id, or 0 on
            // failure.
            return 1;
        }
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void theSavedPictureBecomesTheWallpaper() throws Exception
    {
        FrameActivity activity = toShareStep();
        // It is cleared first so that a bitmap left by an earlier test cannot pass this one.
        DeviceWallpaper.wallpaper = null;
        Steps.tap(activity, R.id.b4, 1);
        assertEquals(BitmapFactory.decodeFile(saved()[0].getPath()).getWidth(), DeviceWallpaper.wallpaper.getWidth());
    }

    @Test
    public void theImageEffectSavesABlackAndWhiteCopy() throws Exception
    {
        FrameActivity activity = toShareStep();
        // Button 2 of the share bar starts ImageEffectActivity on the saved file's path.
        Steps.tap(activity, R.id.b4, 2);
        Intent effect = shadowOf(activity).getNextStartedActivity();
        assertEquals(saved()[0].getPath(), effect.getStringExtra("image"));
        Activity screen = Robolectric.buildActivity(ImageEffectActivity.class, effect).setup().get();
        // The second child of the effect screen's content is expected to save a copy and close the
        // screen.
        Steps.content(screen).getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
        File[] files = saved();
        assertEquals(2, files.length);
        // The listing order is not defined, so the copy is whichever file is not the original.
        File copy = files[0].getPath().equals(effect.getStringExtra("image")) ? files[1] : files[0];
        // (4, 100) falls on the frame's border, which is blue in the saved picture; red, green and
        // blue within 2 of one another show that the copy was turned grey.
        int border = BitmapFactory.decodeFile(copy.getPath()).getPixel(4, 100);
        assertEquals(Color.red(border), Color.green(border), 2);
        assertEquals(Color.red(border), Color.blue(border), 2);
    }

    @Test
    public void startingOverGoesBackToTheFrameStepWithEmptyPreviews()
    {
        FrameActivity activity = toShareStep();
        Steps.tap(activity, R.id.b4, 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b0).getVisibility());
        // The state is INVISIBLE rather than GONE, so the share bar keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.b4).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(R.drawable.marco1, Steps.shownFrame(activity));
        // Steps.shown unwraps the drawable, so this passes only if imagenGalleries still holds a
        // BitmapDrawable with no bitmap; no drawable at all would throw.
        assertNull(Steps.shown(activity, R.id.imagenGalleries));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bShowGallery).getVisibility());
    }

    @Test
    public void theGalleryShowsTheSavedPicturesAndBackLeaves() throws Exception
    {
        FrameActivity activity = toShareStep();
        Steps.tap(activity, R.id.b4, 4);
        Steps.tap(activity, R.id.b0, 4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = (GridView) Steps.content(gallery);
        assertEquals(1, grid.getAdapter().getCount());
        ImageView thumbnail = (ImageView) grid.getChildAt(0);
        // The thumbnail is decoded off the main thread, so this waits up to 100 rounds of 50 ms,
        // five seconds in all, idling the looper each round so the posted result runs.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++)
        {
            Thread.sleep(50);
            Steps.settle();
        }
        assertNotNull(thumbnail.getDrawable());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
