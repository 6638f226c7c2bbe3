package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK; the ad network is not rebuilt and there is none here, so every ad
 * request fails with no fill. Only a test's own call to setTestFill(true) lets requests fill.
 */
public class MobileAds
{
    private static boolean testFill = false;

    public static void initialize(Context context)
    {
    }

    public static void setTestFill(boolean fill)
    {
        testFill = fill;
    }

    static boolean isFilled()
    {
        return testFill;
    }
}
