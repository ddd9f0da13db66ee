/*
 * Shows a full-screen waiting dialog while the game searches for another player, with a text line,
 * a loading icon wrapped in a SpinningImage and a Cancel button. Cancelling plays the click sound
 * and sends a Command "cancelSearch" to Observers added through addObserver. The SpinningImage
 * itself is not placed in the window's table; addToStage puts it on a stage separately. hide only
 * changes the window's own visibility.
 */
package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.fenrirel.sum_up_competitive.actors.SpinningImage;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.model.Command;

import java.util.Observable;
import java.util.Observer;

public class ServerSearchWindow extends Window {

    public ServerSearchChangeNotifier notifier;
    /**
     * Wraps the same Image that sits in the content table, and its spin is started while the
     * content is built in the constructor.
     */
    private SpinningImage searchIndicator;

    public ServerSearchWindow(String title, Skin skin) {
        super(title, skin);
        initialize();
    }

    private Table createContent() {
        Table content = new Table();
        content.pad(0, 0, 0, 0);

        Label label = new Label(LocaleManager.instance.getBundle().get("searchForOtherPlayerTextServerSearch"), getSkin(), "stoneWindowText");
        label.setFontScale(.65f);

        Image imgIcon = new Image(GameAssets.instance.icons.loadingIcon);
        searchIndicator = new SpinningImage(imgIcon);
        searchIndicator.startSpin();

        TextButton cancelBtn = new TextButton(LocaleManager.instance.getBundle().get("cancelButtonServerSearch"), getSkin(), "woodButton1");
        cancelBtn.getLabel().setFontScale(.8f);
        cancelBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onCancel();
            }
        });

        content.add(label).colspan(1).height(100f);
        content.row().padBottom(100f);
        content.add(imgIcon).colspan(1).height(200f).width(200f);
        content.row().padBottom(100f);
        content.add(cancelBtn).colspan(1).height(230f).width(700f);
        // An origin of 100,100 is the centre of the 200 by 200 size the icon is given in its cell.
        imgIcon.setOrigin(100, 100);
        return content;
    }

    private void initialize() {
        notifier = new ServerSearchChangeNotifier();
        setKeepWithinStage(false);
        setMovable(false);
        getTitleLabel().setVisible(false);
        setVisible(false);
        add(createContent()).row();
        setColor(1,1,1,1);
        // Packs to the content so the x position uses that width, then resizes to 1080 by 1920
        // without moving.
        pack();
        setPosition(1080 - getWidth() - 50, 0);
        setSize(1080,1920);
    }

    private void onCancel() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        Command command = new Command();
        command.setIdentifier("cancelSearch");
        // The flag must be raised first, or notifyObservers skips every observer.
        notifier.setChanged();
        notifier.notifyObservers(command);
    }

    public void addToStage(Stage stage) {
        stage.addActor(searchIndicator);
    }

    public void addObserver(Observer o) {
        notifier.addObserver(o);
    }

    public void hide() {
        setVisible(false);
    }

    /**
     * Overrides the protected Observable.setChanged from this package so the enclosing window can
     * call it.
     */
    class ServerSearchChangeNotifier extends Observable
    {
        @Override
        protected synchronized void setChanged()
        {
            super.setChanged();
        }
    }
}
