package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.dialogs.TutorialWindow2;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.model.RankingBlock;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

/**
 * Ranking screen shows the ranking list of the players, which is loaded in blocks from the server.
 */
public class RankingScreen3 extends BaseScreen implements Observer {

    /**
     * Creates the RankingScreen3.
     *
     * @param game
     *            the Game, which uses the RankingScreen3
     */
    RankingScreen3(Game game) {
        // The banner is requested when the screen object is created, before show has built any
        // stage.
        super(game);

        // show banner advertisement
        AdManager.instance.logWatchingSeasonList();
    }

    private Stage uiStage;
    private Stage backgroundStage;

    // list elements
    private LinkedList<RankingBlock> loadedBlocks; // keep the loaded ranking blocks until the screen is rebuilt
    /**
     * loadedBlocks stays sorted by block index, because older blocks are inserted at the front and
     * newer ones appended. loadedBlockIndexes keeps the same indexes in load order and serves only
     * as a duplicate check.
     */
    private LinkedList<Integer> loadedBlockIndexes; // keep the loaded ranking block indexes until the screen is rebuild

    // internal variables
    private int blockIndex;

    // ui elements
    private Table rankingTable;
    private Image backgroundImage;
    private ScrollPane rankingScrollPane;
    private TextButton backButton;
    private TextButton medalsButton;

    // slide overlays
    private TopPanel topOverlay;
    private BottomPanel bottomOverlay;

    /**
     * Rebuilds the actual list rows in rankingTable from the loaded ranking blocks to be visible in the ScrollPane.
     * Returns the scroll position to show the own ranking list row, or the height of the whole list, if the player
     * is not in the loaded list.
     *
     * @return the scroll position of the own ranking list row
     */
    private float rebuildRankingRows() {
        // Every call rebuilds all rows from every loaded block, so the work grows with each block
        // added. Rows are never patched in place.
        rankingTable.clearChildren();

        // Stays 0 when no entry matches the player's name. The return value is then the full list
        // height, which scrolls to the top of the list.
        float normalScrollY = 0;

        // put the blocks together again
        for (RankingBlock rankingBlock : loadedBlocks) {
            // create Labels to show the ranking list
            for (RankingBlock.RankEntry rankEntry : rankingBlock.getPlayerRankList()) {

                Label rankingPlaceLabel = new Label(rankEntry.place, GameAssets.instance.skin);
                Label rankingNameLabel = new Label(rankEntry.name, GameAssets.instance.skin);
                Label rankingRankLabel = new Label(rankEntry.rank, GameAssets.instance.skin);

                // The own row is found by name text only. If the name occurs more than once, the
                // last match sets the scroll target.
                if (rankingNameLabel.textEquals(ServerConnection.getInstance().profile.getName())) {

                    rankingPlaceLabel = new Label(rankEntry.place, GameAssets.instance.skin, "highlight");
                    rankingNameLabel = new Label(rankEntry.name, GameAssets.instance.skin, "highlight");
                    rankingRankLabel = new Label(rankEntry.rank, GameAssets.instance.skin, "highlight");

                    // Read before this row is added, so it is the height of all rows above the own
                    // row.
                    normalScrollY = rankingTable.getMinHeight();
                }

                // Each scale shrinks as the label's width at scale 1 (its size right after
                // construction) grows. For the rank label, width 100 gives 0.65 - 100 ×
                // 0.0007142857 ≈ 0.579.
                rankingPlaceLabel.setFontScale(0.59978163f + (rankingPlaceLabel.getWidth() * -0.0006550218f));
                rankingNameLabel.setFontScale(0.7151653f + (rankingNameLabel.getWidth() * -0.00021664766f));
                rankingRankLabel.setFontScale(0.65f + (rankingRankLabel.getWidth() * -0.0007142857f));

                Table rankingRow = new Table(GameAssets.instance.skin);
                rankingRow.setBackground("scrollTableBackground");

                Table rankingElementTable = new Table();

                rankingElementTable.add(rankingRankLabel);
                // The rank text must parse as an integer. Otherwise Integer.valueOf throws
                // NumberFormatException and the whole rebuild stops.
                rankingElementTable.add(ResultScreen2.rankImage(Integer.valueOf(rankingRankLabel.getText().toString()))).width(65).height(65).padLeft(5);

                rankingRow.add(rankingPlaceLabel).width(125).padLeft(10);
                rankingRow.add(rankingNameLabel).width(625);
                rankingRow.add(rankingElementTable).width(195).padRight(10);

                // Rows are fixed at 990×130. With the top padding of 30 on each following row,
                // every row after the first adds 160 to the table height.
                rankingTable.add(rankingRow).minWidth(990).maxWidth(990).minHeight(130).maxHeight(130);
                // row() closes the current row. The padding applies to the cells of the next row,
                // so the first row has none.
                rankingTable.row().padTop(30);
            }
        }
        // ScrollPane y grows upward, so this turns the distance from the top into the own row's
        // top edge measured from the bottom. Example: 10 rows with the own row fourth gives 1570 -
        // 450 = 1120.
        return rankingTable.getMinHeight() - normalScrollY;
    }

