package com.miterix.nightphotovideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Whether ads are removed: for good by the in-app purchase REMOVE_ADS_SKU (as the billing library
 * records it), or for REWARD_PERIOD after a watched rewarded video.
 */
public class AppManager implements BillingProcessor.IBillingHandler {
    public static final String REMOVE_ADS_SKU = "remove_ads";
    /**
     * How long a watched rewarded video keeps ads away: 24 hours in milliseconds.
     */
    public static final long REWARD_PERIOD = 24 * 60 * 60 * 1000L;
    private static final String KEY_REWARD_TIME = "rewardTime";
    private static AppManager instance;
    public boolean isAdsRemoved;
    private BillingProcessor billingProcessor;
    private SharedPreferences prefs;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Starts billing (no licence key) and restores isAdsRemoved from the library's owned products.
     */
    public void init(Context context) {
        Context app = context.getApplicationContext();
        prefs = app.getSharedPreferences("app_manager", Context.MODE_PRIVATE);
        billingProcessor = new BillingProcessor(app, null, this);
        isAdsRemoved = billingProcessor.isPurchased(REMOVE_ADS_SKU);
    }

    /**
     * Starts the purchase; false when the store cannot start it.
     */
    public boolean purchaseRemoveAds(Activity activity) {
        return billingProcessor.purchase(activity, REMOVE_ADS_SKU);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * True from a watched video's reward time until REWARD_PERIOD later.
     */
    public boolean isAdsRemovedWithRewardedVideo() {
        if (!prefs.contains(KEY_REWARD_TIME)) return false;
        long elapsed = System.currentTimeMillis() - prefs.getLong(KEY_REWARD_TIME, 0);
        return elapsed >= 0 && elapsed < REWARD_PERIOD;
    }

    public void setRewarded() {
        prefs.edit().putLong(KEY_REWARD_TIME, System.currentTimeMillis()).apply();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (REMOVE_ADS_SKU.equals(productId)) isAdsRemoved = true;
    }

    @Override
    public void onPurchaseHistoryRestored() {
        isAdsRemoved = billingProcessor.isPurchased(REMOVE_ADS_SKU);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }
}
