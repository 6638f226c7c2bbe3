package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for a banner; the ad network is not rebuilt. A request fills only as MobileAds
 * allows, and a filled banner is an empty strip.
 */
public class AdView extends View
{
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener)
    {
        adListener = listener;
    }

    /**
     * Takes no AdRequest and fills only when MobileAds test fill is on; the SDK loads the banner
     * over the network.
     */
    public void loadAd()
    {
        MobileAds.request(adListener);
    }
}
