package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.v.b_2;
import com.google.android.gms.ads.v.c_2;
import com.google.android.gms.ads.v.d;

/**
 * Stand-in for the ad SDK's entry point: initialisation and the rewarded video ad.
 */
public final class j {

    private j() {
    }

    public static void a(Context context, String appId) {
        AdStandIn.log("initialised with app id " + appId);
    }

    public static c_2 a(Context context) {
        return new RewardedVideoAd();
    }

    /**
     * A rewarded video ad: loads at once (or fails, when a test set AdStandIn.failNextLoad), and
     * shows as opened, started, completed, reward, closed.
     */
    static final class RewardedVideoAd implements c_2 {
        private d listener;
        private boolean loaded;

        @Override
        public boolean B() {
            return loaded;
        }

        @Override
        public void a(Context context) {
            AdStandIn.log("rewarded video ad destroyed");
            listener = null;
        }

        @Override
        public void a(d listener) {
            this.listener = listener;
        }

        @Override
        public void a(String adUnitId, com.google.android.gms.ads.d adRequest) {
            AdStandIn.log("rewarded video ad loading for unit " + adUnitId);
            final boolean fail = AdStandIn.takeFailure();
            AdStandIn.post(() -> {
                loaded = !fail;
                AdStandIn.log(fail ? "rewarded video ad failed to load, error 3" : "rewarded video ad loaded");
                if (listener != null && fail)
                    listener.b(3);
                else if (listener != null)
                    listener.S();
            });
        }

        @Override
        public void show() {
            if (!loaded)
                return;
            loaded = false;
            final d shown = listener;
            AdStandIn.log("rewarded video ad shown");
            AdStandIn.post(() -> {
                if (shown == null)
                    return;
                shown.M();
                shown.O();
                shown.f();
                AdStandIn.log("rewarded video ad watched, reward 1 coin");
                shown.a(new b_2() {
                    @Override
                    public int T() {
                        return 1;
                    }

                    @Override
                    public String getType() {
                        return "coin";
                    }
                });
                AdStandIn.log("rewarded video ad closed");
                shown.F();
            });
        }
    }
}
