/*
 * Counts recording time in whole seconds on a Timer thread and shows it in the activity's duration
 * label, moving to the UI thread before any view is touched. Each tick also flips the indicator
 * image between visible and gone, so it blinks once per second.
 */
package com.miterix.nightphotovideo;

import android.view.View;

import java.util.Locale;
import java.util.TimerTask;

class DurationTimerTask extends TimerTask {
    final MainActivity activity;

    DurationTimerTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        // This runs on the Timer's own thread; stopTimer resets the counter to 0.
        activity.duration++;
        activity.runOnUiThread(new DurationTimerTaskRunnable(this));
    }

    /**
     * Example: 3725 s gives hh 1, mm (3725 - 3600) / 60 = 2, ss 5, shown as 01:02:05. Under an
     * hour only mm:ss is shown.
     */
    static void showDuration(DurationTimerTask task) {
        String minutes, seconds;
        long hh = task.activity.duration / 3600;
        long mm = (task.activity.duration - hh * 3600) / 60;
        long ss = task.activity.duration - hh * 3600 - mm * 60;
        if(mm < 10) {
            minutes = String.format(Locale.US, "0%d", mm);
        } else {
            minutes = String.valueOf(mm);
        }
        if(ss < 10) {
            seconds = String.format(Locale.US, "0%d", ss);
        } else {
            seconds = String.valueOf(ss);
        }
        if(hh == 0) {
            task.activity.txtDuration.setText(minutes + ":" + seconds);
        } else {
            task.activity.txtDuration.setText("0" + hh + ":" +minutes + ":" + seconds);
        }
        if (task.activity.imgAnim.getVisibility() != View.VISIBLE) {
            task.activity.imgAnim.setVisibility(View.VISIBLE);
        } else {
            task.activity.imgAnim.setVisibility(View.GONE);
        }
    }
}
