/*
 * Robolectric tests of how MainActivity and RemoveAdsFragment handle ads: interstitial timing, a
 * retry after a failed load, removal by purchase and by rewarded video. They reach private fields
 * by reflection, move the main looper's clock with idleFor, and drive the shared AppManager
 * singleton directly in place of the billing library's callbacks.
 */
package com.miterix.nightphotovideo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.miterix.nightphotovideo.utils.AppManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.miterix.nightphotovideo.utils.AppManager.REMOVE_ADS_SKU;
import static com.miterix.nightphotovideo.utils.AppManager.REWARD_PERIOD;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

// App classes instrumented so System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = "com.miterix.nightphotovideo")
public class AdsTest extends AppTestBase {
    /**
     * The same singleton the app reads, so marking a purchase here changes what the activity sees.
     */
    private final AppManager am = AppManager.getInstance();

    @Test
    public void interstitialShowsAfter90sNotWhileRecordingOrRemoved() {
        MainActivity m = startCamera();
        InterstitialAd ad = ad(m);
        long start = shown(m);
        // After 89 s the interval has not passed and nothing shows; 1001 ms more makes 90.001 s
        // and the ad shows.
        idleFor(89000);
        showAd();
        assertEquals(start, shown(m));
        idleFor(1001);
        showAd();
        assertTrue(shown(m) > start);
        // A fresh interstitial is loaded once the last one has been shown.
        assertTrue(ad.isLoaded());
        start = shown(m);
        // Past the interval again, but the first click starts recording, which holds the ad back.
        idleFor(90001);
        m.findViewById(R.id.btnRecord).performClick();
        showAd();
        assertEquals(start, shown(m));
        // The second click stops recording; the purchase then keeps the ad from showing.
        m.findViewById(R.id.btnRecord).performClick();
        am.onProductPurchased(REMOVE_ADS_SKU, null);
        showAd();
        assertEquals(start, shown(m));
    }

    @Test
    public void failedLoadRetriesAfter10s() throws Exception {
        InterstitialAd ad = ad(startCamera());
        // Forces the ad into the not-loaded state, then reports a load failure with code 3 through
        // the ad's own listener.
        setField(ad, "loaded", false);
        ((AdListener) field(ad, "listener")).onAdFailedToLoad(3);
        // At 9999 ms no reload has happened; 1 ms more reaches 10 s and the ad is loaded again.
        idleFor(9999);
        assertFalse(ad.isLoaded());
        idleFor(1);
        assertTrue(ad.isLoaded());
    }

    @Test
    public void purchaseRemovesAdsUntilRestart() {
        MainActivity m = startCamera();
        View button = m.findViewById(R.id.removeAds);
        RemoveAdsFragment f = open(m);
        click(f, R.id.btnPurchase);
        // The store is not available under Robolectric, so the purchase does not start and the
        // flag stays false.
        assertEquals(m.getString(R.string.store_not_available), getTextOfLatestToast());
        assertFalse(am.isAdsRemoved);
        click(f, R.id.btnClose);
        assertNull(panel(m));
        assertEquals(VISIBLE, button.getVisibility());

        f = open(m);
        // Calls the billing callback directly, as the library would on a completed purchase.
        am.onProductPurchased(REMOVE_ADS_SKU, null);
        click(f, R.id.btnClose);
        assertEquals(GONE, button.getVisibility());
        // A new activity sees isAdsRemoved still true in the singleton, so it neither loads an ad
        // nor shows the button.
        MainActivity again = startCamera();
        assertFalse(ad(again).isLoaded() || ad(again).isLoading());
        assertEquals(GONE, again.findViewById(R.id.removeAds).getVisibility());
        // init reads owned products from the billing library, which holds none because the
        // purchase was only simulated, so the flag goes back to false.
        am.init(app);
        assertFalse(am.isAdsRemoved);
    }

    @Test
    public void rewardRemovesAdsForItsPeriod() {
        MainActivity m = startCamera();
        RemoveAdsFragment f = open(m);
        click(f, R.id.btnWatchVideo);
        assertEquals(m.getString(R.string.no_video), getTextOfLatestToast());
        // Closing the video without a reward leaves the panel open.
        f.onRewardedVideoAdClosed();
        assertSame(f, panel(m));
        // A reward followed by close dismisses the panel on the next looper pass.
        f.onRewarded(null);
        f.onRewardedVideoAdClosed();
        idleFor(0);
        assertNull(panel(m));
        assertEquals(GONE, m.findViewById(R.id.removeAds).getVisibility());
        assertTrue(am.isAdsRemovedWithRewardedVideo());

        SharedPreferences p = app.getSharedPreferences("app_manager", 0);
        // Moves the stored reward time back by exactly REWARD_PERIOD, so the elapsed time is at
        // least REWARD_PERIOD and falls outside the reward window; commit writes it before the
        // check.
        p.edit().putLong("rewardTime", p.getLong("rewardTime", 0) - REWARD_PERIOD).commit();
        assertFalse(am.isAdsRemovedWithRewardedVideo());
        // A new activity shows the remove-ads button again once the reward has run out.
        assertEquals(VISIBLE, startCamera().findViewById(R.id.removeAds).getVisibility());
    }

    static InterstitialAd ad(MainActivity m) {
        return (InterstitialAd) field(m, "mInterstitialAd");
    }

    static long shown(MainActivity m) {
        return (long) field(m, "lastAdShown");
    }

    static Object panel(MainActivity m) {
        return m.getSupportFragmentManager().findFragmentById(R.id.adRemovalContainer);
    }

    static RemoveAdsFragment open(MainActivity m) {
        // idleFor(0) runs the posted fragment transaction, so the panel is attached before it is
        // looked up.
        m.findViewById(R.id.removeAds).performClick();
        idleFor(0);
        return (RemoveAdsFragment) panel(m);
    }

    static void click(RemoveAdsFragment f, int id) {
        f.getView().findViewById(id).performClick();
        idleFor(0);
    }

    static void setField(Object o, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    void showAd() {
        // Sends the same local broadcast the app uses to ask for an interstitial; idling runs the
        // receiver.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        idleFor(0);
    }
}
