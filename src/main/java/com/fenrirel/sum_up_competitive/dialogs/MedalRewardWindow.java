package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.model.MedalCount;
import com.fenrirel.sum_up_competitive.screens.PlayerStatsScreen;

/**
 * Reward popup that sequentially claims medals from the provided
 * {@link MedalCount} and shows the next claimable medal until none remain,
 * then hides itself.
 */
public class MedalRewardWindow extends Window {

	private MedalCount medals;
	private int medalIndex;

	/**
	 * Creates the medal reward window.
	 *
	 * @param title the window title (not displayed)
	 */
	public MedalRewardWindow(final String title) {
		super(title, GameAssets.instance.skin, "tutorialDialog");
		setVisible(false);
		this.medalIndex = 0;
	}

	/**
	 * Builds the reward content showing the current medal image and an OK button.
	 *
	 * @return the reward dialog content actor
	 */
	private Actor buildContent() {

		Table table = new Table();
		table.pad(50, 50, 50, 50);

		final Label text = new Label(LocaleManager.instance.getBundle().get("newMedalReceived"), getSkin(),
				"stoneWindowText");

		final TextButton button = new TextButton(
				LocaleManager.instance.getBundle().get("okButton"),
				getSkin(),
				"woodButton1");
		button.addListener(new ChangeListener() {

			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				onClaimed();
			}
		});

		button.getLabel().setFontScale(0.6f);

		text.setFontScale(0.6f);
		text.setAlignment(Align.center);
		text.setWrap(true);
		table.add(text).width(850).padBottom(20);
		table.row();

		// rewards table
		final Table rewards = new Table(GameAssets.instance.skin);
		rewards.pad(50, 50, 50, 50);
		rewards.setBackground("shiny");
		// The scan restarts at type 0 on every build. Types claimed earlier are skipped only
		// because their count was set to 0.
		medalIndex = 0;
		// claims the first medal type that has any medals
		while (medalIndex < 12) {
			// Only types 0 to 11 are checked. If none has a positive count, the rewards table
			// stays empty.
			if (medals.getAmountOfMedalOfType(medalIndex) > 0) {
				// The whole count of this type is cleared at once, so each page shows one image
				// per type, whatever the amount.
				medals.setValueOfMedal(medalIndex, 0);
				rewards.add(PlayerStatsScreen.medalImage(medalIndex)).width(250).height(250);
				break;
			}
			medalIndex++;
		}

		table.add(rewards);
		table.row();
		table.add(button).height(150).width(300).padTop(20);
		// The medal sound plays on every build, once for each page shown.
		AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.newMedalReceivedSound);
		return table;
	}

	/**
	 * Plays the click sound and shows the next reward or hides the window when all
	 * claimable medals have been given out.
	 */
	private void onClaimed() {
		AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
		// Each OK rebuilds the page for the next type until getMedalValue is no longer positive.
		if (medals.getMedalValue() > 0) {
			clearChildren();
			add(buildContent());
		} else {
			setVisible(false);
		}
	}

	/**
	 * Starts showing medals if any medal has positive value.
	 *
	 * @param medals the medal inventory count to pull rewards from
	 * @return whether the window was shown
	 */
	public boolean showMedals(final MedalCount medals) {
		if (medals.getMedalValue() > 0) {
			// medals must be set before buildContent runs, because buildContent reads it.
			this.medals = medals;
			setVisible(true);
			setKeepWithinStage(true);
			setResizable(true);
			setMovable(true);
			getTitleLabel().setVisible(false);
			clearChildren();
			add(buildContent());
			setColor(1, 1, 1, 1);
			// This uses the same horizontal centring as the tutorial window: 49.09 + 981.82 +
			// 49.09 = 1080.
			setSize(981.8182f, 872.72723f);
			setPosition(49.09091f, 353.63635f);
			return true;
		} else {
			return false;
		}
	}
}
