// Stand-in for the game server: one ranked match, between two players or a player and the server's own.
package server;

import com.badlogic.gdx.utils.Json;
import com.fenrirel.sum_up_competitive.model.Board;
import com.fenrirel.sum_up_competitive.model.BoardsUpdate;
import com.fenrirel.sum_up_competitive.model.MatchRankInfo;
import com.fenrirel.sum_up_competitive.model.MatchResult;
import com.fenrirel.sum_up_competitive.model.NumberFieldInfo;
import com.fenrirel.sum_up_competitive.model.TimerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Both sides play the same three 4x4 boards; each claims stones until its sum hits the target
 * (over it, the board starts again). The first through all boards wins.
 */
class Match {
    static final int BOARDS = 3;
    static final int CELLS = 16;
    /** The client counts down this long after startMatch before the first board opens. */
    static final long COUNTDOWN_MS = 4000;
    static final Random RANDOM = new Random();

    final GameServer gs;
    final Json json = new Json();
    final Side[] sides;
    final Board[] boards = new Board[BOARDS];
    final int[][] solutions = new int[BOARDS][];
    final long created = System.currentTimeMillis();
    final ScheduledFuture<?> ticker;
    long startTime;
    long playStart;
    boolean started;
    boolean finished;
    int ticks;

    class Side {
        final Session session; // null for the server's own player
        final GameServer.Player player;
        final String name;
        final int oldRank;
        int newRank;
        int board;
        int sum;
        final boolean[] claimed = new boolean[CELLS];
        final ArrayList<Long> times = new ArrayList<>();
        boolean informed;
        boolean ready;
        int botStep;
        long botNext;

        Side(Session session, String name, int rank) {
            this.session = session;
            this.player = session == null ? null : session.player;
            this.name = name;
            this.oldRank = rank;
        }

        void log(String line) {
            if (session != null)
                session.log(line);
            else
                GameServer.log(name + " " + line);
        }
    }

    /** b null: the server plays the second side itself. */
    Match(GameServer gs, Session a, Session b) {
        this.gs = gs;
        Side second = b != null ? new Side(b, b.player.name, b.player.rank)
                : new Side(null, "Bot" + (10 + RANDOM.nextInt(90)), a.player.rank);
        sides = new Side[]{new Side(a, a.player.name, a.player.rank), second};
        for (int i = 0; i < BOARDS; i++) {
            // Numbers 1 to 9; the target is the sum of 2 to 8 distinct stones.
            int[] numbers = new int[CELLS];
            List<Integer> cells = new ArrayList<>();
            for (int k = 0; k < CELLS; k++) {
                numbers[k] = 1 + RANDOM.nextInt(9);
                cells.add(k);
            }
            Collections.shuffle(cells, RANDOM);
            solutions[i] = new int[2 + RANDOM.nextInt(7)];
            int target = 0;
            for (int k = 0; k < solutions[i].length; k++) {
                solutions[i][k] = cells.get(k);
                target += numbers[cells.get(k)];
            }
            boards[i] = new Board();
            boards[i].setBoardSizeX(4);
            boards[i].setBoardSizeY(4);
            boards[i].setNumberOfLaps(BOARDS);
            boards[i].setRandomNumbers(numbers);
            boards[i].setTargetNumber(target);
        }
        GameServer.log("match " + sides[0].name + " (" + sides[0].oldRank + ") vs " + second.name + " ("
                + second.oldRank + ")" + (b == null ? ", played by the server" : ""));
        for (Side s : sides)
            if (s.session != null) {
                s.session.match = this;
                s.session.menu.matchFound();
            }
        ticker = gs.worker.scheduleAtFixedRate(this::tick, 250, 250, TimeUnit.MILLISECONDS);
    }

    Side side(Session session) {
        return sides[0].session == session ? sides[0] : sides[1];
    }

    Side other(Side side) {
        return side == sides[0] ? sides[1] : sides[0];
    }

    void sendInformation(Session session) {
        Side s = side(session);
        MatchRankInfo info = new MatchRankInfo();
        info.setPlayer(s.name);
        info.setOpponent(other(s).name);
        info.setRankPlayer(s.oldRank);
        info.setRankOpponent(other(s).oldRank);
        BoardsUpdate update = new BoardsUpdate();
        update.setBoard(boards);
        session.screen.matchInformation(json.toJson(info));
        session.screen.setBoard(json.toJson(update));
        s.informed = true;
    }

    /** Starts once every player has its boards. */
    void ready(Session session) {
        side(session).ready = true;
        for (Side s : sides)
            if (started || s.session != null && !s.ready)
                return;
        started = true;
        startTime = System.currentTimeMillis();
        playStart = startTime + COUNTDOWN_MS;
        for (Side s : sides)
            if (s.session != null)
                s.session.screen.startMatch();
            else
                s.botNext = playStart + botDelay();
        GameServer.log("match " + sides[0].name + " vs " + sides[1].name + " started");
    }

    long botDelay() {
        return gs.botStoneDelayMs / 2 + (long) (RANDOM.nextDouble() * gs.botStoneDelayMs);
    }

