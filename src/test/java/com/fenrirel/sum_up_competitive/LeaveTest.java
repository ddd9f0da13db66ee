/*
 * Starts on a connected main menu with consent and tutorial preset and enters a training match. It
 * checks that one tap on the speaker button turns sound and music off together and the next turns
 * them back on. It then leaves to the menu and presses back, expecting the app closed, the server
 * connection gone, the language bundle freed and the menu music stopped.
 */
package com.fenrirel.sum_up_competitive;

import android.content.Context;

import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import phone.PhoneCase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 19: the speaker button switches sound and music off and on in a match; back in the main menu leaves the app. */
public class LeaveTest extends PhoneCase {

    @Test
    public void speakerInAMatchThenBackKeyInTheMenuDisconnectsAndExits() throws Exception {
        startServer(5800);
        // These preferences are committed before start, so the app reads them on launch and skips
        // the EULA and tutorial screens.
        RuntimeEnvironment.getApplication().getSharedPreferences("sum_up_competitive.prefs", Context.MODE_PRIVATE).edit()
                .putString("currentEulaAcceptVersion", "1.01.0").putBoolean("firstGameStart", false).commit();
        start();
        String training = "Training"; // the same in English and German
        // The connection must be up here, so the final isConnected check shows that leaving closed
        // it.
        waitFor(() -> phone.screenName().equals("MainMenuScreen") && phone.widget(training) != null
                && !phone.widget(training).covered && ServerConnection.getInstance().isConnected());
        phone.waitSeconds(1); // the login window slides in
        phone.tap(training);
        waitFor(() -> phone.screenName().equals("MatchScreen") && phone.widget("speakerImageButton") != null);
        phone.waitSeconds(1);
        assertTrue(GameAssets.instance.music.matchMusic.isPlaying());
        phone.tap("speakerImageButton");
        assertFalse(GameAssets.instance.music.matchMusic.isPlaying());
        // Both flags must be false after one tap; the || fails if either one stayed on.
        assertFalse(GameSettings.INSTANCE.soundOn || GameSettings.INSTANCE.musicOn);
        phone.tap("speakerImageButton");
        assertTrue(GameAssets.instance.music.matchMusic.isPlaying());
        assertTrue(GameSettings.INSTANCE.soundOn && GameSettings.INSTANCE.musicOn);

        phone.tap("gameBackButton");
        waitFor(() -> phone.screenName().equals("MainMenuScreen") && GameAssets.instance.music.menuMusic.isPlaying());
        phone.back();
        assertTrue(phone.isClosed());
        assertFalse(ServerConnection.getInstance().isConnected());
        assertNull("the language bundle is freed", LocaleManager.instance.getBundle());
        assertFalse(GameAssets.instance.music.menuMusic.isPlaying());
    }

    private void waitFor(BooleanSupplier done) {
        // Polls in 0.2 s steps of phone time until the condition holds. The 20 s limit is measured
        // in wall-clock nanoTime, and on timeout the message carries the current screen dump.
        for (long end = System.nanoTime() + 20_000_000_000L; !done.getAsBoolean(); phone.waitSeconds(0.2)) {
            assertTrue("timed out\n" + phone.screen(), System.nanoTime() < end);
        }
    }
}
