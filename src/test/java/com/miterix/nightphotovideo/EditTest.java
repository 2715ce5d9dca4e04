package com.miterix.nightphotovideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miterix.nightphotovideo.utils.FileManager;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class EditTest extends AppTestBase {

    /** Viewer's "pos" opens that photo; a slider moves only its adjustment, reset restores it; save adds a photo. */
    @Test
    public void adjustResetAndSaveAsNewPhoto() throws Exception {
        EditActivity a = open().get();
        click(a, R.id.btnContrast);
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(80);
        assertArrayEquals(new float[]{0, 3.2f, 1, 0}, values(a), 1e-4f);
        click(a, R.id.btnBrightness);
        assertEquals(50, progress(a));
        click(a, R.id.btnContrast);
        assertEquals(80, progress(a));
        click(a, R.id.btnRefresh);
        assertEquals(25, progress(a));
        assertArrayEquals(new float[]{0, 1, 1, 0}, values(a), 1e-4f);

        click(a, R.id.btnSave);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(3, FileManager.getInstance().getCount());
        File saved = new File(FileManager.getInstance().getPath(0));
        assertEquals(photoFolder(), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        assertEquals(400, size(saved)[0]);
    }

    /** Crop opens the crop screen; its cancel keeps the picture, its Done shows the crop, also after recreation. */
    @Test
    public void cropShowsCroppedPictureAndSurvivesRecreation() throws Exception {
        ActivityController<EditActivity> c = open();
        EditActivity a = c.get();
        Object before = field(a, "sourceUri");
        click(a, R.id.btnCrop);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, started.requestCode);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertSame(before, field(a, "sourceUri"));

        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, started.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        View frame = root.getChildAt(1);
        frame.layout(0, 0, 400, 300);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Uri out = (Uri) field(a, "sourceUri");
        assertEquals(UCrop.getOutput(started.intent), out);
        assertArrayEquals(new int[]{300, 200}, size(new File(out.getPath())));
        assertEquals(300, shown(a).getWidth());

        click(a, R.id.btnHue);
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(40);
        a = c.recreate().get();
        assertTrue(a.findViewById(R.id.btnHue).isSelected());
        assertFalse(a.findViewById(R.id.btnBrightness).isSelected());
        assertEquals(40, progress(a));
        assertArrayEquals(new float[]{0, 1, 1, 144}, values(a), 1e-4f);
        assertEquals(out, field(a, "sourceUri"));
        assertEquals(300, shown(a).getWidth());
    }

    /** Two photos, the older (400x300) at "pos" 1, opened as the viewer opens the editor. */
    private static ActivityController<EditActivity> open() throws Exception {
        photoFolder().mkdirs();
        jpeg("new.jpg", 200, 100).setLastModified(2000);
        jpeg("old.jpg", 400, 300).setLastModified(1000);
        FileManager.getInstance().initPhotosPaths();
        return Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("pos", 1)).setup();
    }

    private static File jpeg(String name, int w, int h) throws Exception {
        File f = new File(photoFolder(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static int[] size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        return new int[]{o.outWidth, o.outHeight};
    }

    private static Bitmap shown(EditActivity a) {
        return ((BitmapDrawable) ((ImageView) field(a, "img")).getDrawable()).getBitmap();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static int progress(Activity a) {
        return ((SeekBar) a.findViewById(R.id.seekBar)).getProgress();
    }

    private static float[] values(EditActivity a) {
        java.util.List<GPUImageFilter> f = ((GPUImageFilterGroup) field(a, "mFilter")).getFilters();
        return new float[]{((GPUImageBrightnessFilter) f.get(0)).getBrightness(),
                ((GPUImageContrastFilter) f.get(1)).getContrast(),
                ((GPUImageSaturationFilter) f.get(2)).getSaturation(), ((GPUImageHueFilter) f.get(3)).getHue()};
    }
}
