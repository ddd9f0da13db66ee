/*
 * Shows one player's statistics on a fixed 1080x1920 layout: name, earned money, wins, losses,
 * games played, average time, rank points with a rank image, and medal counts parsed from a JSON
 * string. show() creates a foreground and a background stage and calls rebuildLayout(), which
 * fills them. render() draws the background stage first and the foreground stage on top of it. The
 * back button disables itself, slides both panels in, and half a second later replaces the screen
 * with the main menu. Constructing the screen also records in GameSettings that statistics were
 * opened.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.model.MedalCount;
import com.fenrirel.sum_up_competitive.model.PlayerProfile;
import com.fenrirel.sum_up_competitive.settings.GameSettings;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class PlayerStatsScreen extends BaseScreen
{
    /**
     * Foreground stage: it receives input and holds the stats, the back button and both sliding
     * panels. Created anew in each show().
     */
    private Stage stage;
    /**
     * Drawn before stage every frame, so its backdrop and wood board lie underneath.
     */
    private Stage backgroundStage;
    private Image backgroundImage;
    private Button backButton;
    /**
     * Built in rebuildLayout(), so goBack() must not run before show() has built the layout.
     */
    private TopPanel slidePanel;
    private BottomPanel overlayPanel;
    private PlayerProfile player;

    /**
     * Preferences are written only the first time the flag flips from false to true, so later
     * visits do no save.
     */
    public PlayerStatsScreen(Game game, PlayerProfile player)
    {
        super(game);
        this.player = player;
        GameSettings settings = GameSettings.INSTANCE;
        if (!settings.openedStatistic)
        {
            settings.openedStatistic = true;
            settings.savePreferences();
        }
    }

    /**
     * Maps medal types 0 to 11 to their textures. Any other value, including negatives, gets the
     * default medal. A new Image is made on every call because a scene2d actor can sit in only one
     * parent, and RankingScreen reuses this for every row.
     */
    public static Image medalImage(int medalType)
    {
        switch (medalType)
        {
        case 0:
            return new Image(GameAssets.instance.ranks.medalType0);
        case 1:
            return new Image(GameAssets.instance.ranks.medalType1);
        case 2:
            return new Image(GameAssets.instance.ranks.medalType2);
        case 3:
            return new Image(GameAssets.instance.ranks.medalType3);
        case 4:
            return new Image(GameAssets.instance.ranks.medalType4);
        case 5:
            return new Image(GameAssets.instance.ranks.medalType5);
        case 6:
            return new Image(GameAssets.instance.ranks.medalType6);
        case 7:
            return new Image(GameAssets.instance.ranks.medalType7);
        case 8:
            return new Image(GameAssets.instance.ranks.medalType8);
        case 9:
            return new Image(GameAssets.instance.ranks.medalType9);
        case 10:
            return new Image(GameAssets.instance.ranks.medalType10);
        case 11:
            return new Image(GameAssets.instance.ranks.medalType11);
        default:
            return new Image(GameAssets.instance.ranks.medalTypeDefault);
        }

    }

    /**
     * The 180 top padding added in rebuildLayout and the 450 bottom padding here shift the
     * 1045x1400 board inside the 1080x1920 background stack.
     */
    private Table buildTopFrame()
    {
        Table topFrame = new Table();
        topFrame.add(new Image(GameAssets.instance.backgrounds.woodBoard)).width(1045).height(1400).padBottom(450);
        return topFrame;
    }

    /**
     * backButton is null until buildBackButton() has run, so the check keeps early calls harmless.
     */
    private void setBackDisabled(boolean disabled)
    {
        if (backButton != null)
        {
            backButton.setDisabled(disabled);
        }
    }

    /**
     * Like the other two frame builders, this overwrites backgroundImage. rebuildLayout calls this
     * one last, so the field ends up holding the bottom panel image.
     */
    private Table buildBottomPanelFrame()
    {
        Table resultFrame = new Table();
        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultBottom);
        resultFrame.add(backgroundImage).width(1080).height(1920);
        return resultFrame;
    }

    private Table buildBackgroundFrame()
    {
        Table backgroundFrame = new Table();
        backgroundImage = new Image(GameAssets.instance.backgrounds.stdBackground);
        backgroundFrame.add(backgroundImage).width(1080).height(1920);
        return backgroundFrame;
    }

    private Table buildTopPanelFrame()
    {
        Table resultFrame2 = new Table();
        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultTop);
        resultFrame2.add(backgroundImage).width(1080).height(1920);
        return resultFrame2;
    }

    /**
     * The button sits at the bottom of a full-screen table, so the Stack in rebuildLayout lays it
     * over the stats.
     */
    private Table buildBackButton()
    {
        Table leftPlayTable = new Table();

        leftPlayTable.bottom().padBottom(5);
        backButton = new TextButton((LocaleManager.instance.getBundle().get("backButton")), GameAssets.instance.skin,
            "woodButton1");
        leftPlayTable.add(backButton).width(700).height(250).padBottom(20);


        backButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // goBack() disables the button first, so taps during the half-second slide do not
                // schedule a second screen switch.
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
     * Builds a two-column table, row by row: the name spanning both columns, money, wins beside
     * losses, games count beside average time, rank points with the rank image, then medals.
     */
    private Table buildStatsTable()
    {
        Table statsTable = new Table();
        statsTable.top();

        // Average time uses ':' instead of a decimal point, so 5.0 seconds prints as "5:00".
        DecimalFormat timeFormatter = new DecimalFormat("#0.00");
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator(':');
        timeFormatter.setDecimalFormatSymbols(symbols);

        // The shared symbols object is switched to '.' only after timeFormatter has received it.
        // This relies on DecimalFormat keeping its own copy of the symbols, so timeFormatter stays
        // on ':'. Money of 3.5 shows as "3.50€".
        DecimalFormat moneyFormatter = new DecimalFormat("#0.00");
        symbols.setDecimalSeparator('.');
        moneyFormatter.setDecimalFormatSymbols(symbols);

        Label nameLabel = new Label(player.getName(), GameAssets.instance.skin, "default");
        Table winTable = new Table();
        Table losTable = new Table();
        Table moneyTable = new Table();
        Label earnedMoneyLabel = new Label((LocaleManager.instance.getBundle().get("earnedMoneyText")),
            GameAssets.instance.skin, "default");
        Label earnedMoneyValue = new Label(moneyFormatter.format(player.getEarnedMoney()) + "€", GameAssets.instance
                                           .skin, "default");
        Label winLabel = new Label(((LocaleManager.instance.getBundle().get("winText"))), GameAssets.instance
                .skin, "default");
        Label winValue = new Label(String.valueOf(player.getWins()), GameAssets.instance.skin, "default");
        Label losLabel = new Label(((LocaleManager.instance.getBundle().get("losText"))), GameAssets.instance
                .skin, "default");
        Label losValue = new Label(String.valueOf(player.getLoses()), GameAssets.instance.skin, "default");
        Label rankPointsValue = new Label(String.valueOf(player.getRank()), GameAssets.instance.skin, "default");
        Table gamesCountTable = new Table();
        Label gamesCountTitle = new Label((LocaleManager.instance.getBundle().get("gamesCountText")),
            GameAssets.instance.skin, "default");
        // Games played is derived as wins plus losses rather than read from the profile.
        Label gamesCountValue = new Label(String.valueOf(player.getWins() + player.getLoses()), GameAssets.instance
                                          .skin, "default");
        // The stored average time is divided by 1000 before formatting. A value of 5000 gives 5.0
        // and shows as "5:00".
        Label averageTimeLabel = new Label(timeFormatter.format(player.getAverageTime() / 1000d),
            GameAssets.instance.skin, "default");

        // Longer names get a smaller font scale
        float width = nameLabel.getWidth();
        // The Label constructor sizes the label to its unscaled text, so width is measured at
        // scale 1. A width of 100 gives a scale of about 0.99, and a width of 1000 gives about
        // 0.72.
        nameLabel.setFontScale(-0.00030216647f * width + 1.0211517f);
        float scale = 0.7f;
        earnedMoneyLabel.setFontScale(scale);
        earnedMoneyValue.setFontScale(scale);
        winLabel.setFontScale(scale);
        winValue.setFontScale(scale);
        losLabel.setFontScale(scale);
        losValue.setFontScale(scale);
        rankPointsValue.setFontScale(scale);
        // colspan(2) lets single items span both columns and sit centred over the paired cells
        // below.
        statsTable.add(nameLabel).colspan(2).padTop(170);
        statsTable.row();
        moneyTable.add(earnedMoneyLabel);
        moneyTable.row();
        moneyTable.add(earnedMoneyValue);
        statsTable.add(moneyTable).colspan(2).padTop(80);
        statsTable.row();

        winTable.add(winLabel);
        winTable.row();
        winTable.add(winValue);
        losTable.add(losLabel);
        losTable.row();
        losTable.add(losValue);
        // Wins take the left column and losses the right; the 50 paddings push them apart.
        statsTable.add(winTable).colspan(1).padTop(30).padRight(50);
        statsTable.add(losTable).colspan(1).padTop(30).padLeft(50);
        statsTable.row();

        gamesCountTable.add(gamesCountTitle);
        gamesCountTable.add(gamesCountValue);

        // Games count fills the left column of this row, and the average time table added below
        // fills the right.
        statsTable.add(gamesCountTable).colspan(1).padTop(55).padRight(50);
        gamesCountTitle.setFontScale(0.65f);
        gamesCountValue.setFontScale(0.65f);

        Image leftSpeedometerIcon = new Image(GameAssets.instance.icons.averageIcon);
        leftSpeedometerIcon.setScaling(Scaling.fit);
        Image rightSpeedometerIcon = new Image(GameAssets.instance.icons.hourGlassIcon);
        rightSpeedometerIcon.setScaling(Scaling.fit);

        Table averageTimeTable = new Table();
        averageTimeLabel.setFontScale(0.65f);
        averageTimeTable.add(leftSpeedometerIcon).width(80).height(80).padRight(20);
        averageTimeTable.add(averageTimeLabel);
        averageTimeTable.add(rightSpeedometerIcon).width(80).height(80).padLeft(20);
        statsTable.add(averageTimeTable).padTop(55).colspan(1).padLeft(50);

        statsTable.row();
        Table pointsTable = new Table();
        pointsTable.add(rankPointsValue).padRight(50);
        // The same rank value shown as points also picks the icon beside it.
        pointsTable.add(ResultScreen2.rankImage(player.getRank())).width(170).height(170).padLeft(50);
        statsTable.add(pointsTable).colspan(2).padTop(60);
        statsTable.row();
        statsTable.add(buildMedalTable()).colspan(2).padTop(65);
        return statsTable;
    }

    /**
     * Returns an empty table when the profile has no medal JSON or when the parsed count reports
     * no medal types. Otherwise it adds one cell per type 0 to 11 that has a positive count.
     */
    private Table buildMedalTable()
    {
        Table medalTable = new Table();
        int differentMedals;
        int medalCount;
        Table MedalTypeTable;
        Json parser = new Json();
        if (player.getMedals() == null || player.getMedals().isEmpty())
        {
            return medalTable;
        }
        MedalCount medals = parser.fromJson(MedalCount.class, player.getMedals());
        differentMedals = medals.getNumberOfDifferentMedalTypes();
        boolean rowBroke = false;
        int printedMedals = 0;
        if (differentMedals <= 0)
        {
            return medalTable;
        }
        // Twelve iterations match the twelve types medalImage() knows.
        for (int i = 0; i < 12; i++)
        {
            medalCount = medals.getAmountOfMedalOfType(i);
            if (medalCount > 0)
            {
                MedalTypeTable = new Table();
                Label medalAmountLabel = new Label(String.valueOf(medalCount), GameAssets.instance.skin, "default");
                medalAmountLabel.setFontScale(0.55f);
                MedalTypeTable.add(medalAmountLabel).padRight(5);
                MedalTypeTable.add(medalImage(i)).width(70).height(70);
                medalTable.add(MedalTypeTable).width(170);
                printedMedals++;
            }

            // Break into a second row once half of the medal types are shown
            if (!rowBroke && printedMedals >= MathUtils.ceil((float)differentMedals / 2.0f))
            {
                // With 5 different types the threshold is ceil(2.5) = 3. After the third shown
                // type the row breaks once, and the other two go on the second row.
                medalTable.row().padTop(5);
                rowBroke = true;
            }
        }
        return medalTable;
    }

    /**
     * Panels are told to slide in before the timer starts, giving them 0.5 seconds on screen
     * before the switch.
     */
    private void goBack()
    {
        setBackDisabled(true);
        slidePanel.slideIn();
        overlayPanel.slideIn();
        Timer.schedule(new Timer.Task()
        {
            @Override
            public void run()
            {
                // setScreen() triggers hide(), which disposes both stages of this screen.
                game.setScreen(new MainMenuScreen(game, false));
            }
        }, 0.5f);
    }

    /**
     * Builds every table before clearing the stage. Actor order sets draw order: the stats stack
     * first, then the bottom panel, then the top panel drawn over everything. Each panel gets
     * slideOut() right after it is added; goBack() later calls slideIn() on the same objects.
     */
    private void rebuildLayout()
    {
        Table statsTable = buildStatsTable();
        Table backBtnTable = buildBackButton();
        Table backgroundFrame = buildBackgroundFrame();
        Table bottomTable = buildTopFrame().padTop(180);
        Table topPanelFrame = buildTopPanelFrame();
        Table bottomPanelFrame = buildBottomPanelFrame();
        // Clearing first keeps a repeated call from stacking a second copy of the layout.
        stage.clear();
        Stack frame1 = new Stack();
        stage.addActor(frame1);
        frame1.setSize(1080, 1920);
        frame1.add(statsTable);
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

        // Backdrop first, then the wood board above it; the stats in the foreground stage draw on
        // the board.
        backgroundStage.clear();
        Stack backgroundStack = new Stack();
        backgroundStack.setSize(1080, 1920);
        backgroundStage.addActor(backgroundStack);
        backgroundStack.add(backgroundFrame);
        backgroundStack.add(bottomTable);
    }

    @Override
    public void dispose()
    {
        // Each show() creates new stages, so disposing them here still lets the screen be shown
        // again.
        stage.dispose();
        backgroundStage.dispose();
    }

    @Override
    public void hide()
    {
        // Leaving the screen releases its stages right away.
        dispose();
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void render(float delta)
    {
        // Only the colour buffer is cleared; both stages draw 2D actors that need no depth buffer.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        backgroundStage.act(delta);
        backgroundStage.draw();
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height)
    {
        // Both stretch viewports keep the 1080x1920 virtual size; true recentres the camera on it.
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
        // The Android back key is caught, so the system does not handle it while this screen is
        // shown.
        Gdx.input.setCatchBackKey(true);
        stage = new Stage(new StretchViewport(1080f, 1920f));
        backgroundStage = new Stage(new StretchViewport(1080f, 1920f));
        // Only the foreground stage gets input; the background stage is purely visual.
        Gdx.input.setInputProcessor(stage);
        rebuildLayout();
    }
}
