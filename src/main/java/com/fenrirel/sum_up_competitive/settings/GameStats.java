package com.fenrirel.sum_up_competitive.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Класс статистики для хранения количества тренировочных игр и игр онлайн.
 */
public class GameStats {

  private final static GameStats INSTANCE = new GameStats();

  // Preference для хранения настроек
  private Preferences prefs;

  /**
   * Not touched by load or save, so it exists only in memory.
   */
  public long timestamp;

  public long rewardedVideoRepeatTimestamp;
  public int trainingGames;
  public int onlineGames; // количество сыгранных онлайн игр

  private GameStats() {
    // Shares the preferences file with GameSettings, so keys here must not reuse names stored
    // there.
    prefs = Gdx.app.getPreferences("sum_up_competitive.prefs");
  }

  /**
   * Получение единственного экземпляра GameStats
   * @return объект единственного класса GameStats
   */
  public static GameStats getInstance() {
    return INSTANCE;
  }

  /**
   * Загрузка статистики
   */
  public void load() {
    // Missing keys read as zero, the same state as a first launch.
    onlineGames = prefs.getInteger("numberOfOnlineGames",0);
    trainingGames = prefs.getInteger("numberOfTrainingGames", 0);
    rewardedVideoRepeatTimestamp = prefs.getLong("rewardedVideoRepeatTimestamp", 0);
    }

  /**
   * Сохранение статистики
   */
  public void save() {

    prefs.putInteger("numberOfOnlineGames", onlineGames);
    prefs.putInteger("numberOfTrainingGames", trainingGames);
    prefs.putLong("rewardedVideoRepeatTimestamp", rewardedVideoRepeatTimestamp);
    prefs.flush();
  }
}
