/*
 * Shows every item FileManager lists as a three-column grid of thumbnails, with a play mark on
 * videos. The adapter keeps no copy of the list: it asks the FileManager singleton for count, path
 * and type on each bind, so onResume only has to call notifyDataSetChanged to pick up changes.
 * Each cell carries its position in its tag, and a tap sends that position to PhotoViewActivity as
 * the "pos" extra.
 */
package com.miterix.nightphotovideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miterix.nightphotovideo.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The app's photos and videos in a 3-column grid, newest first; a tap opens the viewer there.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Created in onCreate and refreshed in onResume, which the lifecycle runs after onCreate, so
     * it is set by then.
     */
    private GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViewById(R.id.btnBack).setOnClickListener(new GalleryActivityBackClickListener(this));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GalleryAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The viewer may have deleted items or the editor added one.
        adapter.notifyDataSetChanged();
    }

    /**
     * Finishing closes the gallery; the clicked view is not used.
     */
    static void onBackClick(GalleryActivity activity, View view) {
        activity.finish();
    }

    static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {
        private final GalleryActivity activity;

        GalleryAdapter(GalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            FileManager fileManager = FileManager.getInstance();
            // Universal Image Loader shows a frame for a video file.
            ImageLoader.getInstance().displayImage("file://" + fileManager.getPath(position), holder.imgItem);
            // Holders are recycled between photos and videos, so the play mark is set on every
            // bind, not only shown for videos.
            holder.imgVideo.setVisibility(fileManager.isVideo(position) ? View.VISIBLE : View.GONE);
            // One static handler serves all cells and reads the position back from this tag;
            // rebinding a recycled holder overwrites the old value.
            holder.itemView.setTag(position);
            // A new listener per bind; it holds only the adapter, and the item comes from the tag.
            holder.itemView.setOnClickListener(new GalleryAdapterClickListener(this));
        }

        @Override
        public int getItemCount() {
            // Read live, so the grid size follows FileManager after each notifyDataSetChanged.
            return FileManager.getInstance().getCount();
        }

        /** Opens the viewer at the position kept in the item view's tag. */
        static void onItemClick(GalleryAdapter adapter, View view) {
            Intent intent = new Intent(adapter.activity, PhotoViewActivity.class);
            // The tag is the Integer set in onBindViewHolder, and the cast unboxes it, e.g. the
            // cell bound at position 4 opens the viewer on item 4.
            intent.putExtra("pos", (int) view.getTag());
            adapter.activity.startActivity(intent);
        }

        /**
         * Caches the thumbnail and play-mark views so binding does not search the layout again.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final ImageView imgItem;
            final View imgVideo;

            Holder(View itemView) {
                super(itemView);
                imgItem = itemView.findViewById(R.id.imgItem);
                imgVideo = itemView.findViewById(R.id.imgVideo);
            }
        }
    }
}
