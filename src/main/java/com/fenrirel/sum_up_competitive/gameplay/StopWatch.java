/*
 * Measures wall-clock time with System.currentTimeMillis and formats it in seconds with a colon as
 * the decimal separator. While running from start, elapsed holds the start timestamp; after stop
 * it holds the duration. setElapsed switches to a second mode where elapsed is a duration and
 * startTime the moment it was set. draw shows the text at the mid-left anchor and shows 99:99 for
 * anything longer than five characters.
 */
package com.fenrirel.sum_up_competitive.gameplay;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameConstants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class StopWatch {

    private boolean running;
    private long startTime = 0;
    private long elapsed;
    private DecimalFormat formatter;
    private boolean elapsedSet;

    public StopWatch(String pattern) {
        formatter = new DecimalFormat(pattern);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // Example: with pattern "0.0", 12.5 seconds prints as "12:5".
        symbols.setDecimalSeparator(':');
        formatter.setDecimalFormatSymbols(symbols);

        reset();
        elapsedSet = false;
    }

    private String formatTime() {
        long timeSpent;
        if (running) {
            if (elapsedSet) {
                // setElapsed() was called while running
                timeSpent = elapsed + (System.currentTimeMillis() - startTime);
            } else {
                // Here elapsed still holds the start timestamp, so subtracting it from now gives
                // the running duration.
                timeSpent = System.currentTimeMillis() - elapsed;
            }
        } else {
            timeSpent = elapsed;
        }
        return formatter.format(timeSpent / 1000.0);
    }

    public long getElapsed() {
        return elapsed;
    }

    public void setElapsed(long elapsed) {
        if (running) {
            elapsedSet = true;
            this.elapsed = elapsed; //set elapsed time
            // getText() counts on from this value
            startTime = System.currentTimeMillis();
        }
    }

    public void draw(SpriteBatch batch) {
        BitmapFont font = GameAssets.instance.fonts.digitFont;
        // Each character beyond four moves the text 82.5 units left: "12:5" is not shifted and
        // "123:5" moves one step.
        if (getText().length() > 5)
            font.draw(batch, "99:99", GameConstants.midLeftAnchor.x - (1) * 82.5f + 10.0f, GameConstants.midLeftAnchor.y + 10.0f);
        else
            font.draw(batch, getText(), GameConstants.midLeftAnchor.x - (getText().length() - 4) * 82.5f + 10.0f, GameConstants.midLeftAnchor.y + 10.0f);
    }

    public String getText() {
        return formatTime();
    }

    public boolean isRunning() {
        return running;
    }

    public void reset() {
        elapsed = 0;
        running = false;
    }

    public void resume() {
        // Turns the stored duration back into a virtual start timestamp: 3000 ms becomes now -
        // 3000, so counting continues from 3 seconds.
        elapsed = (System.currentTimeMillis() - elapsed);
        running = true;
    }

    public void start() {
        elapsed = System.currentTimeMillis();
        running = true;
        elapsedSet = false;
    }
    public void stop() {
        // After setElapsed, elapsed already holds a duration that counts on from startTime.
        elapsed = elapsedSet ? elapsed + (System.currentTimeMillis() - startTime) : (System.currentTimeMillis() - elapsed);
        running = false;
        elapsedSet = false;
    }
}
