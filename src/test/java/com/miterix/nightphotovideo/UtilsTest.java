/*
 * Tests four helpers on their own. FilterAdjuster turns slider progress 0..100 into filter values,
 * FileManager keeps a newest-first list of photos and videos, RateAppHelper gates the rate dialog
 * on launches and days, and CameraHelper works out the preview orientation. FileManager is a
 * shared singleton reloaded from photoFolder() by initPhotosPaths, so the order of adds and
 * removes matters. RateAppHelper keeps its state in the "rate_app" shared preferences, which the
 * test rewrites to move time back and to reset the gate.
 */
package com.miterix.nightphotovideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Surface;

import com.miterix.nightphotovideo.utils.CameraHelper;
import com.miterix.nightphotovideo.utils.FileManager;
import com.miterix.nightphotovideo.utils.GPUImageFilterTools.FilterAdjuster;
import com.miterix.nightphotovideo.utils.RateAppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UtilsTest extends AppTestBase {

    @Test
    public void filterAdjusterGivesNeutralValuesAtDefaultsAndFullRangeAtEnds() {
        // Each filter starts away from its neutral value, so the asserts prove that adjust changed
        // it.
        GPUImageExposureFilter exposure = new GPUImageExposureFilter(1f);
        GPUImageSaturationFilter saturation = new GPUImageSaturationFilter(0f);
        GPUImageBrightnessFilter brightness = new GPUImageBrightnessFilter(1f);
        GPUImageContrastFilter contrast = new GPUImageContrastFilter(0f);
        GPUImageHueFilter hue = new GPUImageHueFilter(90f);
        GPUImageGammaFilter gamma = new GPUImageGammaFilter(1f);
        new FilterAdjuster(exposure).adjust(0);
        new FilterAdjuster(saturation).adjust(50);
        new FilterAdjuster(brightness).adjust(50);
        // Contrast is neutral at progress 25, saturation and brightness at 50, exposure and hue at
        // 0, and gamma at 100.
        new FilterAdjuster(contrast).adjust(25);
        new FilterAdjuster(hue).adjust(0);
        new FilterAdjuster(gamma).adjust(100);
        assertEquals(0f, exposure.getExposure(), 1e-4f);
        assertEquals(1f, saturation.getSaturation(), 1e-4f);
        assertEquals(0f, brightness.getBrightness(), 1e-4f);
        assertEquals(1f, contrast.getContrast(), 1e-4f);
        assertEquals(0f, hue.getHue(), 1e-4f);
        assertEquals(1f, gamma.getGamma(), 1e-4f);
        new FilterAdjuster(brightness).adjust(0);
        new FilterAdjuster(hue).adjust(100);
        // Brightness reaches −1 at progress 0, and hue reaches 360 at 100.
        assertEquals(-1f, brightness.getBrightness(), 1e-4f);
        assertEquals(360f, hue.getHue(), 1e-4f);
    }

    @Test
    public void fileManagerListsPhotosAndVideosNewestFirst() throws Exception {
        FileManager files = FileManager.getInstance();
        File older = create("1.jpg", 1000);
        File video = create("VID_1.mp4", 3000);
        File newer = create("2.jpg", 2000);
        // A text file is neither photo nor video, so it stays out of the list and the count is 3.
        create("notes.txt", 4000);
        files.initPhotosPaths();
        assertEquals(3, files.getCount());
        assertEquals(video.getPath(), files.getPath(0));
        assertEquals(newer.getPath(), files.getPath(1));
        assertEquals(older.getPath(), files.getPath(2));
        // Returns the newest photo, skipping the newer video, as a file Uri.
        assertEquals(Uri.fromFile(newer).toString(), files.getLastPhotoUri());
        File added = create("3.jpg", 500);
        // The added file goes to index 0 even though its time, 500, is the oldest.
        files.addPhoto(added);
        assertEquals(added.getPath(), files.getPath(0));
        // The list goes [3.jpg, VID_1, 2.jpg, 1.jpg] → [VID_1, 2.jpg, 1.jpg] → [VID_1, 1.jpg] →
        // [VID_1].
        files.remove(0);
        files.remove(1);
        files.remove(1);
        assertTrue(files.isVideo(0));
        // With only a video left there is no last photo.
        assertNull(files.getLastPhotoUri());
    }

    @Test
    public void rateDialogWaitsForLaunchesAndDaysAndStopsAfterNever() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // Ten launches within the first day show nothing.
        for (int i = 0; i < 10; i++) RateAppHelper.appLaunched(activity);
        assertNull(ShadowDialog.getLatestDialog());
        threeDaysAgo(activity);
        RateAppHelper.appLaunched(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button stops the dialog, so a later launch opens no new one.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        RateAppHelper.appLaunched(activity);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Clearing the preferences resets the gate.
        activity.getSharedPreferences("rate_app", 0).edit().clear().commit();
        RateAppHelper.appLaunched(activity);
        threeDaysAgo(activity);
        for (int i = 0; i < 5; i++) RateAppHelper.appLaunched(activity);
        // One launch and then five more with the start moved three days back make six launches
        // after the reset, and none of them shows a dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The seventh launch after the reset shows it.
        RateAppHelper.appLaunched(activity);
        Dialog rate = ShadowDialog.getLatestDialog();
        ((AlertDialog) rate).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void cameraOrientationFollowsFacingAndDisplayRotation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraHelper helper = new CameraHelper(activity);
        // There is no front camera at first; one is added at index 1.
        assertFalse(helper.hasFrontCamera());
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        assertTrue(helper.hasFrontCamera() && helper.hasBackCamera());
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 0));
        // At rotation 0 both cameras give 90.
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 1));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // At ROTATION_90 the back camera gives 0 and the front 180, so the result depends on both
        // the facing and the display rotation.
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(180, helper.getCameraDisplayOrientation(activity, 1));
    }

    private static void threeDaysAgo(Activity activity) {
        // Moves firstLaunch three days back so the day condition holds.
        activity.getSharedPreferences("rate_app", 0).edit()
                .putLong("firstLaunch", System.currentTimeMillis() - Duration.ofDays(3).toMillis()).commit();
    }

    private static File create(String name, long modified) throws Exception {
        File file = new File(photoFolder(), name);
        file.getParentFile().mkdirs();
        // Fails if the file already exists, so each name can be created only once per test.
        assertTrue(file.createNewFile());
        file.setLastModified(modified);
        return file;
    }
}
