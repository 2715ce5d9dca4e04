/*
 * Sends each click on its view to the static EditActivity.onSaveClick, together with the activity
 * this listener was created for.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * The activity is held in a final field set once by the constructor.
 */
public final class EditActivitySaveClickListener implements View.OnClickListener {
    private final EditActivity activity;

    public EditActivitySaveClickListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final void onClick(View view) {
        EditActivity.onSaveClick(this.activity, view);
    }
}
