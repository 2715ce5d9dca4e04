/*
 * Click adapter whose onClick calls the static EditActivity.onSaturationClick with the stored
 * activity and the clicked view.
 */
package com.miterix.nightphotovideo;

import android.view.View;

public final class EditActivitySaturationClickListener implements View.OnClickListener {
    private final EditActivity activity;

    public EditActivitySaturationClickListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final void onClick(View view) {
        // No filtering happens here; every click reaches the handler.
        EditActivity.onSaturationClick(this.activity, view);
    }
}
