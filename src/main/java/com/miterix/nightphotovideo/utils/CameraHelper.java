/*
 * Wraps the static android.hardware.Camera API: it counts and opens cameras by id, copies each
 * camera's facing and sensor orientation into the mutable CameraInfo2 holder, and finds out
 * whether a front or back camera exists by scanning every id. getCameraDisplayOrientation combines
 * the activity's current display rotation with that sensor orientation to get the preview turn.
 */
package com.miterix.nightphotovideo.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The device's cameras through android.hardware.Camera.
 */
public class CameraHelper {
    /**
     * Holds nothing: each call that needs the screen takes its activity.
     */
    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasCamera(int facing) {
        CameraInfo2 info = new CameraInfo2();
        // getNumberOfCameras is asked again on each pass; the scan returns on the first camera
        // with the wanted facing, and with zero cameras the loop never runs and the result is
        // false.
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) return true;
        }
        return false;
    }

    /**
     * Fills the caller's holder rather than returning a new one, so hasCamera can reuse one
     * CameraInfo2 for every id it checks.
     */
    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * The clockwise turn that shows the camera's picture upright on the current display.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        // ROTATION_0, or any value not listed, leaves degrees at 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the display turn adds to the sensor angle: sensor 270
            // on a display at 90 gives (270 + 90) % 360 = 0.
            return (info.orientation + degrees) % 360;
        }
        // Back cameras subtract the display turn, and the +360 keeps the value non-negative before
        // the modulo: sensor 90 with display 180 gives (90 - 180 + 360) % 360 = 270.
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
