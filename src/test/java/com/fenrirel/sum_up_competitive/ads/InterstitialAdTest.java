package com.fenrirel.sum_up_competitive.ads;

import com.badlogic.gdx.Game;
import com.fenrirel.sum_up_competitive.AndroidLauncher;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.screens.ResultScreen;
import com.google.android.gms.ads.AdStandIn;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 18, interstitial ads: every second training left shows the interstitial, whose close
 * reaches the app. Then the launcher's ad paths against the ad stand-in.
 */
public class InterstitialAdTest extends AdsCase {

    @Test
    public void everySecondTrainingShowsTheInterstitial() throws Exception {
        startServer(5412);
        startApp();
        List<String> closed = new ArrayList<>();
        AdManager.instance.subscribe((o, command) -> closed.add(((Command) command).getIdentifier()));
        for (int game = 1; game <= 2; game++) {
            tapSettled(words.get("trainingButton"));
            until(() -> phone.screenName().equals("MatchScreen"), 5);
            tapSettled("gameBackButton");
            until(() -> phone.screenName().equals("MainMenuScreen"), 5);
            assertEquals("game " + game, game == 1 ? List.of() : List.of("onInterstitialAdClosed"), closed);
        }
    }

    /**
     * A screen waiting for the interstitial (ResultScreen with no rounds tries it at once) moves on
     * when it was shown and closed, and when its load failed. A rewarded ad that is not loaded is
     * loaded instead of shown; each watched one is replaced, so the next can be watched too.
     */
    @Test
    public void launcherAdPaths() {
        startApp();
        AndroidLauncher launcher = phone.activity();
        Game game = (Game) launcher.getApplicationListener();
        game.setScreen(new ResultScreen(game, new ArrayList<>()));
        until(() -> phone.screenName().equals("MatchScreen"), 5);
        assertTrue("the next one is loaded after the close", launcher.showInterstitialAd());

        AdStandIn.failNextLoad = true;
        launcher.loadInterstitialAd();
        phone.frames(2);
        AdStandIn.failNextLoad = true;
        game.setScreen(new ResultScreen(game, new ArrayList<>()));
        until(() -> phone.screenName().equals("MatchScreen"), 5);

        List<String> rewards = new ArrayList<>();
        AdManager.instance.registerCallback((type, amount) -> rewards.add(type + " " + amount));
        AdStandIn.failNextLoad = true;
        launcher.loadRewardedAd();
        phone.frames(2);
        AdManager.instance.tryShowRewarded();
        phone.frames(2);
        assertEquals(List.of(), rewards);
        for (int watched = 1; watched <= 2; watched++) {
            AdManager.instance.tryShowRewarded();
            phone.frames(2);
            assertEquals(watched, rewards.size());
        }
        assertEquals("coin 1", rewards.get(0));
    }
}
