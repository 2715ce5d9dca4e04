/*
 * Base for the Robolectric tests. Before each test it rebuilds a device with one back camera,
 * mounted storage and camera, storage and audio permissions granted. Its static helpers start
 * MainActivity, read private fields by reflection, move the main looper's clock, and poll for
 * background work.
 */
package com.miterix.nightphotovideo;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device as a user has it: a back camera, mounted storage and the permissions granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        // FileProvider keeps its roots in a static cache, and each test has a new storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is private and static, so reflection is needed to reach and clear it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Clears cameras left by an earlier test, then adds one back camera, so each test starts
        // with exactly camera 0.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the public directory at external storage, so Pictures sits in this test's storage
        // folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Every camera added here reports a sensor orientation of 90.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    static MainActivity startCamera() {
        // setup() runs the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static File photoFolder() {
        // CameraTest compares this with the folder a capture lands in, so it assumes folder_name
        // resolves to NightCamera.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NightCamera");
    }

    static Camera camera(MainActivity activity) {
        // Two hops: the activity's mCamera object, then that object's mCameraInstance.
        return (Camera) field(field(activity, "mCamera"), "mCameraInstance");
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so an inherited or misspelled
            // field throws, and the catch turns it into an AssertionError that fails the test with
            // the cause.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idleFor(long millis) {
        // Moves the paused main looper's clock forward and runs every task due by then; idleFor(0)
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (AsyncTask, Timer, image loading) finish and its posts run. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 polls of 50 ms, about 5 s: the real sleep lets background threads progress,
        // and idle then runs what they posted to the main thread.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
