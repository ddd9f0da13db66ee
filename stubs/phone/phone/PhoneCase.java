package phone;

import org.junit.After;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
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
    /** What was printed since capturePrinted() (the stand-ins' lines among it); the console still shows it. */
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    protected void capturePrinted() {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
    }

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
        System.setOut(console);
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
