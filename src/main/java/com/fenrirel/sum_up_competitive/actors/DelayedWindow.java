/*
 * Slides a scene2d Window down from above to rest near the top at y 1650, and back up again. The
 * window follows this actor's position and visibility. show and hide restart prebuilt sequences
 * without any shown flag, so calling either one again replays its animation. hideAfter starts a
 * new thread that sleeps and then calls hide. The lock shared by hide, show and act keeps that
 * call from changing the action list while act is stepping it. draw brings the window to the front
 * and draws it itself.
 */
package com.fenrirel.sum_up_competitive.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

public class DelayedWindow extends Actor {

	private Window window;
	private SequenceAction showAction, hideAction;

	public DelayedWindow(Window window) {

		this.window = window;

		setVisible(false);
		// -------------------
		MoveToAction actionA = new MoveToAction();
		actionA.setPosition(0, 2000);
		actionA.setDuration(0);

		MoveToAction actionB = new MoveToAction();
		actionB.setPosition(0, 1600);
		actionB.setDuration(.4f);

		MoveToAction actionC = new MoveToAction();
		actionC.setPosition(0, 1650);
		actionC.setDuration(.2f);

		// Show sequence: become visible, jump to y 2000, slide to 1600 in 0.4s, then ease up to
		// 1650 in 0.2s.
		showAction = new SequenceAction(new Action() {
			@Override
			public boolean act(float delta) {
				DelayedWindow.this.setVisible(true);
				return true;
			}
		}, actionA, actionB, actionC);
		// -------------------
		MoveToAction actionD = new MoveToAction();
		actionD.setPosition(0, 1500);
		actionD.setDuration(.2f);

		MoveToAction actionE = new MoveToAction();
		actionE.setPosition(0, 2000);
		actionE.setDuration(.4f);

		// Hide rises from wherever the actor is to y 2000 in 0.4s, then turns invisible.
		hideAction = new SequenceAction(actionE, new Action() {
			@Override
			public boolean act(float delta) {
				DelayedWindow.this.setVisible(false);
				return true;
			}
		});
	}

	public void hide() {
		synchronized (this) {
			this.clearActions();
			hideAction.restart();
			this.addAction(hideAction);
		}
	}

	public void hideAfter(final int millis) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// If the sleep is interrupted, the stack trace is printed and hide still runs
					// at once.
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				hide();
			}
		}).start();
	}

	@Override
	public void act(float delta) {
		synchronized (this) {
			super.act(delta);
		}
	}

	public void show() {
		synchronized (this) {
			this.clearActions();
			showAction.restart();
			this.addAction(showAction);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// toFront reorders the window among its parent's children before it is drawn here.
		window.toFront();
		window.draw(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}

	@Override
	public void setVisible(boolean visible) {
		window.setVisible(visible);
		super.setVisible(visible);
	}

	@Override
	public boolean isVisible() {
		return super.isVisible();
	}

	@Override
	protected void positionChanged() {
		window.setPosition(this.getX(), this.getY());
		super.positionChanged();
	}
}
