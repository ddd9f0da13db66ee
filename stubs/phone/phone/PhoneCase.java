package phone;

import org.junit.After;
import server.GameServer;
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
    protected GameServer server;

    /** Starts the app with fresh storage that is not kept. */
    protected Phone start() {
        phone = Phone.start(null);
        return phone;
    }

    /** Starts the server stand-in on 127.0.0.1 at tcpPort and tcpPort + 1, where the app connects. */
    protected GameServer startServer(int tcpPort) throws Exception {
        server = GameServer.start(tcpPort, tcpPort + 1);
        System.setProperty("server.tcpPort", String.valueOf(tcpPort));
        System.setProperty("server.udpPort", String.valueOf(tcpPort + 1));
        return server;
    }

    @After
    public void closePhone() {
        if (phone != null) phone.quit();
        if (server != null) server.stop();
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
