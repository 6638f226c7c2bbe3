package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for the crop library, which is served only as an AAR with its own resources. Its calls:
 * of(source, destination), withMaxSize(maxX, maxY) for the largest size, start(activity) for a
 * result under REQUEST_CROP, and getOutput(result) for the cropped picture's Uri.
 * CropImageActivity does the work.
 */
public class Crop
{
    public static final int REQUEST_CROP = 6709;
    static final String MAX_X = "max_x";
    static final String MAX_Y = "max_y";

    private final Intent intent = new Intent();

    private Crop(Uri source, Uri destination)
    {
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination)
    {
        return new Crop(source, destination);
    }

    public Crop withMaxSize(int maxX, int maxY)
    {
        intent.putExtra(MAX_X, maxX);
        intent.putExtra(MAX_Y, maxY);
        return this;
    }

    public void start(Activity activity)
    {
        intent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result)
    {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
