// Stand-in for Google Mobile Ads' RewardedVideoAd (the real library is not served). No video ever
// fills here: each load posts onRewardedVideoAdFailedToLoad(3, no fill) on the main thread, so
// show() has nothing to show. A reward reaches the app only by calling the listener directly.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        RewardedVideoAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onRewardedVideoAdFailedToLoad(3));
    }

    public void show() {
    }
}
