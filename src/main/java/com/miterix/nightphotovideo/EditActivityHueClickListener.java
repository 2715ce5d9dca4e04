/*
 * Click listener that delegates to the static EditActivity.onHueClick, passing the activity it
 * holds and the clicked view.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * The activity reference is final and cannot be changed after construction.
 */
public final class EditActivityHueClickListener implements View.OnClickListener {
    private final EditActivity activity;

    public EditActivityHueClickListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final void onClick(View view) {
        EditActivity.onHueClick(this.activity, view);
    }
}
