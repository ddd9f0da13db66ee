package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;

import java.util.concurrent.TimeUnit;

/**
 * HUD window that displays the remaining time until the season ends, as
 * provided by the server connection. The time is shown as a combination of
 * days, hours, minutes and seconds.
 */
public class RemainingTimeWindow extends Window {

	/** Label showing the remaining time or a placeholder. */
	private Label timeLabel;

	/**
	 * Constructs the window with the given title and skin.
	 *
	 * @param title the window title
	 * @param skin  the skin to render it with
	 */
	public RemainingTimeWindow(final String title, final Skin skin) {
		super(title, skin, "remainingTimeDialog");
		init();
	}

	/**
	 * Builds the content displaying the season end label and the value.
	 *
	 * @return the content actor
	 */
	private Table buildContent() {
		final Table table = new Table();
		table.pad(0, 80, 0, 0);

		final Label text = new Label(LocaleManager.instance.getBundle().get("seasonEnd"), getSkin(),
				"stoneWindowText");
		timeLabel = new Label("???", getSkin(), "stoneWindowText");
		table.add(text);
		table.row();
		table.add(timeLabel);

		text.setFontScale(0.48f);
		timeLabel.setFontScale(0.45f);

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
		setSize(568.4211f, 192f);

		add(buildContent());

		refresh();
	}

	/**
	 * Updates the remaining time value from the server-provided remaining time.
	 * Groups remaining time in days, hours, minutes and seconds.
	 * Falls back to a placeholder when unknown.
	 */
	public void refresh() {
		final long lastRemainingTime = ServerConnection.getInstance().remainingSeasonTime;
		// Only -1 means unknown and shows the placeholder. Any other negative value is formatted
		// and comes out as all zeros.
		if (lastRemainingTime != -1) {

			// Example: 90,061,000 ms is 1 day, 1 h, 1 min and 1 s. Days are capped at 999, so a
			// larger value leaves more than a day in afterDays, which the hour clamp of 24 then
			// caps.
			final long days = MathUtils.clamp(TimeUnit.MILLISECONDS.toDays(lastRemainingTime), 0, 999);
			final long afterDays = lastRemainingTime - TimeUnit.DAYS.toMillis(days);
			final long hours = MathUtils.clamp(TimeUnit.MILLISECONDS.toHours(afterDays), 0, 24);
			final long afterHours = afterDays - TimeUnit.HOURS.toMillis(hours);
			final long minutes = MathUtils.clamp(TimeUnit.MILLISECONDS.toMinutes(afterHours), 0, 60);
			final long afterMinutes = afterHours - TimeUnit.MINUTES.toMillis(minutes);
			final long seconds = MathUtils.clamp(TimeUnit.MILLISECONDS.toSeconds(afterMinutes), 0, 60);
			final String remainingTimeString = days + LocaleManager.instance.getBundle().get("day") + " " + hours + "h" + " " + minutes + "m" + " " + seconds
					+ "s" + " ";

			timeLabel.setText(remainingTimeString);
		} else {
			timeLabel.setText("???");
		}
		timeLabel.setFontScale(0.45f);
	}

	/** Intentionally does nothing. */
	public void setDisabled(final boolean disabled) {
	}
}
