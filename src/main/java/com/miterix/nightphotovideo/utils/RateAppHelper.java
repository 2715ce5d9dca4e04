package com.miterix.nightphotovideo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.miterix.nightphotovideo.R;

/**
 * Asks for a rating once the app has been launched often enough over enough days.
 */
public class RateAppHelper {
    /**
     * A prompt needs both thresholds: at least 7 launches and at least 3 days since the first one.
     */
    static final int DAYS_UNTIL_PROMPT = 3;
    static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final String PREFS = "rate_app";

    /**
     * Records a launch in a private preferences file and, once both thresholds are met, shows the
     * rating dialog. It shows again on every later launch until Rate now or Never sets
     * dontShowAgain.
     */
    public static void appLaunched(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // After the user has rated or refused, launches are no longer counted.
        if (prefs.getBoolean("dontShowAgain", false)) return;
        // The count includes this launch, so the first call stores 1.
        long launches = prefs.getLong("launchCount", 0) + 1;
        long firstLaunch = prefs.getLong("firstLaunch", 0);
        // 0 means no first-launch time has been stored yet, so this launch becomes the first.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launchCount", launches).putLong("firstLaunch", firstLaunch).apply();
        // The 24L makes the sum long: 3 days is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms after
        // firstLaunch.
        if (launches >= LAUNCHES_UNTIL_PROMPT &&
                System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // Later has a null listener, so it only closes the dialog; no flag is set and the
            // dialog comes back on the next launch.
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.rate_title, activity.getString(R.string.app_name)))
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                        prefs.edit().putBoolean("dontShowAgain", true).apply();
                        rate(activity);
                    })
                    .setNeutralButton(R.string.rate_later, null)
                    .setNegativeButton(R.string.rate_never, (dialog, which) ->
                            prefs.edit().putBoolean("dontShowAgain", true).apply())
                    .show();
        }
    }

    private static void rate(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market: scheme opens the store app. When no activity handles it, the catch opens
            // the same listing over https, and an exception from that second start is not caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
