package com.fenrirel.sum_up_competitive;

import com.badlogic.gdx.math.Vector2;
import com.fenrirel.sum_up_competitive.language.Language;

import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The language "Auto" follows the system locale where the game has it, else falls back to English. */
public class LanguageTest {

    @Test
    public void autoTakesTheSystemLanguageOrEnglish() throws Exception {
        assertEquals("en", autoCode(Locale.FRANCE));
        assertEquals("en", autoCode(new Locale("zh", "CN")));
        assertEquals("de", autoCode(Locale.GERMANY));
    }

    /** The code of Language.Default when the enum is first loaded (as in a new process) under the given system locale. */
    private static String autoCode(Locale system) throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(system);
        URL[] classes = {Language.class.getProtectionDomain().getCodeSource().getLocation(),
                Vector2.class.getProtectionDomain().getCodeSource().getLocation()};
        try (URLClassLoader process = new URLClassLoader(classes, null)) {
            Class<?> language = process.loadClass(Language.class.getName());
            return (String) language.getMethod("getCode").invoke(language.getField("Default").get(null));
        } finally {
            Locale.setDefault(before);
        }
    }
}
