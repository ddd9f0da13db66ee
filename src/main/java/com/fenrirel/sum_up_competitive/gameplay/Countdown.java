/*
 * Shows a four-to-one countdown driven by a whole-second StopWatch and announces its end to
 * observers. Callers startTimer and show; drawCountdown, called each frame, draws the remaining
 * count and beeps once per new second. On reaching the fourth second, or after skip, it stops and
 * resets itself and sends a countdownFinished Command.
 */
package com.fenrirel.sum_up_competitive.gameplay;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameConstants;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.model.Command;

import java.util.Observable;

public class Countdown extends Observable {
    private StopWatch timer;
    public boolean hidden;
    private int lastCount;
    private boolean skipped;

    public Countdown() {
        // Pattern "0" formats whole seconds with no fraction, which drawCountdown parses as an
        // int.
        timer = new StopWatch("0");
        this.hidden = true;
        this.lastCount = -1;
        skipped = false;
    }

    public void skip() {
        skipped = true;
    }

    public void setElapsed(long elapsed) {
        timer.setElapsed(elapsed);
    }

    public void drawCountdown(SpriteBatch batch) {
        // Draws only after show() clears hidden; restart() sets it back, which stops drawing.
        if (hidden) return;
        int count;
        BitmapFont font = GameAssets.instance.fonts.titleFont;
        count = Integer.parseInt(timer.getText());

        // Second 0 shows "4" and second 3 shows "1". Reaching 4, or a skip() call, stops and
        // resets the countdown and notifies observers.
        if (count < 4 && !skipped) {
            font.draw(batch, "" + Math.abs(count - 4), GameConstants.topLeftAnchor.x, GameConstants.topLeftAnchor.y);
            // lastCount makes the beep play once per displayed value rather than on every frame.
            if (count != lastCount) {
                if (timer.isRunning()) {
                    AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.countdownBeepSound);
                }
                lastCount = count;
            }
        } else {
            stopTimer();
            // restart sets hidden, so later frames return early and the notification goes out once
            // per run.
            restart();
            Command command = new Command();
            command.setIdentifier("countdownFinished");
            setChanged();
            notifyObservers(command);
        }
    }

    public void restart() {
        timer.reset();
        hidden = true;
        skipped = false;
    }

    public void show() {
        hidden = false;
    }

    public void startTimer() {
        timer.start();
    }

    public void stopTimer() {
        timer.stop();
    }
}
