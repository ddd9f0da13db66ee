package com.fenrirel.sum_up_competitive.language;

import com.fenrirel.sum_up_competitive.assets.GameConstants;

/**
 * Состав доступных языков в игре
 */
public enum Language {
  //// Название отображаемое в игре (на русском или латинице)
  //// Код, определяющий локализацию внутри игры для доступа к бандлу (первые два символа)
  Default("Auto", java.util.Locale.getDefault().toString()),
  English("English", "en"),
  German("German", "de");
  // Отображаемое название в игре (на русском или латинице)
  private String displayName;
  // Локализация для доступа к бандлу
  private String code;

  Language(String display, String code) {
    this.displayName = display;
    // Keeps only the text before the first underscore, so a JVM locale such as "de_DE" becomes
    // "de". Default reads that locale once, when the enum is initialized.
    if (code.contains("_"))
      this.code = code.substring(0, code.indexOf('_'));
    else
      this.code = code;
    // если код не поддерживается, устанавливаем код на первый из поддерживаемых кодов
    if(!GameConstants.supportedLanguages.contains(this.code)) {
      // An unsupported code falls back to the first supported entry instead of failing.
      this.code = GameConstants.supportedLanguages.get(0).toString();
    }

  }

  public String getCode() {
    return code;
  }

  @Override
  public String toString() {
    return displayName;
  }
}
