/*
 * Builds the options screen, where sound and music switches, two volume sliders and a language
 * picker edit the shared GameSettings, and a back button and an about button lead to other
 * screens. show creates two 1080x1920 stretched stages, buildLayout fills them, and loadSettings
 * then copies stored preferences into the widgets, so the widgets must exist before loading. Each
 * user change goes through saveSettings, which writes every widget value back at once and persists
 * it, followed by an audio playback refresh or, for language, a locale reload and a rebuild of
 * this screen. Each screen change disables the exit controls, slides the top and bottom overlays
 * in and switches screens from a half-second timer.
 */
package com.fenrirel.sum_up_competitive.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameMode;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.actors.BottomPanel;
import com.fenrirel.sum_up_competitive.actors.TopPanel;
import com.fenrirel.sum_up_competitive.language.Language;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

public class OptionsScreen extends BaseScreen {


    /**
     * stage holds the interactive layout and both overlays and is the only input processor;
     * overlayStage holds just the background image drawn beneath it.
     */
    private Stage stage;
    private Stage overlayStage;

    /**
     * Reassigned by the title, frame and backdrop panel builders in turn, so after buildLayout it
     * refers to the backdrop image, the last one built.
     */
    private Image backgroundImage;

    /**
     * Created in buildLayout from its own atlas; flagImage takes its drawables from it by language
     * code, and it is disposed with the screen.
     */
    private Skin skin;



    private Slider sfxSlider;
    private Slider musicSlider;

    private BottomPanel bottomOverlay;
    private TopPanel topOverlay;


    private CheckBox sfxCheckBox;
    private CheckBox musicCheckBox;


    private Image flagImage;
    private TextButton backButton;
    private SelectBox<Language> languageBox;
    /**
     * Only passed on, to AboutScreen and to the OptionsScreen rebuilt after a language change.
     */
    private GameMode mode;

    OptionsScreen(Game game, GameMode mode) {
        super(game);
        this.mode = mode;
    }

