/*
 * Shows the end-of-match results: a column of per-round times with the difference between
 * consecutive entries, an average, the stored rounds record and an up or down arrow. These are
 * laid out on two 1080x1920 stages that show() creates and dispose() releases; hide() calls
 * dispose(). show() must run before render() or resize(), because both stages are created there.
 * Pressing OK, or having an empty round list, calls finishRound(). It may raise the stored record,
 * hides the button and hands control to AdManager, whose notification through update() starts a
 * new training match.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameMode;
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

/**
 * Экран, показывающий результаты игры
 */

public class ResultScreen extends BaseScreen implements Observer {

  private Stage stage;
  /**
   * Round times in milliseconds; the screen subtracts each entry from the next to get per-round
   * differences, so entries are handled as running totals.
   */
  private List<Long> roundTimes;
  private TextButton okButton;
  /**
   * Shared by every time label; the constructor sets its separator.
   */
  private DecimalFormat format;
  /**
   * Drawn before stage each frame and never given input.
   */
  private Stage backgroundStage;

  /**
   * Reassigned by each build method that creates a backdrop or decor image, so after buildLayout
   * it refers only to the last one built.
   */
  private Image image;

  /**
   * Конструктор экрана результатов
   * @param game Игра
   * @param roundTimes Коллекция с результатами раундов в игре
   */
  public ResultScreen(Game game, List<Long> roundTimes) {
    super(game);
    this.roundTimes = roundTimes;
    // Two fixed decimals with ':' as separator, so 12.5 seconds is shown as "12:50".
    format = new DecimalFormat("#0.00");
    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
    symbols.setDecimalSeparator(':');
    format.setDecimalFormatSymbols(symbols);
  }

  /**
   * Подсчет общего времени по результатам раундов
   * @param roundTimes Коллекция с результатами раундов в игре
   */
  private long computeTotalTime(List<Long> roundTimes) {
    // The sum telescopes: the first entry plus each difference equals the last entry, e.g. [3000,
    // 5000, 9000] gives 3000 + 2000 + 4000 = 9000. An empty list gives 0.
    long computedTime = 0;
    if (roundTimes.size() > 0) {

      computedTime += roundTimes.get(0);
      for (int i = 1; i < roundTimes.size(); i++) {
        computedTime += roundTimes.get(i) - roundTimes.get(i - 1);
      }
    }
    return computedTime;
  }

  /**
   * Построение изображения с результатом
   */
  private Table buildResultImage() {
    Table table = new Table();
    Image resultImage = new Image(GameAssets.instance.tutorial.tutorialArrow);
    resultImage.setScaling(Scaling.fit);

    Color resultImageColor = null;

    // The record is read here, before finishRound can raise it. A run that beats the record shows
    // a green, upright arrow; a tie or fewer rounds shows it red and flipped.
    if (roundTimes.size() > GameSettings.INSTANCE.roundsRecord) {
      resultImageColor = new Color(0.48f, 0.88f, 0, 1.0f);
    } else {
      // The origin is the centre of the 500x400 cell the image is added to below, so the
      // 180-degree turn flips it in place.
      resultImage.setOrigin(500 / 2f, 400 / 2f);
      resultImage.rotateBy(180);
      resultImageColor = new Color(0.8f, 0, 0.1f, 1.0f);
    }

    resultImage.setColor(resultImageColor);

    table.top();
    table.padTop(190);
    table.add(resultImage).width(500).height(400).padRight(720);

    return table;
  }

  /**
   * Построение изображения заднего фона фрейма результата
   */
  private Table buildBackdrop() {
    Table table = new Table();
    image = new Image(GameAssets.instance.resultBackgrounds.splitResultBottom);
    table.add(image)
        .width(1080)
        .height(1920);
    return table;
  }


  /**
   * Построение фона
   */
  private Table buildBackground() {
    Table table = new Table();
    image = new Image(GameAssets.instance.backgrounds.stdBackground);
    table.add(image)
        .width(1080)
        .height(1920);
    return table;
  }

  /**
   * Построение изображения фона фрейма результата
   */
  private Table buildFrameBackground() {
    Table table = new Table();
    image = new Image(GameAssets.instance.resultBackgrounds.splitResultTop);
    table.add(image)
        .width(1080)
        .height(1920);

    return table;
  }

  /**
   * Построение нижней левой стороны декоративного изображения
   */
  private Table buildBottomLeftDecor() {
    Table table = new Table();

    table.bottom().left();
    image = new Image(GameAssets.instance.backgrounds.border);
    table.add(image).width(550).height(500);
    table.padBottom(100).padLeft(30);

    return table;
  }


