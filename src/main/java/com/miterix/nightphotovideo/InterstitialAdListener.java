/*
 * Keeps an interstitial ad ready by calling the activity's loadAds right after an ad is closed,
 * and again ten seconds after a load fails.
 */
package com.miterix.nightphotovideo;

import android.os.Handler;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
    final MainActivity activity;

    InterstitialAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {

        activity.loadAds();
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // new Handler() binds to the looper of the thread delivering this callback, and the delay
        // is 10000 ms.
        new Handler().postDelayed(new InterstitialAdListenerRunnable(this), 10000);
    }

    static void retryLoad(InterstitialAdListener adListener) {
        adListener.activity.loadAds();
    }
}
