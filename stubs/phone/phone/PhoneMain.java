package phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Start program of the phone stand-in: runs {@link PhoneSession} (the app under Robolectric, driven
 * by commands on stdin). Argument "fresh" (or -Dphone.fresh=true) starts from empty storage;
 * -Dphone.storage=DIR keeps the preferences elsewhere than target/phone-storage.
 */
public class PhoneMain {

    public static void main(String[] args) {
        for (String arg : args) {
            if (arg.equals("fresh")) System.setProperty("phone.fresh", "true");
        }
        System.setProperty("server.host", "127.0.0.1");
        Result result = new JUnitCore().run(PhoneSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
