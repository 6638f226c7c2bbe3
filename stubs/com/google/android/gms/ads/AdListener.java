package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener; the ad network is not rebuilt.
 */
public abstract class AdListener
{
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdClosed()
    {
    }

    public void onAdLeftApplication()
    {
    }
}
