/*
 * Sweeps one Stack across the screen from left to right, with a small bounce in the middle. This
 * actor holds the motion, and the stack copies its position, rotation, size, scale and alpha. The
 * sweep is queued in the constructor, so it plays once as soon as the actor starts acting; nothing
 * here replays it.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

public class SweepOverlay extends Actor {
    private Stack stack;

    public SweepOverlay(Stack stack) {
        this.stack = stack;
        // Transform must be on for the scale and rotation copied onto the stack to change how it
        // draws.
        this.stack.setTransform(true);

        // Setting the size fires sizeChanged, which gives the stack the same 1080 x 1920 size.
        this.setWidth(1080);
        this.setHeight(1920);
        this.setBounds(0, 0, this.getWidth(), this.getHeight());

        MoveToAction start = new MoveToAction();
        start.setPosition(-1500, 75);
        start.setDuration(0f);

        MoveToAction enter = new MoveToAction();
        enter.setPosition(150, 75);
        enter.setDuration(.2f);

        MoveToAction bounce = new MoveToAction();
        bounce.setPosition(-100, 75);
        bounce.setDuration(.1f);

        MoveToAction end = new MoveToAction();
        end.setPosition(0, 75);
        end.setDuration(.1f);

        MoveToAction exit = new MoveToAction();
        exit.setPosition(1500, 75);
        exit.setDuration(.5f);

        // Timeline, 2.9 s in all, with y held at 75: snap to x = -1500, wait 0.5 s, rush to 150 in
        // 0.2 s, swing back to -100 in 0.1 s, settle at 0 in 0.1 s, hold 1.5 s, then leave to 1500
        // in 0.5 s.
        this.addAction(new SequenceAction(
            Actions.sequence(
                    start,
                    Actions.delay(.5f),
                    enter,
                    bounce,
                    end,
                    Actions.delay(1.5f),
                    exit)
        ));
    }

    @Override
    public void act(float delta) {
        stack.act(delta);
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        stack.setScale(getScaleX(), getScaleY());
        // Scale is copied on each draw rather than when it changes. This actor's alpha is
        // multiplied in, so fading the overlay fades the stack.
        stack.draw(batch, parentAlpha * getColor().a);
        super.draw(batch, parentAlpha);
    }

    @Override
    protected void positionChanged() {
        // Called on every step of the MoveToActions, which is what makes the stack follow the
        // sweep.
        stack.setPosition(getX(), getY());
        super.positionChanged();
    }

    @Override
    protected void rotationChanged() {
        stack.setRotation(getRotation());
        super.rotationChanged();
    }

    @Override
    protected void sizeChanged() {
        stack.setSize(getWidth(), getHeight());
        super.sizeChanged();
    }
}
