package phone;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Base for tests that use the app through the phone stand-in: start() starts AndroidLauncher on
 * fresh storage; the phone is closed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneCase {

    protected Phone phone;

    /** Starts the app with fresh storage that is not kept. */
    protected Phone start() {
        phone = Phone.start(null);
        return phone;
    }

    @After
    public void closePhone() {
        if (phone != null) phone.quit();
    }

    protected void assertScreen(String screenName) {
        assertEquals(phone.screen(), screenName, phone.screenName());
    }

    /** The visible widget showing text; fails the test if there is none. */
    protected Phone.Widget widget(String text) {
        Phone.Widget widget = phone.widget(text);
        assertNotNull("no visible widget shows \"" + text + "\"\n" + phone.screen(), widget);
        return widget;
    }
}