    private Table  createAboutPanel () {

        Table aboutTable = new Table ();

        final TextButton aboutButton = new TextButton(LocaleManager.instance.getBundle().get("aboutButton"), GameAssets.instance.skin, "woodButton1");
        aboutButton.getLabel().setFontScale(0.6f);
        aboutTable.add(aboutButton).width(400).height(150f);



        aboutButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {


                // back is disabled while a screen change is scheduled.
                if (!aboutButton.isDisabled() && !backButton.isDisabled()) {

                    // Disabling the button at once blocks a second click during the half second
                    // before the screen switches.
                    aboutButton.setDisabled(true);

                    super.clicked(event,x,y);

                    openAboutScreen();



                }

            }
        });

        return aboutTable;

    }

    /**
     * Takes a language code, swaps the flag to the skin drawable of that name, persists every
     * setting and then reloads the locale bundle.
     */
    private void applyLanguage (String language) {

        flagImage.setDrawable(skin, language);

        saveSettings();
        LocaleManager.instance.load();

        // the box is disabled while settings are being loaded; only a user choice rebuilds the screen
        if (!languageBox.isDisabled()) {

            backButton.setDisabled(true);
            topOverlay.slideIn();
            bottomOverlay.slideIn();


            // Existing labels were built from the old bundle, so a fresh OptionsScreen is created
            // after 0.5 s to show them in the new language, with the overlays already sliding in.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {

                    game.setScreen(new OptionsScreen(game, mode));
                }
            }, .5f);
        }

    }


    /**
     * Lays out a six-column grid: headings span all six, each switch takes two columns with 80 px
     * right padding, and its slider takes the other four at 600 px wide.
     */
    private Table createAudioPanel() {

        Table audioTable = new Table();

        audioTable.setTransform(true);

        Label tempLabel = new Label(LocaleManager.instance.getBundle().get("audioLabel"), GameAssets.instance.skin, "default");
        tempLabel.setFontScale(0.8f);
        audioTable.add(tempLabel).colspan(6).padTop(0);
        audioTable.row().padTop(10);

         tempLabel = new Label(LocaleManager.instance.getBundle().get("soundLabel"), GameAssets.instance.skin);
        tempLabel.setFontScale(0.6f);
        audioTable.add(tempLabel).colspan(6).row();

        sfxCheckBox = new CheckBox("", GameAssets.instance.skin);

        // A ClickListener rather than a ChangeListener, so the setChecked calls in loadSettings do
        // not trigger a save.
        sfxCheckBox.addListener(new ClickListener() {

            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                saveSettings();
                AudioManager.INSTANCE.updatePlayback();
            }
        });


        audioTable.add(sfxCheckBox).padRight(80).colspan(2);

        // Range 0 to 1 in steps of 0.05 gives 21 positions, such as 0.35.
        sfxSlider = new Slider(0.0f, 1.0f, 0.05f, false, GameAssets.instance.skin);

        sfxSlider.addListener(new ChangeListener() {



            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // setValue in loadSettings also fires a ChangeEvent; without this drag check,
                // loading would save the settings again and play a click.
                if (sfxSlider.isDragging()){

                    saveSettings();
                    AudioManager.INSTANCE.updatePlayback();
                    // With a minimum of 0 and a maximum of 1, getPercent equals the value, so at
                    // 0.35 the preview click plays at 0.35.
                    AudioManager.INSTANCE.playClick(sfxSlider.getPercent());

                }
            }

        });

        // These sizes go on the slider's style object, not the slider itself; the music slider
        // below sets the same values.
        sfxSlider.getStyle().knob.setMinHeight(100);
        sfxSlider.getStyle().knob.setMinWidth(100);
        sfxSlider.getStyle().background.setMinHeight(20);

        audioTable.add(sfxSlider).width(600.0f).colspan(4);

        audioTable.row();

        tempLabel = new Label(LocaleManager.instance.getBundle().get("musicLabel"), GameAssets.instance.skin);
        tempLabel.setFontScale(0.6f);
        audioTable.add(tempLabel).colspan(6).padTop(30).row();

        musicCheckBox = new CheckBox("", GameAssets.instance.skin);

        musicCheckBox.addListener(new ClickListener() {

            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                saveSettings();
                AudioManager.INSTANCE.updatePlayback();
            }
        });


        audioTable.add(musicCheckBox).padRight(80).colspan(2);

        musicSlider = new Slider(0.0f, 1.0f, 0.05f, false, GameAssets.instance.skin);

        musicSlider.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // Same drag guard as the sound slider, but no preview sound is played for music.
                if (musicSlider.isDragging()){

                    saveSettings();
                    AudioManager.INSTANCE.updatePlayback();
                }
            }

        });

        musicSlider.getStyle().knob.setMinHeight(100);
        musicSlider.getStyle().knob.setMinWidth(100);
        musicSlider.getStyle().background.setMinHeight(20);

        audioTable.add(musicSlider).width(600.0f).colspan(4);



        return audioTable;

    }

    /**
     * The wood board is 1000x1400; its 450 px bottom padding and the 180 px top padding added in
     * buildLayout place it in the stack.
     */
    private Table createLogoPanel() {
        Table logo = new Table();

        logo.add(new Image(GameAssets.instance.backgrounds.woodBoard)).
                width(1000).height(1400).padBottom(450);
        return logo;

    }

    /**
     * The backdrop goes into the bottom overlay, the frame into the top overlay and the title
     * background onto overlayStage.
     */
    private Table createBackdropPanel() {
        Table backdropTable = new Table();

        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultBottom);

        backdropTable.add(backgroundImage).width(1080).height(1920);
        return backdropTable;

    }

    private Table createTitlePanel() {

        Table titleTable = new Table();
        backgroundImage = new Image(GameAssets.instance.backgrounds.stdBackground);
        titleTable.add(backgroundImage).width(1080).height(1920);
        return titleTable;

    }

    private Table createFramePanel() {

        Table frameTable = new Table();
        backgroundImage = new Image(GameAssets.instance.resultBackgrounds.splitResultTop);
        frameTable.add(backgroundImage).width(1080).height(1920);
        return frameTable;

    }

    private Table createBackPanel () {

        Table backPanelTable = new Table();
        backPanelTable.center().center();
        backButton = new TextButton(LocaleManager.instance.getBundle().get("backButton"), GameAssets.instance.skin, "woodButton2");
        backButton.getLabel().setFontScale(0.8f);
        backPanelTable.add(backButton).width(700).height(210).padBottom(20).row();

        backButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Ignoring clicks while disabled stops repeated presses from scheduling several
                // screen changes.
                if (!backButton.isDisabled()) {

                    super.clicked(event,x,y);

                    openTitleScreen();


                }

            }
        });

        // bottom() follows center(), so the final alignment is bottom-centre and the button sits
        // 20 px above the bottom of the 1920 px stack.
        backPanelTable.bottom();



        return backPanelTable;

    }

    private Actor  createLanguagePanel () {

        Table languagePanel = new Table();

        Table innerPanel = new Table();

        Label tempLabel = new Label(LocaleManager.instance.getBundle().get("languageLabel"), GameAssets.instance.skin, "default");
        tempLabel.setFontScale(0.8f);
        languagePanel.add(tempLabel).colspan(1);
        languagePanel.row().padTop(20);

        languageBox = new SelectBox<Language>(GameAssets.instance.skin, "default");
        // This scale is set on the style's font data; openAboutScreen and openTitleScreen set it
        // back to 1 before leaving.
        languageBox.getStyle().font.getData().setScale(0.7f);

        // Items are every Language constant in declaration order; until loadSettings runs, the
        // first one is selected.
        languageBox.setItems(Language.values());


        // Runs both for a user choice and for setSelected in loadSettings; applyLanguage tells the
        // two apart by the box's disabled state.
        languageBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                applyLanguage(((SelectBox<Language>)actor).getSelected().getCode());

            }
        });

        languageBox.pack();

        innerPanel.add(languageBox).padRight(15).colspan(1);

        // Reads the skin field, so buildLayout has to create the skin before building the options
        // column; the first item's flag shows until loadSettings selects the stored language.
        flagImage = new Image(skin, (languageBox.getSelected()).getCode());
        // scaleBy adds to the current scale, so 1 becomes 3.
        flagImage.scaleBy(2);

        innerPanel.add(flagImage).colspan(1).width(55f).padTop(50);
        languagePanel.add(innerPanel).padRight(100);

        return languagePanel;


    }


    /**
     * The 500 px bottom padding keeps the column clear of the back button; pack sizes the table to
     * its four stacked panels.
     */
    private Table createOptionsColumn(){

        Table myOptionsTable = new Table();

        myOptionsTable.pad(0,0,500,0);
        myOptionsTable.add(createOptionsTitle()).padBottom(50).row();
        myOptionsTable.add(createAudioPanel()).row();
        myOptionsTable.add(createLanguagePanel()).padTop(50).row();
        myOptionsTable.add(createAboutPanel()).padTop(70).row();

        myOptionsTable.setColor(1,1,1,1f);

        myOptionsTable.setVisible(true);
        myOptionsTable.setTransform(true);
        myOptionsTable.pack();
        return myOptionsTable;

    }

    private Table createOptionsTitle(){

        Table titleTable = new Table();

        Label titleLabel = new Label(LocaleManager.instance.getBundle().get("optionsLabel"), GameAssets.instance.skin, "default");
        titleLabel.setFontScale(1);

        titleTable.add(titleLabel);

        return titleTable;

    }

    /**
     * The language is set last because the applyLanguage call it triggers runs saveSettings, which
     * reads every widget; setting it first would write unloaded switch and slider values back to
     * preferences.
     */
    private void loadSettings () {

        languageBox.setDisabled(true);

        GameSettings settings = GameSettings.INSTANCE;

        settings.loadPreferences();

        sfxCheckBox.setChecked(settings.soundOn);
        sfxSlider.setValue(settings.soundVolume);
        musicCheckBox.setChecked(settings.musicOn);
        musicSlider.setValue(settings.musicVolume);
        // valueOf throws IllegalArgumentException for a string that matches no constant name;
        // saveSettings stores name(), so values it wrote come back unchanged.
        languageBox.setSelected(Language.valueOf(settings.language));

        languageBox.setDisabled(false);

    }

    private void openAboutScreen(){
        // Disabling back and the language box while the transition runs stops a second screen
        // change from being scheduled.
        backButton.setDisabled(true);
        languageBox.setDisabled(true);



        topOverlay.slideIn();
        bottomOverlay.slideIn();

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                // Undoes the 0.7 font scale set in createLanguagePanel, so the next screen does
                // not inherit the reduced font.
                languageBox.getStyle().font.getData().setScale(1);

                game.setScreen(new AboutScreen(game,mode));

            }
        }, .5f);

    }

    private void openTitleScreen(){
        backButton.setDisabled(true);
        languageBox.setDisabled(true);
        topOverlay.slideIn();
        bottomOverlay.slideIn();

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                languageBox.getStyle().font.getData().setScale(1);

                game.setScreen(new MainMenuScreen(game, false));

            }
        }, .5f);

    }


    /**
     * Later-added actors draw on top: the content stack first, then the bottom overlay, then the
     * top overlay, each slid out right after it is added.
     */
    private void buildLayout() {

        skin = new Skin(new TextureAtlas("data/language.dat"));

        Table titleTable = createTitlePanel();

        Table boardTable = createLogoPanel();
        Table backPanelTable = createBackPanel();
        Table optionsColumn = createOptionsColumn();
        Table frameTable = createFramePanel();
        Table backdropTable = createBackdropPanel();

        boardTable.padTop(180);
        optionsColumn.padTop(180);

        stage.clear();

        Stack stack = new Stack();
        stage.addActor(stack);
        stack.setSize(1080, 1920);

        stack.add(boardTable);
        stack.add(optionsColumn);
        stack.add(backPanelTable);

        Stack bottomPanelStack = new Stack();
        bottomPanelStack.setSize(1080, 1920);
        bottomPanelStack.add(backdropTable);
        bottomOverlay = new BottomPanel();
        bottomOverlay.addStack(bottomPanelStack);

        stage.addActor(bottomOverlay);
        bottomOverlay.slideOut();

        Stack topPanelStack = new Stack();
        topPanelStack.setSize(1080, 1920);
        topPanelStack.add(frameTable);
        topOverlay = new TopPanel();
        topOverlay.addStack(topPanelStack);

        stage.addActor(topOverlay);
        topOverlay.slideOut();

        // Only the title background goes here; render draws this stage first, so it sits behind
        // everything on stage.
        overlayStage.clear();

        Stack overlayStack = new Stack();

        overlayStack.setSize(1080, 1920);
        overlayStage.addActor(overlayStack);
        overlayStack.add(titleTable);


    }

    /**
     * Writes all five values on every call, even when only one widget changed, then records
     * snapshots that match the two switch states just saved.
     */
    private void saveSettings () {

        GameSettings settings = GameSettings.INSTANCE;

        settings.soundOn = sfxCheckBox.isChecked();
        settings.soundVolume = sfxSlider.getValue();
        settings.musicOn = musicCheckBox.isChecked();
        settings.musicVolume = musicSlider.getValue();
        settings.language = languageBox.getSelected().name();

        settings.savePreferences();

        GameSettings.INSTANCE.soundSnapshot = sfxCheckBox.isChecked();
        GameSettings.INSTANCE.musicSnapshot = musicCheckBox.isChecked();
    }



    @Override
    public void dispose() {
        stage.dispose();
        overlayStage.dispose();
        skin.dispose();
    }

    /**
     * Game.setScreen calls hide on the outgoing screen, so each timer-driven switch releases both
     * stages and the skin here.
     */
    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        overlayStage.act(delta);
        overlayStage.draw();

        stage.act(delta);
        stage.draw();




    }

    @Override
    public void resize(int width, int height) {
        // StretchViewport stretches the 1080x1920 world to any window, so the layout keeps its
        // coordinates but may be distorted; passing true re-centres the camera.
        stage.getViewport().update(width, height, true);
        overlayStage.getViewport().update(width, height, true);

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {

        // Catching the back key stops the platform from handling it, for example by closing the
        // app on Android.
        Gdx.input.setCatchBackKey(true);

        stage = new Stage(new StretchViewport(1080,1920));
        overlayStage = new Stage(new StretchViewport(1080,1920));

        // Only stage receives input; overlayStage holds nothing interactive.
        Gdx.input.setInputProcessor(stage);

        // buildLayout must run first, because loadSettings writes into the widgets it creates.
        buildLayout();
        loadSettings();


    }
}
