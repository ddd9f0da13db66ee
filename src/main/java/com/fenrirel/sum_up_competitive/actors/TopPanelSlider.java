/*
 * Slides a Window in from the left along the top and back out. This actor holds the position and
 * visibility, and positionChanged and setVisible copy them onto the window, which draw renders.
 * show snaps to x -500, y 1295 and slides to x 0 over 0.5 s. hide slides back to x -500 and then
 * hides both.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

public class TopPanelSlider extends Actor {

    private Window window;
    private SequenceAction showAnimation;
    private SequenceAction hideAnimation;

    public TopPanelSlider(Window window) {
        this.window = window;
        // Starts hidden, and so does the window, until show runs.
        setVisible(false);

        MoveToAction action1 = new MoveToAction();
        action1.setPosition(-500f, 1295f);
        action1.setDuration(0.0f);
        MoveToAction action2 = new MoveToAction();
        action2.setPosition(0f, 1295f);
        action2.setDuration(0.5f);

        // Visibility is set first so that the whole slide-in can be seen.
        showAnimation = new SequenceAction(new Action() {
            @Override
            public boolean act(float delta) {
                setVisible(true);
                return true;
            }
        }, action1, action2);

        MoveToAction action3 = new MoveToAction();
        action3.setPosition(-500f, 1295f);
        action3.setDuration(0.5f);

        // Hiding waits for the slide-out to end, so the window stays drawn while it moves off.
        hideAnimation = new SequenceAction(action3, new Action() {
            @Override
            public boolean act(float delta) {
                setVisible(false);
                return true;
            }
        });

    }

    /**
     * clearActions drops a show still running. The slide-out starts from the current spot, because
     * a MoveToAction reads its start position when it begins.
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
        // The stage draws only visible actors, so the window is drawn only while this actor is
        // visible.
        window.draw(batch, parentAlpha);
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    protected void positionChanged() {
        window.setPosition(getX(), getY());
        super.positionChanged();
    }

    @Override
    public void setVisible(boolean visible) {
        window.setVisible(visible);
        super.setVisible(visible);
    }
}
