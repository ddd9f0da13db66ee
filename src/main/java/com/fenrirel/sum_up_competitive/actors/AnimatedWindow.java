/*
 * Wraps a scene2d Window in an actor that drops the window in from above and later sends it back
 * up. The window's position and visibility are kept equal to this actor's. show and hide each act
 * only when the shown flag changes. Each one clears the running actions, restarts a prebuilt
 * sequence, flips the flag and plays the same sound. act takes the same lock as show and hide, so
 * the action list is not swapped while it is being stepped.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;

public class AnimatedWindow extends Actor {

	private Window window;
	private SequenceAction showAction, hideAction;
	private boolean shown;

	public AnimatedWindow(Window window) {
		this.shown = false;
		this.window = window;

		setVisible(false);
		// -------------------
		MoveToAction actionA = new MoveToAction();
		actionA.setPosition(0, 2000);
		actionA.setDuration(0);

		MoveToAction actionB = new MoveToAction();
		actionB.setPosition(0, 0);
		actionB.setDuration(.4f);

		MoveToAction actionC = new MoveToAction();
		actionC.setPosition(0, 150);
		actionC.setDuration(.2f);

		// Show sequence: become visible, jump to y 2000, slide to 0 in 0.4s, then settle back to
		// 150 in 0.2s, 0.6s in all.
		showAction = new SequenceAction(new Action() {
			@Override
			public boolean act(float delta) {
				AnimatedWindow.this.setVisible(true);
				return true;
			}
		}, actionA, actionB, actionC);
		// -------------------
		MoveToAction actionD = new MoveToAction();
		actionD.setPosition(0, 0);
		actionD.setDuration(.2f);

		MoveToAction actionE = new MoveToAction();
		actionE.setPosition(0, 2000);
		actionE.setDuration(.4f);

		// Hide moves to y 0 in 0.2s, rises to 2000 in 0.4s, and only then turns invisible, so the
		// window stays drawn through its exit.
		hideAction = new SequenceAction(actionD, actionE, new Action() {
			@Override
			public boolean act(float delta) {
				AnimatedWindow.this.setVisible(false);
				return true;
			}
		});
	}

	public void hide() {
		synchronized (this) {
			if (shown) {
				clearActions();
				// The sequence object is reused, so restart rewinds it and its moves run again
				// instead of counting as already finished.
				hideAction.restart();
				addAction(hideAction);
				shown = false;

				AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.stoneCollisionSound);
			}
		}
	}

	public boolean isShowing() {
		return shown;
	}

	@Override
	public void act(float delta) {
		synchronized (this) {
			super.act(delta);
		}
	}

	public void show() {
		synchronized (this) {
			if (!shown) {
				clearActions();
				showAction.restart();
				addAction(showAction);
				shown = true;
				AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.stoneCollisionSound);
			}
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Both flags are set together, so the window is hidden whenever this actor is.
		window.setVisible(visible);
		super.setVisible(visible);
	}

	@Override
	public boolean isVisible() {
		return super.isVisible();
	}

	@Override
	protected void positionChanged() {
		// Each step of a MoveToAction moves this actor, and this copies the new position to the
		// window.
		window.setPosition(this.getX(), this.getY());
		super.positionChanged();
	}
}
