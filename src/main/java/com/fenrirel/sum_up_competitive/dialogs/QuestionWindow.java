package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.model.Command;

import java.util.Observable;
import java.util.Observer;

/**
 * Question dialog with Yes/No actions. Notifies observers via a command when
 * the user selects Yes or No, and keeps the dialog hidden by default.
 */
public class QuestionWindow extends Window {

	/**
	 * Small observable helper used by the window to expose internal state changes
	 * (e.g. accept/cancel) to screens.
	 */
	class ChangeNotifier extends Observable {
		/**
		 * Observable keeps setChanged protected; overriding it here lets onYes and onNo call it.
		 */
		@Override
		protected synchronized void setChanged() {
			super.setChanged();
		}
	}

	/** Observable channel describing internal state changes. */
	public ChangeNotifier notifier;

	/**
	 * Creates the question window with the given title.
	 *
	 * @param title the window title
	 */
	public QuestionWindow(final String title) {
		// Nothing is built here. showQuestion must run before addObserver, onYes or onNo, because
		// notifier is created there.
		super(title, GameAssets.instance.skin);
	}

	/**
	 * Plays the click sound and notifies observers that the user accepted the
	 * question.
	 */
	private void onYes() {
		AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
		final Command command = new Command();
		command.setIdentifier("acceptQuestionWindow");
		// Observable notifies only when the changed flag is set, and notifyObservers clears it
		// again. So the flag is set before every notification.
		notifier.setChanged();
		notifier.notifyObservers(command);
	}

	/**
	 * Builds the dialog content with the question label and the actions bar.
	 *
	 * @param content the question text
	 * @return the content actor
	 */
	private Actor buildContent(final String content) {
		final Table labels = new Table();
		labels.pad(150, 50, 150, 50);

		final Label question = new Label(content, getSkin(), "stoneWindowText");
		question.setFontScale(0.9f);

		final TextButton yes = new TextButton(
				LocaleManager.instance.getBundle().get("yesButtonQuestion"),
				getSkin(),
				"woodButton1");
		yes.getLabel().setFontScale(0.8f);
		yes.addListener(new ChangeListener() {

			@Override
			public void changed(final ChangeEvent event, final Actor actor) {

				// YES
				onYes();
			}
		});

		final TextButton no = new TextButton(
				LocaleManager.instance.getBundle().get("noButtonQuestion"),
				getSkin(),
				"woodButton2");
		no.getLabel().setFontScale(0.8f);
		no.addListener(new ChangeListener() {

			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				// NO
				onNo();
			}
		});

		final Table actions = new Table();

		// The layout has a single column, with the button row placed 120 below the question.
		labels.add(question).colspan(1).height(100);
		labels.row().padTop(120);

		actions.add(yes).height(210).width(400).padRight(30);
		actions.add(no).height(210).width(400).padLeft(30);

		labels.add(actions).colspan(1);
		return labels;
	}

	/**
	 * Plays the click sound and notifies observers that the user rejected the
	 * question.
	 */
	private void onNo() {
		AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
		final Command command = new Command();
		command.setIdentifier("cancelQuestionWindow");
		notifier.setChanged();
		notifier.notifyObservers(command);
	}

	/**
	 * Creates the notifier and adds the dialog content with the given question.
	 * The dialog stays hidden.
	 *
	 * @param content the question text to display
	 */
	public void showQuestion(final String content) {
		// Each call creates a fresh notifier and drops observers registered before. Observers must
		// be added after this call.
		notifier = new ChangeNotifier();

		setKeepWithinStage(false);
		setMovable(false);
		getTitleLabel().setVisible(false);
		setVisible(false);
		// Content is appended without clearing, so each call adds another question table.
		add(buildContent(content));
		setColor(1, 1, 1, 1);
		setVisible(false);
		// pack fits the content, so the x position uses the packed width. setSize then makes the
		// window cover the full 1080 by 1920 area.
		pack();
		setPosition(1080f - getWidth() - 50, 0);
		setSize(1080f, 1920f);
	}

	/**
	 * Adds an observer that will be notified about user's decision.
	 *
	 * @param screen observer to register
	 */
	public void addObserver(final Observer screen) {
		notifier.addObserver(screen);
	}

	/**
	 * Hides the dialog.
	 */
	public void hide() {
		setVisible(false);
	}
}
