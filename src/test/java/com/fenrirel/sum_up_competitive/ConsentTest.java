/*
 * Drives a fresh install to the EULA screen and checks several things: its two link buttons open
 * their pages in tap order, accept does nothing until the check box is ticked, and accepting leads
 * to the tutorial and stores the EULA version. It also checks that a restart on the same storage
 * goes straight to the main menu and that decline closes the app.
 */
package com.fenrirel.sum_up_competitive;

import com.badlogic.gdx.utils.I18NBundle;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import phone.Phone;
import phone.PhoneCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2, consent: the EULA screen's pages, its box, accept and decline; job 1's start once consent is stored. */
public class ConsentTest extends PhoneCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private I18NBundle words;

    /**
     * Nine seconds cover the loading screen, and the bundle is read only once the app is running.
     */
    private void startAtEula(File storage) {
        phone = Phone.start(storage);
        phone.waitSeconds(9);
        assertScreen("EulaScreen");
        words = LocaleManager.instance.getBundle();
    }

    @Test
    public void acceptOnlyOnceTickedThenTutorialAndNextStartMainMenu() throws Exception {
        File storage = folder.newFolder();
        startAtEula(storage);
        phone.tap(words.get("eulaButton"));
        phone.tap(words.get("privacyButton"));
        assertTrue(phone.opened().get(0).endsWith("/eula"));
        assertTrue(phone.opened().get(1).endsWith("/privacy-policy"));

        // With the box still empty, tapping accept must leave the EULA screen in place.
        phone.tap(words.get("acceptButton"));
        phone.waitSeconds(1);
        assertScreen("EulaScreen");

        Phone.Widget box = phone.widgets().stream().filter(w -> w.type.equals("CheckBox")).findFirst().get();
        phone.tap(box.x, box.y);
        assertFalse(widget(words.get("acceptButton")).disabled);
        phone.tap(words.get("acceptButton"));
        phone.waitSeconds(2);
        assertScreen("TutorialScreen");
        assertEquals("1.01.0", GameSettings.INSTANCE.eulaVersion);
        phone.quit();

        // The same storage folder is used again, so the stored consent survives the restart.
        phone = Phone.start(storage);
        phone.waitSeconds(6);
        assertScreen("MainMenuScreen");
    }

    @Test
    public void declineClosesTheApp() {
        startAtEula(null);
        phone.tap(words.get("declineButton"));
        phone.frames(3);
        assertTrue(phone.isClosed());
    }
}
