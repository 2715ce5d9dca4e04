/*
 * Runnable that, when run, calls MainActivity.refreshThumbnail for the activity captured at
 * construction.
 */
package com.miterix.nightphotovideo;

public final class MainActivityRecordRunnable implements Runnable {
    /**
     * A final reference that is never checked for null.
     */
    private final MainActivity activity;

    public MainActivityRecordRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.refreshThumbnail(this.activity);
    }
}
