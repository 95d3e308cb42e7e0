/*
 * Deletes expired tokens in a single transaction: it opens its own Database, runs the
 * refresh-token purge and the persistent-token purge with a 30-day threshold, and commits. The
 * database is closed once the transaction step ends, and each count is logged only when it is
 * above zero.
 */
package com.obvavik.db.oauth;

import com.obvavik.db.Database;
import com.obvavik.db.DatabaseException;
import com.obvavik.db.OpenDatabaseException;
import com.obvavik.db.StartTransactionException;
import com.obvavik.db.Transaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistentTokenPurgeThread implements Runnable {
  /**
   * Logger class
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(PersistentTokenPurgeThread.class);

  /**
   * Days passed to the purge of expired persistent tokens.
   */
  private static int EXPIRED_DAYS = 30;

  @Override
  public void run() {
    // Counts stay 0 if the purge step fails early, so nothing is logged for them.
    int refresh = 0;
    int persistent = 0;
    Database db = null;
    try {
      db = Database.open();
    } catch (OpenDatabaseException ex) {
      LOGGER.error("Unable to open database", ex);
      db = null;
      // Returns before the try block, so the finally block and close are not reached.
      return;
    }
    Transaction tr = new Transaction(db);
    try {
      tr.begin();
      refresh = OAuthQuery.purgeRefreshTokens(db);
      persistent = OAuthQuery.purgePersistentTokens(db, EXPIRED_DAYS);
      tr.commit();
    } catch (StartTransactionException ex) {
      LOGGER.error("Unable to start transaction", ex);
    } catch (DatabaseException ex) {
      LOGGER.error("Database error", ex);
      tr.abort();
    } finally {
      // Runs after commit or any caught failure, closing the database opened above.
      db.close();
      db = null;
    }
    if (refresh > 0) {
      LOGGER.info("Removed " + refresh + " expired refresh tokens.");
    }
    if (persistent > 0) {
      LOGGER.info("Removed " + persistent + " expired persistent tokens.");
    }
  }
}
