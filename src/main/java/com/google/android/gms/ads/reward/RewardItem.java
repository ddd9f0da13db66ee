package com.google.android.gms.ads.reward;

/**
 * AndroidLauncher passes getType() and getAmount() unchanged to AdCallback.onRewarded.
 */
public interface RewardItem {
    int getAmount();

    String getType();
}
