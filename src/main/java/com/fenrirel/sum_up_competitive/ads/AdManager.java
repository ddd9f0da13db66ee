/*
 * Singleton that forwards ad and analytics calls to a PlatformCallbacks target and keeps the game
 * counts that decide when interstitials run. setTarget must come before any method that uses
 * target, and dispose clears it again. Training and online game counts live in GameStats and are
 * saved after each change; the shouldShow checks reset them at two. Screens subscribe as observers
 * and get one notification when announceAdClosed runs.
 */
package com.fenrirel.sum_up_competitive.ads;

import com.badlogic.gdx.utils.Disposable;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.settings.GameStats;

import java.util.Observable;
import java.util.Observer;

public class AdManager extends Observable implements Disposable {
    /**
     * Null until setTarget and again after dispose; the forwarding methods below dereference it
     * without a check.
     */
    private PlatformCallbacks target;
    private AdManager() {
    }

    /**
     * Counts online games for shouldShowOnlineInterstitial and saves at once, so the count survives
     * a restart.
     */
    public void countOnlineGame() {
        GameStats.getInstance().onlineGames++;
        GameStats.getInstance().save();
    }

    public void logTutorialStep(int nextStage, long timeSpent) {
        target.logTutorialStep(nextStage, timeSpent);
    }

    public static final AdManager instance = new AdManager();

    public void setTarget(PlatformCallbacks target) {
        this.target = target;
    }

    /**
     * The listener is handed straight to the target, so setTarget must have run first.
     */
    public void registerCallback(AdCallback adCallback) {
        target.setRewardListener(adCallback);
    }

    public void subscribe(Observer observer) {
        addObserver(observer);
    }

    public void countTrainingGame() {
        GameStats.getInstance().trainingGames++;
        GameStats.getInstance().save();
    }

    public void unsubscribe(Observer observer) {
        deleteObserver(observer);
    }

    public void loadStats() {
        GameStats.getInstance().load();
    }

    public void announceAdClosed() {
        Command command = new Command();
        command.setIdentifier("onInterstitialAdClosed");
        // Observable only notifies after setChanged, so without this call observers would receive
        // nothing.
        setChanged();
        notifyObservers(command);
        // All observers are removed after each announcement, so a screen must subscribe again to
        // hear about the next closed ad.
        deleteObservers();
    }

    @Override
    public void dispose() {
        // After this, every forwarding method needs a new setTarget before it is called.
        target = null;
    }

    public void logOnlineGameLost() {
        target.logOnlineGameLost();
    }

    public void logOnlineGameWon() {
        target.logOnlineGameWon();
    }

    // Fires after every second training game and resets the counter
    public boolean shouldShowInterstitial() {
        if (GameStats.getInstance().trainingGames >= 2) {
            GameStats.getInstance().trainingGames = 0;
            GameStats.getInstance().save();
            return true;
        }
        return false;
    }

    // Fires after every second online game and resets the counter
    public boolean shouldShowOnlineInterstitial() {
        if (GameStats.getInstance().onlineGames >= 2) {
            GameStats.getInstance().onlineGames = 0;
            GameStats.getInstance().save();
            return true;
        }
        return false;
    }

    public void tryShowInterstitial() {
        // showInterstitialNow runs only when showInterstitialAd returns true; otherwise this call
        // does nothing.
        if (target.showInterstitialAd()) target.showInterstitialNow();
    }

    public void tryShowRewarded() {
        // If no rewarded video is loaded, nothing is shown.
        if (target.isRewardedLoaded()) target.showRewardedVideo();
    }

    public void logTraining60Sec() {
        target.logTraining60Sec();
    }

    public void logTrainingBeatAverage() {
        target.logTrainingBeatAverage();
    }

    public void logTutorialBegin() {
        target.logTutorialBegin();
    }

    public void logTutorialCanceled() {
        target.logTutorialCanceled();
    }

    public void logTutorialComplete() {
        target.logTutorialComplete();
    }

    public void logWatchingMedalList() {
        target.logWatchingMedalList();
    }

    public void logWatchingRankingList() {
        target.logWatchingRankingList();
    }

    public void logWatchingSeasonList() {
        target.logWatchingSeasonList();
    }

}
