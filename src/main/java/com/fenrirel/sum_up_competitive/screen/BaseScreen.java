package com.fenrirel.sum_up_competitive.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Timer;
import com.fenrirel.sum_up_competitive.GameCamera;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.gameplay.Cell2;
import com.fenrirel.sum_up_competitive.gameplay.Countdown;
import com.fenrirel.sum_up_competitive.gameplay.Counter;
import com.fenrirel.sum_up_competitive.gameplay.Grid;
import com.fenrirel.sum_up_competitive.gameplay.MessageLabel;
import com.fenrirel.sum_up_competitive.gameplay.ScoreDisplay;
import com.fenrirel.sum_up_competitive.gameplay.StopWatch;
import com.fenrirel.sum_up_competitive.model.Command;

import java.util.Observable;
import java.util.Observer;

/**
 * Abstract base class for all game screens that contain the board gameplay.
 *
 * <p>Provides the core game mechanics shared among {@link TrainingScreen},
 * {@link OnlineMatchScreen}, and {@link TutorialScreen}:</p>
 * <ul>
 *   <li>A {@link Grid} of {@link Cell2} objects.</li>
 *   <li>A {@link ScoreDisplay} showing the target sum.</li>
 *   <li>A {@link Counter} tracking the player's current accumulated sum.</li>
 *   <li>A {@link StopWatch} elapsed timer.</li>
 *   <li>A {@link Countdown} shown at the start of each round.</li>
 *   <li>A {@link MessageLabel} (banner) for status messages.</li>
 *   <li>An {@link Observable} notifier and {@link Command} message for
 *       communicating state changes to the UI layer.</li>
 * </ul>
 *
 * <p>Subclasses call {@link #initRound()} to reset the sum and stop-watch,
 * then {@link #startRound()} to start the stop-watch and enable input.
 * The {@link #showTransition()} method triggers a wall-transition animation
 * via the notification mechanism.</p>
 */
public abstract class BaseScreen extends InputAdapter implements Observer {

    public StopWatch elapsedTimer;
    public ScoreDisplay targetSum;
    public Counter currentSum;
    public Countdown countdown;
    public Grid board;
    private boolean inputEnabled;
    public MessageLabel banner;
    public Game game;
    public ChangeNotifier notifier;
    public Command message;
    public GameCamera gameCamera;

    /**
     * Base constructor for game screens.
     *
     * @param game the game instance used to switch screens
     * @param inputMultiplexer the shared input multiplexer to register this screen into
     */
    public BaseScreen(Game game, InputMultiplexer inputMultiplexer) {
        this.game = game;
        this.notifier = new ChangeNotifier();
        this.message = new Command();
        // touchDown() unprojects through this singleton camera, so the zoom set here also decides
        // how touches map to cells.
        GameCamera.getInstance().setZoom(0.83f);
        GameCamera.getInstance().syncCamera();
        this.gameCamera = new GameCamera();
        // This class never removes itself from the multiplexer, so every constructed screen stays
        // registered.
        registerInput(inputMultiplexer);
    }

    /**
     * Creates a fresh current-sum counter and stop-watch and disables input.
     */
    void initRound() {
        this.currentSum = new Counter(0);
        this.elapsedTimer = new StopWatch("#0.00");
        // Input stays off until startRound() runs.
        this.inputEnabled = false;
    }

    public void registerInput(InputMultiplexer inputMultiplexer) {
        inputMultiplexer.addProcessor(this);
    }

    public void render(SpriteBatch batch) {
        if (this.board != null) {
            this.board.drawAll(batch);
        }
    }

    public void addObserver(Observer o) {
        this.notifier.addObserver(o);
    }

    /**
     * Resets the current sum and enables player input.
     *
     * <p>Used instead of {@link #initRound()} for later rounds of a multi-round session,
     * keeping the existing stop-watch.</p>
     */
    void resetSumsAndEnableInput() {
        this.currentSum = new Counter(0);
        this.inputEnabled = true;
    }

    void initTimers() {
        this.countdown = new Countdown();
        // The countdown notifies update(Observable, Object), which subclasses use to start the
        // round.
        this.countdown.addObserver(this);
        this.countdown.show();
        this.banner = new MessageLabel();
    }

    public boolean isInputEnabled() {
        return this.inputEnabled;
    }

    public void dispose() {
        if (this.board != null) {
            this.board.stopAllEffects();
        }
    }

    /**
     * Plays the transition-wall animation after the target was exceeded.
     *
     * <p>The wall stays closed for half the amount by which the current sum
     * exceeds the target, in seconds, then the open notification is sent.
     * The board is randomized and the current sum is reset to zero.</p>
     */
    void showTransition() {
        // The difference is halved as a float, so odd overshoots keep the half second.
        // Example: sum 23, target 18 gives 2.5 s.
        final float transitionDuration = (this.currentSum.getValue() - this.targetSum.getValue()) / 2.0f;
        this.message.setIdentifier("closeTransitionWallOverTargetSum");
        this.message.setParameter(String.valueOf(transitionDuration));
        this.notifier.setChanged();
        this.notifier.notifyObservers(this.message);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                BaseScreen.this.message.setIdentifier("openTransitionWall");
                BaseScreen.this.notifier.setChanged();
                BaseScreen.this.notifier.notifyObservers(BaseScreen.this.message);
            }
        }, transitionDuration);
        // The board and sum reset immediately, not when the wall opens. This stops the per-frame
        // checks from triggering again.
        this.board.resetAllRegions();
        this.currentSum = new Counter(0);
    }

    /**
     * Starts the stop-watch, prepares the board cells and enables player input.
     *
     * <p>Called by subclasses from {@link #update(Observable, Object)} when the
     * countdown notifies them.</p>
     */
    void startRound() {
        this.elapsedTimer.start();
        this.board.activateAll();
        this.inputEnabled = true;
    }

    void disableInput() {
        this.inputEnabled = false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (isInputEnabled()) {
            Vector3 touchPosition = new Vector3(screenX, screenY, 0.0f);
            Vector3 worldPosition = GameCamera.getInstance().camera.unproject(touchPosition);
            // Only active cells count. The first hit wins and the loop stops.
            for (Cell2 cell : this.board.getActiveCells()) {
                if (cell.getBounds().contains(worldPosition.x, worldPosition.y)) {
                    this.currentSum.add(cell.startEffect());
                    AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.stoneBlobSound);
                    break;
                }
            }
        }
        // Returns the InputAdapter result, so the touch is not consumed and later processors still
        // receive it.
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return super.touchUp(screenX, screenY, pointer, button);
    }

    public void update(float deltaTime) {
        if (this.board != null) {
            this.board.updateAll(deltaTime);
        }
    }

    /**
     * {@link Observable} whose {@link #setChanged()} can be called by the
     * screens in this package.
     */
    class ChangeNotifier extends Observable {
        ChangeNotifier() {
        }

        @Override
        protected synchronized void setChanged() {
            super.setChanged();
        }
    }
}
