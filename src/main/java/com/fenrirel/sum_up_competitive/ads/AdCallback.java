package com.fenrirel.sum_up_competitive.ads;

/**
 * Passed to the platform target by AdManager.registerCallback; each reward arrives as its type and
 * amount.
 */
public interface AdCallback {

    void onRewarded(String rewardType, int amount);
}
