/*
 * Plays ranked matches against the test server, whose own player joins a search after botDelayMs
 * and takes stones after botStoneDelayMs. startLoggedIn must run first: it starts the server and
 * the app, writes preferences, creates an account and sets the word bundle that the tap helpers
 * use. Every wait goes through await, which polls every 0.2 s while frames are drawn and fails
 * after 60 s with a dump of the screen. Each test uses its own server port.
 */
package com.fenrirel.sum_up_competitive.online;

import android.content.Context;

import com.badlogic.gdx.utils.I18NBundle;
import com.fenrirel.sum_up_competitive.gameplay.StopWatch;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.screen.BaseScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.Phone;
import phone.PhoneCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** Job 11, online ranked match against the server stand-in, which plays the opponent itself. */
public class OnlineMatchTest extends PhoneCase {

    /**
     * Null until startLoggedIn reaches the main menu, so tap and awaitRankedButton only work after
     * that.
     */
    private I18NBundle words;

    /** A new account, logged in on the main menu; the server's own player does not move unless told. */
    private void startLoggedIn(int port) throws Exception {
        startServer(port);
        server.botDelayMs = 500;
        // Ten minutes, so the server's player never takes a stone within a test until a test
        // lowers this delay.
        server.botStoneDelayMs = 600_000;
        // Written before start(), so the app finds these values when it launches.
        RuntimeEnvironment.getApplication().getSharedPreferences("sum_up_competitive.prefs", Context.MODE_PRIVATE).edit()
                .putString("currentEulaAcceptVersion", "1.01.0").putString("termsOfParticipation", "1").commit();
        // Called before the app starts, so printed also holds the lines the app prints during
        // launch.
        capturePrinted();
        start();
        await("main menu", () -> phone.screenName().equals("MainMenuScreen"));
        words = LocaleManager.instance.getBundle();
        tap("createAccountButton");
        tap("okButton");
        phone.waitSeconds(0.5);
        // Filled into the text fields in the order widgets() finds them; get(i) throws if fewer
        // than four fields are found.
        String[] texts = {"ann@example.com", "Ann", "pass1234", "pass1234"};
        List<Phone.Widget> fields = new ArrayList<>();
        for (Phone.Widget w : phone.widgets()) if (w.type.equals("TextField")) fields.add(w);
        for (int i = 0; i < texts.length; i++) {
            phone.tap(fields.get(i).x, fields.get(i).y);
            phone.type(texts[i]);
        }
        tap("createAccountButton");
        awaitRankedButton();
    }

    private void awaitRankedButton() {
        await("ranked button", () -> {
            Phone.Widget ranked = uncovered(words.get("rankedMatchLabel"));
            return ranked != null && !ranked.disabled;
        });
    }

    private void tap(String key) {
        tapAtRest(words.get(key));
    }

    /** Taps the uncovered widget showing text (or that look) once it has come to rest. */
    private void tapAtRest(String text) {
        // An array, so the lambda can keep the previous poll's widget.
        Phone.Widget[] last = {null};
        await("\"" + text + "\" at rest", () -> {
            Phone.Widget w = uncovered(text);
            // True only when two polls in a row find the widget at the same centre, so a widget
            // sliding in is not tapped mid-move; the first poll never counts.
            boolean still = w != null && last[0] != null && w.x == last[0].x && w.y == last[0].y;
            last[0] = w;
            return still;
        });
        phone.tap(last[0].x, last[0].y);
    }

    /** Ranked match from the menu: the match screen once its board takes taps. */
    private BaseScreen searchAndFind() throws Exception {
        tap("rankedMatchLabel");
        // The player name and the "3 rounds" label both show only once the match screen is filled
        // in.
        await("match screen with both players", () -> phone.screenName().equals("MatchScreen")
                && phone.widget("Ann") != null && phone.widget("3 " + words.get("rounds")) != null);
        // controller is a field of the screen's own class, read by reflection.
        Field field = phone.currentScreen().getClass().getDeclaredField("controller");
        field.setAccessible(true);
        BaseScreen controller = (BaseScreen) field.get(phone.currentScreen());
        await("board in play", controller::isInputEnabled);
        return controller;
    }

    /** Taps the active stones that make up the rest of the target. */
    private void solve() {
        Phone.Board board = phone.board();
        List<Phone.Stone> stones = new ArrayList<>();
        for (Phone.Stone s : board.stones) if (s.active) stones.add(s);
        int need = board.target - board.sum;
        // Tries every non-empty subset of the active stones as a bit mask and taps the first one
        // whose numbers add up to need. With 3 stones, the masks run from 1 to 7, and mask 5
        // selects stones 0 and 2.
        for (int mask = 1; mask < 1 << stones.size(); mask++) {
            int sum = 0;
            for (int i = 0; i < stones.size(); i++) if ((mask >> i & 1) == 1) sum += stones.get(i).number;
            if (sum != need) continue;
            for (int i = 0; i < stones.size(); i++) if ((mask >> i & 1) == 1) phone.tap(stones.get(i).x, stones.get(i).y);
            return;
        }
        fail("no stones make " + need + "\n" + board);
    }

    private Phone.Widget uncovered(String text) {
        Phone.Widget w = phone.widget(text);
        // Stricter than phone.widget, which also accepts a case-insensitive or partial match: here
        // only the exact text or look counts, and a covered widget does not count.
        return w != null && !w.covered && (w.text.equals(text) || w.look.equals(text)) ? w : null;
    }

