/*
 * Runs a match screen that draws three scene2d stages around a game renderer and forwards model
 * events to its widgets. The constructor picks the controller from the mode: an online controller
 * that also listens to the server connection, or a training controller. show creates the renderer
 * and stages, builds the layout and routes input through a multiplexer with the main stage added
 * last. After that, update reacts to string commands from the controller, its countdown, the
 * server connection and the question dialog. It slides the wall panels, runs the shader walls,
 * enables or disables buttons and input, adds overlay tables and leaves the match. hide calls
 * dispose, which unregisters the observers and frees the stages, renderer and wall shaders.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameConstants;
import com.fenrirel.sum_up_competitive.assets.GameMode;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.dialogs.QuestionWindow;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.render.GameRenderer;
import com.fenrirel.sum_up_competitive.screen.OnlineMatchScreen;
import com.fenrirel.sum_up_competitive.screen.TrainingScreen;
import com.fenrirel.sum_up_competitive.effects.OverTargetSumShaderImage;
import com.fenrirel.sum_up_competitive.settings.GameSettings;
import com.fenrirel.sum_up_competitive.actors.AnimatedWindow;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.PulsingPanel;
import com.fenrirel.sum_up_competitive.actors.SlidingPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;

import java.util.Observable;
import java.util.Observer;

/**
 * Game screen implementation.
 *
 * <p>Hosts different game flavours such as training or duels depending on the select mode.
 */
public class MatchScreen extends BaseScreen implements Observer {
    /** Game view. */
    private GameRenderer renderer;
    /** Main stage. */
    private Stage mainStage;
    /** Background stage for static assets. */
    private Stage backgroundStage;
    /** Overlay stage drawn above the game view. */
    private Stage overlayStage;
    /** Button to navigate back to the main menu. */
    private Button backButton;
    /** Speaker button. */
    private ImageButton speakerButton;
    /**
     * Reassigned by the background, title and frame table builders, so it refers to whichever of
     * those images was made last.
     */
    private Image image;
    /**
     * Upper transition wall; it is built as an OverTargetSumShaderImage so that update and dispose
     * can cast it back to start its effect or release its shader.
     */
    private Image secondWall;
    /**
     * Lower transition wall, the counterpart of secondWall inside the bottom panel.
     */
    private Image wall;
    /** Dialog that appears after pressing the back button during a match. */
    private QuestionWindow questionDialog;
    /**
     * Training-only mode buttons; both are disabled together once either one is chosen.
     */
    private ImageTextButton beatAverageButton;
    private TextButton sixtySecondsButton;

    /**
     * Animated window that wraps the leave-match question dialog and is shown when leaving an
     * online match.
     */
    private AnimatedWindow actionPanel;
    /**
     * Wall halves that slide in to close the board and slide out to open it.
     */
    private TopPanel topPanel;
    private BottomPanel bottomPanel;
    /**
     * Status panel that shows the connection-lost icon on loggedOut and hides it on loggedIn.
     */
    private PulsingPanel statusPanel;
    /**
     * Sliding panel around the overlay stack; it slides down when the countdown finishes and is
     * reset when the board hider opens.
     */
    private SlidingPanel countdownPanel;
    /**
     * Stack that pre-match info and the training mode buttons are added to when their commands
     * arrive.
     */
    private Stack overlayStack;

    /** Match game mode. */
    private GameMode mode;
    /** Flag to skip updates when game is paused. */
    private boolean paused;
    /** Input multiplexer. */
    private InputMultiplexer inputMultiplexer;
    /** Current game controller. */
    private com.fenrirel.sum_up_competitive.screen.BaseScreen controller;
    /** Whether the countdown sound is still to be played. */
    private boolean countdownPending;

