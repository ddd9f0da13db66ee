package com.fenrirel.sum_up_competitive.localization;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.fenrirel.sum_up_competitive.language.Language;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

import java.util.Locale;

/**
 *  Класс управления локализацией.
 *  Использование: {@link #load()} -> Action -> {@link #dispose()}
 */
public class LocaleManager implements Disposable {

  public final static LocaleManager instance = new LocaleManager();

  private I18NBundle bundle;

  public LocaleManager() {
  }

  /** Данный метод используется для получения текущего бандла данной локали */
  public I18NBundle getBundle() {
    return bundle;
  }

  /**
   * Загрузка текущей локали и бандла данной локали в память
   */
  public void load() {
    FileHandle baseFileHandle = Gdx.files.internal("language/LanguageBundle");
    // The setting holds an enum constant name. valueOf throws on an unknown name or on null, so
    // settings must be loaded before this runs.
    Locale locale = new Locale(Language.valueOf(GameSettings.INSTANCE.language).getCode());
    bundle = I18NBundle.createBundle(baseFileHandle, locale, "UTF-8");
  }

  /**
   * Выгрузка бандла из памяти
   */
  @Override
  public void dispose() {
    // Until load runs again, getBundle returns null.
    bundle = null;
  }
}
