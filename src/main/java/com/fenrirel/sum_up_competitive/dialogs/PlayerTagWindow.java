package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.screens.ResultScreen2;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

import java.util.Observable;
import java.util.Observer;

/**
 * Player info HUD card. When the player has opened their statistic, displays
 * name, rank and rank icon; otherwise shows an "open statistic" hint.
 */
public class PlayerTagWindow extends Window {

	/**
	 * Small observable helper used by the window to expose internal state changes
	 * to screens.
	 */
	class ChangeNotifier extends Observable {
		/**
		 * Observable keeps setChanged protected; overriding it here makes it callable from this
		 * package.
		 */
		@Override
		protected synchronized void setChanged() {
			super.setChanged();
		}
	}

	/** Observable channel describing internal state changes. */
	public ChangeNotifier notifier;

	/**
	 * @return the stored disabled flag
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * @param disabled enabled/disabled state
	 */
	public void setDisabled(final boolean disabled) {
		this.disabled = disabled;
	}

	/** Stored disabled flag. */
	private boolean disabled;

	/** Displays player name when statistic is opened. */
	private Label nameLabel;

	/** Displays numeric rank as text. */
	private Label rankLabel;

	/** Shown when player statistic is not yet opened. */
	private Label closedLabel;

	/** Displays the rank icon. */
	private Image rankImage;

	/**
	 * Constructs the tag window and initializes it.
	 *
	 * @param title window title
	 * @param skin  UI skin
	 */
	public PlayerTagWindow(final String title, final Skin skin) {
		super(title, skin, "playerTagDialog");
		init();
	}

	/**
	 * Builds the content either as locked hint (if statistics not opened) or as
	 * name/rank/icon rows.
	 *
	 * @return the content actor
	 */
	private Table buildContent() {

		final Table table = new Table();
		table.pad(0, 0, 0, 0);

		// The branch is chosen once, at construction. Only the labels of that branch are created,
		// and the others stay null.
		if (GameSettings.INSTANCE.openedStatistic) {
			nameLabel = new Label("???", getSkin(), "stoneWindowText");
			rankLabel = new Label("???", getSkin(), "stoneWindowText");
			// The rank 0 image is a placeholder until refresh sets the real rank.
			rankImage = ResultScreen2.rankImage(0);
			final Table ranksAndImage = new Table();
			ranksAndImage.add(rankLabel).expandX();
			ranksAndImage.add(rankImage).width(120).height(120).expandX();
			table.add(nameLabel).padTop(20);
			table.row();
			table.add(ranksAndImage).padTop(20).width(400);
		} else {
			closedLabel = new Label(LocaleManager.instance.getBundle().get("openStatisticText"), getSkin(),
					"stoneWindowText");
			closedLabel.setAlignment(Align.center);
			table.add(closedLabel).padTop(45);
		}

		return table;
	}

	/**
	 * Initializes observable and sizes the window anchored at the bottom of screen.
	 */
	private void init() {
		notifier = new ChangeNotifier();

		setKeepWithinStage(false);
		setMovable(false);
		getTitleLabel().setVisible(false);
		setVisible(false);
		setDisabled(false);
		setPosition(1080f - getWidth() - 50, 0);
		// x is computed from the width before setSize changes it to 540.
		setSize(540f, 274.2857f);

		add(buildContent());

		refresh();
	}

	/**
	 * Updates displayed player data from the server connection's profile.
	 */
	public void refresh() {
		// This must see the same openedStatistic value that buildContent saw, since only that
		// branch's labels exist.
		if (GameSettings.INSTANCE.openedStatistic) {
			// Scales are reset to 1 first, so the preferred widths below are measured unscaled.
			nameLabel.setFontScale(1.0f);
			rankLabel.setFontScale(1.0f);

			// Both the profile and its name must be present; otherwise every field shows a
			// placeholder.
			if (ServerConnection.getInstance().profile != null && ServerConnection.getInstance().profile.getName() != null) {
				nameLabel.setText(ServerConnection.getInstance().profile.getName());
				rankLabel.setText(String.valueOf(ServerConnection.getInstance().profile.getRank()));
				rankImage.setDrawable(
						ResultScreen2.rankImage(ServerConnection.getInstance().profile.getRank()).getDrawable());
				// shrink the font scale linearly with the text width
				nameLabel.setFontScale(0.7135268f + (-0.00027605635f) * nameLabel.getPrefWidth());
				// Example: a name 500 wide scales to 0.7135 - 0.1380 = 0.5755, and a rank 100 wide
				// scales to 0.7222 - 0.0454 = 0.6769.
				rankLabel.setFontScale(0.7222222f + (-0.00045351475f) * rankLabel.getPrefWidth());
			} else {
				nameLabel.setText("???");
				rankLabel.setText("???");
				rankImage.setDrawable(ResultScreen2.rankImage(0).getDrawable());
			}
		} else {
			closedLabel.setFontScale(0.6f);
		}
	}

	/**
	 * Adds an observer that will be notified about state changes.
	 *
	 * @param screen observer to register
	 */
	public void addObserver(final Observer screen) {
		// notifier is created in init, so observers can be added right after construction.
		notifier.addObserver(screen);
	}
}
