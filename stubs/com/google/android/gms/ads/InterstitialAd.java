package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for a full-screen ad; the ad network is not rebuilt. A request fills only as
 * MobileAds allows, and a shown ad opens and closes at once, as there is nothing to show.
 */
public class InterstitialAd
{
    private AdListener adListener = new AdListener()
    {
    };
    private boolean loaded = false;

    public InterstitialAd(Context context)
    {
    }

    public void setAdListener(AdListener listener)
    {
        adListener = listener;
    }

    public void loadAd()
    {
        // The listener is called before loadAd returns, unlike the SDK, which reports the load
        // later.
        loaded = MobileAds.request(adListener);
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        if (loaded)
        {
            loaded = false;
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
