/*
 * Routes each click and its view to PhotoViewActivity.onShareClick, supplying the activity stored
 * in its final field.
 */
package com.miterix.nightphotovideo;

import android.view.View;

public final class PhotoViewActivityShareClickListener implements View.OnClickListener {
    private final PhotoViewActivity activity;

    public PhotoViewActivityShareClickListener(PhotoViewActivity photoViewActivity) {
        this.activity = photoViewActivity;
    }

    @Override
    public final void onClick(View view) {
        // Every click is forwarded without any filtering.
        PhotoViewActivity.onShareClick(this.activity, view);
    }
}
