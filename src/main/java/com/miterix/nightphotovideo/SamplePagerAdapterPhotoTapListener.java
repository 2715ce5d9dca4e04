/*
 * PhotoView tap listener that hands the tapped ImageView and the tap coordinates to the static
 * SamplePagerAdapter.onPhotoTap for the adapter it stores.
 */
package com.miterix.nightphotovideo;

import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;

public final class SamplePagerAdapterPhotoTapListener implements OnPhotoTapListener {
    private final PhotoViewActivity.SamplePagerAdapter adapter;

    public SamplePagerAdapterPhotoTapListener(PhotoViewActivity.SamplePagerAdapter samplePagerAdapter) {
        this.adapter = samplePagerAdapter;
    }

    @Override
    public final void onPhotoTap(ImageView imageView, float x, float y) {
        // PhotoView reports x and y as fractions of the displayed drawable, from 0 to 1, so a tap
        // at the centre arrives as 0.5 and 0.5.
        PhotoViewActivity.SamplePagerAdapter.onPhotoTap(this.adapter, imageView, x, y);
    }
}
