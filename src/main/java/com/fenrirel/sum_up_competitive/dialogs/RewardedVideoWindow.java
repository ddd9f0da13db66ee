/*
 * Builds a full-screen dialog that offers a rewarded video, with a title, info text, a timer line
 * and Start and Cancel buttons. Clicks on those buttons become the Commands "startRewardedVideo"
 * and "cancelRewardedVideo", sent to registered Observers. The caller records a watch with
 * setLastWatchTime and calls updateTimer to refresh the timer text and decide whether Start is
 * offered. Start stays hidden for five minutes after a recorded watch. Once that lock is over, it
 * stays hidden until two and a half minutes have passed since the repeat timestamp kept in
 * GameStats.
 */
package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.settings.GameStats;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

public class RewardedVideoWindow extends Window {

    /**
     * Public, so other code can reach the Observable directly as well as through addObserver.
     */
    public RewardedVideoChangeNotifier notifier;
    private Label timerLabel;
    /**
     * Kept as a field because updateTimer switches its disabled and visible state.
     */
    private TextButton startButton;
    /**
     * Milliseconds since the epoch of the last recorded watch. Zero means no lock is running, and
     * updateTimer writes zero back once the lock has expired.
     */
    private long lastWatchTime;

    public RewardedVideoWindow(String title, Skin skin) {
        super(title, skin);
        initialize();
    }

    private Table createContent() {
        Table content = new Table();
        content.top();
        content.pad(0f, 0f, 50f, 0f);

        Label titleLabel = new Label(LocaleManager.instance.getBundle().get("watchingRewardedVideoTitleLabel"), getSkin(), "stoneWindowText");
        titleLabel.setFontScale(.9f);
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);

        Label infoLabel = new Label(LocaleManager.instance.getBundle().get("watchingRewardedVideoInfoLabel"), getSkin(), "stoneWindowText");
        infoLabel.setFontScale(.5f);
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);

        timerLabel = new Label("", getSkin(), "stoneWindowText");
        timerLabel.setFontScale(.55f);
        timerLabel.setAlignment(Align.center);
        timerLabel.setWrap(true);

        startButton = new TextButton(LocaleManager.instance.getBundle().get("startWatchingRewardedVideoButton"), getSkin(), "woodButton2");
        startButton.getLabel().setFontScale(.7f);
        startButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onStart();
            }
        });
        TextButton cancelButton = new TextButton(LocaleManager.instance.getBundle().get("cancelWatchingRewardedVideoButton"), getSkin(), "woodButton1");
        cancelButton.getLabel().setFontScale(.8f);
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onCancel();
            }
        });


        content.add(titleLabel);
        content.row();
        content.add(infoLabel).width(1050f).padTop(200f);
        content.row();
        content.add(timerLabel).width(1050f).padTop(80f);
        content.row();
        content.add(startButton).height(220f).width(700f).padTop(100f);
        content.row();
        content.add(cancelButton).height(220f).width(700f).padTop(50f);

        return content;
    }

    private void initialize() {
        notifier = new RewardedVideoChangeNotifier();
        setKeepWithinStage(false);
        setMovable(false);
        getTitleLabel().setVisible(false);
        setVisible(false);
        add(createContent()).row();
        setColor(1,1,1,1);
        // pack sizes the window to its content, so the x position is taken from that packed width.
        // setSize then stretches the window to 1080 by 1920 while the position stays as computed.
        pack();
        setPosition(1080 - getWidth() - 50, 0);
        setSize(1080,1920);
    }

    private void onCancel() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        Command command = new Command();
        command.setIdentifier("cancelRewardedVideo");
        notifier.setChanged();
        notifier.notifyObservers(command);
    }

    private void onStart() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        Command command = new Command();
        command.setIdentifier("startRewardedVideo");
        // The changed flag must be set before notifying, or no observer receives the Command.
        notifier.setChanged();
        notifier.notifyObservers(command);
    }

    public void updateTimer() {
        long currentTime = System.currentTimeMillis();
        // 5 minutes lock after a watched video
        long remainingLockTime = 300000L - (currentTime - lastWatchTime);

        if (lastWatchTime == 0 || remainingLockTime <= 0) {
            lastWatchTime = 0;
            timerLabel.setText(LocaleManager.instance.getBundle().get("watchingRewardedVideoTimeNotRunningLabel"));
            startButton.setDisabled(false);
            startButton.setVisible(true);
        } else {
            // The modulo keeps both numbers below 60, so 210000 ms formats as 3 minutes and 30
            // seconds rather than 3 and 210.
            timerLabel.setText(String.format( LocaleManager.instance.getBundle().get("watchingRewardedVideoTimeRunningLabel"),
                    TimeUnit.MILLISECONDS.toMinutes(remainingLockTime) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(remainingLockTime) % TimeUnit.MINUTES.toSeconds(1)
            ));
            startButton.setDisabled(true);
            startButton.setVisible(false);
        }

        currentTime = System.currentTimeMillis();
        // 2.5 minutes wait before the next video may be offered
        long remainingRepeatWait = 150000L - (currentTime - GameStats.getInstance().rewardedVideoRepeatTimestamp);

        // Applies only when no lock is running, including the case where the first branch has just
        // cleared an expired lock. In that case it hides Start again after the first branch had
        // shown it.
        if (lastWatchTime == 0 && remainingRepeatWait > 0) {
            timerLabel.setText(
                timerLabel.getText() + " " + String.format( LocaleManager.instance.getBundle().get("watchingRewardedVideoNextTimeLabel"),
                    TimeUnit.MILLISECONDS.toMinutes(remainingRepeatWait) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(remainingRepeatWait) % TimeUnit.MINUTES.toSeconds(1)
                )
            );
            startButton.setDisabled(true);
            startButton.setVisible(false);
        }
    }

    /**
     * Only stores the time; the label and button change on the next updateTimer call.
     */
    public void setLastWatchTime(long lastWatchTime) {
        this.lastWatchTime = lastWatchTime;
    }

    public void addObserver(Observer o) {
        notifier.addObserver(o);
    }

    class RewardedVideoChangeNotifier extends Observable
    {
        @Override
        protected synchronized void setChanged()
        {
            super.setChanged();
        }
    }
}
