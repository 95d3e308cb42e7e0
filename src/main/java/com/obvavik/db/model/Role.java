package com.obvavik.db.model;

import com.obvavik.db.util.Flags;

/**
 * The role enum is used to determine which role the
 * current user has. It uses 2 boolean to help categorise
 * the role.
 *
 */
public enum Role {

  GUEST("Guest", "guest", "g", false, false),
  REVIEWER("Reviewer","reviewer", null, false, false),
  CONTRIBUTOR("Contributor", "contributor", null, true, false),
  MANAGER("Manager","manager", "e", true, false),
  MODERATOR("Moderator", "moderator", "e", true, true),
  APPROVER("Approver","approver", "ae", true, false),
  MODERATOR_AND_APPROVER("Mod & App","moderator-and-approver", "ae", true, true);

  /**
   * Only these three flags are managed by a role. Any other characters in a flags string are left
   * alone.
   */
  private static final char[] EDITOR_FLAGS = new char[] {'a','e','g'};

  private final String _title;

  private final String _attribute;

  private final String _editorFlags;

  private final boolean _isEditor;

  private final boolean _isModerator;

  private Role(String title, String attribute, String editorFlags, boolean isEditor, boolean isModerator) {
    this._title = title;
    this._attribute = attribute;
    this._editorFlags = editorFlags;
    this._isEditor = isEditor;
    this._isModerator = isModerator;
  }

  /**
   * Returns the descriptive title of the role.
   *
   * @return The string title of the role.
   */
  public String title() {
    return this._title;
  }

  /**
   * Returns the attribute value for the role.
   *
   * @return The string attribute value of the role.
   */
  public String attribute() {
    return this._attribute;
  }

  /**
   * Returns whether this role is an editor.
   *
   * @return <code>true</code> if this role is an editor, <code>false</code> otherwise.
   */
  public boolean isEditor() {
    return this._isEditor;
  }

  /**
   * Returns whether this role is a moderator.
   *
   * @return <code>true</code> if this role is a moderator, <code>false</code> otherwise.
   */
  public boolean isModerator() {
    return this._isModerator;
  }

  /**
   * Updates the specified flags with the expected editor flags.
   *
   * <p>The flags returned will have the flags required by this role added, and the flags excluded by this role removed.
   *
   * @param  flags The original flags.
   *
   * @return The updated flags for this role.
   */
  public String updateFlags(String flags) {
    // A null input counts as no flags.
    String v = flags != null ? flags : "";
    for (char flag : EDITOR_FLAGS) {
      // Example: MODERATOR ("e") given "agx" removes a and g, adds e, and keeps x. A role with
      // null flags removes all three.
      if (this._editorFlags != null && this._editorFlags.indexOf(flag) != -1) {
        v = Flags.add(v, flag);
      } else {
        v = Flags.remove(v, flag);
      }
    }
    return v;
  }

  /**
   * Returns whether the specified editor flags match this editor flags.
   *
   * @param  flags The editor flags to check.
   *
   * @return <code>true</code> if the specified flags match this editor flags;
   *         <code>false</code> otherwise.
   */
  public boolean matchFlags(String flags) {
    // Shortcut only. A null or empty string also matches a null-flag role through the loop,
    // because none of the three flags is present.
    if (this._editorFlags == null && flags == null) return true;
    for (char flag : EDITOR_FLAGS) {
      boolean exp = this._editorFlags != null && this._editorFlags.indexOf(flag) != -1;
      boolean act = flags != null && flags.indexOf(flag) != -1;
      if (exp != act) return false;
    }
    return true;
  }

  /**
   * Returns this role's flags.
   *
   * @return The flags for this role.
   */
  public String getFlags() {
    return this._editorFlags;
  }

  /**
   * Determines if this role requires the given editor flag.
   *
   * @param  flag The editor flag to check.
   *
   * @return <code>true</code> if the role requires the given flag; <code>false</code> otherwise.
   */
  public boolean hasFlag(char flag) {
    return this._editorFlags != null && this._editorFlags.indexOf(flag) != -1;
  }

  /**
   * The match is exact and case-sensitive. A null or unknown title returns null.
   */
  public static Role forTitle(String title) {
    for (Role role : Role.values()) {
      if (role.title().equals(title)) {
        return role;
      }
    }
    return null;
  }

  /**
   * Returns the role that corresponds to the specified attribute value.
   *
   * @param  attribute The attribute value.
   *
   * @return The corresponding role if it matches an existing role; <code>null</code> otherwise.
   */
  public static Role forAttribute(String attribute) {
    // The match is exact and case-sensitive. A null or unknown attribute returns null.
    for (Role role : Role.values()) {
      if (role.attribute().equals(attribute))
        return role;
    }
    return null;
  }

  /**
   * Returns the role that corresponds the specified editor flags, and editor and moderation flags.
   *
   * @param  flags     The editor flags.
   * @param  editor    <code>true</code> if looking for an editor; <code>false</code> otherwise.
   * @param  moderator <code>true</code> if looking for a moderator; <code>false</code> otherwise.
   *
   * @return The corresponding role if it matches one; <code>null</code> otherwise.
   */
  public static Role forFlagsEditorModerator(String flags, boolean editor, boolean moderator) {
    // Returns the first match in declaration order. No two roles share the same flags, editor and
    // moderator values, so the order never decides a tie. Some combinations match no role, for
    // example editor with no flags and moderator true.
    for (Role role : Role.values()) {
      if (editor == role.isEditor() && moderator == role.isModerator() && role.matchFlags(flags)) {
        return role;
      }
    }
    return null;
  }
}
