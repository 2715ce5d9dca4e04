/*
 * Robolectric tests of MainActivity's camera screen: capture, permission handling, recording,
 * focus modes, filter chains, torch, camera switching, refresh, touch focus and zoom, turning
 * controls and the settings menu. They use AppTestBase's single back camera and fire preview and
 * autofocus callbacks through the camera shadow, reading private state by reflection.
 */
package com.miterix.nightphotovideo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miterix.nightphotovideo.utils.FileManager;
import com.miterix.nightphotovideo.widgets.RotateImageViewN;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraTest extends AppTestBase {

    @Test
    public void captureSavesThePreviewFrameAndShowsTheThumbnail() throws Exception {
        MainActivity main = startCamera();
        Camera camera = camera(main);
        // A frame of 640 * 480 * 3 / 2 = 460,800 bytes, the size of one 640x480 frame at 12 bits
        // per pixel as in the NV21 preview format.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        main.findViewById(R.id.btnCapture).performClick();
        // The test fires a successful autofocus result itself, since the capture is expected to
        // follow it.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // Saving happens off the main thread, so the test polls until the file list holds one
        // entry.
        waitFor(() -> FileManager.getInstance().getCount() == 1);
        File photo = new File(FileManager.getInstance().getPath(0));
        assertEquals(photoFolder(), photo.getParentFile());
        // The name must be digits only before .jpg, and the file must not be empty.
        assertTrue(photo.getName().matches("\\d+\\.jpg") && photo.length() > 0);
        RotateImageViewN thumbnail = main.findViewById(R.id.imgGallery);
        // The thumbnail loads asynchronously, so it too is polled for.
        waitFor(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void storagePermissionRetriesOrShowsTheInfoPanel() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startCamera();
        main.findViewById(R.id.btnCapture).performClick();
        // With storage denied, the capture asks for the permission with request code 100.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        View info = main.findViewById(R.id.layInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(main.getString(R.string.capture_permission), ((TextView) main.findViewById(R.id.txtInfo)).getText());
        // Back closes the info panel instead of finishing the activity.
        main.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
        assertFalse(main.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, 1 s of looper time lets the retried capture reach its autofocus
        // request.
        idleFor(1000);
        assertTrue(shadowOf(camera(main)).hasRequestedAutoFocus());

        // Request code 200 covers audio; its denial shows the recording text in the same panel.
        main.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.record_permission), ((TextView) main.findViewById(R.id.txtInfo)).getText());
        // Turn on opens this app's details page in system settings and hides the panel.
        main.findViewById(R.id.btnTurnOn).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void recordingTogglesWithTimerAndListsTheVideo() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Camera camera = camera(main);
        // Switches to video mode first so the record button is showing.
        main.findViewById(R.id.layChangeCameraType).performClick();
        main.findViewById(R.id.btnRecord).performClick();
        // While recording, the gallery and filter buttons are disabled.
        assertFalse(main.findViewById(R.id.imgGallery).isEnabled());
        assertFalse(main.findViewById(R.id.btnGreen).isEnabled());
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        TextView duration = main.findViewById(R.id.txtDuration);
        // The timer ticks once a second, and the first tick shows 00:01.
        waitFor(() -> "00:01".contentEquals(duration.getText()));
        // 3721 s is 1 h 2 min 1 s; the next tick makes it 3722, shown as 01:02:02 with an hours
        // field.
        main.duration = 3721;
        waitFor(() -> "01:02:02".contentEquals(duration.getText()));
        main.findViewById(R.id.btnRecord).performClick();
        File video = new File(FileManager.getInstance().getPath(0));
        // Video names are VID_, an 8-digit date, an underscore, a 6-digit time and .mp4.
        assertTrue(video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4") && video.length() > 0);
        assertTrue(FileManager.getInstance().isVideo(0));
        assertTrue(main.findViewById(R.id.imgGallery).isEnabled());
        assertEquals(View.GONE, duration.getVisibility());
        // Leaving the app mid-recording ends it as the record button would.
        main.findViewById(R.id.btnRecord).performClick();
        // Pausing mid-recording ends the recording, so the gallery is enabled again after resume.
        controller.pause().resume();
        assertTrue(main.findViewById(R.id.imgGallery).isEnabled());
        // A new recording can start after resume and disables the gallery again.
        main.findViewById(R.id.btnRecord).performClick();
        assertFalse(main.findViewById(R.id.imgGallery).isEnabled());
    }

    @Test
    public void modeSwitchSetsTheFocusModeAndButtons() {
        MainActivity main = startCamera();
        Camera camera = camera(main);
        Camera.Parameters parameters = camera.getParameters();
        // Gives the shadow camera three focus modes so the mode switch has something to choose
        // from.
        shadowOf(parameters).setSupportedFocusModes("auto", "continuous-picture", "continuous-video");
        camera.setParameters(parameters);
        View mode = main.findViewById(R.id.layChangeCameraType);
        mode.performClick();
        assertTrue(mode.isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRecord).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnCapture).getVisibility());
        // Video mode picks continuous-video, and photo mode picks continuous-picture.
        assertEquals("continuous-video", camera.getParameters().getFocusMode());
        mode.performClick();
        assertEquals("continuous-picture", camera.getParameters().getFocusMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnCapture).getVisibility());
    }

    @Test
    public void filterChainsFollowTheButtonsAndSliders() {
        MainActivity main = startCamera();
        SeekBar exposure = main.findViewById(R.id.seekBarExposure);
        SeekBar color = main.findViewById(R.id.seekBarColor);
        // Exposure 50 maps to 1.5 on 0 to 3, and colour 100 maps to saturation 2 on 0 to 2; in
        // colour mode the chain starts exposure, saturation.
        exposure.setProgress(50);
        color.setProgress(100);
        List<GPUImageFilter> chain = chain(main);
        assertEquals(1.5f, ((GPUImageExposureFilter) chain.get(0)).getExposure(), 0.001f);
        assertEquals(2f, ((GPUImageSaturationFilter) chain.get(1)).getSaturation(), 0.001f);

        main.findViewById(R.id.btnGreen).performClick();
        assertTrue(main.findViewById(R.id.btnGreen).isSelected());
        assertFalse(main.findViewById(R.id.btnColorCamera).isSelected());
        assertEquals(View.GONE, main.findViewById(R.id.layColor).getVisibility());
        chain = chain(main);
        // Green mode builds four filters with exposure second, and the same slider still drives
        // it: 100 gives 3.
        assertEquals(4, chain.size());
        assertEquals(1.5f, ((GPUImageExposureFilter) chain.get(1)).getExposure(), 0.001f);
        exposure.setProgress(100);
        assertEquals(3f, ((GPUImageExposureFilter) chain.get(1)).getExposure(), 0.001f);

        main.findViewById(R.id.btnColorCamera).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layColor).getVisibility());
        // Going back to colour mode carries the exposure of 3 into the new chain's first filter.
        assertEquals(3f, ((GPUImageExposureFilter) chain(main).get(0)).getExposure(), 0.001f);
    }

    @Test
    public void flashTorchTogglesOrToastsWithoutFlash() {
        MainActivity main = startCamera();
        main.findViewById(R.id.btnFlash).performClick();
        // Without the flash feature the button only shows a toast.
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());

        // A fresh activity is started after the feature is enabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        main = startCamera();
        TextView text = main.findViewById(R.id.txtFlash);
        main.findViewById(R.id.btnFlash).performClick();
        assertEquals("torch", camera(main).getParameters().getFlashMode());
        // The text is compared exactly, including the trailing space in "ON ".
        assertEquals("ON ", text.getText().toString());
        // Tapping the flash text turns the torch back off.
        text.performClick();
        assertEquals("off", camera(main).getParameters().getFlashMode());
        assertEquals("OFF", text.getText().toString());
    }

    @Test
    public void switchCameraNeedsBothAndOpensTheOther() {
        // With only the back camera, the switch button is invisible.
        assertEquals(View.INVISIBLE, startCamera().findViewById(R.id.btnSwitchCamera).getVisibility());
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        MainActivity main = startCamera();
        Camera back = camera(main);
        View button = main.findViewById(R.id.btnSwitchCamera);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Switching releases the open camera, opens id 1 and restarts the preview; a second click
        // goes back to id 0.
        button.performClick();
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(main)).isPreviewing());
        button.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void refreshReopensTheCameraWithDefaults() {
        MainActivity main = startCamera();
        Camera before = camera(main);
        SeekBar exposure = main.findViewById(R.id.seekBarExposure);
        SeekBar color = main.findViewById(R.id.seekBarColor);
        exposure.setProgress(80);
        color.setProgress(10);
        // Refresh opens a new camera and resets the sliders to 0 and 50, so the filters return to
        // exposure 0 and saturation 1.
        main.findViewById(R.id.btnRefresh).performClick();
        assertTrue(shadowOf(before).isReleased());
        assertNotSame(before, camera(main));
        assertEquals(0, exposure.getProgress());
        assertEquals(50, color.getProgress());
        assertEquals(0f, ((GPUImageExposureFilter) chain(main).get(0)).getExposure(), 0.001f);
        assertEquals(1f, ((GPUImageSaturationFilter) chain(main).get(1)).getSaturation(), 0.001f);
    }

    @Test
    public void tapFocusesAndPinchZooms() {
        MainActivity main = startCamera();
        Camera camera = camera(main);
        Camera.Parameters parameters = camera.getParameters();
        // Zoom support is given through raw parameter strings, with a maximum of 10 steps.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "10");
        camera.setParameters(parameters);
        GPUImageView preview = (GPUImageView) field(main, "mGPUImageView");
        // A single-pointer down then up at the same spot counts as a tap: the focus marker shows
        // and autofocus is requested.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 100, 200));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 100, 200));
        View marker = main.findViewById(R.id.imgFocus);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // A failed focus swaps the marker to focus_failed, and 1 s later it hides.
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        assertEquals(R.drawable.focus_failed,
                shadowOf(((android.widget.ImageView) marker).getDrawable()).getCreatedFromResId());
        idleFor(1000);
        assertEquals(View.GONE, marker.getVisibility());

        // A two-pointer move zooms one step, from 0 to 1.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 100, 200));
        assertEquals(1, camera.getParameters().getZoom());
    }

    @Test
    public void controlsTurnWithTheDevice() {
        MainActivity main = startCamera();
        OrientationEventListener listener = (OrientationEventListener) field(main, "myOrientationEventListener");
        // Device angles snap to the nearest quarter turn: 100 gives 90, 250 gives 270 and 10 gives
        // 0.
        listener.onOrientationChanged(100);
        RotateImageViewN green = main.findViewById(R.id.btnGreen);
        assertEquals(90, green.getTargetDegree());
        // 400 ms covers the image views' 333 ms quarter turn, and text controls turn through View
        // rotation to -90.
        idleFor(400);
        assertEquals(-90f, main.findViewById(R.id.txtFlash).getRotation(), 0.01f);
        listener.onOrientationChanged(250);
        assertEquals(270, green.getTargetDegree());
        listener.onOrientationChanged(10);
        assertEquals(0, green.getTargetDegree());
    }

    @Test
    public void settingsMenuSendsMailOrSharesTheApp() {
        MainActivity main = startCamera();
        // Menu item 0 builds a mail intent, and item 1 a share chooser whose text links to this
        // package.
        Intent mail = pickMenuItem(main, 0);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertNotNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent chooser = pickMenuItem(main, 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app.getPackageName()));
    }

    private static Intent pickMenuItem(MainActivity main, int position) {
        main.findViewById(R.id.btnSettings).performClick();
        // Lets the popup appear before its list is searched for.
        idleFor(100);
        ListView list = findList(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView());
        // Clicks the row as the list would, passing the child view, its position and its id.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return shadowOf(main).getNextStartedActivity();
    }

    private static ListView findList(View view) {
        // Depth-first search through the view tree; null when no ListView is found.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<GPUImageFilter> chain(MainActivity main) {
        // Reads the activity's active filter, which must be a GPUImageFilterGroup for the cast.
        return ((GPUImageFilterGroup) field(main, "mFilter")).getFilters();
    }

    private static MotionEvent touch(int action, int pointers, float x, float y) {
        // Pointer i gets id i and sits 100 * i pixels right of x at the same y, so two pointers
        // start 100 px apart.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + i * 100;
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; the trailing arguments set meta state, buttons, x and
        // y precision 1, device, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
