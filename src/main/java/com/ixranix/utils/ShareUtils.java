/*
 * Starts sharing intents: a saved JPEG through the system chooser, and the app's store page
 * through Facebook's web share page.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareUtils
{
    /**
     * Offers the JPEG at path to the apps that take a shared picture
     */
    public static void sharePicture(Activity activity, String path)
    {
        // getUriForFile throws IllegalArgumentException if no provider with this authority exposes
        // the file's path.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // This flag lets the chosen app read the content Uri without any storage permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Opens Facebook's share page with the app's store page
     */
    public static void publishFacebook(Activity activity)
    {
        String storePage = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // appendQueryParameter percent-encodes the store address, so its ? and = stay inside the
        // single "u" value.
        Uri sharer = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon().appendQueryParameter("u", storePage).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, sharer));
    }
}
