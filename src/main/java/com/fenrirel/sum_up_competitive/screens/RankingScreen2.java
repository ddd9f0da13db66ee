/*
 * Shows a list of score ranges, each paired with a rank image, on a wooden board, with a back
 * button that moves on to RankingScreen3. show() creates two 1080x1920 stretch-viewport stages and
 * then calls layoutStages(), which fills them; render() draws the background stage first and the
 * main stage on top. The main stage holds the board, the list and the button, plus a bottom and a
 * top panel that are sent through slideOut() when laid out. leaveScreen() sends both panels
 * through slideIn() and switches screens half a second later.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameConstants;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;

public class RankingScreen2 extends BaseScreen {

  /**
   * Assigned by buildBackground(), buildPanelImage() and buildBackdrop() in turn. After
   * layoutStages() it refers to the last one built, the splitResultBottom image.
   */
  private Image backgroundImage;

  /**
   * Stays null until show(), so resize() and render() need show() to have run first. Only this
   * stage gets input.
   */
  private Stage mainStage;
  private Stage backgroundStage;

  private TopPanel scoreboardPanel;
  private BottomPanel rankingPanel;

  private TextButton backButton;

  /**
   * Each new instance logs one view through AdManager as it is built, whether or not the screen is
   * ever shown.
   */
  public RankingScreen2(Game game) {
    super(game);
    AdManager.instance.logWatchingMedalList();
  }

  private Table buildFrame() {
    Table frameTable = new Table();

    Image board = new Image(GameAssets.instance.backgrounds.woodBoard);
    // The board is 30 units narrower than the 1080 world width, and the 230 bottom padding lifts
    // it above the back button.
    frameTable.add(board).width(1050).height(1700).padBottom(230);
    return frameTable;
  }

  private Table buildBackdrop() {
    Table viewport = new Table();
    backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultBottom);
    viewport.add(backgroundImage).width(1080).height(1920);
    return viewport;
  }

  private Table buildBackground() {
    Table viewport = new Table();
    backgroundImage = new Image(GameAssets.instance.backgrounds.stdBackground);
    viewport.add(backgroundImage).width(1080).height(1920);
    return viewport;
  }

  private Table buildPanelImage() {
    Table viewport = new Table();
    backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultTop);
    viewport.add(backgroundImage).width(1080).height(1920);
    return viewport;
  }

  private Table buildBackButton() {
    Table buttonTable = new Table();
    // Keeps the button at the bottom of the full-size stack cell, 20 units above the edge.
    buttonTable.bottom().padBottom(20);

    backButton = new TextButton(LocaleManager.instance.getBundle().get("backButton"), GameAssets.instance.skin, "woodButton1");
    backButton.getLabel().setFontScale(0.8f);
    buttonTable.add(backButton).width(500).height(200).padLeft(5);
    backButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // leaveScreen() disables the button first, so taps during the half-second delay before the
        // screen switch are ignored here and cannot schedule a second switch.
        if (!backButton.isDisabled()) {
          super.clicked(event, x, y);
          leaveScreen();
        }
      }
    });

    return buttonTable;
  }

  private Table buildRankingTable() {
    Table listTable = new Table();
    // Lifts the list into the board area, clear of the button row.
    listTable.padBottom(270);


    // Rows run from the highest boundaries to the lowest. Each row shows a pair of entries: the
    // row with rank06Region shows rankBoundaries[8] - rankBoundaries[9]. The top row uses only index
    // 22 and is open-ended with "MAX". rankBoundaries needs at least 23 entries.
    Label lowestRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[22]) + " - MAX " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);
    // Every range label has the form "low - high " plus the localized rank word, and reads its
    // bounds from an even index and the odd index after it.
    Label nineRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[20]) + " - " + String.valueOf(GameConstants.rankBoundaries[21]) + " " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);
    Label eightRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[18]) + " - " + String.valueOf(GameConstants.rankBoundaries[19]) + " " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);
    Label sevenRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[16]) + " - " + String.valueOf(GameConstants.rankBoundaries[17]) + " " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);
    Label sixRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[14]) + " - " + String.valueOf(GameConstants.rankBoundaries[15]) + " " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);
    Label fiveRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[12]) + " - " + String.valueOf(GameConstants.rankBoundaries[13]) + " " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);
    Label fourRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[10]) + " - " + String.valueOf(GameConstants.rankBoundaries[11]) + " " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);
    Label threeRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[8]) + " - " + String.valueOf(GameConstants.rankBoundaries[9]) + " " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);
    Label twoRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[6]) + " - " + String.valueOf(GameConstants.rankBoundaries[7]) + " " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);
    Label oneRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[4]) + " - " + String.valueOf(GameConstants.rankBoundaries[5]) + " " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);
    Label sRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[2]) + " - " + String.valueOf(GameConstants.rankBoundaries[3]) + " " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);
    Label superRankLabel = new Label(String.valueOf(GameConstants.rankBoundaries[0]) + " - " + String.valueOf(GameConstants.rankBoundaries[1]) + " " + LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);

    // All twelve labels share one scale, so the two-column rows line up at the same text size.
    lowestRankLabel.setFontScale(0.59f);
    nineRankLabel.setFontScale(0.59f);
    eightRankLabel.setFontScale(0.59f);
    sevenRankLabel.setFontScale(0.59f);
    sixRankLabel.setFontScale(0.59f);
    fiveRankLabel.setFontScale(0.59f);
    fourRankLabel.setFontScale(0.59f);
    threeRankLabel.setFontScale(0.59f);
    twoRankLabel.setFontScale(0.59f);
    oneRankLabel.setFontScale(0.59f);
    sRankLabel.setFontScale(0.59f);
    superRankLabel.setFontScale(0.59f);

    // Row order matches the label order above: rank13Region pairs with index 22, and rank02Region pairs
    // with indices 0 and 1.
    listTable.add(lowestRankLabel).padRight(50);
    // Each image is fixed at 130x130, and padRight(50) on the label sets the gap between label and
    // image.
    listTable.add(new Image(GameAssets.instance.ranks.rank13Region)).width(130).height(130);
    listTable.row();
    listTable.add(nineRankLabel).padRight(50);
    listTable.add(new Image(GameAssets.instance.ranks.rank12Region)).width(130).height(130);
    listTable.row();
    listTable.add(eightRankLabel).padRight(50);
    listTable.add(new Image(GameAssets.instance.ranks.rank11Region)).width(130).height(130);
    listTable.row();
    listTable.add(sevenRankLabel).padRight(50);
    listTable.add(new Image(GameAssets.instance.ranks.rank10Region)).width(130).height(130);
    listTable.row();
    listTable.add(sixRankLabel).padRight(50);
    listTable.add(new Image(GameAssets.instance.ranks.rank09Region)).width(130).height(130);
    listTable.row();
    listTable.add(fiveRankLabel).padRight(50);
    listTable.add(new Image(GameAssets.instance.ranks.rank08Region)).width(130).height(130);
    listTable.row();
    listTable.add(fourRankLabel).padRight(50);
    listTable.add(new Image(GameAssets.instance.ranks.rank07Region)).width(130).height(130);
    listTable.row();
    listTable.add(threeRankLabel).padRight(50);
    listTable.add(new Image(GameAssets.instance.ranks.rank06Region)).width(130).height(130);
    listTable.row();
    listTable.add(twoRankLabel).padRight(50);
    listTable.add(new Image(GameAssets.instance.ranks.rank05Region)).width(130).height(130);
    listTable.row();
    listTable.add(oneRankLabel).padRight(50);
    listTable.add(new Image(GameAssets.instance.ranks.rank04Region)).width(130).height(130);
    listTable.row();
    listTable.add(sRankLabel).padRight(50);
    listTable.add(new Image(GameAssets.instance.ranks.rank03Region)).width(130).height(130);
    listTable.row();
    listTable.add(superRankLabel).padRight(50);
    listTable.add(new Image(GameAssets.instance.ranks.rank02Region)).width(130).height(130);

    return listTable;
  }

  private void leaveScreen() {
    // The button is disabled before anything else, so the button's listener ignores later clicks.
    backButton.setDisabled(true);
    scoreboardPanel.slideIn();
    rankingPanel.slideIn();
    // The 0.5 second delay gives both panels time to slide before the switch. setScreen calls
    // hide() on this screen, which disposes both stages.
    Timer.schedule(new Timer.Task() {
      @Override
      public void run() {
        game.setScreen(new RankingScreen3(game));
      }
    }, 0.5f);
  }

  private void layoutStages() {
    // Each build method makes new actors, and the three image builders each reassign
    // backgroundImage.
    Table backgroundTable = buildBackground();
    Table boardForeground = buildFrame();
    Table listTable = buildRankingTable();
    Table buttonsTable = buildBackButton();
    Table scoreboardBackground = buildPanelImage();
    Table rankingBackground = buildBackdrop();

    // Clearing first means a repeated call replaces the actors and does not pile a second copy on
    // top.
    mainStage.clear();

    Stack mainStack = new Stack();
    mainStage.addActor(mainStack);
    // Each stack is given the full 1080x1920 world size, so the tables inside it center and align
    // against the whole screen.
    mainStack.setSize(1080, 1920);
    mainStack.add(boardForeground);
    mainStack.add(listTable);
    mainStack.add(buttonsTable);

    // The panels go onto the main stage after mainStack, so they draw over the board, the list and
    // the button.
    Stack rankingStack = new Stack();
    rankingStack.setSize(1080, 1920);
    rankingStack.add(rankingBackground);
    rankingPanel = new BottomPanel();
    rankingPanel.addStack(rankingStack);
    mainStage.addActor(rankingPanel);
    // Called right after the panel goes onto the stage, so the screen opens with the panel in its
    // slid-out state. leaveScreen() later calls slideIn() on it.
    rankingPanel.slideOut();


    // Added last, so the top panel draws above everything else on the main stage.
    Stack scoreboardStack = new Stack();
    scoreboardStack.setSize(1080, 1920);
    scoreboardStack.add(scoreboardBackground);
    scoreboardPanel = new TopPanel();
    scoreboardPanel.addStack(scoreboardStack);
    mainStage.addActor(scoreboardPanel);
    scoreboardPanel.slideOut();

    // The background stage is never given input, so its image cannot be clicked.
    backgroundStage.clear();
    Stack backgroundStack = new Stack();
    backgroundStack.setSize(1080, 1920);
    backgroundStage.addActor(backgroundStack);
    backgroundStack.add(backgroundTable);

  }

  @Override
  public void dispose() {
    // Both stages are created in show(), so disposing both here leaves nothing built by this
    // screen undisposed. A later show() builds new ones.
    mainStage.dispose();
    backgroundStage.dispose();
  }

  @Override
  public void hide() {
    // Disposing on hide means the stages never outlive the screen switch done in leaveScreen().
    dispose();
  }

  @Override
  public void pause() {

  }

  @Override
  public void render(float delta) {
    // Only the color buffer is cleared. Both stages then draw over it each frame.
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    // Background first, main second: the later draw ends up on top.
    backgroundStage.act(delta);
    backgroundStage.draw();
    mainStage.act(delta);
    mainStage.draw();
  }

  @Override
  public void resize(int width, int height) {
    // Passing true re-centers each camera on the 1080x1920 world. StretchViewport scales that
    // world to any window size without bars, so the aspect ratio may be distorted.
    mainStage.getViewport().update(width, height, true);
    backgroundStage.getViewport().update(width, height, true);
  }

  @Override
  public void resume() {

  }

  @Override
  public void show() {
    // Catching the back key stops the Android back button from doing its default action while this
    // screen is up.
    Gdx.input.setCatchBackKey(true);
    mainStage = new Stage(new StretchViewport(1080f, 1920f));
    backgroundStage = new Stage(new StretchViewport(1080f, 1920f));
    // Only mainStage gets input, which is what lets the back button receive clicks.
    Gdx.input.setInputProcessor(mainStage);
    layoutStages();
  }
}
