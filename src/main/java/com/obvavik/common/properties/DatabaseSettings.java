/*
 * Reads settings of the database group through Settings, falling back to a given default when a
 * key is absent.
 */
package com.obvavik.common.properties;

/**
 * The settings of the <code>database</code> group.
 */
public final class DatabaseSettings {

  private DatabaseSettings() {
  }

  public static String get(String name) {
    return Settings.get("database", name);
  }

  /**
   * An empty value in the file is returned as it is, not def.
   */
  public static String get(String name, String def) {
    String value = get(name);
    return value != null ? value : def;
  }

  public static String getPassword() {
    return get("Password", "");
  }

}