    /**
     * Instantiates the game.
     * @param game Game object.
     * @param mode Game mode to select.
     */
    MatchScreen(Game game, GameMode mode) {
        super(game);
        this.mode = mode;
        this.paused = false;
        this.inputMultiplexer = new InputMultiplexer();

        // Online mode registers the controller for server input and this screen for connection
        // events; every other mode gets a training controller.
        if (mode == GameMode.Online) {
            this.controller = new OnlineMatchScreen(game, this.inputMultiplexer);
            ServerConnection.getInstance().registerInputListener((OnlineMatchScreen)controller);
            ServerConnection.getInstance().addObserver(this);
        } else {
            this.controller = new TrainingScreen(game, this.inputMultiplexer);
        }
        // Observing the controller is how commands such as startMatch and showTrainingModes reach
        // update.
        this.controller.addObserver(this);
        // Set so the go beep plays only once per countdown; openBoardHider sets it again.
        this.countdownPending = true;
    }

    /**
     * Linear fit that makes wider name labels use smaller text. For example, width 0 gives about
     * 1.020, width 500 gives about 0.877 and width 1000 gives about 0.735.
     */
    private float computeFontScale(float labelWidth) {
        return -2.85062744E-4f * labelWidth + 1.01995449f;
    }

    /**
     * Lower wall at full 1080 by 1920 size; its shader effect is started by the transition
     * commands in update.
     */
    private Table createWallTable() {
        Table wallTable = new Table();
        this.wall = new OverTargetSumShaderImage(
                GameAssets.instance.resultBackgrounds.splitResultBottom);
        wallTable.add(this.wall)
                .width(1080f)
                .height(1920f);
        return wallTable;
    }

    /**
     * Called once a training mode is chosen, so a second mode cannot be started on top of the
     * first.
     */
    private void setSpecialButtonsDisabled(boolean disabled) {
        this.beatAverageButton.setDisabled(disabled);
        this.sixtySecondsButton.setDisabled(disabled);
    }

    private Table createBackgroundTable() {
        Table backgroundTable = new Table();
        this.image = new Image(GameAssets.instance.backgrounds.boardBackground);
        backgroundTable.add(this.image)
                .width(1080f)
                .height(1920f);
        return backgroundTable;
    }

    /**
     * Sets the back and speaker buttons to the disabled state.
     * @param disabled True for disabled, false for enabled state.
     */
    private void setNavButtonsDisabled(boolean disabled) {
        this.speakerButton.setDisabled(disabled);
        this.backButton.setDisabled(disabled);
    }

    /**
     * Creates a table containing an image that serves as the information panel.
     * @return Table with background included.
     */
    private Table createTitleTable() {
        Table matchInfoTable = new Table();
        matchInfoTable.padTop(450f);
        this.image = new Image(GameAssets.instance.backgrounds.woodBoard);
        matchInfoTable.add(this.image)
                .width(1000)
                .height(880);

        return matchInfoTable;
    }

    /**
     * Upper wall at full size; it runs its shader together with the lower wall during transitions.
     */
    private Table createSecondWallTable() {
        Table secondWallTable = new Table();
        this.secondWall = new OverTargetSumShaderImage(
                GameAssets.instance.resultBackgrounds.splitResultTop);
        secondWallTable.add(this.secondWall)
                .width(1080f)
                .height(1920f);
        return secondWallTable;
    }

    /**
     * The board hider image fills the overlay stack that the countdown panel slides.
     */
    private Table createFrameTable() {
        Table frameTable = new Table();
        this.image = new Image(GameAssets.instance.resultBackgrounds.boardHider);
        frameTable.add(this.image)
                .width(1080f)
                .height(1920f);
        return frameTable;
    }

    private Table createBannerTable() {
        Table bannerTable = new Table();
        bannerTable.add(new Image(GameAssets.instance.backgrounds.cave))
                .width(1080f)
                .height(1920f);
        return bannerTable;
    }

    /**
     * Transform is enabled so the icon table can be scaled or rotated, as the pulsing status panel
     * around it may need.
     */
    private Table createIconTable() {
        Table iconTable = new Table();
        iconTable.setTransform(true);
        iconTable.add(new Image(GameAssets.instance.icons.connectionLostIcon))
                .width(100f)
                .height(100f);
        return iconTable;
    }

