package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for a rewarded video ad; the ad network is not rebuilt. It loads like the
 * interstitial stand-in, and a shown ad grants its reward.
 */
public class RewardedAd extends InterstitialAd
{
    public interface OnUserEarnedRewardListener
    {
        void onUserEarnedReward();
    }

    public RewardedAd(Context context)
    {
        super(context);
    }

    public void show(OnUserEarnedRewardListener listener)
    {
        if (isLoaded())
        {
            show();
            // The reward is given with no RewardItem, unlike the SDK's listener, which gets one.
            listener.onUserEarnedReward();
        }
    }
}
