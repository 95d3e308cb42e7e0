/*
 * Named membership statuses, each with a lowercase text form that toString returns and forName
 * maps back to the constant.
 */
package com.obvavik.db.model;

/**
 * Status of a member within a group.
 */
public enum MemberForGroupStatus {

  NORMAL("normal"),
  INVITED("invited"),
  SELF_INVITED("self-invited"),
  MODERATED("moderated"),
  DISABLED("disabled"),
  UNKNOWN("unknown");

  private final String _status;

  private MemberForGroupStatus(String status) {
    _status = status;
  }

  @Override
  public String toString() {
    return _status;
  }

  /**
   * Exact, case-sensitive match on the text form; unmatched or null input gives UNKNOWN.
   */
  public static MemberForGroupStatus forName(String name) {
    for (MemberForGroupStatus status : MemberForGroupStatus.values()) {
      if (status._status.equals(name))
        return status;
    }
    return UNKNOWN;
  }
}
