/*
 * Keeps the application context in a static field and a static count of started-but-not-stopped
 * activities, so any code can ask whether the app is on screen. onCreate registers the lifecycle
 * callbacks, then initialises the Universal Image Loader singleton and AppManager;
 * Application.onCreate runs before any activity is created, so these are ready when screens use
 * them.
 */
package com.miterix.nightphotovideo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.miterix.nightphotovideo.utils.AppManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds its context, tracks whether one of its activities is on screen, and sets
 * up Universal Image Loader and the remove-ads state before the first screen.
 */
public class NVApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Local broadcast action asking the camera screen to show an interstitial.
     */
    public static final String SHOW_AD = "com.miterix.nightphotovideo.SHOW_AD";
    private static Context context;
    /**
     * Rises in onActivityStarted and falls in onActivityStopped; e.g. when A opens B the count
     * goes 1, then 2 as B starts, then 1 as A stops.
     */
    private static int visibleActivities;

    public static Context getContext() {
        return context;
    }

    /**
     * True while at least one activity is between onStart and onStop.
     */
    public static boolean isAnyActivityVisible() {
        return visibleActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for callers with no activity at hand, such as the rewarded-video failure toast.
        context = getApplicationContext();
        visibleActivities = 0;
        registerActivityLifecycleCallbacks(this);
        // In-memory caching and EXIF orientation become the defaults for every displayImage call
        // in the gallery and viewer.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).considerExifParams(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
        AppManager.getInstance().init(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        visibleActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        visibleActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
