/*
 * Keeps the game's settings, progress and account data in public fields of one shared instance,
 * and copies them to and from a single preferences file. Nothing is read until loadAll (or
 * loadPreferences and loadAccount) is called; until then the fields hold Java defaults. Settings
 * and account data are saved separately: savePreferences writes the settings keys, while
 * saveAccount and saveGuest write only their own account keys. Every save flushes at once.
 */
package com.fenrirel.sum_up_competitive.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.fenrirel.sum_up_competitive.language.Language;
import com.fenrirel.sum_up_competitive.util.Base64Decoder;

import java.io.IOException;

/**
 * Игровые настройки и данные для хранения в preferences
 */
public class GameSettings {

  /**
   * Created when the class is first used, and the constructor calls Gdx.app, so it must be ready
   * by then.
   */
  public static final GameSettings INSTANCE = new GameSettings();

  // Preference для хранения настроек
  private Preferences prefs;

  public boolean soundOn;
  public boolean musicOn;

  /**
   * Copies of soundOn and musicOn taken on each load.
   */
  public boolean soundSnapshot;
  public boolean musicSnapshot;

  public boolean firstGameStart;

  public float soundVolume;
  public float musicVolume;

  public int trainingCounter;


  public String language;

  //// Секция данных, хранящих данные аккаунта (Email, guestName, encryptedPassword, encryptedGuestPassword)
  public String email;
  /**
   * Stored as a Base64 string; null is written as an empty string and read back as null.
   */
  public byte[] encryptedPassword;

  public String guestName;
  public byte[] encryptedGuestPassword;


  public String eulaVersion;
  public String termsOfParticipation;
  public boolean freezing;

  public long sumTimes;
  /**
   * Highest number of rounds in one match; ResultScreen raises it.
   */
  public int roundsRecord;
  public String medalsJson;

  public boolean openedStatistic;

  private GameSettings() {
    prefs = Gdx.app.getPreferences("sum_up_competitive.prefs");
  }

  /**
   * Очистка пароля игрока с последующим сохранением аккаунта
   */
  public void clearPassword() {
    // saveAccount writes the empty password string and rewrites email at the same time.
    encryptedPassword = null;
    saveAccount();
  }

  /**
   * Полная загрузка настроек и аккаунта
   */
  public void loadAll() {
    loadPreferences();
    loadAccount();
  }

  /**
   * Загрузка всех данных аккаунта (email,guestName,encryptedPassword,encryptedGuestPassword)
   */
  public void loadAccount() {
    email = prefs.getString("email", "");
    guestName = prefs.getString("guestName", "");
    try {
      // An empty or missing key means no password. If decoding throws, the exception is printed
      // and any field not yet assigned keeps its previous value. A failure on the player password
      // also skips the guest password.
      if (!prefs.getString("password", "").isEmpty())
        encryptedPassword = Base64Decoder.decode(prefs.getString("password", ""));
      else
        encryptedPassword = null;

      if (!prefs.getString("guestPassword", "").isEmpty())
        encryptedGuestPassword = Base64Decoder.decode(prefs.getString("guestPassword", ""));
      else
        encryptedGuestPassword = null;

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Полная загрузка настроек из preferences
   */
  public void loadPreferences() {
    soundOn = prefs.getBoolean("sound", true);
    musicOn = prefs.getBoolean("music", true);
    firstGameStart = prefs.getBoolean("firstGameStart", true);
    // Stored volumes are clamped to 0..1 on load, so a stored 1.4 becomes 1.0.
    soundVolume = MathUtils.clamp(prefs.getFloat("volSound", 0.5f), 0.0f, 1.0f);
    musicVolume = MathUtils.clamp(prefs.getFloat("volMusic", 0.5f), 0.0f, 1.0f);
    // The default is the enum constant's name, "Default", which Language.valueOf in LocaleManager
    // accepts.
    language = prefs.getString("language", Language.Default.name());
    trainingCounter = prefs.getInteger("trainingCounter", 0);

    sumTimes = prefs.getLong("sumTimes", 0);

    roundsRecord = prefs.getInteger("roundsRecord", 0);

    freezing = prefs.getBoolean("freezing", false);

    eulaVersion = prefs.getString("currentEulaAcceptVersion", "");
    termsOfParticipation = prefs.getString("termsOfParticipation", "");

    medalsJson = prefs.getString("medalsJson", "{}");

    openedStatistic = prefs.getBoolean("openedStatistic", false);

    // The snapshots are reset to the loaded on/off flags on each load.
    soundSnapshot = soundOn;
    musicSnapshot = musicOn;
  }

  /**
   * Сохранение гостевого аккаунта (имя и пароль гостя)
   */
  public void saveGuest() {
    prefs.putString("guestName", guestName);
    // null is stored as "", which loadAccount maps back to null.
    if (encryptedGuestPassword != null)
      prefs.putString("guestPassword", Base64Decoder.encode(encryptedGuestPassword));
    else
      prefs.putString("guestPassword", "");

    prefs.flush();
  }

  /**
   * Сохранение аккаунта игрока (включая и пароль игрока)
   */
  public void saveAccount() {
    prefs.putString("email", email);
    if (encryptedPassword != null)
      prefs.putString("password", Base64Decoder.encode(encryptedPassword));
    else
      prefs.putString("password", "");
    prefs.flush();
  }

  /**
   * Сохранение всех настроек в preferences
   */
  public void savePreferences() {
    prefs.putBoolean("sound", soundOn);
    prefs.putBoolean("music", musicOn);
    prefs.putBoolean("firstGameStart", firstGameStart);
    // Volumes are saved as they are; only loading clamps them.
    prefs.putFloat("volSound", soundVolume);
    prefs.putFloat("volMusic", musicVolume);
    prefs.putString("language", language);
    prefs.putInteger("trainingCounter", trainingCounter);

    prefs.putLong("sumTimes", sumTimes);

    prefs.putInteger("roundsRecord", roundsRecord);

    prefs.putBoolean("freezing", freezing);

    prefs.putString("currentEulaAcceptVersion", eulaVersion);
    prefs.putString("termsOfParticipation",  termsOfParticipation);

    prefs.putString("medalsJson", medalsJson);

    prefs.putBoolean("openedStatistic", openedStatistic);
    prefs.flush();
  }
}
