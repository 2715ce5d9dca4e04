/*
 * Stand-in for PhotoView 2's OnPhotoTapListener (com.github.chrisbanes.photoview), which is not
 * served: the callback of a tap on the shown photo, nothing else.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are fractions (0..1) of the shown photo's width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
