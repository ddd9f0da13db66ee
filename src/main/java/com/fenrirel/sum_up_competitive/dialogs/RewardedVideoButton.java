package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;

import java.util.concurrent.TimeUnit;

/**
 * Button that shows a countdown after the user claimed the ads bonus.
 * The countdown stops after 5 minutes.
 */
public class RewardedVideoButton extends TextButton {

	/** Time when the bonus got claimed, 0 means never */
	private long lastWatchedMillis;

	/**
	 * Creates a countdown ready button.
	 *
	 * @param skin the skin to render it with
	 */
	public RewardedVideoButton(final Skin skin) {
		super(LocaleManager.instance.getBundle().get("watchingRewardedVideoBonusButton"),
				skin,
				"woodButton2");
		configure();
		lastWatchedMillis = 0;
	}

	/**
	 * Configures the size and location of the button
	 */
	private void configure() {
		setVisible(false);
		setDisabled(false);
		setPosition(1080f - getWidth() - 50, 0);
		setSize(490.9091f, 153.6f);

		getLabel().setFontScale(0.7f);
	}

	/**
	 * Shows the remaining cooldown while it is active, otherwise the default
	 * button text.
	 */
	public void updateCountdown() {
		final long current = System.currentTimeMillis();
		final long diff = current - lastWatchedMillis;

		// cooldown active
		final long cooldownMillis = 1000 * 60 * 5;
		// The cooldown is five minutes, 300,000 ms, counted from the claim.
		final long coolDownRemaining = cooldownMillis - diff;
		// A value of 0 means no claim, so the default text shows without a countdown.
		if (lastWatchedMillis != 0 && coolDownRemaining > 0) {

			// create a countdown string
			final String timeString = String.format("%2d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(coolDownRemaining) % TimeUnit.HOURS.toMinutes(1),
					TimeUnit.MILLISECONDS.toSeconds(coolDownRemaining) % TimeUnit.MINUTES.toSeconds(1));

			// Example: 238,500 ms left gives 3 minutes and 238 % 60 = 58 seconds, shown as "
			// 3:58". %2d pads the minutes with a space.
			setText(timeString);
		} else {
			setText(LocaleManager.instance.getBundle().get("watchingRewardedVideoBonusButton"));
			// Once the cooldown has run out the claim is forgotten, so later calls skip the
			// countdown.
			lastWatchedMillis = 0;
		}
	}

	/**
	 * Sets the time the bonus was claimed.
	 *
	 * @param millisSinceEpoch timestamp when the bonus was claimed
	 */
	public void setLastWatched(final long millisSinceEpoch) {
		lastWatchedMillis = millisSinceEpoch;
	}
}
