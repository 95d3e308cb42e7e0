package com.obvavik.common.oauth;

import com.obvavik.common.util.BinaryFormat;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Makes secrets for passwords and tokens.
 */
public final class Passwords {

  /**
   * Shared by all calls.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  private Passwords() {
  }

  /**
   * @param length the number of random bytes
   * @param format how the bytes are written
   * @return that many secure random bytes in the format
   */
  public static String randomBytes(int length, BinaryFormat format) {
    // The bytes are written as base64url without padding, so 32 bytes give 43 characters. A
    // negative length throws NegativeArraySizeException.
    byte[] bytes = new byte[length];
    RANDOM.nextBytes(bytes);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }

}
