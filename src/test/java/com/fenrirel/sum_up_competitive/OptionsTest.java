/*
 * Opens the options screen from the main menu's settings button. It checks that the audio check
 * boxes and sliders change playback and GameSettings at once, that choosing German swaps the texts
 * and the flag, and that the about screen's three buttons open their pages in tap order before
 * back leads out. A second test restarts on the same storage and reads every changed setting back.
 */
package com.fenrirel.sum_up_competitive;

import android.content.Context;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import phone.Phone;
import phone.PhoneCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 15, options and about: audio applied at once and kept, language switched with its flag, about links, back. */
public class OptionsTest extends PhoneCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void audioAndLanguageApplyAtOnceAndAboutOpensItsLinks() throws Exception {
        openOptions(folder.newFolder());
        Music music = AudioManager.INSTANCE.getMusic();
        assertTrue(music.isPlaying());
        // Check box 1 is music: turning it off stops the menu music, and turning it on restarts
        // it.
        tapNth("CheckBox", 1);
        assertFalse(music.isPlaying());
        tapNth("CheckBox", 1);
        assertTrue(music.isPlaying());

        Phone.Widget musicSlider = nth("Slider", 1);
        // Tapping 50 px left of the slider's centre lowers the music volume away from 0.5, and the
        // volume played must equal the stored one.
        phone.tap(musicSlider.x - 50, musicSlider.y);
        assertNotEquals(0.5f, music.getVolume(), 0.01f);
        assertEquals(GameSettings.INSTANCE.musicVolume, music.getVolume(), 0.001f);
        // Clears the sound log, so the next read holds only the click from the slider tap; its
        // second line lists the volumes played.
        phone.sound();
        Phone.Widget soundSlider = nth("Slider", 0);
        phone.tap(soundSlider.x + 50, soundSlider.y);
        assertEquals("the click plays at the new volume", "sounds played at: " + GameSettings.INSTANCE.soundVolume,
                phone.sound().split("\n")[1]);
        tapNth("CheckBox", 0);
        assertFalse(GameSettings.INSTANCE.soundOn);
        phone.sound();
        // With sound off the slider still moves but no click plays, so the line ends after the
        // colon.
        phone.tap(soundSlider.x - 50, soundSlider.y);
        assertEquals("no click with sound off", "sounds played at:", phone.sound().split("\n")[1]);

        chooseGerman();
        assertEquals("de", flag());

        // The texts are German from here on, so taps use the German labels.
        phone.tap("Über das Spiel");
        waitFor(() -> phone.screenName().equals("AboutScreen") && phone.widget("Datenschutz") != null);
        phone.tap("EULA");
        phone.tap("logo");
        phone.tap("Datenschutz");
        assertEquals(List.of("http://studio.example/eula", "http://studio.example/", "http://studio.example/privacy-policy"),
                phone.opened());
        phone.tap("Zurück");
        waitFor(() -> phone.screenName().equals("OptionsScreen") && phone.widget("Optionen") != null);
        // Waits for the covers to slide away, as on the first opening.
        phone.waitSeconds(0.7);
        phone.tap("Zurück");
        waitFor(() -> phone.screenName().equals("MainMenuScreen") && phone.widget("Anmelden") != null);
    }

    @Test
    public void settingsAreKeptAcrossARestart() throws Exception {
        File storage = folder.newFolder();
        openOptions(storage);
        // Turns music off and lowers the sound volume, keeping the exact value to compare after
        // the restart.
        tapNth("CheckBox", 1);
        Phone.Widget soundSlider = nth("Slider", 0);
        phone.tap(soundSlider.x - 50, soundSlider.y);
        float soundVolume = GameSettings.INSTANCE.soundVolume;
        chooseGerman();
        phone.quit();

        // The same folder holds the saved settings; openOptions rewrites only the consent keys.
        openOptions(storage);
        assertFalse(AudioManager.INSTANCE.getMusic().isPlaying());
        // openOptions cleared the log just before tapping the settings button, so the last entry
        // is that button's click.
        assertTrue("the settings button's click at the kept volume", phone.sound().endsWith(" " + soundVolume));
        assertTrue(nth("CheckBox", 0).checked);
        assertFalse(nth("CheckBox", 1).checked);
        assertEquals(String.valueOf(soundVolume), nth("Slider", 0).text);
        assertEquals("German", nth("SelectBox", 0).text);
        assertEquals("de", flag());
        widget("Optionen");
        tapNth("CheckBox", 1);
        assertTrue("the menu music, set while music was off, loops once it plays", AudioManager.INSTANCE.getMusic().isLooping());
    }

    /** Starts with consent given and the tutorial seen, and opens the options from the login window. */
    private void openOptions(File storage) {
        RuntimeEnvironment.getApplication().getSharedPreferences("sum_up_competitive.prefs", Context.MODE_PRIVATE).edit()
                .putString("currentEulaAcceptVersion", "1.01.0").putBoolean("firstGameStart", false).commit();
        phone = Phone.start(storage);
        // The settings button must be visible, uncovered and enabled, or the tap would land on
        // nothing.
        waitFor(() -> {
            Phone.Widget settings = phone.widget("settingsImageButton");
            return phone.screenName().equals("MainMenuScreen") && settings != null && !settings.covered && !settings.disabled;
        });
        phone.waitSeconds(1); // the login window slides in
        // Empties the sound log, so callers read only clicks from the settings tap onwards.
        phone.sound();
        phone.tap("settingsImageButton");
        waitFor(() -> phone.screenName().equals("OptionsScreen"));
        phone.waitSeconds(0.7); // the covers slide away
    }

    private void chooseGerman() {
        phone.tap(nth("SelectBox", 0).x, nth("SelectBox", 0).y);
        phone.waitSeconds(0.5); // the list fades in
        phone.tap("German");
        // "Optionen" appears only once the screen has been rebuilt in German.
        waitFor(() -> phone.widget("Optionen") != null);
        phone.waitSeconds(0.7);
    }

    /** The region name of the options screen's flag. */
    private String flag() throws Exception {
        // flagImage is a private field of the options screen and is read by reflection; the casts
        // assume an atlas region drawable.
        Field field = phone.currentScreen().getClass().getDeclaredField("flagImage");
        field.setAccessible(true);
        Image flag = (Image) field.get(phone.currentScreen());
        return ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) flag.getDrawable()).getRegion()).name;
    }

    /** The index-th visible widget of a type, in drawing order (check boxes and sliders: sound, then music). */
    private Phone.Widget nth(String type, int index) {
        List<Phone.Widget> found = phone.widgets().stream().filter(w -> w.type.equals(type)).collect(Collectors.toList());
        // Fails with the screen dump when fewer than index + 1 widgets of the type are shown.
        assertTrue(phone.screen(), found.size() > index);
        return found.get(index);
    }

    private void tapNth(String type, int index) {
        Phone.Widget widget = nth(type, index);
        phone.tap(widget.x, widget.y);
    }

    private void waitFor(BooleanSupplier done) {
        // Uses the same 0.2 s poll with a 20 s wall-clock limit as the other tests.
        for (long end = System.nanoTime() + 20_000_000_000L; !done.getAsBoolean(); phone.waitSeconds(0.2)) {
            assertTrue("timed out\n" + phone.screen(), System.nanoTime() < end);
        }
    }
}
