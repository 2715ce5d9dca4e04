/*
 * Checks the app's start path and its camera permission flow. The first test follows the launcher
 * intent through SplashActivity to MainActivity, feeds the camera one preview frame, and renders
 * the decor view into a 480x800 PNG. The second denies CAMERA and follows MainActivity into
 * PermissionsActivity. It answers each request by calling onRequestPermissionsResult directly,
 * first with a denial and then, after btnAllow, with a grant. Activities are built from the
 * component names in started intents via activityClass.
 */
package com.miterix.nightphotovideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /** The README's start command: launcher, splash, camera screen, and a screenshot of it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherOpensTheCameraScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        assertTrue(splash instanceof SplashActivity);
        // The splash only moves on once SPLASH_DELAY of scheduler time has passed.
        idleFor(SplashActivity.SPLASH_DELAY);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = (MainActivity) Robolectric.buildActivity(activityClass(next), next).setup().get();
        Camera camera = camera(main);
        assertTrue(shadowOf(camera).isPreviewing());
        // Passes one 640x480 frame at 12 bits per pixel, the size of a YUV 4:2:0 preview buffer:
        // 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);

        View screen = main.getWindow().getDecorView();
        // The decor view has no size until it is measured and laid out with exact specs.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and its folders are created before
        // writing.
        File png = new File("target/screenshots/camera-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the camera screen: " + png);
    }

    @Test
    public void cameraPermissionIsAskedUntilGranted() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = startCamera();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric does not deliver the result by itself, so the test calls the callback with
        // the answer it wants.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(permissions.isFinishing());
        // After a denial the latest started intent has no component, so it opens no app screen,
        // and the explanation text is shown.
        assertNull(lastStarted(permissions).getComponent());
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.txtPermission).getVisibility());

        permissions.findViewById(R.id.btnAllow).performClick();
        // Allow must issue a new request; the assignment also keeps that request for the grant
        // below.
        assertNotSame(request, request = shadowOf(permissions).getLastRequestedPermission());
        // Grants the permission in the shadow app as well as in the callback's result, so any
        // later check also sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(permissions.isFinishing());
        assertEquals(MainActivity.class.getName(), lastStarted(permissions).getComponent().getClassName());
    }

    private static Intent lastStarted(Activity activity) {
        Intent last = null;
        // Drains the queue of started intents and returns the last one, or null if none were
        // started.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked, so the named component must be an Activity subclass.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
