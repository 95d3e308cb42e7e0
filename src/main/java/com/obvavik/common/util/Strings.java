package com.obvavik.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String utilities.
 */
public final class Strings {

  private Strings() {
  }

  /**
   * @return the strings joined with the separator between them
   */
  public static String join(String[] strings, char separator) {
    // Joining the parts that split returns, with the same separator, gives back the original
    // string.
    StringBuilder joined = new StringBuilder();
    for (int i = 0; i < strings.length; i++) {
      if (i > 0) joined.append(separator);
      joined.append(strings[i]);
    }
    return joined.toString();
  }

  /**
   * @return the parts of the string between separators, empty ones included
   */
  public static String[] split(String s, char separator) {
    List<String> parts = new ArrayList<>();
    int from = 0;
    // Empty parts are kept: "a,,b" gives a, an empty part and b; "a," ends with an empty part.
    for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, from)) {
      parts.add(s.substring(from, i));
      from = i + 1;
    }
    parts.add(s.substring(from));
    return parts.toArray(new String[0]);
  }

}
