/*
 * Creates files under the shared Pictures directory. getPicturesFolder makes sure the named
 * subfolder exists, and createImageFile puts a new, uniquely named .jpg file in it.
 */
package com.ixranix.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils
{
    /**
     * @return the folder of that name in the pictures folder, made if it is missing
     */
    public static File getPicturesFolder(String folder) throws IOException
    {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        // An existing folder is used as it is. mkdirs also creates any missing parents, and a
        // false return from it means the folder still could not be made.
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }

    /**
     * Creates a new, empty JPEG file in the pictures folder given
     *
     * @param name start of the file name; null for a time-stamped one
     */
    public static File createImageFile(String folder, String name) throws IOException
    {
        if (name == null)
        {
            // Locale.US keeps the stamp in ASCII digits whatever the device language, giving IMG_
            // followed by yyyyMMdd_HHmmss.
            name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        }
        // createTempFile puts generated characters between the "_" and ".jpg", so two calls in the
        // same second get different files.
        return File.createTempFile(name + "_", ".jpg", getPicturesFolder(folder));
    }
}
