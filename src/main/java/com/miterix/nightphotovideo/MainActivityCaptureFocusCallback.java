/*
 * Camera auto-focus callback that passes the success flag and the Camera instance to
 * MainActivity.onCaptureFocus, along with the activity it stores.
 */
package com.miterix.nightphotovideo;

import android.hardware.Camera;

public final class MainActivityCaptureFocusCallback implements Camera.AutoFocusCallback {
    private final MainActivity activity;

    public MainActivityCaptureFocusCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // The success flag and camera are forwarded exactly as the camera reports them.
        MainActivity.onCaptureFocus(this.activity, success, camera);
    }
}
