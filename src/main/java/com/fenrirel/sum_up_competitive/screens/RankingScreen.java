/*
 * Shows a scrollable leaderboard fetched from ServerConnection in blocks and grown at either end
 * when the list reaches its top or bottom edge. blocks keeps the loaded RankingBlocks in display
 * order, and blockIndices records which indices are already present so a block is never added
 * twice. Each time a block is added, refreshRankList() rebuilds every row from blocks,
 * highlighting rows whose name matches the logged-in profile. The screen observes the connection
 * from show() until the back button or a "loggedOut" command removes it. Logging out returns to
 * the main menu with true instead of false.
 */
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
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.model.MedalCount;
import com.fenrirel.sum_up_competitive.model.RankingBlock;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public class RankingScreen extends BaseScreen implements Observer
{
    /**
     * Stepped by one before each fetch and stepped back when the fetch returns null.
     */
    private int currentBlockIndex;
    private LinkedList<RankingBlock> blocks;
    private LinkedList<Integer> blockIndices;
    private Stage stage;
    private Stage backgroundStage;
    private Table rankTable;
    private Image background;
    private ScrollPane scrollPane;
    private TextButton backButton;
    private TopPanel slidePanel;
    private BottomPanel overlayPanel;

    /**
     * Package-private, so only code in the screens package opens the ranking. Creating it logs the
     * view with AdManager.
     */
    RankingScreen(Game game)
    {
        super(game);
        AdManager.instance.logWatchingRankingList();
    }

    /**
     * Clears and rebuilds every row from blocks. It returns the table's total minimum height minus
     * the height gathered before the player's row, which is the distance from the bottom of the
     * list to the top of that row. With 1050 above the player and 3500 in total it returns 2450.
     * If the player is absent, it returns the full height. Only buildScrollTable uses the value,
     * from its first call.
     */
    private float refreshRankList()
    {
        rankTable.clearChildren();

        float playerFieldHeight = 0;
        for (RankingBlock block: blocks)
        {
            for (RankingBlock.RankEntry player: block.getPlayerRankList())
            {
                Label placeLabel = new Label(player.place, GameAssets.instance.skin);
                Label nameLabel = new Label(player.name, GameAssets.instance.skin);
                Table medalTable = buildMedalTable(player.rank);

                // When several rows carry the player's name, each is highlighted and the height
                // before the last one is kept.
                if (nameLabel.textEquals(ServerConnection.getInstance().profile.getName()))
                {
                    placeLabel = new Label(player.place, GameAssets.instance.skin, "highlight");
                    nameLabel = new Label(player.name, GameAssets.instance.skin, "highlight");
                    // Measured before this row is added, so it covers only the rows above the
                    // player.
                    playerFieldHeight = rankTable.getMinHeight();
                }

                // Both scales shrink linearly with the unscaled text width. A place 100 wide gives
                // about 0.53, and a name 1000 wide gives about 0.56.
                placeLabel.setFontScale(-0.0006550218f * placeLabel.getWidth() + 0.59978163f);
                nameLabel.setFontScale(-0.0001482326f * nameLabel.getWidth() + 0.71037626f);

                Table playerTable = new Table(GameAssets.instance.skin);
                playerTable.setBackground("scrollTableBackground");
                Table nameTable = new Table();
                nameTable.left().padLeft(10);
                nameTable.add(placeLabel).width(135);
                nameTable.add(nameLabel).width(850);
                playerTable.add(nameTable).width(950);
                playerTable.row();
                playerTable.add(medalTable);
                // Fixing the row at 980x300 keeps every entry the same height, whatever its medal
                // rows hold.
                rankTable.add(playerTable).minWidth(980).maxWidth(980).minHeight(300).maxHeight(300);
                rankTable.row().padTop(50);

            }
        }
        return rankTable.getMinHeight() - playerFieldHeight;
    }

    /**
     * Parses the medal JSON carried in the entry's rank field. Unlike the statistics screen, it
     * always breaks after six shown types: with 8 types, six go on the first row and two on the
     * second. An empty string, null or zero types yields an empty table.
     */
    private Table buildMedalTable(String medalList)
    {
        Json parser = new Json();
        Table medalTable = new Table();
        int differentMedals;
        int medalCount;
        Table MedalTypeTable;
        if (medalList == null || medalList.isEmpty())
        {
            return medalTable;
        }
        MedalCount medals = parser.fromJson(MedalCount.class, medalList);
        differentMedals = medals.getNumberOfDifferentMedalTypes();
        boolean rowBroke = false;
        int printedMedals = 0;
        if (differentMedals <= 0)
        {
            return medalTable;
        }
        for (int i = 0; i < 12; i++)
        {
            medalCount = medals.getAmountOfMedalOfType(i);
            if (medalCount > 0)
            {
                MedalTypeTable = new Table();
                Label medalAmountLabel = new Label(String.valueOf(medalCount), GameAssets.instance.skin, "default");
                medalAmountLabel.setFontScale(0.48f);
                MedalTypeTable.add(medalAmountLabel).padRight(3);
                MedalTypeTable.add(PlayerStatsScreen.medalImage(i)).width(70).height(70);
                medalTable.add(MedalTypeTable).width(160);
                printedMedals++;
            }
            if (!rowBroke && printedMedals >= 6)
            {
                medalTable.row().padTop(5);
                rowBroke = true;
            }
        }
        return medalTable;
    }

    /**
     * backButton is null until buildBackButton() runs, so this is safe to call from update() at
     * any time.
     */
    private void setBackDisabled(boolean disabled)
    {
        if (backButton != null)
        {
            backButton.setDisabled(disabled);
        }
    }

    /**
     * The board lives in the foreground stack, behind the scroll pane, not in the background
     * stage.
     */
    private Table buildBottomFrame()
    {
        Table bottomFrame = new Table();
        bottomFrame.add(new Image(GameAssets.instance.backgrounds.woodBoard)).width(1050).height(1700).padBottom(230);
        return bottomFrame;
    }

    private Table buildBottomPanelFrame()
    {
        Table resultFrame = new Table();
        background = new Image(GameAssets.instance.resultBackgrounds.splitResultBottom);
        resultFrame.add(background).width(1080).height(1920);
        return resultFrame;
    }

    private Table buildBackgroundFrame()
    {
        Table backgroundFrame = new Table();
        background = new Image(GameAssets.instance.backgrounds.stdBackground);
        backgroundFrame.add(background).width(1080).height(1920);
        return backgroundFrame;
    }

    private Table buildTopPanelFrame()
    {
        Table resultFrame2 = new Table();
        background = new Image(GameAssets.instance.resultBackgrounds.splitResultTop);
        resultFrame2.add(background).width(1080).height(1920);
        return resultFrame2;
    }

    /**
     * Smaller than the statistics screen's button, with woodButton2 styling and a 0.8 label scale.
     */
    private Table buildBackButton()
    {
        Table leftPlayTable = new Table();

        leftPlayTable.bottom().padBottom(20);
        backButton = new TextButton((LocaleManager.instance.getBundle().get("backButton")), GameAssets.instance.skin,
            "woodButton2");
        backButton.getLabel().setFontScale(0.8f);
        leftPlayTable.add(backButton).width(500).height(200).padLeft(5);

        backButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (!backButton.isDisabled())
                {
                    super.clicked(event, x, y);
                    goBack();
                }
            }
        });
        return leftPlayTable;
    }

    /**
     * Loads the starting block and, if its index allows, up to two earlier blocks placed before
     * it. With a starting index of 3, blocks 2 and 1 are fetched, and currentBlockIndex ends at 1.
     * The initial scroll value is taken before the earlier blocks are prepended. It still points
     * at the player, because scrollTo counts y from the bottom and rows added above do not change
     * that distance.
     */
    private Table buildScrollTable()
    {
        Table offtable = new Table();
        rankTable = new Table();
        rankTable.pad(0, 0, 0, 8);
        // -1 requests the starting block, whose own index then seeds currentBlockIndex. If the
        // result is null, the list stays empty until an edge event loads a block.
        RankingBlock initialBlock = ServerConnection.getInstance().fetchRankingBlock(-1);
        float initialScroll = 0;
        blocks = new LinkedList<>();
        blockIndices = new LinkedList<>();
        if (initialBlock != null)
        {
            blockIndices.add(initialBlock.getBlockIndex());
            blocks.add(initialBlock);
            currentBlockIndex = initialBlock.getBlockIndex();
            initialScroll = refreshRankList();
            // Index 0 has nothing before it, so no earlier fetch is tried.
            if (currentBlockIndex > 0)
            {
                currentBlockIndex--;
                RankingBlock block = ServerConnection.getInstance().fetchRankingBlock(currentBlockIndex);
                if (block != null)
                {
                    // A block whose index is already listed is not added again, so rows are never
                    // duplicated.
                    if (!blockIndices.contains(block.getBlockIndex()))
                    {
                        blockIndices.add(block.getBlockIndex());
                        blocks.add(0, block);
                        refreshRankList();
                    }
                }
                else
                {
                    // Stepping back after a null result leaves currentBlockIndex at the last index
                    // that loaded.
                    currentBlockIndex++;
                }
            }
            if (currentBlockIndex > 0)
            {
                currentBlockIndex--;
                RankingBlock block = ServerConnection.getInstance().fetchRankingBlock(currentBlockIndex);
                if (block != null)
                {
                    if (!blockIndices.contains(block.getBlockIndex()))
                    {
                        blockIndices.add(block.getBlockIndex());
                        blocks.add(0, block);
                        refreshRankList();
                    }
                }
                else
                {
                    currentBlockIndex++;
                }
            }
        }


        scrollPane = new ScrollPane(rankTable, GameAssets.instance.skin, "invisibleScrollPane");
        // Horizontal scrolling is off; only vertical scrolling moves the list.
        scrollPane.setScrollingDisabled(true, false);
        // Laying out first gives the pane its content size, so scrollTo can place the player's
        // row.
        scrollPane.layout();
        scrollPane.scrollTo(0, initialScroll, 0, 0);
        // The pane is 1300 wide, wider than the 1080 virtual stage; the offtable centres it.
        offtable.add(scrollPane).width(1300).height(1530);

        // Loads the next or previous ranking block when the list reaches its bottom or top edge
        scrollPane.addListener(event -> {
            if (ServerConnection.getInstance().isLoggedIn())
            {
                AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.scrollSound);
                if (scrollPane.isBottomEdge())
                {
                    boolean containsBlock = false;
                    // At the bottom edge the next index is requested, and the new block is
                    // appended after the loaded ones.
                    currentBlockIndex++;
                    RankingBlock block = ServerConnection.getInstance().fetchRankingBlock(currentBlockIndex);
                    if (block != null)
                    {
                        containsBlock = blockIndices.contains(block.getBlockIndex());
                        if (containsBlock)
                        {
                            return false;
                        }
                        else
                        {
                            blockIndices.add(block.getBlockIndex());
                            blocks.add(block);
                            refreshRankList();
                        }
                    }
                    else
                    {
                        // A null result means there is no next block, so the index goes back.
                        currentBlockIndex--;
                    }
                }
                else if (scrollPane.isTopEdge() && currentBlockIndex > 0)
                {
                    currentBlockIndex--;
                    RankingBlock block = ServerConnection.getInstance().fetchRankingBlock(currentBlockIndex);
                    if (block != null)
                    {
                        if (blockIndices.contains(block.getBlockIndex()))
                        {
                            return false;
                        }
                        else
                        {
                            blockIndices.add(block.getBlockIndex());
                            // The earlier block goes to the front, so the list keeps rank order.
                            blocks.add(0, block);
                            refreshRankList();
                        }
                    }
                    else
                    {
                        currentBlockIndex++;
                    }
                }
            }
            return false;
        });
        offtable.padBottom(40);
        return offtable;
    }


    /**
     * The observer is removed first, so a later "loggedOut" cannot schedule a second screen
     * switch.
     */
    private void goBack()
    {
        ServerConnection.getInstance().removeObserver(this);
        setBackDisabled(true);
        slidePanel.slideIn();
        overlayPanel.slideIn();
        Timer.schedule(new Timer.Task()
        {
            @Override
            public void run()
            {
                game.setScreen(new MainMenuScreen(game, false));
            }
        }, 0.5f);
    }

    private void rebuildLayout()
    {
        Table backgroundFrame = buildBackgroundFrame();
        Table bottomTable = buildBottomFrame();
        // The 215 bottom padding keeps the scroll pane clear of the back button that sits in the
        // same stack.
        Table scrollTable = buildScrollTable().pad(0, 0, 215, 0);
        Table backBtnTable = buildBackButton();
        Table topPanelFrame = buildTopPanelFrame();
        Table bottomPanelFrame = buildBottomPanelFrame();

        // Clearing before adding keeps a repeated call from stacking copies of the layout.
        stage.clear();

        Stack frame1 = new Stack();
        stage.addActor(frame1);
        frame1.setSize(1080, 1920);
        frame1.add(bottomTable);
        frame1.add(scrollTable);
        frame1.add(backBtnTable);

        Stack frame2 = new Stack();
        frame2.setSize(1080, 1920);
        frame2.add(bottomPanelFrame);
        overlayPanel = new BottomPanel();
        overlayPanel.addStack(frame2);
        stage.addActor(overlayPanel);
        overlayPanel.slideOut();

        Stack overlay = new Stack();
        overlay.setSize(1080, 1920);
        overlay.add(topPanelFrame);
        slidePanel = new TopPanel();
        slidePanel.addStack(overlay);
        stage.addActor(slidePanel);
        slidePanel.slideOut();

        // Only the backdrop goes here; the board and the list are in the foreground stage.
        backgroundStage.clear();
        Stack mainStack = new Stack();
        mainStack.setSize(1080, 1920);
        backgroundStage.addActor(mainStack);
        mainStack.add(backgroundFrame);
    }

    /**
     * blocks and blockIndices are created in buildScrollTable(), so they can still be null if the
     * layout was never built.
     */
    @Override
    public void dispose()
    {
        stage.dispose();
        backgroundStage.dispose();
        if (blocks != null)
        {
            blocks.clear();
        }
        if (blockIndices != null)
        {
            blockIndices.clear();
        }
    }

    @Override
    public void hide()
    {
        dispose();
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void render(float delta)
    {
        // The background stage is drawn first so the list and panels appear over it.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        backgroundStage.act(delta);
        backgroundStage.draw();
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height)
    {
        // Both viewports keep the 1080x1920 virtual size; true recentres the camera.
        stage.getViewport().update(width, height, true);
        backgroundStage.getViewport().update(width, height, true);
    }

    @Override
    public void resume()
    {

    }

    @Override
    public void show()
    {
        Gdx.input.setCatchBackKey(true);
        stage = new Stage(new StretchViewport(1080f, 1920f));
        backgroundStage = new Stage(new StretchViewport(1080f, 1920f));
        // Only the foreground stage gets input, which includes the scroll pane and the back
        // button.
        Gdx.input.setInputProcessor(stage);
        rebuildLayout();
        // Registered after rebuildLayout(), so the panels usually exist by the time update() runs.
        ServerConnection.getInstance().addObserver(this);
    }

    /**
     * arg must be a Command, or the cast throws. Any identifier other than "loggedOut" is ignored.
     * On logout the screen stops observing, locks the back button, slides the panels in and, after
     * 0.5 seconds, opens the main menu with true.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        switch (((Command) arg).getIdentifier())
        {
        case "loggedOut":
            ServerConnection.getInstance().removeObserver(this);
            setBackDisabled(true);

            // The panels are guarded here because a command can arrive before the layout has built
            // them.
            if (slidePanel != null && overlayPanel != null)
            {
                slidePanel.slideIn();
                overlayPanel.slideIn();
            }
            Timer.schedule(new Timer.Task()
            {
                @Override
                public void run()
                {
                    game.setScreen(new MainMenuScreen(game, true));
                }
            }, 0.5f);
        }
    }
}
