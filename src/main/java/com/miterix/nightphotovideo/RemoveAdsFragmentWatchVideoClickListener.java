/*
 * Click adapter whose onClick calls RemoveAdsFragment.onWatchVideoClick with the fragment captured
 * at construction and the view that was clicked.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * This listener and the close and purchase listeners share the same fragment type, each routing to
 * a different static handler.
 */
public final class RemoveAdsFragmentWatchVideoClickListener implements View.OnClickListener {
    private final RemoveAdsFragment fragment;

    public RemoveAdsFragmentWatchVideoClickListener(RemoveAdsFragment removeAdsFragment) {
        this.fragment = removeAdsFragment;
    }

    @Override
    public final void onClick(View view) {
        RemoveAdsFragment.onWatchVideoClick(this.fragment, view);
    }
}
