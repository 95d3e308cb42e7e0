package com.obvavik.db;

/**
 * Thrown when an error occurs opening the database.
 *
 */
public final class OpenDatabaseException extends DatabaseException {
  /**
   * Only open() in Database is shown throwing this; the class is final.
   */
  private static final long serialVersionUID = 7054018803546391183L;
  public OpenDatabaseException(String message) { super(message); }
  public OpenDatabaseException(String message, Exception cause) { super(message, cause); }
}