    /**
     * Heartbeats (once the client's match screen exists) and timer states each second, the
     * server's own moves, the time limit.
     */
    void tick() {
        if (finished)
            return;
        long now = System.currentTimeMillis();
        if (ticks++ % 4 == 0)
            for (Side s : sides)
                if (s.informed) {
                    s.session.screen.isAlive();
                    if (started) {
                        TimerState state = new TimerState();
                        state.setStartCountDown(now - startTime);
                        state.setCurrentElapsedTime(Math.max(0, now - playStart));
                        s.session.connection.sendTCP(json.toJson(state));
                    }
                }
        for (Side s : sides)
            if (s.session == null && started && now >= s.botNext && !finished) {
                claim(s, solutions[s.board][s.botStep++]);
                s.botNext = now + botDelay();
            }
        if (!finished && started && now - playStart > gs.matchTimeLimitMs)
            finish(leader(), false, null, "time limit");
        else if (!finished && !started && now - created > gs.matchTimeLimitMs / 10)
            finish(null, true, null, "not started in time");
    }

    /** More boards done wins, then the earlier last board. */
    Side leader() {
        Side a = sides[0], b = sides[1];
        if (a.times.size() != b.times.size())
            return a.times.size() > b.times.size() ? a : b;
        if (a.times.isEmpty() || a.times.get(a.times.size() - 1).equals(b.times.get(b.times.size() - 1)))
            return null;
        return a.times.get(a.times.size() - 1) < b.times.get(b.times.size() - 1) ? a : b;
    }

    void hit(Session session, String game) {
        Side s = side(session);
        int id = -1;
        try {
            id = json.fromJson(NumberFieldInfo.class, game).getNumberFieldId();
        } catch (Exception ignored) {
        }
        if (!started || finished || s.board >= BOARDS || id < 0 || id >= CELLS || s.claimed[id]) {
            s.log("hitNumberField " + game + " -> not allowed");
            session.screen.hitIsNotAllowed(game);
            return;
        }
        claim(s, id);
    }

    void claim(Side s, int id) {
        Board b = boards[s.board];
        s.claimed[id] = true;
        s.sum += b.getRandomNumbers()[id];
        String line = "hitNumberField stone " + id + " (" + b.getRandomNumbers()[id] + "), board " + (s.board + 1)
                + " sum " + s.sum + "/" + b.getTargetNumber();
        boolean reached = s.sum == b.getTargetNumber();
        if (s.sum >= b.getTargetNumber()) {
            // Over the target the client closes its wall and frees all stones; on it, the next board.
            Arrays.fill(s.claimed, false);
            s.sum = 0;
        }
        if (reached) {
            s.times.add(Math.max(0, System.currentTimeMillis() - playStart));
            s.board++;
            s.botStep = 0;
        }
        s.log(line + (reached ? " -> board done" : s.sum == 0 ? " -> over target" : ""));
        if (s.board == BOARDS)
            finish(s, false, null, "finished");
        else if (reached && s.session != null)
            s.session.screen.nextBoard();
    }

    /** quitter: surrendered or left, and gets no result. */
    void surrender(Session quitter, String how) {
        if (!finished)
            finish(other(side(quitter)), true, quitter, side(quitter).name + " " + how);
    }

    void finish(Side winner, boolean aborted, Session quitter, String reason) {
        finished = true;
        ticker.cancel(false);
        for (Side s : sides) {
            if (s.session != null && s.session.match == this)
                s.session.match = null;
            s.newRank = winner == null ? s.oldRank : s == winner ? s.oldRank + gs.rankWin : Math.max(0, s.oldRank - gs.rankLoss);
            if (s.player != null) {
                s.player.rank = s.newRank;
                if (s == winner) {
                    s.player.wins++;
                    int medal = gs.medalFor(s.newRank);
                    s.player.medals.setValueOfMedal(medal, s.player.medals.getAmountOfMedalOfType(medal) + 1);
                } else if (winner != null)
                    s.player.loses++;
                if (!s.times.isEmpty()) {
                    s.player.boardTime += s.times.get(s.times.size() - 1);
                    s.player.boards += s.times.size();
                }
            }
        }
        for (Side s : sides)
            if (s.session != null && s.session != quitter) {
                Side o = other(s);
                MatchResult result = new MatchResult();
                ArrayList<Long> opponentTimes = new ArrayList<>();
                for (int i = 0; i < BOARDS; i++) {
                    result.addPlayerTime(i < s.times.size() ? s.times.get(i) : -1);
                    opponentTimes.add(i < o.times.size() ? o.times.get(i) : -1);
                }
                result.setOpponentTime(opponentTimes);
                result.setWonMatch(s == winner);
                result.setOpponentWon(o == winner);
                result.setPlayerOldRank(s.oldRank);
                result.setPlayerNewRank(s.newRank);
                result.setOpponentOldRank(o.oldRank);
                result.setOpponentNewRank(o.newRank);
                result.setAborted(aborted);
                s.session.screen.stopMatch(reason);
                s.session.screen.showMatchResult(json.toJson(result));
            }
        GameServer.log("match over (" + reason + "), winner " + (winner == null ? "none" : winner.name) + "; "
                + sides[0].name + " " + sides[0].oldRank + " -> " + sides[0].newRank + ", "
                + sides[1].name + " " + sides[1].oldRank + " -> " + sides[1].newRank);
    }
}
