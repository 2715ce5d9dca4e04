/*
 * Click listener that forwards clicks, with the clicked view, to the static
 * RemoveAdsFragment.onCloseClick for the fragment it was built with.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * It holds a fragment rather than an activity.
 */
public final class RemoveAdsFragmentCloseClickListener implements View.OnClickListener {
    private final RemoveAdsFragment fragment;

    public RemoveAdsFragmentCloseClickListener(RemoveAdsFragment removeAdsFragment) {
        this.fragment = removeAdsFragment;
    }

    @Override
    public final void onClick(View view) {
        RemoveAdsFragment.onCloseClick(this.fragment, view);
    }
}
