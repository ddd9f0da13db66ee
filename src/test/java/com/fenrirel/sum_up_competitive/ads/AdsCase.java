package com.fenrirel.sum_up_competitive.ads;

import android.content.Context;

import com.badlogic.gdx.utils.I18NBundle;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import phone.Phone;
import phone.PhoneCase;

import static org.junit.Assert.assertTrue;

/** Base of the ad tests: the app started past the EULA and the tutorial, waits and taps. */
abstract class AdsCase extends PhoneCase {

    protected I18NBundle words;

    /**
     * Starts the app with the EULA accepted, the tutorial seen and the server's terms (version 1)
     * accepted; returns once the main menu shows.
     */
    protected void startApp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("sum_up_competitive.prefs", Context.MODE_PRIVATE).edit()
                .putString("currentEulaAcceptVersion", "1.01.0").putBoolean("firstGameStart", false)
                .putString("termsOfParticipation", "1").commit();
        start();
        until(() -> phone.screenName().equals("MainMenuScreen"), 20);
        words = LocaleManager.instance.getBundle();
    }

    /** Taps the widget showing text once it is shown, uncovered, enabled and no longer moving. */
    protected void tapSettled(String text) {
        Phone.Widget[] last = {null};
        until(() -> {
            Phone.Widget now = phone.widget(text), before = last[0];
            last[0] = now;
            return now != null && !now.covered && !now.disabled && before != null && before.x == now.x && before.y == now.y;
        }, 10);
        phone.tap(last[0].x, last[0].y);
    }

    /** Draws frames until the condition holds; fails after the given seconds. */
    protected void until(BooleanSupplier condition, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out\n" + phone.screen(), System.nanoTime() < end);
            phone.waitSeconds(0.1);
        }
    }
}
