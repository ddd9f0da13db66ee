package com.fenrirel.sum_up_competitive;

import android.content.Context;

import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import phone.Phone;
import phone.PhoneCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 16, tutorial: walked to its end on the first start after consent, and quit halfway from the
 * main menu's tutorial button; each step reaches analytics through the launcher.
 */
public class TutorialTest extends PhoneCase {

    /** The tutorial's analytics lines; a step's line as "tutorial_step N" once its read time is checked. */
    private List<String> analytics() {
        List<String> lines = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            if (!line.startsWith("[analytics] tutorial")) continue;
            if (line.contains("tutorial_step ")) {
                assertTrue(line, line.matches(".* tutorial_step_read_time=\\d+.*"));
                line = "tutorial_step " + line.replaceAll(".* tutorial_step=(\\d+).*", "$1");
            }
            lines.add(line.replace("[analytics] ", "").trim());
        }
        return lines;
    }

    private static String word(String key) {
        return LocaleManager.instance.getBundle().get(key);
    }

    private void waitFor(String what, BooleanSupplier condition) {
        for (long end = System.nanoTime() + 30_000_000_000L; !condition.getAsBoolean(); phone.waitSeconds(0.1)) {
            assertTrue("no " + what + "\n" + phone.screen(), System.nanoTime() < end);
        }
    }

    /** The tutorial window's button (Next, or OK on step 19), or null while the window is hidden. */
    private Phone.Widget windowButton() {
        Phone.Widget button = phone.widget(word("nextButton"));
        return button != null ? button : phone.widget(word("okButton"));
    }

    /** Presses the window's button until the window hides (it gives the board to the player). */
    private void readOn() {
        for (Phone.Widget button; (button = windowButton()) != null; ) phone.tap(button.x, button.y);
    }

    /** Taps the first stone showing number until the sum takes it (input waits for the countdown and walls). */
    private void tapStone(int number) {
        Phone.Stone stone = phone.board().stones.stream().filter(s -> s.number == number && s.active).findFirst().get();
        int sum = phone.board().sum;
        waitFor("stone " + number + " taken", () -> {
            phone.tap(stone.x, stone.y);
            return phone.board().sum != sum;
        });
    }

    @Test
    public void firstStartWalksTheWholeTutorialBackToTheMenu() {
        capturePrinted();
        start();
        phone.waitSeconds(6);
        Phone.Widget box = phone.widgets().stream().filter(w -> w.type.equals("CheckBox")).findFirst().get();
        phone.tap(box.x, box.y);
        phone.tap(word("acceptButton"));
        waitFor("tutorial", () -> phone.screenName().equals("TutorialScreen"));

        Phone.Widget speaker = widget("speakerImageButton");
        phone.tap(speaker.x, speaker.y);
        assertFalse(GameSettings.INSTANCE.soundOn || GameSettings.INSTANCE.musicOn);
        phone.tap(speaker.x, speaker.y);
        assertTrue(GameSettings.INSTANCE.soundOn && GameSettings.INSTANCE.musicOn);

        readOn(); // steps 1 to 20: "Now tap a stone yourself."
        assertEquals(Integer.valueOf(18), phone.board().target);
        tapStone(9);
        readOn(); // steps 21 to 26: "Now solve the board"
        tapStone(8);
        tapStone(5); // 22 is over 18: the walls close, the stones come back and the sum starts again
        assertEquals(Integer.valueOf(0), phone.board().sum);
        assertTrue(phone.board().stones.stream().allMatch(s -> s.active));
        tapStone(9);
        tapStone(9);
        assertEquals(Integer.valueOf(18), phone.board().sum);
        waitFor("the last pages", () -> {
            Phone.Widget button = windowButton();
            if (button != null) phone.tap(button.x, button.y);
            return phone.screenName().equals("MainMenuScreen");
        });

        List<String> expected = new ArrayList<>(List.of("tutorial_begin"));
        for (int step = 1; step <= 29; step++) expected.add("tutorial_step " + step);
        expected.add("tutorial_complete");
        assertEquals(expected, analytics());
    }

    @Test
    public void quitHalfwayAsksNoGoesBackYesReturnsToTheMenu() throws Exception {
        startServer(5900);
        server.addPlayer("{email:tutor@example.com,name:Tutor,password:pass1234}");
        RuntimeEnvironment.getApplication().getSharedPreferences("sum_up_competitive.prefs", Context.MODE_PRIVATE).edit()
                .putString("currentEulaAcceptVersion", "1.01.0").putBoolean("firstGameStart", false)
                .putString("termsOfParticipation", server.termsVersion).commit();
        capturePrinted();
        start();
        waitFor("login window", () -> phone.widget(word("loginButton")) != null);
        phone.waitSeconds(1); // it slides in
        List<Phone.Widget> fields = phone.widgets().stream().filter(w -> w.type.equals("TextField")).collect(Collectors.toList());
        phone.tap(fields.get(0).x, fields.get(0).y);
        phone.type("tutor@example.com");
        phone.tap(fields.get(1).x, fields.get(1).y);
        phone.type("pass1234");
        phone.tap(word("loginButton"));
        waitFor("tutorial button", () -> {
            Phone.Widget button = phone.widget(word("tutorialButton"));
            return button != null && !button.disabled && !button.covered;
        });
        phone.tap(word("tutorialButton"));
        waitFor("tutorial", () -> phone.screenName().equals("TutorialScreen"));

        readOn(); // step 20, the board waits for the first stone
        Phone.Widget back = widget("gameBackButton");
        phone.tap(back.x, back.y);
        phone.waitSeconds(1); // the question slides in
        assertTrue(widget("gameBackButton").disabled);
        phone.tap(word("noButtonQuestion"));
        phone.waitSeconds(1);
        assertNull(phone.widget(word("yesButtonQuestion")));
        tapStone(9); // no: the board takes taps again
        widget(word("numberFieldTutorialText5")); // "Well done!"

        phone.tap(back.x, back.y);
        phone.waitSeconds(1);
        phone.tap(word("yesButtonQuestion"));
        waitFor("main menu", () -> phone.screenName().equals("MainMenuScreen"));
        List<String> lines = analytics();
        assertEquals("tutorial_step 20", lines.get(lines.size() - 2));
        assertEquals("tutorial_canceled", lines.get(lines.size() - 1));
        assertFalse(lines.contains("tutorial_complete"));
    }
}
