/*
 * Transaction.begin, and so commitAndStart, rethrows JDO errors from starting a transaction as
 * this.
 */
package com.obvavik.db;

public class StartTransactionException extends DatabaseException {
  private static final long serialVersionUID = -9194523347224856520L;
  public StartTransactionException () { }
  public StartTransactionException(String m) { super(m); }
}
