/*
 * Shown over the camera screen and closed by popping the fragment back stack, either from its
 * close button or after a rewarded video has paid out. Purchase is handed to AppManager; the video
 * path lazily creates one RewardedVideoAd, loads it, shows it once loaded, and records the reward
 * both here and in AppManager. The listener given to getInstance is called from onDestroy, so the
 * owner learns when the panel is gone.
 */
package com.miterix.nightphotovideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.miterix.nightphotovideo.utils.AppManager;

/**
 * Panel over the camera screen offering to remove ads by purchase or, for a while, by watching a
 * rewarded video. Its destroy listener is told when it goes away.
 */
public class RemoveAdsFragment extends Fragment implements RewardedVideoAdListener {
    public interface RemoveAdsFragmentDestroyListener {
        void onDestroy();
    }

    /**
     * Set only by getInstance; a fragment the system recreates through its no-argument constructor
     * has none, hence the null check in onDestroy.
     */
    private RemoveAdsFragmentDestroyListener destroyListener;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Reset before each load so that only a reward from the current video closes the panel.
     */
    private boolean rewarded;

    public static RemoveAdsFragment getInstance(RemoveAdsFragmentDestroyListener listener) {
        RemoveAdsFragment fragment = new RemoveAdsFragment();
        fragment.destroyListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remove_ads, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnClose).setOnClickListener(new RemoveAdsFragmentCloseClickListener(this));
        view.findViewById(R.id.btnPurchase).setOnClickListener(new RemoveAdsFragmentPurchaseClickListener(this));
        view.findViewById(R.id.btnWatchVideo).setOnClickListener(new RemoveAdsFragmentWatchVideoClickListener(this));
    }

    static void onCloseClick(RemoveAdsFragment fragment, View view) {
        // Pops the fragment manager's top back-stack entry, which closes the panel when it was
        // shown through a back-stack transaction.
        fragment.getFragmentManager().popBackStack();
    }

    static void onPurchaseClick(RemoveAdsFragment fragment, View view) {
        // On success the purchase ends in AppManager; the flag is read when this panel closes.
        if (!AppManager.getInstance().purchaseRemoveAds(fragment.getActivity())) {
            // A false result means the store could not start the purchase, so the user is told
            // instead.
            Toast.makeText(fragment.getActivity(), R.string.store_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    static void onWatchVideoClick(RemoveAdsFragment fragment, View view) {
        // The ad object is created once, with this fragment as its listener, and reused on later
        // taps.
        if (fragment.rewardedVideoAd == null) {
            fragment.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(fragment.getActivity());
            fragment.rewardedVideoAd.setRewardedVideoAdListener(fragment);
        }
        fragment.rewarded = false;
        fragment.rewardedVideoAd.loadAd(fragment.getString(R.string.rewarded_ad_unit_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shown as soon as loading ends, so the tap leads straight to the video.
        rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // The application context, as the panel may already be closed when the answer comes.
        Toast.makeText(NVApplication.getContext(), R.string.no_video, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Both this flag and AppManager are updated, the flag deciding whether the panel closes.
        rewarded = true;
        AppManager.getInstance().setRewarded();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A video closed before the reward leaves the panel open for another try or a purchase.
        if (rewarded) getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super, so the listener runs once the fragment is destroyed.
        if (destroyListener != null) destroyListener.onDestroy();
    }
}
