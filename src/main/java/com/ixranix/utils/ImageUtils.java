/*
 * Static bitmap helpers: detach an image from a view, decode a resource downsampled toward a
 * target size, and make a picture file the wallpaper.
 */
package com.ixranix.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

public class ImageUtils
{
    private static final String TAG = "ImageUtils";

    /**
     * Detaches the image from the view. The bitmap is not recycled, as the same bitmaps stay in use
     * elsewhere.
     */
    public static void releaseImage(ImageView imageView)
    {
        imageView.setImageDrawable(null);
    }

    /**
     * Decodes a drawable resource with the largest power-of-two sample size that keeps it at least
     * width x height
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int width, int height)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // Example: a 4000x3000 resource with a 1000x700 target. 2000x1500 still fits, so the
        // sample size becomes 2. 1000x750 still fits, so it becomes 4. 500x375 does not, so the
        // decode uses 4 and yields about 1000x750.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
        {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Makes the picture at path the wallpaper
     */
    public static void setWallpaper(Context context, String path)
    {
        try
        {
            // Only an IOException from setBitmap is caught. It is logged and the wallpaper stays
            // as it was.
            WallpaperManager.getInstance(context).setBitmap(BitmapFactory.decodeFile(path));
        }
        catch (IOException e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "setWallpaper: exception: " + e.getMessage());
            Crashlytics.logException(e);
        }
    }
}
