/*
 * Moves, turns, shows, hides and tints an Image along fixed paths, one path per public method. The
 * paths are built once in the constructor. A caller picks one with reset, playIntro, playStep1,
 * playStep2, playLoop or playFinal. Each of these clears whatever is running and restarts its own
 * sequence, so the image continues from wherever the last path left it. This actor never draws the
 * image. It only pushes its own state onto the image, in the change hooks and in draw.
 */
package com.fenrirel.sum_up_competitive.actors.animation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Drives an Image through fixed paths. Position, rotation, visibility and tint are copied from
 * this actor to the image. The actions are made without pools, so clearing or finishing a
 * sequence does not free and reset it for the next play.
 */
public class ImageAnimator extends Actor {
    private Image image;
    /**
     * Each sequence is built once and reused. The play methods call restart() before adding one
     * again, so a sequence that already finished plays from its first step.
     */
    private SequenceAction resetSequence;
    private SequenceAction introSequence;
    private SequenceAction step1Sequence;
    private SequenceAction step2Sequence;
    private SequenceAction loopSequence;
    private SequenceAction finalSequence;

    public ImageAnimator(Image image) {
        this.image = image;

        MoveToAction reset = new MoveToAction();
        reset.setPosition(1080, 960);
        reset.setDuration(0f);

        VisibleAction hide = new VisibleAction();
        hide.setVisible(false);
        ColorAction tint = new ColorAction();
        tint.setEndColor(Color.GOLDENROD);

        // Reset is instant: the VisibleAction hides the image through setVisible, the
        // zero-duration ColorAction sets the tint straight to goldenrod, and the move puts the
        // actor at (1080, 960).
        this.resetSequence = new SequenceAction(
            hide,
            tint,
            reset
        );

        MoveToAction introStart = new MoveToAction();
        introStart.setPosition(480, 1650);
        introStart.setDuration(.75f);

        RotateToAction introRotateBegin = new RotateToAction();
        introRotateBegin.setRotation(130);
        introRotateBegin.setDuration(.75f);

        MoveToAction introEnd = new MoveToAction();
        introEnd.setPosition(420, 1550);
        introEnd.setDuration(.75f);

        RotateToAction introRotateEnd = new RotateToAction();
        introRotateEnd.setRotation(110);
        introRotateEnd.setDuration(.75f);

        VisibleAction show = new VisibleAction();
        show.setVisible(true);
        // Intro, 4 s in all: show the image, glide to (420, 1550) while turning to 110 degrees
        // over 0.75 s, wait 2.5 s, then glide to (480, 1650) while turning to 130 degrees over
        // 0.75 s.
        this.introSequence = new SequenceAction(
            show,
            new ParallelAction(introEnd, introRotateEnd),
            new DelayAction(2.5f),
            new ParallelAction(introStart, introRotateBegin)
        );

        MoveToAction step1A = new MoveToAction();
        step1A.setPosition(300, 1170);
        step1A.setDuration(.75f);

        RotateToAction rotate1A = new RotateToAction();
        rotate1A.setRotation(30);
        rotate1A.setDuration(.75f);

        // Single 0.75 s step to (300, 1170), turning to 30 degrees. It starts from wherever the
        // image currently is.
        this.step1Sequence = new SequenceAction(
                new ParallelAction(step1A, rotate1A)
        );

        MoveToAction step1B = new MoveToAction();
        step1B.setPosition(630, 1550);
        step1B.setDuration(.75f);

        RotateToAction rotate1B = new RotateToAction();
        rotate1B.setRotation(-65);
        rotate1B.setDuration(.75f);

        // Single 0.75 s step to (630, 1550), turning to -65 degrees.
        this.step2Sequence = new SequenceAction(
                new ParallelAction(step1B, rotate1B)
        );

        MoveToAction startAgain = new MoveToAction();
        startAgain.setPosition(25, 1150);
        startAgain.setDuration(.75f);

        RotateToAction rotateStart = new RotateToAction();
        rotateStart.setRotation(180);
        rotateStart.setDuration(.75f);

        MoveToAction step2 = new MoveToAction();
        step2.setPosition(830, 1150);
        step2.setDuration(2.5f);

        MoveToAction step3 = new MoveToAction();
        step3.setPosition(830, 850);
        step3.setDuration(.75f);

        MoveToAction step4 = new MoveToAction();
        step4.setPosition(25, 850);
        step4.setDuration(2.5f);

        MoveToAction step5 = new MoveToAction();
        step5.setPosition(25, 550);
        step5.setDuration(.75f);

        MoveToAction step6 = new MoveToAction();
        step6.setPosition(830, 550);
        step6.setDuration(2.5f);

        MoveToAction step7 = new MoveToAction();
        step7.setPosition(830, 250);
        step7.setDuration(.75f);

        MoveToAction step8 = new MoveToAction();
        step8.setPosition(25, 250);
        step8.setDuration(2.5f);

        // One lap takes 13 s: 0.75 s to (25, 1150) while turning to 180 degrees, then a zigzag
        // across rows 300 apart. The rows are y = 1150, 850, 550 and 250. Each crossing between x
        // = 25 and 830 takes 2.5 s, and each drop takes 0.75 s.
        SequenceAction lap = new SequenceAction(
                new ParallelAction(startAgain, rotateStart),
                step2,
                step3,
                step4,
                step5
        );
        lap.addAction(step6);
        lap.addAction(step7);
        lap.addAction(step8);
        // RepeatAction restarts the lap each time it ends, so the first move starts again from
        // (25, 250) and climbs back to the top row. The loop never finishes on its own. Only a
        // later play method or reset ends it.
        RepeatAction forever = new RepeatAction();
        forever.setCount(RepeatAction.FOREVER);
        forever.setAction(lap);
        this.loopSequence = new SequenceAction(forever);

        MoveToAction step1 = new MoveToAction();
        step1.setPosition(730, 1260);
        step1.setDuration(.75f);

        RotateToAction rotate1 = new RotateToAction();
        rotate1.setRotation(-40);
        rotate1.setDuration(.75f);

        // Final pose: (730, 1260) at -40 degrees, reached in 0.75 s from the current spot.
        this.finalSequence = new SequenceAction(
            new ParallelAction(step1, rotate1)
        );
    }

