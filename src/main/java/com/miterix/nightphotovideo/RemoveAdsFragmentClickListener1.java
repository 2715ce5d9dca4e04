package com.miterix.nightphotovideo;

import android.view.View;

/**
 * The fragment field is final, so every click reaches the same RemoveAdsFragment instance.
 */
public final class RemoveAdsFragmentClickListener1 implements View.OnClickListener {
    private final RemoveAdsFragment fragment;

    public RemoveAdsFragmentClickListener1(RemoveAdsFragment removeAdsFragment) {
        this.fragment = removeAdsFragment;
    }

    @Override
    public final void onClick(View view) {
        RemoveAdsFragment.onPurchaseClick(this.fragment, view);
    }
}
