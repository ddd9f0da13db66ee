package com.fenrirel.sum_up_competitive.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Vector2;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.gameplay.Grid;
import com.fenrirel.sum_up_competitive.gameplay.ScoreDisplay;
import com.fenrirel.sum_up_competitive.model.Command;

import java.util.Observable;

/**
 * Interactive tutorial screen that teaches the player the core "Sum Up" mechanic.
 *
 * <p>The board is a fixed 4×4 grid with a target of 18.
 * <ol>
 *   <li>Tapping the first number fires a {@code tutorialStepPopOneNumberFieldFinished}
 *       event.</li>
 *   <li>Reaching the target sum fires {@code perorationStep} and disables input.</li>
 * </ol>
 *
 * <p>The screen reuses the standard {@link BaseScreen} game mechanics.</p>
 */
public class TutorialScreen extends BaseScreen {

    public boolean firstStepDone;
    private boolean perorationShown;

    public TutorialScreen(Game game, InputMultiplexer inputMultiplexer) {
        super(game, inputMultiplexer);
        this.firstStepDone = false;
        this.perorationShown = false;
    }

    /**
     * Checks tutorial progress after each touch.
     *
     * <p>Fires {@code tutorialStepPopOneNumberFieldFinished} once the first number
     * has been tapped (current sum is non-zero). Fires {@code perorationStep} and
     * disables input when the target sum is reached.</p>
     */
    private void checkTutorialProgress() {
        // A non-zero sum serves as the first-tap signal. firstStepDone makes the event fire once,
        // even though this check runs every frame.
        if (!this.firstStepDone && this.currentSum.getValue() != 0) {
            Command tutorialMsg = new Command();
            tutorialMsg.setIdentifier("tutorialStepPopOneNumberFieldFinished");
            this.notifier.setChanged();
            this.notifier.notifyObservers(tutorialMsg);
            this.firstStepDone = true;
        }
        // Overshooting resets the sum through showTransition(), so the player can retry. The
        // first-step event is not sent again.
        if (this.currentSum.getValue() > this.targetSum.getValue()) {
            AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.penaltySound);
            showTransition();
        } else if (this.currentSum.getValue() == this.targetSum.getValue()) {
            // Input is disabled, so the sum stays at the target. perorationShown keeps the event
            // and sound from repeating every frame.
            if (!this.perorationShown) {
                AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.successSound);
                this.perorationShown = true;
                disableInput();
                Command tutorialMsg = new Command();
                tutorialMsg.setIdentifier("perorationStep");
                this.notifier.setChanged();
                this.notifier.notifyObservers(tutorialMsg);
            }
        }
    }

    /** Creates the fixed 4×4 tutorial board. */
    private void setupTutorialBoard() {
        this.board = new Grid(new Vector2(4, 4));
        // 16 values for the 4 × 4 grid. The target of 18 can be reached, for example with 9 + 9.
        this.board.createCells(new int[]{3, 9, 3, 1, 4, 9, 3, 5, 8, 5, 2, 5, 4, 1, 8, 7});
        initRound();
        initTimers();
        this.banner.setText("GO!");
    }

    private int getTutorialTarget() {
        return 18;
    }

    public void restartTimer() {
        this.countdown.startTimer();
    }

    /** Initializes the tutorial: sets up the board and target and sends {@code startMatch}. */
    public void init() {
        setupTutorialBoard();
        // Set after the board is built. checkTutorialProgress() reads it every frame, so
        // update(float) must not run before init().
        this.targetSum = new ScoreDisplay(getTutorialTarget());
        this.message.setIdentifier("startMatch");
        this.notifier.setChanged();
        this.notifier.notifyObservers(this.message);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        checkTutorialProgress();
    }

    @Override
    public void update(Observable o, Object arg) {
        startRound();
        this.banner.show();
    }
}
