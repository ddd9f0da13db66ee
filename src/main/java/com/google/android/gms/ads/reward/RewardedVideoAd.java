package com.google.android.gms.ads.reward;

import android.content.Context;

/**
 * isLoaded() is checked before show(); when false, the launcher starts a load instead of showing.
 */
public interface RewardedVideoAd {
    boolean isLoaded();

    void destroy(Context context);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, com.google.android.gms.ads.AdRequest adRequest);

    void show();
}
