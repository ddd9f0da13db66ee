/*
 * Drives the account flows against a local game server: each test starts the server on a port,
 * seeds players where needed, starts the app through AccountCase, works the login window by bundle
 * keys, and then checks what GameSettings kept. The stored-login test gives the app a storage
 * folder so that a second start sees what the first run saved.
 */
package com.fenrirel.sum_up_competitive.account;

import com.fenrirel.sum_up_competitive.settings.GameSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import phone.Phone;
import server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Jobs 3 to 6: create account, log in and out, guest, password reset; and the login window's refusals. */
public class AccountTest extends AccountCase {

    /**
     * Each test gets a fresh folder, deleted afterwards; passed as the phone's storage, it keeps
     * the saved account across quit and restart.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createAccountLogsInAndStoresTheAccount() throws Exception {
        startServer(5110);
        startApp(null);
        createAccount("ann@example.com", "Ann", "pass1", "pass1");
        await("accountSuccessfullyCreateInfoMessage");
        awaitLoggedIn();
        assertEquals("ann@example.com", GameSettings.INSTANCE.email);
        assertNotNull(GameSettings.INSTANCE.encryptedPassword);
    }

    @Test
    public void wrongPasswordRefusedStoredAccountLogsInAtNextStartLogoutClearsIt() throws Exception {
        startServer(5110).addPlayer("{email:bob@example.com,name:Bob,password:pass1}");
        File storage = folder.newFolder();
        startApp(storage);
        // A wrong password only shows the error, so the same fields take the second attempt.
        login("bob@example.com", "wrong");
        await("emailOrPasswordWrongErrorMessage");
        login("bob@example.com", "pass1");
        awaitLoggedIn();
        // The next start uses the same storage and calls no login, so awaitLoggedIn there can only
        // pass through the stored account.
        phone.quit();

        startApp(storage);
        awaitLoggedIn();
        tap("logoutLabel");
        await("loginButton");
        // Logout drops the stored password but keeps the email.
        assertNull(GameSettings.INSTANCE.encryptedPassword);
        assertEquals("bob@example.com", GameSettings.INSTANCE.email);
    }

    @Test
    public void guestRegistersOnceThenLogsInAsThatGuest() throws Exception {
        startServer(5110);
        startApp(null);
        tap("createGuestAccountButton");
        // The guest view has a single text field, the name.
        fill(0, "Gus");
        tap("createAccountButton");
        await("accountSuccessfullyCreateInfoMessage");
        awaitLoggedIn();
        assertEquals("Gus", GameSettings.INSTANCE.guestName);
        assertNotNull(GameSettings.INSTANCE.encryptedGuestPassword);

        tap("logoutLabel");
        // The second guest tap fills in no name, so the login must come from the stored guest name
        // and password.
        tap("createGuestAccountButton");
        awaitLoggedIn();
    }

    @Test
    public void passwordResetTakesOnlyTheMailedCode() throws Exception {
        GameServer server = startServer(5110);
        server.addPlayer("{email:cat@example.com,name:Cat,password:pass1}");
        startApp(null);
        tap("resetPasswordButton");
        fill(0, "cat@example.com");
        tap("sendButton");
        // toast waits until the message is gone, so the invalid-code toast that follows is not
        // hidden early by this one's timer.
        toast("emailSentInfoMessage");
        // After sending, the fields are in this order: code, email, new password.
        fill(0, "WRONG12");
        fill(1, "cat@example.com");
        fill(2, "newpass");
        tap("resetButton");
        toast("invalidCodeErrorMessage");
        // resetCodes maps each email to the code the server mailed, so only that code is accepted
        // here.
        fill(0, server.resetCodes.get("cat@example.com"));
        tap("resetButton");
        await("passwordSuccessfullyResettedInfoMessage");
        login("cat@example.com", "newpass");
        awaitLoggedIn();
    }

    @Test
    public void invalidFieldsAndTakenEmailOrNameAreRefusedWithToasts() throws Exception {
        startServer(5110).addPlayer("{email:dan@example.com,name:Dan,password:pass1}");
        startApp(null);
        // Empty fields are refused before any request is made.
        tap("loginButton");
        toast("invalidTextFieldErrorMessage");
        createAccount("dan@example.com", "Dana", "pass1", "pass1");
        toast("emailAlreadyInUseErrorMessage");
        fill(0, "dana@example.com");
        // "dan" differs from the stored "Dan" only in case, and the test expects it to count as
        // taken.
        fill(1, "dan");
        tap("createAccountButton");
        toast("userNameAlreadyInUseErrorMessage");
        fill(1, "Dana");
        // The repeat no longer matches the password, which gives the field error.
        fill(3, "pass2");
        tap("createAccountButton");
        await("invalidTextFieldErrorMessage");
        // No create succeeded, so the email stays empty.
        assertEquals("", GameSettings.INSTANCE.email);
        assertNull(GameSettings.INSTANCE.encryptedPassword);
    }
}
