package com.obvavik.common.util;

/**
 * Ways of writing binary data as text.
 */
public enum BinaryFormat {

  /** Base 64 with the URL and file name safe alphabet, without padding */
  base64url

}
