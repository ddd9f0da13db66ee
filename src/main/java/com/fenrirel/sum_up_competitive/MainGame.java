/*
 * Registers the platform callbacks with AdManager in its constructor, before libGDX calls
 * create(). create() then opens the loading screen as the first screen.
 */
package com.fenrirel.sum_up_competitive;

import com.badlogic.gdx.Game;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.ads.PlatformCallbacks;
import com.fenrirel.sum_up_competitive.screens.LoadingScreen;

public class MainGame extends Game {

    MainGame(PlatformCallbacks platformCallbacks) {
        AdManager.instance.setTarget(platformCallbacks);
    }

    @Override
    public void create() {
        setScreen(new LoadingScreen(this));
    }

}
