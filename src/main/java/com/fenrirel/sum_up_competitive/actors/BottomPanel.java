/*
 * Slides a set of Stack widgets in from below the screen, holds them there and slides them back
 * out, moving them as one unit. Stacks given to addStack are acted, drawn, moved and shown or
 * hidden by this actor, so its MoveToActions steer them all: each position change is copied to
 * every stack. slideIn, slideOut and playIdle each drop the running action and restart one reused
 * action, so only one animation runs at a time.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

import java.util.LinkedList;
import java.util.List;

public class BottomPanel extends Actor {
    
    /**
     * The stacks are driven only through this list. The constructor's setVisible(false) runs while
     * the list is still empty, so a stack added later keeps its own visibility and position until
     * the next setVisible call or move.
     */
    private List<Stack> stacks = new LinkedList();
    private SequenceAction bounceInAction;
    private SequenceAction slideOutAction;
    private Action idleAction;
    
    public BottomPanel() {
        this.setVisible(false);
        
        MoveToAction start = new MoveToAction();
        start.setPosition(0, -1500);
        start.setDuration(0f);
        
        MoveToAction middle = new MoveToAction();
        middle.setPosition(0, 0);
        middle.setDuration(.1f);
        
        MoveToAction bounce = new MoveToAction();
        bounce.setPosition(0, -150);
        bounce.setDuration(.1f);
        
        MoveToAction end = new MoveToAction();
        end.setPosition(0, 0);
        end.setDuration(.1f);
        
        // Bounce-in path takes 0.3 s in all: snap to y = -1500, rise to 0 in 0.1 s, overshoot down
        // to -150 in 0.1 s, then settle back at 0 in 0.1 s.
        SequenceAction bounceInSequence = new SequenceAction(start, middle, bounce, end);
        this.bounceInAction = new SequenceAction(bounceInSequence);
        
        MoveToAction bottomStart = new MoveToAction();
        bottomStart.setPosition(0, 0);
        bottomStart.setDuration(0f);
        
        MoveToAction bottom = new MoveToAction();
        bottom.setPosition(0, -1500);
        bottom.setDuration(0.5f);
                
        // Slide-out first snaps to y = 0, so the 0.5 s drop to -1500 always starts from the
        // resting spot, even when a bounce-in was cut off midway.
        SequenceAction slideOutSequence = new SequenceAction(bottomStart, bottom);
        this.slideOutAction = new SequenceAction(slideOutSequence);
        
        this.idleAction = new MoveToAction();
        bottomStart.setPosition(0, 0);
        bottomStart.setDuration(0f);
    }
    
    public void slideIn() {
        // Removing the running action keeps a half-played slide from moving the panel at the same
        // time as the new one.
        this.clearActions();
        this.setVisible(true);
        // restart() rewinds the reused sequence, so each MoveToAction takes its start point again
        // from the current position when it begins.
        this.bounceInAction.restart();
        this.addAction(this.bounceInAction);
    }

    public void addStack(Stack stack) {
        this.stacks.add(stack);
    }
        
    @Override
    public void act(float delta) {
        // The stacks act before this actor's own actions run. A move made in super.act still
        // reaches them in the same frame, through positionChanged.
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
        // Stacks are drawn in list order with the parent's alpha, so later stacks paint over
        // earlier ones.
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
        // Every stack is placed at the panel's own x and y, so they all share one corner rather
        // than keeping offsets from each other.
        for ( Stack stack : this.stacks ) {
            stack.setPosition(this.getX(), this.getY());
        }
        super.positionChanged();
    }

    @Override
    public void setVisible(boolean visible) {
        // Forwarded so that hiding or showing the panel does the same to every registered stack.
        for ( Stack stack : this.stacks ) {
            stack.setVisible(visible);
        }
        super.setVisible(visible);
    }

}
