/*
 * Shows the licence-agreement screen: a title, two buttons that open web pages, a checkbox that
 * must be ticked before Accept is enabled, and Accept and Decline buttons. show() creates a
 * 1080x1920 stage and builds the layout, where the content stack is drawn under two overlay panels
 * that are slid out at start. Accepting disables both buttons, slides the panels back in, saves
 * the accepted version in the settings and, half a second later, changes screen. Declining exits
 * the application.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Application;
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
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

public class EulaScreen extends BaseScreen {

    private Stage stage;
    /**
     * Reassigned by both image-table builders; after buildLayout it holds the image from
     * createTopImageTable, since that one runs last.
     */
    private Image backgroundImage;

    private TextButton acceptButton;
    private TextButton declineButton;

    /**
     * Full-screen panels: slideOut during buildLayout so the content shows, slideIn again when the
     * user accepts.
     */
    private TopPanel topOverlay;
    private BottomPanel bottomOverlay;


    /**
     * Package-private, so only classes in the screens package can create this screen.
     */
    EulaScreen(Game game) {
        super(game);
    }

    private Table createTopImageTable() {

        Table table = new Table();

        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultTop);
        // Sized to the whole 1080x1920 virtual stage so the image covers the full panel.
        table.add(backgroundImage).width(1080f).height(1920f);

        return table;
    }

    /**
     * The null checks let this run even before createButtonTable has assigned the buttons.
     */
    private void setButtonsDisabled(boolean disabled) {
        if(acceptButton != null) {
            acceptButton.setDisabled(disabled);
        }

        if(declineButton != null) {
            declineButton.setDisabled(disabled);
        }
    }

    private Table createBottomImageTable() {

        Table table = new Table();

        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultBottom);
        table.add(backgroundImage).width(1080f).height(1920f);

        return table;
    }

    private Table createButtonTable() {

        Table table = new Table();

        table.bottom().padBottom(5);

        declineButton = new TextButton(LocaleManager.instance.getBundle().get("declineButton"), GameAssets.instance.skin, "formallyButton");
        declineButton.getLabel().setFontScale(0.7f);


        // On iOS the decline button still gets its listener but is never added to the table, so
        // only Accept appears, and Accept is then added without left padding.
        if(Gdx.app.getType() != Application.ApplicationType.iOS) {
            table.add(declineButton).width(450).height(200).padRight(80);
        }

        declineButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onDecline();

            }
        });


        acceptButton = new TextButton(LocaleManager.instance.getBundle().get("acceptButton"), GameAssets.instance.skin, "formallyButton");
        acceptButton.getLabel().setFontScale(0.7f);

        if(Gdx.app.getType() != Application.ApplicationType.iOS) {
            table.add(acceptButton).width(450).height(200).padLeft(80);
        } else {
            table.add(acceptButton).width(450).height(200);
        }

        acceptButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The guard keeps a click on the disabled button from accepting, because a
                // disabled button still passes clicks to listeners added to it.
                if(!acceptButton.isDisabled()) {
                    super.clicked(event, x, y);
                    onAccept();
                }
            }
        });

        // Enabled once the checkbox is ticked
        acceptButton.setDisabled(true);

        return table;
    }

    private Table createTextTable() {

        Table table = new Table();
        table.top();

        Label label = new Label("EULA & Privacy Policy", GameAssets.instance.skin, "default");

        label.setFontScale(0.8f);

        TextButton eulaButton = new TextButton(LocaleManager.instance.getBundle().get("eulaButton"), GameAssets.instance.skin, "formallyButton");
        eulaButton.getLabel().setFontScale(0.8f);

        eulaButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                openEula();
            }
        });

        TextButton privacyPolicyButton = new TextButton(LocaleManager.instance.getBundle().get("privacyButton"), GameAssets.instance.skin, "formallyButton");
        privacyPolicyButton.getLabel().setFontScale(0.8f);

        privacyPolicyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openPrivacyPolicy();
            }
        });

        CheckBox checkBox = new CheckBox("", GameAssets.instance.skin);
        Label checkLabel = new Label(LocaleManager.instance.getBundle().get("iHaveReadText"), GameAssets.instance.skin);
        checkLabel.setFontScale(0.45f);
        checkLabel.setWrap(true);

        checkBox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This listener is added after the checkbox's own toggle listener, so isChecked
                // already holds the new state: ticking enables Accept, unticking disables it
                // again.
                acceptButton.setDisabled(!checkBox.isChecked());
            }
        });

        table.add(label).top().padTop(50);
        table.row();
        // The top paddings (50, 350, 100, 350) space the rows down the 1920-unit-high column.
        table.add(eulaButton).width(750).height(250).colspan(1).padTop(350);
        table.row();
        table.add(privacyPolicyButton).width(750).height(250).colspan(1).padTop(100);
        table.row();

        Table checkBoxTable = new Table();
        checkBoxTable.add(checkBox).padRight(40).left();
        checkBoxTable.add(checkLabel).width(900).right();

        table.add(checkBoxTable).padTop(350).colspan(1).padLeft(100);

        return table;
    }

    private void onAccept() {
        // Disabling first stops a second tap from scheduling another transition during the
        // half-second delay.
        setButtonsDisabled(true);

        topOverlay.slideIn();
        bottomOverlay.slideIn();

        GameSettings settings = GameSettings.INSTANCE;
        // Saved at once, so the acceptance persists even if the app closes before the timer fires.
        settings.eulaVersion = "1.01.0";
        settings.savePreferences();

        // The screen change runs 0.5 seconds later, after both slideIn calls have started.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                game.setScreen(new MainMenuScreen(game, false));

                GameSettings settings = GameSettings.INSTANCE;

                // The tutorial is shown on the first start only
                if(settings.firstGameStart) {

                    // Cleared and saved before switching, so the tutorial branch is taken only
                    // once.
                    settings.firstGameStart = false;

                    settings.savePreferences();

                    game.setScreen(new TutorialScreen(game));

                } else {
                    game.setScreen(new MainMenuScreen(game, false));
                }

            }
        }, 0.5f);

    }

    private void onDecline() {
        setButtonsDisabled(true);
        // Buttons are disabled first so no further click is handled while the application shuts
        // down.
        Gdx.app.exit();
    }

    private void openEula() {
        // openURI hands the address to the platform's browser and leaves this screen active.
        Gdx.net.openURI("http://studio.example/eula");
    }

    private void openPrivacyPolicy() {
        Gdx.net.openURI("http://studio.example/privacy-policy");
    }

    /**
     * Actors are drawn in the order added: content stack first, then bottomOverlay, then
     * topOverlay on top of it. bottomOverlay holds the image from createTopImageTable and
     * topOverlay the one from createBottomImageTable.
     */
    private void buildLayout() {
        Table labelTable = createTextTable();
        Table buttonTable = createButtonTable();
        Table bottomImageTable = createBottomImageTable();

        Table topImageTable = createTopImageTable();

        // Clearing removes any earlier actors, so a repeated build does not stack a second layout
        // on the stage.
        stage.clear();
        Stack stack = new Stack();
        stage.addActor(stack);
        stack.setSize(1080, 1920);


        stack.add(labelTable);
        stack.add(buttonTable);

        Stack stackBottomOverlay = new Stack();
        stackBottomOverlay.setSize(1080, 1920);

        stackBottomOverlay.add(topImageTable);
        bottomOverlay = new BottomPanel();
        bottomOverlay.addStack(stackBottomOverlay);

        stage.addActor(bottomOverlay);
        // Slid out right after being added, so at start the panel does not hide the content below
        // it.
        bottomOverlay.slideOut();

        Stack stackTopOverlay = new Stack();
        stackTopOverlay.setSize(1080, 1920);

        stackTopOverlay.add(bottomImageTable);

        topOverlay = new TopPanel();
        topOverlay.addStack(stackTopOverlay);

        stage.addActor(topOverlay);
        topOverlay.slideOut();
    }

    @Override
    public void dispose() {
        super.dispose();
        stage.dispose();
    }

    @Override
    public void hide() {
        // The stage is disposed here and recreated in show, so showing this screen again builds a
        // fresh stage and layout.
        stage.dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {

        // glClear uses the clear colour already set, so the light grey set next applies from the
        // following frame on.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0.961f, 0.961f, 0.961f, 0.0f);

        stage.act(delta);
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {
        // StretchViewport stretches the 1080x1920 world to any window shape; true re-centres the
        // camera on it.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {

        // Catches the Android back key so the system does not act on it by default.
        Gdx.input.setCatchBackKey(true);

        stage = new Stage(new StretchViewport(1080, 1920));
        // Set after the stage exists so its buttons and checkbox get touch input.
        Gdx.input.setInputProcessor(stage);

        buildLayout();
    }
}
