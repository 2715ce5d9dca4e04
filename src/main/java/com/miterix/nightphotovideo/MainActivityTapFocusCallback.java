/*
 * Implements the same Camera auto-focus interface as the capture callback, but sends the success
 * flag and camera to MainActivity.onTapFocus instead.
 */
package com.miterix.nightphotovideo;

import android.hardware.Camera;

public final class MainActivityTapFocusCallback implements Camera.AutoFocusCallback {
    private final MainActivity activity;

    public MainActivityTapFocusCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // The choice between this callback and the capture callback decides which MainActivity
        // handler receives a focus result.
        MainActivity.onTapFocus(this.activity, success, camera);
    }
}
