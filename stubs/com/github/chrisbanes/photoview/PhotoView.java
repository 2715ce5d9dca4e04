/*
 * Stand-in for PhotoView 2's PhotoView (com.github.chrisbanes.photoview), which is not served: an
 * ImageView that reports a tap on the shown photo to an OnPhotoTapListener. No zoom, pan or other
 * listeners.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PhotoView extends AppCompatImageView {
    private OnPhotoTapListener listener;
    private float downX;
    private float downY;
    private float tapX = -1;
    private float tapY;

    public PhotoView(Context context) {
        super(context);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.listener = listener;
    }

    /** A touch that ends near where it began is a click at that point. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                tapX = event.getX();
                tapY = event.getY();
                performClick();
            }
        }
        return true;
    }

    /** Reports the tap, or the photo's centre for a click without a touch, when it is on the photo. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The drawable's bounds mapped by the image matrix, or the view when there is no drawable.
        RectF shown = new RectF(0, 0, getWidth(), getHeight());
        if (getDrawable() != null) {
            shown.set(getDrawable().getBounds());
            getImageMatrix().mapRect(shown);
            shown.offset(getPaddingLeft(), getPaddingTop());
        }
        float x = tapX < 0 ? shown.centerX() : tapX;
        float y = tapX < 0 ? shown.centerY() : tapY;
        tapX = -1;
        if (listener == null || !shown.contains(x, y)) return handled;
        listener.onPhotoTap(this, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
        return true;
    }
}
