/*
 * Routes every click on its view to EditActivity.onCropClick, handing over the activity stored at
 * construction and the view that was clicked.
 */
package com.miterix.nightphotovideo;

import android.view.View;

public final class EditActivityCropClickListener implements View.OnClickListener {
    private final EditActivity activity;

    public EditActivityCropClickListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final void onClick(View view) {
        // The view is passed unchanged, so the handler can tell which view was clicked.
        EditActivity.onCropClick(this.activity, view);
    }
}
