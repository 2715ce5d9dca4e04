/*
 * Click listener that forwards each click and the clicked view to the static
 * SamplePagerAdapter.onPictureClick, using the stored pager adapter.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * This plain click path is kept separate from the PhotoView tap listener, which reports
 * coordinates instead of a view.
 */
public final class SamplePagerAdapterPictureClickListener implements View.OnClickListener {
    private final PhotoViewActivity.SamplePagerAdapter adapter;

    public SamplePagerAdapterPictureClickListener(PhotoViewActivity.SamplePagerAdapter samplePagerAdapter) {
        this.adapter = samplePagerAdapter;
    }

    @Override
    public final void onClick(View view) {
        PhotoViewActivity.SamplePagerAdapter.onPictureClick(this.adapter, view);
    }
}
