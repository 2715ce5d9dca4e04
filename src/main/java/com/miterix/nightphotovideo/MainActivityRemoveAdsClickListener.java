/*
 * Click adapter that sends each click and its view to the static MainActivity.onRemoveAdsClick
 * with the stored activity.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * The activity field is the only state it keeps.
 */
public final class MainActivityRemoveAdsClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public MainActivityRemoveAdsClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onRemoveAdsClick(this.activity, view);
    }
}