    /**
     * Disables or enables the buttons on this screen.
     *
     * @param disabled
     *            whether the buttons should be disabled or enabled
     */
    private void setButtonsDisabled(boolean disabled) {

        // The null checks allow calls before buildNavigationButtons has created the buttons.
        if (backButton != null) {
            backButton.setDisabled(disabled);
        }

        if (medalsButton != null) {
            medalsButton.setDisabled(disabled);
        }
    }

    /**
     * Builds the background Table with bottom frame.
     *
     * @return background Table with bottom frame
     */
    private Table buildBottomBackground() {

        Table background = new Table();

        background.add(new Image(GameAssets.instance.backgrounds.woodBoard)).width(1050).height(1700).padBottom(230);

        return background;
    }

    /**
     * Builds the background Table with top frame.
     *
     * @return background Table with top frame
     */
    private Table buildBottomFrameBackground() {

        Table background = new Table();

        // Each build method overwrites backgroundImage, so the field ends up holding the image of
        // the one that ran last.
        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultBottom);

        background.add(backgroundImage).width(1080).height(1920);

        return background;
    }

    /**
     * Builds the background Table with middle frame.
     *
     * @return background Table with middle frame
     */
    private Table buildMiddleBackground() {

        Table background = new Table();

        backgroundImage = new Image(GameAssets.instance.backgrounds.stdBackground);

        background.add(backgroundImage).width(1080).height(1920);

        return background;
    }

    /**
     * Builds the background Table with frame.
     *
     * @return background Table with frame
     */
    private Table buildTopFrameBackground() {

        Table background = new Table();

        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultTop);

        background.add(backgroundImage).width(1080).height(1920);

        return background;
    }

    /**
     * Builds the Table with buttons to go back or to the medals screen.
     *
     * @return Table with the navigation buttons to add to the stage
     */
    private Table buildNavigationButtons() {

        Table navigationButtons = new Table();
        navigationButtons.bottom().padBottom(20);

        // medalsButton
        medalsButton = new TextButton(LocaleManager.instance.getBundle().get("medalsButton"), GameAssets.instance.skin, "woodButton1");
        medalsButton.getLabel().setFontScale(0.8f);
        navigationButtons.add(medalsButton).width(500).height(200).padRight(5);
        medalsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // prevent double click on button
                if (!medalsButton.isDisabled()) {
                    super.clicked(event, x, y);

                    // goToMedals disables both buttons first, so the check above rejects further
                    // clicks during the 0.5 s transition.
                    goToMedals();
                }
            }
        });

        // backButton
        backButton = new TextButton(LocaleManager.instance.getBundle().get("backButton"), GameAssets.instance.skin, "woodButton2");
        backButton.getLabel().setFontScale(0.8f);
        navigationButtons.add(backButton).width(500).height(200).padLeft(5);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // prevent double click on button
                if (!backButton.isDisabled()) {
                    super.clicked(event, x, y);

                    goBack();
                }
            }
        });

        return navigationButtons;
    }

    /**
     * Builds the Table, which contains the ranking list in a Scrollpane.
     *
     * @return Table with rating points of the top players
     */
    private Table buildRankingList() {
        Table rankingContainerTable = new Table();

        rankingTable = new Table();
        rankingTable.pad(0, 0, 0, 5);

        // load ranking blocks from server
        RankingBlock actualRankingBlock = ServerConnection.getInstance().fetchSeasonListBlock(-1);

        float normalScrollY = 0;

        // create lists for blocks and blocks indexes; they stay empty until a block is loaded
        loadedBlocks = new LinkedList<>();
        loadedBlockIndexes = new LinkedList<>();

        // show the list only, if the ranking blocks are loaded
        if (actualRankingBlock != null) {

            // add actual ranking block
            // Index -1 names no block, so the index the block reports is what seeds both the
            // duplicate list and blockIndex.
            loadedBlockIndexes.add(actualRankingBlock.getBlockIndex());
            loadedBlocks.add(actualRankingBlock);

            // store actual block index for navigation
            blockIndex = actualRankingBlock.getBlockIndex();

            // show actual ranking
            normalScrollY = this.rebuildRankingRows();

            // add two older blocks
            for (int i = 0; i < 2; i++) {
                // Loads at most two older blocks and never goes below index 0. A failed fetch
                // restores the cursor, and the next pass retries the same index.
                if (blockIndex > 0) {
                    blockIndex -= 1;
                    RankingBlock rankingBlock = ServerConnection.getInstance().fetchSeasonListBlock(blockIndex);

                    if (rankingBlock != null) {
                        if (!loadedBlockIndexes.contains(rankingBlock.getBlockIndex())) {
                            loadedBlockIndexes.add(rankingBlock.getBlockIndex());
                            loadedBlocks.add(0, rankingBlock); // add the older ranking block list at the beginning
                            // Prepending puts rows above the own row and leaves its distance from
                            // the bottom unchanged. That is why normalScrollY from the first
                            // rebuild stays valid and this return value is ignored.
                            this.rebuildRankingRows();
                        }
                    } else {
                        // go back, block was not correct loaded
                        blockIndex += 1;
                    }
                }
            }
        }

        // create the ScrollPane
        rankingScrollPane = new ScrollPane(rankingTable, GameAssets.instance.skin, "invisibleScrollPane");
        // Vertical scrolling only.
        rankingScrollPane.setScrollingDisabled(true, false);

        // scrollTo works from the sizes computed in layout, so the layout must run first.
        rankingScrollPane.layout();
        // set default position to the own player entry
        rankingScrollPane.scrollTo(0, normalScrollY, 0, 0);
        rankingContainerTable.add(rankingScrollPane).width(1300).height(1400);

        // This listener gets every event that reaches the pane, not only scroll input, so the
        // sound and the edge checks run for each one. It always returns false, which leaves the
        // event unhandled.
        rankingScrollPane.addListener((event) -> {

            // for change the ranking block index, player must be logged in to the server
            if (ServerConnection.getInstance().isLoggedIn()) {

                // play list scroll sound
                AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.scrollSound);

                // get next ranking list if next scroll on bottom edge
                if (rankingScrollPane.isBottomEdge()) {
                    // blockIndex is a single cursor for both directions. When the fetched block is
                    // already loaded, the cursor keeps its new value, so repeated edge events step
                    // it past loaded indexes.
                    blockIndex += 1;

                    RankingBlock rankingBlock = ServerConnection.getInstance().fetchSeasonListBlock(blockIndex);

                    // get and show next ranking list
                    if (rankingBlock != null) {
                        // prevent repetitive rebuild if at end of list
                        if (loadedBlockIndexes.contains(rankingBlock.getBlockIndex())) {
                            return false;
                        }

                        loadedBlockIndexes.add(rankingBlock.getBlockIndex());
                        loadedBlocks.add(rankingBlock); // add ranking block to end of the list
                        this.rebuildRankingRows();
                    } else {
                        blockIndex -= 1; // go back if ranking block ist not correct loaded
                    }
                // get previous ranking list if next scroll on top edge
                } else if (rankingScrollPane.isTopEdge() && blockIndex > 0) {
                    // The guard above keeps the cursor at 0 or higher.
                    blockIndex -= 1;

                    // get and show previous ranking list
                    RankingBlock rankingBlock = ServerConnection.getInstance().fetchSeasonListBlock(blockIndex);

                    // get and show previous ranking list
                    if (rankingBlock != null) {
                        // prevent repetitive rebuild if at beginning of list
                        if (loadedBlockIndexes.contains(rankingBlock.getBlockIndex())) {
                            return false;
                        }

                        loadedBlockIndexes.add(rankingBlock.getBlockIndex());
                        loadedBlocks.add(0, rankingBlock); // add ranking block to beginning of the list
                        this.rebuildRankingRows();
                    } else {
                        blockIndex += 1; // go back if ranking block ist not correct loaded
                    }
                }
            }
            return false;
        });
        rankingContainerTable.padBottom(40);
        return rankingContainerTable;
    }

    /**
     * Builds the Table with the header of the ranking list.
     *
     * @return Table with text labels
     */
    private Table buildRankingHeader() {
        Table headerTable = new Table();
        headerTable.top();
        headerTable.padTop(80);

        Table labelTable = new Table();

        Label tableLabelPlace = new Label(LocaleManager.instance.getBundle().get("rankingListPlaceLabel"), GameAssets.instance.skin);
        Label tableLabelName = new Label(LocaleManager.instance.getBundle().get("rankingListNameLabel"), GameAssets.instance.skin);
        Label tableLabelRank = new Label(LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin);

        tableLabelPlace.setFontScale(0.7f);
        tableLabelName.setFontScale(0.7f);
        tableLabelRank.setFontScale(0.7f);

        labelTable.add(tableLabelPlace);
        labelTable.add(tableLabelName).padLeft(100).padRight(100);
        labelTable.add(tableLabelRank);

        headerTable.add(labelTable);

        return headerTable;
    }

    /**
     * Schedules the transition to the main menu screen.
     */
    private void goBack() {

        // unregister from ServerConnection
        ServerConnection.getInstance().removeObserver(this);

        // Unregistering first keeps a logout notification during the transition from scheduling a
        // second screen change. Disabled buttons reject further clicks.
        setButtonsDisabled(true);

        // slide out overlays
        topOverlay.slideIn();
        bottomOverlay.slideIn();

        // schedule transition
        Timer.schedule(new Timer.Task() {

            @Override
            public void run() {
                // Runs 0.5 s later so the overlays have time to move. The screen change then calls
                // hide, which disposes this screen.
                game.setScreen(new MainMenuScreen(game, false));
            }
        }, 0.5f);
    }

    /**
     * Schedules the transition to the medals screen.
     */
    private void goToMedals() {

        // unregister from ServerConnection
        ServerConnection.getInstance().removeObserver(this);

        setButtonsDisabled(true);

        // slide out overlays
        topOverlay.slideIn();
        bottomOverlay.slideIn();

        // schedule transition
        Timer.schedule(new Timer.Task() {

            @Override
            public void run() {
                game.setScreen(new RankingScreen2(game));
            }

        }, 0.5f);
    }

    /**
     * Initializes the layout.
     */
    private void buildLayout() {

        Table middleBackgroundTable = buildMiddleBackground();
        Table bottomBackgroundTable = buildBottomBackground();
        Table rankingListTextTable = buildRankingHeader();
        Table rankingListTable = buildRankingList();
        Table navigationButtonsTable = buildNavigationButtons();
        Table topFrameTable = buildTopFrameBackground();
        Table bottomFrameTable = buildBottomFrameBackground();

        // Actors added later draw above earlier ones: list and buttons first, then the bottom
        // overlay, then the top overlay, then the tutorial window.
        uiStage.clear();

        // add the ranking list and the navigation buttons to the uiStage
        Stack innerFrameStack = new Stack();
        uiStage.addActor(innerFrameStack);
        innerFrameStack.setSize(1080, 1920);

        innerFrameStack.add(bottomBackgroundTable);
        innerFrameStack.add(rankingListTextTable);
        innerFrameStack.add(rankingListTable);
        innerFrameStack.add(navigationButtonsTable);

        // add slide overlay
        Stack bottomOverlayStack = new Stack();
        bottomOverlayStack.setSize(1080, 1920);
        bottomOverlayStack.add(bottomFrameTable);

        bottomOverlay = new BottomPanel();
        bottomOverlay.addStack(bottomOverlayStack);
        uiStage.addActor(bottomOverlay);
        bottomOverlay.slideOut();

        // add slide overlay
        Stack topOverlayStack = new Stack();
        topOverlayStack.setSize(1080, 1920);
        topOverlayStack.add(topFrameTable);

        topOverlay = new TopPanel();
        topOverlay.addStack(topOverlayStack);
        uiStage.addActor(topOverlay);
        topOverlay.slideOut();

        // render draws backgroundStage before uiStage, so this stack always lies behind
        // everything.
        backgroundStage.clear();
        Stack backgroundStack = new Stack();
        backgroundStack.setSize(1080, 1920);
        backgroundStage.addActor(backgroundStack);
        backgroundStack.add(middleBackgroundTable);

        // Below rank 15 the info window is shown over the list. The list is built either way.
        if (ServerConnection.getInstance().profile.getRank() < 15) {
            TutorialWindow2 tutorialWindow2 = new TutorialWindow2("");
            tutorialWindow2.showMessage(LocaleManager.instance.getBundle().get("requiredRankForListInfoText"));
            tutorialWindow2.setVisible(true);
            uiStage.addActor(tutorialWindow2);
        }
    }

    @Override
    public void dispose() {

        // Also reached through hide, so this runs on every screen change.
        uiStage.dispose();
        backgroundStage.dispose();

        // the lists only exist, if a ranking block was loaded
        if (loadedBlocks != null) {
            loadedBlocks.clear();
        }
        if (loadedBlockIndexes != null) {
            loadedBlockIndexes.clear();
        }
    }

    /**
     * Game.setScreen calls hide on the outgoing screen, so the stages are freed here. show creates
     * new ones.
     */
    @Override
    public void hide() {
        // dispose this screen
        dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {

        // Clear the game screen
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // draw background
        backgroundStage.act(delta);
        // Drawn first so the uiStage content covers it.
        backgroundStage.draw();

        // Update and draw the uiStage
        uiStage.act(delta);
        uiStage.draw();
    }

    @Override
    public void resize(int width, int height) {

        // Apply the new screen size to the stages
        uiStage.getViewport().update(width, height, true);

        // true centers the camera on the 1080×1920 world. Both stages need the same size to stay
        // aligned.
        backgroundStage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        // enable the back button listener
        Gdx.input.setCatchBackKey(true);

        // define desired viewport of the screen
        uiStage = new Stage(new StretchViewport(1080, 1920));
        // Both stages use a 1080×1920 StretchViewport, which fills the window without keeping the
        // aspect ratio. All layout numbers are in these units.
        backgroundStage = new Stage(new StretchViewport(1080, 1920));

        // set the uiStage as the input processor
        Gdx.input.setInputProcessor(uiStage);

        // initialize the layout
        buildLayout();

        // register at ServerConnection to be notified on logout
        ServerConnection.getInstance().addObserver(this);
    }

    /**
     * arg must be a Command. Any other type throws ClassCastException, and null fails on
     * getIdentifier.
     */
    @Override
    public void update(Observable o, Object arg) {

        // leave the screen, if the player was logged out
        Command command = (Command) arg;

        switch (command.getIdentifier()) {
            case "loggedOut":

                // unregister from ServerConnection
                ServerConnection.getInstance().removeObserver(this);

                setButtonsDisabled(true);

                // The overlays are null only if a notification arrives before buildLayout has run.
                if (topOverlay != null && bottomOverlay != null) {
                    // slide out overlays
                    topOverlay.slideIn();
                    bottomOverlay.slideIn();
                }

                Timer.schedule(new Timer.Task() {

                    @Override
                    public void run() {
                        // Only this logout path passes true. goBack passes false.
                        game.setScreen(new MainMenuScreen(game, true));
                    }

                }, 0.5f);

                break;

            default:
                // do nothing
        }
    }
}
