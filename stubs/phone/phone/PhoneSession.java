package phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a person using the phone: started by {@link PhoneMain}, it starts the app under
 * Robolectric and follows one command per line from stdin, printing what the screen shows.
 * Not a test (its name keeps surefire away).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSession {

    private static final String END = new String("end of input");

    @Test
    public void run() throws Exception {
        File storage = new File(System.getProperty("phone.storage", "target/phone-storage"));
        if (Boolean.getBoolean("phone.fresh")) Phone.clearStorage(storage);
        Phone phone = Phone.start(storage);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Like a real phone, it keeps drawing frames while the person thinks about the next command.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {
                // end of input
            }
            lines.add(END);
        }, "phone-stdin");
        reader.setDaemon(true);
        reader.start();
        String line;
        while (!phone.isClosed() && (line = lines.poll(15, TimeUnit.MILLISECONDS)) != END) {
            if (line == null) {
                phone.frame();
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "frames": phone.frames(Integer.parseInt(rest)); break;
                    case "wait": phone.waitSeconds(Double.parseDouble(rest)); break;
                    case "screen": System.out.println(phone.screen()); break;
                    case "tap":
                        if (rest.matches("-?\\d+\\s+-?\\d+")) {
                            String[] xy = rest.split("\\s+");
                            phone.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                        } else {
                            Phone.Widget widget = phone.widget(rest);
                            if (widget == null) throw new IllegalArgumentException("no visible widget shows \"" + rest + "\"");
                            System.out.println("tapped " + widget);
                            phone.tap(widget.x, widget.y);
                        }
                        break;
                    case "drag": {
                        String[] xy = rest.split("\\s+");
                        phone.drag(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), Integer.parseInt(xy[2]), Integer.parseInt(xy[3]));
                        break;
                    }
                    case "type": phone.type(rest); break;
                    case "sound": System.out.println(phone.sound()); break;
                    case "back": phone.back(); break;
                    case "board":
                        Phone.Board board = phone.board();
                        System.out.println(board == null ? "no board in play" : board);
                        break;
                    case "quit": phone.quit(); break;
                    default:
                        System.out.println("commands: frames N, wait S, screen, tap X Y, tap TEXT, drag X1 Y1 X2 Y2, type TEXT, back, board, sound, quit");
                }
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
            System.out.flush();
        }
        phone.quit();
    }
}
