package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.BouncingImage;
import com.fenrirel.sum_up_competitive.actors.CountingLabel;
import com.fenrirel.sum_up_competitive.actors.DelayedWindow;
import com.fenrirel.sum_up_competitive.actors.EntrancePanel;
import com.fenrirel.sum_up_competitive.actors.SweepOverlay;
import com.fenrirel.sum_up_competitive.actors.TopPanel;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameConstants;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.dialogs.NoticeWindow;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.model.MatchRankInfo;
import com.fenrirel.sum_up_competitive.model.MatchResult;
import com.fenrirel.sum_up_competitive.effects.MatchLostShaderImage;
import com.fenrirel.sum_up_competitive.effects.ShinyShaderImage;
import com.fenrirel.sum_up_competitive.settings.GameStats;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * ResultScreen2 displays the outcome of a finished match.  It uses a pair of stages:
 * {@code uiStage} holds interactive elements like the OK button and animated
 * panels, while {@code backgroundStage} contains only the static background art.  The
 * layout is assembled when {@link #buildLayout()} is called.  Players view both their own
 * and the opponent's results, see timing and ranking details, and acknowledge the match
 * to return to the menu.
 */
public class ResultScreen2 extends BaseScreen implements Observer {

    /** Stage containing all animated or interactive actors rendered above the background. */
    private Stage uiStage;

    /** Stage used exclusively for the static background art, drawn beneath
     * {@code uiStage}. */
    private Stage backgroundStage;

    /** Most recently built background or panel image; reassigned by several table
     * builders. */
    private Image panelImage;

    /** The player's result layer (shiny or match-lost shader image).  Kept so its shader
     * can be released in {@link #dispose()}.  */
    private Image resultImage;

    /** The opponent's result layer.  Same purpose as {@link #resultImage} but for the
     * opponent. */
    private Image opponentResultImage;

    /** Button players click when they are done reviewing the match.  Clicking returns to
     * the main menu, after an advert if one is due. */
    private TextButton okButton;

    /** Time (in milliseconds since Unix epoch) at which the interstitial advert was
     * requested.  Used to add the time spent on the advert to the tracked timestamps. */
    private long adRequestTime;

    /** Contains the nicknames of the local player and their opponent. */
    private MatchRankInfo playerNames;

    /** Holds detailed statistics about this match, such as move times and ranks. */
    private MatchResult matchResult;

    /** Formatter used for time strings.  It outputs seconds with two fractional digits,
     * separated by a colon. */
    private DecimalFormat timeFormat;

    /**
     * Constructs the result screen from the supplied game instance and match information.
     * The player and opponent names are stored, along with the match result.  The time
     * formatter is also configured with a colon as the decimal separator.
     *
     * @param game       the parent libGDX Game
     * @param playerNames nicknames of both players
     * @param matchResult detailed statistics about the just‑finished match
     */
    public ResultScreen2(Game game, MatchRankInfo playerNames, MatchResult matchResult) {
        super(game);
        this.playerNames = playerNames;
        this.matchResult = matchResult;
        // Pattern "#0.00" shows whole seconds and always two fractional digits, with no grouping,
        // so 12340 ms prints as "12:34". Values are never split into minutes: 75500 ms prints as
        // "75:50".
        timeFormat = new DecimalFormat("#0.00");
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // The colon replaces the locale's decimal separator, so every time reads the same in any
        // locale and matches the "--:--" placeholder.
        symbols.setDecimalSeparator(':');
        timeFormat.setDecimalFormatSymbols(symbols);
    }

    /**
     * Computes a font scale for a name label from its width, so that longer names are
     * drawn smaller.
     *
     * @param width the width of the label
     * @return a scale factor applied to the label instance
     */
    private float scaleFontForWidth(float width) {
        // Linear shrink by label width, measured at the label's current scale before it is
        // applied. Width 0 gives about 0.923, width 300 gives about 0.825, and the factor reaches
        // zero near width 2840.
        return (-0.0003249715f * width) + 0.922748f;
    }

    /**
     * Computes the average interval between successive cumulative times in the given
     * list.  Processing stops at the first -1 entry, which marks a missing time.
     *
     * @param cumulativeTimes cumulative times in milliseconds, where -1 marks a missing entry
     * @return the average interval in milliseconds, or zero if no entries precede the
     *         first -1
     */
    private long averageTimeGap(ArrayList<Long> cumulativeTimes) {
        // Only the entries before the first -1 are averaged. Later valid entries are ignored even
        // though the info tables still list them.
        ArrayList<Long> aggregatedList = new ArrayList<>();
        for (long value : cumulativeTimes) {
            if (value == -1) break;
            aggregatedList.add(value);
        }
        // The first value plus each successive difference telescopes to the last kept value, so
        // the result is last / count. For example, [2000, 5000, 9000] gives 2000 + 3000 + 4000 =
        // 9000, and 9000 / 3 = 3000. Integer division truncates.
        long total = 0;
        if (aggregatedList.size() > 0) {
            total += aggregatedList.get(0);
            for (int i = 1; i < aggregatedList.size(); i++) {
                total += aggregatedList.get(i) - aggregatedList.get(i - 1);
            }
            // Reached only with at least one entry. An empty list or a leading -1 skips this and
            // returns 0.
            total /= aggregatedList.size();
        }
        return total;
    }

    /**
     * Returns an image depicting the given rank based on predefined thresholds.  Every
     * second entry of {@link GameConstants#rankBoundaries} is checked, from the highest
     * down, and the icon of the first boundary the rank reaches is used; below all of
     * them the lowest icon is returned.
     *
     * @param rank the numeric rank value of the player
     * @return an {@link Image} representing the associated rank icon
     */
    public static Image rankImage(int rank) {
        // Only even indices 0 to 22 are read, so rankBoundaries needs at least 23 entries and must
        // ascend at those indices for the highest-first checks to pick the right icon. Odd entries
        // play no part here. A rank equal to a boundary gets that boundary's icon.
        if (rank>=GameConstants.rankBoundaries[22]) return new Image(GameAssets.instance.ranks.rank13Region);
        else if (rank>=GameConstants.rankBoundaries[20]) return new Image(GameAssets.instance.ranks.rank12Region);
        else if (rank>=GameConstants.rankBoundaries[18]) return new Image(GameAssets.instance.ranks.rank11Region);
        else if (rank>=GameConstants.rankBoundaries[16]) return new Image(GameAssets.instance.ranks.rank10Region);
        else if (rank>=GameConstants.rankBoundaries[14]) return new Image(GameAssets.instance.ranks.rank09Region);
        else if (rank>=GameConstants.rankBoundaries[12]) return new Image(GameAssets.instance.ranks.rank08Region);
        else if (rank>=GameConstants.rankBoundaries[10]) return new Image(GameAssets.instance.ranks.rank07Region);
        else if (rank>=GameConstants.rankBoundaries[8]) return new Image(GameAssets.instance.ranks.rank06Region);
        else if (rank>=GameConstants.rankBoundaries[6]) return new Image(GameAssets.instance.ranks.rank05Region);
        else if (rank>=GameConstants.rankBoundaries[4]) return new Image(GameAssets.instance.ranks.rank04Region);
        else if (rank>=GameConstants.rankBoundaries[2]) return new Image(GameAssets.instance.ranks.rank03Region);
        else if (rank>=GameConstants.rankBoundaries[0]) return new Image(GameAssets.instance.ranks.rank02Region);
        else return new Image(GameAssets.instance.ranks.rank01Region);
    }

    /**
     * Constructs the opponent's result background.  The appropriate shader image is
     * used depending on whether the opponent won or lost.  A reference to the image
     * is retained so it can be released later.
     *
     * @return a table containing the opponent's result background
     */
    private Table buildOpponentResultLayer() {
        Table table = new Table();
        // This local shadows the resultImage field. It is stored only in opponentResultImage, so
        // the player's layer is not overwritten.
        Image resultImage;
        if (matchResult.isOpponentWonMatch()) {
            resultImage = new ShinyShaderImage(GameAssets.instance.resultBackgrounds.splitResultBottom);
        } else {
            resultImage = new MatchLostShaderImage(GameAssets.instance.resultBackgrounds.splitResultBottom);
        }
        // dispose() releases this image's shader, so it must be one of the two shader image types.
        this.opponentResultImage = resultImage;
        table.add(resultImage).width(1080).height(1920);
        return table;
    }

    /**
     * Builds the plain background layer.  This layer does not use a shader and is drawn
     * on the background stage beneath everything else.
     *
     * @return a table containing a plain background image
     */
    private Table buildBackgroundLayer() {
        Table table = new Table();
        // panelImage is reassigned by each panel builder, so after buildLayout() it holds only the
        // last image built.
        panelImage = new Image(GameAssets.instance.backgrounds.stdBackground);
        table.add(panelImage).width(1080).height(1920);
        return table;
    }

    /**
     * Constructs the player's result background.  Analogous to
     * {@link #buildOpponentResultLayer()} but for the player's own performance.
     *
     * @return a table containing the player's result background
     */
    private Table buildResultLayer() {
        Table table = new Table();
        // Building this layer also reports the win or loss to analytics. The call happens once per
        // buildLayout().
        if (matchResult.isWonMatch()) {
            AdManager.instance.logOnlineGameWon();
            this.resultImage = new ShinyShaderImage(GameAssets.instance.resultBackgrounds.splitResultTop);
        } else {
            AdManager.instance.logOnlineGameLost();
            this.resultImage = new MatchLostShaderImage(GameAssets.instance.resultBackgrounds.splitResultTop);
        }
        table.add(resultImage).width(1080).height(1920);
        return table;
    }

    /**
     * Builds the lower left portion of the layout containing border artwork.
     * The panel sits at the bottom of the screen and forms part of the opponent's
     * information area.  No interactive components are added here.
     *
     * @return a table with the bottom left panel
     */
    private Table buildBottomLeftPanel() {
        Table table = new Table();
        table.bottom().left();
        panelImage = new Image(GameAssets.instance.backgrounds.border);
        table.add(panelImage).width(700).height(750);
        table.padBottom(30).padLeft(30);
        return table;
    }

    /**
     * Assembles the opponent's name and time statistics.  Each recorded time is
     * displayed along with the time between successive entries.  A summary at the
     * bottom shows the average interval.  Missing times are shown as "--:--".
     *
     * @return a table containing opponent name and time statistics
     */
    private Table buildOpponentInfo() {
        Table table = new Table();
        table.top();
        // The top padding pushes the opponent block into the lower half. The right padding of 325
        // matches the width of the bottom-right rank panel, so the two do not overlap.
        table.padTop(1180).padRight(325);
        String opponentNickname = playerNames.getOpponent();
        Label nicknameLabel = new Label(opponentNickname, GameAssets.instance.skin, "default");
        // Measured before scaling, so longer nicknames get a smaller font.
        nicknameLabel.setFontScale(scaleFontForWidth(nicknameLabel.getWidth()));
        table.add(nicknameLabel).expandX().height(100f);
        table.row().padTop(60f);

        Table individualTime = new Table();

        for (long time : matchResult.getOpponentTime()) {
            Table tempTable = new Table();
            String timeString = "--:--";
            // -1 and any other negative value show as "--:--". Times are milliseconds converted to
            // seconds for the formatter.
            if (time > -1) {
                timeString = timeFormat.format(time / 1000.0);
            }
            Label timeLabel = new Label(timeString, GameAssets.instance.skin, "default");
            timeLabel.setFontScale(0.82f);
            Image timerImage = new Image(GameAssets.instance.icons.hourGlassIcon);
            timerImage.setScaling(Scaling.fit);
            tempTable.add(timeLabel);
            tempTable.add(timerImage).width(100).height(100).left().padLeft(20f);
            individualTime.add(tempTable).height(100);
            individualTime.row().padTop(30f);
        }

        Table timeGap = new Table();

        // The gap column has one row fewer than the time column, placed beside it with the same
        // 100 height and 30 padding per row.
        if (matchResult.getOpponentTime().size()>1) {
            for (int i = 1; i < matchResult.getOpponentTime().size(); i++) {
                Table gapRow = new Table();
                Image gapImage = new Image(GameAssets.instance.icons.circleArrowIcon);
                gapImage.setScaling(Scaling.fit);
                Label gapTime = new Label("", GameAssets.instance.skin, "default");
                // A gap shows "--:--" whenever either neighbour is missing. For example, [3000,
                // 7500] gives one gap of 4500 ms, shown as "4:50".
                if (matchResult.getOpponentTime().get(i)==-1 || matchResult.getOpponentTime().get(i-1)==-1) {
                    gapTime.setText("--:--");
                } else {
                    // This replaces the label created above, so the font scale is set afterwards
                    // to cover both branches.
                    gapTime = new Label(timeFormat.format((matchResult.getOpponentTime().get(i)-matchResult.getOpponentTime().get(i-1))/1000.0), GameAssets.instance.skin, "default");
                }
                gapTime.setFontScale(0.55f);
                gapRow.add(gapImage).width(100).height(100);
                gapRow.add(gapTime).left();
                timeGap.add(gapRow).height(100);
                timeGap.row().padTop(30f);
            }
        }

        Table timeColumn = new Table();
        timeColumn.add(individualTime);
        timeColumn.add(timeGap);
        table.add(timeColumn);
        table.row();

        Image averageImage = new Image(GameAssets.instance.icons.averageIcon);
        averageImage.setScaling(Scaling.fit);
        Image timerImage = new Image(GameAssets.instance.icons.hourGlassIcon);
        timerImage.setScaling(Scaling.fit);
        // Shows last valid time / number of valid times, not the mean of the listed gaps.
        Label averageTime = new  Label(timeFormat.format(averageTimeGap(matchResult.getOpponentTime())/1000.0), GameAssets.instance.skin, "default");
        averageTime.setFontScale(0.82f);
        Table averageContainer = new Table();
        averageContainer.add(averageImage).width(100).height(100).padRight(20f);
        averageContainer.add(averageTime);
        averageContainer.add(timerImage).padLeft(20f);
        table.add(averageContainer).padTop(30f);

        return table;
    }

    /**
     * Builds the centred OK button.  A listener triggers {@link #onOkClicked()} when the
     * player presses it while it is enabled.
     *
     * @return a table containing the OK button
     */
    private Table buildOkButtonTable() {
        Table table = new Table();
        table.center().padTop(150);
        this.okButton = new TextButton(LocaleManager.instance.getBundle().get("okButton"), GameAssets.instance.skin, "woodButton1");
        this.okButton.getLabel().setFontScale(0.9f);
        table.add(this.okButton).width(700).height(220);
        this.okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The added ClickListener still receives clicks after setDisabled(true), so this
                // check stops a second click from repeating onOkClicked().
                if (!ResultScreen2.this.okButton.isDisabled()){
                    super.clicked(event, x, y);
                    ResultScreen2.this.onOkClicked();
                }
            }
        });
        return table;
    }

    /**
     * Builds the bottom right panel for the opponent section, behind the opponent's
     * rank information.
     *
     * @return a table containing the bottom right panel
     */
    private Table buildBottomRightPanel() {
        Table table = new Table();
        table.bottom().right();
        panelImage = new Image(GameAssets.instance.backgrounds.border);
        table.add(panelImage).width(325).height(550);
        table.padBottom(45).padRight(5);
        return table;
    }

    /**
     * Builds the top left panel for the player's section.  Mirrors the structure of
     * {@link #buildBottomRightPanel()} but is positioned in the upper area, behind the
     * player's rank information.
     *
     * @return a table containing the top left panel
     */
    private Table buildTopLeftPanel() {
        Table table = new Table();
        table.top().left();
        panelImage = new Image(GameAssets.instance.backgrounds.border);
        table.add(panelImage).width(325).height(550);
        table.padTop(45).padLeft(5);
        return table;
    }

    /**
     * Constructs the display of the opponent's old rank, the change in rank and the
     * corresponding rank icon.  The change is prefixed with "+" if the opponent won and
     * the rank did not drop, otherwise with "-".  The rank icon is wrapped in a bouncing
     * image for animation.
     *
     * @return a table containing the opponent's rank change display
     */
    private Table buildOpponentRankTable() {
        String operator = "-";
        // "+" needs both a win and a rank that did not drop. A loss always shows "-", even if the
        // rank rose. For example, old 1200, new 1185 and a loss gives "-15".
        if (matchResult.getOpponentNewRank()>=matchResult.getOpponentOldRank() && matchResult.isOpponentWonMatch()) {
            operator = "+";
        }
        Table table = new Table();
        table.bottom().right();
        table.padBottom(75).padRight(48);
        Label rankText = new Label(LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin, "default");
        // Starts at the old rank. The icon is also chosen from the old rank, and the bouncing
        // image observes this label.
        CountingLabel rankDiff = new CountingLabel(""+matchResult.getOpponentOldRank(), operator+""+Math.abs(matchResult.getOpponentNewRank()-matchResult.getOpponentOldRank()), GameAssets.instance.skin, "default");
        // false here and true in the player table is the only difference passed to BouncingImage
        // between the two sides.
        BouncingImage rankImage = new BouncingImage(rankImage(matchResult.getOpponentOldRank()), false);
        rankText.setFontScale(0.7f);
        rankDiff.setFontScale(0.9f);
        rankText.setWrap(true);
        rankText.setAlignment(Align.center);
        table.add(rankText);
        table.row();
        table.add(rankDiff).padTop(5);
        table.row();
        table.add(rankImage).padTop(10).width(240).height(240);
        // The observer is registered before resetHold(), so the image already listens when the
        // label starts counting.
        rankDiff.addObserver(rankImage);
        rankDiff.resetHold();
        return table;
    }

    /**
     * Builds the player's old rank value, change and rank icon.  This is symmetrical with
     * {@link #buildOpponentRankTable()} but the rank change polarity is based on whether
     * the player won the match.
     *
     * @return a table containing the player's rank change display
     */
    private Table buildPlayerRankTable() {
        String operator = "-";
        if (matchResult.getPlayerNewRank()>=matchResult.getPlayerOldRank() && matchResult.isWonMatch()) {
            operator = "+";
        }
        Table table = new Table();
        table.top().left();
        table.padTop(80).padLeft(46);
        Label rankText = new Label(LocaleManager.instance.getBundle().get("rankingListRankLabel"), GameAssets.instance.skin, "default");
        CountingLabel rankDiff = new CountingLabel(""+matchResult.getPlayerOldRank(), operator+""+Math.abs(matchResult.getPlayerNewRank()-matchResult.getPlayerOldRank()), GameAssets.instance.skin, "default");
        BouncingImage rankImage = new BouncingImage(rankImage(matchResult.getPlayerOldRank()), true);
        rankText.setFontScale(0.7f);
        rankDiff.setFontScale(0.9f);
        rankText.setWrap(true);
        rankText.setAlignment(Align.center);
        Table tempTable = new Table();
        tempTable.add(rankDiff);
        table.add(rankText);
        table.row();
        table.add(tempTable).padTop(5);
        table.row();
        table.add(rankImage).padTop(10).width(240).height(240);
        rankDiff.addObserver(rankImage);
        rankDiff.resetHold();
        return table;
    }

    /**
     * Builds the top right panel for the player's information.  Similar to
     * {@link #buildBottomLeftPanel()} but positioned in the upper right corner of
     * the player section.
     *
     * @return a table containing the top right panel
     */
    private Table buildTopRightPanel() {
        Table table = new Table();
        table.top().right();
        panelImage = new Image(GameAssets.instance.backgrounds.border);
        table.add(panelImage).width(700).height(750);
        table.padTop(30).padRight(30);
        return table;
    }

    /**
     * Assembles the player's name, recorded times and gaps, similar to
     * {@link #buildOpponentInfo()} but for the local player.  It also shows the
     * average interval.
     *
     * @return a table containing the player's name and time statistics
     */
    private Table buildPlayerInfo() {
        Table table = new Table();
        table.top();
        // The left padding of 325 matches the width of the top-left rank panel, keeping the
        // player's times clear of it.
        table.padTop(65).padLeft(325);
        String playerNickname = playerNames.getPlayer();
        Label nicknameLabel = new Label(playerNickname, GameAssets.instance.skin, "default");
        nicknameLabel.setFontScale(scaleFontForWidth(nicknameLabel.getWidth()));
        table.add(nicknameLabel).expandX().height(100f);
        table.row().padTop(60f);

        Table individualTime = new Table();
        for (long time : matchResult.getPlayerTime()) {
            Table tempTable = new Table();
            String timeString = "--:--";
            if (time > -1) {
                timeString = timeFormat.format(time / 1000.0);
            }
            Label timeLabel = new Label(timeString, GameAssets.instance.skin, "default");
            timeLabel.setFontScale(0.82f);
            Image timerImage = new Image(GameAssets.instance.icons.hourGlassIcon);
            timerImage.setScaling(Scaling.fit);
            tempTable.add(timeLabel);
            tempTable.add(timerImage).width(100).height(100).left().padLeft(20f);
            individualTime.add(tempTable).height(100);
            individualTime.row().padTop(30f);
        }

        Table timeGap = new Table();

        if (matchResult.getPlayerTime().size()>1) {
            for (int i = 1; i < matchResult.getPlayerTime().size(); i++) {
                Table gapRow = new Table();
                Image gapImage = new Image(GameAssets.instance.icons.circleArrowIcon);
                gapImage.setScaling(Scaling.fit);
                Label gapTime = new Label("", GameAssets.instance.skin, "default");
                if (matchResult.getPlayerTime().get(i)==-1 || matchResult.getPlayerTime().get(i-1)==-1) {
                    gapTime.setText("--:--");
                } else {
                    gapTime = new Label(timeFormat.format((matchResult.getPlayerTime().get(i)-matchResult.getPlayerTime().get(i-1))/1000.0), GameAssets.instance.skin, "default");
                }
                gapTime.setFontScale(0.55f);
                gapRow.add(gapImage).width(100).height(100);
                gapRow.add(gapTime).left();
                timeGap.add(gapRow).height(100);
                timeGap.row().padTop(30f);
            }
        }

        Table timeColumn = new Table();
        timeColumn.add(individualTime);
        timeColumn.add(timeGap);
        table.add(timeColumn);
        table.row();

        Image averageImage = new Image(GameAssets.instance.icons.averageIcon);
        averageImage.setScaling(Scaling.fit);
        Image timerImage = new Image(GameAssets.instance.icons.hourGlassIcon);
        timerImage.setScaling(Scaling.fit);
        Label averageTime = new  Label(timeFormat.format(averageTimeGap(matchResult.getPlayerTime())/1000.0), GameAssets.instance.skin, "default");
        averageTime.setFontScale(0.82f);
        Table averageContainer = new Table();
        averageContainer.add(averageImage).width(100).height(100).padRight(20f);
        averageContainer.add(averageTime);
        // Unlike the opponent's average row, this timer icon is given an explicit 100 by 100 size.
        averageContainer.add(timerImage).width(100).height(100).padLeft(20f);
        table.add(averageContainer).padTop(30f);

        return table;
    }

    /**
     * Creates a centered button displaying either “victory” or “defeat” depending on
     * {@link MatchResult#isWonMatch()}.  These labels are purely informational; the OK
     * button handles navigation.
     *
     * @return a table containing the victory/defeat button
     */
    private Table buildVictoryButton() {
        Table table = new Table();
        table.center().padTop(150);
        ImageTextButton victoryButton;
        if (matchResult.isWonMatch()) {
            victoryButton = new ImageTextButton(LocaleManager.instance.getBundle().get("victoryLabel"), GameAssets.instance.skin, "stoneWindowButton");
        } else {
            victoryButton = new ImageTextButton(LocaleManager.instance.getBundle().get("defeatedLabel"), GameAssets.instance.skin, "stoneWindowButton");
        }
        victoryButton.getLabel().setFontScale(1.1f);
        table.add(victoryButton).width(850).height(250);
        return table;
    }

    /**
     * Handles the logic when the player clicks the OK button.  The ok sound effect plays,
     * the button is disabled and hidden, and the play is recorded via
     * {@link AdManager#countOnlineGame()}.  If an interstitial advert is due for display, the
     * screen subscribes to ad events so that {@link #update(Observable, Object)} can
     * transition afterwards.  Otherwise the game immediately returns to the main menu.
     */
    private void onOkClicked() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        // Disabling and hiding come first, so the click listener ignores further presses while an
        // advert is pending and countOnlineGame() runs once per click.
        this.okButton.setDisabled(true);
        this.okButton.setVisible(false);
        AdManager.instance.countOnlineGame();
        if (AdManager.instance.shouldShowOnlineInterstitial()) {
            // Subscribing before requesting the interstitial means update() receives the ad event
            // and performs the screen change.
            AdManager.instance.subscribe(this);
            AdManager.instance.tryShowInterstitial();
            // Recorded when the ad is requested. update() measures time spent on the ad from this
            // value.
            this.adRequestTime = System.currentTimeMillis();
        } else {
            // No ad is due, so the screen changes at once and update() is never called.
            game.setScreen(new MainMenuScreen(this.game, false));
        }
    }

    /**
     * Assembles all UI components into the appropriate stages for rendering.  Items are
     * added in a specific order to control z‑index: the notice window and the sliding
     * result panels come first, followed by the OK button and the victory/defeat banner.
     * If the match was aborted, the notice window shows the reason for a few seconds.
     */
    private void buildLayout() {
        // Every table is built before the stage is cleared. Building also pauses or resumes ads
        // and stores the two shader images for dispose().
        NoticeWindow noticeWindow = new NoticeWindow("",GameAssets.instance.skin);
        Table backgroundLayer = buildBackgroundLayer();
        Table playerResultLayer = buildResultLayer();
        Table opponentResultLayer = buildOpponentResultLayer();
        Table playerPanelRight = buildTopRightPanel();
        Table opponentPanelLeft = buildBottomLeftPanel();
        Table playerInfoTable = buildPlayerInfo();
        Table opponentInfoTable = buildOpponentInfo();
        Table playerRankTable = buildPlayerRankTable();
        Table opponentRankTable = buildOpponentRankTable();
        Table playerPanelLeft = buildTopLeftPanel();
        Table opponentPanelRight = buildBottomRightPanel();
        Table okButtonTable = buildOkButtonTable();
        Table victoryButtonTable = buildVictoryButton();

        // Removes actors from an earlier build, so calling show() again does not stack duplicate
        // layouts.
        uiStage.clear();
        DelayedWindow delayedWindow = new DelayedWindow(noticeWindow);
        // Actors draw in the order added: later ones draw on top, and the victory banner is drawn
        // last.
        uiStage.addActor(delayedWindow);
        uiStage.addActor(noticeWindow);

        Stack opponentStack = new Stack();
        // Every stack is sized to the 1080x1920 virtual viewport, so the tables' pixel paddings
        // line up across layers.
        opponentStack.setSize(1080, 1920);
        // Inside a stack, later children draw above earlier ones: result shader layer, then
        // panels, then info and rank tables.
        opponentStack.add(opponentResultLayer);
        opponentStack.add(opponentPanelLeft);
        opponentStack.add(opponentPanelRight);
        opponentStack.add(opponentInfoTable);
        opponentStack.add(opponentRankTable);
        BottomPanel bottomPanel = new BottomPanel();
        bottomPanel.addStack(opponentStack);
        uiStage.addActor(bottomPanel);
        bottomPanel.slideIn();

        Stack playerStack = new Stack();
        playerStack.setSize(1080, 1920);
        playerStack.add(playerResultLayer);
        playerStack.add(playerPanelRight);
        playerStack.add(playerPanelLeft);
        playerStack.add(playerInfoTable);
        playerStack.add(playerRankTable);
        TopPanel topPanel = new TopPanel();
        topPanel.addStack(playerStack);
        uiStage.addActor(topPanel);
        topPanel.slideIn();

        if (matchResult.isAborted()) {
            noticeWindow.setText(LocaleManager.instance.getBundle().get("abortMatchReasonLabel"));
            delayedWindow.show();
            // The abort notice is shown only for aborted matches. 3000 is passed to hideAfter.
            delayedWindow.hideAfter(3000);
        }

        Stack buttonStack = new Stack();
        buttonStack.setSize(1080,1920);
        buttonStack.add(okButtonTable);
        EntrancePanel entrancePanel = new EntrancePanel(buttonStack, 3);
        uiStage.addActor(entrancePanel);

        Stack victoryButtonStack = new Stack();
        victoryButtonStack.setSize(1080, 1920);
        victoryButtonStack.add(victoryButtonTable);
        SweepOverlay sweepOverlay = new SweepOverlay(victoryButtonStack);
        uiStage.addActor(sweepOverlay);

        // The plain background goes on the background stage, which render() draws first, so it lies
        // beneath all actors on uiStage.
        backgroundStage.clear();
        Stack backgroundStack = new Stack();
        backgroundStack.setSize(1080,1920);
        backgroundStage.addActor(backgroundStack);
        backgroundStack.add(backgroundLayer);

        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.matchEndSound);
    }

    @Override
    public void dispose() {
        uiStage.dispose();
        backgroundStage.dispose();
        // Both result images are set by buildLayout(), so dispose() requires show() to have run.
        // Each image must be a ShinyShaderImage or a MatchLostShaderImage.
        if (this.resultImage instanceof ShinyShaderImage) {
            ((ShinyShaderImage)this.resultImage).releaseShader();
        } else {
            ((MatchLostShaderImage)this.resultImage).releaseShader();
        }
        if (this.opponentResultImage instanceof ShinyShaderImage) {
            ((ShinyShaderImage)this.opponentResultImage).releaseShader();
        } else {
            ((MatchLostShaderImage)this.opponentResultImage).releaseShader();
        }
    }

    @Override
    public void hide() {
        // Leaving the screen frees both stages and shaders. A later show() creates new stages and
        // rebuilds everything.
        dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float deltaTime) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Drawn first, so the static art lies under uiStage.
        backgroundStage.act(deltaTime);
        backgroundStage.draw();
        uiStage.act(deltaTime);
        uiStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Both viewports are updated with camera centring so the 1080x1920 layouts stay aligned
        // when stretched.
        uiStage.getViewport().update(width, height, true);
        backgroundStage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        uiStage = new Stage(new StretchViewport(1080, 1920));
        backgroundStage = new Stage(new StretchViewport(1080, 1920));
        // Only uiStage receives input. The background stage holds no interactive actors.
        Gdx.input.setInputProcessor(uiStage);
        buildLayout();
        // The track is switched only when another one is playing, so the current music continues
        // without restarting.
        if (AudioManager.INSTANCE.getMusic()!= GameAssets.instance.music.matchMusic) {
            AudioManager.INSTANCE.stopMusic();
            AudioManager.INSTANCE.setTrack(GameAssets.instance.music.matchMusic);
        }
    }

    /**
     * Notified by the ad manager after the interstitial was requested.  Adds the time
     * elapsed since the request to the tracked timestamps, then returns to the main menu.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Adjusts timing only when a timestamp is being tracked. A zero timestamp is left
        // unchanged.
        if (GameStats.getInstance().timestamp!=0) {
            // Milliseconds spent since the interstitial was requested. This is added to both the
            // server's rewarded video timestamp and the local timestamp.
            long addedTime = System.currentTimeMillis() - this.adRequestTime;
            ServerConnection.getInstance().syncRewardedVideoTimestamp(addedTime);
            GameStats.getInstance().timestamp += addedTime;
        }
        // Unsubscribing before the screen change keeps a later ad event from triggering a second
        // transition.
        AdManager.instance.unsubscribe(this);
        // Posted so that setScreen runs on the rendering thread, whichever thread delivered the ad
        // notification.
        Gdx.app.postRunnable(() -> {
            game.setScreen(new MainMenuScreen(this.game, false));
        });
    }
}
