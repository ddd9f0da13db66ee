package com.fenrirel.sum_up_competitive;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.screen.BaseScreen;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import phone.Phone;
import phone.PhoneCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 9 and 10: training "beat the average" and "60 seconds", opened from the login window's
 * training button (no server: the menu shows the login window), boards played by tapping stones.
 * The round clock (StopWatch, TrainingScreen: System.currentTimeMillis) is instrumented, so it
 * reads Robolectric's clock, which the phone keeps at real time; the 60 s test moves it on.
 */
@Config(instrumentedPackages = {"com.fenrirel.sum_up_competitive.gameplay.StopWatch",
        "com.fenrirel.sum_up_competitive.screen.TrainingScreen"})
public class TrainingTest extends PhoneCase {

    /** The training controller's commands to MatchScreen, each with its parameter, and when they came (ns). */
    private final List<String> commands = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    private static String word(String key) {
        return LocaleManager.instance.getBundle().get(key);
    }

    private void waitFor(String what, BooleanSupplier condition) {
        for (long end = System.nanoTime() + 30_000_000_000L; !condition.getAsBoolean(); phone.waitSeconds(0.05)) {
            assertTrue("no " + what + "\n" + phone.screen(), System.nanoTime() < end);
        }
    }

    private boolean shows(String text) {
        return phone.widgets().stream().anyMatch(w -> w.text.equals(text));
    }

    /** When the controller sent its nth (from 0) command starting with command. */
    private long stamp(String command, int nth) {
        for (int i = 0; i < commands.size(); i++) if (commands.get(i).startsWith(command) && nth-- == 0) return times.get(i);
        throw new AssertionError(command + " " + nth + ": " + commands);
    }

    private Object field(String name) throws Exception {
        Field field = phone.currentScreen().getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(phone.currentScreen());
    }

