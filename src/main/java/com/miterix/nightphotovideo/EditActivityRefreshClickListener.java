/*
 * Forwards each click and its view to EditActivity.onRefreshClick, using the activity captured
 * when the listener was created as the first argument.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * The only state is the final activity reference.
 */
public final class EditActivityRefreshClickListener implements View.OnClickListener {
    private final EditActivity activity;

    public EditActivityRefreshClickListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final void onClick(View view) {
        EditActivity.onRefreshClick(this.activity, view);
    }
}
