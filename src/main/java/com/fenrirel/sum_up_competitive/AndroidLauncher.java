package com.fenrirel.sum_up_competitive;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.v.c_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrirel.sum_up_competitive.ads.AdCallback;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.ads.PlatformCallbacks;

/**
 * Android entry point. It sets up ads and analytics, then passes itself to MainGame as the
 * PlatformCallbacks the game calls into.
 */
public class AndroidLauncher extends AndroidApplication implements PlatformCallbacks {

    private FirebaseAnalytics analytics;

    private c_2 rewardedAd;
    private i interstitialAd;
    private boolean interstitialLoaded, rewardedLoaded;
    private AdCallback rewardListener;

    @Override
    public void logOnlineGameWon() {
        Bundle paramBundle = new Bundle();
        analytics.a("online_game_won", paramBundle);
    }

    @Override
    public void logTutorialStep(int step, long time) {
        Bundle paramBundle = new Bundle();
        paramBundle.putString("tutorial_step", String.valueOf(step));
        paramBundle.putString("tutorial_step_read_time", String.valueOf(time));
        analytics.a("tutorial_step", paramBundle);
    }

    @Override
    public void setRewardListener(AdCallback rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public void logTutorialBegin() {
        Bundle paramBundle = new Bundle();
        analytics.a("tutorial_begin", paramBundle);
    }

    /**
     * runOnUiThread posts the work to the Android main thread. If no rewarded ad is ready, a load
     * is started and nothing is shown.
     */
    @Override
    public void showRewardedVideo() {
        runOnUiThread(() -> {
            if (rewardedAd.B())
                rewardedAd.show();
            else
                loadRewardedAd();
        });
    }

    @Override
    public void logWatchingMedalList() {
        Bundle paramBundle = new Bundle();
        analytics.a("watching_medal_list", paramBundle);
    }

    @Override
    public void logTutorialComplete() {
        Bundle paramBundle = new Bundle();
        analytics.a("tutorial_complete", paramBundle);
    }

    @Override
    public void logWatchingSeasonList() {
        Bundle paramBundle = new Bundle();
        analytics.a("watching_season_list", paramBundle);
    }

    /**
     * Returns true only after the listener has reported a loaded ad, and does not show it.
     * Otherwise a load is queued, unless interstitialAd.b() already reports one, and false is
     * returned.
     */
    @Override
    public boolean showInterstitialAd() {
        if (interstitialLoaded)
            return true;

        runOnUiThread(() -> {
            if (!interstitialAd.b())
                loadInterstitialAd();
        });

        return false;
    }

    @Override
    public void logWatchingRankingList() {
        Bundle paramBundle = new Bundle();
        analytics.a("watching_ranking_list", paramBundle);
    }

    @Override
    public void logTraining60Sec() {
        Bundle paramBundle = new Bundle();
        analytics.a("training_60_sec", paramBundle);
    }

    @Override
    public boolean isRewardedLoaded() {
        return rewardedLoaded;
    }

    /**
     * Shows the ad if interstitialAd.b() reports it ready, otherwise starts a load. The caller
     * gets no result either way.
     */
    @Override
    public void showInterstitialNow() {
        runOnUiThread(() -> {
            if (interstitialAd.b())
                interstitialAd.c();
            else
                loadInterstitialAd();
        });
    }

    @Override
    public void logOnlineGameLost() {
        Bundle paramBundle = new Bundle();
        analytics.a("online_game_lost", paramBundle);
    }

    @Override
    public void logTrainingBeatAverage() {
        Bundle paramBundle = new Bundle();
        analytics.a("training_beat_average", paramBundle);
    }

    @Override
    public void logTutorialCanceled() {
        Bundle paramBundle = new Bundle();
        analytics.a("tutorial_canceled", paramBundle);
    }

    /**
     * The ad SDK is initialised with the app id before either ad object is created and loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        j.a(getApplicationContext(), getResources().getString(R.string.ADMOB_APP_ID));
        setupRewardedAd();
        setupInterstitialAd();

        // This must be assigned before initialize() starts the game, because every log method
        // dereferences analytics.
        analytics = FirebaseAnalytics.getInstance(this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        MainGame mainGame = new MainGame(this);
        initialize(mainGame, config);
    }

    public void loadInterstitialAd() {
        interstitialAd.a(new com.google.android.gms.ads.d.a_2().a());
    }

    public void loadRewardedAd() {
        rewardedAd.a(getResources().getString(R.string.REWARDED_VIDEO_AD_UNIT_ID),
                new com.google.android.gms.ads.d.a_2().a());
    }

    /**
     * Creates the interstitial, sets its unit id, starts the first load and attaches the listener
     * that keeps interstitialLoaded current.
     */
    public void setupInterstitialAd() {
        interstitialAd = new i(getApplicationContext());
        interstitialAd.a(getResources().getString(R.string.INTERSTITIAL_AD_UNIT_ID));
        loadInterstitialAd();
        interstitialAd.a(new com.google.android.gms.ads.b_2() {
            // On close the flag is cleared and the next ad is preloaded before AdManager is told,
            // so a later call can find it ready.
            @Override
            public void a() {
                interstitialLoaded = false;
                loadInterstitialAd();
                AdManager.instance.announceAdClosed();
            }

            // A failed load also announces a close, so anything waiting on the ad can continue. No
            // retry is made here.
            @Override
            public void a(int errorCode) {
                super.a(errorCode);
                interstitialLoaded = false;
                AdManager.instance.announceAdClosed();
            }

            // Only this callback sets interstitialLoaded, which showInterstitialAd reads.
            @Override
            public void d() {
                super.d();
                interstitialLoaded = true;
            }
        });
    }

    /**
     * F() calls this again, so each rewarded ad object serves a single ad: the old one receives
     * a(Context) and is dropped, and a new one is created and loaded.
     */
    public void setupRewardedAd() {
        rewardedAd = j.a(getApplicationContext());
        loadRewardedAd();
        rewardedAd.a(new com.google.android.gms.ads.v.d() {
            @Override
            public void F() {
                rewardedLoaded = false;
                rewardedAd.a(getApplicationContext());
                rewardedAd = null;
                setupRewardedAd();
            }

            @Override
            public void M() {
            }

            @Override
            public void O() {
            }

            // Only S() sets rewardedLoaded, and F() clears it.
            @Override
            public void S() {
                rewardedLoaded = true;
            }

            // The reward is passed on only if a listener was set; without one it is dropped.
            @Override
            public void a(com.google.android.gms.ads.v.b_2 rewardItem) {
                if (rewardListener != null)
                    rewardListener.onRewarded(rewardItem.getType(), rewardItem.T());
            }

            @Override
            public void b(int errorCode) {
            }

            @Override
            public void d() {
            }

            @Override
            public void f() {
            }
        });
    }

}
