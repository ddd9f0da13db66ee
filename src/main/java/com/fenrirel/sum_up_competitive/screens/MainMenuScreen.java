/*
 * Runs the online main menu. It lays out a 1080×1920 menu on two stretched stages, observes the
 * server connection and its own dialogs, and reacts to Command identifiers in update. show builds
 * the stages and UI and registers this screen with ServerConnection; render draws the background
 * stage, then the UI stage under the login panel's lock. Menu buttons disable the controls, slide
 * in two overlay panels and switch screens 0.5 seconds later; Game.setScreen then calls hide,
 * which disposes both stages and removes the observer. Login, logout, match search, rewarded ads
 * and error dialogs all flow through update.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.ads.AdCallback;
import com.fenrirel.sum_up_competitive.ads.AdManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameMode;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.dialogs.AccountWindow;
import com.fenrirel.sum_up_competitive.dialogs.BackToMenuWindow;
import com.fenrirel.sum_up_competitive.dialogs.MedalRewardWindow;
import com.fenrirel.sum_up_competitive.dialogs.NoticeWindow;
import com.fenrirel.sum_up_competitive.dialogs.OnlinePlayersWindow;
import com.fenrirel.sum_up_competitive.dialogs.PlayerTagWindow;
import com.fenrirel.sum_up_competitive.dialogs.PricePoolWindow;
import com.fenrirel.sum_up_competitive.dialogs.RemainingTimeWindow;
import com.fenrirel.sum_up_competitive.dialogs.RewardedVideoButton;
import com.fenrirel.sum_up_competitive.dialogs.RewardedVideoWindow;
import com.fenrirel.sum_up_competitive.dialogs.ServerSearchWindow;
import com.fenrirel.sum_up_competitive.actors.AnimatedWindow;
import com.fenrirel.sum_up_competitive.actors.ButtonSlider;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.DelayedWindow;
import com.fenrirel.sum_up_competitive.actors.LeftPanelSlider;
import com.fenrirel.sum_up_competitive.actors.RightPanelSlider;
import com.fenrirel.sum_up_competitive.actors.RisingPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanelSlider;
import com.fenrirel.sum_up_competitive.actors.UpperRightPanelSlider;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.model.MedalCount;
import com.fenrirel.sum_up_competitive.network.MatchFoundListener;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.settings.GameSettings;
import com.fenrirel.sum_up_competitive.settings.GameStats;

import java.util.Observable;
import java.util.Observer;

/**
 * Main menu screen for player login, navigation, and initiating match flows.
 */
public class MainMenuScreen extends BaseScreen implements Observer, MatchFoundListener, AdCallback {

	/**
	 * Holds every interactive actor and is the input processor set in show. It is drawn after
	 * backgroundStage each frame, so its actors appear on top.
	 */
	private Stage stage;
	/**
	 * Draws only the menu background behind stage and never receives input.
	 */
	private Stage backgroundStage;
	/**
	 * Each build…Table method overwrites this with its own image. After buildUi it holds the image
	 * from buildBackgroundTable, the last one called.
	 */
	private Image backgroundImage;

	/**
	 * These buttons are enabled and disabled together through setControlsDisabled, and each click
	 * listener checks isDisabled before acting.
	 */
	private TextButton rankedButton;
	private TextButton rankingListButton;
	private TextButton seasonListButton;
	private ImageButton settingsButton;
	private TextButton tutorialButton;
	private TextButton trainingButton;
	private TextButton logoutButton;

	/**
	 * Set when the back key triggers exitGame; render then does nothing more, so the disposed
	 * stages and assets are not touched again.
	 */
	private boolean exiting;

	private AccountWindow loginPanel;
	private ServerSearchWindow popupPanel;

	private NoticeWindow messageLabel;
	private PlayerTagWindow playerTagWindow;
	private BackToMenuWindow gameVersionDialog;
	private BackToMenuWindow securityAlertDialog;
	private MedalRewardWindow medalRewardWindow;
	
	/**
	 * Their show and hide open and close the login, search and rewarded-video windows. update
	 * checks the login and search wrappers' visibility before toggling them.
	 */
	private AnimatedWindow loginWrapper;
	private AnimatedWindow searchWrapper;
	private AnimatedWindow rewardedVideoWrapper;
	/**
	 * Shows messageLabel as a toast; the second switch in update shows it and then calls
	 * hideAfter(3000).
	 */
	private DelayedWindow messageToast;
	
	/**
	 * Full-screen panels that cover the menu: slideOut runs once in buildUi, and slideIn runs
	 * before every screen change and when a match is found.
	 */
	private TopPanel overlayTop;
	private BottomPanel overlayBottom;

