package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the crop library's screen: it reads the source picture, scales it down to fit the
 * largest size asked for, writes it as JPEG to the destination and returns RESULT_OK with that
 * Uri. The user picks no crop rectangle here.
 */
public class CropImageActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri destination = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = getContentResolver().openInputStream(request.getData());
             OutputStream out = getContentResolver().openOutputStream(destination))
        {
            Bitmap source = BitmapFactory.decodeStream(in);
            float scale = Math.min(1f, Math.min((float) request.getIntExtra(Crop.MAX_X, source.getWidth()) / source.getWidth(),
                    (float) request.getIntExtra(Crop.MAX_Y, source.getHeight()) / source.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        }
        catch (Exception e)
        {
            // The result stays RESULT_CANCELED with no error extra, where the library returns
            // Crop.RESULT_ERROR carrying the exception.
            Log.w("CropImageActivity", "The picture could not be cropped", e);
        }
        finish();
    }
}
