package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

/**
 * Label window used to show short status or notification messages at the
 * bottom of the game screen. Hidden when created and updated by simply
 * replacing the displayed text.
 */
public class NoticeWindow extends Window {

	/** Label that displays the current status or notification message. */
	private Label messageLabel;

	/**
	 * Constructs the notice window with a given title and skin.
	 *
	 * @param title the window title (not displayed but required by the Window API)
	 * @param skin  the UI skin used to render the window and its label
	 */
	public NoticeWindow(final String title, final Skin skin) {
		super(title, skin);
		configure();
	}

	/**
	 * Builds the actor containing the notice label.
	 *
	 * @return an actor wrapping the notice label
	 */
	private Actor buildLabel() {
		final Table table = new Table();

		// The label starts empty. setText later replaces its whole text.
		messageLabel = new Label("", getSkin(), "stoneWindowText");

		messageLabel.setFontScale(0.53f);

		table.add(messageLabel).height(200);
		return table;
	}

	/**
	 * Applies default styling and positioning: hidden, non-movable label window
	 * anchored at the bottom of the screen.
	 */
	private void configure() {
		setKeepWithinStage(false);
		setMovable(false);
		getTitleLabel().setVisible(false);
		setVisible(false);
		add(buildLabel()).row();
		setColor(1, 1, 1, 1);
		// pack sizes the window to its content, so the next line's getWidth uses the packed width.
		// setSize then makes it 1080 by 300 but leaves x at that packed position.
		pack();
		setPosition(1080f - getWidth() - 50, 0);
		setSize(1080f, 300);
	}

	/**
	 * Replaces the currently displayed notice message on the render thread, which also lays out
	 * and draws the label.
	 *
	 * @param message the new message to show
	 */
	public void setText(final String message) {
		Gdx.app.postRunnable(() -> {
			messageLabel.setText(message);
		});
	}
}
