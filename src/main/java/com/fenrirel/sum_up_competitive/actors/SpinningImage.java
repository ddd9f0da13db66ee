/*
 * Spins a wrapped Image without drawing it. This actor runs a rotate action, and positionChanged,
 * rotationChanged and setVisible copy its position, rotation and visibility onto the image.
 * Nothing spins until startSpin is called.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class SpinningImage extends Actor {

    private Image target;
    private SequenceAction spinAnimation;

    public SpinningImage(Image target) {
        this.target = target;
        RotateByAction rotateByAction1 = new RotateByAction();
        rotateByAction1.setAmount(-360f);
        // RotateByAction adds to the current angle, so rotation keeps falling: -360 after one
        // second and -720 after two.
        rotateByAction1.setDuration(1f);
        // Rotates -360 degrees per second forever, so the spin never completes on its own. The
        // actions are made without pools, so clearActions does not free and reset them.
        RepeatAction forever = new RepeatAction();
        forever.setCount(RepeatAction.FOREVER);
        forever.setAction(new SequenceAction(rotateByAction1));
        spinAnimation = new SequenceAction(forever);
    }

    public void startSpin() {
        // clearActions and restart make a repeat call begin a fresh spin from the current angle
        // rather than stacking a second one.
        clearActions();
        spinAnimation.restart();
        addAction(spinAnimation);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Only Actor.draw runs here; this actor never draws the image itself.
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    protected void positionChanged() {
        target.setPosition(getX(), getY());
        super.positionChanged();
    }

    @Override
    protected void rotationChanged() {
        // Called on each rotation step, which keeps the image turning with this actor.
        target.setRotation(getRotation());
        super.rotationChanged();
    }

    @Override
    public void setVisible(boolean visible) {
        target.setVisible(visible);
        super.setVisible(visible);
    }
}
