/*
 * Runnable that calls the static SplashActivity.openCamera for the stored activity each time it is
 * run.
 */
package com.miterix.nightphotovideo;

public final class SplashActivityRunnable implements Runnable {
    private final SplashActivity activity;

    public SplashActivityRunnable(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public final void run() {
        SplashActivity.openCamera(this.activity);
    }
}
