/*
 * Click listener that hands each click and the clicked view to the static
 * PhotoViewActivity.onBackClick for the activity it holds.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * The final activity reference is this listener's only state.
 */
public final class PhotoViewActivityBackClickListener implements View.OnClickListener {
    private final PhotoViewActivity activity;

    public PhotoViewActivityBackClickListener(PhotoViewActivity photoViewActivity) {
        this.activity = photoViewActivity;
    }

    @Override
    public final void onClick(View view) {
        PhotoViewActivity.onBackClick(this.activity, view);
    }
}
