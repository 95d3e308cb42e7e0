package com.obvavik.db.util;

/**
 * Utility for flags.
 */
public final class Flags {

  private Flags() {
  }
  
  /**
   * Add a specific flag to an existing flag list.
   * 
   * @param flags The current existing flags
   * @param flag The flag to add
   * 
   * @return The new set of flags
   */
  public static String add(String flags, char flag) {
    
    // Current set is null
    if (flags == null) return String.valueOf(flag);
    
    // Does not exist?
    int index = flags.indexOf(flag);
    // Appends at the end, so flags keep insertion order, e.g. add("ab", 'c') gives "abc". A
    // present flag is never doubled.
    if (index == -1) return flags + flag;
    
    // Already exist
    return flags;
  }
  
  /**
   * Remove a specific flag from an existing flag list.
   * 
   * @param flags The current existing flags
   * @param flag The flag to remove
   * 
   * @return The new set of flags or <code>null</code> if no flag is left
   */
  public static String remove(String flags, char flag) {
    // An empty string is treated like null, matching the null returned once the last flag is gone.
    if (flags == null || flags.length() == 0) return null;
    
    // Does not exist?
    int index = flags.indexOf(flag);
    if (index < 0) return flags;
    
    // Already exist
    StringBuilder newFlags = new StringBuilder();
    for (int i = 0; i < flags.length(); i++) {
      char ch = flags.charAt(i);
      // Drops every occurrence of the flag, not only the first.
      if (ch != flag) newFlags = newFlags.append(ch);
    }
    return newFlags.length() > 0? newFlags.toString() : null;
  }
  
}
