package com.fenrirel.sum_up_competitive.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Json;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.fenrirel.sum_up_competitive.GameCamera;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.gameplay.Cell2;
import com.fenrirel.sum_up_competitive.gameplay.Counter;
import com.fenrirel.sum_up_competitive.gameplay.Grid;
import com.fenrirel.sum_up_competitive.gameplay.ScoreDisplay;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.MatchListener;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.model.BoardsUpdate;
import com.fenrirel.sum_up_competitive.model.MatchRankInfo;
import com.fenrirel.sum_up_competitive.model.MatchResult;
import com.fenrirel.sum_up_competitive.model.NumberFieldInfo;
import com.fenrirel.sum_up_competitive.model.TimerState;
import com.fenrirel.sum_up_competitive.screens.MainMenuScreen;
import com.fenrirel.sum_up_competitive.screens.ResultScreen2;

import java.util.Observable;

/**
 * Game screen for online matches.
 *
 * <p>Boards are received from the server as JSON. Touches are applied locally and the
 * id of the touched number field is sent to the server. Server commands arrive through
 * the {@link MatchListener} callbacks:</p>
 * <ul>
 *   <li>{@code setBoard} — set up the first board</li>
 *   <li>{@code nextBoard} — advance to the next board</li>
 *   <li>{@code startMatch} — start the match</li>
 *   <li>{@code stopMatch} — disable input</li>
 *   <li>{@code matchInformation} — show pre-match information</li>
 *   <li>{@code showMatchResult} — navigate to {@link ResultScreen2}</li>
 *   <li>{@code isAlive} — heartbeat from the server; resets the watchdog timer</li>
 *   <li>{@code hitIsNotAllowed} — server rejected a claim; subtract the number field again</li>
 * </ul>
 *
 * <p>Timer state pushed by the server is handled by {@link MessageListener}. A watchdog
 * thread returns the player to the main menu when no heartbeat arrived for more than
 * 5 seconds.</p>
 */
public class OnlineMatchScreen extends BaseScreen implements MatchListener {

    private Vector2 boardSize;
    private MatchRankInfo matchInfo;
    private Watchdog watchdog;
    private MessageListener listener;
    private Json json;
    private BoardsUpdate boardsUpdate;
    private boolean matchStarted;
    private int boardIndex;

    public OnlineMatchScreen(Game game, InputMultiplexer inputMultiplexer) {
        super(game, inputMultiplexer);
        json = new Json();

        // The ping time is set when the watchdog is built, so the first heartbeat has to arrive
        // within the first few seconds of this screen existing. Otherwise the watchdog returns the
        // player to the main menu.
        if (watchdog == null) {
            watchdog = new Watchdog();
            watchdog.start();
        }

        // Nothing in this class attaches this listener to a connection. Callers get it through
        // getListener().
        listener = new MessageListener();
        boardIndex = 0;
    }

    /**
     * Replaces the grid, so boardSize must already hold this board's size. The banner is created
     * in initTimers(), so setText has to come after it.
     */
    private void setupBoard(int[] numbers, String text) {
        this.board = new Grid(this.boardSize);
        this.board.createCells(numbers);
        this.initRound();
        this.initTimers();
        this.banner.setText(text);
    }

    /**
     * Keeps the existing grid, counter, stop-watch, countdown and banner objects. Only the cell
     * numbers and the banner text change.
     */
    private void updateBoard(int[] numbers, String text) {
        this.board.createCells(numbers);
        this.banner.setText(text);
    }

