// Stand-in for Google Mobile Ads' MobileAds (the real library is not served): only hands out a
// rewarded video ad, which never fills here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
