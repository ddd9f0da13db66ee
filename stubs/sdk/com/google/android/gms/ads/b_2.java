package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener: a() closed, a(int) failed to load, d() loaded.
 */
public abstract class b_2 {

    public void a() {
    }

    public void a(int errorCode) {
        AdStandIn.log("interstitial ad failed to load, error " + errorCode);
    }

    public void d() {
        AdStandIn.log("interstitial ad loaded");
    }
}
