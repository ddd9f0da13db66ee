/*
 * Starts the libGDX game on Android and serves as the game's PlatformCallbacks bridge. onCreate
 * initializes Mobile Ads, prepares one rewarded and one interstitial ad, gets the Firebase
 * Analytics instance and hands itself to MainGame. Each log method sends one named analytics
 * event; only the tutorial step carries parameters. The ad listeners keep interstitialLoaded and
 * rewardedLoaded current, load the next ad after one closes, and pass rewards on to the listener
 * stored by setRewardListener. The show methods do their ad work on the UI thread through
 * runOnUiThread.
 */
package com.fenrirel.sum_up_competitive;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrirel.sum_up_competitive.ads.AdCallback;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.ads.PlatformCallbacks;

public class AndroidLauncher extends AndroidApplication implements PlatformCallbacks {

    /**
     * Assigned in onCreate after the ad setup, and every log method dereferences it, so no event
     * can be logged before onCreate has run.
     */
    private FirebaseAnalytics analytics;

    private RewardedVideoAd rewardedAd;
    private InterstitialAd interstitialAd;
    /**
     * interstitialLoaded is set in onAdLoaded and cleared in onAdClosed and onAdFailedToLoad.
     * rewardedLoaded is set on load and cleared only on close, so a failed rewarded load leaves it
     * unchanged.
     */
    private boolean interstitialLoaded, rewardedLoaded;
    /**
     * Null until setRewardListener is called. onRewarded checks for null, so a reward earned
     * before a listener is set reaches no one.
     */
    private AdCallback rewardListener;

    @Override
    public void logOnlineGameWon() {
        analytics.logEvent("online_game_won", new Bundle());
    }

    @Override
    public void logTutorialStep(int step, long time) {
        Bundle parameters = new Bundle();
        // Both values are sent as strings: step 3 with time 4200 gives "3" and "4200".
        parameters.putString("tutorial_step", String.valueOf(step));
        parameters.putString("tutorial_step_read_time", String.valueOf(time));
        analytics.logEvent("tutorial_step", parameters);
    }

    @Override
    public void setRewardListener(AdCallback rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public void logTutorialBegin() {
        analytics.logEvent("tutorial_begin", new Bundle());
    }

    @Override
    public void showRewardedVideo() {
        // When no ad is ready, nothing is shown and a load starts instead, so the caller has to
        // try again later; isRewardedLoaded reports when the listener has seen a load.
        runOnUiThread(() -> {
            if (rewardedAd.isLoaded())
                rewardedAd.show();
            else
                loadRewardedAd();
        });
    }

    @Override
    public void logWatchingMedalList() {
        analytics.logEvent("watching_medal_list", new Bundle());
    }

    @Override
    public void logTutorialComplete() {
        analytics.logEvent("tutorial_complete", new Bundle());
    }

    @Override
    public void logWatchingSeasonList() {
        analytics.logEvent("watching_season_list", new Bundle());
    }

    /**
     * Returns true only after the listener has reported a loaded ad, and does not show it.
     * Otherwise a load is queued, unless interstitialAd.isLoaded() already reports one, and false
     * is returned.
     */
    @Override
    public boolean showInterstitialAd() {
        if (interstitialLoaded)
            return true;

        runOnUiThread(() -> {
            if (!interstitialAd.isLoaded())
                loadInterstitialAd();
        });

        return false;
    }

    @Override
    public void logWatchingRankingList() {
        analytics.logEvent("watching_ranking_list", new Bundle());
    }

    @Override
    public void logTraining60Sec() {
        analytics.logEvent("training_60_sec", new Bundle());
    }

    @Override
    public boolean isRewardedLoaded() {
        // Reflects the listener's last load or close event, not a live rewardedAd.isLoaded()
        // check.
        return rewardedLoaded;
    }

    /**
     * Shows the ad if interstitialAd.isLoaded() reports it ready, otherwise starts a load. The
     * caller gets no result either way.
     */
    @Override
    public void showInterstitialNow() {
        runOnUiThread(() -> {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            else
                loadInterstitialAd();
        });
    }

    @Override
    public void logOnlineGameLost() {
        analytics.logEvent("online_game_lost", new Bundle());
    }

    @Override
    public void logTrainingBeatAverage() {
        analytics.logEvent("training_beat_average", new Bundle());
    }

    @Override
    public void logTutorialCanceled() {
        analytics.logEvent("tutorial_canceled", new Bundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MobileAds is initialized with the app id from resources before the next two calls create
        // and load the ad objects.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ADMOB_APP_ID));
        setupRewardedAd();
        setupInterstitialAd();

        analytics = FirebaseAnalytics.getInstance(this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // MainGame receives this activity as PlatformCallbacks and passes it to AdManager, so the
        // game reaches ads and analytics only through this class.
        MainGame mainGame = new MainGame(this);
        // Called last, once the analytics and ad fields are already set.
        initialize(mainGame, config);
    }

    public void loadInterstitialAd() {
        // Each call builds a new request; the outcome arrives later through the AdListener, not as
        // a return value.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void loadRewardedAd() {
        // The ad unit id comes from resources; the outcome is reported to the
        // RewardedVideoAdListener.
        rewardedAd.loadAd(getResources().getString(R.string.REWARDED_VIDEO_AD_UNIT_ID),
                new AdRequest.Builder().build());
    }

    public void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_AD_UNIT_ID));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After an ad is shown and closed, the flag drops and the next ad loads at once,
                // so a later showInterstitialNow usually finds one ready.
                interstitialLoaded = false;
                loadInterstitialAd();
                AdManager.instance.announceAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                interstitialLoaded = false;
                // A failed load is also announced as a close, so the game goes on without an ad.
                // No new load is queued here; the next show call starts one.
                AdManager.instance.announceAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialLoaded = true;
            }
        });
    }

    /**
     * onRewardedVideoAdClosed() calls this again, so each rewarded ad object serves a single ad:
     * the old one receives destroy(Context) and is dropped, and a new one is created and loaded.
     */
    public void setupRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        loadRewardedAd();
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdClosed() {
                rewardedLoaded = false;
                rewardedAd.destroy(getApplicationContext());
                rewardedAd = null;
                setupRewardedAd();
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            // Only onRewardedVideoAdLoaded() sets rewardedLoaded, and onRewardedVideoAdClosed()
            // clears it.
            @Override
            public void onRewardedVideoAdLoaded() {
                rewardedLoaded = true;
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Forwards the type and amount from the RewardItem unchanged.
                if (rewardListener != null)
                    rewardListener.onRewarded(rewardItem.getType(), rewardItem.getAmount());
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
    }

}