    private void await(String what, BooleanSupplier condition) {
        // The condition is checked before each wait, so one that already holds returns without
        // drawing a frame.
        for (long end = System.nanoTime() + 60_000_000_000L; !condition.getAsBoolean(); phone.waitSeconds(0.2)) {
            if (System.nanoTime() > end) fail("no " + what + " within 60 s\n" + phone.screen());
        }
    }

    private void awaitPrinted(String line) {
        // printed only grows, so a line printed at any earlier point in the test also counts.
        await("\"" + line + "\" printed", () -> printed.toString().contains(line));
    }

    @Test
    public void wonThenLostMatchShowResultsRankMedalAndEverySecondGameAnAd() throws Exception {
        startLoggedIn(5210);
        BaseScreen controller = searchAndFind();
        // A private flag of StopWatch, read by reflection to know when the match clock has taken
        // the server's time.
        Field elapsedSet = StopWatch.class.getDeclaredField("elapsedSet");
        elapsedSet.setAccessible(true);
        await("clock set from the server's timer state", () -> {
            try {
                return elapsedSet.getBoolean(controller.elapsedTimer);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        for (int board = 0; board < 3; board++) {
            // The current cells are kept, so the next board shows as a new cells object with the
            // sum reset to 0; after the third board the result screen follows instead.
            Object cells = controller.board.getCells();
            solve();
            if (board < 2) await("next board", () -> controller.board.getCells() != cells && controller.currentSum.getValue() == 0);
        }
        await("victory for Ann", () -> phone.screenName().equals("ResultScreen2")
                && phone.widget(words.get("victoryLabel")) != null && phone.widget("Ann") != null);
        await("rank counted up to 10", () -> phone.widgets().stream().anyMatch(w -> w.type.equals("CountingLabel") && w.text.equals("10")));
        awaitPrinted("[analytics] online_game_won");
        tap("okButton");
        await("menu with the new medal", () -> phone.screenName().equals("MainMenuScreen")
                && uncovered(words.get("newMedalReceived")) != null);
        // No interstitial after the first game; the check at the end of the test expects one after
        // the second game.
        assertFalse(printed.toString().contains("[ads] interstitial ad shown"));
        tap("okButton");

        // The server's player now takes stones after 1 ms, so it completes the boards first and
        // Ann loses.
        server.botStoneDelayMs = 1;
        awaitRankedButton();
        tap("rankedMatchLabel");
        await("defeat", () -> phone.screenName().equals("ResultScreen2") && phone.widget(words.get("defeatedLabel")) != null);
        await("rank counted down to 5", () -> phone.widgets().stream().anyMatch(w -> w.type.equals("CountingLabel") && w.text.equals("5")));
        awaitPrinted("[analytics] online_game_lost");
        tap("okButton");
        awaitPrinted("[ads] interstitial ad shown");
        await("menu", () -> phone.screenName().equals("MainMenuScreen"));
    }

    @Test
    public void refusedClaimIsUndoneThenSurrenderCountsAsLoss() throws Exception {
        startLoggedIn(5212);
        searchAndFind();
        Phone.Board board = phone.board();
        int i = 0;
        while (board.stones.get(i).number >= board.target) i++;
        Phone.Stone stone = board.stones.get(i);
        phone.tap(stone.x, stone.y);
        assertEquals(stone.number, (int) phone.board().sum);
        assertFalse(phone.board().stones.get(i).active);
        phone.waitSeconds(1);
        // The same stone claimed once more, as the screen sends a claim (stones are numbered in board order): refused.
        ServerConnection.getInstance().hitNumberField("{numberFieldId:" + i + "}");
        // A final copy of i, for the lambda.
        final int index = i;
        await("claim undone", () -> phone.board().sum == 0 && phone.board().stones.get(index).active);

        tapAtRest("gameBackButton");
        tap("yesButtonQuestion");
        // Surrendering through the back button must raise the profile's loss count to 1.
        await("menu and the loss in the profile", () -> phone.screenName().equals("MainMenuScreen")
                && ServerConnection.getInstance().profile != null && ServerConnection.getInstance().profile.getLoses() == 1);
    }

    @Test
    public void cancelledSearchFindsNoMatchAndLostHeartbeatReturnsToMenuWithConnectionError() throws Exception {
        startLoggedIn(5214);
        // Alone, the search would meet the server's own player 4 s after it reached the server (1 s after the tap).
        server.botDelayMs = 4000;
        tap("rankedMatchLabel");
        phone.waitSeconds(2.5);
        // Cancelled 2.5 s after the tap, before the server's player would join at 5 s.
        tap("cancelButtonServerSearch");
        // Waits past that 5 s mark, so a match that still started would leave the menu and fail
        // the check below.
        phone.waitSeconds(6);
        assertScreen("MainMenuScreen");
        awaitRankedButton();

        server.botDelayMs = 500;
        searchAndFind();
        // Stopping the server ends its heartbeat, which must bring the app back to the menu with
        // the error message.
        server.stop();
        await("menu with the connection error", () -> phone.screenName().equals("MainMenuScreen")
                && phone.widget(words.get("serverErrorMessage")) != null);
    }
}
