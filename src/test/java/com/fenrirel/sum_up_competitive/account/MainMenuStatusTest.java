/*
 * Checks the main menu against what the server sends: the player's name and rank, a money value,
 * the online count and the season countdown read off the screen. It also checks the new-medals
 * pages after login, the update dialog for a newer server version, and the connection error toast
 * when no server is started.
 */
package com.fenrirel.sum_up_competitive.account;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 8: the main menu's status from the server, new medals, the wrong game version, no server. */
public class MainMenuStatusTest extends AccountCase {

    private static final Pattern TIME = Pattern.compile("(\\d+)d (\\d+)h (\\d+)m (\\d+)s");

    /** Waits up to 45 s until the season time shown (in seconds) is above 0 and below below; returns it. */
    private long awaitSeasonTimeBelow(long below) {
        for (long end = System.nanoTime() + 45_000_000_000L; System.nanoTime() < end; phone.waitSeconds(0.5)) {
            for (Phone.Widget w : phone.widgets()) {
                Matcher m = TIME.matcher(w.text);
                // Days, hours, minutes and seconds are folded into seconds, e.g. "1d 2h 3m 4s"
                // gives ((1*24+2)*60+3)*60+4 = 93784; a widget without the pattern counts as 0 and
                // is skipped.
                long s = !m.find() ? 0 : ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60
                        + Long.parseLong(m.group(3))) * 60 + Long.parseLong(m.group(4));
                if (s > 0 && s < below) return s;
            }
        }
        fail("no season time below " + below + " s\n" + phone.screen());
        // Never reached after fail; only the compiler needs it.
        return 0;
    }

    @Test
    public void statusFromTheServerAndTheNewMedalsWindow() throws Exception {
        startServer(5114).addPlayer("{email:fay@example.com,name:Fay,password:pass1,rank:42,medals:{gold1:1,bronze2:1}}");
        prefs().putBoolean("openedStatistic", true).commit();
        startApp(null);
        login("fay@example.com", "pass1");
        // Two medals were seeded, so the window shows two pages, each closed with OK.
        for (int page = 0; page < 2; page++) {
            await("newMedalReceived");
            tap("okButton");
        }
        awaitLoggedIn();
        assertNull(phone.widget(words.get("newMedalReceived")));
        awaitText("Fay 42");
        awaitText("500€");
        // The online label and its count of "1" must sit on the same row.
        assertEquals(awaitText(words.get("onlineTag") + " ").y, awaitText("1").y);

        // the server's season ends in 30 days; the time shown counts down
        long shown = awaitSeasonTimeBelow(30 * 86400);
        // Within 300 s of 30 days (2592000 s), i.e. above 2591700.
        assertTrue(shown > 30 * 86400 - 300);
        // A second, smaller reading proves the countdown moves.
        awaitSeasonTimeBelow(shown);
    }

    @Test
    public void newerGameVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        startServer(5114).gameVersion = "2.1.0";
        startApp(null);
        await("gameVersionInfoText");
        tap("okButton");
        // Two frames let the closed dialog leave the widget tree.
        phone.frames(2);
        assertNull(phone.widget(words.get("gameVersionInfoText")));
    }

    @Test
    public void withoutServerLoginShowsTheConnectionErrorToast() {
        // No server is started, so these ports have nothing listening.
        System.setProperty("server.tcpPort", "5114");
        System.setProperty("server.udpPort", "5115");
        startApp(null);
        login("fay@example.com", "pass1");
        await("serverErrorMessage");
    }
}
