/*
 * Click adapter that passes the clicked view and the stored activity to the static
 * EditActivity.onContrastClick each time it fires.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * Holds no state beyond the activity reference, so one instance can be reused across clicks.
 */
public final class EditActivityContrastClickListener implements View.OnClickListener {
    private final EditActivity activity;

    public EditActivityContrastClickListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final void onClick(View view) {
        EditActivity.onContrastClick(this.activity, view);
    }
}
