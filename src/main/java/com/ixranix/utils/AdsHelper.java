/*
 * Static wrappers: prepare starts the Mobile Ads SDK, and getDialogTheme returns the same style
 * whatever context it is given.
 */
package com.ixranix.utils;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.ixranix.frames.love3.R;

/**
 * Set-up of the ads, and the theme of the dialogs that offer them.
 */
public class AdsHelper
{
    public static void prepare(Context context)
    {
        MobileAds.initialize(context);
    }

    public static int getDialogTheme(Context context)
    {
        return R.style.AppDialogTheme;
    }
}
