/*
 * Click adapter that calls the static PhotoViewActivity.onEditClick with the activity captured at
 * construction and the view that was clicked.
 */
package com.miterix.nightphotovideo;

import android.view.View;

public final class PhotoViewActivityEditClickListener implements View.OnClickListener {
    private final PhotoViewActivity activity;

    public PhotoViewActivityEditClickListener(PhotoViewActivity photoViewActivity) {
        this.activity = photoViewActivity;
    }

    @Override
    public final void onClick(View view) {
        // All edit handling happens in the static method.
        PhotoViewActivity.onEditClick(this.activity, view);
    }
}