    /** Checks whether the current sum is over the target or has reached it. */
    private void checkRoundResult() {
        // Runs every frame once matchStarted is set. Both branches leave the sum at 0
        // (showTransition resets it), so each overshoot or hit fires once. On the third board
        // (boardIndex 2), reaching the target leaves the sum as it is.
        if (currentSum.getValue() > targetSum.getValue()) {
            AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.penaltySound);
            showTransition();
        } else if (currentSum.getValue() == targetSum.getValue() && boardIndex < 2) {
            currentSum = new Counter(0);
            AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.successSound);
        }
    }

    @Override
    public void render(SpriteBatch batch) {
        super.render(batch);
    }

    public MatchRankInfo getMatchInfo() {
        return this.matchInfo;
    }

    /** Server rejected a claim — subtracts the given number field's contribution again. */
    @Override
    public void hitIsNotAllowed(String token) {
        // postRunnable moves the work onto the libGDX render thread. update() and touchDown() also
        // run there, so the board and sum are only changed from one thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The token is NumberFieldInfo JSON, and its id indexes getCells(). An id outside
                // the array throws on the render thread.
                Cell2[] cells = board.getCells();
                NumberFieldInfo info = json.fromJson(NumberFieldInfo.class, token);
                OnlineMatchScreen.this.currentSum.subtract(cells[info.getNumberFieldId()].restore());
            }
        });
    }

    public MessageListener getListener() {
        return this.listener;
    }

    /** Server heartbeat — resets the watchdog timer. */
    @Override
    public void isAlive() {
        // The reset runs on the render thread. If that thread stalls, heartbeats are not recorded
        // and the watchdog can fire even though the server is alive.
        Gdx.app.postRunnable(watchdog::resetTimer);
    }

    public void stopWatchdog() {
        Watchdog watchdog = this.watchdog;
        if (watchdog != null) {
            // shutdown() must come before interrupt(). The interrupted sleep returns into the
            // loop, which exits only because connected is already false. This also skips the
            // timeout check, so no jump to the menu happens.
            watchdog.shutdown();
            this.watchdog.interrupt();
        }
    }

    /** Unregisters this screen as the active {@link MatchListener} on the connection. */
    public void unregisterNetwork() {
        ServerConnection.getInstance().unregisterInputListener(this);
    }

    /** Receives pre-match info from the server and triggers the info panel display. */
    @Override
    public void matchInformation(String data) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Kept for showMatchResult(), which hands it to ResultScreen2. It stays null if no
                // matchInformation arrived first.
                OnlineMatchScreen.this.matchInfo = OnlineMatchScreen.this.json
                        .fromJson(MatchRankInfo.class, data);
                // message is one shared Command that is overwritten on every notification.
                // Observers must read it during notifyObservers.
                OnlineMatchScreen.this.message.setIdentifier("showPreMatchInformation");
                OnlineMatchScreen.this.notifier.setChanged();
                OnlineMatchScreen.this.notifier.notifyObservers(OnlineMatchScreen.this.message);
            }
        });
    }

    /** Moves to the next board and updates target sum, board size, and board contents. */
    @Override
    public void nextBoard() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // boardIndex is incremented before indexing, so boardsUpdate must already be set by
                // setBoard() and hold at least boardIndex + 1 boards. Example: the second call
                // reads getBoards()[2] and shows "countdownText" + 3.
                OnlineMatchScreen.this.boardIndex++;
                OnlineMatchScreen.this.targetSum = new ScoreDisplay(
                        OnlineMatchScreen.this.boardsUpdate.getBoards()[OnlineMatchScreen.this.boardIndex]
                                .getTargetNumber());
                // set() also resizes the grid, which holds this vector, before updateBoard fills it.
                OnlineMatchScreen.this.boardSize.set(
                        OnlineMatchScreen.this.boardsUpdate.getBoards()[OnlineMatchScreen.this.boardIndex]
                                .getBoardSizeX(),
                        OnlineMatchScreen.this.boardsUpdate.getBoards()[OnlineMatchScreen.this.boardIndex]
                                .getBoardSizeY());
                OnlineMatchScreen.this.updateBoard(
                        OnlineMatchScreen.this.boardsUpdate.getBoards()[OnlineMatchScreen.this.boardIndex]
                                .getRandomNumbers(),
                        LocaleManager.instance.getBundle().get("countdownText")
                                + (OnlineMatchScreen.this.boardIndex + 1));
                // This uses the same identifier as startMatch(), so observers cannot tell a new
                // board from the match start by identifier alone.
                OnlineMatchScreen.this.message.setIdentifier("startMatch");
                OnlineMatchScreen.this.notifier.setChanged();
                OnlineMatchScreen.this.notifier.notifyObservers(OnlineMatchScreen.this.message);
                OnlineMatchScreen.this.banner.show();
            }
        });
    }

    /** Receives the boards from the server and sets up the play area for the current one. */
    @Override
    public void setBoard(String data) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Uses the current boardIndex, which is 0 unless nextBoard() has already run.
                OnlineMatchScreen.this.boardsUpdate = OnlineMatchScreen.this.json
                        .fromJson(BoardsUpdate.class, data);
                OnlineMatchScreen.this.targetSum = new ScoreDisplay(
                        OnlineMatchScreen.this.boardsUpdate.getBoards()[OnlineMatchScreen.this.boardIndex]
                                .getTargetNumber());
                OnlineMatchScreen.this.boardSize = new Vector2(
                        OnlineMatchScreen.this.boardsUpdate.getBoards()[OnlineMatchScreen.this.boardIndex]
                                .getBoardSizeX(),
                        OnlineMatchScreen.this.boardsUpdate.getBoards()[OnlineMatchScreen.this.boardIndex]
                                .getBoardSizeY());
                OnlineMatchScreen.this.setupBoard(
                        OnlineMatchScreen.this.boardsUpdate.getBoards()[OnlineMatchScreen.this.boardIndex]
                                .getRandomNumbers(),
                        LocaleManager.instance.getBundle().get("countdownText")
                                + (OnlineMatchScreen.this.boardIndex + 1));
                ServerConnection.getInstance().readyForMatch();
            }
        });
    }

    /** Receives the final match result and transitions to {@link ResultScreen2}. */
    @Override
    public void showMatchResult(String data) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The watchdog and the listener are stopped before switching, so a late timeout
                // cannot replace the result screen with the main menu.
                OnlineMatchScreen.this.stopWatchdog();
                OnlineMatchScreen.this.unregisterNetwork();
                MatchResult matchStat = OnlineMatchScreen.this.json
                        .fromJson(MatchResult.class, data);
                OnlineMatchScreen.this.game.setScreen(
                        new ResultScreen2(OnlineMatchScreen.this.game, OnlineMatchScreen.this.matchInfo, matchStat));
            }
        });
    }

    /** Server signalled the start of the match. */
    @Override
    public void startMatch() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                OnlineMatchScreen.this.countdown.hidden = false;
                // This flag gates checkRoundResult() in update(float). Before startMatch the sums
                // are never compared.
                OnlineMatchScreen.this.matchStarted = true;
                OnlineMatchScreen.this.countdown.startTimer();
                OnlineMatchScreen.this.message.setIdentifier("startMatch");
                OnlineMatchScreen.this.notifier.setChanged();
                OnlineMatchScreen.this.notifier.notifyObservers(OnlineMatchScreen.this.message);
            }
        });
    }

    /** Server stopped the match — disables input. */
    @Override
    public void stopMatch(String data) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                OnlineMatchScreen.this.disableInput();
            }
        });
    }

    /** Claims the touched cell locally and sends its id to the server. */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Unlike BaseScreen.touchDown, this returns true on a hit, which stops the
        // InputMultiplexer from passing the touch on. It does not call super. The sum changes
        // immediately, and hitIsNotAllowed() undoes it if the server rejects the claim.
        if (isInputEnabled()) {
            Vector3 touchPosition = new Vector3(screenX, screenY, 0.0f);
            Vector3 worldPosition = GameCamera.getInstance().camera.unproject(touchPosition);
            for (Cell2 cell : this.board.getActiveCells()) {
                if (cell.getBounds().contains(worldPosition.x, worldPosition.y)) {
                    this.currentSum.add(cell.startEffect());
                    AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.stoneBlobSound);
                    NumberFieldInfo touch = new NumberFieldInfo();
                    touch.setNumberFieldId(cell.getIndex());
                    ServerConnection.getInstance().hitNumberField(this.json.toJson(touch));
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        if (this.matchStarted) {
            checkRoundResult();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Called when the countdown notifies, because initTimers() registers this screen with it.
        // This starts the stop-watch and enables input.
        startRound();
        this.banner.show();
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.goBeepSound);
    }

    /**
     * Thread that monitors the server heartbeat.
     *
     * <p>The timer is reset on every {@code isAlive} message from the server. Every
     * 3 seconds it checks whether more than 5 seconds have passed since the last
     * heartbeat; if so, the screen is unregistered from the connection and the player
     * is returned to the main menu.</p>
     */
    class Watchdog extends Thread {
        private boolean connected;
        private volatile long ping;

        Watchdog() {
            this.connected = true;
            resetTimer();
        }

        void resetTimer() {
            this.ping = System.currentTimeMillis();
        }

        void shutdown() {
            this.connected = false;
        }

        @Override
        public void run() {
            // The watchdog checks every 3 s against a 5 s limit. A missing heartbeat is therefore
            // noticed 5 to 8 s after the last one. Example: a heartbeat 1 s before a check is seen
            // as 4 s old at the next check and 7 s old at the one after, which fires.
            while (this.connected) {
                try {
                    // The interrupt is swallowed. The loop only ends if shutdown() was called
                    // first; otherwise the interrupt just cuts this sleep short.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                if (this.connected && System.currentTimeMillis() - this.ping > 5000) {
                    // shutdown() first, so this iteration is the last one and the screen switch
                    // happens once. unregisterNetwork() runs on this thread, while setScreen is
                    // posted to the render thread.
                    shutdown();
                    OnlineMatchScreen.this.unregisterNetwork();
                    Gdx.app.postRunnable(() -> {
                                OnlineMatchScreen.this.game.setScreen(new MainMenuScreen(OnlineMatchScreen.this.game, true));
                            }
                    );
                }
            }
        }
    }

    /**
     * Listener for timer state pushed by the server.
     *
     * <p>Receives {@link TimerState} JSON strings and updates the local countdown
     * and elapsed timer.</p>
     */
    public class MessageListener extends Listener {
        @Override
        public void received(Connection connection, Object object) {
            // Every String payload is parsed as TimerState. Like the MatchListener callbacks, the
            // work is posted to the render thread, which also parses and reads the timers.
            if (object instanceof String) {
                Gdx.app.postRunnable(() -> {
                    TimerState state = OnlineMatchScreen.this.json.fromJson(TimerState.class,
                            (String) object);
                    // countdown and elapsedTimer exist only after setupBoard() has run. Timer
                    // states that arrive earlier are dropped.
                    if (OnlineMatchScreen.this.countdown != null) {
                        OnlineMatchScreen.this.countdown.setElapsed(state.getStartCountDown());
                    }
                    if (OnlineMatchScreen.this.elapsedTimer != null) {
                        OnlineMatchScreen.this.elapsedTimer.setElapsed(state.getCurrentElapsedTime());
                    }
                });
            }
        }
    }
}
