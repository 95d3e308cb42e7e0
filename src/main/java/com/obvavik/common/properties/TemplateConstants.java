package com.obvavik.common.properties;

/**
 * The settings of the <code>template</code> group.
 */
public final class TemplateConstants {

  private TemplateConstants() {
  }

  /**
   * Reads the key template.<name>; null when it is not set.
   */
  public static String get(String name) {
    return Settings.get("template", name);
  }

}
