/*
 * Tells a fresh install from an update by comparing the package's first install time with its last
 * update time.
 */
package com.ixranix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class LockUtils
{
    /**
     * Images are locked for new users only: true on a fresh install, false when the app was
     * updated from an earlier version.
     */
    public static boolean shouldLockImages(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package info cannot be read, images stay locked.
            return true;
        }
    }
}
