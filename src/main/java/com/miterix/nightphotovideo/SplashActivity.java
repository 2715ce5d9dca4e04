/*
 * Displays the splash layout and posts a SplashActivityRunnable to run after SPLASH_DELAY;
 * openCamera starts MainActivity and finishes this screen.
 */
package com.miterix.nightphotovideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: shows the app's name briefly, then opens the camera screen.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * In milliseconds, as postDelayed takes them: 1500 is one and a half seconds.
     */
    static final long SPLASH_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The Handler uses the main thread's looper, since onCreate runs there.
        new Handler().postDelayed(new SplashActivityRunnable(this), SPLASH_DELAY);
    }

    static void openCamera(SplashActivity splashActivity) {
        splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
        // Finishing keeps Back on the camera screen from returning to the splash.
        splashActivity.finish();
    }
}
