/*
 * Forwards each click and its view to EditActivity.onBrightnessClick, supplying the activity
 * captured at construction as the first argument.
 */
package com.miterix.nightphotovideo;

import android.view.View;

public final class EditActivityBrightnessClickListener implements View.OnClickListener {
    private final EditActivity activity;

    public EditActivityBrightnessClickListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final void onClick(View view) {
        // The listener adds no logic of its own, so all brightness handling lives in the static
        // method.
        EditActivity.onBrightnessClick(this.activity, view);
    }
}
