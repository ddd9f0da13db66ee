package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;

/**
 * HUD window for the current price pool. The pool value is taken from the
 * server connection.
 */
public class PricePoolWindow extends Window {

	/** Label holding the current pool value or a placeholder. */
	private Label priceLabel;

	/**
	 * Constructs the window with the given title and skin.
	 *
	 * @param title the window title
	 * @param skin  the skin to render it with
	 */
	public PricePoolWindow(final String title, final Skin skin) {
		super(title, skin, "onlinePlayerDialog");
		init();
	}

	/** Shrinks the font scale linearly with the label's preferred width. */
	private float fontScaleFunction(final float x) {
		// Example: a width of 100 gives 0.815 - 0.253 = 0.562. The scale reaches 0 near width 322.
		final float a = -0.002531645f;
		final float b = 0.815f;
		return a * x + b;
	}

	/**
	 * Builds the content displaying the "Price Pool" label and the pool value.
	 *
	 * @return the content actor
	 */
	private Table buildContent() {
		final Table table = new Table();
		table.pad(0, 0, 0, 50);

		final Label text = new Label(LocaleManager.instance.getBundle().get("pricePoolTag") + " ", getSkin(),
				"stoneWindowText");
		priceLabel = new Label("???", getSkin(), "stoneWindowText");
		table.add(text);
		table.add(priceLabel);

		text.setFontScale(0.39f);
		priceLabel.setFontScale(fontScaleFunction(priceLabel.getPrefWidth()));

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
		// x is computed from the width before setSize changes it.
		setPosition(1080f - getWidth() - 50, 0);
		setSize(490.9091f, 153.6f);

		add(buildContent());

		refresh();
	}

	/**
	 * Updates the price pool value from the server connection.
	 * Falls back to a placeholder when unknown.
	 */
	public void refresh() {
		// A null pricePool shows the placeholder.
		final String price = ServerConnection.getInstance().pricePool;
		if (price != null) {
			priceLabel.setText(price);
		} else {
			priceLabel.setText("???");
		}
		// The scale is recomputed after every text change, because it depends on the width of the
		// new text.
		priceLabel.setFontScale(fontScaleFunction(priceLabel.getPrefWidth()));
	}

	/** Intentionally does nothing. */
	public void setDisabled(final boolean disabled) {
	}
}
