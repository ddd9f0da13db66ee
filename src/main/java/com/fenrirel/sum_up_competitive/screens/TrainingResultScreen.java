/*
 * Shows the result of a three-step training match from a list of millisecond readings whose last
 * entry is the match total, laid out next to the overall average stored in GameSettings. show
 * creates two StretchViewport stages and calls buildUi, which runs every builder method and layers
 * their tables into stacks inside sliding panels; render draws the background stage beneath the UI
 * stage. The OK button adds this match to the stored counter and sum, then either waits on
 * AdManager as an Observer for an interstitial or opens a new training MatchScreen directly. The
 * reset button zeroes the stored totals and updates the labels in place.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameMode;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.dialogs.NoticeWindow;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.DelayedWindow;
import com.fenrirel.sum_up_competitive.actors.EntrancePanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TrainingResultScreen extends BaseScreen implements Observer {
    private Stage uiStage;
    private Stage backgroundStage;
    private Image backgroundImage;
    private TextButton okButton;
    private Label averageLabel, playCountLabel;
    /**
     * Millisecond readings used as cumulative: each entry is shown as is, gaps are differences of
     * neighbours, and the last entry is the match total; buildTimesTable reads indices 0 to 2, so
     * fewer than three entries throws IndexOutOfBoundsException.
     */
    private List<Long> times;
    /**
     * Shared by every time label; renders seconds with two decimals and a colon separator, so 4.5
     * becomes "4:50" and 0 becomes "0:00".
     */
    private DecimalFormat formatter;

    public TrainingResultScreen(Game game, List<Long> times) {
        super(game);
        this.times = times;
        this.formatter = new DecimalFormat("#0.00");
        // Starts from the default locale's symbols and replaces only the decimal separator; the
        // pattern has no grouping, so no other symbol shows.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator(':');
        this.formatter.setDecimalFormatSymbols(symbols);
    }

    /**
     * The loop telescopes: the first entry plus each difference to its predecessor equals the last
     * entry, so [4000, 9000, 15000] gives 4000 + 5000 + 6000 = 15000; an empty list gives 0.
     */
    private long lastValue(List<Long> times) {
        int n = times.size();
        long result = 0;
        if (n > 0) {
            result += times.get(0);
            for (int i = 1; i < times.size(); i++) {
                result += times.get(i) - times.get(i - 1);
            }
        }
        return result;
    }

    /**
     * Builds the arrow plaque that compares this match with the stored history; lower times count
     * as better.
     */
    private Table buildStatusTable() {
        Table table = new Table();

        // plaque image
        Image plaqueImage = new Image(GameAssets.instance.tutorial.tutorialArrow);
        plaqueImage.setScaling(Scaling.fit);

        // turn the plaque upside down and colour it red unless the last average beats the overall average
        Color plaqueColor;
        // Both averages are per step in whole milliseconds by integer division, and the stored
        // totals do not yet include this match, which onOkClicked adds later. With this match at
        // 15000 and history sumTimes 90000 over trainingCounter 2, 15000 / 3 = 5000 is below 90000
        // / 6 = 15000, so the arrow stays upright and green. The two zero checks also keep the
        // right side from dividing by zero when there is no history.
        if (
                (GameSettings.INSTANCE.sumTimes == 0
                        || GameSettings.INSTANCE.trainingCounter == 0
                        || lastValue(times) / 3 >= GameSettings.INSTANCE.sumTimes / (GameSettings.INSTANCE.trainingCounter * 3))
        ) {
            // Half of the 500 by 400 cell size, so the 180 degree turn flips the arrow in place
            // instead of swinging it out of its cell.
            plaqueImage.setOrigin(250f, 200f);
            plaqueImage.rotateBy(180f);
            plaqueColor = new Color(0.8f, 0f, 0.1f, 1);
        } else {
            plaqueColor = new Color(0.48f, 0.88f, 0f, 1);
        }
        plaqueImage.setColor(plaqueColor);


        // the table
        table.top();
        table.padTop(190f);
        // The large right pad pushes the plaque to the left side of the 1080-wide stack.
        table.add(plaqueImage).width(500f).height(400f).padRight(720f);
        return table;
    }

    /**
     * Each full-screen image builder sizes its image to the 1080 by 1920 virtual viewport, so
     * stacked layers line up exactly; backgroundImage ends up holding whichever image the most
     * recent builder made.
     */
    private Table buildOverlayTable() {
        Table table = new Table();
        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultBottom);
        table.add(backgroundImage).width(1080f).height(1920f);
        return table;
    }

    private Table buildBackgroundTable() {
        Table table = new Table();
        backgroundImage = new Image(GameAssets.instance.backgrounds.stdBackground);
        table.add(backgroundImage).width(1080f).height(1920f);
        return table;
    }

    private Table buildFrameTable() {
        Table table = new Table();
        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultTop);
        table.add(backgroundImage).width(1080f).height(1920f);
        return table;
    }

    private Table buildResetButtonTable() {
        Table table = new Table();
        // Reset control for the stored training totals; its image is the average icon forced to at
        // least 100 by 100.
        ImageTextButton btn = new ImageTextButton(
                LocaleManager.instance.getBundle().get("resetAverageButton"),
                GameAssets.instance.skin, "default");
        btn.getLabel().setFontScale(0.7f);
        btn.getStyle().imageUp = new TextureRegionDrawable(GameAssets.instance.icons.averageIcon);
        btn.getStyle().imageUp.setMinWidth(100f);
        btn.getStyle().imageUp.setMinHeight(100f);
        btn.getImageCell().padRight(20f);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Listeners added by hand still fire on a disabled button in scene2d, so the
                // disabled state is checked here before acting.
                if (!btn.isDisabled()) {
                    super.clicked(event, x, y);
                    resetAverage();
                }
            }
        });
        table.bottom();
        table.padBottom(25f);
        table.add(btn).width(800f).height(225f);
        return table;
    }

    private Table buildBottomLeftImageTable() {
        Table table = new Table();
        table.bottom().left();
        backgroundImage = new Image(GameAssets.instance.backgrounds.border);
        table.add(backgroundImage).width(700f).height(500f);
        table.padBottom(270f).padLeft(30f);
        return table;
    }

    /**
     * Lays out the stored overall average and the number of training games at a fixed offset in
     * the bottom panel.
     */
    private Table buildStatsTable() {
        Table table = new Table();
        table.top();
        table.padTop(1180f).padRight(325f);

        Image averageIcon = new Image(GameAssets.instance.icons.averageIcon);
        averageIcon.setScaling(Scaling.fit);
        Image hourGlassIcon = new Image(GameAssets.instance.icons.hourGlassIcon);
        hourGlassIcon.setScaling(Scaling.fit);

        double avg = 0;
        // Falls back to 0, shown as "0:00", when either total is zero, which also avoids dividing
        // by zero. The long division truncates before the conversion: sumTimes 90001 over counter
        // 2 gives 90001 / 6 = 15000, shown as "15:00".
        if (GameSettings.INSTANCE.sumTimes != 0 && GameSettings.INSTANCE.trainingCounter != 0) {
            avg = (double) (GameSettings.INSTANCE.sumTimes /
                    (GameSettings.INSTANCE.trainingCounter * 3)) / 1000;
        }
        // Kept in a field so resetAverage can overwrite the text without rebuilding the table.
        averageLabel = new Label(formatter.format(avg), GameAssets.instance.skin, "default");
        Label ofLabel = new Label(LocaleManager.instance.getBundle().get("ofLabel"), GameAssets.instance.skin, "default");
        // Field for the same reason as averageLabel; shows the count before this match is
        // recorded.
        playCountLabel = new Label(String.valueOf(GameSettings.INSTANCE.trainingCounter), GameAssets.instance.skin, "default");
        Label playedGamesLabel = new Label(LocaleManager.instance.getBundle().get("playedTrainingGames"), GameAssets.instance.skin, "default");

        averageLabel.setFontScale(0.76f);
        ofLabel.setFontScale(0.72f);
        playCountLabel.setFontScale(0.76f);
        playedGamesLabel.setFontScale(0.72f);

        Table averageRow = new Table();
        averageRow.add(averageIcon).width(100f).height(100f).padRight(20f);
        averageRow.add(averageLabel);
        averageRow.add(hourGlassIcon).padLeft(20f);

        table.add(averageRow);
        table.row();
        table.add(ofLabel);
        table.row();
        table.add(playCountLabel);
        table.row();
        table.add(playedGamesLabel);

        return table;
    }

    /**
     * The OK button lives in its own drawer stack so it can enter separately from the panels.
     */
    private Table buildOkButtonTable() {
        Table table = new Table();
        table.center().padTop(150f);
        okButton = new TextButton(
                LocaleManager.instance.getBundle().get("okButton"),
                GameAssets.instance.skin,
                "woodButton1");
        okButton.getLabel().setFontScale(0.9f);
        table.add(okButton).width(700f).height(220f);

        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same disabled check as the reset button; onOkClicked also hides and disables the
                // button, so a second click cannot record the match twice.
                if (!okButton.isDisabled()) {
                    super.clicked(event, x, y);
                    onOkClicked();
                }
            }
        });
        return table;
    }

    private Table buildTopRightImageTable() {
        Table table = new Table();
        table.top().right();
        backgroundImage = new Image(GameAssets.instance.backgrounds.border);
        table.add(backgroundImage).width(700f).height(750f);
        table.padTop(30f).padRight(30f);
        return table;
    }

    /**
     * Right half of the top panel: one row per reading, the two gaps beside them, and this match's
     * average below.
     */
    private Table buildTimesTable() {
        Table table = new Table();
        table.top();
        table.padTop(65f).padLeft(325f);


        // The padding of this empty row offsets the first row of content below it.
        table.row().padTop(60f);

        Table timesColumn = new Table();
        for (long time : this.times) {
            // row
            Table timeRow = new Table();
            Label timeLabel = new Label(formatter.format((double) time / 1000),
                    GameAssets.instance.skin, "default");
            timeLabel.setFontScale(0.82f);
            Image hourGlassIcon = new Image(GameAssets.instance.icons.hourGlassIcon);
            hourGlassIcon.setScaling(Scaling.fit);

            timeRow.add(timeLabel);
            timeRow.add(hourGlassIcon).width(100f).height(100f).left().padLeft(20f);

            // The column span lets each time row centre across the column.
            timesColumn.add(timeRow).colspan(3).center();
            timesColumn.row().padTop(25f);
        }
        Image firstGapIcon, secondGapIcon;
        Label firstGapLabel, secondGapLabel;

        firstGapIcon = new Image(GameAssets.instance.icons.circleArrowIcon);
        firstGapIcon.setScaling(Scaling.fit);
        secondGapIcon = new Image(GameAssets.instance.icons.circleArrowIcon);
        secondGapIcon.setScaling(Scaling.fit);

        // Gaps are differences of neighbouring readings, for example 9000 minus 4000 shows "5:00".
        firstGapLabel = new Label(this.formatter.format(
                ((double) (this.times.get(1) - this.times.get(0)) / 1000)),
                GameAssets.instance.skin, "default");
        firstGapLabel.setFontScale(0.55f);
        secondGapLabel = new Label(this.formatter.format(
                ((double) (this.times.get(2) - this.times.get(1)) / 1000)),
                GameAssets.instance.skin, "default");
        secondGapLabel.setFontScale(0.55f);

        Table gapsTable = new Table();
        // The negative top pad pulls the first gap up so it sits between the first two time rows.
        gapsTable.add(firstGapIcon).padTop(-10f);
        gapsTable.add(firstGapLabel).padTop(-10f).padLeft(10f);
        gapsTable.row();
        gapsTable.add(secondGapIcon).padTop(40f);
        gapsTable.add(secondGapLabel).padTop(40f).padLeft(10f);


        table.add(timesColumn);
        table.add(gapsTable);
        table.row().padTop(25f);
        Image averageIcon = new Image(GameAssets.instance.icons.averageIcon);
        averageIcon.setScaling(Scaling.fit);
        Image hourGlassIcon = new Image(GameAssets.instance.icons.hourGlassIcon);
        hourGlassIcon.setScaling(Scaling.fit);
        Label matchAverageLabel = new Label(
                formatter.format((double) (this.lastValue(this.times) / 3) / 1000),
                GameAssets.instance.skin, "default");
        matchAverageLabel.setFontScale(0.82f);
        Table averageRow = new Table();
        averageRow.add(averageIcon).width(100f).height(100f).padRight(20f);
        averageRow.add(matchAverageLabel);
        averageRow.add(hourGlassIcon).padLeft(20f);

        // The column span places the average row under both the times column and the gaps.
        table.add(averageRow).padTop(70f).colspan(2);
        return table;
    }

    /**
     * Records the match only on confirmation, so leaving the screen another way stores nothing.
     * Preferences are saved before any ad or screen change.
     */
    private void onOkClicked() {
        GameSettings.INSTANCE.trainingCounter++;
        GameSettings.INSTANCE.sumTimes += this.lastValue(this.times);
        GameSettings.INSTANCE.savePreferences();
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        okButton.setDisabled(true);
        okButton.setVisible(false);
        AdManager.instance.countTrainingGame();
        // When an interstitial is due, the screen switch waits for AdManager to notify update;
        // otherwise it happens at once.
        if (AdManager.instance.shouldShowInterstitial()) {
            AdManager.instance.subscribe(this);
            AdManager.instance.tryShowInterstitial();
        } else {
            this.game.setScreen(new MatchScreen(this.game, GameMode.Training));
        }
    }

    /**
     * Clears both stored totals and persists them; the plaque built earlier keeps its current
     * direction and colour until the screen is rebuilt.
     */
    private void resetAverage() {
        GameSettings.INSTANCE.trainingCounter = 0;
        GameSettings.INSTANCE.sumTimes = 0;
        GameSettings.INSTANCE.savePreferences();
        // Matches what formatter produces for 0.
        averageLabel.setText("0:00");
        playCountLabel.setText(String.valueOf(GameSettings.INSTANCE.trainingCounter));
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
    }

    /**
     * Every builder runs before uiStage.clear(), so only their tables exist at that point; within
     * a Stack and on a stage, actors added later are drawn on top of earlier ones.
     */
    private void buildUi() {
        // An empty notice wrapped by DelayedWindow; both are added to the stage before the panels.
        NoticeWindow message = new NoticeWindow("", GameAssets.instance.skin);

        Table backgroundTable = this.buildBackgroundTable();
        Table frameTable = this.buildFrameTable();
        Table overlayTable = this.buildOverlayTable();
        Table topRightImageTable = this.buildTopRightImageTable();
        Table timesTable = this.buildTimesTable();
        Table bottomLeftImageTable = this.buildBottomLeftImageTable();
        Table statsTable = this.buildStatsTable();
        Table plaqueTable = this.buildStatusTable();
        Table resetButtonTable = this.buildResetButtonTable();
        Table okButtonTable = this.buildOkButtonTable();

        this.uiStage.clear();

        // top message window
        DelayedWindow delayedWindow = new DelayedWindow(message);
        uiStage.addActor(delayedWindow);
        uiStage.addActor(message);

        // bottom panel
        Stack bottomPanelStack = new Stack();
        bottomPanelStack.setSize(1080f, 1920f);
        bottomPanelStack.add(overlayTable);
        bottomPanelStack.add(bottomLeftImageTable);
        bottomPanelStack.add(statsTable);
        BottomPanel bottomPanel = new BottomPanel();
        bottomPanel.addStack(bottomPanelStack);
        this.uiStage.addActor(bottomPanel);
        // slideIn is called after the panel is on the stage so its movement plays there.
        bottomPanel.slideIn();

        // top panel
        Stack topPanelStack = new Stack();
        topPanelStack.setSize(1080f, 1920f);
        topPanelStack.add(frameTable);
        topPanelStack.add(topRightImageTable);
        topPanelStack.add(timesTable);
        topPanelStack.add(plaqueTable);
        TopPanel topPanel = new TopPanel();
        topPanel.addStack(topPanelStack);
        this.uiStage.addActor(topPanel);
        this.uiStage.addActor(topPanelStack);
        topPanel.slideIn();

        // drawer
        Stack drawerStack = new Stack();
        drawerStack.setSize(1080f, 1920f);
        drawerStack.add(okButtonTable);

        // The drawer holding the OK button enters with the value 1f passed to EntrancePanel.
        EntrancePanel drawerPanel = new EntrancePanel(drawerStack, 1f);
        this.uiStage.addActor(drawerPanel);

        // reset average stack
        Stack resetStack = new Stack();
        resetStack.setSize(1080f, 1920f);
        resetStack.add(resetButtonTable);
        // The reset stack is put on the stage and then handed to the bottom panel.
        this.uiStage.addActor(resetStack);
        bottomPanel.addStack(resetStack);

        // background
        this.backgroundStage.clear();
        Stack backgroundStack = new Stack();
        backgroundStack.setSize(1080f, 1920f);
        backgroundStage.addActor(backgroundStack);
        backgroundStack.add(backgroundTable);
        // Plays once per build, that is, once per show.
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.matchEndSound);
    }

    @Override
    public void dispose() {
        // Both stages are created in show, so they are disposed together.
        this.uiStage.dispose();
        this.backgroundStage.dispose();
    }

    @Override
    public void hide() {
        // Disposing on hide means a later show must build new stages, which it does.
        this.dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Background first, UI second, so the UI is drawn over the background stage.
        backgroundStage.act(delta);
        backgroundStage.draw();
        uiStage.act(delta);
        uiStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The true argument re-centres each camera on the 1080 by 1920 virtual area after a
        // resize.
        uiStage.getViewport().update(width, height, true);
        backgroundStage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        this.uiStage = new Stage(new StretchViewport(1080f, 1920f));
        this.backgroundStage = new Stage(new StretchViewport(1080f, 1920f));
        // Only uiStage receives input, so the background stage never reacts to touches.
        Gdx.input.setInputProcessor(this.uiStage);
        this.buildUi();
        // Switches tracks only when matchMusic is not already playing, so music carried over from
        // the match is not restarted.
        if (AudioManager.INSTANCE.getMusic() != GameAssets.instance.music.matchMusic) {
            AudioManager.INSTANCE.stopMusic();
            AudioManager.INSTANCE.setTrack(GameAssets.instance.music.matchMusic);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        AdManager.instance.unsubscribe(this);
        Gdx.app.postRunnable(() -> game.setScreen(new MatchScreen(this.game, GameMode.Training)));
    }
}