  /**
   * Построение статистики совершенных раундов
   */
  private Table buildAverageStats() {
    Table table = new Table();
    table.top();
    // 640 + 720 = 1360 units from the top places this block in the lower part of the 1920-high
    // layout.
    table.padTop(640 + 720).padRight(470);

    Image hourGlassAvgImage = new Image(GameAssets.instance.icons.averageIcon);
    hourGlassAvgImage.setScaling(Scaling.fit);

    Image clockImage = new Image(GameAssets.instance.icons.hourGlassIcon);
    clockImage.setScaling(Scaling.fit);

    double avgTimeClock = 0.0d;
    if (roundTimes.size() > 0) {
      // Integer division on longs runs first and drops leftover milliseconds; then /1000f converts
      // to seconds. A total of 10000 over 3 rounds gives 3333, then 3.333, shown as "3:33". The
      // guard avoids dividing by zero.
      avgTimeClock = computeTotalTime(roundTimes) / roundTimes.size() / 1000f;
    }

    Label avgTimeLabel = new Label(format.format(avgTimeClock), GameAssets.instance.skin, "default");
    Label ofLabel = new Label(LocaleManager.instance.getBundle().get("ofLabel"), GameAssets.instance.skin, "default");
    Label roundAmountLabel = new Label(String.valueOf(roundTimes.size()), GameAssets.instance.skin, "default");
    Label roundsLabel = new Label(LocaleManager.instance.getBundle().get("rounds") + ".", GameAssets.instance.skin, "default");

    avgTimeLabel.setFontScale(0.72f);
    ofLabel.setFontScale(0.72f);
    roundAmountLabel.setFontScale(0.72f);
    roundsLabel.setFontScale(0.72f);

    Table avgTable = new Table();
    avgTable.add(hourGlassAvgImage).width(100).height(100).padRight(20);
    avgTable.add(avgTimeLabel);
    avgTable.add(clockImage).padLeft(20);

    table.add(avgTable);
    table.row();
    table.add(ofLabel);
    table.row();
    table.add(roundAmountLabel);
    table.row();
    table.add(roundsLabel);

    return table;
  }

