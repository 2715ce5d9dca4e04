/*
 * Click listener that forwards every click, along with the clicked view, to the static
 * GalleryActivity.onBackClick for the stored activity.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * The final activity field is its only state.
 */
public final class GalleryActivityBackClickListener implements View.OnClickListener {
    private final GalleryActivity activity;

    public GalleryActivityBackClickListener(GalleryActivity galleryActivity) {
        this.activity = galleryActivity;
    }

    @Override
    public final void onClick(View view) {
        GalleryActivity.onBackClick(this.activity, view);
    }
}
