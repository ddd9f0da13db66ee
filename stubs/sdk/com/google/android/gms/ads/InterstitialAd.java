/*
 * Loads and shows finish on the main thread with no ad service, and a show calls onAdClosed
 * without the SDK's onAdOpened.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad: a load reports loaded (or failed, when a test set
 * AdStandIn.failNextLoad), showing it reports it closed.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        AdStandIn.log("interstitial ad loading for unit " + adUnitId);
        final boolean fail = AdStandIn.takeFailure();
        AdStandIn.post(() -> {
            loaded = !fail;
            if (listener != null && fail)
                listener.onAdFailedToLoad(3);
            else if (listener != null)
                listener.onAdLoaded();
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        AdStandIn.log("interstitial ad shown");
        AdStandIn.post(() -> {
            AdStandIn.log("interstitial ad closed");
            if (listener != null)
                listener.onAdClosed();
        });
    }
}