  /**
   * Построение кнопки окончания раунда
   */
  private Table buildOkButton() {
    Table table = new Table();
    table.center().padTop(150);

    // Kept in a field so finishRound can disable and hide it.
    okButton = new TextButton(LocaleManager.instance.getBundle().get("okButton"), GameAssets.instance.skin, "woodButton1");
    okButton.getLabel().setFontScale(0.9f);
    table.add(okButton).width(700).height(220);

    // finishRound disables and hides the button, so this check ignores any later click.
    okButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (!okButton.isDisabled()) {
          super.clicked(event, x, y);
          finishRound();
        }
      }
    });
    return table;
  }

  /**
   * Построение нижней правой стороны декоративного изображения
   */
  private Table buildBottomRightDecor() {
    Table table = new Table();

    table.bottom().right();
    table.padBottom(160).padRight(25);
    image = new Image(GameAssets.instance.backgrounds.border);
    table.add(image).width(400).height(370);
    return table;
  }

  /**
   * Построение статистики рекорда кол-ва решенных раундов
   */
  private Table buildRecordStats() {
    Table table = new Table();

    table.bottom().right();
    table.padBottom(195).padRight(74);
    Label roundsRecordLabel = new Label(LocaleManager.instance.getBundle().get("roundsRecord"), GameAssets.instance.skin, "default");
    // Shows the record as stored when the screen is built, before finishRound may raise it.
    Label recordValueLabel = new Label(String.valueOf(GameSettings.INSTANCE.roundsRecord), GameAssets.instance.skin, "default");
    Label roundsLabel = new Label(LocaleManager.instance.getBundle().get("rounds"), GameAssets.instance.skin, "default");

    roundsRecordLabel.setFontScale(0.72f);
    recordValueLabel.setFontScale(0.72f);
    roundsLabel.setFontScale(0.72f);

    table.add(roundsRecordLabel);
    table.row();
    table.add(recordValueLabel);
    table.row();
    table.add(roundsLabel);

    return table;
  }

  /**
   * Построение верхней правой стороны декоративного изображения
   */
  private Table buildTopRightDecor() {
    Table table = new Table();
    table.top().right();

    image = new Image(GameAssets.instance.backgrounds.border);
    table.add(image).width(700).height(750);
    table.padTop(180 - 150).padRight(30);

    return table;
  }

  /**
   * Построение таблицы с результатами раундов
   */
  private Table buildRoundList() {
    Table table = new Table();
    table.top();
    table.padTop(213 - 150);
    table.padLeft(330);

    Table countTable = new Table();

    // One row per entry, with the time converted from milliseconds to seconds, e.g. 4250 becomes
    // "4:25". Each row is 100 high with 25 padding between rows.
    for (Long roundTime : roundTimes) {
      Table howManyRound = new Table();
      Label time = new Label(format.format(roundTime / 1000.0d), GameAssets.instance.skin, "default");
      time.setFontScale(0.82f);
      Image clockImg = new Image(GameAssets.instance.icons.hourGlassIcon);
      clockImg.setScaling(Scaling.fit);
      howManyRound.add(time);
      howManyRound.add(clockImg).width(100).height(100).left().padLeft(20);
      countTable.add(howManyRound).height(100);
      countTable.row().padTop(25);
    }

    // Starts at index 1, so it holds one row fewer than the time column; a list of zero or one
    // entries leaves it empty.
    Table secondTable = new Table();
    if (roundTimes.size() > 1) {
      for (int i = 1; i < roundTimes.size(); i++) {
        Table roundTimeDiff = new Table();
        Image arrowDiff = new Image(GameAssets.instance.icons.circleArrowIcon);
        arrowDiff.setScaling(Scaling.fit);

        // Difference of consecutive entries in seconds, e.g. 9000 after 5000 shows "4:00".
        Label diffText = new Label(format.format((roundTimes.get(i) - roundTimes.get(i - 1)) / 1000.0d), GameAssets.instance.skin, "default");
        diffText.setFontScale(0.55f);
        roundTimeDiff.add(arrowDiff).width(100).height(100);
        roundTimeDiff.add(diffText).left();

        secondTable.add(roundTimeDiff).height(100);
        secondTable.row().padTop(25);
      }
    }

    Table mergedTable = new Table();

    mergedTable.add(countTable).top();
    // Shifted 65 units down and 20 left relative to the time column, so the difference rows are
    // offset from the time rows.
    mergedTable.add(secondTable).top().padTop(150 - 85).padLeft(-20);

    ScrollPane scrollPane = new ScrollPane(mergedTable, GameAssets.instance.skin, "invisibleScrollPane");
    // Horizontal scrolling is off; vertical scrolling stays on.
    scrollPane.setScrollingDisabled(true, false);
    scrollPane.layout();
    // Plays the scroll sound for every event delivered to the pane and marks the event handled by
    // returning true.
    scrollPane.addListener(event -> {
      AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.scrollSound);
      return true;
    });

    table.add(scrollPane).width(640).height(700);
    return table;
  }

  /**
   * Высвобождение памяти stage'ев
   */
  @Override
  public void dispose() {
    // Both stages come from show(). Because hide() calls this, a later show() builds fresh stages.
    stage.dispose();
    backgroundStage.dispose();
  }

  @Override
  public void hide() {
    dispose();
  }

  @Override
  public void pause() {
  }

  /**
   * Построение всех необходимых элементов на экране
   * (созданных до начала render)
   * @param deltaTime замер прошедшего времени с последнего render
   */
  @Override
  public void render(float deltaTime) {
    // Clears the screen to black before both stages draw over it.
    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    // backgroundStage holds only the background; it is drawn first and the main stage draws over it.
    backgroundStage.act(deltaTime);
    backgroundStage.draw();

    stage.act(deltaTime);
    stage.draw();
  }
  @Override
  public void resize(int width, int height) {
    // Passing true re-centres each camera on the 1080x1920 virtual area.
    stage.getViewport().update(width, height, true);
    backgroundStage.getViewport().update(width, height, true);
  }

  @Override
  public void resume() {
  }

  /**
   * Вызов всех необходимых экранных слоев и настройка их элементов
   */
  @Override
  public void show() {
    // StretchViewport maps the fixed 1080x1920 layout onto any window size by stretching it.
    stage = new Stage(new StretchViewport(1080, 1920));
    backgroundStage = new Stage(new StretchViewport(1080, 1920));
    // Only the main stage receives input; backgroundStage holds only the background.
    Gdx.input.setInputProcessor(stage);
    buildLayout();

    // Changes the track only when matchMusic is not already the current track, so that track is
    // not restarted.
    if (AudioManager.INSTANCE.getMusic() != GameAssets.instance.music.matchMusic) {
      AudioManager.INSTANCE.stopMusic();
      AudioManager.INSTANCE.setTrack(GameAssets.instance.music.matchMusic);
    }
  }

  /**
   * Постройка всех расположения всех экранных слоев (и последующего их вызова)
   */
  private void buildLayout() {

    // The window and its DelayedWindow wrapper are added first, so everything added later is drawn
    // over them.
    NoticeWindow window = new NoticeWindow("", GameAssets.instance.skin);

    Table secondBackTable = buildBackground();
    Table frameTable = buildFrameBackground();
    Table thirdBackLayerTable = buildBackdrop();
    Table topRightDecorTable = buildTopRightDecor();
    Table roundListTable = buildRoundList();
    Table bottomLeftDecorTable = buildBottomLeftDecor();
    Table statsTable = buildAverageStats();
    Table recordTable = buildRecordStats();
    Table bottomRightDecor = buildBottomRightDecor();

    Table stageTable = buildResultImage();
    Table buttonsTable = buildOkButton();

    // Removes any earlier actors; actors are then drawn in the order they are added.
    stage.clear();

    DelayedWindow delayedWindow = new DelayedWindow(window);
    stage.addActor(delayedWindow);
    stage.addActor(window);

    Stack topStack = new Stack();
    topStack.setSize(1080, 1920);
    // childrenOnly lets touches reach the tables inside, while the full-screen stack itself never
    // takes them.
    topStack.setTouchable(Touchable.childrenOnly);
    topStack.add(frameTable);
    topStack.add(topRightDecorTable);
    topStack.add(stageTable);

    TopPanel topPanel = new TopPanel();
    stage.addActor(topPanel);

    Stack bottomStack = new Stack();
    bottomStack.setSize(1080, 1920);
    bottomStack.setTouchable(Touchable.childrenOnly);
    bottomStack.add(thirdBackLayerTable);
    bottomStack.add(bottomLeftDecorTable);
    bottomStack.add(statsTable);
    bottomStack.add(bottomRightDecor);
    bottomStack.add(recordTable);

    BottomPanel bottomPanel = new BottomPanel();
    stage.addActor(bottomPanel);

    Stack buttonStack = new Stack();
    buttonStack.setSize(1080, 1920);
    buttonStack.add(buttonsTable);

    EntrancePanel entrancePanel = new EntrancePanel(buttonStack, 1);
    stage.addActor(entrancePanel);

    // Added after entrancePanel, so the button is drawn above it.
    stage.addActor(buttonStack);

    Stack listStack = new Stack();
    listStack.setSize(1080, 1920);
    listStack.add(roundListTable);
    stage.addActor(listStack);

    topPanel.addStack(topStack);
    topPanel.addStack(listStack);

    Stack decoratorBack = new Stack();
    decoratorBack.setSize(1080, 1920);
    stage.addActor(decoratorBack);
    bottomPanel.addStack(bottomStack);
    bottomPanel.addStack(decoratorBack);

    backgroundStage.clear();

    Stack backStack = new Stack();
    backStack.setSize(1080, 1920);
    backgroundStage.addActor(backStack);
    backStack.add(secondBackTable);

    AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.matchEndSound);

    topPanel.slideIn();
    bottomPanel.slideIn();

    // With no rounds the screen finishes at once, without waiting for OK.
    if(roundTimes.size() <= 0) finishRound();
  }

  /**
   * Окончания раунда
   */
  private void finishRound() {
    AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);

    int roundTimesSize = roundTimes.size();
    // The record only rises; a count equal to or below it leaves the stored value alone.
    // savePreferences writes every setting, not just the record.
    if (roundTimesSize > GameSettings.INSTANCE.roundsRecord) {
      GameSettings.INSTANCE.roundsRecord = roundTimes.size();
      GameSettings.INSTANCE.savePreferences();
    }

    okButton.setDisabled(true);
    okButton.setVisible(false);

    // Subscribing first means update receives a notification even if AdManager sends it during
    // tryShowInterstitial.
    AdManager.instance.subscribe(this);
    AdManager.instance.tryShowInterstitial();
  }

  /**
   * Уведомление от AdManager: переход к новой тренировочной игре
   */
  @Override
  public void update(Observable o, Object arg) {
    // Unsubscribing stops later AdManager notifications from starting another match. The screen
    // switch is posted through postRunnable so it runs on the render thread.
    AdManager.instance.unsubscribe(this);
    Gdx.app.postRunnable(() -> game.setScreen(new MatchScreen(game, GameMode.Training)));
  }
}
