/*
 * Pages through FileManager's items in a ViewPager, opening at the "pos" extra: photos as zoomable
 * PhotoViews, videos as a still frame with a play button that hands the file to an outside player.
 * Share, edit and delete act on the pager's current item; delete asks first, then removes the
 * file, the FileManager entry and the MediaStore row. Because the adapter reports every page as
 * changed, notifyDataSetChanged after a delete or an edit rebuilds all pages from FileManager.
 * Tapping a page toggles the top and bottom bars together.
 */
package com.miterix.nightphotovideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.miterix.nightphotovideo.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Swipes through the app's photos and videos from the "pos" extra, with share, edit and delete.
 */
public class PhotoViewActivity extends AppCompatActivity {

    /**
     * Passed to FileProvider.getUriForFile, which throws IllegalArgumentException unless a
     * provider with this authority is declared and covers the file's path.
     */
    private static final String AUTHORITY = "com.miterix.nightphotovideo.provider";
    /**
     * Tags the editor launch so onActivityResult can tell its result apart.
     */
    private static final int REQUEST_EDIT = 1;

    private ViewPager viewPager;
    private SamplePagerAdapter adapter;
    private View layTop;
    private View layBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        layTop = findViewById(R.id.layTop);
        layBottom = findViewById(R.id.layBottom);
        viewPager = findViewById(R.id.viewPager);
        adapter = new SamplePagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Without the extra the pager starts at 0; false jumps straight to the page instead of
        // scrolling through the ones before it.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0), false);
        findViewById(R.id.btnBack).setOnClickListener(new PhotoViewActivityBackClickListener(this));
        findViewById(R.id.btnShare).setOnClickListener(new PhotoViewActivityShareClickListener(this));
        findViewById(R.id.btnEdit).setOnClickListener(new PhotoViewActivityEditClickListener(this));
        findViewById(R.id.btnDelete).setOnClickListener(new PhotoViewActivityDeleteClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor has already listed the saved photo first in FileManager.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            // The pages are rebuilt first, then the pager jumps to index 0 where the new photo
            // sits.
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0, false);
        }
    }

    private void toggleBars() {
        // Both bars follow the top bar's state, e.g. a visible top bar gives GONE for both, so
        // they cannot drift apart.
        int visibility = layTop.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        layTop.setVisibility(visibility);
        layBottom.setVisibility(visibility);
    }

    private Uri contentUri(String path) {
        return FileProvider.getUriForFile(this, AUTHORITY, new File(path));
    }

    private void delete() {
        // The negative button has no listener and only dismisses; only the positive one reaches
        // onDeleteConfirmed.
        new AlertDialog.Builder(this)
                .setMessage(R.string.gallery_delete_confirm)
                .setPositiveButton(R.string.gallery_delete, new PhotoViewActivityDialogClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    static void onBackClick(PhotoViewActivity activity, View view) {
        activity.finish();
    }

    static void onShareClick(PhotoViewActivity activity, View view) {
        // The shared item is whichever page is showing when the button is tapped.
        int position = activity.viewPager.getCurrentItem();
        FileManager fileManager = FileManager.getInstance();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A content URI from the FileProvider rather than a file path; the read flag below lets
        // the chosen app open it.
        intent.putExtra(Intent.EXTRA_STREAM, activity.contentUri(fileManager.getPath(position)));
        // Videos are labelled as MP4 and everything else as JPEG.
        intent.setType(fileManager.isVideo(position) ? "video/mp4" : "image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.gallery_share)));
    }

    /** Only photos can be edited; for a video the button does nothing. */
    static void onEditClick(PhotoViewActivity activity, View view) {
        int position = activity.viewPager.getCurrentItem();
        if (FileManager.getInstance().isVideo(position)) return;
        Intent intent = new Intent(activity, EditActivity.class);
        // The editor receives the same FileManager index that the pager shows.
        intent.putExtra("pos", position);
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }

    static void onDeleteClick(PhotoViewActivity activity, View view) {
        activity.delete();
    }

    /** Deletes the shown item's file, list entry and MediaStore row; closes when none is left. */
    static void onDeleteConfirmed(PhotoViewActivity activity, DialogInterface dialog, int which) {
        int position = activity.viewPager.getCurrentItem();
        FileManager fileManager = FileManager.getInstance();
        // Path and table are read before remove, since afterwards this index refers to the next
        // item.
        String path = fileManager.getPath(position);
        Uri table = fileManager.isVideo(position)
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        new File(path).delete();
        fileManager.remove(position);
        try {
            // The row is found by the stored file path in the _data column of the images or videos
            // table chosen above.
            activity.getContentResolver().delete(table, "_data=?", new String[]{path});
        } catch (SecurityException e) {
            // A row the app does not own (or, under Robolectric, no row) refuses the delete.
            e.printStackTrace();
        }
        // With 3 items, deleting index 2 leaves 2 and the pager clamps its current item to 1;
        // deleting the only item leaves 0 and the activity closes instead of showing an empty
        // pager.
        if (fileManager.getCount() == 0) {
            activity.finish();
        } else {
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh page view for each position from FileManager and holds no list of its own.
     */
    static class SamplePagerAdapter extends PagerAdapter {
        private final PhotoViewActivity activity;

        SamplePagerAdapter(PhotoViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return FileManager.getInstance().getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity is
            // enough.
            return view == object;
        }

        /** Every page is rebuilt after a change, as items shift on delete or edit. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String path = FileManager.getInstance().getPath(position);
            View page;
            if (FileManager.getInstance().isVideo(position)) {
                // The video's picture (Universal Image Loader takes a frame) with a play button.
                FrameLayout frame = new FrameLayout(activity);
                ImageView picture = new ImageView(activity);
                ImageLoader.getInstance().displayImage("file://" + path, picture);
                // The still frame toggles the bars on a plain click, as a PhotoView page does on a
                // photo tap.
                picture.setOnClickListener(new SamplePagerAdapterPictureClickListener(this));
                ImageView play = new ImageView(activity);
                play.setImageResource(R.drawable.ic_play);
                play.setContentDescription(activity.getString(R.string.gallery_play));
                // The play button carries its file path in its tag, which onPlayClick reads back.
                play.setTag(path);
                play.setOnClickListener(new SamplePagerAdapterPlayClickListener(this));
                // 72 dp converted to pixels, e.g. density 2.0 gives 144 px, so the button keeps
                // the same physical size on every screen.
                int size = Math.round(72 * activity.getResources().getDisplayMetrics().density);
                frame.addView(picture);
                frame.addView(play, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
                page = frame;
            } else {
                PhotoView photoView = new PhotoView(activity);
                ImageLoader.getInstance().displayImage("file://" + path, photoView);
                photoView.setOnPhotoTapListener(new SamplePagerAdapterPhotoTapListener(this));
                page = photoView;
            }
            // The page fills the pager in both directions.
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView((View) object);
        }

        /**
         * The tap coordinates are ignored; any tap on the photo toggles the bars.
         */
        static void onPhotoTap(SamplePagerAdapter adapter, ImageView view, float x, float y) {
            adapter.activity.toggleBars();
        }

        static void onPictureClick(SamplePagerAdapter adapter, View view) {
            adapter.activity.toggleBars();
        }

        /** Plays the video, whose path is the button's tag, in the system player. */
        static void onPlayClick(SamplePagerAdapter adapter, View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The tagged path becomes a FileProvider content URI, and the read flag lets the
            // player open it.
            intent.setDataAndType(adapter.activity.contentUri((String) view.getTag()), "video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            adapter.activity.startActivity(intent);
        }
    }
}