    public void playStep1() {
        // Clearing first stops a forever-looping lap or a half-played intro from moving the image
        // at the same time.
        this.clearActions();
        this.step1Sequence.restart();
        this.addAction(this.step1Sequence);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public void playLoop() {
        this.clearActions();
        this.loopSequence.restart();
        this.addAction(this.loopSequence);
    }

    public void playIntro() {
        this.clearActions();
        this.introSequence.restart();
        this.addAction(this.introSequence);
    }

    public void playFinal() {
        this.clearActions();
        this.finalSequence.restart();
        this.addAction(this.finalSequence);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The color is copied on each draw, so tints set by ColorAction reach the image even
        // though no change hook exists for color.
        this.image.setColor(this.getColor());
        super.draw(batch, parentAlpha);
    }

    public void playStep2() {
        this.clearActions();
        this.step2Sequence.restart();
        this.addAction(this.step2Sequence);
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    protected void positionChanged() {
        // Every step of the MoveToActions lands here, which keeps the image on this actor's path.
        this.image.setPosition(getX(), getY());
        super.positionChanged();
    }

    @Override
    public void setVisible(boolean visible) {
        // Called by the VisibleActions in reset and the intro as well as by callers, so those
        // actions show or hide the image itself.
        this.image.setVisible(visible);
        super.setVisible(visible);
    }

    public void reset() {
        this.clearActions();
        // Reset is queued as an action, so its hide, tint and move take effect on the next act
        // call, not during this call.
        this.resetSequence.restart();
        this.addAction(this.resetSequence);
    }

    @Override
    protected void rotationChanged() {
        this.image.setRotation(this.getRotation());
        super.rotationChanged();
    }
}
