/*
 * Rewarded video with no ad service: a show fires its whole event sequence in one main-thread
 * callback, with no video watched.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for the ad SDK's entry point: initialisation and the rewarded video ad.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        AdStandIn.log("initialised with app id " + appId);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad per call, unlike the SDK's single shared rewarded video ad.
        return new StandInRewardedVideoAd();
    }

    /**
     * A rewarded video ad: loads at once (or fails, when a test set AdStandIn.failNextLoad), and
     * shows as opened, started, completed, reward, closed.
     */
    static final class StandInRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void destroy(Context context) {
            AdStandIn.log("rewarded video ad destroyed");
            listener = null;
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            AdStandIn.log("rewarded video ad loading for unit " + adUnitId);
            final boolean fail = AdStandIn.takeFailure();
            AdStandIn.post(() -> {
                loaded = !fail;
                AdStandIn.log(fail ? "rewarded video ad failed to load, error 3" : "rewarded video ad loaded");
                if (listener != null && fail)
                    listener.onRewardedVideoAdFailedToLoad(3);
                else if (listener != null)
                    listener.onRewardedVideoAdLoaded();
            });
        }

        @Override
        public void show() {
            if (!loaded)
                return;
            loaded = false;
            final RewardedVideoAdListener shown = listener;
            AdStandIn.log("rewarded video ad shown");
            AdStandIn.post(() -> {
                if (shown == null)
                    return;
                shown.onRewardedVideoAdOpened();
                shown.onRewardedVideoStarted();
                shown.onRewardedVideoCompleted();
                AdStandIn.log("rewarded video ad watched, reward 1 coin");
                // Fixed 1 coin; the SDK gives the reward set for the ad unit.
                shown.onRewarded(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getType() {
                        return "coin";
                    }
                });
                AdStandIn.log("rewarded video ad closed");
                shown.onRewardedVideoAdClosed();
            });
        }
    }
}