	private RightPanelSlider playerTagSlider;
	private OnlinePlayersWindow onlinePlayerIcon;
	private LeftPanelSlider onlinePlayerPanel;
	private PricePoolWindow pricePoolWindow;
	private TopPanelSlider pricePoolSlider;
	private RemainingTimeWindow seasonTimer;
	private UpperRightPanelSlider seasonTimerSlider;
	private RewardedVideoButton rewardedVideoButton;
	private ButtonSlider rewardedVideoButtonSlider;
	private RewardedVideoWindow rewardedVideoWindow; 
	
	/**
	 * When true, buildUi feeds an errorConnectionDialog command straight into update, which
	 * disables the controls and shows serverErrorMessage as a toast.
	 */
	private boolean showConnectionError;
	/**
	 * The delayed task from the latest startMatchSearch, cancelled by the cancelSearch command.
	 */
	private Task rankedSearchTask;

	public MainMenuScreen(Game game, boolean showConnectionError) {
		super(game);
		this.showConnectionError = showConnectionError;
	}

	/**
	 * Applies one disabled state to the seven menu buttons, the player tag window and the rewarded
	 * video button. The click listeners check isDisabled themselves, so this is what blocks their
	 * actions while a window, dialog or screen change is in progress.
	 */
	private void setControlsDisabled(boolean disabled) {
		rankedButton.setDisabled(disabled);
		rankingListButton.setDisabled(disabled);
		seasonListButton.setDisabled(disabled);
		settingsButton.setDisabled(disabled);
		tutorialButton.setDisabled(disabled);
		trainingButton.setDisabled(disabled);
		logoutButton.setDisabled(disabled);
		playerTagWindow.setDisabled(disabled);
		rewardedVideoButton.setDisabled(disabled);
	}

	/**
	 * Builds the full-screen image (1080×1920, the virtual size of both stages) that buildUi
	 * places in the bottom overlay panel.
	 */
	private Table buildBackgroundTable() {
		Table table = new Table();

		this.backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultBottom);

		table.add(backgroundImage).width(1080).height(1920);

