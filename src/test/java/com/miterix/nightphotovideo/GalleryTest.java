package com.miterix.nightphotovideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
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
    static final String URI = "content://com.miterix.nightphotovideo.provider/external/Pictures/NightCamera/";

    /** Camera thumbnail opens the gallery, newest first; a tap opens the viewer there; back closes. */
    @Test
    public void galleryListsNewestFirstAndOpensViewer() throws Exception {
        Activity g = gallery();
        for (int i = 0; i < 3; i++) assertEquals(i == 0 ? VISIBLE : GONE, item(g, i).findViewById(imgVideo).getVisibility());
        item(g, 1).performClick();
        Intent v = next(g);
        assertEquals(PhotoViewActivity.class.getName(), v.getComponent().getClassName());
        assertEquals(1, v.getIntExtra("pos", 0));
        click(g, btnBack);
        assertTrue(g.isFinishing());
    }

    /** Tap toggles the bars; share and edit take the shown photo; swiped to the video: share, play, no edit. */
    @Test
    public void viewerSwipesTogglesSharesEditsAndPlays() throws Exception {
        Activity p = viewer();
        drag(page(p), 0);
        assertEquals(GONE, p.findViewById(layBottom).getVisibility());
        shares(p, "3.jpg", "image/jpeg");
        click(p, btnEdit);
        Intent e = next(p);
        assertEquals(EditActivity.class.getName(), e.getComponent().getClassName());
        assertEquals(1, e.getIntExtra("pos", 0));

        drag(p.findViewById(viewPager), 150);
        ViewGroup video = (ViewGroup) page(p);
        click(p, btnEdit);
        assertNull(next(p));
        shares(p, "2.mp4", "video/mp4");
        video.getChildAt(1).performClick();
        Intent play = next(p);
        assertEquals(ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(URI + "2.mp4", play.getData().toString());
        drag(video.getChildAt(0), 0);
        assertEquals(VISIBLE, p.findViewById(layTop).getVisibility());
    }

    /** Delete asks first: cancel keeps the file, confirm removes it and its page; the last one closes the viewer. */
    @Test
    public void deleteAfterConfirmationClosesWhenEmpty() throws Exception {
        Activity p = viewer();
        View old = page(p);
        delete(p, button2);
        assertEquals(3, photoFolder().list().length);
        delete(p, button1);
        assertFalse(new File(photoFolder(), "3.jpg").exists());
        assertNotSame(old, page(p));
        shares(p, "1.jpg", "image/jpeg");
        delete(p, button1);
        assertFalse(p.isFinishing());
        delete(p, button1);
        assertTrue(p.isFinishing());
        assertEquals(0, photoFolder().list().length);
    }

    static Activity gallery() throws Exception {
        photoFolder().mkdirs();
        for (int i = 0; i < 3; i++) {
            File f = new File(photoFolder(), new String[]{"2.mp4", "3.jpg", "1.jpg"}[i]);
            try (OutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 20, ARGB_8888).compress(JPEG, 90, out);
            }
            f.setLastModified(9000 - i * 1000);
        }
        MainActivity main = startCamera();
        click(main, imgGallery);
        return open(GalleryActivity.class, main);
    }

    static Activity viewer() throws Exception {
        Activity g = gallery();
        item(g, 1).performClick();
        return open(PhotoViewActivity.class, g);
    }

    static <T extends Activity> T open(Class<T> c, Activity from) {
        return Robolectric.buildActivity(c, next(from)).setup().get();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static View item(Activity g, int i) {
        return ((RecyclerView) g.findViewById(recyclerView)).findViewHolderForAdapterPosition(i).itemView;
    }

    static View page(Activity p) {
        ViewGroup vp = p.findViewById(viewPager);
        for (int i = 0; ; i++) if (vp.getChildAt(i).getLeft() == vp.getScrollX()) return vp.getChildAt(i);
    }

    static void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20,
                i == 0 ? 0 : i == 5 ? 1 : 2, v.getWidth() / 2f + dx * (i / 5f - .5f), v.getHeight() / 2f, 0));
        idleFor(1000);
        v.computeScroll();
    }

    static void shares(Activity p, String name, String type) {
        click(p, btnShare);
        Intent c = next(p), send = c.getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_CHOOSER, c.getAction());
        assertEquals(ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(URI + name, send.getParcelableExtra(EXTRA_STREAM).toString());
    }

    static void delete(Activity p, int button) {
        click(p, btnDelete);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idleFor(100);
    }
}
