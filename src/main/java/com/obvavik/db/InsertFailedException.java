package com.obvavik.db;

/**
 * Thrown when an error occurs trying to insert an object in the database.
 *
 */
public class InsertFailedException extends DatabaseException {
  /**
   * Both constructors keep only a message; no cause can be attached.
   */
  private static final long serialVersionUID = -419732625722816213L;
  public InsertFailedException () { }
  public InsertFailedException(String m) { super(m); }
}