    /**
     * Generates a table containing information about the upcoming online match.
     * @return Ready to use table.
     */
    private Table createMatchInfoTable() {
        Table matchInfoTable = new Table();
        matchInfoTable.padTop(220f);
        Label roundsLabel = new Label( "3 " + LocaleManager.instance
                .getBundle().get("rounds"), GameAssets.instance.skin, "stoneWindowText");
        Label playerNameOnLabel = new Label(((OnlineMatchScreen)controller)
                .getMatchInfo().getPlayer(), GameAssets.instance.skin,"default");
        Label opponentNameOnLabel = new Label(((OnlineMatchScreen)controller)
                .getMatchInfo().getOpponent(), GameAssets.instance.skin, "default");
        Image vsImage = new Image(GameAssets.instance.icons.vsIcon);
        roundsLabel.setFontScale(0.9f);

        // Rows from top to bottom: round count, player rank, player name, versus icon, opponent
        // name and opponent rank.
        matchInfoTable.add(roundsLabel).padTop(40f);
        matchInfoTable.row();
        matchInfoTable.add(ResultScreen2.rankImage(((OnlineMatchScreen)controller)
                        .getMatchInfo().getRankPlayer()))
                .width(150f)
                .height(150f)
                .padTop(60);
        matchInfoTable.row();
        matchInfoTable.add(playerNameOnLabel);
        matchInfoTable.row();
        matchInfoTable.add(vsImage)
                .width(250f)
                .height(250f);
        matchInfoTable.row();
        matchInfoTable.add(opponentNameOnLabel);
        matchInfoTable.row();
        matchInfoTable.add(ResultScreen2.rankImage(((OnlineMatchScreen)controller)
                .getMatchInfo().getRankOpponent()))
                .width(150f)
                .height(150f);

        // Font scales are set from the labels' widths after the rows are added, so longer names
        // get smaller text.
        playerNameOnLabel.setFontScale(computeFontScale(playerNameOnLabel.getWidth()));
        opponentNameOnLabel.setFontScale(computeFontScale(opponentNameOnLabel.getWidth()));
        return matchInfoTable;
    }

