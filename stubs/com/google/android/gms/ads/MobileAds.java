package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK; the ad network is not rebuilt and there is none here, so every ad
 * request fails with no fill. Only a test's own call to setTestFill(true) lets requests fill.
 */
public class MobileAds
{
    private static boolean testFill = false;

    /**
     * Does nothing here; the SDK's call starts the ad SDK.
     */
    public static void initialize(Context context)
    {
    }

    public static void setTestFill(boolean fill)
    {
        testFill = fill;
    }

    /**
     * Answers an ad request: tells the listener whether it filled, and returns that
     */
    static boolean request(AdListener listener)
    {
        if (testFill)
        {
            listener.onAdLoaded();
        }
        else
        {
            listener.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
        }
        return testFill;
    }
}
