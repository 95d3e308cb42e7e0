package com.obvavik.db;

/**
 * Thrown when an error occurs trying to delete an object from the database.
 *
 */
public class DeleteFailedException extends DatabaseException {
  /**
   * Both constructors keep only a message; no cause can be attached.
   */
  private static final long serialVersionUID = -6782350123551283292L;
  public DeleteFailedException () { }
  public DeleteFailedException(String m) { super(m); }
}
