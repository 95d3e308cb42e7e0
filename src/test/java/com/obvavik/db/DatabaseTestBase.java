package com.obvavik.db;

import com.obvavik.db.model.Group;
import com.obvavik.db.model.Member;

import java.util.ArrayList;
import java.util.List;

import javax.jdo.Query;

import org.junit.After;
import org.junit.Before;

/**
 * Opens the database of the shipped settings for each test, on empty tables.
 */
public abstract class DatabaseTestBase {

  protected Database db;

  protected Transaction tr;

  @Before
  public void openEmptyDatabase() throws Exception {
    this.db = Database.open();
    this.tr = new Transaction(this.db);
    this.tr.begin();
    // Clears every table of the current schema except DATABASE_METADATA, so each test starts on
    // empty tables while the metadata stays.
    List<?> tables = (List<?>) sql("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = DATABASE()");
    for (Object table : tables) {
      if (!"DATABASE_METADATA".equals(table)) sql("DELETE FROM " + table);
    }
    this.tr.commit();
  }

  @After
  public void closeDatabase() {
    // db is null when opening failed, and then there is nothing to close.
    if (this.db != null) this.db.close();
  }

  /** A new member with that username and an email made of it. */
  protected Member member(String username) throws Exception {
    Member m = Member.create(this.db);
    m.setUsername(username);
    m.setEmail(username + "@example.org");
    return m;
  }

  /** A new group with that name and flags. */
  protected Group group(String name, String flags) throws Exception {
    Group g = Group.create(this.db);
    g.setName(name);
    g.setFlags(flags);
    return g;
  }

  /** Stores the objects in one transaction. */
  protected void store(com.obvavik.db.model.DBObject... objects) throws Exception {
    this.tr.begin();
    // Inserted in the given order within one transaction, which commits once at the end.
    for (com.obvavik.db.model.DBObject o : objects) o.insert(this.db);
    this.tr.commit();
  }

  /** Runs a statement of SQL on the test database. */
  protected Object sql(String statement) {
    Query q = this.db.getPersistenceManager().newQuery("javax.jdo.query.SQL", statement);
    try {
      Object result = q.execute();
      // The list is copied because closeAll in the finally block closes the query's results.
      return result instanceof List ? new ArrayList<Object>((List<?>) result) : result;
    } finally {
      q.closeAll();
    }
  }

}
