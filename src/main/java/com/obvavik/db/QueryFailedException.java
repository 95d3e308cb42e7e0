/*
 * PSQuery.execute and executeCount rethrow JDO query errors as this, passing only the message.
 */
package com.obvavik.db;

public class QueryFailedException extends DatabaseException {
  private static final long serialVersionUID = -6576338219990585623L;
  public QueryFailedException () { }
  public QueryFailedException(String m) { super(m); }
}
