/*
 * Runs a paged tutorial dialog, visible from construction, that moves through a fixed list of
 * localized texts one page per click. Construction logs the tutorial start to AdManager and shows
 * step 0, the first welcome text. Each click plays the click sound, advances the step and logs it
 * with the time spent on the previous page. It then rebuilds the page and sends a Command
 * "tutorialStep", carrying the new step number, to registered Observers.
 */
package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.model.Command;

import java.util.Observable;
import java.util.Observer;

public class TutorialWindow extends Window {

    /**
     * Current page number: 0 for the first page, and 1 to 28 for the pages picked in nextStep.
     */
    private int step;
    private TutorialChangeNotifier notifier;
    /**
     * When the current page was shown; used to measure how long the player stayed on it.
     */
    private long stepStartTime;

    public TutorialWindow(String title) {
        super(title, GameAssets.instance.skin, "tutorialDialog");
        initialize();
    }

    private Actor createPage(String message) {
        Table table = new Table();
        table.pad(50,50,50,50);
        Label label = new Label(message, getSkin(), "stoneWindowText");
        // Steps 7 and 8, which show the eighth and ninth welcome texts, get a slightly smaller
        // font than the rest.
        label.setFontScale(step == 7 || step == 8 ? .4f : .428f);
        TextButton btn;
        // Only step 19 labels the button from the okButton entry; every other page uses
        // nextButton, and both call onNext.
        if (step == 19) {
            btn = new TextButton(LocaleManager.instance.getBundle().get("okButton"), getSkin(), "woodButton1");
        } else {
            btn = new TextButton(LocaleManager.instance.getBundle().get("nextButton"), getSkin(), "woodButton1");
        }
        btn.getLabel().setFontScale(.6f);
        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onNext();
            }
        });
        label.setAlignment(Align.center);
        label.setWrap(true);
        table.add(label).width(850f);
        table.row();
        table.add(btn).height(150f).width(300f).padTop(25f);
        return table;
    }

    private void initialize() {
        step = 0;
        notifier = new TutorialChangeNotifier();
        setKeepWithinStage(true);
        setResizable(true);
        setMovable(true);
        getTitleLabel().setVisible(false);
        setVisible(true);
        add(createPage(LocaleManager.instance.getBundle().get("welcomeTutorialText1")));
        setColor(1,1,1,1);
        setSize(981.8182f, 564.7059f);
        setPosition(49.09091f, 185.7143f);
        AdManager.instance.logTutorialBegin();
        stepStartTime = System.currentTimeMillis();
    }

    private void nextStep() {
        // The old page is removed before the switch. Past step 28 the default branch returns
        // without adding a page, which leaves the window empty while step keeps counting up.
        clearChildren();
        step++;
        // reports the step together with the time spent on the previous one
        AdManager.instance.logTutorialStep(step, System.currentTimeMillis() - stepStartTime);
        // Reset after logging so the next report measures only the page built below.
        stepStartTime = System.currentTimeMillis();
        String msg;
        // Step n shows the text for that page. For example, step 1 shows welcomeTutorialText2 and
        // step 11 switches to the countdown text.
        switch (step) {
            case -1:
                msg = LocaleManager.instance.getBundle().get("welcomeTutorialText1");
                break;
            case 1:
                msg = LocaleManager.instance.getBundle().get("welcomeTutorialText2");
                break;
            case 2:
                msg = LocaleManager.instance.getBundle().get("welcomeTutorialText3");
                break;
            case 3:
                msg = LocaleManager.instance.getBundle().get("welcomeTutorialText4");
                break;
            case 4:
                msg = LocaleManager.instance.getBundle().get("welcomeTutorialText5");
                break;
            case 5:
                msg = LocaleManager.instance.getBundle().get("welcomeTutorialText6");
                break;
            case 6:
                msg = LocaleManager.instance.getBundle().get("welcomeTutorialText7");
                break;
            case 7:
                msg = LocaleManager.instance.getBundle().get("welcomeTutorialText8");
                break;
            case 8:
                msg = LocaleManager.instance.getBundle().get("welcomeTutorialText9");
                break;
            case 9:
                msg = LocaleManager.instance.getBundle().get("welcomeTutorialText10");
                break;
            case 10:
                msg = LocaleManager.instance.getBundle().get("welcomeTutorialText11");
                break;
            case 11:
                msg = LocaleManager.instance.getBundle().get("startCountDownTutorialText1");
                break;
            case 12:
                msg = LocaleManager.instance.getBundle().get("elapsedTimeTutorialText1");
                break;
            case 13:
                msg = LocaleManager.instance.getBundle().get("elapsedTimeTutorialText2");
                break;
            case 14:
                msg = LocaleManager.instance.getBundle().get("targetNumberTutorialText1");
                break;
            case 15:
                msg = LocaleManager.instance.getBundle().get("targetNumberTutorialText2");
                break;
            case 16:
                msg = LocaleManager.instance.getBundle().get("numberFieldTutorialText1");
                break;
            case 17:
                msg = LocaleManager.instance.getBundle().get("numberFieldTutorialText2");
                break;
            case 18:
                msg = LocaleManager.instance.getBundle().get("numberFieldTutorialText3");
                break;
            case 19:
                msg = LocaleManager.instance.getBundle().get("numberFieldTutorialText4");
                break;
            case 20:
                msg = LocaleManager.instance.getBundle().get("numberFieldTutorialText5");
                break;
            case 21:
                msg = LocaleManager.instance.getBundle().get("sumNumberTutorialText1");
                break;
            case 22:
                msg = LocaleManager.instance.getBundle().get("finishTutorialText1");
                break;
            case 23:
                msg = LocaleManager.instance.getBundle().get("finishTutorialText2");
                break;
            case 24:
                msg = LocaleManager.instance.getBundle().get("finishTutorialText3");
                break;
            case 25:
                msg = LocaleManager.instance.getBundle().get("finishTutorialText4");
                break;
            case 26:
                msg = LocaleManager.instance.getBundle().get("perorationTutorialText1");
                break;
            case 27:
                msg = LocaleManager.instance.getBundle().get("perorationTutorialText2");
                break;
            case 28:
                msg = LocaleManager.instance.getBundle().get("perorationTutorialText3");
                break;
            default:
                return;
        }

        add(createPage(msg));
    }

    private void onNext() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        // nextStep runs before the Command is built, so the parameter is the step just shown; the
        // first click sends "1".
        nextStep();
        Command command = new Command();
        command.setIdentifier("tutorialStep");
        command.setParameter(String.valueOf(step));
        notifier.setChanged();
        notifier.notifyObservers(command);
    }

    public void addObserver(Observer o) {
        notifier.addObserver(o);
    }

    /**
     * Overrides the protected Observable.setChanged from this package so onNext can raise the flag
     * before notifying.
     */
    class TutorialChangeNotifier extends Observable
    {
        @Override
        protected synchronized void setChanged()
        {
            super.setChanged();
        }
    }
}
