/*
 * Tests the gallery and the full-screen viewer through real clicks and synthetic drags. gallery()
 * writes three files whose modification times put them in the order 2.mp4, 3.jpg, 1.jpg, then
 * starts the camera screen and follows its started intent into GalleryActivity. viewer() taps the
 * second item to reach PhotoViewActivity. next() takes intents from the shadow's queue of started
 * activities, and each share or view intent is compared as one string of action, type and data,
 * built on the content URI base in URI.
 */
package com.miterix.nightphotovideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import java.io.*;

import static android.R.id.*;
import static android.content.Intent.*;
import static android.graphics.Bitmap.CompressFormat.JPEG;
import static android.graphics.Bitmap.Config.ARGB_8888;
import static android.view.View.*;
import static com.miterix.nightphotovideo.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTestBase {
    static String URI = "content://com.miterix.nightphotovideo.provider/external/Pictures/NightCamera/";

    /** Opened from the camera: newest first (video badge); back closes it. */
    @Test
    public void galleryNewestFirstOpensViewer() throws Exception {
        Activity g = gallery();
        // Only item 0, the newest file 2.mp4, shows the video badge.
        for (int i = 0; i < 3; i++) assertEquals(i == 0 ? VISIBLE : GONE, item(g, i).findViewById(imgVideo).getVisibility());
        click(g, btnBack);
        assertTrue(g.isFinishing());
    }

    /** Viewer at the tapped photo: tap hides bars, share, edit; swiped to the video: share, play, no edit, tap. */
    @Test
    public void viewerTapShareEditSwipePlay() throws Exception {
        Activity p = viewer();
        drag(page(p), 0);
        assertEquals(GONE, p.findViewById(layBottom).getVisibility());
        shares(p, "3.jpg", "image/jpeg");
        click(p, btnEdit);
        // "pos" 1 matches the place of 3.jpg in the newest-first list.
        assertEquals(1, next(p, EditActivity.class).getIntExtra("pos", 0));
        // A 150 px drag to the right brings in the previous page, which is the video.
        drag(p.findViewById(viewPager), 150);
        ViewGroup v = (ViewGroup) page(p);
        click(p, btnEdit);
        // Pressing edit on a video starts nothing.
        assertNull(next(p));
        shares(p, "2.mp4", "video/mp4");
        v.getChildAt(1).performClick();
        Intent i = next(p);
        assertEquals(ACTION_VIEW + "video/mp4" + URI + "2.mp4", i.getAction() + i.getType() + i.getData());
        // Tapping the video page's first child brings back the bars that the earlier tap hid.
        drag(v.getChildAt(0), 0);
        assertEquals(VISIBLE, p.findViewById(layTop).getVisibility());
    }

    /** Delete: cancel keeps the file, confirm removes it and its page; the last closes. */
    @Test
    public void deleteAfterConfirmation() throws Exception {
        Activity p = viewer();
        View old = page(p);
        // button2 is the dialog's negative button and button1 its positive one.
        delete(p, button2);
        assertEquals(3, photoFolder().list().length);
        delete(p, button1);
        assertFalse(new File(photoFolder(), "3.jpg").exists());
        // After the deletion the pager shows a different page, the next file 1.jpg.
        assertNotSame(old, page(p));
        shares(p, "1.jpg", "image/jpeg");
        delete(p, button1);
        // The video is still there, so the viewer stays open.
        assertFalse(p.isFinishing());
        delete(p, button1);
        assertTrue(p.isFinishing());
    }

    static Activity gallery() throws Exception {
        photoFolder().mkdirs();
        for (int i = 0; i < 3; i++) {
            var f = new File(photoFolder(), new String[]{"2.mp4", "3.jpg", "1.jpg"}[i]);
            // Every file holds JPEG bytes, the .mp4 included; only the names and times differ.
            try (var o = new FileOutputStream(f)) { Bitmap.createBitmap(9, 9, ARGB_8888).compress(JPEG, 90, o); }
            // Sets times of 9000, 8000 and 7000 for indexes 0, 1 and 2.
            f.setLastModified(9000 - i * 1000);
        }
        Activity m = startCamera();
        click(m, imgGallery);
        return open(GalleryActivity.class, m);
    }

    static Activity viewer() throws Exception {
        Activity g = gallery();
        item(g, 1).performClick();
        return open(PhotoViewActivity.class, g);
    }

    static <T extends Activity> T open(Class<T> c, Activity a) { return Robolectric.buildActivity(c, next(a, c)).setup().get(); }
    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    static Intent next(Activity a, Class<?> c) {
        Intent i = next(a);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }
    static void click(Activity a, int id) { a.findViewById(id).performClick(); }
    static View item(Activity g, int i) { return ((ViewGroup) g.findViewById(recyclerView)).getChildAt(i); }

    static View page(Activity p) {
        ViewGroup g = p.findViewById(viewPager);
        // The current page is the child whose left edge equals the pager's scroll offset.
        for (int i = 0; ; i++) if (g.getChildAt(i).getLeft() == g.getScrollX()) return g.getChildAt(i);
    }

    static void drag(View v, float dx) {
        // Sends six events 20 ms apart: DOWN (action 0), four MOVEs (2), then UP (1). x runs from
        // centre − dx/2 to centre + dx/2, so dx 150 gives offsets −75, −45, −15, 15, 45, 75, and
        // dx 0 is a tap.
        for (int i = 0; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(0, i * 20,
                i == 0 ? 0 : i == 5 ? 1 : 2, v.getWidth() / 2f + dx * (i / 5f - .5f), v.getHeight() / 2f, 0));
        // Lets the pager's settling animation run, then applies the final scroll position.
        idleFor(1000);
        v.computeScroll();
    }

    static void shares(Activity p, String n, String t) {
        click(p, btnShare);
        // The share button starts a chooser, and the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent s = next(p).getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_SEND + t + URI + n, s.getAction() + s.getType() + s.getParcelableExtra(EXTRA_STREAM));
    }

    static void delete(Activity p, int b) {
        click(p, btnDelete);
        ShadowDialog.getLatestDialog().findViewById(b).performClick();
        // Gives the deletion and any page change time to run before the next step.
        idleFor(100);
    }
}
