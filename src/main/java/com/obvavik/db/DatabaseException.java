package com.obvavik.db;

/**
 * Base class of the exceptions thrown when the database could not do what was asked.
 */
public class DatabaseException extends Exception {

  /**
   * Fixed so that serialized instances stay readable while the class keeps its shape.
   */
  private static final long serialVersionUID = 1L;

  public DatabaseException() { super(); }
  public DatabaseException(String message) { super(message); }
  public DatabaseException(String message, Exception cause) { super(message, cause); }
}
