package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad: a load reports loaded (or failed, when a test set
 * AdStandIn.failNextLoad), showing it reports it closed.
 */
public class i {

    private String adUnitId;
    private b_2 listener;
    private boolean loaded;

    public i(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(d adRequest) {
        AdStandIn.log("interstitial ad loading for unit " + adUnitId);
        final boolean fail = AdStandIn.takeFailure();
        AdStandIn.post(() -> {
            loaded = !fail;
            if (listener != null && fail)
                listener.a(3);
            else if (listener != null)
                listener.d();
        });
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        if (!loaded)
            return;
        loaded = false;
        AdStandIn.log("interstitial ad shown");
        AdStandIn.post(() -> {
            AdStandIn.log("interstitial ad closed");
            if (listener != null)
                listener.a();
        });
    }
}
