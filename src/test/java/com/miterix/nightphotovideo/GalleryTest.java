package com.miterix.nightphotovideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miterix.nightphotovideo.utils.FileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static android.content.DialogInterface.*;
import static android.content.Intent.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTestBase {

    /** Camera thumbnail opens the gallery, newest first (video badge); a tap opens the viewer there; back closes. */
    @Test
    public void galleryListsNewestFirstAndOpensViewer() throws Exception {
        GalleryActivity g = gallery();
        RecyclerView rv = g.findViewById(R.id.recyclerView);
        assertEquals(3, rv.getAdapter().getItemCount());
        int[] badge = {VISIBLE, GONE, GONE};
        for (int i = 0; i < 3; i++)
            assertEquals(badge[i], rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgVideo).getVisibility());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(g).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("pos", -1));
        g.findViewById(R.id.btnBack).performClick();
        assertTrue(g.isFinishing());
    }

    /** At the tapped photo: tap toggles bars, share/edit use it; a swipe to the video: play, no edit. */
    @Test
    public void viewerSwipesTogglesSharesEditsAndPlays() throws Exception {
        PhotoViewActivity p = viewer(1);
        View top = p.findViewById(R.id.layTop);
        drag(page(p), 0);
        assertEquals(GONE, top.getVisibility());
        assertEquals(GONE, p.findViewById(R.id.layBottom).getVisibility());
        drag(page(p), 0);
        assertEquals(VISIBLE, top.getVisibility());
        assertShares(p, "3.jpg", "image/jpeg");
        p.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("pos", -1));

        ViewPager vpx = p.findViewById(R.id.viewPager);
        System.out.println("DBG before " + vpx.getCurrentItem() + " w=" + vpx.getWidth() + " sx=" + vpx.getScrollX());
        for (int i = 0; i < vpx.getChildCount(); i++) System.out.println("DBG child " + vpx.getChildAt(i) + " l=" + vpx.getChildAt(i).getLeft());
        drag(p.findViewById(R.id.viewPager), 150);
        System.out.println("DBG after " + vpx.getCurrentItem() + " sx=" + vpx.getScrollX());
        ViewGroup video = (ViewGroup) page(p);
        p.findViewById(R.id.btnEdit).performClick();
        assertNull(shadowOf(p).getNextStartedActivity());
        assertShares(p, "2.mp4", "video/mp4");
        video.getChildAt(1).performClick();
        Intent play = shadowOf(p).getNextStartedActivity();
        assertEquals(ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(uri("2.mp4"), play.getData().toString());
        drag(video.getChildAt(0), 0);
        assertEquals(GONE, top.getVisibility());
    }

    /** Delete asks first: cancel keeps the file, confirm removes it and the item; the last one closes the viewer. */
    @Test
    public void deleteAfterConfirmationClosesWhenEmpty() throws Exception {
        PhotoViewActivity p = viewer(1);
        File shown = new File(photoFolder(), "3.jpg");
        delete(p, BUTTON_NEGATIVE);
        assertTrue(shown.exists());
        delete(p, BUTTON_POSITIVE);
        assertFalse(shown.exists());
        assertEquals(2, FileManager.getInstance().getCount());
        assertEquals(2, ((ViewPager) p.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertShares(p, "1.jpg", "image/jpeg");
        delete(p, BUTTON_POSITIVE);
        assertFalse(p.isFinishing());
        delete(p, BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
        assertEquals(0, photoFolder().list().length);
    }

    private static GalleryActivity gallery() throws Exception {
        java.lang.reflect.Field c = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        c.setAccessible(true);
        ((java.util.Map<?, ?>) c.get(null)).clear();
        photoFolder().mkdirs();
        String[] names = {"2.mp4", "3.jpg", "1.jpg"};
        for (int i = 0; i < 3; i++) {
            File f = new File(photoFolder(), names[i]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            f.setLastModified(9000 - i * 1000);
        }
        MainActivity main = startCamera();
        main.findViewById(R.id.imgGallery).performClick();
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idleFor(100);
        return g;
    }

    private static PhotoViewActivity viewer(int pos) throws Exception {
        GalleryActivity g = gallery();
        ((RecyclerView) g.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(pos).itemView.performClick();
        PhotoViewActivity p = Robolectric.buildActivity(PhotoViewActivity.class,
                shadowOf(g).getNextStartedActivity()).setup().get();
        idleFor(100);
        return p;
    }

    private static View page(PhotoViewActivity p) {
        ViewPager vp = p.findViewById(R.id.viewPager);
        for (int i = 0; i < vp.getChildCount(); i++)
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) return vp.getChildAt(i);
        throw new AssertionError();
    }

    /** A touch across the view by dx pixels (0: a tap). */
    private static void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f - dx / 2, y = v.getHeight() / 2f;
        for (int i = 0; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? 0 : i == 5 ? 1 : 2, x + dx * i / 5, y, 0));
        idleFor(1000);
        v.computeScroll();
    }

    private static void assertShares(PhotoViewActivity p, String name, String type) {
        p.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(uri(name), send.getParcelableExtra(EXTRA_STREAM).toString());
    }

    private static String uri(String name) {
        return "content://com.miterix.nightphotovideo.provider/external/Pictures/NightCamera/" + name;
    }

    private static void delete(PhotoViewActivity p, int button) {
        p.findViewById(R.id.btnDelete).performClick();
        idleFor(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idleFor(100);
    }
}
