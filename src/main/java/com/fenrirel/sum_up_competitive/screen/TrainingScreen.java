package com.fenrirel.sum_up_competitive.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.gameplay.Cell2;
import com.fenrirel.sum_up_competitive.gameplay.Grid;
import com.fenrirel.sum_up_competitive.gameplay.ScoreDisplay;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.screens.ResultScreen;
import com.fenrirel.sum_up_competitive.screens.TrainingResultScreen;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

/**
 * Training mode screen presenting locally generated random 4×4 boards.
 *
 * <p>Two play modes are supported:</p>
 * <ul>
 *   <li><strong>Fixed rounds</strong> ({@link #enterFixedRounds()}) — after 3 solved boards
 *       a {@link TrainingResultScreen} with the recorded round times is shown.</li>
 *   <li><strong>Endless</strong> ({@link #enterEndless()}) — play continues until more than
 *       60 seconds have passed according to the stop-watch (or 1000 boards are solved),
 *       then a {@link ResultScreen} is shown.</li>
 * </ul>
 *
 * <p>{@link #setTransitionsEnabled(boolean)} controls whether the board is disabled for
 * 1.5 seconds before the next step.</p>
 */
public class TrainingScreen extends BaseScreen {

    private boolean transitioning;
    private boolean transitionsEnabled;
    private boolean endless;
    private int roundIndex;
    private int roundsPerCycle;
    private List<Long> roundTimes;

    public TrainingScreen(Game game, InputMultiplexer inputMultiplexer) {
        super(game, inputMultiplexer);
        // Stays at 3 until enterFixedRounds() or enterEndless() sets it.
        this.roundsPerCycle = 3;
        this.roundIndex = 0;
        this.transitionsEnabled = false;
        this.transitioning = false;
        this.endless = false;
        this.roundTimes = new LinkedList();
    }

    /**
     * Returns a uniformly random integer in {@code [low, high]}.
     *
     * @param low  minimum value (inclusive)
     * @param high maximum value (inclusive)
     * @return random integer
     */
    private int randomInt(int low, int high) {
        return MathUtils.random(low, high);
    }

    /**
     * Calculates a random target sum by picking a random subset of board cells.
     *
     * <p>Draws {@code randomInt(2, totalCells/2)} random cell indices and returns
     * the sum of the numbers of the distinct cells drawn.</p>
     *
     * @param cells all cells on the board
     * @return achievable target sum
     */
    private int calcTargetSum(Cell2[] cells) {
        int total = 0;
        // Needs at least 4 cells, so the upper bound is not below 2. For 16 cells, 2 to 8 indices
        // are drawn. Repeated indices are skipped, not redrawn. Example: draws 5, 2, 5 sum cells 5
        // and 2 only. The result is always a sum of distinct cells, so it can be reached.
        int targetCells = randomInt(2, cells.length / 2);
        List<Integer> usedCells = new ArrayList();
        for (int i = 0; i < targetCells; i++) {
            int randomIndex = randomInt(0, cells.length - 1);
            if (!usedCells.contains(randomIndex)) {
                total += cells[randomIndex].getNumber();
                usedCells.add(randomIndex);
            }
        }
        return total;
    }

    /** Records the elapsed time for a completed round. */
    private void recordTime(long time) {
        // The argument is treated as a start time in milliseconds. The stored entry is now minus
        // that value.
        this.roundTimes.add(System.currentTimeMillis() - time);
    }

