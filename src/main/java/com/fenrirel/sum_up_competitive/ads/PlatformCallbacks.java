package com.fenrirel.sum_up_competitive.ads;

/**
 * What the game calls on its platform: AndroidLauncher implements it, and AdManager forwards to it.
 */
public interface PlatformCallbacks {

    void logOnlineGameWon();

    void logOnlineGameLost();

    void logTutorialBegin();

    void logTutorialStep(int step, long time);

    void logTutorialComplete();

    void logTutorialCanceled();

    void logTrainingBeatAverage();

    void logTraining60Sec();

    void logWatchingRankingList();

    void logWatchingSeasonList();

    void logWatchingMedalList();

    void setRewardListener(AdCallback rewardListener);

    boolean isRewardedLoaded();

    void showRewardedVideo();

    boolean showInterstitialAd();

    void showInterstitialNow();
}
