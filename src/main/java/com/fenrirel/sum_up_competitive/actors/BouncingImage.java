/*
 * Animates a rank badge when a score moves into another bracket. As an Observer it receives a
 * Command holding an "old,new" score pair. update parses the pair, sameBracket checks whether the
 * bracket changed, and showIncrease or showDecrease stores the new drawable in pendingDrawable and
 * restarts one of two prebuilt sequences. Each sequence slides and fades the badge out, swaps in
 * pendingDrawable at its midpoint, then slides and fades it back to where it started. With tracked
 * set it also plays sounds, and a rise ends with a scale bounce.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.fenrirel.sum_up_competitive.assets.GameConstants;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.screens.ResultScreen2;

import java.util.Observable;
import java.util.Observer;

public class BouncingImage extends Image implements Observer {

    /**
     * increaseAnimation dips down and comes back in from above, and decreaseAnimation mirrors it
     * from below. Only increaseAnimation can hold the bounce and sound step, and only when tracked
     * is set.
     */
    private SequenceAction increaseAnimation;
    private SequenceAction decreaseAnimation;
    /**
     * The show methods set this just before an animation starts, and the image-change step reads
     * it mid-sequence, so the swap uses the drawable from the latest show call.
     */
    private Drawable pendingDrawable;
    /**
     * When true, the show methods play medal sounds and a rise includes the bounce with its own
     * sound. When false, both animations are silent.
     */
    private boolean tracked;

    /**
     * Both animations are built once and reused through restart(). They share action objects, so
     * only one of them may be attached at a time, which is why the show methods clear actions
     * first. The actions are made without pools, so clearing or finishing them does not free and
     * reset them.
     */
    public BouncingImage(Image image, boolean tracked) {
        // Only the drawable is read from the passed image; its position and size are not used.
        super(image.getDrawable());
        this.tracked = tracked;
        setBounds(getX(), getY(), getWidth(), getHeight());
        // A centred origin makes the bounce scale grow from the middle of the badge rather than
        // from its lower-left corner.
        setOrigin(getWidth() / 2f, getHeight() / 2f);

        // Each animation has zero net vertical travel. A rise moves -100 over 0.3 s, swaps, jumps
        // +200 at once, then moves -100 over 0.3 s, so the new badge ends where the old one
        // started. A fall uses +100, -200 and +100.
        MoveByAction moveByActionUpInstant = new MoveByAction();
        moveByActionUpInstant.setAmountY(200f);
        moveByActionUpInstant.setDuration(0.0f);

        MoveByAction moveByActionDownInstant = new MoveByAction();
        moveByActionDownInstant.setAmountY(-200f);
        moveByActionDownInstant.setDuration(0.0f);

        MoveByAction moveByAction1 = new MoveByAction();
        moveByAction1.setAmountY(-100f);
        moveByAction1.setDuration(0.3f);

        MoveByAction moveByAction2 = new MoveByAction();
        moveByAction2.setAmountY(-100f);
        moveByAction2.setDuration(0.3f);

        MoveByAction moveByAction3 = new MoveByAction();
        moveByAction3.setAmountY(0f);
        moveByAction3.setDuration(0f);

        MoveByAction moveByAction4 = new MoveByAction();
        moveByAction4.setAmountY(100f);
        moveByAction4.setDuration(0.3f);

        MoveByAction moveByAction5 = new MoveByAction();
        moveByAction5.setAmountY(100f);
        moveByAction5.setDuration(0.3f);

        // The fades last 0.4 s and the moves 0.3 s. A ParallelAction ends with its slowest child,
        // so each half of an animation takes 0.4 s.
        ColorAction colorActionFadeOut = new ColorAction();
        colorActionFadeOut.setEndColor(new Color(1.0f, 1.0f, 1.0f, 0.0f));
        colorActionFadeOut.setDuration(0.4f);

        ColorAction colorActionFadeIn = new ColorAction();
        colorActionFadeIn.setEndColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        colorActionFadeIn.setDuration(0.4f);

        // Returns true on its first call, so the swap takes a single frame between the fade-out
        // and fade-in halves.
        Action imageChangeAction = new Action() {
            @Override
            public boolean act(float delta) {
                setDrawable(pendingDrawable);
                setBounds(getX(), getY(), getWidth(), getHeight());
                setOrigin(getWidth() / 2f, getHeight() / 2f);
                return true;
            }
        };

        ScaleToAction jump1 = new ScaleToAction();
        jump1.setScale(1.3f);
        jump1.setDuration(0.15f);
        ScaleToAction jump2 = new ScaleToAction();
        jump2.setScale(1f);
        jump2.setDuration(0.15f);

        if (tracked) {
            // The sound action runs beside the bounce, and the flag keeps it from playing more
            // than once per animation.
            ParallelAction playSound = new ParallelAction(new SequenceAction(jump1, jump2), new Action() {
                // ParallelAction calls every child on each frame until all of them have finished,
                // so without this flag the sound would restart on every frame of the 0.3 s bounce.
                boolean played = false;

                @Override
                public void restart() {
                    played = false;
                }

                @Override
                public boolean act(float delta) {
                    if (!played) {
                        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.newMedalReceivedSound);
                        played = true;
                    }
                    return true;
                }
            });

            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                // The bounce and its sound begin only after both 0.4 s halves have run, about 0.8
                // s after showIncrease. On iOS the empty moveByAction3 only leads the first move.
                increaseAnimation = new SequenceAction(
                        new ParallelAction(new SequenceAction(moveByAction3, moveByAction1), colorActionFadeOut),
                        imageChangeAction,
                        new ParallelAction(new SequenceAction(moveByActionUpInstant, moveByAction2), colorActionFadeIn),
                        playSound
                );
            } else {
                increaseAnimation = new SequenceAction(
                        new ParallelAction(new SequenceAction(moveByAction1), colorActionFadeOut),
                        imageChangeAction,
                        new ParallelAction(new SequenceAction(moveByActionUpInstant, moveByAction2), colorActionFadeIn),
                        playSound
                );
            }

        } else {
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                increaseAnimation = new SequenceAction(
                        new ParallelAction(new SequenceAction(moveByAction3, moveByAction1), colorActionFadeOut),
                        imageChangeAction,
                        new ParallelAction(new SequenceAction(moveByActionUpInstant, moveByAction2), colorActionFadeIn)
                );
            } else {
                increaseAnimation = new SequenceAction(
                        new ParallelAction(new SequenceAction(moveByAction1), colorActionFadeOut),
                        imageChangeAction,
                        new ParallelAction(new SequenceAction(moveByActionUpInstant, moveByAction2), colorActionFadeIn)
                );
            }
        }

        // The fall is the same whether or not tracked is set. It has no bounce, and its only sound
        // is the one showDecrease plays at the start.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            decreaseAnimation = new SequenceAction(
                    new ParallelAction(new SequenceAction(moveByAction3, moveByAction4), colorActionFadeOut),
                    imageChangeAction,
                    new ParallelAction(new SequenceAction(moveByActionDownInstant, moveByAction5), colorActionFadeIn)
            );
        } else {
            decreaseAnimation = new SequenceAction(
                    new ParallelAction(new SequenceAction(moveByAction4), colorActionFadeOut),
                    imageChangeAction,
                    new ParallelAction(new SequenceAction(moveByActionDownInstant, moveByAction5), colorActionFadeIn)
            );
        }
    }

    /**
     * pendingDrawable is set before the sequence is attached, so the swap cannot read an older
     * drawable. restart rewinds a sequence that has already played; a finished SequenceAction
     * would otherwise report done at once.
     */
    private void showDecrease(Drawable drawable) {
        pendingDrawable = drawable;
        clearActions();
        decreaseAnimation.restart();
        addAction(decreaseAnimation);
        if (tracked) {
            AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.medalDownSound);
        }
    }

    /**
     * With tracked set, medalUpSound plays now and newMedalReceivedSound plays later, from the
     * bounce step.
     */
    private void showIncrease(Drawable drawable) {
        pendingDrawable = drawable;
        clearActions();
        increaseAnimation.restart();
        addAction(increaseAnimation);
        if (tracked) {
            AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.medalUpSound);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
    }

    @Override
    protected void rotationChanged() {
        super.rotationChanged();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
    }

    // Returns whether both scores fall into the same threshold bracket.
    private boolean sameBracket(int first, int second) {
        // -1 never survives the loop, because every branch below assigns a bracket from 0 to 12 to
        // the score being classified.
        short firstBracket = -1;
        short secondBracket = -1;
        // Two passes: k 0 classifies first, and k 1 classifies second.
        for (short k = 0; k < 2; k++) {
            int cur;
            if (k == 0) {
                cur = first;
            } else {
                cur = second;
            }
            // Only the even indices of rankBoundaries are used. Bracket 0 is at or above index 22,
            // and bracket 1 is at or above 20 but below 22. Brackets 2 to 11 are at or above
            // indices 18, 16 and so on down to 0, and bracket 12 is below index 0.
            if (cur >= GameConstants.rankBoundaries[22]) {
                if (k == 0) {
                    firstBracket = 0;
                } else {
                    secondBracket = 0;
                }
            } else if (cur < GameConstants.rankBoundaries[20]) {
                if (cur >= GameConstants.rankBoundaries[18]) {
                    if (k == 0) {
                        firstBracket = 2;
                    } else {
                        secondBracket = 2;
                    }
                } else if (cur >= GameConstants.rankBoundaries[16]) {
                    if (k == 0) {
                        firstBracket = 3;
                    } else {
                        secondBracket = 3;
                    }
                } else if (cur >= GameConstants.rankBoundaries[14]) {
                    if (k == 0) {
                        firstBracket = 4;
                    } else {
                        secondBracket = 4;
                    }
                } else if (cur >= GameConstants.rankBoundaries[12]) {
                    if (k == 0) {
                        firstBracket = 5;
                    } else {
                        secondBracket = 5;
                    }
                } else if (cur >= GameConstants.rankBoundaries[10]) {
                    if (k == 0) {
                        firstBracket = 6;
                    } else {
                        secondBracket = 6;
                    }
                } else if (cur >= GameConstants.rankBoundaries[8]) {
                    if (k == 0) {
                        firstBracket = 7;
                    } else {
                        secondBracket = 7;
                    }
                } else if (cur >= GameConstants.rankBoundaries[6]) {
                    if (k == 0) {
                        firstBracket = 8;
                    } else {
                        secondBracket = 8;
                    }
                } else if (cur >= GameConstants.rankBoundaries[4]) {
                    if (k == 0) {
                        firstBracket = 9;
                    } else {
                        secondBracket = 9;
                    }
                } else if (cur >= GameConstants.rankBoundaries[2]) {
                    if (k == 0) {
                        firstBracket = 10;
                    } else {
                        secondBracket = 10;
                    }
                } else if (cur >= GameConstants.rankBoundaries[0]) {
                    if (k == 0) {
                        firstBracket = 11;
                    } else {
                        secondBracket = 11;
                    }
                } else {
                    if (k == 0) {
                        firstBracket = 12;
                    } else {
                        secondBracket = 12;
                    }
                }
            } else {
                if (k == 0) {
                    firstBracket = 1;
                } else {
                    secondBracket = 1;
                }
            }
        }
        // Example: one score equal to rankBoundaries[14] and one just under it get brackets 4 and
        // 5, so the result is false. Two scores both at or above index 22 give true, however far
        // apart they are.
        return firstBracket == secondBracket;
    }

    /**
     * arg must be a Command, or the cast throws ClassCastException.
     */
    @Override
    public void update(Observable o, Object arg) {
        // CountingLabel builds the parameter as, for example, "100,125.0", which splits into "100"
        // and "125.0". Float.valueOf accepts both forms, and the int casts drop any fraction.
        String[] scores = ((Command) arg).getParameter().split(",");
        float old = Float.valueOf(scores[0]);
        float cur = Float.valueOf(scores[1]);
        // A change within one bracket changes nothing on screen and plays no sound.
        if (!sameBracket((int) old, (int) cur)) {
            // Equal scores always share a bracket, so the else branch is reached only when the
            // score fell.
            if (cur > old) {
                showIncrease(ResultScreen2.rankImage(((int) cur)).getDrawable());
            } else {
                showDecrease(ResultScreen2.rankImage(((int) cur)).getDrawable());
            }
        }
    }
}
