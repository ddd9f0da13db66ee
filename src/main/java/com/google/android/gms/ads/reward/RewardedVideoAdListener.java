package com.google.android.gms.ads.reward;

/**
 * AndroidLauncher's implementation acts only on onRewardedVideoAdClosed(),
 * onRewardedVideoAdLoaded() and onRewarded(RewardItem); the other callbacks are empty.
 */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdLoaded();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoCompleted();

}
