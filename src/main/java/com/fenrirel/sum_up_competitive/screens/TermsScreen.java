package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;
import com.fenrirel.sum_up_competitive.settings.GameSettings;
import com.fenrirel.sum_up_competitive.settings.GameStats;

/**
 * TermsScreen shows the terms of participation, which the player can accept or decline.
 */
public class TermsScreen extends BaseScreen {

    /**
     * Creates the TermsScreen.
     *
     * @param game
     *            the Game, which uses the TermsScreen
     */
    TermsScreen(Game game) {
        super(game);
    }

    private Stage uiStage;

    // ui elements
    private Image backgroundImage;
    private TextButton acceptButton;
    private TextButton declineButton;

    // slide overlays
    private TopPanel topOverlay;
    private BottomPanel bottomOverlay;

    /**
     * Builds the background Table.
     *
     * @return background Table
     */
    private Table buildBackground() {

        Table background = new Table();

        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultBottom);

        background.add(backgroundImage).width(1080).height(1920);

        return background;
    }

    /**
     * Disables or enables the buttons on this screen.
     *
     * @param disabled
     *            whether the buttons should be disabled or enabled
     */
    private void setButtonsDisabled(boolean disabled) {

        // The null checks allow calls before buildButtons has created the buttons.
        if (acceptButton != null) {
            acceptButton.setDisabled(disabled);
        }

        if (declineButton != null) {
            declineButton.setDisabled(disabled);
        }
    }

    /**
     * Builds the alternative background Table.
     *
     * @return alternative background Table
     */
    private Table buildAltBackground() {
        Table background = new Table();

        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultTop);

        background.add(backgroundImage).width(1080).height(1920);

        return background;
    }

    /**
     * Builds the Table with the declineButton and acceptButton.
     *
     * @return buttonTable to add to the stage
     */
    private Table buildButtons() {

        Table buttonTable = new Table();
        buttonTable.bottom().padBottom(5);

        // decline button
        declineButton = new TextButton(LocaleManager.instance.getBundle().get("declineButton"), GameAssets.instance.skin, "formallyButton");
        declineButton.getLabel().setFontScale(0.7f);
        buttonTable.add(declineButton).width(450).height(200).padRight(80);
        declineButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // prevent double click on button
                if (!declineButton.isDisabled()) {
                    super.clicked(event, x, y);

                    declineTerms();
                }
            }
        });

        // accept button
        acceptButton = new TextButton(LocaleManager.instance.getBundle().get("acceptButton"), GameAssets.instance.skin, "formallyButton");
        acceptButton.getLabel().setFontScale(0.7f);
        buttonTable.add(acceptButton).width(450).height(200).padLeft(80);
        acceptButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // prevent double click on button
                if (!acceptButton.isDisabled()) {
                    super.clicked(event, x, y);

                    // acceptTerms disables both buttons first, so this check blocks repeated
                    // clicks during the 0.5 s transition.
                    acceptTerms();
                }
            }
        });
        // Starts disabled. Only the checkbox listener enables it, so the terms cannot be accepted
        // without ticking the box.
        acceptButton.setDisabled(true);

        return buttonTable;
    }

    /**
     * Builds the Table with the terms of participation button and the checkbox to confirm reading them.
     *
     * @return textPanel to add to the stage
     */
    private Table buildTextPanel() {
        Table textPanel = new Table();
        textPanel.top();

        Label termsLabel = new Label(LocaleManager.instance.getBundle().get("topButton"), GameAssets.instance.skin, "default");
        termsLabel.setFontScale(0.8f);

        // terms of participation button
        TextButton termsButton = new TextButton(LocaleManager.instance.getBundle().get("topButton"), GameAssets.instance.skin, "formallyButton");
        termsButton.getLabel().setFontScale(0.8f);
        termsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                openTerms();
            }
        });

        // create textpart for terms of participation
        CheckBox checkBox = new CheckBox("", GameAssets.instance.skin);
        Label checkboxLabel = new Label(LocaleManager.instance.getBundle().get("iHaveReadTOPText"), GameAssets.instance.skin);
        checkboxLabel.setFontScale(0.45f);
        checkboxLabel.setWrap(true);

        // checkBox clicked
        checkBox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Button adds its own ClickListener in its constructor, so that listener runs
                // first and isChecked already holds the toggled state. Unticking disables accept
                // again. Both buttons stay disabled once accept or decline has started the transition.
                if (!declineButton.isDisabled())
                    acceptButton.setDisabled(!checkBox.isChecked());
            }
        });

        textPanel.add(termsLabel).top().padTop(50);
        textPanel.row();
        textPanel.add(termsButton).width(1000).height(250).colspan(1).padTop(600);
        textPanel.row();
        Table checkboxTable = new Table();
        checkboxTable.add(checkBox).padRight(40).left();
        checkboxTable.add(checkboxLabel).width(900).right();
        textPanel.add(checkboxTable).padTop(450).colspan(1).padLeft(100);

        return textPanel;
    }

    /**
     * Disables the buttons, stores the server's terms of participation and schedules the transition to the main menu screen.
     */
    private void acceptTerms() {

        // Disabling first blocks a second accept while the overlays move.
        setButtonsDisabled(true);

        // slide out overlays
        topOverlay.slideIn();
        bottomOverlay.slideIn();

        // store the server's terms of participation
        GameSettings.INSTANCE.termsOfParticipation = ServerConnection.getInstance().termsOfParticipation;
        // The value is saved right away, not after the 0.5 s delay.
        GameSettings.INSTANCE.savePreferences();

        // schedule transition
        Timer.schedule(new Timer.Task() {

            @Override
            public void run() {
                game.setScreen(new MainMenuScreen(game, false));
            }

        }, 0.5f);
    }

    /**
     * Disables the buttons, plays a sound, clears the server connection and schedules the transition to the
     * mainMenuScreen.
     */
    private void declineTerms() {

        // Disabling first blocks further clicks during the delay.
        setButtonsDisabled(true);

        // play dismiss sound
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);

        // clear the stored password
        GameSettings.INSTANCE.clearPassword();

        // clear server connection and reset timestamp
        ServerConnection.getInstance().logoutPlayer();
        // These calls all run before the transition, so the new MainMenuScreen is created only
        // after the connection has been shut down.
        ServerConnection.getInstance().unregisterScreen();
        ServerConnection.getInstance().clearObservers();
        ServerConnection.getInstance().disconnect();
        GameStats.getInstance().timestamp = 0;

        // schedule transition
        Timer.schedule(new Timer.Task() {

            @Override
            public void run() {
                // Same destination and flag as acceptTerms. Only the stored state differs.
                game.setScreen(new MainMenuScreen(game, false));
            }

        }, 0.5f);
    }

    /**
     * Opens the terms of participation in the browser.
     */
    private void openTerms() {
        // The boolean result of openURI is ignored.
        Gdx.net.openURI("http://studio.example/games/terms-of-participation");
    }

    /**
     * Initializes the game layout.
     */
    private void buildLayout() {

        Table textPanel = buildTextPanel();
        Table buttons = buildButtons();
        Table topFrame = buildAltBackground();
        Table bottomFrame = buildBackground();

        // Actors added later draw on top: text panel and buttons, then the bottom overlay, then the
        // top overlay.
        uiStage.clear();

        // add new Stack with the textPanel and buttons to the screen
        Stack innerFrameStack = new Stack();
        uiStage.addActor(innerFrameStack);
        innerFrameStack.setSize(1080, 1920);

        innerFrameStack.add(textPanel);
        innerFrameStack.add(buttons);

        // add slide overlay
        Stack bottomOverlayStack = new Stack();
        bottomOverlayStack.setSize(1080, 1920);
        bottomOverlayStack.add(bottomFrame);

        bottomOverlay = new BottomPanel();
        bottomOverlay.addStack(bottomOverlayStack);
        uiStage.addActor(bottomOverlay);
        bottomOverlay.slideOut();

        // add slide overlay
        Stack topOverlayStack = new Stack();
        topOverlayStack.setSize(1080, 1920);
        topOverlayStack.add(topFrame);

        topOverlay = new TopPanel();
        topOverlay.addStack(topOverlayStack);
        uiStage.addActor(topOverlay);
        topOverlay.slideOut();
    }

    @Override
    public void dispose() {
        super.dispose();

        uiStage.dispose();
    }

    @Override
    public void hide() {

        // Game.setScreen calls hide, so the stage is freed when the screen is left. show builds a
        // new one.
        uiStage.dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {

        // The color is set before glClear, so every frame, the first one too, clears with it.
        Gdx.gl.glClearColor(0.961f, 0.961f, 0.961f, 0.0f);
        // Clear the game screen to draw a new image
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Update and draw the uiStage
        uiStage.act(delta);
        uiStage.draw();
    }

    /**
     * true recenters the camera on the 1080×1920 world.
     */
    @Override
    public void resize(int width, int height) {

        // Apply the new screen size to the stage
        uiStage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
    }

    /**
     * The stage is created anew on every show because hide disposes it.
     */
    @Override
    public void show() {
        // enable the back button listener
        Gdx.input.setCatchBackKey(true);

        // define desired viewport of the screen
        uiStage = new Stage(new StretchViewport(1080, 1920));

        // set the uiStage as the input processor
        Gdx.input.setInputProcessor(uiStage);

        // initialize the layout
        buildLayout();
    }
}
