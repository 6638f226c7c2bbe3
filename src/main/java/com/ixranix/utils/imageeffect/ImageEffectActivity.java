/*
 * onCreate decodes the file named by "image", draws it through a zero-saturation colour matrix
 * into a new bitmap kept in result, and shows that bitmap above a Save button. save writes result
 * as a JPEG to a new file in the app's folder, asks the media scanner to index it, shows a toast
 * and finishes. If anything fails, it logs the error, shows an error toast and deletes the file.
 */
package com.ixranix.utils.imageeffect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixranix.frames.love3.R;
import com.ixranix.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the picture at extra "image" in black and white; Save keeps the result as a new picture
 * in the app's folder.
 */
public class ImageEffectActivity extends Activity
{
    private static final String TAG = "ImageEffectActivity";
    /**
     * The grey copy, shared by onCreate, which draws it, and save, which writes it.
     */
    private Bitmap result;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bitmap picture = BitmapFactory.decodeFile(getIntent().getStringExtra("image"));
        // The new bitmap has the source's size, so drawing at (0, 0) covers it exactly and the
        // source stays unchanged.
        result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 turns each pixel into a weighted grey of its red, green and blue and leaves
        // alpha as it was.
        grey.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
        new Canvas(result).drawBitmap(picture, 0, 0, paint);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(result);
        // A height of 0 with weight 1 lets the image take all the height left above the button.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(this);
        save.setText(R.string.bSave);
        save.setOnClickListener(v -> save());
        layout.addView(save);
        setContentView(layout);
    }

    private void save()
    {
        // file is declared outside the try so the catch can delete a file that was already
        // created.
        File file = null;
        try
        {
            file = FileUtils.createImageFile(getString(R.string.tRoute), null);
            // The inner try-with-resources closes the stream before the broadcast, so the scanner
            // sees the whole file.
            try (FileOutputStream out = new FileOutputStream(file))
            {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The scan makes the new picture show up in media apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(this, R.string.tGuardar, Toast.LENGTH_SHORT).show();
            // finish runs only on success, so after an error the user stays here and can press
            // Save again.
            finish();
        }
        catch (Exception e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "save: exception: " + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(this, R.string.eErrorFichero, Toast.LENGTH_SHORT).show();
            if (file != null)
            {
                // This removes the empty or partly written file made by createImageFile, so
                // GalleryActivity never lists it.
                file.delete();
            }
        }
    }
}
