/*
 * Loads the game's texture atlas, sounds and music through an AssetManager handed in by the caller
 * and blocks until they are ready. It then builds the groups of atlas regions, sounds and music,
 * the generated fonts, the UI skin and a particle pool. The rest of the game reads all of these
 * through the public fields of the single static instance. load must run before any of those
 * fields is read, because they stay null until then. dispose releases the groups and then the
 * manager. Each inner group receives the atlas or the manager when it is built, looks up its
 * entries by fixed names and has its own dispose.
 */
package com.fenrirel.sum_up_competitive.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import static com.badlogic.gdx.graphics.Texture.TextureFilter.Linear;

//this class loads all game-assets with a passed AssetManager instance
//this is a singleton
public class GameAssets implements Disposable {
    /**
     * Created once in the static block when the class is first initialised, and the private
     * constructor stops any other instance from being made, so every caller shares these fields.
     */
    public static final GameAssets instance;

    static {
        instance = new GameAssets();
    }

    /**
     * Kept from load so that dispose can release it at the end; it is null until load has run.
     */
    private AssetManager manager;

    /**
     * Queues sixteen assets (one atlas, thirteen sounds, two music tracks), waits for them, and
     * only then builds the groups, because their constructors read from the finished atlas and
     * manager.
     */
    public void load(AssetManager manager) {
        this.manager = manager;
        manager.load("data/game.dat", TextureAtlas.class);
        manager.load("sounds/click.wav", Sound.class);
        manager.load("sounds/stoneBlob.mp3", Sound.class);
        manager.load("sounds/scroll.wav", Sound.class);
        manager.load("sounds/stoneCollision.mp3", Sound.class);
        manager.load("sounds/goBeep.mp3", Sound.class);
        manager.load("sounds/countdownBeep.mp3", Sound.class);
        manager.load("sounds/error.mp3", Sound.class);
        manager.load("sounds/matchEnd.mp3", Sound.class);
        manager.load("sounds/success.mp3", Sound.class);
        manager.load("sounds/penalty.mp3", Sound.class);
        manager.load("sounds/medalUp.mp3",Sound.class);
        manager.load("sounds/medalDown.mp3",Sound.class);
        manager.load("sounds/newMedalReceived.mp3",Sound.class);
        manager.load("music/menuMusic.mp3", Music.class);
        manager.load("music/matchMusic.mp3", Music.class);
        // Blocks until every queued asset is loaded; AssetManager.get throws for an asset that is
        // not yet loaded, so the lookups below depend on this call.
        manager.finishLoading();
        // The file has a .dat extension but loads as a TextureAtlas because that type was given
        // explicitly when it was queued.
        atlas = manager.get("data/game.dat");

        // enable texture filtering for pixel smoothing
        for (Texture texture : atlas.getTextures()) {
            // Linear for both minifying and magnifying, so regions drawn at a size other than
            // their pixel size are smoothed rather than blocky.
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        //create game resource groups
        fonts = new FontAssets();
        numberFieldRocks = new NumberFieldRocksAssets(atlas);
        numberFields = new NumberFieldAssets(atlas);
        icons = new IconAssets(atlas);
        ranks = new RankAssets(atlas);
        // The sound and music groups fetch the already loaded instances from the manager by the
        // same paths that were queued above, so the two path lists must match exactly.
        sounds = new SoundAssets(manager);
        music = new MusicAssets(manager);
        resultBackgrounds = new ResultBackgroundAssets(atlas);
        backgrounds = new BackgroundAssets(atlas);
        logos = new LogoAssets(atlas);
        tutorial = new TutorialAssets(atlas);
        // The GUI atlas is created directly rather than through the manager, and the anonymous
        // subclass changes only how the skin JSON is parsed.
        skin = new Skin(Gdx.files.internal("ui-skins/sum-up-competitive-gui.json"), new TextureAtlas("ui-skins/sum-up-competitive-gui.atlas")) {
            @Override
            protected Json getJsonLoader(final FileHandle skinFile) {
                Json json = super.getJsonLoader(skinFile);
                final Skin skin = this;
                // lets the skin json declare FreeType fonts that are generated on load
                json.setSerializer(FreeTypeFontGenerator.class, new Json.ReadOnlySerializer<FreeTypeFontGenerator>() {
                    @Override
                    public FreeTypeFontGenerator read(Json json, JsonValue jsonData, Class type) {

                        // Each custom key is read and then removed from the entry, so that only
                        // fields of FreeTypeFontParameter remain when the rest of the entry is
                        // read into the parameter object.
                        String path = json.readValue("font", String.class, jsonData);
                        jsonData.remove("font");

                        // Hinting defaults to AutoMedium and both filters default to Nearest when
                        // the entry omits them; valueOf throws for a name that matches no enum
                        // constant.
                        FreeTypeFontGenerator.Hinting hinting = FreeTypeFontGenerator.Hinting.valueOf(json.readValue("hinting", String.class, "AutoMedium", jsonData));
                        jsonData.remove("hinting");

                        Texture.TextureFilter minFilter = Texture.TextureFilter.valueOf(json.readValue("minFilter", String.class, "Nearest", jsonData));
                        jsonData.remove("minFilter");
                        Texture.TextureFilter magFilter = Texture.TextureFilter.valueOf(json.readValue("magFilter", String.class, "Nearest", jsonData));
                        jsonData.remove("magFilter");

                        // Every remaining key, such as size or color, is read straight into a
                        // fresh parameter, and the three values removed above are then set on it
                        // by hand.
                        FreeTypeFontGenerator.FreeTypeFontParameter parameter = json.readValue(FreeTypeFontGenerator.FreeTypeFontParameter.class, jsonData);
                        parameter.hinting = hinting;
                        parameter.minFilter = minFilter;
                        parameter.magFilter = magFilter;

                        // The font path is resolved against the skin file's own folder, so a value
                        // "x.ttf" in ui-skins/sum-up-competitive-gui.json points to
                        // ui-skins/x.ttf.
                        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(skinFile.parent().child(path));
                        BitmapFont font = generator.generateFont(parameter);
                        // The generated font is registered in the skin under the entry's JSON
                        // name, which lets styles later in the skin file refer to it by that name.
                        skin.add(jsonData.name, font);
                        if (parameter.incremental) {
                            generator.dispose();
                            return null;
                        } else {
                            return generator;
                        }
                    }
                });
                return json;
            }
        };
        // Loads the effect definition, and the images it names are looked up in the
        // particles/stone-particles folder.
        ParticleEffect explosion = new ParticleEffect();
        explosion.load(Gdx.files.internal("particles/stone-explosion.pe"), Gdx.files.internal("particles/stone-particles"));
        // Turns off the emitters' reset of the batch blend function after they draw, so drawing an
        // effect leaves the batch's blend state as it was.
        explosion.setEmittersCleanUpBlendFunction(false);

        // Every pooled effect is a copy of this template. The pool starts with room for 1 and
        // keeps at most 2 freed effects for reuse; extra requests create new copies.
        stoneExplosionPool = new ParticleEffectPool(explosion,1,2);
    }

    @Override
    public void dispose() {
        // The atlas is released before the groups and the manager last; the manager's own dispose
        // unloads what it loaded.
        atlas.dispose();
        skin.dispose();
        fonts.dispose();
        icons.dispose();
        ranks.dispose();
        resultBackgrounds.dispose();
        backgrounds.dispose();
        logos.dispose();
        tutorial.dispose();
        numberFieldRocks.dispose();
        numberFields.dispose();
        sounds.dispose();
        music.dispose();
        // Empties the list of freed effects held by the pool, and the field is then nulled.
        stoneExplosionPool.clear();
        stoneExplosionPool = null;

        manager.dispose();
    }

    /**
     * Kept so that dispose can release the atlas textures.
     */
    private TextureAtlas atlas;

    private GameAssets() {
    }

    /**
     * Every public group field below is null until load has run.
     */
    public Skin skin;
    public IconAssets icons;
    public RankAssets ranks;
    public ResultBackgroundAssets resultBackgrounds;
    public BackgroundAssets backgrounds;
    public LogoAssets logos;
    public TutorialAssets tutorial;
    public NumberFieldRocksAssets numberFieldRocks;
    public NumberFieldAssets numberFields;
    public ParticleEffectPool stoneExplosionPool;
    public FontAssets fonts;
    public SoundAssets sounds;
    public MusicAssets music;

    /**
     * Icon regions from the game atlas. findRegion returns null for a name that is not in the
     * atlas, and such a null field would throw at first use or in dispose.
     */
    public class IconAssets implements Disposable {
        public final AtlasRegion hourGlassIcon;
        public final AtlasRegion targetIcon;
        public final AtlasRegion sumIcon;
        public final AtlasRegion connectionLostIcon;
        public final AtlasRegion loadingIcon;
        public final AtlasRegion vsIcon;
        public final AtlasRegion averageIcon;
        public final AtlasRegion borderLine;
        public final AtlasRegion circleArrowIcon;


        IconAssets(TextureAtlas atlas) {
            hourGlassIcon = atlas.findRegion("hourGlassIcon");
            targetIcon = atlas.findRegion("targetIcon");
            sumIcon = atlas.findRegion("sumIcon");
            connectionLostIcon = atlas.findRegion("connectionLostIcon");
            loadingIcon = atlas.findRegion("loadingIcon");
            vsIcon = atlas.findRegion("vsIcon");
            averageIcon = atlas.findRegion("averageIcon");
            borderLine = atlas.findRegion("borderLine");
            circleArrowIcon = atlas.findRegion("circleArrowIcon");
        }

        @Override
        public void dispose() {
            // getTexture returns the atlas page the region lies on, so each call disposes that
            // whole page, which other regions on the same page share.
            hourGlassIcon.getTexture().dispose();
            targetIcon.getTexture().dispose();
            sumIcon.getTexture().dispose();
            connectionLostIcon.getTexture().dispose();
            loadingIcon.getTexture().dispose();
            vsIcon.getTexture().dispose();
            averageIcon.getTexture().dispose();
            borderLine.getTexture().dispose();
            circleArrowIcon.getTexture().dispose();
        }
    }

    public class RankAssets implements Disposable {
        /**
         * Thirteen rank regions, numbered 01 to 13, with two-digit names matching the atlas names.
         */
        public final AtlasRegion rank13Region;
        public final AtlasRegion rank12Region;
        public final AtlasRegion rank11Region;
        public final AtlasRegion rank10Region;
        public final AtlasRegion rank09Region;
        public final AtlasRegion rank08Region;
        public final AtlasRegion rank07Region;
        public final AtlasRegion rank06Region;
        public final AtlasRegion rank05Region;
        public final AtlasRegion rank04Region;
        public final AtlasRegion rank03Region;
        public final AtlasRegion rank02Region;
        public final AtlasRegion rank01Region;
        /**
         * Twelve numbered medal regions, 0 to 11, plus one extra region named Default.
         */
        public final AtlasRegion medalType0;
        public final AtlasRegion medalType1;
        public final AtlasRegion medalType2;
        public final AtlasRegion medalType3;
        public final AtlasRegion medalType4;
        public final AtlasRegion medalType5;
        public final AtlasRegion medalType6;
        public final AtlasRegion medalType7;
        public final AtlasRegion medalType8;
        public final AtlasRegion medalType9;
        public final AtlasRegion medalType10;
        public final AtlasRegion medalType11;
        public final AtlasRegion medalTypeDefault;

        /**
         * Regions are looked up by fixed names rank01 to rank13, medalType0 to medalType11 and
         * medalTypeDefault, which must exist in the atlas.
         */
        RankAssets(TextureAtlas atlas) {
            rank13Region = atlas.findRegion("rank13");
            rank12Region = atlas.findRegion("rank12");
            rank11Region = atlas.findRegion("rank11");
            rank10Region = atlas.findRegion("rank10");
            rank09Region = atlas.findRegion("rank09");
            rank08Region = atlas.findRegion("rank08");
            rank07Region = atlas.findRegion("rank07");
            rank06Region = atlas.findRegion("rank06");
            rank05Region = atlas.findRegion("rank05");
            rank04Region = atlas.findRegion("rank04");
            rank03Region = atlas.findRegion("rank03");
            rank02Region = atlas.findRegion("rank02");
            rank01Region = atlas.findRegion("rank01");
            medalType0 = atlas.findRegion("medalType0");
            medalType1 = atlas.findRegion("medalType1");
            medalType2 = atlas.findRegion("medalType2");
            medalType3 = atlas.findRegion("medalType3");
            medalType4 = atlas.findRegion("medalType4");
            medalType5 = atlas.findRegion("medalType5");
            medalType6 = atlas.findRegion("medalType6");
            medalType7 = atlas.findRegion("medalType7");
            medalType8 = atlas.findRegion("medalType8");
            medalType9 = atlas.findRegion("medalType9");
            medalType10 = atlas.findRegion("medalType10");
            medalType11 = atlas.findRegion("medalType11");
            medalTypeDefault = atlas.findRegion("medalTypeDefault");
        }

        @Override
        public void dispose() {
            // As with the icons, each call disposes the atlas page behind the region, not the
            // region alone.
            rank13Region.getTexture().dispose();
            rank12Region.getTexture().dispose();
            rank11Region.getTexture().dispose();
            rank10Region.getTexture().dispose();
            rank09Region.getTexture().dispose();
            rank08Region.getTexture().dispose();
            rank07Region.getTexture().dispose();
            rank06Region.getTexture().dispose();
            rank05Region.getTexture().dispose();
            rank04Region.getTexture().dispose();
            rank03Region.getTexture().dispose();
            rank02Region.getTexture().dispose();
            rank01Region.getTexture().dispose();
            medalType0.getTexture().dispose();
            medalType1.getTexture().dispose();
            medalType2.getTexture().dispose();
            medalType3.getTexture().dispose();
            medalType4.getTexture().dispose();
            medalType5.getTexture().dispose();
            medalType6.getTexture().dispose();
            medalType7.getTexture().dispose();
            medalType8.getTexture().dispose();
            medalType9.getTexture().dispose();
            medalType10.getTexture().dispose();
            medalType11.getTexture().dispose();
            medalTypeDefault.getTexture().dispose();
        }

    }

    /**
     * Regions for the result screen; the two split fields use shorter names than the atlas regions
     * they are read from.
     */
    public class ResultBackgroundAssets implements Disposable {
        public final AtlasRegion splitResultTop;
        public final AtlasRegion splitResultBottom;
        public final AtlasRegion boardHider;

        ResultBackgroundAssets(TextureAtlas atlas) {
            splitResultTop = atlas.findRegion("SplitResultBackgroundV2Top");
            splitResultBottom = atlas.findRegion("SplitResultBackgroundV2Bottom");
            boardHider = atlas.findRegion("boardHider");
        }

        @Override
        public void dispose() {
            splitResultTop.getTexture().dispose();
            splitResultBottom.getTexture().dispose();
            boardHider.getTexture().dispose();
        }

    }

    /**
     * Background regions read from the game atlas by name.
     */
    public class BackgroundAssets implements Disposable {
        public final AtlasRegion stdBackground;
        public final AtlasRegion cave;
        public final AtlasRegion boardBackground;
        public final AtlasRegion border;
        public final AtlasRegion woodBoard;

        BackgroundAssets(TextureAtlas atlas) {
            stdBackground = atlas.findRegion("stdBackground");
            cave = atlas.findRegion("cave");
            boardBackground = atlas.findRegion("boardBackground");
            border = atlas.findRegion("border");
            woodBoard = atlas.findRegion("woodBoard");
        }

        @Override
        public void dispose() {
            stdBackground.getTexture().dispose();
            cave.getTexture().dispose();
            boardBackground.getTexture().dispose();
            border.getTexture().dispose();
            woodBoard.getTexture().dispose();
        }

    }

    /**
     * A single tutorial region; its dispose releases the whole atlas page it lies on.
     */
    public class TutorialAssets implements Disposable {
        public final AtlasRegion tutorialArrow;

        TutorialAssets(TextureAtlas atlas) {
            tutorialArrow = atlas.findRegion("tutorialArrow");
        }

        @Override
        public void dispose() {
            tutorialArrow.getTexture().dispose();
        }
    }

    /**
     * Logo regions read from the game atlas by name.
     */
    public class LogoAssets implements Disposable {
        public final AtlasRegion gameLogo;
        public final AtlasRegion logo;

        LogoAssets(TextureAtlas atlas) {
            gameLogo = atlas.findRegion("gameLogo");
            logo = atlas.findRegion("logo");
        }

        @Override
        public void dispose() {
            gameLogo.getTexture().dispose();
            logo.getTexture().dispose();
        }

    }

    /**
     * Holds one region, named numberFieldRocks in the atlas.
     */
    public class NumberFieldRocksAssets implements Disposable {
        public final AtlasRegion numberFieldRocksRegion;

        NumberFieldRocksAssets(TextureAtlas atlas) {
            numberFieldRocksRegion = atlas.findRegion("numberFieldRocks");
        }

        @Override
        public void dispose() {
            numberFieldRocksRegion.getTexture().dispose();
        }

    }

    /**
     * Four numbered background regions whose fields keep the atlas names.
     */
    public class NumberFieldAssets implements Disposable {
        public final AtlasRegion numberFieldBackground1;
        public final AtlasRegion numberFieldBackground2;
        public final AtlasRegion numberFieldBackground3;
        public final AtlasRegion numberFieldBackground4;

        NumberFieldAssets(TextureAtlas atlas) {
            numberFieldBackground1 = atlas.findRegion("numberFieldBackground1");
            numberFieldBackground2 = atlas.findRegion("numberFieldBackground2");
            numberFieldBackground3 = atlas.findRegion("numberFieldBackground3");
            numberFieldBackground4 = atlas.findRegion("numberFieldBackground4");
        }

        @Override
        public void dispose() {
            numberFieldBackground1.getTexture().dispose();
            numberFieldBackground2.getTexture().dispose();
            numberFieldBackground3.getTexture().dispose();
            numberFieldBackground4.getTexture().dispose();
        }

    }

    /**
     * Renders five BitmapFonts from ui-skins/cave.ttf at construction, each with its own texture,
     * so the fonts do not depend on the game atlas.
     */
    public class FontAssets implements Disposable {
        public final BitmapFont captionFont;
        public final BitmapFont titleFont;
        public final BitmapFont digitFont;
        public final BitmapFont bodyFont;
        public final BitmapFont goldFont;

        FontAssets() {
            // generate five fonts from the cave TrueType font
            FreeTypeFontGenerator generator =
                    new FreeTypeFontGenerator(Gdx.files.internal("ui-skins/cave.ttf"));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // The first parameter set gives white glyphs with a 2 px black border and a black
            // shadow offset 3 px right and down; the same object is reused for the next three
            // fonts.
            parameter.borderWidth = 2;
            parameter.color = Color.WHITE;
            parameter.borderColor = Color.BLACK;
            parameter.shadowOffsetX = 3;
            parameter.shadowOffsetY = 3;
            parameter.shadowColor = Color.BLACK;
            parameter.size = 100;
            captionFont = generator.generateFont(parameter);
            // Rendered at 100 px and scaled by 0.06, so the caption font draws at about 6 units
            // high.
            captionFont.getData().setScale(0.06f);
            captionFont.getRegion().getTexture().setFilter(Linear, Linear);

            // The size is raised to 120 here and stays at 120 for the digit and body fonts, which
            // are generated from the same parameter object.
            parameter.size = 120;
            titleFont = generator.generateFont(parameter);
            // At 120 px with scale 1.2, the title font draws at about 144 units.
            titleFont.getData().setScale(1.2f);
            titleFont.getRegion().getTexture().setFilter(Linear, Linear);

            digitFont = generator.generateFont(parameter);
            digitFont.getData().setScale(1.2f);
            // Gives every digit the same advance width, so a changing number does not shift the
            // text around it.
            digitFont.setFixedWidthGlyphs("0123456789");
            digitFont.getRegion().getTexture().setFilter(Linear, Linear);

            bodyFont = generator.generateFont(parameter);
            // Same rendering as the title font but at scale 1, so it draws at about 120 units.
            bodyFont.getData().setScale(1f);
            bodyFont.getRegion().getTexture().setFilter(Linear, Linear);

            // A fresh parameter that matches the first set apart from the goldenrod fill color.
            parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.borderWidth = 2;
            parameter.color = Color.GOLDENROD;
            parameter.borderColor = Color.BLACK;
            parameter.shadowOffsetX = 3;
            parameter.shadowOffsetY = 3;
            parameter.shadowColor = Color.BLACK;
            parameter.size = 120;

            goldFont = generator.generateFont(parameter);
            goldFont.getData().setScale(1.2f);
            goldFont.getRegion().getTexture().setFilter(Linear, Linear);

            // Safe to dispose the generator here because every font it produced has already been
            // generated.
            generator.dispose(); // don't forget to dispose to avoid memory leaks!
        }

        @Override
        public void dispose() {
            // Each font disposes its own generated texture.
            captionFont.dispose();
            digitFont.dispose();
            goldFont.dispose();
            titleFont.dispose();
            bodyFont.dispose();
        }

    }

    /**
     * Looks up the sounds that load queued and waited for; a path that was not queued would make
     * manager.get throw.
     */
    public class SoundAssets implements Disposable {
        public final Sound stoneBlobSound;
        public final Sound clickSound;
        public final Sound scrollSound;
        public final Sound stoneCollisionSound;
        public final Sound countdownBeepSound;
        public final Sound goBeepSound;
        public final Sound errorSound;
        public final Sound matchEndSound;
        public final Sound successSound;
        public final Sound penaltySound;
        public final Sound medalUpSound;
        public final Sound medalDownSound;
        public final Sound newMedalReceivedSound;


        /**
         * Each path here must match a path queued in load, including its extension (.wav or .mp3).
         */
        SoundAssets(AssetManager manager) {
            stoneBlobSound = manager.get("sounds/stoneBlob.mp3", Sound.class);
            clickSound = manager.get("sounds/click.wav", Sound.class);
            scrollSound = manager.get("sounds/scroll.wav", Sound.class);
            stoneCollisionSound = manager.get("sounds/stoneCollision.mp3", Sound.class);
            countdownBeepSound = manager.get("sounds/countdownBeep.mp3", Sound.class);
            goBeepSound = manager.get("sounds/goBeep.mp3", Sound.class);
            errorSound = manager.get("sounds/error.mp3", Sound.class);
            matchEndSound = manager.get("sounds/matchEnd.mp3", Sound.class);
            successSound = manager.get("sounds/success.mp3", Sound.class);
            penaltySound = manager.get("sounds/penalty.mp3", Sound.class);
            medalUpSound = manager.get("sounds/medalUp.mp3",Sound.class);
            medalDownSound = manager.get("sounds/medalDown.mp3",Sound.class);
            newMedalReceivedSound = manager.get("sounds/newMedalReceived.mp3",Sound.class);
        }

        @Override
        public void dispose() {
            // Each sound is disposed directly on the instance the manager returned.
            stoneBlobSound.dispose();
            clickSound.dispose();
            scrollSound.dispose();
            stoneCollisionSound.dispose();
            countdownBeepSound.dispose();
            goBeepSound.dispose();
            errorSound.dispose();
            matchEndSound.dispose();
            successSound.dispose();
            penaltySound.dispose();
            medalUpSound.dispose();
            medalDownSound.dispose();
            newMedalReceivedSound.dispose();
        }

    }

    /**
     * Looks up the two tracks that load queued. Music streams rather than loading fully into
     * memory, so each instance is disposed on its own.
     */
    public class MusicAssets implements Disposable {
        public final Music menuMusic;
        public final Music matchMusic;

        MusicAssets(AssetManager manager) {
            menuMusic = manager.get("music/menuMusic.mp3", Music.class);
            matchMusic = manager.get("music/matchMusic.mp3", Music.class);
        }

        @Override
        public void dispose() {
            menuMusic.dispose();
            matchMusic.dispose();
        }

    }

}
