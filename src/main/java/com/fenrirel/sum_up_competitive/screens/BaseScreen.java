/*
 * Holds the Game used for switching screens, and by default disposes the shared GameAssets
 * instance when a screen is disposed.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.fenrirel.sum_up_competitive.assets.GameAssets;

public abstract class BaseScreen implements Screen {
    protected Game game;

    public BaseScreen(Game game){
        this.game = game;
    }

    @Override
    public void dispose() {
        GameAssets.instance.dispose();
    }
}
