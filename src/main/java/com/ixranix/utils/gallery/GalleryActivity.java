/*
 * Lists the .jpg files in the app's pictures folder, newest first. They appear in a three-column
 * grid of square thumbnails, each a third of the screen width, which the image loader singleton
 * fills in asynchronously. Pressing Back stops the loader before leaving.
 */
package com.ixranix.utils.gallery;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.ixranix.frames.love3.R;
import com.ixranix.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pictures saved in the app's folder, newest first, as thumbnails that the image loader
 * fills in.
 */
public class GalleryActivity extends Activity
{
    private static final String TAG = "GalleryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        List<File> pictures = new ArrayList<File>();
        try
        {
            // The name test is case-sensitive, so files ending in .JPG are not listed.
            File[] files = FileUtils.getPicturesFolder(getString(R.string.tRoute)).listFiles((dir, name) -> name.endsWith(".jpg"));
            pictures.addAll(Arrays.asList(files));
        }
        catch (IOException e)
        {
            // If the folder cannot be made, the list stays empty and the grid shows nothing. The
            // error is only logged.
            Crashlytics.log(Log.DEBUG, TAG, "onCreate: exception: " + e.getMessage());
        }
        // Comparing b to a gives newest first. Long.compare avoids the overflow a subtraction cast
        // to int could cause.
        Collections.sort(pictures, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // This uses integer division, so a screen 1080 pixels wide gives squares of 360 pixels.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // The resource id 0 is never inflated, because getView builds every view itself.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, pictures)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled thumbnail keeps its size and scale type. displayImage runs on every
                // bind, so the recycled view is given the picture for its new position.
                ImageView thumbnail = (ImageView) convertView;
                if (thumbnail == null)
                {
                    thumbnail = new ImageView(getContext());
                    thumbnail.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImageLoader.getInstance().displayImage(Uri.fromFile(getItem(position)).toString(), thumbnail);
                return thumbnail;
            }
        });
        setContentView(grid);
    }

    @Override
    public void onBackPressed()
    {
        // Stopping the loader halts its pending display work before the activity closes.
        ImageLoader.getInstance().stop();
        super.onBackPressed();
    }
}
