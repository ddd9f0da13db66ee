/*
 * Slides a TextButton up from below and back down. This actor carries the position and visibility,
 * and positionChanged and setVisible copy them onto the button, which draw renders. show snaps to
 * x -25, y -200 and slides to y -20 over 0.5 s. hide slides back to y -200 and then hides both.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class ButtonSlider extends Actor {

    private TextButton button;
    private SequenceAction showAnimation;
    private SequenceAction hideAnimation;

    public ButtonSlider(final TextButton button) {
        this.button = button;
        // Starts hidden, and so does the button, until show runs.
        setVisible(false);

        MoveToAction action1 = new MoveToAction();
        action1.setPosition(-25f, -200f);
        action1.setDuration(0.0f);
        MoveToAction action2 = new MoveToAction();
        action2.setPosition(-25f, -20f);
        action2.setDuration(0.5f);

        // Visibility is set first so that the whole slide-up can be seen.
        showAnimation = new SequenceAction(new Action() {
            @Override
            public boolean act(float delta) {
                setVisible(true);
                return true;
            }
        }, action1, action2);

        MoveToAction action3 = new MoveToAction();
        action3.setPosition(-25f, -200f);
        action3.setDuration(0.5f);

        // Hiding waits for the slide-down to end, so the button stays drawn while it leaves.
        hideAnimation = new SequenceAction(action3, new Action() {
            @Override
            public boolean act(float delta) {
                setVisible(false);
                return true;
            }
        });
    }

    /**
     * clearActions drops a show still in progress. The slide-down starts from the current spot,
     * because a MoveToAction reads its start position when it begins.
     */
    public void hide() {
        synchronized (this) {
            clearActions();
            hideAnimation.restart();
            addAction(hideAnimation);
        }
    }

    @Override
    public void act(float delta) {
        // show, hide and act lock this object, so a call from another thread cannot swap the
        // actions while act is running them.
        synchronized (this) {
            super.act(delta);
        }
    }

    public void show() {
        synchronized (this) {
            clearActions();
            showAnimation.restart();
            addAction(showAnimation);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The stage draws only visible actors, so the button is drawn only while this actor is
        // visible.
        button.draw(batch, parentAlpha);
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    protected void positionChanged() {
        button.setPosition(getX(), getY());
        super.positionChanged();
    }

    @Override
    public void setVisible(boolean visible) {
        button.setVisible(visible);
        super.setVisible(visible);
    }
}
