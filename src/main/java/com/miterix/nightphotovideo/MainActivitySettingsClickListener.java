/*
 * Forwards every click, with its view, to the static MainActivity.onSettingsClick for the activity
 * captured at construction.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * The activity is held in a final field set once.
 */
public final class MainActivitySettingsClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public MainActivitySettingsClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onSettingsClick(this.activity, view);
    }
}
