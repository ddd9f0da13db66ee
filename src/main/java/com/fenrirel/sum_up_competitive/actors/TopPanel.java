/*
 * Drops a set of Stack widgets in from above the screen with a bounce, holds them, and throws them
 * back up. It mirrors the bottom panel, with the offsets flipped to positive y. Added stacks
 * follow this actor's position and visibility and are acted and drawn through it. Each public play
 * method clears the current action before restarting a reused one. Each slide-in also plays a
 * collision sound.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;

import java.util.LinkedList;
import java.util.List;

public class TopPanel extends Actor {
    
    /**
     * The constructor hides the panel before any stack is in this list, so a stack added later
     * shows its own visibility and position until the next setVisible call or move.
     */
    private List<Stack> stacks = new LinkedList();
    private SequenceAction bounceInAction;
    private SequenceAction slideOutAction;
    private Action idleAction;
    
    public TopPanel() {
        this.setVisible(false);
        
        MoveToAction start = new MoveToAction();
        start.setPosition(0, 1500);
        start.setDuration(0f);
        
        MoveToAction middle = new MoveToAction();
        middle.setPosition(0, 0);
        middle.setDuration(.1f);
        
        MoveToAction bounce = new MoveToAction();
        bounce.setPosition(0, 150);
        bounce.setDuration(.1f);
        
        MoveToAction end = new MoveToAction();
        end.setPosition(0, 0);
        end.setDuration(.1f);
        
        // Drop-in path, 0.3 s in all: snap to y = 1500, fall to 0 in 0.1 s, rebound up to 150 in
        // 0.1 s, then settle at 0 in 0.1 s.
        SequenceAction bounceInSequence = new SequenceAction(start, middle, bounce, end);
        this.bounceInAction = new SequenceAction(bounceInSequence);
        
        MoveToAction topStart = new MoveToAction();
        topStart.setPosition(0, 0);
        topStart.setDuration(0f);
        
        MoveToAction top = new MoveToAction();
        top.setPosition(0, 1500);
        top.setDuration(.1f);
                
        // This exit moves up to 1500 in 0.1 s, five times faster than the bottom panel's 0.5 s
        // exit. It starts with a snap to 0 so the exit has a fixed starting point.
        SequenceAction slideOutSequence = new SequenceAction(topStart, top);
        this.slideOutAction = new SequenceAction(slideOutSequence);
        
        this.idleAction = new MoveToAction();
        topStart.setPosition(0, 0);
        topStart.setDuration(0f);
    }
    
    public void slideIn() {
        this.clearActions();
        // Shown before the action starts, so a panel hidden by the constructor becomes visible on
        // its first slide-in.
        this.setVisible(true);
        this.bounceInAction.restart();
        this.addAction(this.bounceInAction);
        // Sound starts at the same moment as the drop, not when the panel lands. Calling slideIn
        // twice plays it twice.
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.stoneCollisionSound);
    }

    public void addStack(Stack stack) {
        this.stacks.add(stack);
    }
        
    @Override
    public void act(float delta) {
        // Stacks act first, and this actor's actions then move them through positionChanged within
        // the same frame.
        for ( Stack stack : this.stacks ) {
            stack.act(delta);
        }
        super.act(delta);
    }

    public void slideOut() {
        this.clearActions();
        this.setVisible(true);
        this.slideOutAction.restart();
        this.addAction(this.slideOutAction);
    }

    public void playIdle() {
        this.clearActions();
        this.setVisible(true);
        this.idleAction.restart();
        this.addAction(this.idleAction);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The stacks are painted in the order they were added, each with the parent's alpha
        // unchanged.
        for ( Stack stack : this.stacks ) {
            stack.draw(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    protected void positionChanged() {
        // Each stack is put at exactly the panel's x and y, so any offset a stack had is lost on
        // the next move.
        for ( Stack stack : this.stacks ) {
            stack.setPosition(this.getX(), this.getY());
        }
        super.positionChanged();
    }

    @Override
    public void setVisible(boolean visible) {
        // Visibility is forwarded to each stack before the actor's own flag changes.
        for ( Stack stack : this.stacks ) {
            stack.setVisible(visible);
        }
        super.setVisible(visible);
    }

}
