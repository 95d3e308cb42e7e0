package com.obvavik.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ISO 8601 formats of dates and times, in the local time zone.
 */
public enum ISO8601 {

  /** Date and time, for example 2026-12-10T18:29:23+01:00 */
  DATETIME("yyyy-MM-dd'T'HH:mm:ssXXX");

  private final String pattern;

  ISO8601(String pattern) {
    this.pattern = pattern;
  }

  /**
   * @param time milliseconds since the epoch
   * @return the time in this format
   */
  public String format(long time) {
    // A new SimpleDateFormat for each call, since one instance must not be shared between threads.
    return new SimpleDateFormat(this.pattern).format(new Date(time));
  }

  public static String format(long time, ISO8601 format) {
    return format.format(time);
  }

}
