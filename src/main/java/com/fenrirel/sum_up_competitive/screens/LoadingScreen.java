/*
 * Shows a logo splash while game data loads, then moves on once both a minimum display time has
 * passed and loading has finished. show builds the stage and splash skin, records the start time
 * and queues the loading work. render draws the logo each frame and checks both conditions before
 * switching screens. The next screen is the EULA screen unless the stored EULA version matches the
 * expected string, in which case it is the main menu. hide disposes the stage and skin, so the
 * screen cannot be shown again after it is left.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

/**
 * Renders the splash screen and loads all the resources.
 */
public class LoadingScreen extends BaseScreen {
    /** View stage. */
    private Stage stage;
    /** Flag showing if loading is complete. */
    private boolean loaded;
    /** Skin built from the loading texture atlas. */
    private Skin skin;
    /** Time the screen was shown in ms. */
    private long startTime;

    /**
     * Creates screen object.
     *
     * @param game Game object.
     */
    public LoadingScreen(Game game) {
        super(game);
    }

    /**
     * Centers the logo image from the splash skin at a fixed 1070 by 365 size inside the 1080 by
     * 1920 virtual area.
     */
    private Table createLogoTable() {
        final Table logoTable = new Table();
        logoTable.center().center();
        logoTable.add(new Image(this.skin, "logo"))
                .width(1070.0f)
                .height(365.0f);
        return logoTable;
    }

    /**
     * Needs the stage from show to exist, because it clears it and adds a full-size stack holding
     * the logo table.
     */
    private void loadAssets() {
        this.skin = new Skin(new TextureAtlas("data/loading.dat"));
        final Table logoTable = createLogoTable();
        this.stage.clear();
        final Stack stack = new Stack();
        this.stage.addActor(stack);
        stack.setSize(1080.0f, 1920.0f);
        stack.add(logoTable);
    }

    @Override
    public void dispose() {
        this.stage.dispose();
        this.skin.dispose();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float deltaTime) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        this.stage.act(deltaTime);
        this.stage.draw();

        // Both conditions must hold: the splash stays at least 5000 ms even if loading finishes
        // sooner, and it waits for loading even after that time has passed.
        if (System.currentTimeMillis() - this.startTime > 5000L && this.loaded) {
            if ("1.01.0".equals(GameSettings.INSTANCE.eulaVersion)) {
                this.game.setScreen(new MainMenuScreen(this.game, false));
            } else {
                this.game.setScreen(new EulaScreen(this.game));
            }

        }
    }

    @Override
    public void resize(int width, int height) {
        this.stage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        this.stage = new Stage(new StretchViewport(1080.0f, 1920.0f));
        loadAssets();
        this.startTime = System.currentTimeMillis();
        // The new thread only posts the work, so the loading itself runs on the render thread
        // between frames, and loaded is set there before a later render reads it.
        new Thread(() -> {
            Gdx.app.postRunnable(() -> {
                GameAssets.instance.load(new AssetManager());
                GameSettings.INSTANCE.loadAll();
                AdManager.instance.loadStats();
                LocaleManager.instance.load();
                // Menu music is chosen only after the assets are loaded, since the track comes
                // from GameAssets.
                AudioManager.INSTANCE.setTrack(GameAssets.instance.music.menuMusic);
                this.loaded = true;
            });
        }).start();
    }


}
