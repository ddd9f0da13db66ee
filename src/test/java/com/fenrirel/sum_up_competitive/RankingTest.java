package com.fenrirel.sum_up_competitive;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.fenrirel.sum_up_competitive.assets.GameConstants;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.model.RankingBlock;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import phone.Phone;
import phone.PhoneCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 12, 13 and 14: ranking list, season list with rank table, player statistics, for a player
 * registered on the server stand-in among others and logged in through the login window.
 */
public class RankingTest extends PhoneCase {

    private final int[] boundaries = GameConstants.rankBoundaries.clone();

    @After
    public void restore() {
        System.arraycopy(boundaries, 0, GameConstants.rankBoundaries, 0, boundaries.length);
    }

    private static String word(String key) {
        return LocaleManager.instance.getBundle().get(key);
    }

    private void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("no " + what + "\n" + phone.screen(), System.nanoTime() < end);
            phone.waitSeconds(0.1);
        }
    }

    private boolean shows(String text) {
        return phone.widgets().stream().anyMatch(w -> w.text.equals(text) && !w.covered);
    }

    /** Starts the server stand-in with "Tester" (record: JSON fields after the name) and the others; consent is stored. */
    private void register(int port, String record, List<String> others) throws Exception {
        startServer(port);
        server.addPlayer("{email:tester@example.com,name:Tester,password:pass1234," + record + "}");
        others.forEach(server::addPlayer);
        RuntimeEnvironment.getApplication().getSharedPreferences("sum_up_competitive.prefs", Context.MODE_PRIVATE).edit()
                .putString("currentEulaAcceptVersion", "1.01.0").putBoolean("firstGameStart", false)
                .putString("termsOfParticipation", server.termsVersion).commit();
    }

    /** Starts the app, logs in as Tester through the login window and taps the menu entry (bundle key) that opens screen. */
    private void logInAndOpen(String screen, String buttonKey) {
        capturePrinted();
        start();
        waitFor("login window", () -> phone.screenName().equals("MainMenuScreen") && shows(word("loginButton")));
        phone.waitSeconds(1); // the window slides in
        String[] texts = {"tester@example.com", "pass1234"};
        for (int i = 0; i < 2; i++) {
            List<Phone.Widget> fields = phone.widgets().stream().filter(w -> w.type.equals("TextField")).collect(Collectors.toList());
            for (int taps = 0; taps < 3; taps++) phone.tap(fields.get(i).x, fields.get(i).y); // selects what it holds
            phone.type(texts[i]);
        }
        phone.tap(word("loginButton"));
        waitFor("menu", () -> {
            if (shows(word("okButton"))) phone.tap(word("okButton")); // new medals
            Phone.Widget widget = phone.widget(word("rankedMatchLabel"));
            return widget != null && !widget.disabled && !widget.covered;
        });
        phone.waitSeconds(1); // the menu's panels slide in
        phone.tap(word(buttonKey));
        waitFor(screen, () -> phone.screenName().equals(screen));
        phone.waitSeconds(1.5); // the list scrolls smoothly to the own row
    }

    private String analytics() {
        return printed.toString();
    }

    private Object field(String name) throws Exception {
        Field field = phone.currentScreen().getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(phone.currentScreen());
    }

    @SuppressWarnings("unchecked")
    private List<Integer> blocks(String name) throws Exception {
        return ((List<RankingBlock>) field(name)).stream().map(RankingBlock::getBlockIndex).collect(Collectors.toList());
    }

    /** Scrolls (finger up: towards the end) until the list holds the wanted number of blocks, with a few drags more. */
    private void scrollUntil(String field, int blockCount, boolean down) throws Exception {
        for (int i = 0; i < 12 && blocks(field).size() < blockCount; i++) phone.drag(160, down ? 350 : 100, 160, down ? 100 : 350);
        for (int i = 0; i < 3; i++) phone.drag(160, down ? 350 : 100, 160, down ? 100 : 350);
        phone.frames(60);
    }

    /** Atlas region names of the images on the current screen's stage. */
    private List<String> images(String stage) throws Exception {
        List<String> names = new ArrayList<>();
        List<Actor> actors = new ArrayList<>(Arrays.asList(((Stage) field(stage)).getRoot()));
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = actors.get(i);
            if (actor instanceof Group) actors.addAll(Arrays.asList(((Group) actor).getChildren().toArray()));
            if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion() instanceof TextureAtlas.AtlasRegion)
                names.add(((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion()).name);
        }
        return names;
    }

    private static List<String> players(int count, String record) {
        List<String> players = new ArrayList<>();
        for (int i = 1; i <= count; i++)
            players.add("{email:p" + i + "@example.com,name:P" + i + ",password:pass1234," + record.replace("I", String.valueOf(i)) + "}");
        return players;
    }

    /** Job 12: opens on the own block with the two before it, scrolling loads each neighbour once, in order; back to the menu. */
    @Test
    public void rankingListOpensOnOwnBlockAndLoadsEachNeighbourOnceInOrder() throws Exception {
        // 30 of 45 others have more medals: Tester is 31st, first of block 3 (places 31-40); 46 places, blocks 0-4.
        register(5310, "medals:{gold3:15,bronze1:1}", players(45, "medals:{gold3:I}"));
        logInAndOpen("RankingScreen", "rankingListLabel");

        assertTrue(analytics().contains("[analytics] watching_ranking_list"));
        assertTrue(phone.screen(), shows("Tester"));
        assertEquals(Arrays.asList(1, 2, 3), blocks("blocks"));
        scrollUntil("blocks", 4, true);
        assertEquals(Arrays.asList(1, 2, 3, 4), blocks("blocks"));
        assertTrue(phone.screen(), shows("P1"));
        scrollUntil("blocks", 5, false);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), blocks("blocks"));
        assertTrue(phone.screen(), shows("P45"));

        phone.tap(word("backButton"));
        waitFor("menu", () -> phone.screenName().equals("MainMenuScreen"));
    }

    /** Job 12: a "loggedOut" command (here the server going away) takes the ranking list back to the menu. */
    @Test
    public void loggedOutReturnsFromRankingListToMenu() throws Exception {
        register(5312, "rank:0", players(3, "rank:I"));
        logInAndOpen("RankingScreen", "rankingListLabel");
        server.stop();
        waitFor("menu", () -> phone.screenName().equals("MainMenuScreen"));
        waitFor("connection error toast", () -> shows(word("serverErrorMessage")));
    }

    /** Job 13: season list in blocks, rank table from the server's distribution with its icons, back to each screen. */
    @Test
    public void seasonListThenRankTableFromServerAndBack() throws Exception {
        // 12 others rank higher: Tester is 13th, block 1; P1 (rank 10) is below 15 and not listed.
        register(5314, "rank:135", players(25, "rank:I0"));
        for (int i = 0; i < server.rankDistribution.length; i++) server.rankDistribution[i] = i * 30;
        logInAndOpen("RankingScreen3", "seasonListLabel");

        assertTrue(analytics().contains("[analytics] watching_season_list"));
        assertTrue(phone.screen(), shows("Tester"));
        assertEquals(Arrays.asList(0, 1), blocks("loadedBlocks"));
        scrollUntil("loadedBlocks", 3, true);
        assertEquals(Arrays.asList(0, 1, 2), blocks("loadedBlocks"));
        assertTrue(phone.screen(), shows("P2"));

        phone.tap(word("medalsButton"));
        waitFor("rank table", () -> phone.screenName().equals("RankingScreen2"));
        phone.waitSeconds(0.5);
        assertTrue(analytics().contains("[analytics] watching_medal_list"));
        assertTrue(phone.screen(), shows("660 - MAX " + word("rankingListRankLabel")));
        assertTrue(phone.screen(), shows("0 - 30 " + word("rankingListRankLabel")));
        for (int rank = 2; rank <= 13; rank++) assertTrue(images("mainStage").contains(String.format("rank%02d", rank)));

        phone.tap(word("backButton"));
        waitFor("season list", () -> phone.screenName().equals("RankingScreen3"));
        phone.waitSeconds(0.5);
        phone.tap(word("backButton"));
        waitFor("menu", () -> phone.screenName().equals("MainMenuScreen"));
    }

    /** Job 13: below rank 15 the season list says so in a window over the list; OK closes it. */
    @Test
    public void seasonListTellsPlayerBelowRank15() throws Exception {
        register(5316, "rank:5", players(3, "rank:I0"));
        logInAndOpen("RankingScreen3", "seasonListLabel");
        assertTrue(phone.screen(), shows(word("requiredRankForListInfoText")));
        phone.tap(word("okButton"));
        assertNull(phone.widget(word("requiredRankForListInfoText")));
        assertTrue(shows("P3"));
    }

    /** Job 13: a season list that is empty when opened (nobody at rank 15 yet) loads the block that players reach later. */
    @Test
    public void emptySeasonListLoadsABlockReachedLater() throws Exception {
        register(5320, "rank:5", List.of());
        logInAndOpen("RankingScreen3", "seasonListLabel");
        phone.tap(word("okButton"));
        players(server.blockSize + 1, "rank:2I").forEach(server::addPlayer);
        scrollUntil("loadedBlocks", 1, true);
        assertTrue(blocks("loadedBlocks").toString(), blocks("loadedBlocks").contains(1));
    }

    /** Job 14: the player tag opens the statistics of the logged-in profile; back to the menu, whose tag now shows name and rank. */
    @Test
    public void playerTagOpensStatistics() throws Exception {
        register(5318, "rank:130,wins:7,loses:3,earnedMoney:12.5,boardTime:8250,boards:1,medals:{gold1:2,bronze1:1}",
                players(2, "rank:I"));
        logInAndOpen("PlayerStatsScreen", "openStatisticText");
        for (String shown : new String[] {"Tester", "12.50€", "7", "3", "10", "8:25", "130", "2", "1"})
            assertTrue(shown + "\n" + phone.screen(), shows(shown));
        List<String> images = images("stage");
        assertTrue(images.toString(), images.containsAll(Arrays.asList("rank08", "medalType5", "medalType11")));

        phone.tap(word("backButton"));
        waitFor("menu", () -> phone.screenName().equals("MainMenuScreen"));
        waitFor("tag with name and rank", () -> shows("Tester 130"));
    }
}
