package com.obvavik.db;

import com.obvavik.common.properties.DatabaseSettings;
import com.obvavik.common.properties.Settings;

import java.util.Properties;

import javax.jdo.JDOException;
import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;

import org.slf4j.LoggerFactory;

/**
 * Opens the database connection to work on.
 */
public class Database {

  /** Access to the JDO PersistenceManagerFactory object. */
  private static PersistenceManagerFactory pmf = null;

  /** Access to the JDO PersistenceManager object. */
  private PersistenceManager pm;

  /**
   * Initialises the PersistenceManagerFactory and PersistenceManager.
   */
  private Database() {
    // Locked on the class because pmf is shared by every instance.
    synchronized (Database.class) {
      if (pmf == null) {
        // The value is 14400 seconds. It is set as a system property before the factory is built,
        // so the pool created with it can read it.
        int fourHoursInSeconds = 4*60*60;
        System.setProperty("c3p0.maxIdleTime", Integer.toString(fourHoursInSeconds));
        // Built only once per process, or again after reloadConfig clears it.
        pmf = JDOHelper.getPersistenceManagerFactory(getJDOProperties());
      }
      pm = pmf.getPersistenceManager();
    }
  }

  /**
   * @return all the properties required to connect to the JDO database.
   */
  private Properties getJDOProperties() {
    Properties prop = new Properties();
    // Generic "jdo" settings go in first, so the connection keys below override any same-named
    // entries.
    prop.putAll(Settings.getProperties("jdo"));
    String url = DatabaseSettings.get("DBURL");
    // This NullPointerException is turned into an OpenDatabaseException by open().
    if (url == null) throw new NullPointerException("Database URL not specifed, run Setup first.");
    prop.setProperty("javax.jdo.option.ConnectionURL", url);
    // Properties.setProperty throws NullPointerException on a null value, so a missing driver,
    // login or password also surfaces through open().
    prop.setProperty("javax.jdo.option.ConnectionDriverName", DatabaseSettings.get("DBDriver"));
    prop.setProperty("javax.jdo.option.ConnectionUserName", DatabaseSettings.get("LoginName"));
    prop.setProperty("javax.jdo.option.ConnectionPassword", DatabaseSettings.getPassword());
    prop.setProperty("datanucleus.connectionPool.maxPoolSize", DatabaseSettings.get("MaxConnections", "100"));
    prop.setProperty("datanucleus.query.sql.allowAll", "true");
    return prop;
  }

  /**
   * Creates a database connection.
   * @return the database object
   * @throws OpenDatabaseException if couldn't open database (e.g. config is wrong)
   */
  public static Database open() throws OpenDatabaseException {
    try {
      return new Database();
    } catch (JDOException ex) {
      // The JDO exception is kept as the cause. The missing-settings case below has only a
      // message.
      throw new OpenDatabaseException(ex.getMessage(), ex);
    } catch (NullPointerException ex) {
      throw new OpenDatabaseException(ex.getMessage());
    }
  }

  public PersistenceManager getPersistenceManager() {
    return pm;
  }

  /**
   * An open transaction is committed, not rolled back, before the manager is replaced. Transaction
   * objects made earlier stay bound to the old manager's transaction.
   */
  public void restartPersistenceManager() {
    // make sure nothing is running
    javax.jdo.Transaction tr = pm.currentTransaction();
    if (tr != null && tr.isActive()) tr.commit();
    // close
    pm.close();
    // start again
    pm = pmf.getPersistenceManager();
  }

  public void discardCache() {
  }

  /**
   * Closes the database connection.
   */
  public void close() {
    // A second close only logs a warning. st[2] is the method that called close, or Database
    // itself when reached through the deprecated static close.
    if (pm == null) {
      StackTraceElement[] st = Thread.currentThread().getStackTrace();
      String current = st.length > 2? st[2].getClassName() : "Unknown class";
      LoggerFactory.getLogger(Database.class).warn(current + " trying to close already closed database connection.");
      return;
    }
    javax.jdo.Transaction tr = pm.currentTransaction();
    // Work left uncommitted is rolled back, never committed, on close.
    if (tr != null && tr.isActive()) {
      StackTraceElement[] st = Thread.currentThread().getStackTrace();
      String current = st.length > 2? st[2].getClassName() : "Unknown class";
      LoggerFactory.getLogger(Database.class).warn(current + " rolling back Transaction left open.");
      tr.rollback();
    }
    pm.close();
    // A null pm marks the connection closed; getPersistenceManager then returns null.
    pm = null;
  }

  /**
   * Reloads the configuration
   */
  public static synchronized void reloadConfig() {
    // The old factory is not closed here. The next open() builds a new one from the current
    // settings.
    pmf = null;
  }

  /**
   * @deprecated instead, close the database connection by calling {@link com.obvavik.db.Database#close() db.close()}.
   * @param db The database to close.
   */
  @Deprecated
  public static void close(Database db) {
    if (db != null) db.close();
  }

}
