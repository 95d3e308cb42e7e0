/*
 * Signals a failed commit: Transaction wraps JDO commit errors in it, keeping only their message.
 */
package com.obvavik.db;

public class CommitTransactionException extends DatabaseException {
  private static final long serialVersionUID = 4267101267757907056L;

  public CommitTransactionException () { }
  public CommitTransactionException(String m) { super(m); }
}
