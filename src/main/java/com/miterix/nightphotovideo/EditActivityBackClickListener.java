/*
 * Click listener that sends every click, together with the clicked view, to the static
 * EditActivity.onBackClick for the activity it was built with.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * The activity reference is held for as long as this listener stays registered.
 */
public final class EditActivityBackClickListener implements View.OnClickListener {
    private final EditActivity activity;

    public EditActivityBackClickListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final void onClick(View view) {
        EditActivity.onBackClick(this.activity, view);
    }
}
