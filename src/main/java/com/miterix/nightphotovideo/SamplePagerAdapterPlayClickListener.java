/*
 * Routes clicks to the static SamplePagerAdapter.onPlayClick with the adapter captured at
 * construction and the view that was clicked.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * The final adapter reference is the only state this listener keeps.
 */
public final class SamplePagerAdapterPlayClickListener implements View.OnClickListener {
    private final PhotoViewActivity.SamplePagerAdapter adapter;

    public SamplePagerAdapterPlayClickListener(PhotoViewActivity.SamplePagerAdapter samplePagerAdapter) {
        this.adapter = samplePagerAdapter;
    }

    @Override
    public final void onClick(View view) {
        PhotoViewActivity.SamplePagerAdapter.onPlayClick(this.adapter, view);
    }
}
