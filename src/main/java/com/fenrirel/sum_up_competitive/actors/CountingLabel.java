/*
 * Shows a score change, then after a hold counts from the old score to the new one and notifies
 * observers when it arrives. The constructor parses the inputs, resetHold arms a 2-second delay,
 * and act steps the value once the delay has passed.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.model.Command;

import java.util.Observable;

public class CountingLabel extends Label {

    private Notifier observers = new Notifier();
    private float target;
    private float value;
    /**
     * Wall-clock time in ms after which counting runs. A value of -1 means idle, both before
     * resetHold and after the count ends.
     */
    private long deadline;
    private float step;
    private Command scoreMessage;

    public CountingLabel(String old, String delta, Skin skin, String fontName) {
        // The label first shows the delta text itself, such as "+25".
        super(delta, skin, fontName);
        value = Float.valueOf(old);
        deadline = -1;
        step = 0.0f;
        String number = delta.startsWith("+") ? delta.substring(1) : delta;
        int change = Integer.valueOf(number);
        if (change > 0) {
            step = 1.0f;
        } else if (change < 0) {
            step = -1.0f;
        }
        target = value + change;
        scoreMessage = new Command();
        // Example: old "100" and delta "+25" give target 125 and the parameter "100,125.0",
        // because the float sum prints with a decimal.
        scoreMessage.setParameter(old + "," + (value + change));
    }

    public void resetHold() {
        deadline = System.currentTimeMillis() + 2000;
    }

    public void addObserver(BouncingImage rankActor) {
        observers.addObserver(rankActor);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (deadline != -1 && System.currentTimeMillis() > deadline) {
            // Advances 15 units per second of frame time, so 25 points take about 1.7 s. The
            // scroll sound plays on every counting frame.
            value += (step * (delta * 15));
            AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.scrollSound);
            if ((step > 0f && value > target)
                    || (step < 0f && value < target)
                    || step == 0f) {
                // Overshoot is clamped to the target, and a zero change finishes on the first
                // counting frame. Resetting deadline to -1 means observers are notified only once.
                value = target;
                deadline = -1;
                observers.setChanged();
                observers.notifyObservers(scoreMessage);
            }
            setText(String.valueOf((int) value));
        }
    }

    class Notifier extends Observable {
        @Override
        protected synchronized void setChanged() {
            super.setChanged();
        }
    }
}
