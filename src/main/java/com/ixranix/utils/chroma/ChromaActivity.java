/*
 * Runs entirely in onCreate and sets no layout. It opens the output Uri, decodes the input file,
 * clears the backdrop pixels, writes a PNG and finishes. Any failure is logged, and the activity
 * finishes without setting a result, so the caller gets the default RESULT_CANCELED.
 */
package com.ixranix.utils.chroma;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.OutputStream;

/**
 * Chroma key: the backdrop colour of the picture at extra "image", the colour of its top-left
 * corner, becomes transparent wherever it stands, within a tolerance. The result is written as PNG
 * to the Uri at extra "output", and RESULT_OK returns that Uri under "output".
 */
public class ChromaActivity extends Activity
{
    private static final String TAG = "ChromaActivity";
    /**
     * The largest sum of the red, green and blue differences that still counts as the backdrop
     */
    private static final int TOLERANCE = 96;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra("output");
        // Try-with-resources closes the stream even when a later step throws. Opening it first
        // means a missing output Uri fails before any decoding.
        try (OutputStream out = getContentResolver().openOutputStream(output))
        {
            // The copy gives a mutable ARGB_8888 bitmap. setPixels needs a mutable bitmap, and
            // ARGB_8888 has room for alpha.
            Bitmap picture = BitmapFactory.decodeFile(getIntent().getStringExtra("image")).copy(Bitmap.Config.ARGB_8888, true);
            picture.setHasAlpha(true);
            int width = picture.getWidth(), height = picture.getHeight();
            // One int per pixel: a 4000x3000 picture needs 12,000,000 ints, which is 48 MB.
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            // The top-left pixel is read once, before the loop changes anything, and serves as the
            // backdrop colour.
            int backdrop = pixels[0];
            for (int i = 0; i < pixels.length; i++)
            {
                // Example: with a backdrop of (0, 255, 0), a pixel at (20, 230, 10) differs by 55
                // and is cleared. A pixel at (40, 220, 30) differs by 105 and is kept. Alpha plays
                // no part in the test.
                int difference = Math.abs(Color.red(pixels[i]) - Color.red(backdrop)) + Math.abs(Color.green(pixels[i]) - Color.green(backdrop)) + Math.abs(Color.blue(pixels[i]) - Color.blue(backdrop));
                if (difference <= TOLERANCE)
                {
                    pixels[i] = Color.TRANSPARENT;
                }
            }
            picture.setPixels(pixels, 0, width, 0, 0, width, height);
            // PNG keeps the cleared pixels transparent.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().putExtra("output", output));
        }
        catch (Exception e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "onCreate: exception: " + e.getMessage());
            Crashlytics.logException(e);
        }
        finish();
    }
}
