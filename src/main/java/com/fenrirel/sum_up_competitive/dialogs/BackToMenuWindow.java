/*
 * Shows a hidden dialog that, once it has a message, displays that text above one OK button.
 * Pressing the button plays the click sound and sends a Command with identifier "backToMenu" to
 * every Observer registered through addObserver. The window starts invisible, and setMessage only
 * builds and places the content, so the caller has to make it visible.
 */
package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.model.Command;

import java.util.Observable;
import java.util.Observer;

public class BackToMenuWindow extends Window {

    /**
     * Holds the registered observers; it is an Observable subclass so that this window can raise
     * the changed flag.
     */
    private BackToMenuChangeNotifier notifier;

    public BackToMenuWindow(String title) {
        super(title, GameAssets.instance.skin, "tutorialDialog");
        notifier = new BackToMenuChangeNotifier();
        setVisible(false);
    }

    private void onBackToMenu() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        Command command = new Command();
        command.setIdentifier("backToMenu");
        // setChanged has to come first because Observable.notifyObservers does nothing while the
        // flag is clear, and notifying clears it again, so each click needs its own call.
        notifier.setChanged();
        notifier.notifyObservers(command);
    }

    /**
     * Builds a padded table with the wrapped message, 850 wide, over a 300 by 150 button whose
     * label comes from the okButton bundle entry.
     */
    private Actor createContent(String message) {
        Table table = new Table();
        table.pad(50,50,50,50);
        Label label = new Label(message, getSkin(), "stoneWindowText");
        TextButton btn = new TextButton(LocaleManager.instance.getBundle().get("okButton"), getSkin(), "woodButton1");
        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onBackToMenu();
            }
        });
        btn.getLabel().setFontScale(.6f);
        label.setFontScale(.428f);
        label.setAlignment(Align.center);
        label.setWrap(true);
        table.add(label).width(850f);
        table.row().padTop(55f);
        table.add(btn).height(150f).width(300f);
        return table;
    }

    /**
     * Each call adds another content table without removing earlier ones, so calling it twice
     * stacks two messages.
     */
    public void setMessage(String message) {
        setKeepWithinStage(true);
        setResizable(true);
        setMovable(true);
        getTitleLabel().setVisible(false);
        add(createContent(message));
        setColor(1,1,1,1);
        setSize(981.8182f, 548.5714f);
        setPosition(49.09091f, 185.7143f);
    }

    public void addObserver(Observer o) {
        notifier.addObserver(o);
    }

    /**
     * Observable.setChanged is protected in java.util, so the enclosing window could not call it;
     * overriding it in this package makes it reachable from the outer class.
     */
    class BackToMenuChangeNotifier extends Observable
    {
        @Override
        protected synchronized void setChanged()
        {
            super.setChanged();
        }
    }
}
