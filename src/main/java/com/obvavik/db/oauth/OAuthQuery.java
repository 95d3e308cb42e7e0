/*
 * Static JDO lookups, counts, listings and purges for OAuth clients and persistent tokens, each
 * run against the persistence manager of the given Database. Every method follows the same steps:
 * build a query, bind its parameters, execute it, then close its results in a finally block. Any
 * JDOException is logged through DatabaseQuery and rethrown as a QueryFailedException carrying its
 * message. Unique lookups return null when nothing matches, and list methods copy their results
 * into an ArrayList. Lookups by raw token string hash the string with PersistentToken.hash and
 * compare it against the stored tokenHash. Methods named for refresh tokens select tokens that
 * have a client.
 */
package com.obvavik.db.oauth;

import com.obvavik.db.Database;
import com.obvavik.db.DatabaseQuery;
import com.obvavik.db.DeleteFailedException;
import com.obvavik.db.QueryFailedException;
import com.obvavik.db.model.Member;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.Query;

/**
 * Holder of static query methods only; the private constructor stops instances from being made.
 */
public final class OAuthQuery {

  private OAuthQuery() {}

  /**
   * Finds the single client whose name equals the argument, or null. Because the query is marked
   * unique, more than one matching row makes JDO throw, which surfaces here as a
   * QueryFailedException.
   */
  public static Client getClientByName(Database db, String name) throws QueryFailedException {
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Client.class, "this.name == aname");
      q.declareParameters("String aname");
      q.setUnique(true);
      return (Client)q.execute(name);
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        // Releases the query's result resources whether the execute succeeded or threw.
        q.closeAll();
      }
      q = null;
    }
  }


  public static int getClientCount(Database db) throws QueryFailedException {
    // Native SQL rather than JDOQL, so it depends on the table being named CLIENT in the
    // datastore.
    final String sql = "SELECT count(*) FROM CLIENT";
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql);
      List<Object> results = (List<Object>)q.execute();
      // count(*) with no grouping yields exactly one row, so the first element is the count.
      Object result = results.iterator().next();
      // The JDBC driver may report the count as Integer or Long, so both are accepted before
      // narrowing to int.
      return result instanceof Integer? ((Integer)result).intValue() : (int)((Long)result).longValue();
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }


  /**
   * Get the client as specified in the String.
   *
   * <p>
   * The String can start with "~" in which case the client is retrieved by identifier. Otherwise
   * it is assumed to represent the ID of the client.
   *
   * @param db    The database.
   * @param client The client to get.
   *
   * @return The Client matching the given input, <code>null</code> if none match.
   *
   * @throws QueryFailedException If a JDO Exception occurs during the query
   */
  public static Client getClient(Database db, String client) throws QueryFailedException {
    // A leading tilde selects lookup by identifier, so "~abc" is looked up as identifier "abc". A
    // null argument throws NullPointerException here.
    if (client.startsWith("~")) {
      return getClientByIdentifier(db, client.substring(1));
    }
    try {
      // Anything else must parse as a long, so "42" looks up id 42. Input such as "abc", "", or a
      // number too large for a long throws NumberFormatException and yields null.
      Long id = Long.parseLong(client);
      return getClientById(db, id);
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  /**
   * @param db    The database.
   * @param identifier Identifier for the Client
   *
   * @return Queries for the client based on the given identifier.
   * null if no client matches.
   *
   * @throws QueryFailedException In case of JDO exception.
   */
  public static Client getClientByIdentifier(Database db, String identifier) throws QueryFailedException {
    Query q = null;
    try {
      // The parameter has the same name as the field, so "this." is what makes the left side the
      // field and the right side the parameter.
      q = db.getPersistenceManager().newQuery(Client.class, "this.identifier == identifier");
      q.declareParameters("String identifier");
      q.setUnique(true);
      return (Client)q.execute(identifier);
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  /**
   * @param db    The database.
   * @param id ID of the Client.
   *
   * @return Queries for the client based on the given id.
   * null if no client matches.
   *
   * @throws QueryFailedException In case of JDO exception.
   */
  public static Client getClientById(Database db, Long id) throws QueryFailedException {
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Client.class, "id == theid");
      // The parameter is declared with a fully qualified java.lang.Long, and the id argument is
      // passed boxed.
      q.declareImports("import java.lang.Long");
      q.declareParameters("java.lang.Long theid");
      q.setUnique(true);
      return (Client)q.execute(id);
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  /**
   * List all the clients in the database.
   *
   * @param db The database.
   * @return The list of all clients.
   * @throws QueryFailedException In case of JDO exception.
   */
  public static List<Client> listAllClients(Database db) throws QueryFailedException {
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Client.class);
      // Ordering by id gives callers a stable order, oldest ids first if ids are assigned
      // increasingly.
      q.setOrdering("this.id ascending");
      // The results are copied before the finally block runs, because closeAll invalidates the
      // collection that execute returned.
      return new ArrayList<Client>((Collection<Client>)q.execute());
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  public static List<Client> listClientsByMemberID(Database db, Long memberId) throws QueryFailedException {
    Query q = null;
    try {
      // Navigates the member relation, so this matches every client whose member has the given id,
      // in no declared order.
      q = db.getPersistenceManager().newQuery(Client.class, "this.member.id == memid");
      q.declareParameters("Long memid");
      return new ArrayList<Client>((Collection<Client>)q.execute(memberId));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  // Persistent Token methods

  public static PersistentToken getPersistentToken(Database db, Long tokenid) throws QueryFailedException {
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(PersistentToken.class, "id == theid");
      q.declareImports("import java.lang.Long");
      q.declareParameters("java.lang.Long theid");
      q.setUnique(true);
      return (PersistentToken)q.execute(tokenid);
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  public static PersistentToken getPersistentToken(Database db, String token) throws QueryFailedException {
    Query q = null;
    try {
      // Compares the hash of the presented token, so a match needs the stored tokenHash to come
      // from the same PersistentToken.hash function.
      q = db.getPersistenceManager().newQuery(PersistentToken.class, "this.tokenHash == hash");
      q.declareParameters("String hash");
      q.setUnique(true);
      return (PersistentToken)q.execute(PersistentToken.hash(token));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  public static PersistentToken getPersistentToken(Database db, String token, Member member) throws QueryFailedException {
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(PersistentToken.class, "this.tokenHash == hash && this.member.id == memid");
      q.declareParameters("String hash, Long memid");
      // executeWithMap binds by name, so the keys must equal the declared names "hash" and
      // "memid". A null member throws NullPointerException at getId.
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("hash", PersistentToken.hash(token));
      parameters.put("memid", member.getId());
      q.setUnique(true);
      return (PersistentToken)q.executeWithMap(parameters);
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  public static PersistentToken getPersistentToken(Database db, String token, String identifier) throws QueryFailedException {
    Query q = null;
    try {
      // Besides matching the hash and the owning client's identifier, this also drops expired
      // tokens. A null expiry counts as never expiring, and a token whose expiry was one second
      // ago is not returned.
      q = db.getPersistenceManager().newQuery(PersistentToken.class, "this.tokenHash == hash && this.client.identifier == identifier && (this.expires == null || this.expires > now)");
      q.declareParameters("String hash, String identifier, java.util.Date now");
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("hash", PersistentToken.hash(token));
      parameters.put("identifier", identifier);
      // "now" comes from the application server's clock at call time, not from the database.
      parameters.put("now", new Date());
      q.setUnique(true);
      return (PersistentToken)q.executeWithMap(parameters);
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }

  }

  public static int purgeRefreshTokens(Database db) throws QueryFailedException, DeleteFailedException {
    Query q = null;
    try {
      // Deletes tokens that belong to a client and whose expiry has already passed. Tokens with no
      // expiry are never removed here.
      q = db.getPersistenceManager().newQuery(PersistentToken.class, "this.client != null && this.expires != null && this.expires < now");
      q.declareParameters("java.util.Date now");
      long count = q.deletePersistentAll(new Date());
      // deletePersistentAll returns a long, and the result is clamped rather than wrapped. For
      // example, 3,000,000,000 deletions would be reported as 2,147,483,647.
      return count > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)count;
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  public static int purgePersistentTokens(Database db, int days) throws QueryFailedException, DeleteFailedException {
    Query q = null;
    try {
      // Targets only tokens with no client whose expiry lies more than the given number of days in
      // the past.
      q = db.getPersistenceManager().newQuery(PersistentToken.class, "this.client == null && this.expires != null && this.expires < limit");
      q.declareParameters("java.util.Date limit");
      long now = System.currentTimeMillis();
      // days is widened to long before multiplying, because 30 days is 2,592,000,000 ms and
      // exceeds the int range. A days value of 0 puts the limit at now, and a negative value moves
      // it into the future.
      long count = q.deletePersistentAll(new Date(now - ((long)days * 24 * 60 * 60 * 1000)));
      return count > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)count;
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  public static List<PersistentToken> listRefreshTokens(Database db, int page, int pagesize) throws QueryFailedException {
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(PersistentToken.class, "this.client != null");
      // Paging is applied with DatabaseQuery.setPaging before execution. No ordering is set, so
      // which tokens land on a given page depends on the datastore's row order.
      DatabaseQuery.setPaging(q, page, pagesize);
      return new ArrayList<PersistentToken>((Collection<PersistentToken>)q.execute());
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  public static List<PersistentToken> listPersistentTokensByMemberID(Database db, Long memberId) throws QueryFailedException {
    Query q = null;
    try {
      // Returns every token of the member, whether or not it has a client and whether or not it
      // has expired.
      q = db.getPersistenceManager().newQuery(PersistentToken.class, "this.member.id == memid");
      q.declareParameters("Long memid");
      return new ArrayList<PersistentToken>((Collection<PersistentToken>)q.execute(memberId));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  public static List<PersistentToken> listPersistentTokensByClientID(Database db, Long clientId) throws QueryFailedException {
    Query q = null;
    try {
      // Matches through the client relation, so tokens without a client never appear.
      q = db.getPersistenceManager().newQuery(PersistentToken.class, "this.client.id == clientid");
      q.declareParameters("Long clientid");
      return new ArrayList<PersistentToken>((Collection<PersistentToken>)q.execute(clientId));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

  public static List<PersistentToken> listRefreshTokensByClientIdentifier(Database db, String identifier) throws QueryFailedException {
    Query q = null;
    try {
      // Unlike the lookup by token and identifier, this does not filter on expiry, so expired
      // refresh tokens are included.
      q = db.getPersistenceManager().newQuery(PersistentToken.class, "this.client.identifier == identifier");
      q.declareParameters("String identifier");
      return new ArrayList<PersistentToken>((Collection<PersistentToken>)q.execute(identifier));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
    }
  }

}
