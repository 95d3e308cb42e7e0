package com.obvavik.common.net;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Percent-decoding of URL parts, with UTF-8.
 */
public final class URLCoder {

  private URLCoder() {
  }

  /**
   * @param encoded the percent-encoded text (may be <code>null</code>)
   * @return the decoded text; a '%' that starts no escape is kept as it is
   */
  public static String decode(String encoded) {
    // Without a '%' the input itself is returned; null stays null.
    if (encoded == null || encoded.indexOf('%') < 0) return encoded;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Escaped bytes and literal non-ASCII text share one UTF-8 buffer, so "%C3%A9" and "é" both
    // decode to é.
    byte[] bytes = encoded.getBytes(StandardCharsets.UTF_8);
    for (int i = 0; i < bytes.length; i++) {
      if (bytes[i] == '%' && i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0) {
        out.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
        i += 2;
      } else {
        out.write(bytes[i]);
      }
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

}
