package com.obvavik.db.util;

/**
 * Collection of utilities to handle <code>GroupURI</code> objects.
 */
public final class GroupURIs {

  /**
   * Not intended to be instantiated.
   */
  private GroupURIs() {
  }

  /**
   * @param path the path of a group URI
   * @return the path without its trailing slashes
   */
  public static String truncatePath(String path) {
    if (path == null) return null;
    // Every trailing slash goes: "/ps/acme//" gives "/ps/acme".
    int end = path.length();
    while (end > 0 && path.charAt(end - 1) == '/') end--;
    return path.substring(0, end);
  }

}
