package com.obvavik.db;

/**
 * Thrown when a error occurs trying to create an object in the database.
 *
 */
public class CreateFailedException extends DatabaseException {
  /**
   * No constructors are declared, so only the implicit no-argument one exists.
   */
  private static final long serialVersionUID = -6987572846905388859L;
}