		return table;
	}

	/**
	 * Builds the menu's own background, which buildUi adds to the menu stack and to the background
	 * stage.
	 */
	private Table buildAltBackgroundTable() {
		Table table = new Table();

		this.backgroundImage = new Image(GameAssets.instance.backgrounds.stdBackground);

		table.add(backgroundImage).width(1080).height(1920);

		return table;
	}

	/**
	 * Builds the image carried by the top overlay panel; with buildBackgroundTable it supplies the
	 * two panels that slide in before a screen change.
	 */
	private Table buildOverlayTable() {
		Table table = new Table();

		this.backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultTop);

		table.add(backgroundImage).width(1080).height(1920);

		return table;
	}

	/**
	 * Lays out a two-column grid with 50 units between rows: full-width cells (colspan 2) for the
	 * ranked and training buttons, and half-width pairs for ranking list with season list, then
	 * logout with tutorial.
	 */
	private Table buildMenuButtons() {
	    Table table = new Table();
	    table.center().center();
	    
	    rankedButton = new TextButton(LocaleManager.instance.getBundle().get("rankedMatchLabel"),
	            GameAssets.instance.skin, "woodButton1");
	    rankedButton.getLabel().setFontScale(0.8f);
	    table.add(rankedButton).width(700).height(210).colspan(2);
	    // startMatchSearch disables the controls, so further clicks are ignored until the search
	    // is cancelled or a match is found.
	    rankedButton.addListener(new ClickListener() {
	        @Override
	        public void clicked(InputEvent event, float x, float y) {
	            if (!rankedButton.isDisabled()) {
	                super.clicked(event, x, y);
	                startMatchSearch();
	            }
	        }
	    });
	    
	    table.row().padTop(50);

		rankingListButton = new TextButton(LocaleManager.instance.getBundle().get("rankingListLabel"),
		        GameAssets.instance.skin, "woodButton1");
		rankingListButton.getLabel().setFontScale(0.6f);
		table.add(rankingListButton).width(450).height(170)
		        .colspan(1).padRight(5);
		rankingListButton.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		        if (!rankingListButton.isDisabled()) {
		            super.clicked(event, x, y);
		            openRankingList();
		        }
		    }
		});

		seasonListButton = new TextButton(LocaleManager.instance.getBundle().get("seasonListLabel"),
		        GameAssets.instance.skin, "woodButton2");
		seasonListButton.getLabel().setFontScale(0.6f);
		table.add(seasonListButton).width(450).height(170)
		        .colspan(1).padLeft(5);
		seasonListButton.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		        if (!seasonListButton.isDisabled()) {
		            super.clicked(event, x, y);
		            openSeasonList();
		        }
		    }
		});
		
		table.row().padTop(50);

		trainingButton = new TextButton(LocaleManager.instance.getBundle().get("trainingButton"),
		        GameAssets.instance.skin, "woodButton2");
		trainingButton.getLabel().setFontScale(0.8f);
		table.add(trainingButton).width(700).height(210).colspan(2);
		trainingButton.addListener(new ClickListener() {
	        @Override
	        public void clicked(InputEvent event, float x, float y) {
	            if (!trainingButton.isDisabled()) {
	                super.clicked(event, x, y);
	                startTraining();
	            }
	        }
	    });
		
		table.row().padTop(50);
		
		logoutButton = new TextButton(LocaleManager.instance.getBundle().get("logoutLabel"),
		        GameAssets.instance.skin, "woodButton2");
		logoutButton.getLabel().setFontScale(0.6f);
		table.add(logoutButton).width(450).height(170)
		        .colspan(1).padRight(5);
		logoutButton.addListener(new ClickListener() {
	        @Override
	        public void clicked(InputEvent event, float x, float y) {
	            if (!logoutButton.isDisabled()) {
	                super.clicked(event, x, y);
	                logout();
	            }
	        }
	    });
		
		tutorialButton = new TextButton(LocaleManager.instance.getBundle().get("tutorialButton"),
		        GameAssets.instance.skin, "woodButton1");
		tutorialButton.getLabel().setFontScale(0.6f);
		table.add(tutorialButton).width(450).height(170)
		        .colspan(1).padRight(5);
		tutorialButton.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		        if (!tutorialButton.isDisabled()) {
		            super.clicked(event, x, y);
		            openTutorial();
		        }
		    }
		});

		return table;
	}

	/**
	 * Builds the logo at full width, pinned to the top of its table.
	 */
	private Table buildLogoTable() {
		Table table = new Table();
		table.center().top();

		Image logoImage = new Image(GameAssets.instance.logos.gameLogo);

		table.add(logoImage).width(1080).height(490);

		return table;
	}

	private Table buildSettingsTable() {
		Table table = new Table();
		table.center().center();

		settingsButton = new ImageButton(GameAssets.instance.skin, "settingsImageButton");
		// The origin 85,85 is the centre of the 170×170 cell, so the 0.7 scale shrinks the icon to
		// 119×119 around its centre rather than towards a corner.
		settingsButton.getImage().setOrigin(85, 85);
		settingsButton.getImage().setScale(0.7f);
		
		table.add(settingsButton).width(170).height(170);
		settingsButton.addListener(new ClickListener() {
	        @Override
	        public void clicked(InputEvent event, float x, float y) {
	            if (!settingsButton.isDisabled()) {
	                super.clicked(event, x, y);
	                openOptions();
	            }
	        }
	    });
		

		return table;
	}

	/**
	 * Plays the click sound, clears the stored password and asks the server to log out. The menu
	 * itself changes in update's loggedOut case, not here.
	 */
	private void logout() {
	    AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
	    GameSettings.INSTANCE.clearPassword();
	    ServerConnection.getInstance().logoutPlayer();
	}

	/**
	 * Opens the stats screen with the connection's profile as it stands when the timer fires.
	 */
	private void openPlayerStats() {
		setControlsDisabled(true);
		overlayTop.slideIn();
		overlayBottom.slideIn();

		// The 0.5 second delay lets the overlay panels slide in before setScreen, which hides and
		// so disposes this screen.
		Timer.schedule(new Task() {
			@Override
			public void run() {
				game.setScreen(new PlayerStatsScreen(game, ServerConnection.getInstance().profile));
			}
		}, 0.5f);
	}

	/**
	 * Detaches this screen and all observers from the connection and disconnects before disposing
	 * the shared managers and assets, then asks the application to exit. The rewarded video timers
	 * and the stored timestamp are reset to 0 on the way.
	 */
	private void exitGame() {
		ServerConnection.getInstance().unregisterScreen();
		ServerConnection.getInstance().clearObservers();
		ServerConnection.getInstance().disconnect();

		if (rewardedVideoButton != null)
			rewardedVideoButton.setLastWatched(0);

		if (rewardedVideoWindow != null)
			rewardedVideoWindow.setLastWatchTime(0);

		GameStats.getInstance().timestamp = 0;

		LocaleManager.instance.dispose();
		AudioManager.INSTANCE.dispose();
		GameAssets.instance.dispose();
		
		AdManager.instance.dispose();

		Gdx.app.exit();
	}

	/**
	 * Registers this screen with the connection before searching; cancelSearch, matchFound and
	 * loggedOut each unregister it again.
	 */
	private void startMatchSearch() {
		ServerConnection.getInstance().registerScreen(this);
		AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
		setControlsDisabled(true);
		searchWrapper.show();

		// The ranked search starts one second after the search window opens. "cancelSearch"
		// cancels this task if it has not run yet, and stops the search with stopSearchingForRanked.
		rankedSearchTask = Timer.schedule(new Task() {
			@Override
			public void run() {
				ServerConnection.getInstance().startSearchingForRanked();
			}
		}, 1f);
	}

	/**
	 * Uses the same disable, slide-in and delayed setScreen steps as openPlayerStats, leading to
	 * RankingScreen.
	 */
	private void openRankingList() {
		setControlsDisabled(true);
		overlayTop.slideIn();
		overlayBottom.slideIn();

		Timer.schedule(new Task() {
			@Override
			public void run() {
				game.setScreen(new RankingScreen(game));
			}
		}, 0.5f);
	}

	/**
	 * Disables the controls and opens the rewarded video window; the ad only starts when the
	 * window sends startRewardedVideo to update.
	 */
	private void showRewardedVideo() {
		AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
		setControlsDisabled(true);
		// The window gets the saved timestamp before it opens, so its timer starts from that
		// value, which loggedOut and exitGame reset to 0.
		rewardedVideoWindow.setLastWatchTime(GameStats.getInstance().timestamp);
		rewardedVideoWrapper.show();
	}

	private void openSeasonList() {
		setControlsDisabled(true);
		overlayTop.slideIn();
		overlayBottom.slideIn();

		Timer.schedule(new Task() {
			@Override
			public void run() {
				game.setScreen(new RankingScreen3(game));
			}
		}, 0.5f);
	}

	/**
	 * Also reached through update's openSettings command.
	 */
	private void openOptions() {
		setControlsDisabled(true);
		overlayTop.slideIn();
		overlayBottom.slideIn();

		Timer.schedule(new Task() {
			@Override
			public void run() {
				game.setScreen(new OptionsScreen(game, GameMode.Online));
			}
		}, 0.5f);
	}

	/**
	 * Also reached through update's openTraining command; it starts a training match instead of an
	 * online one.
	 */
	private void startTraining() {
		setControlsDisabled(true);
		overlayTop.slideIn();
		overlayBottom.slideIn();

		Timer.schedule(new Task() {
			@Override
			public void run() {
				game.setScreen(new MatchScreen(game, GameMode.Training));
			}
		}, 0.5f);
	}

	private void openTutorial() {
		setControlsDisabled(true);
		overlayTop.slideIn();
		overlayBottom.slideIn();

		Timer.schedule(new Task() {
			@Override
			public void run() {
				game.setScreen(new TutorialScreen(game));
			}
		}, 0.5f);
	}

	/**
	 * Creates the dialogs and windows, makes this screen observe the ones that send commands, lays
	 * out both stages and then starts the server client. Actors added later draw above earlier
	 * ones, so the addActor order sets the layering: menu, then side panels and windows, then
	 * toast and dialogs, then the two overlay panels on top.
	 */
	private void buildUi() {
		gameVersionDialog = new BackToMenuWindow("");
		gameVersionDialog.addObserver(this);
		
		securityAlertDialog = new BackToMenuWindow("");
		securityAlertDialog.addObserver(this);

		// No observer is added here; update only checks this window's visibility and calls
		// showMedals.
		medalRewardWindow = new MedalRewardWindow("");

		loginPanel = new AccountWindow(LocaleManager.instance.getBundle().get("loginLabel"), GameAssets.instance.skin);
		loginPanel.addObserver(this);

		popupPanel = new ServerSearchWindow("", GameAssets.instance.skin);
		popupPanel.addObserver(this);
		// The search window starts hidden, and render also hides it whenever the player is not
		// logged in.
		popupPanel.setVisible(false);

		messageLabel = new NoticeWindow("", GameAssets.instance.skin);
		
		playerTagWindow = new PlayerTagWindow("", GameAssets.instance.skin);
		playerTagWindow.addObserver(this);
		// Clicking the player tag opens the stats screen unless setControlsDisabled has disabled
		// the tag.
		playerTagWindow.addListener(new ClickListener() {
	        @Override
	        public void clicked(InputEvent event, float x, float y) {
	            if (!playerTagWindow.isDisabled()) {
	                super.clicked(event, x, y);
	                openPlayerStats();
	            }
	        }
	    });
		
		onlinePlayerIcon = new OnlinePlayersWindow("", GameAssets.instance.skin);
		seasonTimer = new RemainingTimeWindow("", GameAssets.instance.skin);
		pricePoolWindow = new PricePoolWindow("", GameAssets.instance.skin);
		rewardedVideoButton = new RewardedVideoButton(GameAssets.instance.skin);
		rewardedVideoButton.addListener(new ClickListener() {
	        @Override
	        public void clicked(InputEvent event, float x, float y) {
	            if (!rewardedVideoButton.isDisabled()) {
	                super.clicked(event, x, y);
	                showRewardedVideo();
	            }
	        }
	    });
		// The countdown starts from the stored timestamp, which onRewarded sets and which
		// loggedOut and exitGame reset to 0.
		rewardedVideoButton.setLastWatched(GameStats.getInstance().timestamp);
		rewardedVideoWindow = new RewardedVideoWindow("", GameAssets.instance.skin);
		rewardedVideoWindow.addObserver(this);
		rewardedVideoWindow.setVisible(false);
		
		// All tables are built before stage.clear, so every button exists before anything calls
		// setControlsDisabled.
		Table menuBackgroundTable = buildAltBackgroundTable();
		Table logoTable = buildLogoTable();
		Table menuTable = buildMenuButtons().padTop(350);
		Table settingsTable = buildSettingsTable().pad(610, 885, 0, 0);
		Table overlayTable = buildOverlayTable();
		Table backgroundTable = buildBackgroundTable();

		// Removes any actors already on the stage, so rebuilding does not stack a second copy of
		// the UI.
		stage.clear();

		// The logo stack is added first and so is drawn lowest on the stage; the RisingPanel is
		// given the stack it sits in.
		Stack logoStack = new Stack();
		stage.addActor(logoStack);
		logoStack.setSize(1080, 1920);
		logoStack.add(new RisingPanel(logoStack));
		logoStack.add(logoTable);

		Stack menuBackgroundStack = new Stack();
		stage.addActor(menuBackgroundStack);
		menuBackgroundStack.setSize(1080, 1920);
		menuBackgroundStack.add(menuBackgroundTable);
		menuBackgroundStack.add(menuTable);
		menuBackgroundStack.add(settingsTable);

		popupPanel.addToStage(stage);

		Stack popupStack = new Stack();
		popupStack.setSize(1080, 1536);
		popupStack.add(popupPanel);

		// Each slider is added just before the window it moves, so the window draws above it.
		playerTagSlider = new RightPanelSlider(playerTagWindow);
		stage.addActor(playerTagSlider);
		stage.addActor(playerTagWindow);

		onlinePlayerPanel = new LeftPanelSlider(onlinePlayerIcon);
		stage.addActor(onlinePlayerPanel);
		stage.addActor(onlinePlayerIcon);

		pricePoolSlider = new TopPanelSlider(pricePoolWindow);
		stage.addActor(pricePoolSlider);
		stage.addActor(pricePoolWindow);

		seasonTimerSlider = new UpperRightPanelSlider(seasonTimer);
		stage.addActor(seasonTimerSlider);
		stage.addActor(seasonTimer);

		rewardedVideoButtonSlider = new ButtonSlider(rewardedVideoButton);
		stage.addActor(rewardedVideoButtonSlider);
		stage.addActor(rewardedVideoButton);
		
		rewardedVideoWrapper = new AnimatedWindow(rewardedVideoWindow);
		stage.addActor(rewardedVideoWrapper);
		stage.addActor(rewardedVideoWindow);
		
		loginWrapper = new AnimatedWindow(loginPanel);
		stage.addActor(loginWrapper);
		stage.addActor(loginPanel);
		
		searchWrapper = new AnimatedWindow(popupPanel);
		stage.addActor(popupPanel);
		stage.addActor(searchWrapper);
		
		messageToast = new DelayedWindow(messageLabel);

		stage.addActor(messageToast);
		stage.addActor(messageLabel);
		stage.addActor(gameVersionDialog);
		stage.addActor(securityAlertDialog);
		stage.addActor(medalRewardWindow);

		Stack overlayBackground = new Stack();
		overlayBackground.setSize(1080, 1920);
		overlayBackground.add(backgroundTable);

		// The bottom overlay holds the full-screen background image, and slideOut is called right
		// after it is added, before the first frame.
		overlayBottom = new BottomPanel();
		overlayBottom.addStack(overlayBackground);
		stage.addActor(overlayBottom);
		overlayBottom.slideOut();
		
		Stack overlayStack = new Stack();
		overlayStack.setSize(1080, 1920);		
		overlayStack.add(overlayTable);
		
		// Added last, the top overlay draws above every other actor on the stage, including the
		// bottom overlay.
		overlayTop = new TopPanel();
		overlayTop.addStack(overlayStack);
		overlayBottom.addStack(overlayBackground);
		stage.addActor(overlayTop);
		overlayTop.slideOut();

		// Separate background stage for menu
		backgroundStage.clear();
		// The background stage is drawn before stage each frame, so this stack sits behind all
		// menu actors.
		Stack backgroundStack = new Stack();
		backgroundStack.setSize(1080, 1920);
		backgroundStage.addActor(backgroundStack);	
		backgroundStack.add(menuBackgroundTable);
		
		// The client is initialised and its previous observers are cleared before this screen is
		// added, so at that point this screen is the only observer. The client thread starts last,
		// once the observer is already in place.
		ServerConnection.getInstance().initClient();
		ServerConnection.getInstance().clearObservers();
		ServerConnection.getInstance().addObserver(this);
		ServerConnection.getInstance().startClientThread();
		
		// update is called directly with no Observable. The command goes through both of its
		// switches, which disable the controls and then show the server error message as a toast.
		if (showConnectionError) {
			Command command = new Command();
			command.setIdentifier("errorConnectionDialog");
			command.setParameter(LocaleManager.instance.getBundle().get("serverErrorMessage"));

			update(null, command);
		}
	}

	/**
	 * Called through the callback registered in startRewardedVideo. It reports the view to the
	 * server, stores the current time as both timestamps and saves them, then restarts the
	 * button's countdown and the window's timer from that time.
	 */
	@Override
	public void onRewarded(String rewardType, int amount) {
		ServerConnection.getInstance().watchedRewardedVideo();
		GameStats.getInstance().timestamp = System.currentTimeMillis();
		GameStats.getInstance().rewardedVideoRepeatTimestamp = GameStats.getInstance().timestamp;
		GameStats.getInstance().save();

		rewardedVideoButton.setLastWatched(GameStats.getInstance().timestamp);		
		rewardedVideoWindow.setLastWatchTime(GameStats.getInstance().timestamp);
	}
	
	/**
	 * Disposes both stages and stops receiving connection commands. hide calls this, so it runs on
	 * every screen change.
	 */
	@Override
	public void dispose() {
		stage.dispose();
		backgroundStage.dispose();
		ServerConnection.getInstance().removeObserver(this);
	}

	@Override
	public void hide() {
		dispose();
	}

	/**
	 * The body runs on the render thread through postRunnable, so the UI work happens there
	 * whichever thread calls this listener.
	 */
	@Override
	public void matchFound() {
		// setScreen runs at once here, without the 0.5 second delay that the menu buttons use.
		Gdx.app.postRunnable(() -> {
			ServerConnection.getInstance().unregisterScreen();
			setControlsDisabled(true);
			searchWrapper.hide();
			overlayTop.slideIn();
			overlayBottom.slideIn();
			game.setScreen(new MatchScreen(game, GameMode.Online));
		});
	}

	@Override
	public void pause() {

	}

	/**
	 * Each frame keeps the windows in step with login and timer state, clears the screen, draws
	 * the background stage and then the UI stage, and checks the back key.
	 */
	@Override
	public void render(float delta) {
		if (!exiting) {
			// A search window left open after the connection reports a logout is closed here.
			if (popupPanel != null)
				if (popupPanel.isVisible() && !ServerConnection.getInstance().isLoggedIn()) {
					popupPanel.hide();
				}

			if (rewardedVideoButton != null)
				rewardedVideoButton.updateCountdown();
			
			if (rewardedVideoWindow != null)
				rewardedVideoWindow.updateTimer();

			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			backgroundStage.act(delta);
			backgroundStage.draw();
			
			if (loginPanel != null) {
				// Acting and drawing hold the login panel's lock, so other code synchronising on
				// that lock cannot run in the middle of a frame.
				synchronized (loginPanel.getLock()) {
					stage.act(delta);

					try {
						stage.draw();
					} catch (Exception e) {
						// The batch is ended, so the next frame can draw the stage again.
						if (stage.getBatch().isDrawing()) stage.getBatch().end();
					}
				}
			}

			// The back key exits the whole game instead of going back a screen; show turns on
			// setCatchBackKey so the key reaches this check.
			if (Gdx.input.isKeyPressed(Keys.BACK)) {
				exiting = true;
				exitGame();
			}
		}
	}

	/**
	 * Both viewports stretch the 1080×1920 virtual area over the window and recentre their
	 * cameras, so the layout's fixed coordinates keep their places on screen.
	 */
	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
		backgroundStage.getViewport().update(width, height, true);
	}

	@Override
	public void resume() {
	}
	
	/**
	 * Builds fresh stages each time the screen is shown, because hide disposed the previous ones.
	 */
	@Override
	public void show() {
		// Capture back key press event
		Gdx.input.setCatchBackKey(true);

		// Stage for menu interaction
		stage = new Stage(new StretchViewport(1080, 1920));
		// Separate stage for background
		backgroundStage = new Stage(new StretchViewport(1080, 1920));

		// Only the UI stage takes input; the background stage is only drawn.
		Gdx.input.setInputProcessor(stage);

		buildUi();

		// Leaves the music untouched when the menu track is already the current one.
		if (AudioManager.INSTANCE.getMusic() != GameAssets.instance.music.menuMusic) {
			AudioManager.INSTANCE.stopMusic();
			AudioManager.INSTANCE.setTrack(GameAssets.instance.music.menuMusic);
		}
	}

	/**
	 * Handles commands from the connection, from the windows this screen observes, and from
	 * buildUi. The first switch changes menu state; the second then shows the command's parameter
	 * as a toast for account creation, password reset and connection errors.
	 */
	@Override
	public void update(Observable observable, Object data) {
		Command command = (Command) data;
		switch (command.getIdentifier()) {
			// Returns to the login view: disables the menu, opens the login window with its
			// buttons enabled, and hides the search window and all side panels. Hiding
			// playerTagSlider is what lets the next loggedIn fetch the profile again.
			case "loggedOut":
				setControlsDisabled(true);
				
				if (!loginWrapper.isVisible()) {
					loginWrapper.show();
					loginPanel.setLoginButtonsDisabled(false);
					loginPanel.setCreateAccountButtonsDisabled(false);
					loginPanel.setRegisterButtonsDisabled(false);
					loginPanel.showLoginView();
				}
			
				if (searchWrapper.isVisible()) {
					searchWrapper.hide();
				}
				
				if (playerTagSlider.isVisible())
					playerTagSlider.hide();

				if (onlinePlayerPanel.isVisible())
					onlinePlayerPanel.hide();

				if (pricePoolSlider.isVisible())
					pricePoolSlider.hide();
				
				if (seasonTimerSlider.isVisible())
					seasonTimerSlider.hide();
				
				if (rewardedVideoButtonSlider.isVisible())
					rewardedVideoButtonSlider.hide();
				
				// Undoes the registerScreen done in startMatchSearch.
				ServerConnection.getInstance().unregisterScreen();
				
				// Reset rewarded video timer				
				if (rewardedVideoButton != null)
					rewardedVideoButton.setLastWatched(0);
				
				if (rewardedVideoWindow != null)
					rewardedVideoWindow.setLastWatchTime(0);

				// With the stored timestamp cleared as well as both timers, the next login's
				// rewarded video button and window start from 0.
				GameStats.getInstance().timestamp = 0;
				
				break;
				
			case "loggedIn":
				// Controls are re-enabled only when no search, rewarded video or medal window is
				// open; otherwise they stay disabled until those windows close.
				if (!popupPanel.isVisible() && !rewardedVideoWindow.isVisible() && !medalRewardWindow.isVisible())
					setControlsDisabled(false);
				
				// Hides the on-screen keyboard on the render thread and closes the login window.
				if (loginWrapper.isShowing()) {
					Gdx.app.postRunnable(() -> Gdx.input.setOnscreenKeyboardVisible(false));
					loginWrapper.hide();
				}
			
				// A visible playerTagSlider marks this login as already handled, so the profile, price pool
				// and stats are fetched once per login. "loggedOut" hides playerTagSlider, so the next
				// login fetches them again.
				if (!playerTagSlider.isVisible()) {
					ServerConnection.getInstance().fetchProfile();
					ServerConnection.getInstance().fetchPricePool();
					ServerConnection.getInstance().fetchRemainingSeasonTime();
					ServerConnection.getInstance().updateRankBoundaries();
					playerTagWindow.refresh();
					playerTagSlider.show();
					
					// Compares the server's medal JSON with the copy saved in settings. When the
					// difference has a positive value, the new JSON is saved first, so the same
					// medals are not announced again at the next login, and then the medal window
					// is shown. When showMedals returns true, the controls are disabled.
					if (ServerConnection.getInstance().profile != null
							&& ServerConnection.getInstance().profile.getMedals() != null) {
						Json json = new Json();
						MedalCount recent = json.fromJson(MedalCount.class,
								ServerConnection.getInstance().profile.getMedals());
						MedalCount old = json.fromJson(MedalCount.class, GameSettings.INSTANCE.medalsJson);
						MedalCount diff = MedalCount.difference(recent, old);

						if (diff.getMedalValue() > 0) {
							GameSettings.INSTANCE.medalsJson = ServerConnection.getInstance().profile.getMedals();
							GameSettings.INSTANCE.savePreferences();
						
							if (medalRewardWindow.showMedals(diff))
								setControlsDisabled(true);
						}
					}
				}
				// These panels are shown on every loggedIn, not just the first one; the visibility
				// checks keep show from running twice.
				if (!onlinePlayerPanel.isVisible())
					onlinePlayerPanel.show();

				if (!pricePoolSlider.isVisible())
					pricePoolSlider.show();
				
				if (!seasonTimerSlider.isVisible())
					seasonTimerSlider.show();
				
				if (!rewardedVideoButtonSlider.isVisible())
					rewardedVideoButtonSlider.show();
				
				// Show terms screen if terms are different
				if (!ServerConnection.getInstance().termsOfParticipation.equals(GameSettings.INSTANCE.termsOfParticipation))
					Gdx.app.postRunnable(() -> game.setScreen(new TermsScreen(game)));
				
				break;
			
			// The keyboard is hidden on the render thread before the screen switches to the
			// options screen.
			case "openSettings":
				Gdx.app.postRunnable(() -> Gdx.input.setOnscreenKeyboardVisible(false));
				openOptions();
				break;
				
			case "openTraining":
				Gdx.app.postRunnable(() -> Gdx.input.setOnscreenKeyboardVisible(false));
				startTraining();
				break;
				
			// Only disables the controls here; the toast is shown by the second switch.
			case "errorConnectionDialog":
				setControlsDisabled(true);
				break;
				
			case "cancelSearch":
				// Stops the ranked search started after the search opened, then closes the search window.
				rankedSearchTask.cancel();
				ServerConnection.getInstance().stopSearchingForRanked();
				ServerConnection.getInstance().unregisterScreen();
				searchWrapper.hide();
				setControlsDisabled(false);
				break;
							
			// The callback is registered just before each attempt, so onRewarded reaches this
			// screen.
			case "startRewardedVideo":
				// Show Rewarded Video Ad
				AdManager.instance.registerCallback(this);
				AdManager.instance.tryShowRewarded();
				break;
				
			// Closing the rewarded video window without watching restores the controls that
			// showRewardedVideo disabled.
			case "cancelRewardedVideo":
				rewardedVideoWrapper.hide();
				setControlsDisabled(false);
				break;
			
			case "updateOnlinePlayer":
				// These commands come from the client's polling threads. Label sizes are computed on
				// the render thread only, so the refresh is posted there.
				Gdx.app.postRunnable(() -> {
					onlinePlayerIcon.refresh();
					pricePoolWindow.refresh();
				});
				break;
				
			// Posted to the render thread for the same reason as updateOnlinePlayer.
			case "updateRemainingSeasonTime":
				Gdx.app.postRunnable(seasonTimer::refresh);
				break;			
				
			// Disables both the menu and the login buttons. The dialog text is set and shown only
			// once, but the error sound plays every time the command repeats.
			case "wrongGameVersion":
				setControlsDisabled(true);
				loginPanel.setLoginButtonsDisabled(true);
				
				if (!gameVersionDialog.isVisible()) {
					gameVersionDialog.setMessage(LocaleManager.instance.getBundle().get("gameVersionInfoText"));
					gameVersionDialog.setVisible(true);					
					AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.errorSound);
				} else
					AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.errorSound);
							
				break;
				
			// Follows the same steps as wrongGameVersion, using the security alert dialog.
			case "securityAlert":
				setControlsDisabled(true);
				loginPanel.setLoginButtonsDisabled(true);
				
				if (!securityAlertDialog.isVisible()) {
					securityAlertDialog.setMessage(LocaleManager.instance.getBundle().get("securityAlertInfoText"));
					securityAlertDialog.setVisible(true);
					AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.errorSound);
				} else
					AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.errorSound);
				
				break;

			// Hides both dialogs, whichever one was open; the controls stay disabled afterwards.
			case "backToMenu":
				// OK in the game version or security dialog closes it.
				gameVersionDialog.setVisible(false);
				securityAlertDialog.setVisible(false);
				break;
			
			default:
				break;	
		}
		
		// Runs after the first switch for every command. The toast takes the command's parameter
		// as its text, replacing any earlier message, and hides itself through hideAfter(3000).
		switch (command.getIdentifier()) {
			case "createAccount":
			case "resetPassword":
			case "errorConnectionDialog":
				messageLabel.setText(command.getParameter());
				messageToast.show();
				messageToast.hideAfter(3000);
				break;
		}
	}

}
