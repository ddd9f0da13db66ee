/*
 * Runs the interactive tutorial. A separate controller drives the lesson and reports progress as
 * Command messages, and update turns each one into a UI change: hand animations, wall panels
 * sliding, popup visibility, input routing and progress-bar steps. Each frame draws three stages
 * and a GameRenderer in layers, and updates the controller first unless the app is paused. Input
 * is pointed at mainStage alone, at a multiplexer shared with the controller, or at nothing,
 * depending on the command. The tutorial ends either at step 29 or when the leave question is
 * accepted; both paths return to the main menu after 0.5 s.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.render.GameRenderer;
import com.fenrirel.sum_up_competitive.effects.OverTargetSumShaderImage;
import com.fenrirel.sum_up_competitive.settings.GameSettings;
import com.fenrirel.sum_up_competitive.actors.AnimatedWindow;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.SlidingPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;
import com.fenrirel.sum_up_competitive.actors.animation.ImageAnimator;
import com.fenrirel.sum_up_competitive.dialogs.QuestionWindow;
import com.fenrirel.sum_up_competitive.dialogs.TutorialWindow;

import java.util.Observable;
import java.util.Observer;

public class TutorialScreen extends BaseScreen implements Observer {

    private GameRenderer backgroundRenderer;
    private Stage mainStage;
    private Stage backgroundStage;
    private Stage overlayStage;
    private Button backButton;
    private ImageButton speakerButton;
    private ProgressBar progressBar;
    private Image hintImage;
    private Image topWall;
    private Image bottomWall;
    private QuestionWindow questionWindow;
    private TutorialWindow tutorialPopup;
    private AnimatedWindow questionPanel;
    private TopPanel topPanel;
    private BottomPanel bottomPanel;
    private ImageAnimator tutorialHand;
    private SlidingPanel countdownPanel;

    /**
     * The last step number received from the controller. cancelQuestionWindow reads it to decide
     * where input goes back to.
     */
    private int step;

    /**
     * Set by pause and cleared by resume. While it is true, render keeps drawing but stops
     * advancing the controller.
     */
    private boolean paused = false;

    /**
     * The controller is a different class with the same simple name, which is why the full package
     * name is written out.
     */
    private com.fenrirel.sum_up_competitive.screen.TutorialScreen controller;

    /**
     * Created at field initialisation so it can be handed to the controller in the constructor.
     * mainStage is added to it only in show.
     */
    private InputMultiplexer inputMultiplexer = new InputMultiplexer();

    public TutorialScreen(Game game) {
        super(game);
        // The controller gets the multiplexer before any stage exists. This screen subscribes
        // straight away, so it hears every command the controller sends from then on.
        this.controller = new com.fenrirel.sum_up_competitive.screen.TutorialScreen(game, inputMultiplexer);
        this.controller.addObserver(this);
        step = 0;
    }

    /**
     * Builds the whole UI and then initialises the controller. The locals topWall and bottomWall
     * are Tables. The fields with those names are set inside createTopWall and createBottomWall
     * and hold the shader images that update and dispose cast. Actors added later to mainStage
     * draw above earlier ones, so the wall panels cover the question and tutorial windows.
     */
    private void buildUi() {
        questionWindow = new QuestionWindow("");
        questionWindow.showQuestion(LocaleManager.instance.getBundle().get("leaveTutorialQuestion"));
        questionWindow.addObserver(this);
        tutorialPopup = new TutorialWindow("Tutorial");
        tutorialPopup.addObserver(this);
        Table background = createHintTable();
        Table dimOverlay = createOverlayTable();
        Table backButtonTable = createBackButtonTable();
        // Table.pad takes top, left, bottom, right, and a large bottom pad confines the centred
        // button to a strip at the top. On iOS that strip spans y 1640–1920 and x 0–980, so the
        // button centres at (490, 1780). Elsewhere the strip spans y 1680–1920 and x 0–880, so it
        // centres at (440, 1800).
        Table speakerTable = (Gdx.app.getType() == Application.ApplicationType.iOS) ? createSpeakerTable().pad( 0, 0, 1640, 100) : createSpeakerTable().pad( 0, 0, 1680, 200);
        Table progressTable = createProgressTable();
        Table topWall = createTopWall();
        Table bottomWall = createBottomWall();
        Table handTable = createHandTable();
        Table overlay = createFrameTable();
        mainStage.clear();
        Stack mainStack = new Stack();
        mainStage.addActor(mainStack);
        mainStack.setSize(1080, 1920);
        mainStack.add(backButtonTable);
        mainStack.add(speakerTable);
        mainStack.add(progressTable);
        Stack countdownStack = new Stack();
        countdownStack.setSize(1080, 1920);
        countdownStack.add(overlay);
        // The countdown panel wraps the board-hider frame, and countdownFinished slides it down.
        countdownPanel = new SlidingPanel(countdownStack);
        mainStage.addActor(countdownPanel);
        questionPanel = new AnimatedWindow(questionWindow);
        // questionWindow is added to the stage directly and is also given to the AnimatedWindow
        // questionPanel. leaveTutorial and cancelQuestionWindow show and hide it through that
        // panel.
        mainStage.addActor(questionWindow);
        mainStage.addActor(questionPanel);
        mainStage.addActor(tutorialPopup);

        Stack progressStack = new Stack();
        // progressTable was already added to mainStack. A scene2d actor has only one parent, so
        // adding it here moves it into this later stack, which draws above the countdown panel and
        // the windows.
        mainStage.addActor(progressStack);
        progressStack.setSize(1080, 1920);
        progressStack.add(progressTable);
        Stack bottomPanelStack = new Stack();
        bottomPanelStack.setSize(1080, 1920);
        bottomPanelStack.add(bottomWall);
        bottomPanel = new BottomPanel();
        bottomPanel.addStack(bottomPanelStack);
        mainStage.addActor(bottomPanel);
        Stack topPanelStack = new Stack();
        topPanelStack.setSize(1080, 1920);
        topPanelStack.add(topWall);
        topPanel = new TopPanel();
        topPanel.addStack(topPanelStack);
        mainStage.addActor(topPanel);
        backgroundStage.clear();
        Stack backgroundStack = new Stack();
        backgroundStack.setSize(1080, 1920);
        backgroundStage.addActor(backgroundStack);
        backgroundStack.add(background);
        overlayStage.clear();
        Stack dimOverlayStack = new Stack();
        dimOverlayStack.setSize(1080, 1920);
        overlayStage.addActor(dimOverlayStack);
        dimOverlayStack.add(dimOverlay);
        // tutorialHand is only created inside createHandTable, which runs earlier in this method,
        // so this line must stay after that call.
        mainStage.addActor(tutorialHand);
        mainStack.addActor(handTable);
        tutorialHand.reset();
        // init runs after every widget exists, so any command it sends reaches update with the
        // fields already set.
        this.controller.init();
    }

    private Table createSpeakerTable() {
        Table table = new Table();
        table.center().center();
        speakerButton = new ImageButton(GameAssets.instance.skin,"speakerImageButton");
        // Origin (65, 65) is half of the 130-unit cell, so the 0.7 scale shrinks the icon toward
        // that point.
        speakerButton.getImage().setOrigin(65, 65);
        speakerButton.getImage().setScale(0.7f);
        // The button starts checked when either sound or music is on.
        if (GameSettings.INSTANCE.soundOn || GameSettings.INSTANCE.musicOn) {
            speakerButton.setChecked(true);
        }
        table.add(speakerButton).width(130).height(130);
        speakerButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!speakerButton.isDisabled()) {
                    super.clicked(event, x, y);
                    toggleSpeaker();
                }
            }
        });
        return table;
    }

    private Table createBackButtonTable() {
        Table table = new Table();
        table.top().left();
        backButton = new Button(GameAssets.instance.skin,"gameBackButton");
        table.add(backButton);
        backButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // scene2d still calls this listener on a disabled button, so this check blocks
                // repeated leave requests while the question is open.
                if (!backButton.isDisabled()) {
                    super.clicked(event, x, y);
                    leaveTutorial();
                }
            }
        });
        return table;
    }

    private Table createProgressTable() {
        Table table = new Table();
        table.bottom();
        // The 0–100 range goes up by 3.571 for each tutorial step, so 28 steps reach 28 × 3.571 =
        // 99.988, which is practically full. setAnimateDuration makes each rise glide over 0.5 s.
        progressBar = new ProgressBar(0.0F, 100.0F, 3.571F, false, GameAssets.instance.skin, "tutorialProgressBar");
        progressBar.setAnimateDuration(0.5f);
        table.add(progressBar).width(1000).height(200);
        return table;
    }

    private Table createOverlayTable() {
        Table table = new Table();
        table.add(new Image(GameAssets.instance.backgrounds.cave)).width(1080).height(1920);
        return table;
    }

    private Table createFrameTable() {
        Table table = new Table();
        hintImage = new Image(GameAssets.instance.resultBackgrounds.boardHider);
        table.add(hintImage).width(1080).height(1920);
        return table;
    }

    private Table createTopWall() {
        Table table = new Table();
        topWall = new OverTargetSumShaderImage(GameAssets.instance.resultBackgrounds.splitResultTop);
        table.add(topWall).width(1080).height(1920);
        return table;
    }

    private Table createBottomWall() {
        Table table = new Table();
        bottomWall = new OverTargetSumShaderImage(GameAssets.instance.resultBackgrounds.splitResultBottom);
        table.add(bottomWall).width(1080).height(1920);
        return table;
    }

    private Table createHandTable() {
        Table table = new Table();
        // Transform is turned on so the table can be rotated or scaled as a group. The hand's
        // origin (128, 128) is the centre of its 256×256 size and acts as the pivot for its own
        // rotation and scale.
        table.setTransform(true);
        Image hand = new Image(GameAssets.instance.tutorial.tutorialArrow);
        table.add(hand).width(256).height(256);
        hand.setOrigin(128, 128);
        tutorialHand = new ImageAnimator(hand);
        return table;
    }

    private Table createHintTable() {
        Table table = new Table();
        hintImage = new Image(GameAssets.instance.backgrounds.boardBackground);
        table.add(hintImage).width(1080).height(1920);
        return table;
    }

    /**
     * Locks both buttons, plays a click and sends input to mainStage only. Any processors the
     * multiplexer holds besides mainStage stop receiving input while the question window is up,
     * and the window is brought in front of its siblings.
     */
    private void leaveTutorial() {
        setButtonsDisabled(true);
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        Gdx.input.setInputProcessor(mainStage);
        questionPanel.show();
        questionWindow.toFront();
    }

    /**
     * isChecked is read after the button has already toggled itself for this click, so checked
     * means the player has just switched sound on. Unchecking mutes both sound and music. Either
     * way the choice is saved and playback is updated.
     */
    private void toggleSpeaker() {
        if (speakerButton.isChecked()) {
            // Restore the previously saved sound/music choice, or enable both if none was saved
            if (GameSettings.INSTANCE.soundSnapshot || GameSettings.INSTANCE.musicSnapshot) {
                GameSettings.INSTANCE.soundOn = GameSettings.INSTANCE.soundSnapshot;
                GameSettings.INSTANCE.musicOn = GameSettings.INSTANCE.musicSnapshot;
            } else {
                GameSettings.INSTANCE.soundOn = true;
                GameSettings.INSTANCE.musicOn = true;
            }
        } else {
            GameSettings.INSTANCE.soundOn = false;
            GameSettings.INSTANCE.musicOn = false;
        }
        GameSettings.INSTANCE.savePreferences();
        AudioManager.INSTANCE.updatePlayback();
    }

    @Override
    public void update(Observable subject, Object arg) {
        Command command = (Command) arg;
        switch (command.getIdentifier()) {
            case "tutorialStep":
                // The parameter must be a decimal integer; anything else makes parseInt throw
                // NumberFormatException.
                applyTutorialStep(Integer.parseInt(command.getParameter()));
                break;
            case "tutorialStepPopOneNumberFieldFinished":
                Gdx.input.setInputProcessor(mainStage);
                tutorialPopup.setVisible(true);
                break;
            case "perorationStep":
                Gdx.input.setInputProcessor(mainStage);
                tutorialPopup.setVisible(true);
                break;
            case "startMatch":
                // Subscribing here is what lets countdownFinished from the countdown object reach
                // this method.
                controller.countdown.addObserver(this);
                topPanel.slideOut();
                bottomPanel.slideOut();
                setButtonsDisabled(false);
                break;
            case "openTransitionWall":
                topPanel.slideOut();
                bottomPanel.slideOut();
                // Opening the walls hands input to the multiplexer, so the controller's side
                // receives touches along with mainStage.
                Gdx.input.setInputProcessor(inputMultiplexer);
                break;
            case "closeTransitionWall":
                Gdx.input.setInputProcessor(mainStage);
                topPanel.slideIn();
                bottomPanel.slideIn();
                break;
            case "closeTransitionWallOverTargetSum":
                // A null processor drops all input while the walls close. The parameter is parsed
                // as a float and passed to both shader images as their alpha speed.
                Gdx.input.setInputProcessor(null);
                float alphaSpeed = Float.valueOf(command.getParameter());
                ((OverTargetSumShaderImage)topWall).start(true, alphaSpeed);
                ((OverTargetSumShaderImage)bottomWall).start(true, alphaSpeed);
                topPanel.slideIn();
                bottomPanel.slideIn();
                break;
            case "countdownFinished":
                countdownPanel.slideDown();
                AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.goBeepSound);
                break;
            case "acceptQuestionWindow":
                questionWindow.hide();
                topPanel.slideIn();
                bottomPanel.slideIn();
                // Same 0.5 s delayed switch as at step 29. The MainMenuScreen is only created
                // inside the task, after the walls have started closing.
                AdManager.instance.logTutorialCanceled();
                Timer.schedule(new Timer.Task(){
                    @Override
                    public void run() {
                        game.setScreen(new MainMenuScreen(game, false));
                    }
                }, 0.5f);
                break;
            case "cancelQuestionWindow":
                // && binds tighter than ||, so this reads as (step 20 and first step not done) or
                // step 26. Those are the states in which applyTutorialStep gave input to the
                // multiplexer. For example, at step 20 with firstStepDone true, input goes back to
                // mainStage only.
                if (step == 20 && !controller.firstStepDone || step == 26) {
                    Gdx.input.setInputProcessor(inputMultiplexer);
                } else {
                    Gdx.input.setInputProcessor(mainStage);
                }
                setButtonsDisabled(false);
                questionPanel.hide();
                break;
        }
    }

    /**
     * Stores the step, runs the action for that step and advances the progress bar. Steps with no
     * case, such as 13 or 15, only move the bar. Step 11 also restarts the controller's timer, and
     * steps 20 and 26 hide the popup and hand input to the multiplexer.
     */
    private void applyTutorialStep(int step) {
        this.step = step;
        switch (this.step) {
            case 11:
                tutorialHand.playIntro();
                controller.restartTimer();
                break;
            case 12:
                tutorialHand.playStep1();
                break;
            case 14:
                tutorialHand.playStep2();
                break;
            case 16:
                tutorialHand.playLoop();
                break;
            case 20:
                tutorialPopup.setVisible(false);
                Gdx.input.setInputProcessor(inputMultiplexer);
                break;
            case 21:
                tutorialHand.playFinal();
                break;
            case 26:
                tutorialPopup.setVisible(false);
                tutorialHand.setVisible(false);
                Gdx.input.setInputProcessor(inputMultiplexer);
                break;
            case 29:
                AdManager.instance.logTutorialComplete();
                // The delayed switch replaces this screen, and setScreen's call to hide disposes
                // its stages.
                Timer.schedule(new Timer.Task(){
                    @Override
                    public void run() {
                        game.setScreen(new MainMenuScreen(game, false));
                    }
                }, 0.5f);
                break;
        }
        // Every step advances the bar by one step size
        progressBar.setValue(progressBar.getValue() + 3.571F);
    }

    /**
     * There are no null checks here, so this may only be called after buildUi has created both
     * buttons.
     */
    private void setButtonsDisabled(boolean disabled) {
        speakerButton.setDisabled(disabled);
        backButton.setDisabled(disabled);
    }

    @Override
    public void show() {
        // dispose turns the back-key capture off again.
        Gdx.input.setCatchBackKey(true);
        backgroundRenderer = new GameRenderer(controller);
        mainStage = new Stage(new StretchViewport(1080, 1920));
        backgroundStage = new Stage(new StretchViewport(1080, 1920));
        overlayStage = new Stage(new StretchViewport(1080, 1920));
        // mainStage is added so the UI buttons keep receiving input whenever the multiplexer is
        // the active processor.
        inputMultiplexer.addProcessor(mainStage);
        Gdx.input.setInputProcessor(mainStage);
        buildUi();
    }

    @Override
    public void render(float deltaTime) {
        // Paused frames skip the tutorial logic but are still drawn.
        if (!paused){
            controller.update(deltaTime);
        }
        // Layer order from back to front: the board background stage, the game renderer, the dim
        // overlay stage, then the UI stage.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        backgroundStage.act(deltaTime);
        backgroundStage.draw();
        backgroundRenderer.render();
        overlayStage.act(deltaTime);
        overlayStage.draw();
        mainStage.act(deltaTime);
        mainStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The renderer is resized separately, and each stage recentres its camera.
        backgroundRenderer.resize(width, height);
        mainStage.getViewport().update(width, height, true);
        backgroundStage.getViewport().update(width, height, true);
        overlayStage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void hide() {
        // hide disposes the screen, so one left through setScreen cannot be shown again.
        dispose();
    }

    @Override
    public void dispose() {
        // The casts below rely on the fields holding the OverTargetSumShaderImage instances made
        // in createTopWall and createBottomWall. Calling dispose before buildUi would fail on null
        // fields.
        Gdx.input.setCatchBackKey(false);
        ((OverTargetSumShaderImage)topWall).releaseShader();
        ((OverTargetSumShaderImage)bottomWall).releaseShader();
        backgroundRenderer.dispose();
        mainStage.dispose();
        backgroundStage.dispose();
        overlayStage.dispose();
    }
}
