/*
 * A DatabaseException subtype, built either empty or with a message string.
 */
package com.obvavik.db;

public class GetCollectionException extends DatabaseException {
  private static final long serialVersionUID = 907091700304315997L;
  public GetCollectionException () { }
  public GetCollectionException(String m) { super(m); }
}
