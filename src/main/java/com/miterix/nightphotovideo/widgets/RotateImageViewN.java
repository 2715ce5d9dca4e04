/*
 * Animates its image toward a target angle. setDegree records the target and plans a timed turn,
 * and onDraw works out the current angle from the elapsed time, redraws until the turn ends, then
 * draws the image rotated about its centre.
 */
package com.miterix.nightphotovideo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

/**
 * An image view that turns its image smoothly to stay upright for the screen angle it is given.
 */
public class RotateImageViewN extends AppCompatImageView {
    /**
     * At 270 degrees a second, a quarter turn takes 90 * 1000 / 270 = 333 ms.
     */
    private static final int DEGREES_PER_SECOND = 270;
    private int currentDegree;
    private int startDegree;
    private int turn;
    private int targetDegree;
    private long animationStart;
    private long animationEnd;

    public RotateImageViewN(Context context) {
        super(context);
    }

    public RotateImageViewN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getTargetDegree() {
        return targetDegree;
    }

    /**
     * Turns the image to -degree (as MainActivity.rotateViews turns the text controls), the short
     * way round.
     */
    public void setDegree(int degree) {
        // Brings any input into 0 to 359: -90 becomes 270, and 450 becomes 90.
        degree = (degree % 360 + 360) % 360;
        if (degree == targetDegree) return;
        targetDegree = degree;
        // Starts from wherever the image is now, so a new target given mid-turn carries on
        // smoothly.
        startDegree = currentDegree;
        animationStart = AnimationUtils.currentAnimationTimeMillis();
        turn = targetDegree - currentDegree;
        // Takes the shorter way round: from 0 to 270 the raw turn of 270 becomes -90.
        if (turn > 180) turn -= 360;
        if (turn < -180) turn += 360;
        // The duration grows with the turn, e.g. 180 degrees gives 666 ms. A turn of 0 only
        // happens when currentDegree already equals the new target, and onDraw then skips the
        // division.
        animationEnd = animationStart + Math.abs(turn) * 1000 / DEGREES_PER_SECOND;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentDegree != targetDegree) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            if (now < animationEnd) {
                // Linear in elapsed time; the int cast drops the fraction of a degree.
                int turned = (int) (turn * (now - animationStart) / (animationEnd - animationStart));
                // Wraps the sum back into 0 to 359, because startDegree plus a negative turn can
                // fall below 0.
                currentDegree = ((startDegree + turned) % 360 + 360) % 360;
                // Asks for another frame, so the view keeps redrawing until animationEnd passes.
                invalidate();
            } else {
                currentDegree = targetDegree;
            }
        }
        canvas.save();
        // Rotates by the negative angle about the view's centre, turning the image against the
        // screen angle it was given.
        canvas.rotate(-currentDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        // restore undoes the rotation so it does not carry over to whatever the canvas draws next.
        canvas.restore();
    }
}
