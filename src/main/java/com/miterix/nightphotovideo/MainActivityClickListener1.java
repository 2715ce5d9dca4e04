package com.miterix.nightphotovideo;

import android.view.View;

/**
 * Forwards clicks to MainActivity's handler with the activity captured at construction.
 */
public final class MainActivityClickListener1 implements View.OnClickListener {
    private final MainActivity activity;

    public MainActivityClickListener1(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onRemoveAdsClick(this.activity, view);
    }
}
