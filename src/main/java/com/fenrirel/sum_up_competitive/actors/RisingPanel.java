/*
 * Moves a Stack from y 0 up to y 35 over 0.5s, and positionChanged copies each step to the stack.
 * The rise is queued in the constructor and never restarted, so it plays once, from the first act
 * on this actor. Unlike the other panels, it neither steps nor draws the stack itself.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

public class RisingPanel extends Actor {

	private Stack stack;

	public RisingPanel(Stack stack) {
		this.stack = stack;

		// -------------------
		MoveToAction actionA = new MoveToAction();
		actionA.setPosition(0, 0);
		actionA.setDuration(0f);

		MoveToAction actionB = new MoveToAction();
		actionB.setPosition(0, 35);
		actionB.setDuration(.5f);

		SequenceAction riseAction = new SequenceAction(actionA, actionB);

		this.addAction(riseAction);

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
	protected void positionChanged() {
		stack.setPosition(this.getX(), this.getY());
		super.positionChanged();
	}
}