    /**
     * Checks whether the current sum has reached or exceeded the target.
     *
     * <p>Over target: plays the transition wall. Target reached: records the round time,
     * advances the round index and starts a new board, or shows the result screen once
     * {@link #roundsPerCycle} boards are solved. With {@link #transitionsEnabled} set, the
     * board is disabled first and the next step runs after 1.5 seconds.</p>
     */
    private void checkRound() {
        // checkRound() runs every frame. This flag stops a new 1.5 s task from being scheduled
        // each frame while one is pending.
        if (!this.transitioning) {
            Timer.Task task;
            if (this.currentSum.getValue() > this.targetSum.getValue()) {
                AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.penaltySound);
                if (this.transitionsEnabled) {
                    this.transitioning = true;
                    disableBoard();
                    this.elapsedTimer.stop();
                    task = new Timer.Task() {
                        @Override
                        public void run() {
                            TrainingScreen.this.enableBoard();
                            TrainingScreen.this.elapsedTimer.resume();
                            TrainingScreen.this.showTransition();
                            TrainingScreen.this.transitioning = false;
                        }
                    };
                } else {
                    // showTransition() resets the sum to 0 right away, so the next frame does not
                    // trigger this branch again.
                    showTransition();
                    return;
                }
            } else if (this.currentSum.getValue() == this.targetSum.getValue()) {
                // One entry is recorded per solved board, before roundIndex moves on. In fixed
                // mode the result screen receives 3 entries.
                recordTime(this.elapsedTimer.getElapsed());
                this.roundIndex++;
                if (this.roundIndex >= this.roundsPerCycle) {
                    // Reset to 0 so a later setupRound() goes through initRound() again.
                    this.roundIndex = 0;
                    if (endless)
                        showEndlessResult();
                    else
                        showTrainingResult();
                    return;
                } else {
                    AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.successSound);
                    if (this.transitionsEnabled) {
                        this.transitioning = true;
                        disableBoard();
                        this.elapsedTimer.stop();
                        task = new Timer.Task() {
                            @Override
                            public void run() {
                                TrainingScreen.this.enableBoard();
                                TrainingScreen.this.elapsedTimer.resume();
                                // For roundIndex > 0, setupRound() enables input itself. skip() on
                                // the new countdown drops the count-in, and update(Observable,
                                // Object) ignores later rounds.
                                TrainingScreen.this.init();
                                TrainingScreen.this.countdown.skip();
                                TrainingScreen.this.transitioning = false;
                            }
                        };
                    } else {
                        init();
                        this.countdown.skip();
                        return;
                    }
                }
            } else {
                return;
            }
            // Reached only when a task was assigned. Every path without a delay has already
            // returned.
            Timer.schedule(task, 1.5f);
        }
    }

    /** In endless mode, shows the result once more than 60 seconds have passed since the stop-watch's time. */
    private void checkTimeout() {
        if (endless && elapsedTimer.isRunning()) {
            // 60000 ms is the 60 s endless limit.
            if (System.currentTimeMillis() - this.elapsedTimer.getElapsed() > 60000) {
                showEndlessResult();
            }
        }
    }

    private void disableBoard() {
        this.message.setIdentifier("disableBoard");
        this.notifier.setChanged();
        this.notifier.notifyObservers(this.message);
    }

    private void enableBoard() {
        this.message.setIdentifier("enableBoard");
        this.notifier.setChanged();
        this.notifier.notifyObservers(this.message);
    }

    /** Creates a new 4×4 board with random numbers from 1 to 9 and sets the round banner. */
    private void setupRound() {
        // 4 × 4 = 16 cells, each filled with 1 to 9 inclusive.
        this.board = new Grid(new Vector2(4, 4));
        int[] randomNumbers = new int[this.board.getCellCount()];
        for (int i = 0; i < this.board.getCellCount(); i++) {
            randomNumbers[i] = randomInt(1, 9);
        }
        this.board.createCells(randomNumbers);
        // Only the first round gets a fresh stop-watch and waits for the countdown with input off.
        // Later rounds keep the stop-watch and enable input at once.
        if (this.roundIndex == 0) {
            initRound();
        } else {
            resetSumsAndEnableInput();
        }
        initTimers();
        this.banner.setText(LocaleManager.instance.getBundle().get("countdownText") + (this.roundIndex + 1));
    }

    private void showTrainingResult() {
        this.disableInput();
        Gdx.app.postRunnable(() -> {
            this.game.setScreen(new TrainingResultScreen(this.game, this.roundTimes));
        });
    }

    private void showEndlessResult() {
        this.disableInput();
        Gdx.app.postRunnable(() -> {
            this.game.setScreen(new ResultScreen(this.game, this.roundTimes));
        });
    }

    /** Enables or disables the delayed step between boards. */
    public void setTransitionsEnabled(boolean enabled) {
        this.transitionsEnabled = enabled;
    }

    public void init() {
        setupRound();
        // Computed after setupRound() because it needs the new board's cells.
        this.targetSum = new ScoreDisplay(calcTargetSum(this.board.getCells()));
        this.message.setIdentifier("showTrainingModes");
        this.notifier.setChanged();
        this.notifier.notifyObservers(this.message);
        this.message.setIdentifier("startMatch");
        this.notifier.setChanged();
        this.notifier.notifyObservers(this.message);
    }

    /** Switches to fixed-round mode: 3 rounds, reports it to analytics and starts the countdown. */
    public void enterFixedRounds() {
        AdManager.instance.logTrainingBeatAverage();
        this.endless = false;
        this.roundsPerCycle = 3;
        this.countdown.startTimer();
    }

    /** Switches to endless mode: up to 1000 rounds, reports it to analytics and starts the countdown. */
    public void enterEndless() {
        AdManager.instance.logTraining60Sec();
        this.endless = true;
        // 1000 solved boards end endless mode if the time limit has not.
        this.roundsPerCycle = 1000;
        this.countdown.startTimer();
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        checkRound();
        checkTimeout();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only the first round is started by the countdown.
        if (this.roundIndex == 0) {
            startRound();
        }
        this.banner.show();
    }
}
