/*
 * Draws a Stack through an actor that flies it in from the left after a delay, bounces it into
 * place and then pulses it forever. The actions change this actor's position and scale. The change
 * hooks and draw copy those values to the stack, and act steps the stack along with this actor.
 * Hits are tested on the stack first, so its children still receive input.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

public class EntrancePanel extends Actor {

	private Stack stack;

	public EntrancePanel(Stack stack, float delay) {
		this.stack = stack;
		this.stack.setTransform(true);

		// Fixed 1080 by 1920 size; setting it runs sizeChanged, which gives the stack the same
		// size.
		setWidth(1080);
		setHeight(1920);
		this.setBounds(0, 0, getWidth(), getHeight());

		// ----------------------------
		MoveToAction actionA = new MoveToAction();
		actionA.setPosition(-1500, 75);
		actionA.setDuration(0f);

		MoveToAction actionB = new MoveToAction();
		actionB.setPosition(150, 75);
		actionB.setDuration(.2f);

		MoveToAction actionC = new MoveToAction();
		actionC.setPosition(-100, 75);
		actionC.setDuration(.1f);

		MoveToAction actionD = new MoveToAction();
		actionD.setPosition(50, 75);
		actionD.setDuration(.1f);

		MoveToAction actionE = new MoveToAction();
		actionE.setPosition(0, 75);
		actionE.setDuration(.1f);

		// Entrance at y 75: jump to x -1500, wait delay seconds, then bounce through 150, -100 and
		// 50 to rest at 0 over 0.5s. After that a loop scales y to 1.01 and back, 1s each way.
		SequenceAction componentInAction = new SequenceAction(Actions.sequence(actionA, Actions.delay(delay), actionB,
				actionC, actionD, actionE), Actions.forever(Actions
				.sequence(Actions.scaleTo(1f, 1.01f, 1f), Actions.scaleTo(1f, 1f, 1f))));

		addAction(componentInAction);
		// ----------------------------
	}

	@Override
	public void act(float delta) {
		stack.act(delta);
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		stack.setScale(this.getScaleX(), this.getScaleY());
		// Multiplying in this actor's alpha lets a fade on the actor fade the stack too.
		stack.draw(batch, getColor().a * parentAlpha);
		super.draw(batch, parentAlpha);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor hitActor = stack.hit(x, y, touchable);
		if (hitActor != null) {
			return hitActor;
		} else {
			return super.hit(x, y, touchable);
		}
	}

	@Override
	protected void positionChanged() {
		stack.setPosition(this.getX(), this.getY());
		super.positionChanged();
	}

	@Override
	protected void rotationChanged() {
		stack.setRotation(this.getRotation());
		super.rotationChanged();
	}

	@Override
	protected void sizeChanged() {
		stack.setSize(getWidth(), getHeight());
		super.sizeChanged();
	}
}
