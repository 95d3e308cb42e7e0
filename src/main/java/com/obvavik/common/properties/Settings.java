package com.obvavik.common.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings file: each key is written <code>group.name=value</code>.
 *
 * <p>The file is <code>settings.properties</code> on the class path, unless the system property
 * <code>obvavik.settings</code> names another file; it is read again when that property changes.
 * A file that is not there gives no settings.
 */
public final class Settings {

  /** The version of the index that groups are indexed with now. */
  public static final int CURRENT_INDEX_VERSION = 5800;

  /** The system property that names the settings file. */
  public static final String FILE_PROPERTY = "obvavik.settings";

  private static Properties properties = null;

  private static String loadedFrom = null;

  private Settings() {
  }

  /**
   * @param group the group of the setting
   * @param name  the name of the setting
   * @return the value or <code>null</code>
   */
  public static String get(String group, String name) {
    // The key is the group and the name joined by a dot, as in database.Password.
    return load().getProperty(group + '.' + name);
  }

  /**
   * @param group the group
   * @return the settings of the group, keyed without the group prefix
   */
  public static Properties getProperties(String group) {
    Properties all = load();
    Properties p = new Properties();
    for (String key : all.stringPropertyNames()) {
      // The prefix includes the dot, so group "global" takes global.Port as Port but not
      // globalx.Port.
      if (key.startsWith(group + '.')) p.setProperty(key.substring(group.length() + 1), all.getProperty(key));
    }
    return p;
  }

  /** @return the port that documents are served on */
  public static int getDocumentPort() {
    // Throws NumberFormatException when document.Port is missing or not a number.
    return Integer.parseInt(get("document", "Port"));
  }

  /** @return the scheme that documents are served with */
  public static String getDocumentScheme() {
    return get("document", "Scheme");
  }

  /**
   * Synchronized so that two threads never load at once. The cached properties are kept while the
   * system property names the same file, or stays unset.
   */
  private static synchronized Properties load() {
    String file = System.getProperty(FILE_PROPERTY);
    if (properties != null && (file == null ? loadedFrom == null : file.equals(loadedFrom))) return properties;
    Properties p = new Properties();
    // A resource or file that is not there leaves the properties empty; try-with-resources skips
    // closing a null stream.
    try (InputStream in = file == null ? Settings.class.getResourceAsStream("/settings.properties")
        : new File(file).isFile() ? new FileInputStream(file) : null) {
      if (in != null) p.load(in);
    } catch (IOException ex) {
      throw new IllegalStateException("Unable to read settings " + (file != null ? file : "settings.properties"), ex);
    }
    properties = p;
    loadedFrom = file;
    return p;
  }

}
