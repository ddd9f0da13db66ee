/*
 * Shows an about page with a version line, a developer label, a clickable logo and two link
 * buttons, drawn over a full-screen background that sits on a separate stage. show creates both
 * 1080×1920 stretch-viewport stages and then calls buildUi, so every other method assumes show has
 * already run. On entry, two wall panels slide open. The back button disables input, slides the
 * walls closed and, half a second later, replaces this screen with OptionsScreen. setScreen then
 * calls hide, which disposes both stages.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameMode;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;

public class AboutScreen extends BaseScreen {

    private Stage mainStage;
    private Stage backgroundStage;
    private Image backgroundImage;
    private TextButton backButton;
    private TextButton eulaButton;
    private TextButton privacyButton;
    private TopPanel topPanel;
    private BottomPanel bottomPanel;
    private GameMode mode;

    /**
     * mode is only passed on to OptionsScreen when going back.
     */
    AboutScreen(Game game, GameMode mode) {
        super(game);
        this.mode = mode;
    }

    /**
     * Builds three layers. The links and the back button share one stack on mainStage. The bottom
     * and top wall panels are added after that stack, so they draw on top of it. The plain
     * background goes on backgroundStage. Both stages are cleared first, so a second call replaces
     * the widgets instead of piling up duplicates. Every stack is sized 1080×1920 so it fills the
     * virtual viewport exactly.
     */
    private void buildUi() {
        Table linksTable = createLinksTable();
        Table backButtonTable = createBackButtonTable();
        Table background = createBackgroundTable();
        Table overlay = createFrameTable();
        Table wall = createWallTable();
        mainStage.clear();
        Stack mainStack = new Stack();
        mainStage.addActor(mainStack);
        mainStack.setSize(1080, 1920);
        mainStack.add(linksTable);
        mainStack.add(backButtonTable);
        Stack bottomPanelStack = new Stack();
        bottomPanelStack.setSize(1080, 1920);
        bottomPanelStack.add(wall);
        bottomPanel = new BottomPanel();
        bottomPanel.addStack(bottomPanelStack);
        mainStage.addActor(bottomPanel);
        // slideOut starts at once, so the walls open as the screen appears.
        bottomPanel.slideOut();
        Stack topPanelStack = new Stack();
        topPanelStack.setSize(1080, 1920);
        topPanelStack.add(overlay);
        topPanel = new TopPanel();
        topPanel.addStack(topPanelStack);
        bottomPanel.addStack(bottomPanelStack);
        mainStage.addActor(topPanel);
        topPanel.slideOut();
        backgroundStage.clear();
        Stack backgroundStack = new Stack();
        backgroundStack.setSize(1080, 1920);
        backgroundStage.addActor(backgroundStack);
        backgroundStack.add(background);
    }

    /**
     * The buttons are only created inside buildUi, so the null checks let this be called before
     * the UI exists.
     */
    private void setButtonsDisabled(boolean disabled) {
        if (eulaButton != null) {
            eulaButton.setDisabled(disabled);
        }
        if (privacyButton != null) {
            privacyButton.setDisabled(disabled);
        }
        if (backButton != null) {
            backButton.setDisabled(disabled);
        }
    }

    /**
     * Lays out one centred column, one row each: version label, developer label, logo, EULA button
     * and privacy button. padBottom(300) takes 300 units off the bottom of the area the column is
     * centred in, which lifts the column by 150.
     */
    private Table createLinksTable() {
        Table table = new Table();
        table.padBottom(300);
        eulaButton = new TextButton(LocaleManager.instance.getBundle().get("eulaButton"), GameAssets.instance.skin, "woodButton1");
        eulaButton.getLabel().setFontScale(0.8f);
        eulaButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openEula();
            }
        });
        privacyButton = new TextButton(LocaleManager.instance.getBundle().get("privacyButton"), GameAssets.instance.skin, "woodButton2");
        privacyButton.getLabel().setFontScale(0.8f);
        privacyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openPrivacyPolicy();
            }
        });
        Image logo = new Image(GameAssets.instance.logos.logo);
        logo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openWebsite();
            }
        });
        // The fixed version string is appended directly to the localized prefix, so any space or
        // separator has to come from the bundle text.
        Label versionLabel = new Label(LocaleManager.instance.getBundle().get("gameVersionLabel") + "2.0.0", GameAssets.instance.skin, "stoneWindowText");
        versionLabel.setFontScale(0.8f);
        table.add(versionLabel).colspan(1).padBottom(50);
        table.row();
        Label developerLabel = new Label(LocaleManager.instance.getBundle().get("developerLabel"), GameAssets.instance.skin, "stoneWindowText");
        developerLabel.setFontScale(0.8f);
        table.add(developerLabel).colspan(1).padBottom(30);
        table.row();
        table.add(logo).width(650).height(250).colspan(1).padBottom(50);
        table.row();
        table.add(eulaButton).width(750).height(250).colspan(1).padBottom(50).padTop(100);
        table.row();
        table.add(privacyButton).width(750).height(250).colspan(1);
        return table;
    }

    private Table createBackButtonTable() {
        Table table = new Table();
        table.bottom().padBottom(5);
        backButton = new TextButton(LocaleManager.instance.getBundle().get("backButton"), GameAssets.instance.skin, "woodButton1");
        backButton.getLabel().setFontScale(0.8f);
        table.add(backButton).width(700).height(210).padBottom(20);
        // A ClickListener added to a scene2d button still fires while the button is disabled. This
        // isDisabled check is what stops a second tap during the exit transition from scheduling
        // another screen switch.
        backButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!backButton.isDisabled()) {
                    super.clicked(event, x, y);
                    goBack();
                }
            }
        });
        return table;
    }

    private Table createBackgroundTable() {
        Table table = new Table();
        backgroundImage = new Image(GameAssets.instance.backgrounds.stdBackground);
        table.add(backgroundImage).width(1080).height(1920);
        return table;
    }

    private Table createFrameTable() {
        Table table = new Table();
        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultTop);
        table.add(backgroundImage).width(1080).height(1920);
        return table;
    }

    private Table createWallTable() {
        Table table = new Table();
        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultBottom);
        table.add(backgroundImage).width(1080).height(1920);
        return table;
    }

    /**
     * Disables every button first, then closes both walls. The Timer task runs 0.5 s later and
     * switches to a new OptionsScreen, passing along the stored mode.
     */
    private void goBack() {
        setButtonsDisabled(true);
        topPanel.slideIn();
        bottomPanel.slideIn();
        Timer.schedule(new Timer.Task(){
            @Override
            public void run() {
                game.setScreen(new OptionsScreen(game, mode));
            }
        }, 0.5f);
    }

    /**
     * Gdx.net.openURI hands the address to the platform's default handler. This method,
     * openWebsite and openPrivacyPolicy all ignore its boolean result.
     */
    private void openEula() {
        Gdx.net.openURI("http://studio.example/eula");
    }

    private void openWebsite() {
        Gdx.net.openURI("http://studio.example/");
    }

    private void openPrivacyPolicy() {
        Gdx.net.openURI("http://studio.example/privacy-policy");
    }

    @Override
    public void show() {
        // With the back key caught, Android does not handle it itself, and no key listener is
        // added here, so the key has no effect on this screen.
        Gdx.input.setCatchBackKey(true);
        mainStage = new Stage(new StretchViewport(1080, 1920));
        backgroundStage = new Stage(new StretchViewport(1080, 1920));
        // Only mainStage gets input; backgroundStage is drawn but never receives events.
        Gdx.input.setInputProcessor(mainStage);
        buildUi();
    }

    @Override
    public void render(float deltaTime) {
        // Only the colour buffer is cleared. backgroundStage is drawn before mainStage so the UI
        // and the walls paint over the background.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        backgroundStage.act(deltaTime);
        backgroundStage.draw();
        mainStage.act(deltaTime);
        mainStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres each camera, so the 1080×1920 world stays stretched across the
        // whole window.
        mainStage.getViewport().update(width, height, true);
        backgroundStage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Game.setScreen calls hide on the outgoing screen, so leaving this screen disposes its
        // stages. Coming back needs a new AboutScreen.
        dispose();
    }

    @Override
    public void dispose() {
        mainStage.dispose();
        backgroundStage.dispose();
    }
}
