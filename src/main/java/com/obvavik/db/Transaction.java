package com.obvavik.db;

import javax.jdo.JDOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Transaction {

  /** For logging */
  private static final Logger LOGGER = LoggerFactory.getLogger(Transaction.class);

  /** The JDO transaction. */
  private final javax.jdo.Transaction tr;

  /**
   * Inits this transaction object.
   * The db object must have an opened database connection
   */
  public Transaction(Database db) {
    // Bound to the manager current at construction, so db must be open. The field is final, so it
    // never follows a later restartPersistenceManager.
    tr = db.getPersistenceManager().currentTransaction();
  }

  /**
   * Aborts a transaction.
   */
  public void abort() {
    // Does nothing when no transaction is active.
    if (tr == null) return;
    // abort active transactions
    if (tr.isActive()) tr.rollback();
  }

  /**
   * Commits active transaction and starts a new one.
   * @throws StartTransactionException If transaction could not be started.
   * @throws CommitTransactionException If transaction was not committed properly.
   */
  public void commitAndStart() throws StartTransactionException, CommitTransactionException {
    long before = System.currentTimeMillis();
    this.doCommit();
    // Only the commit is timed; the begin that follows is not.
    Transaction.profiling("commitAndStart()", null, before);
    this.begin();
  }

  /**
   * Commits active transaction and starts a new one.
   * @param caller the caller for this transaction (for profiling only)
   * @throws StartTransactionException If transaction could not be started.
   * @throws CommitTransactionException If transaction was not committed properly.
   */
  public void commitAndStart(String caller) throws StartTransactionException, CommitTransactionException {
    long before = System.currentTimeMillis();
    this.doCommit();
    Transaction.profiling("commitAndStart()", caller, before);
    this.begin();
  }

  /**
   * Starts a transaction.
   * @throws StartTransactionException If transaction could not be started.
   */
  public void begin() throws StartTransactionException {
    try {
      // Begin is a no-op if the transaction is already active.
      if (this.tr != null && !(this.tr.isActive())) {
        this.tr.begin();
      }
    } catch(JDOException ex) {
      throw new StartTransactionException("Exception: "+ex.getMessage());
    }
  }

  /**
   * Commits a transaction and checks for exceptions.
   * @throws CommitTransactionException If transaction was not committed properly.
   */
  public void commit() throws CommitTransactionException {
    long before = System.currentTimeMillis();
    this.doCommit();
    Transaction.profiling("commit()", null, before);
  }

  /**
   * Commits a transaction and checks for exceptions.
   * @param caller the caller for this transaction (for profiling only)
   * @throws CommitTransactionException if not able to commit
   */
  public void commit(String caller) throws CommitTransactionException {
    long before = System.currentTimeMillis();
    this.doCommit();
    Transaction.profiling("commit()", caller, before);
  }

  /**
   * Commits a transaction and checks for exceptions.
   * @param justUpdated set to true when an update transaction was just committed
   * @throws CommitTransactionException if not able to commit
   */
  public void commit(boolean justUpdated) throws CommitTransactionException {
    long before = System.currentTimeMillis();
    // Passing true skips the commit but still records timing.
    if (!justUpdated) {
      this.doCommit();
    }
    Transaction.profiling("commit(justUpdated)", null, before);
  }

  /**
   * Commits the transaction
   * @throws CommitTransactionException If transaction was not committed properly.
   */
  private void doCommit() throws CommitTransactionException {
    try {
      // With no active transaction nothing is committed and no exception is thrown.
      if (tr != null && tr.isActive()) tr.commit();
    } catch(JDOException ex) {
      // The JDO exception is not kept as a cause; only its message is prefixed.
      throw new CommitTransactionException("Exception: "+ex.getMessage());
    }
  }

  /**
   * Logs a warning when the call took longer than the profiling threshold.
   */
  private static void profiling(String method, String caller, long before)  {
    long after = System.currentTimeMillis();
    long diff = after - before;
    if (diff > DatabaseQuery.profiling) {
      String current = caller;
      if (current == null) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // st[3] is the code that called the public commit or commitAndStart method.
        current = st.length > 3? st[3].getClassName() : "Unknown class";
      }
      if (current != null && current.startsWith("com.obvavik.")) {
        current = current.substring(15);
      }
      // The word "for" marks a caller given by the code; "in" marks one taken from the stack.
      LOGGER.warn("DB-JDO: {} {} {} ---> {}ms.", method, caller == null? "in" : "for", current, diff);
    }
  }

}
