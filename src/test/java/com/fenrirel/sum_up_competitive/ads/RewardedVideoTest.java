/*
 * Drives the rewarded-video bonus in two ways. The first test runs the whole app: it taps menu
 * texts looked up in the word bundle and reads the screen's widgets, while the test server records
 * the watch. The second test calls the countdown methods of the button and the window directly,
 * with timestamps set back from now. The window's wait reads the repeat timestamp stored in
 * GameStats as well as its own last-watch time, so that test sets both before each updateTimer
 * call.
 */
package com.fenrirel.sum_up_competitive.ads;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.dialogs.RewardedVideoButton;
import com.fenrirel.sum_up_competitive.dialogs.RewardedVideoWindow;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.settings.GameStats;

import org.junit.Test;

import java.lang.reflect.Field;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 17, rewarded video: a new guest watches the video from the main menu; the button and the
 * window lock for 5 minutes and count down, the server records the video; Close closes the
 * window; after logging out and in again the lock is gone and only the 2.5-minute wait is left.
 * Then the rules of those two timers.
 */
public class RewardedVideoTest extends AdsCase {

    @Test
    public void watchedVideoLocksButtonAndWindowAndReachesTheServer() throws Exception {
        startServer(5410);
        startApp();
        until(() -> ServerConnection.getInstance().isConnected(), 10);
        tapSettled(words.get("createGuestAccountButton"));
        Phone.Widget name = phone.widgets().stream().filter(w -> w.type.equals("TextField")).findFirst().get();
        phone.tap(name.x, name.y);
        phone.type("Viewer");
        tapSettled(words.get("createAccountButton"));
        String bonus = words.get("watchingRewardedVideoBonusButton");
        tapSettled(bonus);
        tapSettled(words.get("startWatchingRewardedVideoButton"));
        // Taken a second early, so a watch the server stamps in the same second as this line still
        // passes the check at the end of this block.
        long before = System.currentTimeMillis() - 1000;
        // A lock just begun reads 4:5x, for example "4:58" after two seconds.
        until(() -> phone.widget("Thank you! Next video in 4:5") != null, 3);
        // Keeps only the closing "m:ss" with a leading space, the button's own format: "Thank you!
        // Next video in 4:58." gives " 4:58".
        String lock = widget("Thank you! Next video in 4:5").text.replaceAll(".* (\\d:\\d\\d)\\.$", " $1");
        assertEquals("the button shows the same lock", lock, buttonText());
        assertNull("the start button is hidden while locked", phone.widget(words.get("startWatchingRewardedVideoButton")));
        until(() -> server.videoWatchedAt("Viewer") >= before, 5);

        tapSettled(words.get("cancelWatchingRewardedVideoButton"));
        until(() -> phone.widget("Thank you!") == null, 3);
        // Both strings have the same " m:ss" shape, so string order is time order and a smaller
        // string means the countdown moved on.
        until(() -> buttonText().compareTo(lock) < 0, 5);
        assertTrue("counts down", buttonText().matches(" 4:5\\d"));

        tapSettled(words.get("logoutLabel"));
        tapSettled(words.get("createGuestAccountButton"));
        tapSettled(bonus);
        phone.waitSeconds(0.5);
        String text = widget("Next video in").text;
        // A 2.5-minute wait already begun reads 2:00 to 2:49, so the lock's 4:5x no longer shows.
        assertTrue(text, text.matches("A video is ready for you\\. Next video in 2:[0-4]\\d\\."));
        assertNull(phone.widget(words.get("startWatchingRewardedVideoButton")));
    }

    /** The 5-minute lock of button and window, and the window's 2.5-minute wait from the stored repeat timestamp. */
    @Test
    public void lockAndRepeatWaitTimers() throws Exception {
        startApp();
        RewardedVideoButton button = new RewardedVideoButton(GameAssets.instance.skin);
        RewardedVideoWindow window = new RewardedVideoWindow("", GameAssets.instance.skin);
        // The timer label and start button are private, so they are read by reflection.
        Label timer = field(window, "timerLabel");
        TextButton start = field(window, "startButton");
        long now = System.currentTimeMillis();

        button.updateCountdown();
        assertEquals("Video bonus", button.getText().toString());
        // 300 000 − 61 500 = 238 500 ms, and 238 s is 3:58, so the half second is dropped and not
        // rounded up to 3:59.
        button.setLastWatched(now - 61_500); // 238.5 s left
        button.updateCountdown();
        assertEquals(" 3:58", button.getText().toString());
        // Half a second past the 5 minutes, so the label is back.
        button.setLastWatched(now - 300_500);
        button.updateCountdown();
        assertEquals("Video bonus", button.getText().toString());

        window.updateTimer();
        assertEquals("A video is ready for you.", timer.getText().toString());
        assertTrue(start.isVisible() && !start.isDisabled());
        // 300 000 − 89 500 = 210 500 ms, which shows as 3:30.
        window.setLastWatchTime(now - 89_500); // 210.5 s left
        GameStats.getInstance().rewardedVideoRepeatTimestamp = now - 89_500;
        window.updateTimer();
        assertEquals("Thank you! Next video in 3:30.", timer.getText().toString());
        assertTrue(!start.isVisible() && start.isDisabled());
        window.setLastWatchTime(0); // after logout or a restart: 90.5 s of the wait left
        // 150 000 − 59 500 = 90 500 ms of the 2.5-minute wait, which shows as 1:30; the start
        // button stays hidden although the lock is over.
        GameStats.getInstance().rewardedVideoRepeatTimestamp = now - 59_500;
        window.updateTimer();
        assertEquals("A video is ready for you. Next video in 1:30.", timer.getText().toString());
        assertFalse(start.isVisible());
        window.setLastWatchTime(now - 300_500); // both over
        GameStats.getInstance().rewardedVideoRepeatTimestamp = now - 300_500;
        window.updateTimer();
        assertEquals("A video is ready for you.", timer.getText().toString());
        assertTrue(start.isVisible() && !start.isDisabled());
    }

    /**
     * Reads the live screen, not the test's own button object; get() throws if no
     * RewardedVideoButton is visible.
     */
    private String buttonText() {
        return phone.widgets().stream().filter(w -> w.type.equals("RewardedVideoButton")).findFirst().get().text;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField only looks at the runtime class itself, so a field inherited from a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
