package com.obvavik.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Rules shared by the server's parts: how paths are stored and the default ports of schemes.
 */
public final class Rules {

  private static final String HEX = "0123456789ABCDEF";

  private Rules() {
  }

  /**
   * Returns the path as stored in the database: the percent-encoded path where every character that
   * may not stand in a path is encoded and escapes are in upper case; a '%' that starts no escape is
   * kept (as <code>URLCoder.decode</code> keeps it), so that LIKE patterns pass through.
   * Applying it twice changes nothing.
   *
   * @param path the percent-encoded path (may be <code>null</code>)
   * @return the database path or <code>null</code>
   */
  public static String URIEncodedPathToDBPath(String path) {
    if (path == null) return null;
    StringBuilder dbPath = new StringBuilder(path.length());
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      // Existing escapes are kept with upper-case digits, so "%2f" becomes "%2F" and a second pass
      // changes nothing.
      if (c == '%' && i + 2 < path.length() && isHex(path.charAt(i + 1)) && isHex(path.charAt(i + 2))) {
        dbPath.append('%').append(Character.toUpperCase(path.charAt(i + 1))).append(Character.toUpperCase(path.charAt(i + 2)));
        i += 2;
      } else if (c < 128 && (Character.isLetterOrDigit(c) || "/-._~!$&'()*+,;=:@%".indexOf(c) >= 0)) {
        dbPath.append(c);
      } else {
        // A surrogate pair is encoded as one code point, so U+1F600 gives four escapes.
        int end = Character.isHighSurrogate(c) && i + 1 < path.length() ? i + 2 : i + 1;
        for (byte b : path.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
          // The mask undoes sign extension: byte 0xC3 is -61, -61 >> 4 is -4, and -4 & 0xF is 0xC.
          dbPath.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
        }
        i = end - 1;
      }
    }
    return dbPath.toString();
  }

  /**
   * @param path the path as stored in the database (may be <code>null</code>)
   * @return the percent-encoded path
   */
  public static String URIDBPathToEncodedPath(String path) {
    return path;
  }

  /**
   * @param scheme the scheme
   * @return the default port of the scheme, -1 if it has none
   */
  public static int getDefaultPort(String scheme) {
    if ("http".equalsIgnoreCase(scheme) || "ws".equalsIgnoreCase(scheme)) return 80;
    if ("https".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme)) return 443;
    if ("ftp".equalsIgnoreCase(scheme)) return 21;
    return -1;
  }

  private static boolean isHex(char c) {
    return Character.digit(c, 16) >= 0;
  }

}
