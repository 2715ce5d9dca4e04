package com.miterix.nightphotovideo;

import android.view.View;

import java.util.Locale;
import java.util.TimerTask;

/**
 * Ticks once per second on the Timer thread. It increments the counter there and updates the text
 * on the UI thread.
 */
class DurationTimerTask extends TimerTask {
    final MainActivity activity;

    DurationTimerTask(MainActivity Outer) {
        activity = Outer;
    }

    @Override
    public void run() {
        activity.duration++;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String minutes, seconds;
                // 75 s gives hh 0, mm 1, ss 15, shown as "01:15".
                long hh = activity.duration / 3600;
                long mm = (activity.duration - hh * 3600) / 60;
                long ss = activity.duration - hh * 3600 - mm * 60;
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
                    activity.txtDuration.setText(minutes + ":" + seconds);
                } else {
                    activity.txtDuration.setText("0" + hh + "" +minutes + ":" + seconds);
                }
                // Toggled every tick, so the indicator blinks at one-second intervals.
                if (activity.imgAnim.getVisibility() != View.VISIBLE) {
                    activity.imgAnim.setVisibility(View.VISIBLE);
                } else {
                    activity.imgAnim.setVisibility(View.GONE);
                }
            }
        });
    }
}
