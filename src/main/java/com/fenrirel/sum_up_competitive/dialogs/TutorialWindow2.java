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

import java.util.Observable;

/**
 * One of the tutorial dialog windows. Used to show instructional messages to
 * the player.
 */
public class TutorialWindow2 extends Window {

	/** Observable whose setChanged is accessible to this window. */
	class ChangeNotifier extends Observable {
		/**
		 * Observable keeps setChanged protected; overriding it here makes it callable from this
		 * package, and notifyObservers stays silent until it is set.
		 */
		@Override
		protected synchronized void setChanged() {
			super.setChanged();
		}
	}

	/**
	 * Constructs the tutorial dialog window with the given title.
	 *
	 * @param title the window title (not displayed)
	 */
	public TutorialWindow2(final String title) {
		super(title, GameAssets.instance.skin, "tutorialDialog");

		ChangeNotifier notifier = new ChangeNotifier();
		// The window starts hidden, and showMessage does not change its visibility.
		setVisible(false);
	}

	/**
	 * Hides the tutorial window and plays the click sound effect.
	 */
	private void close() {
		AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
		setVisible(false);
	}

	/**
	 * Builds the dialog content table, including the message label and an OK button
	 * that closes the window.
	 *
	 * @param content the instructional text to display in the dialog
	 * @return the actor representing the assembled dialog content
	 */
	private Actor buildContent(final String content) {
		final Table table = new Table();
		table.pad(50, 50, 50, 50);

		final Label text = new Label(content, getSkin(), "stoneWindowText");

		final TextButton button = new TextButton(
				LocaleManager.instance.getBundle().get("okButton"),
				getSkin(),
				"woodButton1");

		button.addListener(new ChangeListener() {

			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				close();
			}
		});

		button.getLabel().setFontScale(0.6f);

		text.setFontScale(0.428f);
		text.setAlignment(Align.center);
		text.setWrap(true);
		// A wrapping label needs a fixed cell width. 850 plus 50 padding on each side gives a
		// 950-wide table inside the 981.8-wide window.
		table.add(text).width(850);
		// The padTop applies to the new row and separates the OK button from the text.
		table.row().padTop(55);
		table.add(button).height(150).width(300);
		return table;
	}

	/**
	 * Fills the tutorial window with the given instructional message and sizes
	 * and positions it on screen.
	 *
	 * @param content the instructional text to show to the player
	 */
	public void showMessage(final String content) {

		setKeepWithinStage(true);
		setResizable(true);
		setMovable(true);
		getTitleLabel().setVisible(false);
		// Each call appends another content table, because nothing added earlier is cleared.
		add(buildContent(content));
		setColor(1, 1, 1, 1);
		// 49.09 + 981.82 + 49.09 = 1080, so the window is centred horizontally on a 1080-wide
		// stage.
		setSize(981.8182f, 548.5714f);
		setPosition(49.09091f, 335.7143f);
	}
}
