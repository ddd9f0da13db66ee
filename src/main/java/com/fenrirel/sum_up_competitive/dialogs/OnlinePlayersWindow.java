package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;

/**
 * HUD window that displays how many players are currently online. The count is
 * taken from the server connection.
 */
public class OnlinePlayersWindow extends Window {

	/** Label showing the current online players value or a placeholder. */
	private Label onlineCountLabel;

	/**
	 * Constructs the window with the given title and skin.
	 *
	 * @param title the window title
	 * @param skin  the skin to render it with
	 */
	public OnlinePlayersWindow(final String title, final Skin skin) {
		super(title, skin, "onlinePlayerDialog");
		init();
	}

	/** Shrinks the font scale linearly with the label's preferred width. */
	private float fontScaleFunction(final float x) {
		// Example: a preferred width of 100 gives 0.625 - 0.0357 = 0.589. The scale reaches 0 at
		// width 1750.
		final float a = -0.00035714285f;
		final float b = 0.625f;
		return a * x + b;
	}

	/**
	 * Builds the content displaying the online label and the count value.
	 *
	 * @return the content actor
	 */
	private Table buildContent() {
		final Table table = new Table();
		table.pad(0, 0, 0, 50);

		final Label text = new Label(LocaleManager.instance.getBundle().get("onlineTag") + " ", getSkin(),
				"stoneWindowText");
		onlineCountLabel = new Label("???", getSkin(), "stoneWindowText");
		table.add(text);
		table.add(onlineCountLabel);

		text.setFontScale(0.6f);
		// The width is measured with the placeholder text at the label's current scale.
		onlineCountLabel.setFontScale(fontScaleFunction(onlineCountLabel.getPrefWidth()));

		return table;
	}

	/**
	 * Applies non-movable configuration, anchors it at the bottom, and builds the
	 * content.
	 */
	private void init() {

		setKeepWithinStage(false);
		setMovable(false);
		getTitleLabel().setVisible(false);
		setVisible(false);
		setDisabled(false);
		// getWidth is read before setSize, so x comes from the window's width at that moment, not
		// from 490.9.
		setPosition(1080f - getWidth() - 50, 0);
		setSize(490.9091f, 153.6f);

		add(buildContent());

		// This fills the label immediately. A null onlinePlayerCount shows the placeholder.
		refresh();
	}

	/**
	 * Updates the online players value from the server connection.
	 * Falls back to a placeholder when unknown.
	 */
	public void refresh() {
		final String online = ServerConnection.getInstance().onlinePlayerCount;
		if (online != null) {
			onlineCountLabel.setText(online);
		} else {
			onlineCountLabel.setText("???");
		}
		onlineCountLabel.setFontScale(fontScaleFunction(onlineCountLabel.getPrefWidth()));
	}

	/** Intentionally does nothing. */
	public void setDisabled(final boolean disabled) {
	}
}
