package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
        AdStandIn.log("interstitial ad failed to load, error " + errorCode);
    }

    public void onAdLoaded() {
        AdStandIn.log("interstitial ad loaded");
    }
}
