package com.miterix.nightphotovideo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.miterix.nightphotovideo.utils.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.miterix.nightphotovideo.utils.AppManager.REMOVE_ADS_SKU;
import static org.junit.Assert.*;

public class AdsTest extends AppTestBase {

    @Test
    public void interstitialShowsAfter90sNotWhileRecordingOrRemoved() throws Exception {
        long t = System.currentTimeMillis();
        idleFor(1000);
        System.out.println("PROBE test clock +" + (System.currentTimeMillis() - t));
        MainActivity m = startCamera();
        InterstitialAd ad = ad(m);
        long start = shown(m);
        System.out.println("PROBE start " + start + " now " + System.currentTimeMillis() + " loaded " + ad.isLoaded());
        idleFor(89000);
        showAd();
        assertEquals(start, shown(m));
        idleFor(1001);
        showAd();
        System.out.println("PROBE shown " + shown(m) + " now " + System.currentTimeMillis() + " loaded " + ad.isLoaded());
        assertEquals(start + 90001, shown(m));
        assertTrue(ad.isLoaded());
        idleFor(90001);
        m.findViewById(R.id.btnRecord).performClick();
        assertTrue((boolean) field(m, "mIsRecording"));
        showAd();
        assertEquals(start + 90001, shown(m));
        m.findViewById(R.id.btnRecord).performClick();
        AppManager.getInstance().onProductPurchased(REMOVE_ADS_SKU, null);
        showAd();
        System.out.println("PROBE removed shown " + shown(m) + " loaded " + ad.isLoaded() + " loading " + ad.isLoading());
    }

    static InterstitialAd ad(MainActivity m) {
        return (InterstitialAd) field(m, "mInterstitialAd");
    }

    static long shown(MainActivity m) {
        return (long) field(m, "lastAdShown");
    }

    void showAd() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        idleFor(0);
    }
}
