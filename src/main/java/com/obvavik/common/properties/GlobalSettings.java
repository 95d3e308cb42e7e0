package com.obvavik.common.properties;

/**
 * The settings of the <code>global</code> group.
 */
public final class GlobalSettings {

  private GlobalSettings() {
  }

  public static String get(String name) {
    return Settings.get("global", name);
  }

  /**
   * @return the value as an int, or the default when it is missing or not a number
   */
  public static int get(String name, int def) {
    try {
      String value = get(name);
      // Surrounding spaces are ignored: " 42 " gives 42, but "4.2" gives the default.
      return value != null ? Integer.parseInt(value.trim()) : def;
    } catch (NumberFormatException ex) {
      return def;
    }
  }

}
