/*
 * Drives the photo editor end to end under Robolectric with native graphics, so JPEGs are really
 * encoded and decoded. open() writes two photos, lists them newest first through FileManager and
 * starts EditActivity at "pos" 1, which is the older 400x300 one. The tests press buttons, move
 * the one shared seekBar, and read back the private filter group and source Uri through field.
 * values() reads the group's four filters so the slider arithmetic can be checked: contrast 80
 * gives 3.2 and 25 gives 1, and hue 40 gives 144.
 */
package com.miterix.nightphotovideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.miterix.nightphotovideo.utils.FileManager;
import com.yalantis.ucrop.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.*;

import jp.co.cyberagent.android.gpuimage.*;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest extends AppTestBase {

    /** A slider moves only the selected adjustment, reset restores it; save adds a new photo. */
    @Test
    public void adjustResetAndSaveAsNewPhoto() throws Exception {
        var a = open().get();
        click(a, R.id.btnContrast);
        bar(a).setProgress(80);
        // Contrast progress 80 maps to 80 × 0.04 = 3.2, while brightness, saturation and hue stay
        // neutral.
        assertArrayEquals(new float[]{0, 3.2f, 1, 0}, values(a), 1e-4f);
        click(a, R.id.btnBrightness);
        // Switching to brightness shows that adjustment's own stored progress, the neutral 50, not
        // the 80 left on the bar.
        assertEquals(50, bar(a).getProgress());
        click(a, R.id.btnContrast);
        assertEquals(80, bar(a).getProgress());
        click(a, R.id.btnRefresh);
        // Refresh puts contrast back to 25, which maps to the neutral value 1.
        assertEquals(25, bar(a).getProgress());
        assertArrayEquals(new float[]{0, 1, 1, 0}, values(a), 1e-4f);
        click(a, R.id.btnSave);
        waitFor(a::isFinishing);
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        // Two photos from open() plus the saved one; index 0 holds the newest file, which is the
        // new photo.
        assertEquals(3, FileManager.getInstance().getCount());
        var saved = new File(FileManager.getInstance().getPath(0));
        assertEquals(photoFolder(), saved.getParentFile());
        // The saved file keeps the 400 px width of the opened photo.
        assertEquals(400, size(saved)[0]);
    }

    /** Cancelled crop keeps the picture, Done shows the crop; recreation keeps it and the sliders. */
    @Test
    public void cropAndRecreate() throws Exception {
        var c = open();
        var a = c.get();
        // Kept so the test can check by identity that a cancelled crop leaves the very same Uri
        // object.
        var before = field(a, "sourceUri");
        click(a, R.id.btnCrop);
        var started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, started.requestCode);
        // A cancel with null data must not touch sourceUri.
        shadowOf(a).receiveResult(started.intent, RESULT_CANCELED, null);
        assertSame(before, field(a, "sourceUri"));
        // The real uCrop screen is built from the intent the editor sent, so its output goes to
        // the Uri named in that intent.
        var crop = Robolectric.buildActivity(UCropActivity.class, started.intent).setup().get();
        var root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        var frame = root.getChildAt(1);
        // Gives the crop frame a 400x300 size before it is touched, since a view never laid out
        // under Robolectric has zero size.
        frame.layout(0, 0, 400, 300);
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        // Hands uCrop's own result code and data back to the editor, as the platform would.
        shadowOf(a).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Uri out = (Uri) field(a, "sourceUri");
        assertEquals(UCrop.getOutput(started.intent), out);
        // The crop is written as a 300x200 JPEG, and the editor then shows a 300 px wide bitmap.
        assertArrayEquals(new int[]{300, 200}, size(new File(out.getPath())));
        assertEquals(300, shown(a));
        click(a, R.id.btnHue);
        bar(a).setProgress(40);
        // After recreation the selected button, the progress, the hue of 40 × 3.6 = 144 and the
        // cropped Uri must all survive.
        a = c.recreate().get();
        assertTrue(a.findViewById(R.id.btnHue).isSelected());
        assertEquals(40, bar(a).getProgress());
        assertArrayEquals(new float[]{0, 1, 1, 144}, values(a), 1e-4f);
        assertEquals(out, field(a, "sourceUri"));
        assertEquals(300, shown(a));
    }

    /** A photo deleted before the editor opens closes the editor with a message. */
    @Test
    public void missingPhotoClosesTheEditor() throws Exception {
        photoFolder().mkdirs();
        jpeg("o.jpg", 400, 300);
        FileManager.getInstance().initPhotosPaths();
        new File(photoFolder(), "o.jpg").delete();
        // "pos" 0 still points at o.jpg in the list, but the file is gone, so loading it fails.
        var a = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("pos", 0)).setup().get();
        assertTrue(a.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
    }

    /** Photos 200x100 (newest) and 400x300; opened at "pos" 1 as the viewer does. */
    static ActivityController<EditActivity> open() throws Exception {
        photoFolder().mkdirs();
        // The later modification time puts n.jpg first, so "pos" 1 is o.jpg at 400x300.
        jpeg("n.jpg", 200, 100).setLastModified(2000);
        jpeg("o.jpg", 400, 300).setLastModified(1000);
        FileManager.getInstance().initPhotosPaths();
        return Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("pos", 1)).setup();
    }

    /**
     * Compresses a black ARGB bitmap as JPEG at quality 90 and returns the file, so callers can
     * set its modification time.
     */
    static File jpeg(String name, int w, int h) throws IOException {
        File f = new File(photoFolder(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static int[] size(File f) {
        var o = new BitmapFactory.Options();
        // Reads only the header, so width, height and MIME type come back without decoding any
        // pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        // Also fails the test if a saved or cropped file is not a JPEG.
        assertEquals("image/jpeg", o.outMimeType);
        return new int[]{o.outWidth, o.outHeight};
    }

    static int shown(EditActivity a) {
        // Returns the width of the bitmap the editor's ImageView is drawing right now.
        return ((BitmapDrawable) ((ImageView) field(a, "img")).getDrawable()).getBitmap().getWidth();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static SeekBar bar(Activity a) {
        return a.findViewById(R.id.seekBar);
    }

    static float[] values(EditActivity a) {
        // Casts by index, so the group must hold brightness, contrast, saturation and hue in that
        // order or this throws ClassCastException.
        var f = ((GPUImageFilterGroup) field(a, "mFilter")).getFilters();
        return new float[]{((GPUImageBrightnessFilter) f.get(0)).getBrightness(),
                ((GPUImageContrastFilter) f.get(1)).getContrast(),
                ((GPUImageSaturationFilter) f.get(2)).getSaturation(), ((GPUImageHueFilter) f.get(3)).getHue()};
    }
}
