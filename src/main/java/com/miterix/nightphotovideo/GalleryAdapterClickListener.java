/*
 * Routes clicks to the static GalleryAdapter.onItemClick, passing the stored adapter rather than
 * an activity, together with the view that was clicked.
 */
package com.miterix.nightphotovideo;

import android.view.View;

public final class GalleryAdapterClickListener implements View.OnClickListener {
    private final GalleryActivity.GalleryAdapter adapter;

    public GalleryAdapterClickListener(GalleryActivity.GalleryAdapter galleryAdapter) {
        this.adapter = galleryAdapter;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed through unchanged for the handler to inspect.
        GalleryActivity.GalleryAdapter.onItemClick(this.adapter, view);
    }
}
