/*
 * On a fresh install, after the loading screen, the EULA screen shows its link and decline buttons
 * enabled, accept disabled and the consent check box unticked.
 */
package com.fenrirel.sum_up_competitive;

import com.badlogic.gdx.utils.I18NBundle;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;

import org.junit.Test;

import phone.Phone;
import phone.PhoneCase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1, start: the launcher shows the loading screen, then after 5 s the EULA screen on a fresh install. */
public class StartTest extends PhoneCase {

    @Test
    public void freshInstallShowsEulaScreenWithItsButtons() {
        start();
        // Six seconds leave a margin over the five-second loading screen.
        phone.waitSeconds(6);

        assertScreen("EulaScreen");
        I18NBundle words = LocaleManager.instance.getBundle();
        assertFalse(widget(words.get("eulaButton")).disabled);
        assertFalse(widget(words.get("privacyButton")).disabled);
        assertFalse(widget(words.get("declineButton")).disabled);
        // Accept stays disabled until the box is ticked.
        assertTrue(widget(words.get("acceptButton")).disabled);
        assertTrue(phone.widgets().stream().anyMatch(w -> w.type.equals("CheckBox") && !w.checked));
    }
}