    private static String seconds(long millis) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator(':');
        return new DecimalFormat("#0.00", symbols).format(millis / 1000.0);
    }

    /** From the menu (logged out): the login window's training button, then the mode buttons. */
    private void openTraining() {
        waitFor("login window", () -> phone.screenName().equals("MainMenuScreen") && shows(word("loginButton"))
                && !phone.widget(word("trainingButton")).covered && !phone.widget(word("trainingButton")).disabled);
        phone.waitSeconds(1); // the window slides in
        phone.tap(word("trainingButton"));
        waitFor("mode buttons", () -> shows(word("beatAverageButton")) && shows(word("60SecButton")));
    }

    /** Consent given, tutorial seen; opens training, picks the mode, waits out the countdown. */
    private void startTraining(SharedPreferences.Editor stored, String modeKey) throws Exception {
        stored.putString("currentEulaAcceptVersion", "1.01.0").putBoolean("firstGameStart", false).commit();
        start();
        openTraining();
        ((BaseScreen) field("controller")).addObserver((o, arg) -> {
            commands.add(((Command) arg).getIdentifier() + " " + ((Command) arg).getParameter());
            times.add(System.nanoTime());
        });
        phone.tap(word(modeKey));
        waitFor("end of the countdown", () -> !shows(word(modeKey)));
    }

    private static SharedPreferences.Editor stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sum_up_competitive.prefs", Context.MODE_PRIVATE).edit();
    }

    /**
     * Taps active stones of the board in play: some that sum to what the target still needs, or
     * (over) some below it and then one that goes past it. Returns the sum tapped.
     */
    private int play(boolean over) {
        Phone.Board board = phone.board();
        List<Phone.Stone> stones = board.stones.stream().filter(s -> s.active).collect(Collectors.toList());
        int need = board.target - board.sum, n = stones.size();
        for (int mask = 0; mask < 1 << n; mask++) {
            int sum = 0;
            for (int i = 0; i < n; i++) sum += (mask >> i & 1) * stones.get(i).number;
            for (int last = over ? 0 : n; last <= n; last++) {
                int end = last < n && (mask >> last & 1) == 0 ? sum + stones.get(last).number : -1;
                if (over ? sum >= need || end <= need : sum != need) continue;
                for (int i = 0; i < n; i++) if ((mask >> i & 1) != 0) phone.tap(stones.get(i).x, stones.get(i).y);
                if (over) phone.tap(stones.get(last).x, stones.get(last).y);
                return over ? end : sum;
            }
        }
        throw new AssertionError("no stones to tap: " + board);
    }

    /** Solves the board in play and waits for the next board (or the given screen). */
    private void solve(String screen) {
        Phone.Board before = phone.board();
        assertEquals((int) before.target, play(false) + before.sum);
        waitFor("next board", () -> !phone.screenName().equals("MatchScreen")
                || phone.board().sum == 0 && phone.board().stones.stream().allMatch(s -> s.active)
                && !phone.board().toString().equals(before.toString()));
        assertEquals(screen, phone.screenName());
    }

    /** Job 9: over the target, three boards, result with the times, interstitial on the 2nd game, again, back to the menu. */
    @Test
    public void beatTheAverageOverTheTargetThreeBoardsResultAgainAndBack() throws Exception {
        startTraining(stored().putInt("numberOfTrainingGames", 1), "beatAverageButton");

        // Over the target: the wall closes for half the overshoot in seconds and the stones come back.
        Phone.Board board = phone.board();
        int overshoot = play(true) - board.target;
        assertTrue(commands.toString(), commands.contains("closeTransitionWallOverTargetSum " + overshoot / 2f));
        assertNull(Gdx.input.getInputProcessor());
        assertEquals(0, (int) phone.board().sum);
        assertEquals(board.target, phone.board().target);
        assertTrue(phone.board().stones.stream().allMatch(s -> s.active));
        waitFor("open wall", () -> commands.get(commands.size() - 1).startsWith("openTransitionWall"));
        assertTrue(stamp("openTransitionWall", 0) - stamp("closeTransition", 0) >= overshoot * 500_000_000L - 5_000_000L);
        assertTrue(Gdx.input.getInputProcessor() != null);

        solve("MatchScreen");
        solve("MatchScreen");
        solve("TrainingResultScreen");
        waitFor("OK", () -> shows(word("okButton")));
        phone.waitSeconds(1); // OK slides in
        @SuppressWarnings("unchecked")
        List<Long> rounds = new ArrayList<>((List<Long>) field("times"));
        assertEquals(3, rounds.size());
        for (long time : rounds) assertTrue(phone.screen(), shows(seconds(time)));
        assertTrue(phone.screen(), shows(seconds(rounds.get(2) / 3)));

        // OK: the second training game shows an interstitial, and a new training starts once it closes.
        List<String> adEvents = new ArrayList<>();
        AdManager.instance.subscribe((o, arg) -> adEvents.add(((Command) arg).getIdentifier()));
        phone.tap(word("okButton"));
        waitFor("new training", () -> phone.screenName().equals("MatchScreen") && shows(word("beatAverageButton")));
        assertEquals(List.of("onInterstitialAdClosed"), adEvents);
        assertEquals(1, GameSettings.INSTANCE.trainingCounter);
        assertEquals((long) rounds.get(2), GameSettings.INSTANCE.sumTimes);

        phone.tap("gameBackButton");
        waitFor("menu", () -> phone.screenName().equals("MainMenuScreen"));
    }

    /** Job 10: boards and over the target with the freeze box, the 60 s end, result and record, interstitial, again, leaving. */
    @Test
    public void sixtySecondsBoardsUntilTimeoutThenResultAndRecord() throws Exception {
        startTraining(stored().putBoolean("freezing", true).putInt("roundsRecord", 1), "60SecButton");

        // The freeze box (kept in the settings) holds each solved board for 1.5 s, which the round clock leaves out.
        solve("MatchScreen");
        solve("MatchScreen");
        assertTrue(stamp("enableBoard", 0) - stamp("disableBoard", 0) >= 1_495_000_000L);
        long between = stamp("disableBoard", 1) - stamp("disableBoard", 0);
        // Over the target with the freeze box: held 1.5 s, then the wall for half the overshoot.
        int target = phone.board().target;
        int overshoot = play(true) - target;
        waitFor("open wall", () -> commands.get(commands.size() - 1).startsWith("openTransitionWall"));
        assertTrue(commands.toString(), commands.contains("closeTransitionWallOverTargetSum " + overshoot / 2f));
        assertTrue(stamp("closeTransition", 0) - stamp("disableBoard", 2) >= 1_495_000_000L);

        // The round clock 45 s on: still playing; 16 s more (over 60 s in all): the result.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(45));
        phone.waitSeconds(0.5);
        assertEquals("MatchScreen", phone.screenName());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        waitFor("result", () -> phone.screenName().equals("ResultScreen") && shows(word("okButton")));
        phone.waitSeconds(1);
        assertTrue(phone.screen(), shows("2") && shows(word("roundsRecord")) && shows("1"));
        @SuppressWarnings("unchecked")
        List<Long> rounds = (List<Long>) field("roundTimes");
        assertTrue(rounds + " " + between, (rounds.get(1) - rounds.get(0)) * 1_000_000L < between - 750_000_000L);

        List<String> adEvents = new ArrayList<>();
        AdManager.instance.subscribe((o, arg) -> adEvents.add(((Command) arg).getIdentifier()));
        phone.tap(word("okButton"));
        waitFor("new training", () -> phone.screenName().equals("MatchScreen") && shows(word("60SecButton")));
        assertEquals(List.of("onInterstitialAdClosed"), adEvents);
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("sum_up_competitive.prefs",
                Context.MODE_PRIVATE).getInt("roundsRecord", 0));

        // Leaving while a solved board is held: once the hold is over, the menu still takes taps.
        phone.tap(word("beatAverageButton"));
        waitFor("end of the countdown", () -> !shows(word("beatAverageButton")));
        play(false);
        phone.tap("gameBackButton");
        openTraining();
    }
}
