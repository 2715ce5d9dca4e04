/*
 * Sends each click to PhotoViewActivity.onDeleteClick with the stored activity; this is the button
 * click, separate from the dialog confirmation listener.
 */
package com.miterix.nightphotovideo;

import android.view.View;

public final class PhotoViewActivityDeleteClickListener implements View.OnClickListener {
    private final PhotoViewActivity activity;

    public PhotoViewActivityDeleteClickListener(PhotoViewActivity photoViewActivity) {
        this.activity = photoViewActivity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed on unchanged.
        PhotoViewActivity.onDeleteClick(this.activity, view);
    }
}