    /**
     * Creates a table with a back button placed on its top left corner.
     * @return Table with the back button added.
     */
    private Table createBackButtonTable() {
        Table backButtonTable = new Table();
        backButtonTable.top().left();
        this.backButton = new Button(GameAssets.instance.skin, "gameBackButton");
        backButtonTable.add(this.backButton);
        this.backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The listener still fires on a disabled button, so this check stops clicks from
                // acting while navigation is locked.
                if (!MatchScreen.this.backButton.isDisabled()) {
                    super.clicked(event, x, y);
                    exitMatch();
                }
            }
        });

        return backButtonTable;
    }

    /**
     * Generates the speaker button table. It's able to toggle between sound on and off state.
     * @return Table with the speaker button added.
     */
    private Table createSpeakerButtonTable() {
        Table speakerButtonTable = new Table();
        speakerButtonTable.center().center();
        this.speakerButton = new ImageButton(GameAssets.instance.skin, "speakerImageButton");
        this.speakerButton.getImage().setOrigin(65f, 65f);
        this.speakerButton.getImage().setScale(0.7f);
        // Starts checked when either sound or music is on, and unchecked only when both are off.
        if (GameSettings.INSTANCE.soundOn || GameSettings.INSTANCE.musicOn) {
            this.speakerButton.setChecked(true);
        }
        speakerButtonTable.add(this.speakerButton).width(130).height(130);
        this.speakerButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!MatchScreen.this.speakerButton.isDisabled()) {
                    super.clicked(event, x, y);
                    toggleSound();
                }
            }
        });
        return speakerButtonTable;
    }

    /**
     * Training-only builder: the listeners cast the controller to TrainingScreen.
     */
    private Table createModeButtonsTable() {
        Table modeButtonsTable = new Table();
        this.beatAverageButton = new ImageTextButton(LocaleManager.instance.getBundle()
                .get("beatAverageButton"), GameAssets.instance.skin, "default");
        this.beatAverageButton.getLabel().setFontScale(0.8f);
        this.beatAverageButton.getStyle().imageUp =
                new TextureRegionDrawable(GameAssets.instance.icons.averageIcon);
        this.beatAverageButton.getStyle().imageUp.setMinWidth(100f);
        this.beatAverageButton.getStyle().imageUp.setMinHeight(100f);
        // Children are cleared and added back so the label comes before the icon, with 20 units of
        // padding between them.
        this.beatAverageButton.clearChildren();
        this.beatAverageButton.add(this.beatAverageButton.getLabel());
        this.beatAverageButton.add(this.beatAverageButton.getImage()).padLeft(20f);
        this.beatAverageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!MatchScreen.this.beatAverageButton.isDisabled()) {
                    super.clicked(event, x, y);
                    ((TrainingScreen)controller).enterFixedRounds();
                    setSpecialButtonsDisabled(true);
                }
            }
        });

        this.sixtySecondsButton = new TextButton(LocaleManager.instance.getBundle()
                .get("60SecButton"), GameAssets.instance.skin, "woodButton1");
        this.sixtySecondsButton.getLabel().setFontScale(0.8f);
        this.sixtySecondsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!MatchScreen.this.sixtySecondsButton.isDisabled()) {
                    super.clicked(event, x, y);
                    ((TrainingScreen)controller).enterEndless();
                    setSpecialButtonsDisabled(true);
                }
            }
        });

        // Toggling the box turns controller transitions on or off and saves the choice as the
        // freezing setting.
        CheckBox freezeCheckBox = new CheckBox("", GameAssets.instance.skin, "stoneWindowCheckBox");
        freezeCheckBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ((TrainingScreen)controller).setTransitionsEnabled(freezeCheckBox.isChecked());
                GameSettings.INSTANCE.freezing = freezeCheckBox.isChecked();
                GameSettings.INSTANCE.savePreferences();
            }
        });
        // Runs after the listener is attached; with libGDX's default programmatic change events
        // this fires changed, which pushes the stored setting into the controller.
        freezeCheckBox.setChecked(GameSettings.INSTANCE.freezing);
        Label freezeLabel = new Label(LocaleManager.instance.getBundle().get("freezeCheckBox"),
                GameAssets.instance.skin, "stoneWindowText");
        freezeLabel.setFontScale(0.5f);
        freezeLabel.setAlignment(Align.left);
        freezeLabel.setWrap(true);
        Label beatAverageButtonLabel = new Label(LocaleManager.instance.getBundle().get("beatAverageText"),
                GameAssets.instance.skin, "stoneWindowText");
        beatAverageButtonLabel.setFontScale(0.5f);
        beatAverageButtonLabel.setAlignment(Align.center);
        beatAverageButtonLabel.setWrap(true);
        Label sixtySecButtonLabel = new Label(LocaleManager.instance.getBundle().get("60SecText"),
                GameAssets.instance.skin, "stoneWindowText");
        sixtySecButtonLabel.setFontScale(0.5f);
        sixtySecButtonLabel.setAlignment(Align.center);
        sixtySecButtonLabel.setWrap(true);

        modeButtonsTable.add(this.beatAverageButton).width(800f).height(220f).padTop(450);
        modeButtonsTable.row();
        modeButtonsTable.add(beatAverageButtonLabel).width(1080f).padTop(20f);
        modeButtonsTable.row();
        modeButtonsTable.add(this.sixtySecondsButton).width(800f).height(220f).padTop(100);
        modeButtonsTable.row();
        modeButtonsTable.add(sixtySecButtonLabel).width(1070f).padTop(20f);
        modeButtonsTable.row();
        Table freezeTable = new Table();
        freezeTable.add(freezeCheckBox).padRight(40f).left();
        freezeTable.add(freezeLabel).width(900f).right();
        modeButtonsTable.add(freezeTable).padTop(80f);
        return modeButtonsTable;
    }



    /**
     * Exits the match either to main menu in training mode or shows the surrender window
     * dialog in online mode.
     */
    private void exitMatch() {
        // Navigation stays disabled until the dialog is cancelled or a new screen takes over,
        // which prevents exitMatch from running twice.
        setNavButtonsDisabled(true);
        if(mode == GameMode.Online) {
            AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
            // Input goes only to the main stage, so the board stops taking touches while the
            // surrender dialog is open.
            Gdx.input.setInputProcessor(mainStage);
            this.actionPanel.show();
            this.questionDialog.toFront();

        } else {
            // Training exit closes the walls, counts the game toward the interstitial rule and
            // switches to the menu 0.5 s later, which gives the slide-in time to show.
            this.topPanel.slideIn();
            this.bottomPanel.slideIn();
            AdManager.instance.countTrainingGame();
            if (AdManager.instance.shouldShowInterstitial()) {
                AdManager.instance.tryShowInterstitial();
            }
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    game.setScreen(new MainMenuScreen(game, false));
                }
            }, 0.5f);
        }
    }

    /**
     * Toggles between sound modes - on / off.
     */
    private void toggleSound() {
        // If the button is checked and any snapshot is on, the snapshot values come back;
        // otherwise both flags follow the button. For example, checked with soundSnapshot true and
        // musicSnapshot false gives sound on and music off; checked with both snapshots false
        // turns both on; unchecked turns both off.
        GameSettings.INSTANCE.soundOn = this.speakerButton.isChecked()
                && (GameSettings.INSTANCE.soundSnapshot || GameSettings.INSTANCE.musicSnapshot)
                ? GameSettings.INSTANCE.soundSnapshot
                : this.speakerButton.isChecked();
        GameSettings.INSTANCE.musicOn = this.speakerButton.isChecked()
                && (GameSettings.INSTANCE.soundSnapshot || GameSettings.INSTANCE.musicSnapshot)
                ? GameSettings.INSTANCE.musicSnapshot
                : this.speakerButton.isChecked();
        GameSettings.INSTANCE.savePreferences();
        AudioManager.INSTANCE.updatePlayback();
    }

    /**
     * Instantiates screen objects.
     */
    private void setupLayout() {
        // Actors added to mainStage later draw above earlier ones. The order is nav buttons,
        // question dialog, action panel, countdown panel, bottom panel, top panel, status panel,
        // icon.
        this.questionDialog = new QuestionWindow(LocaleManager.instance.getBundle()
                .get("leaveMatchQuestion"));
        // Needs the stages from show to exist. It also registers the screen as the dialog's
        // observer, so the dialog's accept and cancel commands reach update.
        this.questionDialog.showQuestion(LocaleManager.instance.getBundle().get("leaveMatchQuestion"));
        this.questionDialog.addObserver(this);
        final Table backgroundTable = createBackgroundTable();
        final Table bannerTable = createBannerTable();
        final Table backButtonTable = createBackButtonTable();
        final Table speakerButtonTable;
        // The speaker button uses different bottom and right padding on iOS, which changes where
        // it sits near the top right corner.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            speakerButtonTable = createSpeakerButtonTable().pad(0, 0, 1640f, 100f);
        } else {
            speakerButtonTable = createSpeakerButtonTable().pad(0, 0, 1680f, 200f);
        }
        final Table frameTable = createFrameTable();
        final Table secondWallTable = createSecondWallTable();
        final Table wallTable = createWallTable();
        final Table iconTable = createIconTable();

        this.mainStage.clear();
        final Stack navStack = new Stack();
        mainStage.addActor(navStack);
        navStack.setSize(1080f, 1920f);
        navStack.add(backButtonTable);
        navStack.add(speakerButtonTable);

        this.actionPanel = new AnimatedWindow(this.questionDialog);
        this.mainStage.addActor(this.questionDialog);
        this.mainStage.addActor(this.actionPanel);

        this.overlayStack = new Stack();
        this.overlayStack.setSize(1080f, 1920f);
        this.overlayStack.add(frameTable);

        this.countdownPanel = new SlidingPanel(this.overlayStack);
        this.mainStage.addActor(this.countdownPanel);

        final Stack wallStack = new Stack();
        wallStack.setSize(1080f, 1920f);
        wallStack.add(wallTable);
        this.bottomPanel = new BottomPanel();
        this.mainStage.addActor(this.bottomPanel);
        this.bottomPanel.addStack(wallStack);
        // In online mode the wall panels start in their idle animation, because the board stays
        // covered until startMatch slides them out.
        if (this.mode == GameMode.Online) {
            this.bottomPanel.playIdle();
        }

        final Stack secondWallStack = new Stack();
        secondWallStack.setSize(1080f, 1920f);
        secondWallStack.add(secondWallTable);
        this.topPanel = new TopPanel();
        this.topPanel.addStack(secondWallStack);
        this.mainStage.addActor(this.topPanel);
        if (this.mode == GameMode.Online) {
            this.topPanel.playIdle();
        }

        // The background stage holds only the board background; render draws it before the game
        // renderer.
        this.backgroundStage.clear();
        final Stack boardBackgroundStack = new Stack();
        boardBackgroundStack.setSize(1080f, 1920f);
        this.backgroundStage.addActor(boardBackgroundStack);
        boardBackgroundStack.add(backgroundTable);

        this.overlayStage.clear();
        final Stack bannerStack = new Stack();
        bannerStack.setSize(1080f, 1920f);
        this.overlayStage.addActor(bannerStack);
        bannerStack.add(bannerTable);

        final Stack iconStack = new Stack();
        iconStack.setSize(1080f, 1920f);
        // The icon stack is placed at the lower-right anchor and also wrapped by the status panel;
        // it starts hidden until a loggedOut command.
        iconStack.setPosition(GameConstants.lowerRightAnchor.x, GameConstants.lowerRightAnchor.y);
        iconStack.add(iconTable);
        this.statusPanel = new PulsingPanel(iconStack);
        this.statusPanel.hide();
        this.mainStage.addActor(this.statusPanel);
        this.mainStage.addActor(iconStack);

        // The training controller is initialised only after the layout exists, since its
        // notifications can reach update straight away and use these widgets.
        if (this.mode == GameMode.Training) {
            ((TrainingScreen)this.controller).init();
        }
    }


    @Override
    public void dispose() {
        // Observers are removed first so that no notification arrives after the stages and shaders
        // below are freed.
        ServerConnection.getInstance().removeObserver(this);
        ((Observable) this.controller.notifier).deleteObserver(this);
        // Gives back-key handling back to the system, undoing the catch set in show.
        Gdx.input.setCatchBackKey(false);
        ((OverTargetSumShaderImage)this.secondWall).releaseShader();
        ((OverTargetSumShaderImage)this.wall).releaseShader();
        this.renderer.dispose();
        this.mainStage.dispose();
        this.backgroundStage.dispose();
        this.overlayStage.dispose();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void pause() {
        // Only controller updates stop while paused; the stages still act and draw.
        paused = true;
    }

    @Override
    public void render(float deltaTime) {
        if (!paused) {
            this.controller.update(deltaTime);
        }

        // Draw order decides layering: background stage, then the game renderer, then the overlay
        // stage, then the main stage on top.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        this.backgroundStage.act(deltaTime);
        this.backgroundStage.draw();

        this.renderer.render();

        this.overlayStage.act(deltaTime);
        this.overlayStage.draw();

        this.mainStage.act(deltaTime);
        this.mainStage.draw();

    }

    @Override
    public void resize(int width, int height) {
        this.renderer.resize(width, height);
        this.mainStage.getViewport().update(width, height, true);
        this.backgroundStage.getViewport().update(width, height, true);
        this.overlayStage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void show() {
        // The back key is caught for as long as the match screen is shown.
        Gdx.input.setCatchBackKey(true);
        this.renderer = new GameRenderer(this.controller);
        this.mainStage = new Stage(new StretchViewport(1080f, 1920f));
        this.backgroundStage = new Stage(new StretchViewport(1080f, 1920f));
        this.overlayStage = new Stage(new StretchViewport(1080f, 1920f));

        setupLayout();

        // The main stage is added after the controller's processors, which the controller
        // constructor may already have put into the multiplexer.
        inputMultiplexer.addProcessor(mainStage);
        Gdx.input.setInputProcessor(inputMultiplexer);

        if (mode == GameMode.Online) {
            // Tells the server the screen is ready, after the layout exists, because the match
            // information that follows adds tables to the overlay stack.
            ServerConnection.getInstance().readyToGetMatchInformation();
        }

        AudioManager.INSTANCE.stopMusic();
        AudioManager.INSTANCE.setTrack(GameAssets.instance.music.matchMusic);
    }

    /**
     * Reacts to an observed notification from model.
     * @param o Observed object.
     * @param arg Command.
     */
    @Override
    public void update(Observable o, Object arg) {
        // The argument is always treated as a Command and switched on its string identifier;
        // unknown identifiers are ignored.
        Command command = (Command) arg;
        switch (command.getIdentifier()) {
            // loggedIn and loggedOut check the status panel for null because connection events can
            // arrive before setupLayout has run.
            case "loggedIn":
                if (this.statusPanel != null) {
                    this.statusPanel.hide();
                }
                break;
            case "loggedOut":
                if (this.statusPanel != null) {
                    this.statusPanel.show();
                }
                break;
            // The panel slides down on each countdownFinished, but the beep is guarded so it
            // sounds at most once until openBoardHider re-arms it.
            case "countdownFinished":
                this.countdownPanel.slideDown();
                if (this.countdownPending) {
                    AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.goBeepSound);
                    this.countdownPending = false;
                }
                break;
            // startMatch subscribes to the countdown so countdownFinished comes in, opens the
            // walls and unlocks the navigation buttons.
            case "startMatch":
                this.controller.countdown.addObserver(this);
                this.topPanel.slideOut();
                this.bottomPanel.slideOut();
                this.setNavButtonsDisabled(false);
                break;
            // Input is cut entirely while the walls close, so no touches reach the board or the
            // buttons during the transition.
            case "closeTransitionWall":
                Gdx.input.setInputProcessor(null);
                this.topPanel.slideIn();
                this.bottomPanel.slideIn();
                break;
            case "closeTransitionWallOverTargetSum":
                Gdx.input.setInputProcessor(null);
                // The command parameter is parsed as a float delay in seconds and passed to both
                // wall shaders before the panels slide in.
                float delay = Float.valueOf(command.getParameter());
                ((OverTargetSumShaderImage)this.secondWall).start(true, delay);
                ((OverTargetSumShaderImage)this.wall).start(true, delay);
                this.topPanel.slideIn();
                this.bottomPanel.slideIn();
                break;
            case "openTransitionWall":
                // The walls open only if the controller accepts input, and that is when input is
                // routed back through the multiplexer.
                if (this.controller.isInputEnabled()) {
                    this.topPanel.slideOut();
                    this.bottomPanel.slideOut();
                    Gdx.input.setInputProcessor(this.inputMultiplexer);
                    ((OverTargetSumShaderImage)this.secondWall).start(false, 0);
                    ((OverTargetSumShaderImage)this.wall).start(false, 0);
                }
                break;
            case "openBoardHider" :
                this.countdownPanel.reset();
                this.countdownPending = true;
                break;
            // Cancel brings back full input and navigation and hides the window, undoing what
            // exitMatch did.
            case "cancelQuestionWindow":
                Gdx.input.setInputProcessor(this.inputMultiplexer);
                setNavButtonsDisabled(false);
                this.actionPanel.hide();
                break;
            case "acceptQuestionWindow":
                // The order is to quit the online match and hide the dialog, then handle ads, then stop
                // the controller's network use before leaving for the menu.
                ServerConnection.getInstance().quitOnlineMatch();
                this.questionDialog.hide();
                AdManager.instance.countOnlineGame();
                if (AdManager.instance.shouldShowOnlineInterstitial()) {
                    AdManager.instance.tryShowInterstitial();
                }
                ((OnlineMatchScreen)controller).stopWatchdog();
                ((OnlineMatchScreen)controller).unregisterNetwork();
                this.game.setScreen(new MainMenuScreen(this.game, false));
                break;
            // Adds the wood board image and then the match info over it in the overlay stack, so
            // this must only come from the online controller.
            case "showPreMatchInformation" :
                this.overlayStack.add(createTitleTable());
                this.overlayStack.add(createMatchInfoTable());
                break;
            case "showMatchResultDialog" :
                this.questionDialog.hide();
                break;
            // Adds the training mode buttons to the overlay; this depends on the controller being
            // a TrainingScreen.
            case "showTrainingModes" :
                this.overlayStack.add(createModeButtonsTable());
                break;
            // disableBoard leaves only the main stage receiving input, and enableBoard restores
            // the multiplexer that also feeds the controller.
            case "disableBoard" :
                Gdx.input.setInputProcessor(this.mainStage);
                break;
            case "enableBoard" :
                Gdx.input.setInputProcessor(this.inputMultiplexer);
                break;
            default:
                break;
        }
    }
}
