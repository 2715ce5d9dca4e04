/*
 * Runnable wrapper whose run calls the static InterstitialAdListener.retryLoad on the listener
 * captured at construction.
 */
package com.miterix.nightphotovideo;

public final class InterstitialAdListenerRunnable implements Runnable {
    private final InterstitialAdListener adListener;

    public InterstitialAdListenerRunnable(InterstitialAdListener interstitialAdListener) {
        this.adListener = interstitialAdListener;
    }

    @Override
    public final void run() {
        // Each run makes one retryLoad call; nothing here limits how often it is run.
        InterstitialAdListener.retryLoad(this.adListener);
    }
}
