/*
 * Sends each click to the static RemoveAdsFragment.onPurchaseClick, passing the stored fragment
 * and the clicked view.
 */
package com.miterix.nightphotovideo;

import android.view.View;

/**
 * The fragment reference is final and never checked for null.
 */
public final class RemoveAdsFragmentPurchaseClickListener implements View.OnClickListener {
    private final RemoveAdsFragment fragment;

    public RemoveAdsFragmentPurchaseClickListener(RemoveAdsFragment removeAdsFragment) {
        this.fragment = removeAdsFragment;
    }

    @Override
    public final void onClick(View view) {
        RemoveAdsFragment.onPurchaseClick(this.fragment, view);
    }
}
