package com.fenrirel.sum_up_competitive.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.utils.I18NBundle;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import phone.Phone;
import phone.PhoneCase;

import static org.junit.Assert.fail;

/** Base of the account and main-menu tests: the app started with consent given, its login window, fields and toasts. */
abstract class AccountCase extends PhoneCase {

    protected I18NBundle words;

    /** The app's stored preferences, to be set before start. */
    protected static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sum_up_competitive.prefs", Context.MODE_PRIVATE).edit();
    }

    /** Starts the app with the EULA and the server's terms (version 1) accepted; returns once the main menu shows. */
    protected void startApp(File storage) {
        prefs().putString("currentEulaAcceptVersion", "1.01.0").putString("termsOfParticipation", "1").commit();
        phone = Phone.start(storage);
        phone.waitSeconds(6);
        words = LocaleManager.instance.getBundle();
        awaitScreen("MainMenuScreen");
    }

    protected void awaitScreen(String name) {
        for (long end = System.nanoTime() + 20_000_000_000L; !phone.screenName().equals(name); phone.waitSeconds(0.2)) {
            if (System.nanoTime() > end) assertScreen(name);
        }
    }

    protected Phone.Widget await(String key) {
        return awaitText(words.get(key));
    }

    /** Waits up to 20 s for an uncovered widget showing exactly text; one that takes taps also still (laid out). */
    protected Phone.Widget awaitText(String text) {
        String before = null;
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; phone.waitSeconds(0.1)) {
            Phone.Widget widget = phone.widget(text);
            if (widget != null && !widget.covered && widget.text.equals(text)
                    && (!widget.clickable || widget.toString().equals(before))) return widget;
            before = String.valueOf(widget);
        }
        fail("no \"" + text + "\" within 20 s\n" + phone.screen());
        return null;
    }

    /**
     * Waits for the toast showing the bundle's text for key, then until it has gone: a toast's
     * hide timer also hides the next toast shown within its 3 s.
     */
    protected void toast(String key) {
        await(key);
        for (long end = System.nanoTime() + 20_000_000_000L; phone.widget(words.get(key)) != null; phone.waitSeconds(0.2)) {
            if (System.nanoTime() > end) fail("the toast stays\n" + phone.screen());
        }
    }

    /** Waits up to 20 s until the client is logged in and the menu's buttons take taps. */
    protected void awaitLoggedIn() {
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; phone.waitSeconds(0.2)) {
            Phone.Widget ranked = phone.widget(words.get("rankedMatchLabel"));
            if (ServerConnection.getInstance().isLoggedIn() && ranked != null && !ranked.disabled && !ranked.covered) return;
        }
        fail("not logged in within 20 s\n" + phone.screen());
    }

    /**
     * Replaces the text of the index-th text field of the account window (a triple tap selects it
     * all), once it is in view and still (the window slides in).
     */
    protected void fill(int index, String text) {
        List<Phone.Widget> fields = null, before;
        long end = System.nanoTime() + 20_000_000_000L;
        do {
            if (System.nanoTime() > end) fail("no text field " + index + "\n" + phone.screen());
            before = fields;
            phone.waitSeconds(0.2);
            fields = phone.widgets().stream().filter(w -> w.type.equals("TextField")).collect(Collectors.toList());
        } while (fields.size() <= index || !fields.toString().equals(String.valueOf(before)));
        for (int i = 0; i < 3; i++) phone.tap(fields.get(index).x, fields.get(index).y);
        phone.type(text);
    }

    /** Taps the widget showing the bundle's text for key once it is there. */
    protected void tap(String key) {
        Phone.Widget widget = await(key);
        phone.tap(widget.x, widget.y);
    }

    protected void login(String email, String password) {
        fill(0, email);
        fill(1, password);
        tap("loginButton");
    }

    /** From the login view: the create-account view (its info window closed), filled in and sent. */
    protected void createAccount(String email, String name, String password, String repeat) {
        tap("createAccountButton");
        tap("okButton");
        fill(0, email);
        fill(1, name);
        fill(2, password);
        fill(3, repeat);
        tap("createAccountButton");
    }
}
