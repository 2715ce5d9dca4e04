/*
 * Unlike the other MainActivity adapters, it stores a View rather than the activity, and on
 * destroy it passes only that view to MainActivity.onRemoveAdsDestroyed.
 */
package com.miterix.nightphotovideo;

import android.view.View;

public final class MainActivityRemoveAdsDestroyListener implements RemoveAdsFragment.RemoveAdsFragmentDestroyListener {
    private final View view;

    public MainActivityRemoveAdsDestroyListener(View view) {
        this.view = view;
    }

    @Override
    public final void onDestroy() {
        MainActivity.onRemoveAdsDestroyed(this.view);
    }
}
