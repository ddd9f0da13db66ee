/*
 * Tests terms of participation that are newer than those the app stored: the server reports
 * version "2" while startApp stores "1", so the terms screen shows after login. Declining logs out
 * and keeps "1"; accepting stores "2" and keeps the password.
 */
package com.fenrirel.sum_up_competitive.account;

import com.fenrirel.sum_up_competitive.settings.GameSettings;

import org.junit.Test;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 7: new terms of participation after login; decline logs out, accept stores their version (and a late decline is ignored). */
public class TermsTest extends AccountCase {

    @Test
    public void newTermsDeclineLogsOutAcceptStoresTheirVersion() throws Exception {
        startServer(5112).addPlayer("{email:eve@example.com,name:Eve,password:pass1}");
        // Set before the app starts, so the first login already sees the newer terms.
        server.termsVersion = "2";
        startApp(null);
        login("eve@example.com", "pass1");
        awaitScreen("TermsScreen");
        tap("declineButton");
        awaitScreen("MainMenuScreen");
        await("loginButton");
        assertNull(GameSettings.INSTANCE.encryptedPassword);
        // The "1" from startApp is untouched by the decline.
        assertEquals("1", GameSettings.INSTANCE.termsOfParticipation);

        login("eve@example.com", "pass1");
        awaitScreen("TermsScreen");
        // The check box has to be ticked before accept is taken.
        Phone.Widget box = phone.widgets().stream().filter(w -> w.type.equals("CheckBox")).findFirst().get();
        phone.tap(box.x, box.y);
        tap("acceptButton");
        // phone.tap taps at once, without waiting the way the helper tap does, so it lands during
        // the transition.
        phone.tap(words.get("declineButton")); // within the accept's transition: no longer taken
        awaitScreen("MainMenuScreen");
        awaitLoggedIn();
        assertEquals("2", GameSettings.INSTANCE.termsOfParticipation);
        assertNotNull(GameSettings.INSTANCE.encryptedPassword);
    }
}
