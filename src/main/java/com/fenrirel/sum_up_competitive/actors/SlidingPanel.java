/*
 * Holds a Stack at y -200 and can slide it down to y -1400 in 0.2s; the stack follows this actor's
 * position and visibility. slideDown and reset each clear current actions, make the panel visible
 * and restart a prebuilt move. The constructor calls reset, so the panel starts at -200 from its
 * first act. act, draw and hit pass through to the stack.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

public class SlidingPanel extends Actor {

	private SequenceAction resetAction, slideDownAction;
	private Stack stack;

	public SlidingPanel(Stack stack) {
		this.stack = stack;

		setVisible(true);

		MoveToAction actionA = new MoveToAction();
		actionA.setPosition(0, -1400);
		actionA.setDuration(.2f);
		slideDownAction = new SequenceAction(actionA);

		MoveToAction actionB = new MoveToAction();
		actionB.setPosition(0, -200);
		actionB.setDuration(0);
		// Zero duration makes the jump to -200 complete on the next act.
		resetAction = new SequenceAction(actionB);

		reset();
	}

	@Override
	public void act(float delta) {
		stack.act(delta);
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		stack.draw(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// The stack's children are tried first; only a miss falls back to this actor's own bounds.
		Actor hitActor = stack.hit(x, y, touchable);
		if (hitActor != null) {
			return hitActor;
		} else {
			return super.hit(x, y, touchable);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		stack.setVisible(visible);
		super.setVisible(visible);
	}

	@Override
	public boolean isVisible() {
		return super.isVisible();
	}

	@Override
	protected void positionChanged() {
		stack.setPosition(this.getX(), this.getY());
		super.positionChanged();
	}

	public void slideDown() {
		this.clearActions();
		this.setVisible(true);
		slideDownAction.restart();
		this.addAction(slideDownAction);
	}

	public void reset() {
		this.clearActions();
		this.setVisible(true);
		resetAction.restart();
		this.addAction(resetAction);

	}
}
