package com.miterix.nightphotovideo;

import android.hardware.Camera;

/**
 * The camera passes the success flag and itself, and both go unchanged to MainActivity's capture
 * handler.
 */
public final class MainActivityAutoFocusCallback5 implements Camera.AutoFocusCallback {
    private final MainActivity activity;

    public MainActivityAutoFocusCallback5(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        MainActivity.onCaptureFocus(this.activity, success, camera);
    }
}
