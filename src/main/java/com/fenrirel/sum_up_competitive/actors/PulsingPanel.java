/*
 * Shows a Stack as a full-screen panel that keeps scaling up and down, and can hide it again. show
 * and hide act only when visibility actually changes. Each one clears current actions, sets
 * visibility at once and queues its sequence. draw and the change hooks copy this actor's scale,
 * position, rotation and size to the stack, and act steps the stack as well. The started flag is
 * never cleared, so the error sound fires once per instance.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;

public class PulsingPanel extends Actor {

	private SequenceAction showAction, hideAction;
	private Stack stack;
	private boolean started;

	public PulsingPanel(Stack stack) {
		this.stack = stack;
		this.stack.setTransform(true);
		setVisible(false);

		setWidth(1080);
		setHeight(1920);
		this.setBounds(0, 0, getWidth(), getHeight());
		// Origin at the centre (540, 960) so scaling grows the stack from its middle; the
		// transform flag set above lets the stack apply that scale.
		stack.setOrigin(this.getWidth() / 2, this.getHeight() / 2);

		// -------------------
		ScaleToAction actionA = new ScaleToAction();
		actionA.setScale(1f);
		actionA.setDuration(.2f);

		ScaleToAction actionB = new ScaleToAction();
		actionB.setScale(1.5f);
		actionB.setDuration(.2f);

		// Each cycle takes 0.4s: 0.2s back to scale 1, then 0.2s up to 1.5, repeated until the
		// actions are cleared. The actions are made without pools, so hide's clearActions does not
		// free and reset them for the next show.
		RepeatAction forever = new RepeatAction();
		forever.setCount(RepeatAction.FOREVER);
		forever.setAction(new SequenceAction(actionA, actionB));
		SequenceAction pulseAction = new SequenceAction(new Action() {
			@Override
			public boolean act(float delta) {
				PulsingPanel.this.setVisible(true);
				return true;
			}
		}, forever);

		// the sound plays only the first time the panel is shown
		showAction = new SequenceAction(new ParallelAction(pulseAction, new Action() {
			@Override
			public boolean act(float delta) {
				if (!started) {
					started = true;
					AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.errorSound);
				}
				return true;
			}
		}));
		// -------------------

		SequenceAction actionC = new SequenceAction(new Action() {
			@Override
			public boolean act(float delta) {
				PulsingPanel.this.setVisible(false);
				return true;
			}
		});
		hideAction = new SequenceAction(actionC);
	}

	public void show() {
		// The visibility check makes a second show while pulsing do nothing, so the pulse is not
		// restarted mid-cycle.
		if (!isVisible()) {
			this.clearActions();
			this.setVisible(true);
			showAction.restart();
			this.addAction(showAction);
		}
	}

	@Override
	public void act(float delta) {
		stack.act(delta);
		super.act(delta);
	}

	public void hide() {
		if (isVisible()) {
			this.clearActions();
			// Visibility drops at once; the queued hideAction sets it false again on the next act
			// and then ends.
			this.setVisible(false);
			hideAction.restart();
			this.addAction(hideAction);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Copied every frame because ScaleToAction changes this actor's scale, not the stack's.
		stack.setScale(this.getScaleX(), this.getScaleY());

		stack.draw(batch, parentAlpha);
		super.draw(batch, parentAlpha);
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
