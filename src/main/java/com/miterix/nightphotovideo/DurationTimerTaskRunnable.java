/*
 * Adapts a DurationTimerTask to Runnable: every run calls the static
 * DurationTimerTask.showDuration with the task fixed at construction.
 */
package com.miterix.nightphotovideo;

public final class DurationTimerTaskRunnable implements Runnable {
    /**
     * Set once in the constructor and never checked for null, so a null task is passed through as
     * is.
     */
    private final DurationTimerTask timerTask;

    public DurationTimerTaskRunnable(DurationTimerTask durationTimerTask) {
        this.timerTask = durationTimerTask;
    }

    @Override
    public final void run() {
        DurationTimerTask.showDuration(this.timerTask);
    }
}
