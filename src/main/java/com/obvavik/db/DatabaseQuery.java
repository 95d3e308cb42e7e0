package com.obvavik.db;

import com.obvavik.common.properties.GlobalSettings;
import com.obvavik.common.properties.Settings;
import com.obvavik.common.properties.TemplateConstants;
import com.obvavik.common.util.ISO8601;
import com.obvavik.common.util.Rules;
import com.obvavik.common.util.Strings;
import com.obvavik.db.model.DBObject;
import com.obvavik.db.model.Discussion;
import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupForGroup;
import com.obvavik.db.model.GroupForURI;
import com.obvavik.db.model.GroupForXLink;
import com.obvavik.db.model.GroupURI;
import com.obvavik.db.model.GroupURIForGroup;
import com.obvavik.db.model.Host;
import com.obvavik.db.model.HostAlias;
import com.obvavik.db.model.Locator;
import com.obvavik.db.model.LocatorForXLink;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.MemberForGroup;
import com.obvavik.db.model.MemberForGroupStatus;
import com.obvavik.db.model.MemberGroupDetails;
import com.obvavik.db.model.ReverseXRefs;
import com.obvavik.db.model.Role;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;
import com.obvavik.db.util.GroupURIs;
import com.obvavik.db.util.Groups;
import com.obvavik.db.util.XLinks;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.jdo.JDOException;
import javax.jdo.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that run JDO queries against the database, with profiling and exception logging.
 */
public final class DatabaseQuery {

  /**
   * Holds static helpers only and is never instantiated.
   */
  private DatabaseQuery() {
  }

  /**
   * Milliseconds a query may take before it is logged as slow.
   */
  public static final long DEFAULT_PROFILING_THRESHOLD = 5000;

  /**
   * Largest page size used when the maxPageSize setting is absent or unparsable.
   */
  public static final int DEFAULT_MAX_PAGE_SIZE = 10000;

  /**
   * Public and mutable. This is the slow-query threshold in milliseconds, loaded from the
   * "profiling" setting when the class loads. A negative value makes every query get logged.
   */
  public static long profiling = DEFAULT_PROFILING_THRESHOLD;

  public static Long profilingPrinter = null;

  private static void profiling(String method, long before) {
    profiling(method, null, before);
  }

  /**
   * Measures from the caller's start time and logs at warn level. Every query method calls this
   * from its finally block, so failed queries are timed as well.
   */
  private static void profiling(String method, String sql, long before) {
    long after = System.currentTimeMillis();
    long diff = after - before;
    // Only queries strictly slower than the threshold are logged. The SQL is included when the
    // caller passes it.
    if (diff > profiling) {
      if (sql != null)
        LOGGER.warn("DB-JDO: {} ---> {}ms. \nSQL:{}", method, Long.valueOf(diff), sql);
      else
        LOGGER.warn("DB-JDO: {} ---> {}ms.", method, Long.valueOf(diff));
    }
  }

  static {
    // Get value for profiling
    profiling = DEFAULT_PROFILING_THRESHOLD;
    // Java initializes static members in the order they are written, so this block runs before
    // LOGGER, ESCAPE_LIKE_PATTERN and the other fields declared below it. It must not log or call
    // anything that uses those fields. A missing or unparsable "profiling" setting keeps the
    // default threshold.
    if (GlobalSettings.get("profiling") != null) {
      try {
        profiling = Long.parseLong(GlobalSettings.get("profiling"));
      } catch (NumberFormatException ex) {
        profiling = DEFAULT_PROFILING_THRESHOLD;
      }
    }
    // get value for profilingPrinter
    profilingPrinter = null;
    // profilingPrinter stays null when the setting is absent or is not a whole number.
    if (GlobalSettings.get("profilingPrinter") != null) {
      try {
        profilingPrinter = Long.parseLong(GlobalSettings.get("profilingPrinter"));
      } catch (NumberFormatException e) {
        // Invalid value: leave profilingPrinter unset
      }
    }
  }


  /**
   * Set together with databaseType on the first escapeForLike call; it stays false until then.
   */
  private static boolean isSQLServer = false;

  private static String databaseType = null;

  /**
   * Matches one character at a time, so each wildcard or backslash is escaped separately.
   */
  private static final Pattern ESCAPE_LIKE_PATTERN = Pattern.compile("[%_\\\\]");

  private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseQuery.class);

  /**
   * Escapes the LIKE wildcards % and _ and the backslash, so a user value matches literally;
   * callers append their own '%' afterwards. The database type is read on the first call and
   * cached in static fields, so later changes to the DatabaseType setting are not seen here.
   * lowerCase and the paging helpers, by contrast, read the setting on every call.
   */
  protected static String escapeForLike(String value) {
    if (databaseType == null) {
      databaseType = getDatabaseType();
      isSQLServer = "SQLServer".equalsIgnoreCase(databaseType)
          || "SQLServer2005".equalsIgnoreCase(databaseType)
          || "SQLServer2000".equalsIgnoreCase(databaseType);
    }
    // SQL Server reads a character in brackets as a literal, so it gets "[$0]". The other
    // databases get a backslash before the character, which relies on backslash being their LIKE
    // escape, because no ESCAPE clause is ever added. The Java literal "\\\\$0" is the replacement
    // \\$0: a literal backslash followed by the match. Example: "50%_a" becomes "50\%\_a", or
    // "50[%][_]a" on SQL Server.
    String replacement = isSQLServer ? "[$0]" : "\\\\$0";
    return ESCAPE_LIKE_PATTERN.matcher(value).replaceAll(replacement);
  }

  /**
   * Returns a JDOQL suffix for a field name. Only Oracle and Derby get ".toLowerCase()", which
   * makes field comparisons case-insensitive there when the caller also lower-cases the parameter.
   * Other databases compare the stored value as it is.
   */
  protected static String lowerCase() {
    String type = getDatabaseType();
    return !"oracle".equalsIgnoreCase(type) && !"derby".equalsIgnoreCase(type) ? "" : ".toLowerCase()";
  }

  /**
   * Ordering by ascending id makes "the first row" deterministic where a query keeps only one
   * result.
   */
  private static final String ORDER_BY_ID = "this.id ascending";

  /**
   * Returns three counts of ordinary groups, in this order: index version equal to the current
   * one, older but within the same major version, and no version or an older major version.
   * Versions above the current one fall into none of the three.
   */
  public static Integer[] getIndexVersionNumbers(Database db, String groupPrefix)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Prepare the filter
      String filter = "this.name != 'public' && this.name != 'admin' && this.name != 'member' && this.name != 'archive' && !this.name.startsWith('member-') && !this.name.startsWith('archive-') && this.name.indexOf('-') > 0";
      // The name filter above keeps only names with a '-' after the first character, excluding the
      // reserved names and member-/archive- groups. This line also drops groups flagged 'f' or
      // 'd'; a null flags column counts as neither.
      filter += " && (this.flags == null || (this.flags.indexOf(\"f\") == -1 && this.flags.indexOf(\"d\") == -1))";
      // Prepare the query parameters
      String declParams = "java.lang.Integer current,java.lang.Integer major";
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("current", Settings.CURRENT_INDEX_VERSION);
      // Rounds the current version down to its thousand. Example: a current version of 4123 gives
      // major 4000, so 4000 to 4122 count as old, and anything below 4000 or null counts as
      // obsolete.
      params.put("major", (Settings.CURRENT_INDEX_VERSION / 1000) * 1000);
      // Add prefix if needed
      if (groupPrefix != null) {
        // The declaration, filter and value for the prefix are added together and must stay in
        // step.
        declParams += ",java.lang.String prefix";
        filter += " && this.name.startsWith(prefix)";
        params.put("prefix", groupPrefix);
      }

      // Use one query per count
      q = db.getPersistenceManager().newQuery(Group.class, filter + " && this.indexVersion == current");
      // The same Query is reused: its result and parameter declarations persist across runs, and
      // only the filter is swapped before each one.
      q.setResult("count(this.id)");
      q.declareParameters(declParams);
      Long current = (Long) q.executeWithMap(params);
      q.setFilter(filter + " && this.indexVersion < current && this.indexVersion >= major");
      Long old = (Long) q.executeWithMap(params);
      q.setFilter(filter + " && (this.indexVersion == null || this.indexVersion < major)");
      Long obsolete = (Long) q.executeWithMap(params);

      // A count that comes back null is reported as 0.
      return new Integer[] { current == null ? 0 : current.intValue(), old == null ? 0
          : old.intValue(), obsolete == null ? 0 : obsolete.intValue() };
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getIndexVersionNumbers", before);
    }
  }

  /**
   * Returns the groups in any requested index-version band, using the same base filter and band
   * limits as getIndexVersionNumbers.
   */
  public static Collection<Group> getGroupsByPrefixIndexVersion(Database db, String groupPrefix,
      boolean current, boolean old, boolean obsolete) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Return empty if nothing is requested
      if (!current && !old && !obsolete) {
        // Nothing requested gives an immutable empty list without querying.
        return Collections.emptyList();
      }

      // Prepare the filter
      StringBuilder filter = new StringBuilder(
          "this.name != 'public' && this.name != 'admin' && this.name != 'member' && this.name != 'archive' && !this.name.startsWith('member-') && !this.name.startsWith('archive-') && this.name.indexOf('-') > 0");
      filter
          .append(" && (this.flags == null || (this.flags.indexOf(\"f\") == -1 && this.flags.indexOf(\"d\") == -1))");

      // Prepare the query parameters
      String declParams = "java.lang.Integer current,java.lang.Integer major";
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("current", Settings.CURRENT_INDEX_VERSION);
      params.put("major", (Settings.CURRENT_INDEX_VERSION / 1000) * 1000);
      // Add prefix if needed
      if (groupPrefix != null) {
        declParams += ",java.lang.String prefix";
        filter.append(" && this.name.startsWith(prefix)");
        params.put("prefix", groupPrefix);
      }

      // Add filters
      List<String> includes = new ArrayList<String>();
      if (current) {
        includes.add("this.indexVersion == current");
      }
      if (old) {
        includes.add("this.indexVersion < current && this.indexVersion >= major");
      }
      if (obsolete) {
        includes.add("this.indexVersion == null || this.indexVersion < major");
      }
      // The chosen bands are ORed inside one parenthesised group that is ANDed to the base filter.
      // && binds tighter than ||, so the old band needs no parentheses of its own. Example with
      // current and obsolete: " && (this.indexVersion == current || this.indexVersion == null ||
      // this.indexVersion < major)".
      for (int i = 0; i < includes.size(); i++) {
        if (i == 0) {
          filter.append(" && (");
        } else {
          filter.append(" || ");
        }
        filter.append(includes.get(i));
        if (i == includes.size() - 1) {
          filter.append(')');
        }
      }

      q = db.getPersistenceManager().newQuery(Group.class, filter.toString());
      q.declareParameters(declParams);
      // Copied into an ArrayList before the finally block runs closeAll, which invalidates the
      // collection JDO returned. Every query method in this class follows the same pattern.
      return new ArrayList<Group>((Collection<Group>) q.executeWithMap(params));

    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getIndexVersionNumbers", before);
    }
  }

  /**
   * Reports "pre 4.04" when the DATABASE_METADATA table is absent from the current schema,
   * "unknown" when a query returns no row, and otherwise the stored version.
   */
  public static String getTablesVersion(Database db) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // The count is cast to CHAR so it comes back as a String that can be compared with "0".
      // DATABASE() limits the lookup to the connection's schema.
      q = db.getPersistenceManager().newQuery(
          "javax.jdo.query.SQL",
          "SELECT CAST(count(*) AS CHAR) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'DATABASE_METADATA'");
      List<String> nb = (List<String>) q.execute();
      if (nb.isEmpty()) {
        return "unknown";
      } else if ("0".equals(nb.get(0))) {
        return "pre 4.04";
      }
      // Closed before q is reassigned; the finally block only closes the second query.
      q.closeAll();
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL",
          "SELECT Version FROM DATABASE_METADATA");
      List<String> v = (List<String>) q.execute();
      return v.isEmpty() ? "unknown" : v.get(0);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getTablesVersion", before);
    }
  }

  public static boolean updateTablesVersion(Database db, String version)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL",
          "UPDATE DATABASE_METADATA SET VERSION=?");
      Long nb = (Long) q.execute(version);
      // True only when exactly one row was updated. An empty metadata table, or more than one row,
      // gives false.
      return nb.longValue() == 1;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("updateTablesVersion", before);
    }
  }


  // ************************************************************************************************


  @SuppressWarnings({"unchecked"})
  public static Collection<? extends DBObject> getCollection(Database db,
      Class<? extends DBObject> cl, Predicate p) throws QueryFailedException {
    long before = System.currentTimeMillis();
    PSQuery<? extends DBObject> pq = null;
    try {
      // create new query to execute
      // TODO: manage this in a better way, too specific for Group
      pq = new PSQuery(cl,
          cl.equals(Group.class)
              ? "this.name != 'admin' && this.name != 'public' && this.name != 'member' && !this.name.startsWith('member-') && !this.name.startsWith('archive-member-')"
              : "this.id != null", p);
      // For Group, the base clause excludes the admin, public and member groups and the
      // member-/archive-member- groups. Every other class gets "this.id != null".
      return pq.execute();
    } catch (QueryFailedException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      pq = null;
      profiling("getCollection of " + cl.toString() + " with predicate " + p.toString(), before);
    }
  }

  /**
   * Unlike getAllNonArchivedGroupsCol, this includes admin, public and archived groups; only
   * member groups and archive-member- groups are left out.
   */
  public static Collection<Group> getAllGroupsCol(Database db) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class,
          "this.name != 'member' && !this.name.startsWith('member-') && !this.name.startsWith('archive-member-')");
      return new ArrayList<Group>((Collection<Group>) q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getAllGroupsCol", before);
    }
  }

  public static Collection<Group> getAllNonArchivedGroupsCol(Database db)
      throws QueryFailedException {
    return getAllNonArchivedGroupsCol(db, false);
  }

  public static Collection<Group> getAllNonArchivedGroupsCol(Database db, boolean excludeProjects)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Groups flagged 'd' are left out; a null flags column counts as unflagged.
      String filter = "this.name != 'admin' && this.name != 'public' && this.name != 'member' && !this.name.startsWith('member-') && (flags == null || flags.indexOf(\"d\") == -1)";
      // Projects are the groups flagged 'f', as in getAllProjects.
      if (excludeProjects) {
        filter += " && (flags == null || flags.indexOf(\"f\") == -1)";
      }
      q = db.getPersistenceManager().newQuery(Group.class, filter);
      return new ArrayList<Group>((Collection<Group>) q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getAllNonArchivedGroupsCol", before);
    }
  }

  public static List<Group> getGroupsByNameprefix(Database db, int page, int pagesize,
      String nameprefix, boolean excludeProjects) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Get all groups but do not include groups that are members of Projects (Hybrid groups ie.
      // member-projectname)
      String clause = "this.name != 'admin' && this.name != 'public' && this.name != 'member' && !this.name.startsWith('member-') && this.name != 'archive-member' && !this.name.startsWith('archive-member-')";
      // A plain startsWith, so the prefix "acme" also matches "acme2".
      if (nameprefix != null) {
        clause += " && this.name.startsWith(nameprefix)";
      }
      if (excludeProjects) {
        clause += " && (flags == null || flags.indexOf(\"f\") == -1)";
      }
      clause += " && (flags == null || flags.indexOf('d') == -1)";
      q = db.getPersistenceManager().newQuery(Group.class, clause);

      q.setOrdering("name ascending");
      setPaging(q, page, pagesize);
      // The parameter is declared only when the clause uses it, and the prefix is then passed
      // positionally.
      if (nameprefix != null) {
        q.declareParameters("java.lang.String nameprefix");
        return new ArrayList<Group>((Collection<Group>) q.execute(nameprefix));
      } else {
        return new ArrayList<Group>((Collection<Group>) q.execute());
      }
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getGroupsByNameprefix", before);
    }
  }

  public static List<Group> getGroupsByNameprefix(Database db, int page, int pagesize,
      String nameprefix, boolean archivedOnly, boolean descendants, boolean oneMore)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Get all groups but do not include groups that are members of Projects (Hybrid groups ie.
      // member-projectname)
      String clause = "this.name != 'admin' && this.name != 'public' && this.name != 'member' && !this.name.startsWith('member-') && this.name != 'archive-member' && !this.name.startsWith('archive-member-')";
      if (!descendants) {
        if (nameprefix != null) {
          clause += " && this.name.startsWith(nameprefix)";
          // Without descendants, the part of the name after the prefix may contain no '-'.
          // Example: the prefix "acme-" matches "acme-docs" but not "acme-docs-old". With no
          // prefix, only names without any '-' match.
          clause += " && this.name.substring(nameprefix.length()).indexOf('-') == -1";
        } else {
          clause += " && this.name.indexOf('-') == -1";
        }
      } else if (nameprefix != null) {
        clause += " && this.name.startsWith(nameprefix)";
      }
      if (archivedOnly) {
        // Archived-only requires flags containing 'd', so groups with no flags are excluded.
        clause += " && flags.indexOf('d') != -1";
      } else {
        clause += " && (flags == null || flags.indexOf('d') == -1)";
      }

      q = db.getPersistenceManager().newQuery(Group.class, clause);

      q.setOrdering("name ascending");
      // oneMore fetches one row beyond the page so callers can tell whether another page exists.
      setPaging(q, page, pagesize, oneMore);
      if (nameprefix != null) {
        q.declareParameters("java.lang.String nameprefix");
        return new ArrayList<Group>((Collection<Group>) q.execute(nameprefix));
      } else {
        return new ArrayList<Group>((Collection<Group>) q.execute());
      }
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getGroupsByNameprefix", before);
    }
  }

  public static List<Host> getExternalHostsByGroup(Database db, Long gid, int page, int pagesize,
      boolean plusone) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query query = null;
    try {
      query = db.getPersistenceManager().newQuery(GroupForURI.class, "this.group.id == gid");
      query.declareParameters("long gid");
      // Each host is listed once, ordered by host name.
      query.setResult("DISTINCT this.uri.host");
      query.setOrdering("this.uri.host.name ascending");
      setPaging(query, page, pagesize, plusone);
      return new ArrayList<Host>((Collection<Host>) query.execute(gid));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (query != null) {
        query.closeAll();
      }
      query = null;
      profiling("getExternalHostsByGroup", before);
    }
  }


  public static Collection<Host> getAllHostsAlpha(Database db, boolean external, int page,
      int pagesize) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Host.class);
      if (external) {
        q.setFilter("this.external");
      } else {
        // Hosts whose external flag is null count as not external.
        q.setFilter("this.external == null || !this.external");
      }
      q.setOrdering("name ascending");
      setPaging(q, page, pagesize);
      return new ArrayList<Host>((Collection<Host>) q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getAllHostsAlpha", before);
    }
  }

  public static Collection<GroupURI> getGroupURIsByHostNotSchemeOrNotPort(Database db, Host host,
      String scheme, Integer port) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      String clause = "this.host.id == hid";
      String paramsDeclaration = "java.lang.Long hid";
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("hid", host.getId());
      // With both scheme and port, a group URI is returned if either one differs. With only one of
      // them, that one must differ. With neither, every group URI on the host is returned. host
      // must not be null.
      if (scheme != null) {
        if (port != null) {
          clause += " && (this.scheme != thescheme || this.port != theport)";
          params.put("theport", port);
          paramsDeclaration += ", java.lang.Integer theport";
        } else {
          clause += " && this.scheme != thescheme";
        }
        params.put("thescheme", scheme);
        paramsDeclaration += ", java.lang.String thescheme";
      } else if (port != null) {
        clause += " && this.port != theport";
        params.put("theport", port);
        paramsDeclaration += ", java.lang.Integer theport";
      }
      q = db.getPersistenceManager().newQuery(GroupURI.class, clause);
      q.declareParameters(paramsDeclaration);
      return new ArrayList<GroupURI>((Collection<GroupURI>) q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getGroupURIsByHostNotSchemeOrNotPort", before);
    }
  }

  public static Collection<URI> getURIsByHost(Database db, Host host) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(URI.class, "this.host.id == hid");
      q.declareParameters("java.lang.Long hid");
      return new ArrayList<URI>((Collection<URI>) q.execute(host.getId()));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getURIsByHost", before);
    }
  }

  public static Collection<URI> getURIsByHostNotSchemeOrNotPort(Database db, Host host,
      String scheme, Integer port) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      String clause = "this.host.id == hid";
      String paramsDeclaration = "java.lang.Long hid";
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("hid", host.getId());
      // Same matching rules as getGroupURIsByHostNotSchemeOrNotPort, applied to URIs.
      if (scheme != null) {
        if (port != null) {
          clause += " && (this.scheme != thescheme || this.port != theport)";
          params.put("theport", port);
          paramsDeclaration += ", java.lang.Integer theport";
        } else {
          clause += " && this.scheme != thescheme";
        }
        params.put("thescheme", scheme);
        paramsDeclaration += ", java.lang.String thescheme";
      } else if (port != null) {
        clause += " && this.port != theport";
        params.put("theport", port);
        paramsDeclaration += ", java.lang.Integer theport";
      }
      q = db.getPersistenceManager().newQuery(URI.class, clause);
      q.declareParameters(paramsDeclaration);
      return new ArrayList<URI>((Collection<URI>) q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getURIsByHostNotSchemeOrNotPort", before);
    }
  }

  /**
   * True when any group URI is on the host, or any group links a URI on the host.
   */
  public static boolean isHostReferenced(Database db, Host host) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q1 = null;
    Query q2 = null;
    try {
      q1 = db.getPersistenceManager().newQuery(GroupURI.class, "this.host.id == hid");
      q1.declareParameters("java.lang.Long hid");
      q1.setResult("COUNT(this.id)");
      Long count = (Long) q1.execute(host.getId());
      if (count > 0) {
        return true;
      }

      // Runs only when the first count is 0; otherwise q2 stays null, which is why finally checks
      // it.
      q2 = db.getPersistenceManager().newQuery(GroupForURI.class, "this.uri.host.id == hid");
      q2.declareParameters("java.lang.Long hid");
      q2.setResult("COUNT(this)");
      count = (Long) q2.execute(host.getId());
      if (count > 0)
        return true;
      else
        return false;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q1 != null) {
        q1.closeAll();
      }
      q1 = null;
      if (q2 != null) {
        q2.closeAll();
      }
      q2 = null;
      profiling("isHostReferenced", before);
    }
  }

  public static long getTotalNumberOfMembers(Database db) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Member.class);
      q.setResult("COUNT(this)");
      return ((Long) q.execute()).longValue();
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) {
        q.closeAll();
      }
      q = null;
      profiling("getTotalNumberOfMembers", before);
    }
  }

  public static Collection<Member> getAllMembersCol(Database db)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Member.class);
      return new ArrayList<Member>((Collection<Member>)q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getAllMembersCol", before);
    }
  }

  public static void executeSQLQuery(Database db, String sql, PrintWriter out)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<Object> result = null;
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql);
      result = (Collection<Object>)q.execute();
      // Prints a header "Found N result(s):" and then one line per row.
      out.println("Found " + result.size() + " result" + (result.size() == 1 ? "" : "s") + ":");
      for (Object object : result) {
        // Multi-column rows are comma-joined, String or Long values print as they are, and any
        // other type prints its class instead.
        if (object instanceof Object[]) {
          Object[] objs = (Object[])object;
          for (int i = 0; i < objs.length; i++) {
            if (i != 0)
              out.print(","); 
            out.print(objs[i]);
          } 
        } else if (object instanceof String || object instanceof Long) {
          out.print(object);
        } else {
          out.print("Unknown class for result: " + object.getClass());
        } 
        out.println();
      } 
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll(); 
      q = null;
      profiling("executeSQLQuery " + sql, before);
    } 
  }

  public static Collection<Member> getAllMembersListAlpha(Database db, int page, int pagesize)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Member.class);
      q.setOrdering("surname ascending");
      setPaging(q, page, pagesize);
      return new ArrayList<Member>((Collection<Member>)q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getAllMembersListAlpha", before);
    }
  }

  /**
   * setUnique makes execute return the single match, or null. More than one match raises a
   * JDOException, which is logged and rethrown as QueryFailedException; this applies to every
   * setUnique query in this class.
   */
  public static Group getGroupById(Database db, Long id)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, "id == theid");
      q.declareImports("import java.lang.Long");
      q.declareParameters("java.lang.Long theid");
      q.setUnique(true);
      return (Group)q.execute(id);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupById", before);
    }
  }

  /**
   * Projects (flag 'f') without flag 'd'. Groups with null flags are never projects here.
   */
  public static Collection<Group> getAllNonArchivedProjects(Database db) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, 
          "flags.indexOf(\"f\") != -1 && flags.indexOf(\"d\") == -1 && this.name != 'member' && !this.name.startsWith('member-') && !this.name.startsWith('archive-member-')");
      return new ArrayList<Group>((Collection<Group>)q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getAllNonArchivedProjects", before);
    } 
  }

  public static Collection<Group> getAllProjects(Database db) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Includes archived projects.
      q = db.getPersistenceManager().newQuery(Group.class, 
          "flags.indexOf(\"f\") != -1 && this.name != 'member' && !this.name.startsWith('member-') && !this.name.startsWith('archive-member-')");
      return new ArrayList<Group>((Collection<Group>)q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getAllProjects", before);
    } 
  }

  public static Group getGroupByName(Database db, String name)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, "this.name == thename");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      q.setUnique(true);
      return (Group)q.execute(name);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupByName", before);
    } 
  }

  public static Collection<Group> getGroupsByNameStartsWith(Database db, String prefix)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // A plain prefix match with no exclusion of reserved or member groups.
      q = db.getPersistenceManager().newQuery(Group.class, "name.startsWith(thename)");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      return new ArrayList<Group>((Collection<Group>)q.execute(prefix));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupsByNameStartsWith", before);
    } 
  }

  public static Collection<Group> getGroupsByControlGroupNameCol(Database db, String groupname, boolean includeArchived)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // The archived exclusion starts with " && " so it can follow the owner clause; it is empty
      // when archived groups are wanted.
      String clause = !includeArchived ? " && (flags == null || flags.indexOf('d') == -1)" : "";
      q = db.getPersistenceManager().newQuery(Group.class, "controlGroupName == thename" + clause);
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      Collection<Group> groups = (Collection<Group>)q.execute(groupname);
      return new ArrayList<Group>(groups);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupsByControlGroupNameCol", before);
    }
  }

  public static Collection<Group> getGroupsByOwnerColAlpha(Database db, String owner)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, "owner == thename && this.name != 'member' && !this.name.startsWith('member-') && !this.name.startsWith('archive-member-')");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      q.setOrdering("name ascending");
      Collection<Group> groups = (Collection<Group>)q.execute(owner);
      return new ArrayList<Group>(groups);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupsByOwnerColAlpha", before);
    }
  }

  public static Collection<Group> getGroupsByOwnerDirectoryNonArchivedCol(Database db, String ownerDir)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, "this.ownerDirectory == thename && this.name != 'member' && !this.name.startsWith('member-') && (flags == null || flags.indexOf(\"d\") == -1)");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      Collection<Group> groups = (Collection<Group>)q.execute(ownerDir);
      return new ArrayList<Group>(groups);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupsByOwnerDirectoryCol", before);
    }
  }

  public static Collection<GroupURIForGroup> getGroupURIForGroupsByURI(Database db, URI uri)
    throws QueryFailedException {
    PSQuery<GroupURIForGroup> query = new PSQuery<GroupURIForGroup>(GroupURIForGroup.class, db);
    query.addClause("guris.contains(this.groupURI)");
    // uri must not be null; its group URI collection is bound as a parameter.
    query.addParameter("java.util.Collection guris", uri.getGroupURIsCol());
    query.setResult("DISTINCT this");
    return query.execute();
  }
  
  public static Collection<GroupURI> getGroupURIsByURIGroup(Database db, URI uri, Group group)
    throws QueryFailedException {
    // The PSQuery is typed by its result, the distinct group URIs, rather than by the candidate
    // class GroupURIForGroup.
    PSQuery<GroupURI> query = new PSQuery<GroupURI>(GroupURIForGroup.class, db);
    query.addClause("guris.contains(this.groupURI) && this.group.id == groupid");
    query.addParameter("java.util.Collection guris", uri.getGroupURIsCol());
    query.addParameter("Long groupid", group.getId());
    query.setResult("DISTINCT this.groupURI");
    return query.execute();
  }

  public static Collection<Group> getGroupsByURIIdCol(Database db, Long uriid)
    throws QueryFailedException {
    return queryGroupsByURIIdCol(db, getURIById(db, uriid)).execute();
  }

    /**
     * uri must not be null. Each group appears once, in ascending id order.
     */
    public static PSQuery<Group> queryGroupsByURIIdCol(Database db, URI uri) {
      PSQuery<Group> query = new PSQuery<Group>(GroupURIForGroup.class, db);
      query.addClause("guris.contains(this.groupURI)");
      query.addParameter("java.util.Collection guris", uri.getGroupURIsCol());
      query.setResult("DISTINCT this.group");
      query.setOrdering("this.group.id ascending");
      return query;
    }

  public static Collection<Group> getGroupsByGroupURIIdCol(Database db, Long groupuriid)
    throws QueryFailedException {
    return queryGroupsByGroupURIIdCol(db, groupuriid).execute();
  }

  /**
   * Returned unexecuted so the caller can run it or add to it.
   */
  public static PSQuery<Group> queryGroupsByGroupURIIdCol(Database db, Long groupuriid) {
    PSQuery<Group> query = new PSQuery<Group>(GroupURIForGroup.class, db);
    query.addClause("this.groupURI.id == guid");
    query.addParameter("Long guid", groupuriid);
    query.setResult("DISTINCT this.group");
    query.setOrdering("this.group.id ascending");
    return query;
  }

  public static Collection<Group> getGroupsByURIIdColNameNotEquals(Database db, Long uriid,
          String[] names) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q1 = null;
    try {
      URI uri = getURIById(db, uriid);
      // A null URI, or one with no group URIs, gives an empty list without querying.
      Collection<GroupURI> guris = uri == null? null : uri.getGroupURIsCol();
      if (guris == null || guris.isEmpty())
        return Collections.emptyList();
      StringBuilder clause = new StringBuilder("guris.contains(this.groupURI)");
      StringBuilder paramsDeclaration = new StringBuilder("java.util.Collection guris");
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("guris", guris);
      if (names != null) {
        for (String name : names) {
          // Each excluded name adds its own parameter named by unique(); a null names array
          // excludes nothing.
          String unique = unique("name", name);
          clause.append("&& this.group.name != ").append(unique);
          paramsDeclaration.append(", java.lang.String " + unique);
          params.put(unique, name);
        }
      }
      q1 = db.getPersistenceManager().newQuery(GroupURIForGroup.class, clause.toString());
      q1.declareParameters(paramsDeclaration.toString());
      q1.setResult("DISTINCT this.group");
      q1.setOrdering("this.group.id ascending");
      return new ArrayList<Group>((Collection<Group>)q1.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q1 != null)
        q1.closeAll();
      q1 = null;
      profiling("getGroupsByURIIdCol", before);
    }
  }

  public static Collection<GroupForXLink> getGroupForXLinksByGroup(Database db, Group gp)
          throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupForXLink.class, "this.group.id == gid");
      q.declareImports("import java.lang.Long");
      q.declareParameters("java.lang.Long gid");
      return new ArrayList<GroupForXLink>((Collection<GroupForXLink>)q.execute(gp.getId()));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupForXLinksByGroup", before);
    }
  }

  public static GroupURI getGroupURIById(Database db, Long id)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupURI.class, "id == theid");
      q.declareImports("import java.lang.Long");
      q.declareParameters("java.lang.Long theid");
      q.setUnique(true);
      return (GroupURI)q.execute(id);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupURIById", before);
    }
  }

  public static GroupURI getGroupURIBySchemeHostPortPath(Database db, String scheme, String host, Integer port, String path)
          throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupURI.class, "scheme == thescheme && port == theport && path == thepath && host.name == thehost");
      q.declareImports("import java.lang.String; import java.lang.Integer");
      q.declareParameters("java.lang.String thescheme, java.lang.Integer theport, java.lang.String thepath, java.lang.String thehost");
      q.setUnique(true);
      // path must not be null. It is lower-cased before the comparison, so only stored lower-case
      // paths can match.
      return (GroupURI)q.executeWithArray(new Object[] { scheme, port, path.toLowerCase(), host });
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupURIBySchemeHostPortPath", before);
    }
  }
  
  public static GroupURI getGeneralDiscussionGroupURI(Database db, Group group)
          throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupURIForGroup.class, "this.groupURI.path.indexOf(path) > 1 && this.group.id == groupid");
      q.declareParameters("String path, Long groupid");
      q.setResult("this.groupURI");
      q.setUnique(true);
      // Searches for "/com.obvavik.general/" followed by the group id, found past the first two
      // characters of the path. Example: group id 42 searches for "/com.obvavik.general/42".
      return (GroupURI)q.executeWithArray(new Object[] { "/com.obvavik.general/"+group.getId(), group.getId() });
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupURIBySchemeHostPortPath", before);
    }
  }

  public static GroupURIForGroup getGroupURIForGroupByGroupURI(Database db, GroupURI guri, Group group)
          throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupURIForGroup.class, "this.groupURI.id == guriid && this.group.id == groupid");
      q.declareParameters("Long guriid, Long groupid");
      q.setUnique(true);
      return (GroupURIForGroup)q.executeWithArray(new Object[] { guri.getId(), group.getId() });
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupURIForGroupByGroupURI", before);
    }
  }

  /**
   * Logs the message, the cause's message when there is a cause, and the stack trace.
   */
  public static void logDatabaseException(Throwable ex) {
    LOGGER.error(ex.getMessage()+(ex.getCause() != null? ": "+ex.getCause().getMessage() : ""), ex);
  }
  
  public static Collection<GroupURI> getGroupURIsBySchemeHostPortSubpathCol(Database db, 
      String scheme, String host, Integer port, String subpath)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL",
              "SELECT GURI.GroupURIID AS GROUPURIID " +
              "FROM DGROUPURI GURI " +
              "INNER JOIN HOST H ON GURI.HostID = H.HostID " +
              "WHERE H.Name = :thehost AND GURI.Port = :theport AND GURI.Scheme = :thescheme " +
              "AND GURI.path like :thepath");
      // A trailing '/' is added before escaping and '%' after it, so only paths inside the folder
      // match. Example: "/docs" becomes the pattern "/docs/%", which matches "/docs/a.xml" but not
      // "/docs2/a.xml". subpath must not be null.
      String path = escapeForLike(subpath.endsWith("/")? subpath : subpath+"/")+"%";
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("thescheme", scheme);
      params.put("theport", port);
      params.put("thepath", path);
      params.put("thehost", host);
      // The only selected column is the GroupURI id, and JDO builds each GroupURI from it.
      q.setClass(GroupURI.class);
      Collection<GroupURI> uris = (Collection<GroupURI>)q.executeWithMap(params);
      return new ArrayList<GroupURI>(uris);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupURIsBySchemeHostPortSubpathCol", before);
    }
  }

  public static Host getHostByName(Database db, String name) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Host.class, "name == thename");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      Collection<Host> hosts = (Collection<Host>)q.execute(name);
      if (hosts == null || hosts.isEmpty())
        return null;
      // Not unique: when several hosts share the name, the first one returned is used, with no
      // ordering.
      return hosts.iterator().next();
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getHostByName", before);
    }
  }

  public static HostAlias getHostAliasByName(Database db, String name)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(HostAlias.class, "name == thename");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      q.setUnique(true);
      return (HostAlias)q.execute(name);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getHostAliasByName", before);
    }
  }

  public static Member getMemberByEmail(Database db, String email)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Member.class, "email == theemail");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String theemail");
      q.setUnique(true);
      return (Member)q.execute(email);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getMemberByEmail", before);
    }
  }

  public static Member getMemberByFullNameEmail(Database db, String fullname, String email)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      Member mem = null;
      // Splits at the first space only. Example: "Mary Ann Lee" gives first name "Mary" and
      // surname "Ann Lee". A null name, or one with no space, returns null without querying.
      if (fullname != null && fullname.indexOf(" ") != -1) {
        int i = fullname.indexOf(" ");
        String firstname = fullname.substring(0, i);
        String surname = fullname.substring(i + 1);
        q = db.getPersistenceManager().newQuery(Member.class, "firstName == thefirstname && surname == thesurname && email == theemail");
        q.declareImports("import java.lang.String");
        q.declareParameters("java.lang.String thefirstname, java.lang.String thesurname, java.lang.String theemail");
        q.setUnique(true);
        mem = (Member)q.execute(firstname, surname, email);
      } 
      return mem;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getMemberByFullNameEmail", before);
    } 
  }

/**
   * Get the Member by its id
   *
   * @param db
   * @param id
   * @return The member, null if none
   * @throws QueryFailedException
   */
  public static Member getMemberById(Database db, Long id) throws QueryFailedException {
    // profiling
    long before = System.currentTimeMillis();

    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Member.class, "id == theid");
      q.declareImports("import java.lang.Long");
      q.declareParameters("java.lang.Long theid");
      q.setUnique(true);
      return (Member)q.execute(id);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();

      // profiling
      q = null;
      profiling("getMemberById", before);
    }
  }

  /**
   * Get the Member by its username
   *
   * @param db
   * @param username member's username
   * @return The member, null if none
   * @throws QueryFailedException
   */
  public static Member getMemberByUsername(Database db, String username) throws QueryFailedException {
    // A null username returns null before any query is made or timed.
    if (username == null) return null;

    // profiling
    long before = System.currentTimeMillis();

    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Member.class, "username == theusername");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String theusername");
      q.setUnique(true);
      return (Member)q.execute(username);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();

      // profiling
      q = null;
      profiling("getMemberByUsername", before);
    }
  }

  /**
   * Get the member for group by group id and member id
   *
   * @param db
   * @param groupid group's id
   * @param memberid member's id
   * @return The member for group, null if none
   * @throws QueryFailedException
   */
  public static MemberForGroup getMemberForGroupByGroupIdMemberId(Database db, Long groupid, Long memberid) throws QueryFailedException {
    // profiling
    long before = System.currentTimeMillis();

    Query q = null;
    try {
      String clause = "(this.member.id == mid && this.group.id == gid)";
      q = db.getPersistenceManager().newQuery(MemberForGroup.class, clause);
      q.declareParameters("Long gid, Long mid");
      q.setUnique(true);
      return (MemberForGroup)q.execute(groupid, memberid);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();

      // profiling
      q = null;
      profiling("getMemberForGroupByGroupIdMemberId", before);
    }
  }

  /**
   * Get all member for groups by group id and member id (indirect on subgroups too if parameter set).
   *
   * @param db
   * @param groupid group's id
   * @param memberid member's id
   * @param subgroup add indirect on subgroups
   * @return The member for groups
   * @throws QueryFailedException
   */
  public static Collection<MemberForGroup> getMemberForGroupsByGroupIdMemberId(Database db,
      Long groupid, Long memberid, boolean subgroup) throws QueryFailedException {
    // profiling
    long before = System.currentTimeMillis();

    Query q = null;
    StringBuilder clause = new StringBuilder();

    try {
      clause.append("SELECT DISTINCT MFG.MemberForGroupID AS MemberForGroupID");
      clause.append(" FROM ");
      clause.append("MEMBER_FOR_DGROUP").append(" MFG");

      // Adds memberships in groups linked to groupid through DGROUP_FOR_DGROUP, one level deep.
      // The outer join still lets direct memberships match when their group is no one's subgroup.
      if (subgroup) {
        clause.append(" LEFT OUTER JOIN ");
        clause.append("DGROUP_FOR_DGROUP").append(" GFG");
        clause.append(" ON ");
        clause.append("MFG.").append("GroupID");
        clause.append(" = ");
        clause.append("GFG.").append("MemberGroupID");
      }

      // Both ids are written into the SQL as numbers.
      clause.append("  WHERE MFG.MemberID = " + memberid + " AND (MFG.GroupID = " + groupid);

      if (subgroup) clause.append(" OR GFG.GroupID = " + groupid);

      clause.append(")");

      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", clause.toString());
      q.setClass(MemberForGroup.class);

      return new ArrayList<MemberForGroup>((Collection<MemberForGroup>)q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();

      // profiling
      q = null;
      profiling("getMemberForGroupsByGroupIdMemberId", before);
    }
  }

  /**
   * Get the member for groups with for a group with details (such as interface)
   *
   * @param db
   * @param groupid group's id
   * @param username username filter
   * @param firstname fist name filter
   * @param surname surname filter
   * @param email email filter
   * @param role role filter
   * @param status status filter
   * @param fields extended fields filters
   * @param page page to view
   * @param pagesize page size
   * @return The collection of member for groups
   */
  public static PSQuery<MemberForGroup> queryMemberForGroupByGroupIDDetails(
      Database db, Long groupid,
      String username, String firstname, String surname, String email,
      Role role, MemberForGroupStatus status, Map<String, String> fields,
      int page, int pagesize) {
    // Builds an unexecuted query for the memberships of one group. Each non-null criterion adds
    // one AND condition and its parameter.
    PSQuery<MemberForGroup> q = new PSQuery<MemberForGroup>(MemberForGroup.class, db);

    String clause = "this.group.id == agroupid";
    q.addParameter("java.lang.Long agroupid", groupid);

    if (username != null) {
      clause += " && this.member.username == theusername";
      q.addParameter("java.lang.String theusername", username);
    }
    if (firstname != null) {
      clause += " && this.member.firstName == thefirstname";
      q.addParameter("java.lang.String thefirstname", firstname);
    }
    if (surname != null) {
      clause += " && this.member.surname == thesurname";
      q.addParameter("java.lang.String thesurname", surname);
    }
    if (email != null) {
      clause += " && this.member.email == theemail";
      q.addParameter("java.lang.String theemail", email);
    }

    // A role is matched on all of its flags at once: editor, moderator, and editor flags 'g', 'e'
    // and 'a' must each be present or absent as the role requires. APPROVER skips the moderator
    // test and MODERATOR skips the 'a' test, so those two match either value of the skipped flag.
    if (role != null) {
      // Editor and moderator flags
      if (role.isEditor()) {
        clause += " && this.editor";
      } else {
        clause += " && !this.editor";
      }

      if (!role.equals(Role.APPROVER)) {
        if (role.isModerator()) {
          clause += " && this.moderator != null";
        } else {
          clause += " && this.moderator == null";
        }
      }

      if (role.hasFlag('g')) {
        clause += " && this.editorFlags.indexOf('g') != -1";
      } else {
        clause += " && (this.editorFlags == null || this.editorFlags.indexOf('g') == -1)";
      }
      if (role.hasFlag('e')) {
        clause += " && this.editorFlags.indexOf('e') != -1";
      } else {
        clause += " && (this.editorFlags == null || this.editorFlags.indexOf('e') == -1)";
      }

      if (!role.equals(Role.MODERATOR)) {
        if (role.hasFlag('a')) {
          clause += " && this.editorFlags.indexOf('a') != -1";
        } else {
          clause += " && (this.editorFlags == null || this.editorFlags.indexOf('a') == -1)";
        }
      }
    }

    // Each status maps to one editor-flag letter: NORMAL excludes 'd', DISABLED needs 'd', INVITED
    // needs 'n', SELF_INVITED needs 's', MODERATED needs 'm'. Only NORMAL accepts a null flags
    // column.
    if (status != null) {
      if (status == MemberForGroupStatus.NORMAL) {
        clause += " && (this.editorFlags == null || this.editorFlags.indexOf('d') == -1)";
      } else if (status == MemberForGroupStatus.DISABLED) {
        clause += " && this.editorFlags.indexOf('d') != -1";
      } else if (status == MemberForGroupStatus.INVITED) {
        clause += " && this.editorFlags.indexOf('n') != -1";
      } else if (status == MemberForGroupStatus.SELF_INVITED) {
        clause += " && this.editorFlags.indexOf('s') != -1";
      } else if (status == MemberForGroupStatus.MODERATED) {
        clause += " && this.editorFlags.indexOf('m') != -1";
      }
    }

    // Only keys field1 to field15 are read; other keys are ignored. An empty string asks for the
    // field to be null.
    if (fields != null && !fields.isEmpty()) {
      for (int i = 1; i <= 15; i++) {
        String value = fields.get("field" + i);
        if (value != null) {
          if (value.isEmpty()) {
            clause += " && this.memberGroupDetails.field" + i + " == null";
          } else {
            clause += " && this.memberGroupDetails.field" + i + " == thefield" + i;
            q.addParameter("java.lang.String thefield" + i, value);
          }
        }
      }
    }

    q.addClause(clause);
    // Always fetches one row beyond the page.
    q.setPaging(page, pagesize, true);

    return q;
  }

  /**
   * SQL member details query builder
   *
   * @param username username filter
   * @param firstname first name filter
   * @param surname surname filter
   * @param email email filter
   * @param sql query string builder
   * @param params query parameters
   */
  private static void sqlMemberDetails(String username, String firstname, String surname, String email,
      StringBuilder sql, Map<String, Object> params) {
    // Appends conditions on the MEMBER table, which the caller must have joined as M. Each
    // non-null value adds a named parameter.
    if (username != null) {
      sql.append(" AND M.Username = :theusername");
      params.put("theusername", username);
    }
    if (firstname != null) {
      sql.append(" AND M.FirstName = :thefirstname");
      params.put("thefirstname", firstname);
    }
    if (surname != null) {
      sql.append(" AND M.Surname = :thesurname");
      params.put("thesurname", surname);
    }
    if (email != null) {
      sql.append(" AND M.Email = :theemail");
      params.put("theemail", email);
    }
  }

  /**
   * SQL member group details query builder
   *
   * @param status status filter
   * @param fields extended fields filters
   * @param sql query string builder
   * @param params query parameters
   */
  private static void sqlMemberGroupDetails(MemberForGroupStatus status, Map<String, String> fields,
      StringBuilder sql, Map<String, Object> params) {
    // SQL counterpart of the JDOQL status and field filters. It needs MEMBER_FOR_DGROUP joined as
    // MFG, and MEMBER_GROUP_DETAILS joined as D whenever fields is non-empty.
    if (status != null) {
      if (status == MemberForGroupStatus.NORMAL) {
        sql.append(" AND (MFG.EditorFlags IS NULL OR MFG.EditorFlags NOT LIKE '%d%')");
      } else if (status == MemberForGroupStatus.DISABLED) {
        sql.append(" AND MFG.EditorFlags LIKE '%d%'");
      } else if (status == MemberForGroupStatus.INVITED) {
        sql.append(" AND MFG.EditorFlags LIKE '%n%'");
      } else if (status == MemberForGroupStatus.SELF_INVITED) {
        sql.append(" AND MFG.EditorFlags LIKE '%s%'");
      } else if (status == MemberForGroupStatus.MODERATED) {
        sql.append(" AND MFG.EditorFlags LIKE '%m%'");
      }
    }

    if (fields != null && !fields.isEmpty()) {
      for (int i = 1; i <= 15; i++) {
        String value = fields.get("field" + i);
        if (value != null) {
          if (value.isEmpty()) {
            sql.append(" AND D.Field" + i + " IS NULL");
          } else {
            sql.append(" AND D.Field" + i + " = :thefield" + i);
            params.put("thefield" + i, value);
          }
        }
      }
    }
  }

  /**
   * Get the member for groups (include all sub-groups) for a group with details (such as interface)
   *
   * @param db
   * @param groupid group's id
   * @param username username filter
   * @param firstname fist name filter
   * @param surname surname filter
   * @param email email filter
   * @param role role filter
   * @param status status filter
   * @param fields extended fields filters
   * @param pagesize page size
   * @return The collection of member for groups
   */
  public static List<MemberForGroup> getMemberForGroupByGroupIDDetailsSubgroups(Database db, Long groupid,
      String username, String firstname, String surname, String email,
      Role role, MemberForGroupStatus status, Map<String, String> fields,
      int pagesize) throws QueryFailedException {

    // profiling
    long before = System.currentTimeMillis();

    Query q = null;
    StringBuilder sql = new StringBuilder();
    Map<String, Object> params = new HashMap<String, Object>();

    // Every branch selects the same four columns so the UNION lines up. sname, fname and mid exist
    // only to sort the combined rows.
    String mfg_member_join = "SELECT MFG.MemberForGroupID, M.Surname sname, M.FirstName fname, M.MemberID mid"
         + " FROM MEMBER_FOR_DGROUP MFG INNER JOIN MEMBER M ON MFG.MemberID = M.MemberID";
    String mgd_join = " LEFT OUTER JOIN MEMBER_GROUP_DETAILS D ON D.MemberGroupDetailsID = MFG.MemberGroupDetailsID";
    String gfg_join = " INNER JOIN DGROUP_FOR_DGROUP GFG ON GFG.MemberGroupID = MFG.GroupID";

    try {
      // The finished SQL has this shape: SELECT * FROM ( (direct members) [UNION (subgroup members
      // by link role flags) UNION (subgroup members with no link role flags)] ORDER BY ... LIMIT )
      // x. Every branch opens with "(", and each role-dependent path below must close it.
      sql.append("SELECT * FROM (");

      // Users in group
      sql.append("(");
      sql.append(mfg_member_join);
      // The details table is joined only when field filters need its columns.
      if (fields != null && !fields.isEmpty())
        sql.append(mgd_join);
      sql.append(" WHERE MFG.GroupID = " + groupid);

      sqlMemberDetails(username, firstname, surname, email, sql, params);
      sqlMemberGroupDetails(status, fields, sql, params);

      // Moderator roles, field filters, and any status other than NORMAL look only at direct
      // members. The subgroup branches are added only in the remaining cases.
      if (role == Role.MODERATOR_AND_APPROVER) {
        sql.append(" AND MFG.ModeratorID IS NOT NULL");
        sql.append(" AND MFG.EditorFlags like '%a%')");
      } else if (role == Role.MODERATOR) {
        sql.append(" AND MFG.ModeratorID IS NOT NULL)");
      } else if ((fields != null && !fields.isEmpty())
              || (status != null && status != MemberForGroupStatus.NORMAL)) {
        sql.append(")");
      } else {
        // Users in subgroups
        sql.append(") UNION (");
        sql.append(mfg_member_join);
        sql.append(gfg_join);

        sql.append(" WHERE GFG.GroupID = " + groupid);

        sqlMemberDetails(username, firstname, surname, email, sql, params);
        // Subgroup members are always limited to NORMAL status, whatever status was asked for, and
        // field filters never apply to them.
        sqlMemberGroupDetails(MemberForGroupStatus.NORMAL, null, sql, params);

        // With no role, every non-disabled member of a directly linked subgroup is included.
        if (role == null) {
          sql.append(")");   // any role (skip role fitlers)
        } else {
          // Role flags on the group link grant roles cumulatively. APPROVER accepts 'a'; MANAGER
          // accepts 'a' or 'e'; CONTRIBUTOR adds 'c'; REVIEWER adds 'r'; any other role also
          // accepts 'g'.
          sql.append("AND (GFG.RoleFlags like '%a%'");

          if (role != Role.APPROVER) {
            sql.append("OR GFG.RoleFlags like '%e%'");
            if (role != Role.MANAGER) {
              sql.append("OR GFG.RoleFlags like '%c%'");
              if (role != Role.CONTRIBUTOR) {
                sql.append("OR GFG.RoleFlags like '%r%'");
                if (role != Role.REVIEWER) {
                  sql.append("OR GFG.RoleFlags like '%g%'");
                }
              }
            }
          }

          sql.append(")");

          // Users in subgroups without role flags
          sql.append(") UNION (");
          // The third branch covers subgroups linked with no role flags, where the member's own
          // flags decide the role.
          sql.append(mfg_member_join);
          sql.append(gfg_join);

          sql.append(" WHERE GFG.GroupID = " + groupid);

          sqlMemberDetails(username, firstname, surname, email, sql, params);
          sqlMemberGroupDetails(MemberForGroupStatus.NORMAL, null, sql, params);

          sql.append(" AND GFG.RoleFlags IS NULL");

          // Reviewer means no 'g' editor flag; contributor needs Editor; manager also needs 'e';
          // approver also needs 'a'. Any other role adds no condition here.
          if (role == Role.REVIEWER) {
            sql.append(" AND (MFG.EditorFlags IS NULL OR MFG.EditorFlags NOT LIKE '%g%')");
          } else if (role == Role.CONTRIBUTOR) {
            sql.append(" AND MFG.Editor = 1");
          } else if (role == Role.MANAGER) {
            sql.append(" AND MFG.Editor = 1");
            sql.append(" AND MFG.EditorFlags LIKE '%e%'");
          } else if (role == Role.APPROVER) {
            sql.append(" AND MFG.Editor = 1");
            sql.append(" AND MFG.EditorFlags LIKE '%e%'");
            sql.append(" AND MFG.EditorFlags LIKE '%a%'");
          }

          sql.append(")");
        }
      }

      // Sorts by the aliases of the selected columns so the order applies to the whole union.
      sql.append(" ORDER BY sname, fname, mid");

      String dbtype = getDatabaseType();
      // Only the first page is fetched, with one extra row so the caller can tell more rows exist.
      // Example: with the default maximum and a negative pagesize, the limit is 10001.
      int pagesize1 = getMaxPageSize(pagesize) + 1;

      if ("mysql".equalsIgnoreCase(dbtype)) {
        sql.append(" LIMIT " + pagesize1);
      } else {
        sql.append(" FETCH FIRST " + pagesize1 + " ROWS ONLY");
      }

      // The derived table needs an alias; the outer SELECT * only unwraps it.
      sql.append(") x");

      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql.toString());
      q.setClass(MemberForGroup.class);

      return new ArrayList<MemberForGroup>((Collection<MemberForGroup>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();

      // profiling
      q = null;
      profiling("getMemberForGroupByGroupIDDetailsSubgroups", before);
    }
  }

  /**
   * Get the member for group by its id
   *
   * @param db
   * @param id member for group's id
   * @return The member for group, null if none
   * @throws QueryFailedException
   */
  public static MemberForGroup getMemberForGroupById(Database db, Long id) throws QueryFailedException {
    // profiling
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(MemberForGroup.class, "id == theid");
      q.declareParameters("java.lang.Long theid");
      q.declareImports("import java.lang.Long");
      q.setUnique(true);
      return (MemberForGroup)q.execute(id);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();

      // profiling
      q = null;
      profiling("getMemberForGroupById", before);
    }
  }

  /**
   * Get the member for group by group's id, page.
   *
   * @param db
   * @param page
   * @param pagesize
   * @param groupid
   * @return MemberForGroup's Iterator
   * @throws QueryFailedException
   */
  public static Iterator<MemberForGroup> getMembersForGroupByGroupIdAlpha(Database db, int page, int pagesize, Long groupid) throws QueryFailedException {
    // Iterates over the list from the collection variant; the query is already closed by then.
    return getMembersForGroupByGroupIdAlphaCol(db, page, pagesize, groupid).iterator();
  }

  /**
   * Get the member for group by group's id, page.
   *
   * @param db
   * @param page
   * @param pagesize
   * @param groupid
   * @return Collection of MemberForGroup
   * @throws QueryFailedException
   */
  public static Collection<MemberForGroup> getMembersForGroupByGroupIdAlphaCol(Database db, int page, int pagesize, Long groupid) throws QueryFailedException {
    // Defaults: deleted memberships excluded, with no username or id filter.
    return getMembersForGroupByGroupIdAlphaCol(db, page, pagesize, groupid, false, null, null);
  }

  /**
   * Get the member for group by group's id, page, username criteria, IDs criteria.
   *
   * @param db
   * @param page
   * @param pagesize
   * @param groupid
   * @param includeDel include deleted members (marked with 'd' flag in editor's flags)
   * @param usernames
   * @param memberids
   * @return Collection of MemberForGroup
   * @throws QueryFailedException
   */
  public static List<MemberForGroup> getMembersForGroupByGroupIdAlphaCol(Database db,
      int page, int pagesize, Long groupid, boolean includeDel, Collection<String> usernames, Collection<Long> memberids) throws QueryFailedException {
    // profiling
    long before = System.currentTimeMillis();
    Query q = null;
    try {

      String clause = "this.group.id == gid";
      // An editor flag 'd' marks a deleted membership.
      if (!includeDel) {
        clause += " && (this.editorFlags == null || this.editorFlags.indexOf(\"d\") == -1)";
      }

      Map<String, Object> params = new HashMap<String, Object>();
      params.put("gid", groupid);

      String paramsDeclaration = "Long gid";
      // An empty collection means no filter rather than "match nothing"; the same holds for
      // memberids.
      if (usernames != null && !usernames.isEmpty()) {
        clause += " && membernames.contains(this.member.username)";
        paramsDeclaration += ", Collection membernames";
        params.put("membernames", usernames);
      }

      if (memberids != null && !memberids.isEmpty()) {
        clause += " && memberids.contains(this.member.id)";
        paramsDeclaration += ", Collection memberids";
        params.put("memberids", memberids);
      }

      q = db.getPersistenceManager().newQuery(MemberForGroup.class, clause);
      q.declareParameters(paramsDeclaration);
      q.declareImports("import java.lang.Long; import java.util.Collection");
      // Sorted by surname, then first name; ties have no further order.
      q.setOrdering("this.member.surname ascending, this.member.firstName ascending");
      setPaging(q, page, pagesize);
      return new ArrayList<MemberForGroup>((Collection<MemberForGroup>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();

      // profiling
      q = null;
      profiling("getMembersForGroupByGroupIdAlpha", before);
    }
  }

  /**
   * Get the group for group relation by its main group and sub group id
   *
   * @param db
   * @param maingroupid main group id
   * @param subgroupid sub group
   * @return The group for group relation, null if none
   * @throws QueryFailedException
   */
  public static GroupForGroup getGroupForGroupByMainGroupSubGroup(Database db, Long maingroupid, Long subgroupid) throws QueryFailedException {
    // profiling
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupForGroup.class, "this.group.id == maingroupid && this.memberGroup.id == subgroupid");
      q.declareParameters("Long maingroupid, Long subgroupid");
      q.setUnique(true);
      return (GroupForGroup)q.execute(maingroupid, subgroupid);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();

      // profiling
      q = null;
      profiling("getGroupForGroupByMainGroupSubGroup", before);
    }
  }

  /**
   * Get the groups for group relation for a sub group id
   *
   * @param db
   * @param subgroupid sub group
   * @return The group for group relations
   * @throws QueryFailedException
   */
  public static Collection<GroupForGroup> getGroupForGroupsBySubGroup(Database db, Long subgroupid) throws QueryFailedException {
    // profiling
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupForGroup.class, "this.memberGroup.id == subgroupid");
      q.declareParameters("Long subgroupid");
      return new ArrayList<GroupForGroup>((Collection<GroupForGroup>)q.execute(subgroupid));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();

      // profiling
      q = null;
      profiling("getGroupForGroupByMainGroupSubGroup", before);
    }
  }

  /**
   * Get the member for group (include all sub-groups)
   *
   * @param db
   * @param pagesize page size
   * @param groupid group id
   * @param includeDel include deleted members (marked with 'd' flag in editor's flags)
   * @return The collection of member for groups
   */
  public static List<MemberForGroup> getMembersForGroupByGroupIdSubgroups(Database db,
      int pagesize, Long groupid, boolean includeDel) throws QueryFailedException {

    // profiling
    long before = System.currentTimeMillis();

    Query q = null;
    StringBuilder sql = new StringBuilder();
    Map<String, Object> params = new HashMap<String, Object>();

    String mfg_member_join = "SELECT MFG.MemberForGroupID, M.Surname sname, M.FirstName fname, M.MemberID mid"
        + " FROM MEMBER_FOR_DGROUP MFG INNER JOIN MEMBER M ON MFG.MemberID = M.MemberID";
    String gfg_join = " INNER JOIN DGROUP_FOR_DGROUP GFG ON GFG.MemberGroupID = MFG.GroupID";

    try {
      sql.append("SELECT * FROM (");

      // Users in group
      sql.append("(");
      sql.append(mfg_member_join);
      sql.append(" WHERE MFG.GroupID = " + groupid);
      // includeDel affects direct members only. Subgroup members flagged 'd' are always left out.
      if (!includeDel)
        sql.append(" AND (MFG.EditorFlags IS NULL OR MFG.EditorFlags NOT LIKE '%d%')");
      // UNION drops only identical rows. Since each row carries its MemberForGroupID, a member
      // reached both directly and through a subgroup appears once per membership.
      sql.append(") UNION (");

      // Users in subgroups
      sql.append(mfg_member_join);
      sql.append(gfg_join);

      sql.append(" WHERE GFG.GroupID = " + groupid);
      sql.append(" AND (MFG.EditorFlags IS NULL OR MFG.EditorFlags NOT LIKE '%d%')");

      sql.append(")");

      sql.append(" ORDER BY sname, fname, mid");

      String dbtype = getDatabaseType();
      // Only the first page is fetched, plus one row.
      int pagesize1 = getMaxPageSize(pagesize) + 1;

      if ("mysql".equalsIgnoreCase(dbtype)) {
        sql.append(" LIMIT " + pagesize1);
      } else {
        sql.append(" FETCH FIRST " + pagesize1 + " ROWS ONLY");
      }

      sql.append(") x");

      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql.toString());
      q.setClass(MemberForGroup.class);

      return new ArrayList<MemberForGroup>((Collection<MemberForGroup>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();

      // profiling
      q = null;
      profiling("getMembersForGroupByGroupIdSubgroups", before);
    }
  }

  // ****************************************************************
  // Member For Group
  // ****************************************************************

  @SuppressWarnings("unchecked")
  public static Collection<MemberForGroup> getMembersForGroupByGroupIdDeletedAlphaCol(Database db, Long groupid)
                                                                                      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<MemberForGroup> c;
    Query q = null;
    try {
      // Only the group's deleted memberships (flag 'd'), ordered by surname.
      q = db.getPersistenceManager()
        .newQuery(MemberForGroup.class, "this.group.id == gid && this.editorFlags.indexOf(\"d\") != -1");
      q.declareParameters("java.lang.Long gid");
      q.declareImports("import java.lang.Long");
      q.setOrdering("this.member.surname ascending");
      c = new ArrayList<MemberForGroup>((Collection<MemberForGroup>)q.execute(groupid));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) { q.closeAll();  q = null; }
      profiling("getMembersForGroupByGroupIdDeletedAlpha", before);
    }
    return c;
  }

  @SuppressWarnings("unchecked")
  public static Collection<Member> getMembersByGroupId(Database db, Long groupid) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<Member> c;
    Query q = null;
    try {
      // Single-string JDOQL that returns each member once. A member qualifies through a
      // non-deleted direct membership, or a non-deleted membership in a group linked as a subgroup
      // of groupid. Only one level of nesting is followed, and the group id is written into the
      // query text.
      StringBuilder clause = new StringBuilder("SELECT DISTINCT mfg.member FROM com.obvavik.db.model.MemberForGroup mfg");
      clause.append(" WHERE ");
      // member directly assigned
      clause.append("((mfg.group.id == "+groupid+" && ");
      clause.append("(mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)) || ");
      // member assigned through another group
      clause.append("(SELECT COUNT(gfg1.id) FROM com.obvavik.db.model.GroupForGroup gfg1 WHERE");
      clause.append("  gfg1.memberGroup.id == mfg.group.id && gfg1.group.id == "+groupid);
      clause.append(") > 0 && (mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1))");
      q = db.getPersistenceManager().newQuery(clause.toString());
      // MemberForGroup is the candidate class that the alias mfg ranges over.
      q.setClass(MemberForGroup.class);
      c = new ArrayList<Member>((Collection<Member>)q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) { q.closeAll();  q = null; }
      profiling("getMembersByGroupId", before);
    }
    return c;
  }

  @SuppressWarnings("unchecked")
  public static Collection<Member> getMembersByGroupIdNotification(Database db, Long groupid, String notify)
                                                                 throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<Member> c;
    Query q = null;
    try {
      // A member is returned when the notification level matches through one of three paths.
      // First, a direct membership with that level. Second, a membership in a subgroup whose link
      // has no level of its own, using the member's level. Third, a membership in a subgroup whose
      // link has that level, whatever the member's own level is. Deleted memberships never count,
      // and only one level of nesting is followed.
      StringBuilder clause = new StringBuilder("SELECT DISTINCT mfg.member FROM com.obvavik.db.model.MemberForGroup mfg");
      clause.append(" WHERE ");
      // members directly assigned
      clause.append("((mfg.group.id == "+groupid+" && mfg.notification == :notify && ");
      clause.append("(mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)) || ");
      // members assigned through the notification level set on the other group
      clause.append("(mfg.notification == :notify && ");
      clause.append("(SELECT COUNT(gfg1.id) FROM com.obvavik.db.model.GroupForGroup gfg1 WHERE");
      clause.append("  gfg1.memberGroup.id == mfg.group.id && gfg1.group.id == "+groupid+"");
      // member's group has no notification level, so groups
      // inside members's group need to inherit
      clause.append("  && gfg1.notification == null");
      clause.append(") > 0 && (mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)) || ");
      // member group does not have its own notification level, so look
      // at the notification level set on parent groups
      clause.append("((SELECT COUNT(gfg2.id) FROM com.obvavik.db.model.GroupForGroup gfg2 WHERE ");
      clause.append("  gfg2.memberGroup.id == mfg.group.id && gfg2.group.id == "+groupid);
      clause.append("  && gfg2.notification == :notify");
      clause.append(") > 0 && (mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)))");
      q = db.getPersistenceManager().newQuery(clause.toString());
      q.setClass(MemberForGroup.class);
      c = new ArrayList<Member>((Collection<Member>)q.execute(notify));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) { q.closeAll();  q = null; }
      profiling("getMembersByGroupIdNotification", before);
    }
    return c;
  }

  @SuppressWarnings("unchecked")
  public static Collection<Member> getMembersByGroupIdApprover(Database db, Long groupid) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<Member> c;
    Query q = null;
    try {
      // Returns members with a non-deleted direct membership flagged 'a'. Members with no
      // non-deleted direct membership can also qualify through a subgroup: either by their own 'a'
      // flag when the link has no role flags, or by an 'a' in the link's role flags. A direct
      // membership without 'a' overrides anything inherited.
      StringBuilder clause = new StringBuilder("SELECT DISTINCT mfg.member FROM com.obvavik.db.model.MemberForGroup mfg");
      clause.append(" WHERE ");
      // member directly assigned
      clause.append("((mfg.group.id == "+groupid+" && mfg.editorFlags.indexOf('a') != -1 && mfg.editorFlags.indexOf('d') == -1) || ");
      // make sure member does not have an explicit role
      clause.append("((SELECT COUNT(mfg2.id) FROM com.obvavik.db.model.MemberForGroup mfg2 WHERE");
      clause.append("  mfg2.group.id == "+groupid+" && (mfg2.editorFlags == null || mfg2.editorFlags.indexOf('d') == -1)");
      clause.append("  && mfg.member.id == mfg2.member.id");
      clause.append(") == 0 && ");
      // member assigned through the approver role of another group
      // or a parent group
      clause.append("((mfg.editorFlags.indexOf('a') != -1 && ");
      // member's group has no role, look at parent groups
      // between member's group and destination group
      clause.append("(SELECT COUNT(gfg1.id) FROM com.obvavik.db.model.GroupForGroup gfg1 WHERE");
      clause.append("  gfg1.memberGroup.id == mfg.group.id && gfg1.group.id == "+groupid);
      clause.append("  && gfg1.roleFlags == null");
      clause.append(") > 0 && mfg.editorFlags.indexOf('d') == -1) || ");
      // role could come from the member's group
      clause.append("((SELECT COUNT(gfg2.id) FROM com.obvavik.db.model.GroupForGroup gfg2 WHERE ");
      clause.append("  gfg2.memberGroup.id == mfg.group.id && gfg2.group.id == "+groupid);
      clause.append("  && gfg2.roleFlags.indexOf('a') != -1");
      clause.append(") > 0 && (mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)))))");
      q = db.getPersistenceManager().newQuery(clause.toString());
      q.setClass(MemberForGroup.class);
      c = new ArrayList<Member>((Collection<Member>)q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) { q.closeAll();  q = null; }
      profiling("getMembersByGroupIdApprover", before);
    }
    return c;
  }

  @SuppressWarnings("unchecked")
  public static MemberGroupDetails getMemberGroupDetailsByMemberIdOwnerForm(Database db, Long memid, String owner,
                                                                            String form) throws QueryFailedException {
    long before = System.currentTimeMillis();
    MemberGroupDetails details = null;
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(MemberForGroup.class, "this.group.owner == theowner && " +
        "this.group.detailsForm == theform && member.id == mid && this.memberGroupDetails != null");
      q.declareParameters("java.lang.String theowner, java.lang.String theform, java.lang.Long mid");
      q.declareImports("import java.lang.Long; import java.lang.String");
      q.setResult("this.memberGroupDetails");
      // setRange(0, 1) with id ordering keeps only the oldest match, so setUnique does not fail
      // when the member has details in several matching groups.
      q.setRange(0, 1);
      q.setOrdering(ORDER_BY_ID);
      q.setUnique(true);
      details = (MemberGroupDetails)q.execute(owner, form, memid);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) { q.closeAll();  q = null; }
      profiling("getMemberGroupDetailsByMemberIdOwnerForm", before);
    }
    return details;
  }

  // ****************************************************************
  // XLink
  // ****************************************************************

  /**
   * Get all the users that belong to a group that is assigned to this XLink
   */
  @SuppressWarnings("unchecked")
  public static Collection<Member> getMembersByXLinkIdCol(Database db, Long xlid) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<Member> c;
    Query q = null;
    try {
      // Returns members of groups assigned to the XLink, either directly or through a subgroup of
      // such a group. The admin group and deleted memberships are excluded. gfx is an unbound
      // variable declared at the end of the query.
      StringBuilder clause = new StringBuilder("SELECT DISTINCT mfg.member FROM com.obvavik.db.model.MemberForGroup mfg");
      clause.append(" WHERE gfx.XLink.id == "+xlid+" && mfg.group.name != \"admin\"");
      clause.append(" && ((gfx.group.id == mfg.group.id && ");
      clause.append("(mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)) || ");
      clause.append("((SELECT COUNT(gfg.id) FROM com.obvavik.db.model.GroupForGroup gfg WHERE ");
      clause.append("  gfg.memberGroup.id == mfg.group.id && (SELECT COUNT(gfx2.id) FROM com.obvavik.db.model.GroupForXLink gfx2 WHERE gfx2.XLink.id == "+xlid+" && gfx2.group.id == gfg.group.id) > 0");
      clause.append(") > 0 && (mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)))");
      clause.append(" VARIABLES com.obvavik.db.model.GroupForXLink gfx");
      q = db.getPersistenceManager().newQuery(clause.toString());
      q.setClass(MemberForGroup.class);
      c = new ArrayList<Member>((Collection<Member>)q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) { q.closeAll();  q = null; }
      profiling("getMembersByXLinkIdCol", before);
    }
    return c;
  }

  @SuppressWarnings("unchecked")
  public static Collection<Member> getMembersByXLinkIdNotificationCol(Database db, Long xlid, String notification)
                                                                     throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<Member> c;
    Query q = null;
    try {
      // Same reach as getMembersByXLinkIdCol, narrowed by notification level in the three ways
      // used by getMembersByGroupIdNotification.
      StringBuilder clause = new StringBuilder("SELECT DISTINCT mfg.member FROM com.obvavik.db.model.MemberForGroup mfg");
      clause.append(" WHERE gfx.XLink.id == "+xlid+" && mfg.group.name != \"admin\"");
      clause.append(" && ((gfx.group.id == mfg.group.id && mfg.notification == :notify && ");
      clause.append("(mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)) || ");
      // members assigned through another group
      // user in a group that contains the group that
      // is assigned to the resource
      clause.append("(mfg.notification == :notify && ");
      clause.append("(SELECT COUNT(gfg.id) FROM com.obvavik.db.model.GroupForGroup gfg WHERE");
      clause.append("  gfg.memberGroup.id == mfg.group.id && (SELECT COUNT(gfx2.id) FROM com.obvavik.db.model.GroupForXLink gfx2 WHERE gfx2.XLink.id == "+xlid+" && gfx2.group.id == gfg.group.id) > 0 && gfg.notification == null");
      clause.append(") > 0 && (mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)) || ");
      // member's group does not have notification level set, but groups
      // inside the member group inherit from it
      clause.append("((SELECT COUNT(gfg.id) FROM com.obvavik.db.model.GroupForGroup gfg WHERE ");
      clause.append("  gfg.memberGroup.id == mfg.group.id && (SELECT COUNT(gfx2.id) FROM com.obvavik.db.model.GroupForXLink gfx2 WHERE gfx2.XLink.id == "+xlid+" && gfx2.group.id == gfg.group.id) > 0");
      // simple group level assignment of notification
      clause.append("  && gfg.notification == :notify");
      clause.append(") > 0 && (mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)))");
      clause.append(" VARIABLES com.obvavik.db.model.GroupForXLink gfx");
      q = db.getPersistenceManager().newQuery(clause.toString());
      q.setClass(MemberForGroup.class);
      c = new ArrayList<Member>((Collection<Member>)q.execute(notification));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) { q.closeAll();  q = null; }
      profiling("getMembersByXLinkIdNotificationCol", before);
    }
    return c;
  }

  // ****************************************************************
  // Member
  // ****************************************************************

  @SuppressWarnings("unchecked")
  public static Collection<Member> getMembersByUsernameEmailNameContainsProjectNameList(Database db,
                                                                                       int page,
                                                                                       int pagesize,
                                                                                       String username,
                                                                                       String email,
                                                                                       String firstname,
                                                                                       String surname,
                                                                                       String projectname)
                                                                                              throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<Member> c;
    // The early exit happens only when every criterion is the empty string; null does not count as
    // empty here. If every criterion is null or empty and projectname is null, the filter is empty
    // and every member matches, one page at a time.
    if ("".equals(username) && "".equals(email) && "".equals(firstname) &&
        "".equals(surname) && "".equals(projectname)) {
      return Collections.emptyList();
    }
    // On Oracle and Derby the fields are lower-cased to match the lower-cased parameters, which
    // makes the contains-match case-insensitive.
    String tolowercase = lowerCase();
    String queryString = "";
    // Each criterion is a substring match, and the conditions are ANDed.
    if (!"".equals(username) && username != null) { queryString = "this.username"+tolowercase+".indexOf(theusername) != -1"; }
    if (!"".equals(email) && email != null) {
      if (queryString.length() == 0) {
        queryString = "this.email"+tolowercase+".indexOf(theemail) != -1";
      } else {
        queryString += " && this.email"+tolowercase+".indexOf(theemail) != -1";
      }
    }
    if (!"".equals(firstname) && firstname != null) {
      if (queryString.length() == 0) {
        queryString = "this.firstName"+tolowercase+".indexOf(thefirstname) != -1";
      } else {
        queryString += " && this.firstName"+tolowercase+".indexOf(thefirstname) != -1";
      }
    }
    if (!"".equals(surname) && surname != null) {
      if (queryString.length() == 0) {
        queryString = "this.surname"+tolowercase+".indexOf(thesurname) != -1";
      } else {
        queryString += " && this.surname"+tolowercase+".indexOf(thesurname) != -1";
      }
    }
    Query q = null;
    Query subq = null;
    try {
      q = db.getPersistenceManager().newQuery(Member.class, queryString);
      q.declareImports("import java.lang.String");
      // All six parameters are declared whether used or not, because executeWithArray below always
      // passes six values in this order.
      q.declareParameters("java.lang.String theusername, java.lang.String theemail, java.lang.String thefirstname, " +
                     "java.lang.String thesurname, java.lang.String projectname, java.lang.String projectnameesc");
      // optional project name for a sub-query
      if (projectname != null) {
        // The project restriction keeps members with a membership not flagged 'n' in the group
        // named projectname, or in any group whose name starts with projectname + "-". Example:
        // "acme" matches "acme" and "acme-docs" but not "acme2".
        subq = db.getPersistenceManager()
          .newQuery(MemberForGroup.class, "(this.editorFlags == null || this.editorFlags.indexOf('n') == -1) && " +
                                    "(this.group.name.startsWith(projectnameesc) || this.group.name == projectname)");
        subq.declareImports("import java.lang.String");
        subq.declareParameters("java.lang.String projectname, java.lang.String projectnameesc");
        subq.setResult("this.member.id");
        // Maps each sub-query parameter to the outer parameter of the same name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("projectname", "projectname");
        params.put("projectnameesc", "projectnameesc");
        q.addSubquery(subq, "java.util.Collection memids", null, params);
        q.declareVariables("java.util.Collection memids");
        // The filter is replaced so that it includes the sub-query variable.
        q.setFilter(queryString.length() == 0 ? "memids.contains(this.id)"
                                              : queryString + " && memids.contains(this.id)");
      }
      setPaging(q, page, pagesize);
      // Null text criteria are passed as "" and the rest are lower-cased. projectname is passed as
      // given, and a second time with "-" appended for the prefix form.
      c = new ArrayList<Member>((Collection<Member>)q.executeWithArray(username == null? "" : username.toLowerCase(),
                                                           email == null? "" : email.toLowerCase(),
                                                           firstname == null? "" : firstname.toLowerCase(),
                                                           surname == null? "" : surname.toLowerCase(), projectname, projectname + '-'));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (subq != null) { subq.closeAll();  subq = null; }
      if (q != null) { q.closeAll();  q = null; }
      profiling("getMembersByUsernameEmailNameContainsProjectNameList", before);
    }
    return c;
  }

  @SuppressWarnings("unchecked")
  public static Collection<Member> getMembersByUsernameEmailNameList(Database db, int page, int pagesize,
                                                                     String username, String email,
                                                                     String firstname, String surname)
                                                                            throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<Member> c;
    // Null and "" both mean "no criterion"; with no criterion at all, an empty list is returned.
    if (("".equals(username) || username == null) && ("".equals(email) || email == null) &&
        ("".equals(firstname) || firstname == null) && ("".equals(surname) || surname == null)) {
      return Collections.emptyList();
    }
    String queryString = "";
    // The criteria are exact matches, ANDed.
    if (!"".equals(username) && username != null) { queryString = "this.username == theusername"; }
    if (!"".equals(email) && email != null) {
      if (queryString.length() == 0) {
        queryString = "this.email == theemail";
      } else {
        queryString += " && this.email == theemail";
      }
    }
    if (!"".equals(firstname) && firstname != null) {
      if (queryString.length() == 0) {
        queryString = "this.firstName == thefirstname";
      } else {
        queryString += " && this.firstName == thefirstname";
      }
    }
    if (!"".equals(surname) && surname != null) {
      if (queryString.length() == 0) {
        queryString = "this.surname == thesurname";
      } else {
        queryString += " && this.surname == thesurname";
      }
    }
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Member.class, queryString);
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String theusername, java.lang.String theemail, " +
                     "java.lang.String thefirstname, java.lang.String thesurname");
      setPaging(q, page, pagesize);
      // Unused parameters are still passed; their conditions simply do not appear in the filter.
      c = new ArrayList<Member>((Collection<Member>)q.executeWithArray(username, email, firstname, surname));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) { q.closeAll();  q = null; }
      profiling("getMembersByUsernameEmailNameList", before);
    }
    return c;
  }

  // ****************************************************************
  // Moderator
  // ****************************************************************

  /**
   *  Get the moderator of a group, excluding deleted ones.
   */
  public static MemberForGroup getModeratorByGroupId(Database db, Long groupid) throws QueryFailedException {
    return getModeratorByGroupId(db, groupid, false);
  }

  /**
   * Get the moderator of a group and optionally check deleted ones.
   *
   * @param db The database.
   * @param groupid The group ID.
   * @param includedeleted <code>true</code> to return also deleted moderators.
   * @return A <code>MemberForGroup</code>.
   * @throws QueryFailedException An error occured while running the query.
   */
  @SuppressWarnings("unchecked")
  public static MemberForGroup getModeratorByGroupId(Database db, Long groupid, boolean includedeleted)
                                                                              throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<MemberForGroup> c = null;
    MemberForGroup m = null;
    Query q = null;
    try {
      q = db.getPersistenceManager()
        .newQuery(MemberForGroup.class, "this.moderator != null && this.group.id == gid" +
            (includedeleted ? "" : " && (this.editorFlags == null || this.editorFlags.indexOf('d') == -1)"));
      q.declareParameters("java.lang.Long gid");
      q.declareImports("import java.lang.Long");
      c = (Collection<MemberForGroup>)q.execute(groupid);
      // When several moderators exist, the first one returned is used, with no ordering.
      if (c != null && !c.isEmpty()) { m = c.iterator().next(); }
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) { q.closeAll();  q = null; }
      profiling("getModeratorByGroupId", before);
    }
    return m;
  }

  // ****************************************************************
  // Replies
  // ****************************************************************

  /**
   * Get all replies to a given XLink.
   *
   * @param db The database
   * @param xl The XLink
   */
  public static Collection<XLink> getReplies(Database db, XLink xl) throws QueryFailedException {
    return getRepliesByGroups(db, xl, null);
  }

  /**
   * Get all replies to a given XLink.
   *
   * @param db The database
   * @param xl The XLink
   * @param groups The names of the groups where the replies are
   */
  public static Collection<XLink> getRepliesByGroups(Database db, XLink xl, Collection<String> groups)
                                                                       throws QueryFailedException {
    return getRepliesByGroupsArchivedAccepted(db, xl, groups, false, false);
  }

  /**
   * Get specific replies to a given XLink.
   *
   * @param db The database
   * @param xl The XLink
   * @param groups The names of the groups where the replies are
   * @param notArchivedOnly If not true, do not return archived replies
   * @param acceptedOnly Only return contributions that have been accepted
   */
  public static Collection<XLink> getRepliesByGroupsArchivedAccepted(Database db, XLink xl,
      Collection<String> groups, boolean notArchivedOnly, boolean acceptedOnly) throws QueryFailedException {
    // Defaults to the first page of up to 1000 replies.
    return getRepliesByGroupsArchivedAccepted(db, xl, groups, notArchivedOnly, acceptedOnly, 1, 1000);
  }

  /**
   * Get specific replies to a given XLink.
   *
   * @param db The database
   * @param xl The XLink
   * @param groups The names of the groups where the replies are
   * @param archived If not true, do not return archived replies
   * @param acceptedOnly Only return contributions that have been accepted
   * @param page Page number for this request
   * @param pagesize Number of results per page
   */
  @SuppressWarnings("unchecked")
  public static Collection<XLink> getRepliesByGroupsArchivedAccepted(Database db, XLink xl,
      Collection<String> groups, boolean archived, boolean acceptedOnly, int page, int pagesize) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<XLink> c = null;
    Query q = null;
    try {
      // build the query with the native SQL
      StringBuilder clause = new StringBuilder(
          "SELECT DISTINCT(X.XLinkID) as XLinkID FROM XLINK_FOR_XLINK XX ");
      clause.append("INNER JOIN XLINK X ON XX.ReplyID = X.XLinkID ");
      // The group tables are joined only when filtering by group.
      if (groups != null && !groups.isEmpty()) {
        clause.append("INNER JOIN DGROUP_FOR_XLINK GFX ON GFX.XLinkID = X.XLinkID ");
        clause.append("INNER JOIN DGROUP  G ON G.GroupID = GFX.GroupID ");
      }
      clause.append("WHERE XX.ReplyToID = ").append(xl.getId()).append(' ');
      if (acceptedOnly) {
        clause.append("AND X.Accepted != 0 ");
      }
      // With archived false, content roles starting "archive-" and the role "Archive" are dropped.
      if (!archived) {
        clause.append("AND X.ContentRole NOT LIKE 'archive-%' AND X.ContentRole != 'Archive' ");
      }
      Map<String,String>parameters = new HashMap<String, String>();
      if (groups != null && !groups.isEmpty()) {
        // Replies in groups flagged 'p' always pass, in addition to those in the named groups.
        clause.append("AND (G.Flags LIKE '%p%'");
        for (String gname : groups) {
          String unique = unique("groupname", gname);
          clause.append(" OR G.GroupName = :"+unique);
          parameters.put(unique, gname);
        }
        clause.append(')');
      }
      clause.append(" ORDER BY X.XLinkID ASC");
      // Paging follows the ORDER BY, so the offset is stable.
      setPaging(clause, page, pagesize);
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", clause.toString());
      q.setClass(XLink.class);
      c = new ArrayList<XLink>((Collection<XLink>)q.executeWithMap(parameters));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) { q.closeAll();  q = null; }
      profiling("getRepliesByGroupsArchivedAccepted", before);
    }
    return c;
  }

  /**
   * Returns the most recent reply to the specified XLink, optionally restricted to groups.
   *
   * @param db           The database to query.
   * @param xl           The XLink starting point.
   * @param groups       The names of the groups to search within; may be null.
   * @param archived     Whether to include archived replies.
   * @param acceptedOnly Whether to only include accepted replies.
   *
   * @return The last reply.
   *
   * @throws QueryFailedException if the query failed
   */
  public static XLink getLastReplyByGroupsArchivedAccepted(Database db, XLink xl, Collection<String> groups, boolean archived, boolean acceptedOnly)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // The latest reply is the one with the highest XLink id, using the same filters as
      // getRepliesByGroupsArchivedAccepted.
      StringBuilder clause = new StringBuilder("SELECT MAX(X.XLinkID) as XLinkID FROM XLINK_FOR_XLINK XX ");
      clause.append("INNER JOIN XLINK X ON XX.ReplyID = X.XLinkID ");
      if (groups != null && !groups.isEmpty()) {
        clause.append("INNER JOIN DGROUP_FOR_XLINK GFX ON GFX.XLinkID = X.XLinkID ");
        clause.append("INNER JOIN DGROUP  G ON G.GroupID = GFX.GroupID ");
      }
      clause.append("WHERE XX.ReplyToID = ").append(xl.getId()).append(' ');
      if (acceptedOnly) {
        clause.append("AND X.Accepted != 0 ");
      }
      if (!archived) {
        clause.append("AND X.ContentRole NOT LIKE 'archive-%' AND X.ContentRole != 'Archive' ");
      }
      Map<String, String> parameters = new HashMap<>();
      if (groups != null && !groups.isEmpty()) {
        clause.append("AND (G.Flags LIKE '%p%'");
        for (String gname : groups) {
          String unique = unique("groupname", gname);
          clause.append(" OR G.GroupName = :"+unique);
          parameters.put(unique, gname);
        }
        clause.append(')');
      }
      q = db.getPersistenceManager().newQuery(Query.SQL, clause.toString());
      q.setClass(XLink.class);
      q.setUnique(true);
      return ((XLink)q.executeWithMap(parameters));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getLastReplyByGroupsArchivedAccepted", before);
    }
  }

  /**
   * Returns the accepted, non-archived replies to the specified XLink which have a status.
   *
   * @param db  The database to query.
   * @param xl  The XLink starting point.
   *
   * @return The ordered list of XLinks, empty if none are found.
   *
   * @throws QueryFailedException if the query fails
   */
  public static List<XLink> getRepliesByStatusNotNull(Database db, XLink xl) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      StringBuilder clause = new StringBuilder("SELECT X.XLinkID as XLinkID FROM XLINK_FOR_XLINK XX ");
      clause.append("INNER JOIN XLINK X ON XX.ReplyID = X.XLinkID ");
      clause.append("WHERE XX.ReplyToID = ").append(xl.getId());
      clause.append(" AND X.Status IS NOT NULL");
      clause.append(" AND X.Accepted != 0");
      clause.append(" AND X.ContentRole NOT LIKE 'archive-%' AND X.ContentRole != 'Archive'");
      q = db.getPersistenceManager().newQuery(Query.SQL, clause.toString()+" ORDER BY X.XLinkID ASC");
      q.setClass(XLink.class);
      return new ArrayList<XLink>((Collection<XLink>)q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getRepliesByGroups", before);
    }
  }

  /**
   * Returns a list of replies for the specified author.
   *
   * @param db          The database to query.
   * @param xl          The XLink starting point.
   * @param authemail   The author email.
   * @param date        The date to check only the more recent ones.
   *
   * @return The ordered collection of XLinks, empty if none are found.
   *
   * @throws QueryFailedException
   */
  public static Collection<XLink> getRepliesByAuthorEmailDateAfter(Database db, XLink xl, String authemail, Date date) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      StringBuilder clause = new StringBuilder("SELECT X.XLinkID as XLinkID FROM XLINK_FOR_XLINK XX ");
      clause.append("INNER JOIN XLINK X ON XX.ReplyID = X.XLinkID ");
      // The member table is joined only when filtering by email, so a reply can match on either
      // its own author email or its member's email.
      if (authemail != null && !authemail.isEmpty()) {
        clause.append("LEFT JOIN MEMBER M ON X.MemberID = M.MemberID ");
      }
      clause.append("WHERE XX.ReplyToID = ").append(xl.getId()).append(' ');
      Map<String, String> parameters = new HashMap<>();
      if (authemail != null && !authemail.isEmpty()) {
        clause.append("AND (X.AuthorEmail = :email OR M.Email = :email)");
        parameters.put("email", authemail);
      }
      if (date != null) {
        // The date is written as an ISO 8601 literal; only replies created strictly after it
        // match.
        clause.append("AND X.CreationDate > '").append(ISO8601.DATETIME.format(date.getTime())).append("'");
      }
      q = db.getPersistenceManager().newQuery(Query.SQL, clause.toString()+" ORDER BY X.XLinkID ASC");
      q.setClass(XLink.class);
      return new ArrayList<XLink>((Collection<XLink>)q.executeWithMap(parameters));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getRepliesByAuthorEmailDateAfter", before);
    }
  }

  /**
   * Returns a ordered collection of replies for the specified replies and content role.
   *
   * @param db           The database to query.
   * @param xl           The XLink starting point.
   * @param includeRoles The role to include in the search.
   * @param excludeRoles The roles to exclude from the search.
   *
   * @return The ordered collection of XLinks, empty if none are found.
   *
   * @throws QueryFailedException
   */
  public static Collection<XLink> getRepliesByContentRole(Database db, XLink xl, String[] includeRoles, String[] excludeRoles) throws QueryFailedException {
    return getRepliesByGroupContentRoleDates(db, xl, null, includeRoles, excludeRoles, null, null);
  }

  /**
   * Returns a list of replies for the specified replies and content role.
   *
   * @param db           The database to query.
   * @param xl           The XLink starting point.
   * @param groupid      The group ID to search within.
   * @param includeRoles The role to include in the search.
   * @param excludeRoles The roles to exclude from the search.
   * @param before       The before date.
   * @param after        The after date.
   *
   * @return The ordered collection of XLinks, empty if none are found.
   *
   * @throws QueryFailedException
   */
  public static Collection<XLink> getRepliesByGroupContentRoleDates(Database db, XLink xl, Long groupid, String[] includeRoles, String[] excludeRoles, Date before, Date after) throws QueryFailedException {
    // Named start because before is a parameter of this method.
    long start = System.currentTimeMillis();
    Query q = null;
    try {
      StringBuilder clause = new StringBuilder("SELECT X.XLinkID as XLinkID FROM XLINK_FOR_XLINK XX ");
      clause.append("INNER JOIN XLINK X ON XX.ReplyID = X.XLinkID ");
      if (groupid != null) {
        clause.append("INNER JOIN DGROUP_FOR_XLINK GFX ON GFX.XLinkID = X.XLinkID ");
      }
      clause.append("WHERE XX.ReplyToID = ").append(xl.getId()).append(' ');
      if (groupid != null) {
        clause.append("AND GFX.GroupID = ").append(groupid).append(' ');
      }
      Map<String, String> parameters = new HashMap<>();
      // Included roles are ORed, excluded roles are each ANDed, and both date bounds are
      // exclusive.
      if (includeRoles != null && includeRoles.length > 0) {
        clause.append("AND (");
        for (int i = 0; i < includeRoles.length; i++) {
          if (i != 0) clause.append(" OR ");
          String unique = unique("include", includeRoles[i]);
          clause.append("X.ContentRole = :"+unique);
          parameters.put(unique, includeRoles[i]);
        }
        clause.append(") ");
      }
      if (excludeRoles != null && excludeRoles.length > 0) {
        for (String excludeRole : excludeRoles) {
          String unique = unique("exclude", excludeRole);
          clause.append("AND X.ContentRole != :").append(unique).append(" ");
          parameters.put(unique, excludeRole);
        }
      }
      if (before != null) clause.append("AND X.CreationDate < '").append(ISO8601.DATETIME.format(before.getTime())).append("' ");
      if (after != null) clause.append("AND X.CreationDate > '").append(ISO8601.DATETIME.format(after.getTime())).append("' ");
      q = db.getPersistenceManager().newQuery(Query.SQL, clause.toString()+" ORDER BY X.XLinkID ASC");
      q.setClass(XLink.class);
      return new ArrayList<XLink>((Collection<XLink>)q.executeWithMap(parameters));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getRepliesByContentRoleDates", start);
    }
  }

  /**
   * Returns the URI for the specified URI id.
   *
   * @param db    The database to query.
   * @param id    The URI id.
   *
   * @return      The URI for the required resource.
   *
   * @throws QueryFailedException if the query failed.
   */
  public static URI getURIById(Database db, Long id) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(URI.class, "id == theid");
      q.declareParameters("java.lang.Long theid");
      q.declareImports("import java.lang.Long");
      q.setUnique(true);
      return (URI)q.execute(id);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIById", before);
    }
  }

  /**
   * Returns the non-archived URI for the specified host name and document id.
   *
   * @param db     The database to query.
   * @param host   The host name.
   * @param docid  The document id.
   *
   * @return      The URI for the required resource.
   *
   * @throws QueryFailedException if the query failed.
   */
  public static URI getUriByHostDocumentID(Database db, String host, String docid) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Paths containing "/archive/" are left out; on Oracle and Derby the path is lower-cased
      // first.
      q = db.getPersistenceManager().newQuery(URI.class, "this.docID == thedocid && this.host.name == thehost && this.path"+lowerCase()+".indexOf('/archive/') == -1");
      q.declareParameters("java.lang.String thedocid, java.lang.String thehost");
      q.declareImports("import java.lang.String");
      q.setUnique(true);
      return (URI)q.executeWithArray(new Object[]{docid, host});
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getUriByHostDateTime", before);
    }
  }

  /**
   * Returns the URI for the specified scheme, host, port and path.
   *
   * @param db     The database to query.
   * @param scheme The scheme of the URI.
   * @param host   The host name.
   * @param port   The port of the host.
   * @param path   The path of the URI.
   *
   * @return      The URI for the required resource.
   *
   * @throws QueryFailedException if the query failed.
   */
  public static URI getURIBySchemeHostPortPath(Database db, String scheme, String host, Integer port, String path) throws QueryFailedException {
    long before = System.currentTimeMillis();
    final String tolowercase = lowerCase();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(URI.class, "scheme == thescheme && port == theport && path"+tolowercase+" == thepath && host.name == thehost");
      q.declareParameters("java.lang.String thescheme, java.lang.Integer theport, java.lang.String thepath, java.lang.String thehost");
      q.declareImports("import java.lang.String; import java.lang.Integer");
      q.setUnique(true);
      // The path is lower-cased before Rules.URIEncodedPathToDBPath converts it, to match the
      // lower-cased field on Oracle and Derby.
      return ((URI)q.executeWithArray(new Object[]{scheme, port, Rules.URIEncodedPathToDBPath(path == null ? null : path.toLowerCase()), host}));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIBySchemeHostPortPath", before);
    }
  }

  /**
   * Counts the URIs matching the specified scheme, host, port, path pattern and behavior.
   *
   * @param db       The database
   * @param scheme   The scheme of the URI
   * @param host     The host name
   * @param port     The port of the host
   * @param path     The path pattern of the URI
   * @param behavior The behavior of the URI
   *
   * @return      the number of matching URIs
   *
   * @throws QueryFailedException
   */
  public static int getURICountBySchemeHostPortPathLike(Database db, String scheme, String host, Integer port, String path, String behavior) throws QueryFailedException {
    long before = System.currentTimeMillis();
    // The path is used as a LIKE pattern as given: its wildcards are not escaped, so the caller
    // controls them.
    path = Rules.URIEncodedPathToDBPath(path);
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Query.SQL, "SELECT COUNT(U.URIID) FROM URI U WHERE "
          + "U.Scheme = :ascheme AND U.Port = :aport AND U.Path LIKE :apath AND U.HostID IN (SELECT H.HostID FROM HOST H WHERE H.Name = :ahost) AND U.Behavior = :abehavior");
      Map<String, Object> params = new HashMap<>();
      params.put("ascheme", scheme);
      params.put("aport", port);
      params.put("apath", path);
      params.put("ahost", host);
      params.put("abehavior", behavior);
      Collection<Object[]> results = (Collection<Object[]>)q.executeWithMap(params);
      // The single COUNT row comes back as a Long.
      return ((Long)results.toArray()[0]).intValue();
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURICountBySchemeHostPortPathLike", before);
    }
  }

  /**
   * Returns the first URI for the specified scheme, port and path.
   *
   * @param db     The database to query.
   * @param scheme The scheme of the URI.
   * @param port   The port of the host.
   * @param path   The path of the URI.
   *
   * @return      The URI for the required resource or <code>null</code>.
   *
   * @throws QueryFailedException if the query failed.
   */
  public static URI getURIBySchemePortPath(Database db, String scheme, Integer port, String path) throws QueryFailedException {
    long before = System.currentTimeMillis();
    final String tolowercase = lowerCase();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(URI.class, "scheme == thescheme && port == theport && path"+tolowercase+" == thepath");
      q.declareParameters("java.lang.String thescheme, java.lang.Integer theport, java.lang.String thepath");
      q.declareImports("import java.lang.String; import java.lang.Integer");
      // Any host matches; the first match is returned, with no ordering.
      Collection<URI> uris = (Collection<URI>)q.executeWithArray(new Object[]{scheme, port, Rules.URIEncodedPathToDBPath(path == null ? null : path.toLowerCase())});
      if (uris.isEmpty()) return null;
      return uris.iterator().next();
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIBySchemePortPath", before);
    }
  }

  /**
   * Returns a collection of URIs which are psml and have another GroupIs, in another group
   *
   * @param db the database
   * @param defaultGuri The group URI to get the uris for.
   * @param group The specified group
   *
   * @return a collection of URIs
   *
   * @throws QueryFailedException if the query fails
   */
  public static Collection<URI> getURIsByGroupURISharedPSML(Database db, GroupURI defaultGuri, Group group) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Null arguments, or a group URI without an id, give an empty list.
      if (defaultGuri == null || defaultGuri.getId() == null || group == null) return new ArrayList<URI>();

      StringBuilder clause = new StringBuilder();
      // The URI must be in the default group URI (UFG) and also in some group URI (UFG2) linked to
      // a group other than the given one. Only URIs whose behavior starts with "psml-" qualify.
      clause.append("SELECT DISTINCT U.URIID AS URIID FROM URI U");
      clause.append(" INNER JOIN URI_FOR_DGROUPURI UFG ON UFG.URIID = U.URIID");
      clause.append(" INNER JOIN URI_FOR_DGROUPURI UFG2 ON UFG2.URIID = U.URIID");
      clause.append(" INNER JOIN DGROUPURI_FOR_DGROUP GURIFG ON GURIFG.GroupURIID = UFG2.GroupURIID");
      clause.append(" WHERE UFG.GroupURIID = ").append(defaultGuri.getId());
      clause.append(" AND GURIFG.GroupID != ").append(group.getId());
      clause.append(" AND U.Behavior LIKE 'psml-%'");
      q = db.getPersistenceManager().newQuery(Query.SQL, clause.toString());
      q.setClass(URI.class);
      return new ArrayList<URI>((Collection<URI>)q.execute());

    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIsByGroupURISharedPSML", before);
    }
  }

  /**
   * Returns a collection of URIs for this group URI.
   *
   * @param db the database
   * @param guri The group URI to get the uris for.
   *
   * @return a collection of URIs
   *
   * @throws QueryFailedException if the query fails
   */
  public static Collection<URI> getURIsByGroupURI(Database db, GroupURI guri) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // A null group URI, or one without an id, gives an empty list.
      if (guri == null || guri.getId() == null) return new ArrayList<URI>();
      q = db.getPersistenceManager().newQuery(URI.class, "this.groupURIs.contains(guri)");
      q.declareParameters("com.obvavik.db.model.GroupURI guri");
      return new ArrayList<URI>((Collection<URI>)q.execute(guri));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIsByGroupURI", before);
    }
  }

  /**
   * Returns a collection of PSML URIs for this group URI.
   *
   * @param db the database
   * @param guri The group URI to get the uris for.
   *
   * @return a collection of URIs
   *
   * @throws QueryFailedException if the query fails
   */
  public static Collection<URI> getURIsByGroupURIPSML(Database db, GroupURI guri) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      if (guri == null || guri.getId() == null) return new ArrayList<URI>();
      q = db.getPersistenceManager().newQuery(URI.class, "this.groupURIs.contains(guri) && this.behavior.startsWith('psml-')");
      q.declareParameters("com.obvavik.db.model.GroupURI guri");
      return new ArrayList<URI>((Collection<URI>)q.execute(guri));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIsByGroupURIPSML", before);
    }
  }

  /**
   * Returns a collection of URIs for this group URI and folder.
   *
   * @param db the database
   * @param guri The group URI to get the content for.
   * @param folderpath the folder name.
   * @param onlyFolders if true, only folders.
   * @param page the page number.
   * @param pagesize the number of results per page.
   *
   * @return a collection of URIs.
   *
   * @throws QueryFailedException if the query fails.
   */
  public static List<URI> getURIsByGroupURIInFolder(Database db, GroupURI guri, String folderpath, boolean onlyFolders, int page, int pagesize) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    StringBuilder clause = new StringBuilder();
    try {
      clause.append("SELECT U.URIID AS URIID FROM URI U");
      clause.append(" INNER JOIN URI_FOR_DGROUPURI UFG ON UFG.URIID = U.URIID");
      clause.append(" WHERE UFG.GroupURIID = ").append(guri.getId());
      // The three patterns together keep only the folder's direct children. Example: for folder
      // "/docs", the entry "/docs/" itself is excluded, "/docs/a.xml" and "/docs/sub" are
      // accepted, and "/docs/sub/b.xml" is rejected.
      clause.append(" AND U.Path != :thepath0");
      clause.append(" AND U.Path LIKE :thepath1");
      clause.append(" AND U.Path NOT LIKE :thepath2");
      if (onlyFolders) clause.append(" AND U.Type = 'folder'");
      // Sorting on the boolean expression puts folders (false) before other types, then sorts by
      // path.
      clause.append(" ORDER BY U.Type!='folder', U.Path");
      Map<String, Object> params = new HashMap<>();
      final String path = Rules.URIEncodedPathToDBPath(folderpath);
      params.put("thepath0", path+'/');
      params.put("thepath1", escapeForLike(path)+"/%");
      params.put("thepath2", escapeForLike(path)+"/%/%");
      int ps = getMaxPageSize(pagesize);
      // No paging when page or the resolved size is 0 or less. Otherwise one extra row is fetched.
      if (page > 0 && ps > 0) {
        setPaging(clause, page, ps, true);
      }
      q = db.getPersistenceManager().newQuery(Query.SQL, clause.toString());
      q.setClass(URI.class);
      return new ArrayList<URI>((Collection<URI>)q.executeWithMap(params));
    } catch (JDOException ex) {
      System.out.println(q == null ? "null" : q.toString());
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIsByGroupURIInFolder", clause.toString(), before);
    }
  }

  /**
   * Returns a collection of URIs for the specified URI scheme, host, port and path.
   *
   * @param db the database
   * @param scheme The scheme of the URI.
   * @param host The host name.
   * @param port The port of the host.
   * @param path The path of the URI.
   *
   * @return a collection of URIs.
   *
   * @throws QueryFailedException if the query fails
   */
  public static Collection<URI> getURIsBySchemeHostPortPathCol(Database db, String scheme, String host, Integer port, String path) throws QueryFailedException {
    long before = System.currentTimeMillis();
    final String tolowercase = lowerCase();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(URI.class, "scheme == thescheme && port == theport && path"+tolowercase+" == thepath && host.name == thehost");
      q.declareParameters("java.lang.String thescheme, java.lang.Integer theport, java.lang.String thepath, java.lang.String thehost");
      q.declareImports("import java.lang.String; import java.lang.Integer");
      return new ArrayList<URI>((Collection<URI>)q.executeWithArray(new Object[]{scheme, port, Rules.URIEncodedPathToDBPath(path == null ? null : path.toLowerCase()), host}));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIsBySchemeHostPortPathCol", before);
    }
  }

  /**
   * Returns a collection of URIs for the specified URI scheme, host, port and path prefix.
   *
   * @param db the database
   * @param scheme The scheme of the URI.
   * @param host The host name.
   * @param port The port of the host.
   * @param subpath The path prefix of the URI.
   *
   * @return a collection of URIs.
   *
   * @throws QueryFailedException if the query fails
   */
  public static Collection<URI> getURIsBySchemeHostPortSubpathCol(Database db, String scheme, String host, Integer port, String subpath) throws QueryFailedException {
    return getURIsBySchemeHostPortSubpath(db, scheme, host, port, subpath, false);
  }

  /**
   * Returns a collection of URIs for the specified URI scheme, host, port and path prefix.
   *
   * @param db the database
   * @param scheme The scheme of the URI.
   * @param host The host name.
   * @param port The port of the host.
   * @param subpath The path prefix of the URI.
   * @param onlyPsml if true, only PSML URIs.
   *
   * @return a collection of URIs.
   *
   * @throws QueryFailedException if the query fails
   */
  public static Collection<URI> getURIsBySchemeHostPortSubpath(Database db, String scheme, String host, Integer port, String subpath, boolean onlyPsml) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      StringBuilder sql = new StringBuilder("SELECT URIID FROM URI U");
      sql.append(" INNER JOIN HOST H ON U.HostID = H.HostID WHERE");
      sql.append(" U.Scheme = :thescheme AND ");
      sql.append(" U.Port = :theport AND ");
      sql.append(" H.Name = :thehost AND ");
      sql.append(" U.Path LIKE :thepath");

      Map<String, Object> params = new HashMap<>();
      params.put("thescheme", scheme);
      params.put("thehost", host);
      // A prefix match with no '/' added, so "/docs" also matches "/docs2/a.xml". subpath must not
      // be null.
      params.put("thepath", escapeForLike(Rules.URIEncodedPathToDBPath(subpath.toLowerCase()))+'%');
      params.put("theport", port);

      if (onlyPsml) {
        sql.append(" AND U.Behavior IS NOT NULL AND U.Behavior LIKE 'psml-%'");
      }
      q = db.getPersistenceManager().newQuery(Query.SQL, sql.toString());
      q.setClass(URI.class);
      return new ArrayList<URI>((Collection<URI>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIsBySchemeHostPortSubpathCol", before);
    }
  }

// Profiling ===============================================================================================

// SQL queries =============================================================================================

  /**
   * Retrieves the URIs matching scheme, host and port given and whose path starts by the
   * subpath specified. A file format can also be specified.
   * 
   * @param db        Database to query
   * @param scheme    The URI scheme.
   * @param host      The host name.
   * @param port      The port, or <code>null</code>.
   * @param subpath   A non-<code>null</code> path.
   * @param mediatype The type of URIs to return
   * @param documenttype The document type of URIs to return. 
   * 
   * @return the corresponding URIs or an empty collection.
   *
   * @throws QueryFailedException If the query failed.
   */
  public static Collection<URI> getURIsBySchemeHostPortSubpathMediaDocumentType(Database db, String scheme, String host, Integer port, String subpath, String mediatype, String documenttype) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Build query string
      StringBuilder sql = new StringBuilder("SELECT URIID FROM URI U");
      sql.append(" INNER JOIN HOST H ON U.HostID = H.HostID WHERE");
      sql.append(" U.Scheme = :thescheme AND ");
      sql.append(" U.Port = :theport AND ");
      sql.append(" H.Name = :thehost AND ");
      sql.append(" U.Path LIKE :thepath");
      // List of parameters
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("thescheme", scheme);
      params.put("thehost", host);
      params.put("thepath", escapeForLike(Rules.URIEncodedPathToDBPath(subpath.toLowerCase())) + '%');
      params.put("theport", port);
      if (documenttype != null) {
        sql.append(" AND U.Behavior = :thebehavior");
        // documenttype selects the behavior "psml-<type>-" exactly. Example: "article" gives
        // "psml-article-".
        params.put("thebehavior", "psml-"+documenttype+"-");
      }
      if (mediatype != null) {
        sql.append(" AND U.Type = :thetype");
        params.put("thetype", mediatype);
      }

      // Create query
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql.toString());
      q.setClass(URI.class);
      return new ArrayList<URI>((Collection<URI>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIsBySchemeHostPortSubpathCol", before);
    }
  }

// RDBMS queries ===========================================================================================

  /**
   * Retrieves the URIs linking to the passed URI through a link in any group.
   * 
   * @param db  Database to query
   * @param uri the URI that needs xrefed documents.
   * @return the corresponding URIs or an empty collection.
   *
   * @throws QueryFailedException If the query failed.
   */
  public static Collection<URI> getURIsByURIXRefsAllGroups(Database db, URI uri) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q1 = null;
    try {
      StringBuilder qs = new StringBuilder();
      // The self-join on LOCATOR_FOR_XLINK finds, for each xref XLink with a locator on this URI,
      // the URIs at its other locators.
      qs.append("SELECT DISTINCT(L2.URIID) AS URIID FROM LOCATOR L1 ");
      qs.append("  INNER JOIN LOCATOR_FOR_XLINK LFX1 ON LFX1.LocatorID = L1.LocatorID");
      qs.append("  INNER JOIN XLINK X                ON X.XLinkID = LFX1.XLinkID ");
      qs.append("  INNER JOIN LOCATOR_FOR_XLINK LFX2 ON X.XLinkID = LFX2.XLinkID");
      qs.append("  INNER JOIN LOCATOR L2             ON LFX2.LocatorID = L2.LocatorID ");
      qs.append(" WHERE X.ContentRole LIKE 'Xref%'");
      // Xrefs with status Documentation-Old are ignored.
      qs.append("   AND (X.Status IS NULL OR X.Status != 'Documentation-Old')");
      // Stops a locator row from pairing with itself; the last condition also rules out links back
      // to the same URI.
      qs.append("   AND LFX1.LocatorForXLinkID != LFX2.LocatorForXLinkID");
      qs.append("   AND L1.URIID  = ").append(uri.getId());
      qs.append("   AND L2.URIID != ").append(uri.getId());
      q1 = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q1.setClass(URI.class);
      return new ArrayList<URI>((Collection<URI>)q1.execute());
    } catch (JDOException ex) {
      System.out.println(q1 != null ? q1.toString() : "null");
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q1 != null) q1.closeAll();
      q1 = null;
      profiling("getURIsByURIXRefsGroup", before);
    }
  }

// JDO queries =============================================================================================

  /**
   * Retrieves the URIs in the group given. This queries shows all URIs, ignoring which instance
   * is used to reference the URI (internal or external).
   * @param db       the database to use.
   * @param groupid  the ID of the group.
   * @param archived whether archived URIs should be included.
   * @param page     the page number.
   * @param pagesize the size of the page.
   * @return the corresponding Group for URIs or an empty collection.
   *
   * @throws QueryFailedException If the query failed.
   */
  public static Collection<GroupForURI> getExternalURIsByGroup(Database db, Long groupid, boolean archived, int page, int pagesize) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Error if no group assigned
      if (groupid == null) return Collections.emptyList();
      // Build query and execute
      Map<String, Object> params = new HashMap<String, Object>();
      // A null group returns an empty list just above.
      StringBuilder clause = new StringBuilder("SELECT gfu FROM com.obvavik.db.model.GroupForURI gfu ");
      clause.append("WHERE gfu.group.id == gid");
      params.put("gid", groupid);
      String paramsDeclaration = " PARAMETERS long gid";
      if (!archived) {
        // Null archived flags count as not archived, on both the link and the URI.
        clause.append(" && (gfu.archived == null || !gfu.archived)");
        clause.append(" && (gfu.uri.archived == null || !gfu.uri.archived)");
      }
      q = db.getPersistenceManager().newQuery(clause.toString()+paramsDeclaration);
      q.setClass(GroupForURI.class);
      // Folders first, with the link's folder flag before the URI's, then by titles and path.
      q.setOrdering("gfu.folder desc, gfu.uri.folder desc, gfu.title asc, gfu.uri.userTitle asc, gfu.uri.path asc");
      // Paging applies only when both page and pagesize are positive; otherwise every row is
      // returned.
      if (page > 0 && pagesize > 0)
        setPaging(q, page, pagesize);
      return new ArrayList<GroupForURI>((Collection<GroupForURI>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getExternalURIsByGroup", before);
    }
  }

  /**
   * Retrieves the URIs in the group and host given. This queries shows all URIs, ignoring which instance
   * is used to reference the URI (internal or external).
   * @param db          the database to use.
   * @param groupid     the ID of the group.
   * @param host        the required host.
   * @param type        the type of URIs required. Could be <code>null</code> to indicate all URIs.
   * @param archived    <code>true</code> to include archived URIs and groupURIs.
   * @param descendants <code>true</code> to include URIs under folders linked to the group.
   * @param page        the page number.
   * @param pagesize    the size of the page.
   * @return the corresponding Group for URIs or an empty collection.
   *
   * @throws QueryFailedException If the query failed.
   */
  public static Collection<GroupForURI> getExternalURIsByGroupHost(Database db, Long groupid, String host, String type, boolean archived, boolean descendants, int page, int pagesize) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Error if no group assigned
      if (groupid == null || host == null || host.isEmpty()) return Collections.emptyList();
      // Build query and execute
      Map<String, Object> params = new HashMap<String, Object>();
      // A null group or an empty host name returns an empty list just above.
      StringBuilder clause = new StringBuilder("SELECT gfu FROM com.obvavik.db.model.GroupForURI gfu ");
      clause.append("WHERE gfu.group.id == gid && gfu.uri.host.name == thehost");
      params.put("gid", groupid);
      params.put("thehost", host);
      String paramsDeclaration = " PARAMETERS long gid, String thehost";
      if (!archived) {
        clause.append(" && (gfu.archived == null || !gfu.archived)");
        clause.append(" && (gfu.uri.archived == null || !gfu.uri.archived)");
      }
      // Without descendants, a URI is hidden when another link of the same group is a folder whose
      // path plus '/' is a prefix of it. The link's folder flag wins, and the URI's flag is used
      // only when the link's flag is null. Example: with "/a" linked as a folder, "/a/b.xml" is
      // hidden.
      if (!descendants) {
        clause.append(" && (SELECT COUNT(gfu2.id) FROM com.obvavik.db.model.GroupForURI gfu2");
        clause.append("     WHERE gfu.uri.path.startsWith(gfu2.uri.path + '/') && gfu2.group.id == ").append(groupid);
        clause.append("     && ((gfu2.folder == null && gfu2.uri.folder) || gfu2.folder)");
        if (!archived) {
          clause.append(" && (gfu2.archived == null     || !gfu2.archived)");
          clause.append(" && (gfu2.uri.archived == null || !gfu2.uri.archived)");
        }
        clause.append(") == 0");
      }
      if (type != null) {
        clause.append(" && gfu.uri.type == thetype");
        params.put("thetype", type);
        paramsDeclaration = paramsDeclaration+", String thetype";
      }
      q = db.getPersistenceManager().newQuery(clause.toString()+paramsDeclaration);
      q.setClass(GroupForURI.class);
      q.setOrdering("gfu.folder desc, gfu.uri.folder desc, gfu.title asc, gfu.uri.userTitle asc, gfu.uri.path asc");
      setPaging(q, page, pagesize);
      return new ArrayList<GroupForURI>((Collection<GroupForURI>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getExternalURIsByGroupHost", before);
    }
  }

  /**
   * Retrieves all the linked URIs for this group under the specified parent.
   * @param db          the database to use.
   * @param groupid     the ID of the group.
   * @param scheme      the scheme required.
   * @param host        the host name.
   * @param port        the required port.
   * @param dir         the parent URI path.
   * @param type        the type of URIs required. Could be <code>null</code> to indicate all URIs.
   * @param archived    <code>true</code> to include archived URIs and groupURIs.
   * @param descendantsOnly <code>true</code> to include only descendants of the briefcase.
   * @param ancestorsOnly   <code>true</code> to include only ancestors ofthe briefcase.
   * @param page        the page number.
   * @param pagesize    the size of the page.
   * @return the corresponding URIs or an empty collection.
   *
   * @throws QueryFailedException If the query failed.
   */
  public static Collection<GroupForURI> getExternalURIsByGroupSchemeHostPortDirectoryType(Database db, Long groupid, String scheme, String host, Integer port, String dir, String type, boolean archived, boolean descendantsOnly, boolean ancestorsOnly, int page, int pagesize) throws QueryFailedException {
    long before = System.currentTimeMillis();
    String tolowercase = lowerCase();
    Query q = null;
    try {
      // Error if no href specified
      if (dir == null || dir.isEmpty()) return Collections.emptyList();
      // Build query and execute
      Map<String, Object> params = new HashMap<String, Object>();
      // thepath always ends with '/' and is lower-cased before conversion. Example: "/a/b" gives
      // "/a/b/".
      String thepath = Rules.URIEncodedPathToDBPath(dir.endsWith("/") ? dir.toLowerCase() : dir.toLowerCase() + '/');
      StringBuilder clause = new StringBuilder("SELECT gfu FROM com.obvavik.db.model.GroupForURI gfu ");
      clause.append("WHERE gfu.group.id == gid && ");
      clause.append("gfu.uri.scheme == thescheme && ");
      clause.append("gfu.uri.host.name == thehost && ");
      clause.append("gfu.uri.port == theport && ");
      // Ancestors are URIs whose path plus '/' is a prefix of thepath. Example: for "/a/b/" that
      // is "/a" and "/a/b" itself.
      if (ancestorsOnly) {
        clause.append("thepath.startsWith(gfu.uri.path").append(tolowercase).append(" + '/')");
      } else if (descendantsOnly) {
        // Descendants are everything below the directory.
        clause.append("gfu.uri.path").append(tolowercase).append(".startsWith(thepath)");
      } else {
        // By default, returns items below the directory that are not inside another folder linked
        // to the group below it, which is the top level of the directory as the group sees it.
        clause.append("gfu.uri.path").append(tolowercase).append(".startsWith(thepath) && ");
        clause.append("(SELECT COUNT(gfu2.id) FROM com.obvavik.db.model.GroupForURI gfu2 WHERE gfu2.group.id == ");
        clause.append(groupid);
        clause.append(" && gfu.uri.path.startsWith(gfu2.uri.path + '/')");
        clause.append(" && gfu2.uri.path.startsWith(thepath)");
        clause.append(" && ((gfu2.folder == null && gfu2.uri.folder) || gfu2.folder) ");
        if (!archived) {
          clause.append("&& (gfu2.uri.archived == null || !gfu2.uri.archived)");
          clause.append("&& (gfu2.archived == null     || !gfu2.archived) ");
        }
        // The sub-query declares its own thepath parameter, which is bound to the same value as
        // the outer one.
        clause.append("PARAMETERS String thepath) == 0");
      }
      params.put("gid", groupid);
      params.put("thescheme",  scheme);
      params.put("thehost", host);
      params.put("theport", port);
      params.put("thepath", thepath);
      String paramsDeclaration = " PARAMETERS long gid, String thescheme, Integer theport, String thepath, String thehost";
      if (!archived) {
        clause.append(" && (gfu.archived == null || !gfu.archived)");
        clause.append(" && (gfu.uri.archived == null || !gfu.uri.archived)");
      }
      if (type != null) {
        clause.append(" && gfu.uri.type == thetype");
        params.put("thetype", type);
        paramsDeclaration = paramsDeclaration+", String thetype";
      }
      q = db.getPersistenceManager().newQuery(clause.toString()+paramsDeclaration);
      q.setClass(GroupForURI.class);
      // Folder-first ordering for directory listings; plain path order for ancestor or descendant
      // lists.
      if (!descendantsOnly && !ancestorsOnly)
        q.setOrdering("gfu.folder desc, gfu.uri.folder desc, gfu.title asc, gfu.uri.userTitle asc, gfu.uri.path asc");
      else
        q.setOrdering("gfu.uri.path asc");
      setPaging(q, page, pagesize);
      return new ArrayList<GroupForURI>((Collection<GroupForURI>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getExternalURIsByGroupSchemeHostPortDirectoryCol", before);
    }
  }

  /**
   * Retrieves the Groups For a specific URI.
   * @param db    the database to use
   * @param uriid the URI id
   * @param groupid the id of the group
   * @return the corresponding GroupForURI or <code>null</code>.
   *
   * @throws QueryFailedException If the query failed.
   */
  public static GroupForURI getGroupForURI(Database db, Long groupid, Long uriid) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Error if no group assigned
      if (groupid == null || uriid == null) return null;
      // Build query and execute
      q = db.getPersistenceManager().newQuery(GroupForURI.class);
      // Null ids return null just above, without querying.
      q.setFilter("this.group.id == gid && this.uri.id == uid");
      q.declareParameters("long gid, long uid");
      q.setUnique(true);
      return (GroupForURI) q.execute(groupid, uriid);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getGroupForURI", before);
    }
  }

  /**
   * Retrieves the Group For the URI.
   * @param db    the database to use
   * @param groupname the name of the group
   * @param uriid the URI id
   * @return the corresponding GroupForURI or <code>null</code>.
   *
   * @throws QueryFailedException If the query failed.
   */
  public static GroupForURI getGroupForURI(Database db, String groupname, Long uriid) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Error if no group assigned
      if (groupname == null || uriid == null) return null;
      // Build query and execute
      q = db.getPersistenceManager().newQuery(GroupForURI.class);
      q.setFilter("this.group.name == groupname && this.uri.id == uid");
      q.declareParameters("String groupname, long uid");
      q.setUnique(true);
      return (GroupForURI) q.execute(groupname, uriid);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getGroupForURI", before);
    }
  }

  /**
   * Retrieves all the Groups for a specific URI.
   * @param db    the database to use
   * @param uriid the URI id
   * @return the corresponding GroupForURI Items or an empty collection.
   *
   * @throws QueryFailedException If the query failed.
   */
  public static List<GroupForURI> getGroupForURIs(Database db, Long uriid) throws QueryFailedException {
    return getGroupForURIs(db, uriid, null);
  }

  /**
   * Retrieves all the Groups for a specific URI.
   * @param db     the database to use
   * @param groups The groups to filter the results with
   * @param uriid  the URI id
   * 
   * @return the corresponding GroupForURI Items or an empty collection.
   *
   * @throws QueryFailedException If the query failed.
   */
  public static List<GroupForURI> getGroupForURIs(Database db, Long uriid, Collection<String> groups) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Empty if no URI specified
      if (uriid == null) return Collections.emptyList();
      // Build query and execute
      q = db.getPersistenceManager().newQuery(GroupForURI.class);
      String params = "long uid";
      String filter = "this.uri.id == uid";
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("uid", uriid);
      // A null or empty groups collection means no group filter.
      if (groups != null && !groups.isEmpty()) {
        filter += " && groups.contains(this.group.name)";
        params += ", java.util.Collection groups";
        parameters.put("groups", groups);
      }
      q.setFilter(filter);
      q.declareParameters(params);
      return new ArrayList<GroupForURI>((Collection<GroupForURI>)q.executeWithMap(parameters));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getGroupForURIs", before);
    }
  }

  /**
   * Retrieves all the URIs under a specific directory.
   * @param db    the database to use
   * @param scheme the scheme required
   * @param host   the host name
   * @param port   the required port
   * @param dir    the parent URI path
   * @param includeFiles     whether to include files
   * @param includeFolders   whether to include folders
   * @param ancestors whether to include ancestors
   * @param descendants whether to include descendants
   * @param page   the page number
   * @param pagesize the size of the page
   * @param plusone whether an extra record should be returned (to check if more data available)
   * 
   * @return the corresponding URIs or an empty collection
   *
   * @throws QueryFailedException if the query failed
   */
  public static List<URI> getURIsBySchemeHostPortDirectoryType(Database db, String scheme, String host, Integer port, String dir, boolean includeFiles, boolean includeFolders, boolean ancestors, boolean descendants, int page, int pagesize, boolean plusone) throws QueryFailedException {
    long before = System.currentTimeMillis();
    String dbtype = getDatabaseType();
    Query q = null;
    try {
      // return empty if no directory specified
      if (dir == null || dir.isEmpty()) return Collections.emptyList();
      // Build query and execute
      String thepath = Rules.URIEncodedPathToDBPath((dir.endsWith("/")? dir.substring(0, dir.length()-1) : dir).toLowerCase());
      Map<String, Object> params = new HashMap<String, Object>();
      StringBuilder sql = new StringBuilder("SELECT ARCHIVED, BEHAVIOR, DATEARCHIVED, DATECREATED, DESCRIPTION, DOCID, FOLDER, URIID, LABELS, LASTMODIFIED, PARENTPATH, PATH, PORT, SCHEME, SIZE, STATUS, TYPE, USERTITLE FROM URI U");
      sql.append(" INNER JOIN HOST H ON U.HostID = H.HostID WHERE");
      sql.append(" U.Scheme = :thescheme");
      sql.append(" AND U.Port = :theport");
      sql.append(" AND H.Name = :thehost");
      if (ancestors) {
        // Builds one equality per cumulative prefix of the path, ORed together. Example: "/a/b/c"
        // gives "/a", "/a/b" and "/a/b/c", the directory itself included. Any empty segments are
        // skipped.
        String[] folders = Strings.split(thepath, '/');
        String thefolder ="";
        for (int i = 0; i < folders.length; i++) {
          if (!folders[i].isEmpty()) {
            if ("".equals(thefolder)) sql.append(" AND (");
            else sql.append(" OR ");
            // thefolder grows by one segment per iteration. On Derby the stored path is
            // lower-cased with LCASE so it can be compared with the lower-cased value.
            thefolder = thefolder + '/' + folders[i];
            // for case insensitive text comparison
            if ("derby".equalsIgnoreCase(dbtype)) sql.append("LCASE(U.Path) = :thepath"+i);
            else sql.append("U.Path = :thepath"+i);
            params.put("thepath"+i, thefolder);
          }
        }
        // A path with no non-empty segment, such as "/", gives an empty list.
        if ("".equals(thefolder)) return Collections.emptyList();
        sql.append(")");
      } else if (descendants) {
        // Descendants are every path under the directory at any depth, using an escaped prefix.
        sql.append(" AND U.Path LIKE :thepath");
        params.put("thepath", escapeForLike(Rules.URIEncodedPathToDBPath(thepath)) + "/%");
      } else {
        // for case insensitive text comparison
        if ("derby".equalsIgnoreCase(dbtype)) sql.append(" AND LCASE(U.ParentPath) = :theparentpath");
        else sql.append(" AND U.ParentPath = :theparentpath");
        // With neither ancestors nor descendants, only direct children match, found through
        // ParentPath.
        params.put("theparentpath", thepath);
      }
      params.put("thescheme", scheme);
      params.put("thehost", host);
      params.put("theport", port);
      // With both includeFiles and includeFolders false, nothing can match.
      if (!includeFolders) sql.append(" AND U.Type != 'folder'");
      if (!includeFiles) sql.append(" AND U.Type = 'folder'");
      // Ordering and paging
      if (!descendants && !ancestors) sql.append(" ORDER BY U.Folder DESC, U.UserTitle ASC, U.Path ASC");
      else sql.append(" ORDER BY U.Path ASC");
      setPaging(sql, page, pagesize, plusone);
      // Create query
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql.toString());
      q.setClass(URI.class);
      return new ArrayList<URI>((Collection<URI>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIsBySchemeHostPortDirectoryType", before);
    }
  }

  /**
   * Retrieves all the URIs under a specific directory matching the media and document types.
   * 
   * <p>If both <var>mediatype</var> and <var>documenttype</var> are specified, they act as 
   * a filter on both conditions: the result is all files and folders with both parameters
   * matching. 
   * 
   * @param db       the database to use
   * @param scheme   the scheme required
   * @param host     the host name
   * @param port     the required port
   * @param dir      the parent URI path
   * @param mediatype   the type of URI to retrieve (e.g. <i>file</i> or <i>folder</i>)
   * @param documenttype the type of document to restrict the results to (e.g. <i>article</i> or <i>toc</i>)
   * 
   * @return the corresponding URIs or an empty collection
   *
   * @throws QueryFailedException if the query failed
   */
  public static Collection<URI> getURIsBySchemeHostPortDirectoryMediaDocumentType(Database db, String scheme, String host, Integer port, String dir, String mediatype, String documenttype) throws QueryFailedException {
    long before = System.currentTimeMillis();
    String tolowercase = lowerCase();
    Query q = null;
    try {
      // Error if no href specified
      if (dir == null || dir.isEmpty()) return Collections.emptyList();
      // Build query and execute
      if (dir.endsWith("/")) dir = dir.substring(0, dir.length()- 1);
      // The trailing '/' is removed before lower-casing. Direct children are found by comparing
      // parentPath.
      String thepath = Rules.URIEncodedPathToDBPath(dir.toLowerCase());
      StringBuilder paramsDecl = new StringBuilder("java.lang.String thescheme, java.lang.Integer theport, java.lang.String thepath, java.lang.String thehost");
      // Parameters
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("thescheme", scheme);
      parameters.put("theport", port);
      parameters.put("thepath", thepath);
      parameters.put("thehost", host);
      // Query
      StringBuilder clause = new StringBuilder("scheme == thescheme && port == theport");
      clause.append(" && parentPath").append(tolowercase).append(".equals(thepath)");
      clause.append(" && host.name == thehost");
      // With media/document type
      if (mediatype != null) {
        clause.append(" && type == thetype");
        paramsDecl.append(", java.lang.String thetype");
        parameters.put("thetype", mediatype);
      }
      if (documenttype != null) {
        clause.append(" && behavior == thebehavior");
        paramsDecl.append(", java.lang.String thebehavior");
        parameters.put("thebehavior", "psml-"+documenttype+"-");
      }
      
      q = db.getPersistenceManager().newQuery(URI.class, clause.toString());
      q.declareParameters(paramsDecl.toString());
      q.declareImports("import java.lang.String; import java.lang.Integer");
      return new ArrayList<URI>((Collection<URI>)q.executeWithMap(parameters));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getURIsBySchemeHostPortDirectoryCol", before);
    }
  }

  /**
   * Creates a new query for a group URI under the subpath given.
   * This ignores all paths starting with '/archive/', child of the parent.
   * This will also filter by the formats given, if any.
   * @param db       the database.
   * @param parent   the parent group.
   * @param subpath  the subpath.
   * @param formats  the formats to include (optional).
   * @param parameters the map that will be used to store the parameter values.
   * @return the corresponding query.
   */
  private static Query getQueryURIsByGroupURIIgnoreArchiveFormatsCol(Database db, GroupURI parent, String subpath, String[] formats, Map<String, Object> parameters) {
    // A null subpath means no path restriction.
    String path = Rules.URIEncodedPathToDBPath(subpath);
    // Build query and execute
    StringBuilder clause = new StringBuilder("this.groupURIs.contains(guri) && !this.path.startsWith(archivepath)");
    parameters.put("guri", parent);
    // Paths under "<group path>/archive/" are left out; the archived variant below keeps only
    // those.
    parameters.put("archivepath", GroupURIs.truncatePath(parent.getPath())+"/archive/");
    StringBuilder paramsDecl = new StringBuilder("com.obvavik.db.model.GroupURI guri, String archivepath");
    // sub path
    if (path != null) {
      clause.append(" && this.path.startsWith(subpath)");
      parameters.put("subpath", path);
      paramsDecl.append(", String subpath");
    }
    // Format
    if (formats != null && formats.length > 0) {
      // Formats are ORed as behavior prefixes "format-". Example: {"psml"} requires a behavior
      // starting with "psml-".
      clause.append(" && (");
      for (int i = 0; i < formats.length; i++) {
        String unique = unique("format", formats[i]);
        if (i != 0) clause.append(" || ");
        clause.append("this.behavior.startsWith(").append(unique).append(')');
        parameters.put(unique, formats[i]+'-');
        paramsDecl.append(", String "+unique);
      }
      // close subclause
      clause.append(')');
    }
    // The caller must execute with the same parameters map this method filled.
    Query q = db.getPersistenceManager().newQuery(URI.class, clause.toString());
    q.declareParameters(paramsDecl.toString());
    return q;
  }

  /**
   * Mirror of the method above that keeps only paths under the group's archive folder.
   */
  private static Query getQueryURIsByGroupURIArchivedFormatsCol(Database db, GroupURI guri,
      String[] formats, Map<String, Object> parameters) {
    StringBuilder clause = new StringBuilder(
        "this.groupURIs.contains(guri) && this.path.startsWith(archivepath)");
    parameters.put("guri", guri);
    parameters.put("archivepath", GroupURIs.truncatePath(guri.getPath()) + "/archive/");
    StringBuilder paramsDecl =
        new StringBuilder("com.obvavik.db.model.GroupURI guri, String archivepath");
    if (formats != null && formats.length > 0) {
      clause.append(" && (");
      for (int i = 0; i < formats.length; i++) {
        String unique = unique("format", formats[i]);
        if (i != 0) {
          clause.append(" || ");
        }
        clause.append("this.behavior.startsWith(").append(unique).append(')');
        parameters.put(unique, formats[i] + '-');
        paramsDecl.append(", String " + unique);
      }
      clause.append(')');
    }
    Query q = db.getPersistenceManager().newQuery(URI.class, clause.toString());
    q.declareParameters(paramsDecl.toString());
    return q;
  }

  // ------------------------------------------------------------------------------------

  private static Query getQueryURIsStandardFormat(Database db) {
    // Matches URIs whose behavior starts with "standard-".
    return db.getPersistenceManager().newQuery(URI.class,
        "this.behavior.startsWith('standard-')");
  }

  // ------------------------------------------------------------------------------------

  public static Collection<Long> getURIsByGroupURIIgnoreArchiveFormatsCol(Database db,
      GroupURI guri, String subpath, String[] formats) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      q = getQueryURIsByGroupURIIgnoreArchiveFormatsCol(db, guri, subpath, formats, parameters);
      q.setResult("this.id");
      return new ArrayList<Long>((Collection<Long>) q.executeWithMap(parameters));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getURIsByGroupURIIgnoreArchiveFormatsCol", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Collection<Long> getURIsStandardFormat(Database db) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = getQueryURIsStandardFormat(db);
      q.setResult("this.id");
      return new ArrayList<Long>((Collection<Long>) q.execute());
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getURIsStandardFormat", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Collection<Long> getURIsByGroupURIArchivedFormatsCol(Database db, GroupURI guri,
      String[] formats) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      q = getQueryURIsByGroupURIArchivedFormatsCol(db, guri, formats, parameters);
      q.setResult("this.id");
      return new ArrayList<Long>((Collection<Long>) q.executeWithMap(parameters));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getURIsByGroupURIArchivedFormatsCol", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Long getNumberURIsByGroupURIIgnoreArchiveFormatsCol(Database db, GroupURI guri,
      String subpath, String[] formats) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      q = getQueryURIsByGroupURIIgnoreArchiveFormatsCol(db, guri, subpath, formats, parameters);
      q.setResult("COUNT(this)");
      return (Long) q.executeWithMap(parameters);
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getNumberURIsByGroupURIIgnoreArchiveFormatsCol", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Long getNumberURIsStandardFormat(Database db) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      q = getQueryURIsStandardFormat(db);
      q.setResult("COUNT(this)");
      return (Long) q.executeWithMap(parameters);
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getNumberURIsStandardFormat", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Long getNumberURIsByGroupURIArchivedFormatsCol(Database db, GroupURI guri,
      String[] formats) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      q = getQueryURIsByGroupURIArchivedFormatsCol(db, guri, formats, parameters);
      q.setResult("COUNT(this)");
      return (Long) q.executeWithMap(parameters);
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getNumberURIsByGroupURIArchivedFormatsCol", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static XLink getXLinkById(Database db, Long id) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(XLink.class, "id == theid");
      q.declareParameters("java.lang.Long theid");
      q.declareImports("import java.lang.Long");
      q.setUnique(true);
      return (XLink) q.execute(id);
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getXLinkById", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Collection<XLink> getXLinksByMember(Database db, Long memberid)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(XLink.class, "this.member.id == memberid");
      q.declareParameters("java.lang.Long memberid");
      return new ArrayList<XLink>((Collection<XLink>) q.execute(memberid));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getXLinksByMember", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static List<XLink> getCommentDraftsByMember(Database db, int page, int pagesize,
      Long memberid) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Drafts are XLinks marked authorOnly with role Comment, File Attachment or Workflow, newest
      // id first.
      q = db.getPersistenceManager().newQuery(XLink.class,
          "this.member.id == memberid && this.authorOnly && (this.contentRole == 'Comment' || this.contentRole == 'File Attachment' || this.contentRole == 'Workflow')");
      q.declareParameters("java.lang.Long memberid");
      q.setOrdering("this.id descending");
      setPaging(q, page, pagesize);
      return new ArrayList<XLink>((Collection<XLink>) q.execute(memberid));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getCommentDraftsByMember", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static List<XLink> getCommentDraftsByMemberReplyTo(Database db, Long memberid,
      Long replytoid) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    String dbtype = getDatabaseType();
    try {
      // Find the member's draft replies to the given xlink
      StringBuilder clause = new StringBuilder("SELECT X.XLinkID as XLinkID FROM XLINK_FOR_XLINK XX");
      clause.append(" INNER JOIN XLINK X ON XX.ReplyID = X.XLinkID ");
      clause.append(" WHERE X.ContentRole NOT LIKE 'Archive-%' AND XX.ReplyToID = ").append(
          replytoid);
      clause.append(" AND X.MemberID = ").append(memberid);
      // Derby stores these booleans as 'Y'/'N'; the other databases use 1/0. The same choice
      // recurs in every native query that tests Accepted or AuthorOnly.
      clause
          .append("derby".equalsIgnoreCase(dbtype) ? " AND X.AuthorOnly='Y'" : " AND X.AuthorOnly=1");
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", clause.toString());
      q.setClass(XLink.class);
      return new ArrayList<XLink>((Collection<XLink>) q.execute());
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getCommentDraftsByMemberReplyTo", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Collection<XLink> getXLinksByModifiedBy(Database db, Long memberid)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(XLink.class, "this.modifiedBy.id == memberid");
      q.declareParameters("java.lang.Long memberid");
      return new ArrayList<XLink>((Collection<XLink>) q.execute(memberid));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getXLinksByModifiedBy", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Collection<XLink> getXLinksByStatusChangedBy(Database db, Long memberid)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(XLink.class, "this.statusChangedBy.id == memberid");
      q.declareParameters("java.lang.Long memberid");
      return new ArrayList<XLink>((Collection<XLink>) q.execute(memberid));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getXLinksByStatusChangedBy", before);
    }
  }

  public static Collection<XLink> getXLinksByAssignedTo(Database db, Long memberid)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(XLink.class, "this.assignedTo.id == memberid");
      q.declareParameters("java.lang.Long memberid");
      return new ArrayList<XLink>((Collection<XLink>) q.execute(memberid));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getXLinksByAssignedTo", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Collection<String> getUniqueReleaseTitlesByGroup(Database db, Group group)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db
          .getPersistenceManager()
          .newQuery(
              "javax.jdo.query.SQL",
              "SELECT DISTINCT X.ContentTitle FROM XLINK X "
                  + "  INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = X.XLinkID "
                  + " WHERE GF.GroupID = :groupid AND (X.ContentRole = \"Documentation-Version\" OR X.ContentRole = \"Documentation-Release\") "
                  + " ORDER BY X.ContentTitle");
      return new ArrayList<String>((Collection<String>) q.executeWithMap(Collections.singletonMap(
          "groupid", group.getId())));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getUniqueReleaseTitlesByGroup", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Collection<XLink> getReleaseXLinksByDateAllGroups(Database db, URI uri, Date date)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      if (uri == null)
        return new ArrayList<XLink>();

      // Find the correct locator for that URI
      Iterator<Locator> loci = uri.getLocators(Predicates.predicateLocatorFragment(db, "default"));
      // Only the first locator on the "default" fragment is used; with none, the list is empty.
      if (!loci.hasNext())
        return new ArrayList<XLink>();

      // Find all the release specifications that include the url
      q = db
          .getPersistenceManager()
          .newQuery(
              LocatorForXLink.class,
              "this.locator.id == locid && this.XLink.contentRole == \"Documentation-Version\" && this.XLink.date == date");

      q.declareImports("import java.lang.Long; import java.util.Date");
      q.declareParameters("java.lang.Long locid, java.util.Date date");
      q.setResult("DISTINCT this.XLink");
      q.setOrdering("this.XLink.id ascending");
      // Only version XLinks whose date equals the given one, each returned once in id order.
      return new ArrayList<XLink>((Collection<XLink>) q.execute(loci.next().getId(), date));
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getReleaseXLinksByDateAllGroups", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Iterator<XLink> getXLinksByDraftGroupLocatorMember(Database db, Long groupid,
      Long locid, Long memberid, boolean memberEquals) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q1 = null;
    Query q0 = null;
    try {

      // Find the last edit on the version
      Map<String, Object> params0 = new HashMap<String, Object>();
      params0.put("groupid", groupid);
      params0.put("locid", locid);
      // Step one finds the id of the latest accepted, non-draft documentation edit on the locator
      // within the group.
      String clause0 = "this.locator.id == locid && "
          + "(this.XLink.status == null || this.XLink.status != \"Documentation-Draft\") && "
          + "this.XLink.accepted && this.XLink.contentRole.startsWith(\"Documentation\") && "
          + "this.XLink.groupsForXLink.contains(gfx) && gfx.group.id == groupid";
      q0 = db.getPersistenceManager().newQuery(LocatorForXLink.class, clause0);
      q0.declareImports("import java.lang.Long; import com.obvavik.db.model.GroupForXLink");
      q0.declareParameters("java.lang.Long locid, java.lang.Long groupid");
      q0.declareVariables("com.obvavik.db.model.GroupForXLink gfx");
      q0.setResult("MAX(this.XLink.id)");
      Long lastedit = (Long) q0.executeWithMap(params0);

      // Find all the draft tasks beginning from that last edit (if any)
      Map<String, Object> params1 = new HashMap<String, Object>();
      params1.put("groupid", groupid);
      params1.put("locid", locid);
      // With no such edit, -1 is used, so every draft counts.
      params1.put("lastid", lastedit == null ? Long.valueOf(-1L) : lastedit);
      String clause1 = "this.locator.id == locid && "
          + "this.XLink.status == \"Documentation-Draft\" && "
          + "this.XLink.contentRole.startsWith(\"Documentation\") && "
          + "(this.XLink.id > lastid) && "
          + "this.XLink.groupsForXLink.contains(gfx2) && gfx2.group.id == groupid";
      String paramsDecl1 = "java.lang.Long locid, java.lang.Long groupid, long lastid";
      // memberEquals true selects the member's own drafts; false selects everyone else's.
      if (memberid != null) {
        clause1 += (memberEquals ? "&& this.XLink.member.id == thememid"
            : "&& this.XLink.member.id != thememid");
        params1.put("thememid", memberid);
        paramsDecl1 = paramsDecl1 + ", java.lang.Long thememid";
      }
      q1 = db.getPersistenceManager().newQuery(LocatorForXLink.class, clause1);
      q1.declareImports("import java.lang.Long; import com.obvavik.db.model.GroupForXLink");
      q1.declareParameters(paramsDecl1);
      q1.declareVariables("com.obvavik.db.model.GroupForXLink gfx2");
      q1.setResult("this.XLink");
      return new ArrayList<XLink>((Collection<XLink>) q1.executeWithMap(params1)).iterator();
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q1 != null)
        q1.closeAll();
      q1 = null;
      if (q0 != null)
        q0.closeAll();
      q0 = null;
      DatabaseQuery.profiling("getXLinksByDraftLocatorMemberAllGroups", before);
    }
  }

  // ------------------------------------------------------------------------------------

  public static Collection<Discussion> getDiscussionsByGroup(Database db, String group, int page, int pagesize)
      throws QueryFailedException {
    return getDiscussionsByGroups(db, Collections.singleton(group), page, pagesize, null);
  }

  // ------------------------------------------------------------------------------------

  public static Collection<Discussion> getDiscussionsByGroups(Database db, Collection<String> groups,
      int page, int pagesize, Date createdafter) throws QueryFailedException {
        
    // Preconditions
    if (groups == null || groups.isEmpty())
      return Collections.emptyList();

    // Each group name becomes a named parameter. The same OR list gs is reused inside both
    // sub-queries and binds the same parameters.
    Map<String, Object> params = new HashMap<String, Object>();
    StringBuilder gs = new StringBuilder();
    Iterator<String> gnames = groups.iterator();
    while (gnames.hasNext()) {
      String gname = gnames.next();
      String unique = unique("groupname", gname);
      params.put(unique, gname);
      gs.append("G.GROUPNAME = :").append(unique);
      if (gnames.hasNext()) {
        gs.append(" OR ");
      }
    }

    String type = DatabaseQuery.getDatabaseType();
    // Construct the query string    
    StringBuilder qs = new StringBuilder(
        "SELECT DISTINCT CASE WHEN XFX1.ReplyID is NULL THEN Latest.XLinkID ELSE XFX1.ReplyToID END AS ThreadID, "
            +

            "   Latest.XLinkID, Latest.CreationDate FROM XLINK Latest "
            +

            " LEFT OUTER JOIN XLINK_FOR_XLINK XFX1 ON XFX1.ReplyID = Latest.XLinkID "
            +

            " INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = Latest.XLinkID "
            +

            " INNER JOIN DGROUP G on G.GroupID = GF.GroupID"
            +

            " WHERE (" + gs.toString() + ")" + " AND (Latest.ContentRole = 'Comment' OR"
            + " Latest.ContentRole = 'File Attachment')"
            + ("derby".equalsIgnoreCase(type) ? " AND Latest.Accepted='Y'" : " AND Latest.Accepted=1"));
    // Only XLinks created strictly after the date are kept.
    if (createdafter != null) {
      String unique = unique("createdafter", createdafter.toString());
      qs.append(" AND Latest.CreationDate > :").append(unique);
      params.put(unique, createdafter);
    }
    // The Reply2 test keeps a row only if no later accepted comment or attachment exists in the
    // same thread within the same groups. As a result, only the thread's latest reply survives.
    qs.append(" AND NOT EXISTS (SELECT 1 FROM XLINK Reply2 "
        +

        "    INNER JOIN XLINK_FOR_XLINK XFX2 ON XFX2.ReplyID = Reply2.XLinkID "
        +

        "    INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XFX2.ReplyID "
        +

        "    INNER JOIN DGROUP G on G.GroupID = GF.GroupID "
        +

        "    WHERE (" + gs.toString() + ") AND XFX2.ReplyToID = XFX1.ReplyToID AND XFX2.ReplyID > Latest.XLinkID "
        + "    AND (Reply2.ContentRole = 'Comment' OR Reply2.ContentRole = 'File Attachment')"
        + ("derby".equalsIgnoreCase(type) ? " AND Reply2.Accepted='Y')" : " AND Reply2.Accepted=1)"));

    // The Reply3 test covers the case where Latest is the thread root: the row is kept only if
    // nothing newer replies to Latest directly.
    qs.append(" AND NOT EXISTS (SELECT 1 FROM XLINK Reply3 "
        +

        "    INNER JOIN XLINK_FOR_XLINK XFX3 ON XFX3.ReplyID = Reply3.XLinkID "
        +

        "    INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XFX3.ReplyID "
        +

        "    INNER JOIN DGROUP G on G.GroupID = GF.GroupID "
        +

        "    WHERE (" + gs.toString() + ") AND XFX3.ReplyToID = Latest.XLinkID AND XFX3.ReplyID > Latest.XLinkID "
        + "    AND (Reply3.ContentRole = 'Comment' OR Reply3.ContentRole = 'File Attachment')"
        + ("derby".equalsIgnoreCase(type) ? " AND Reply3.Accepted='Y')" : " AND Reply3.Accepted=1)"));

    // order by
    qs.append(" ORDER BY Latest.XLinkID DESC");
    // Paging is applied after the ORDER BY, so pages are in descending order of latest reply.
    setPaging(qs, page, pagesize);
    // Execute query
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      Collection<Discussion> discussions = new ArrayList<Discussion>();
      Collection<Object[]> results = (Collection<Object[]>) q.executeWithMap(params);
      // ThreadID is the root id: the ReplyToID when Latest is a reply, or Latest's own id when it
      // is a root.
      for (Object[] result : results) {
        // The thread ID may come back as a Long or an Integer depending on the database
        long id = (result[0] instanceof Long) ? ((Long) result[0]) : (Integer) result[0];
        // Column 1, the latest reply id, must come back as an Integer for this cast to succeed.
        discussions.add(new Discussion(id, null,
            Long.valueOf((Integer) result[1]), (Date) result[2], groups));
      }
      return discussions;
    } catch (JDOException ex) {
      DatabaseQuery.logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      DatabaseQuery.profiling("getDiscussionsByGroup", before);
    }
  }

  /**
   * Count group for uri.
   *
   * <p>If this occurrence is 0, then there is no reason to work on this uri.
   *
   * <pre>{@code
   * db.getGroupForURICount( new Long(1500) ) // 1
   * }</pre>
   *
   * @param db    The database connection.
   * @param uriid The URI ID
   *
   * @return the result
   */
  public static long getGroupForURICount(Database db, Long uriid) throws QueryFailedException {
    // uriid must not be null; it is written into the SQL.
    String sql = "SELECT count(*) FROM DGROUP_FOR_URI WHERE URIID = "+uriid.toString();
    long ms = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql);
      List<Object> results = (List<Object>)q.execute();
      Object result = results.iterator().next();
      // The count comes back as Integer or Long depending on the driver.
      return result instanceof Integer? ((Integer)result).longValue() : ((Long)result).longValue();
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      // profiling
      profiling("getGroupForURICount", ms);
    }
  }

  /**
   * Return last modified date for comments
   *
   * <pre>{@code
   * db.getCommentLastmodifiedDate( new Long(1500) )
   * }</pre>
   *
   * @param db      The database connection.
   * @param groupid The group ID
   *
   * @return the latest creation or modification date
   */
  public static Date getCommentLastmodifiedDate(Database db, Long groupid) throws QueryFailedException {
    long ms = System.currentTimeMillis();
    Query q = null;
    try {
      String dbtype = getDatabaseType();
      String sql = " FROM XLINK AS XL"
          + " INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XL.XLinkID"
          + " WHERE GF.GroupID = "+groupid.toString()
          + " AND (XL.ContentRole = 'Comment' or XL.ContentRole = 'File Attachment')"
          + ("derby".equalsIgnoreCase(dbtype)? " AND XL.Accepted='Y'" : " AND XL.Accepted=1");

      // The same FROM and WHERE tail is used for both queries, and the later of the two maxima
      // wins. Example: last creation at 10:00 and last modification at 11:00 gives 11:00. Null
      // when the group has no accepted comments.
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", "SELECT MAX(XL.CreationDate)"+sql);
      List<Object> results = (List<Object>)q.execute();
      Object result = results.iterator().next();
      Date created = (Date)result;
      q.closeAll();
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", "SELECT MAX(XL.ModifiedDate)"+sql);
      results = (List<Object>)q.execute();
      result = results.iterator().next();
      Date modified = (Date)result;
      if (created != null && (modified == null || created.after(modified))) return created;
      else return modified;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      // profiling
      profiling("getCommentLastmodifiedDate", ms);
    }
  }

  // Count reply comments for a discussion, limited to certain groups
  // -----------------------------------------------------------------------------------------------
  public static int getReplyCount(Database db, Long discussionid, Collection<String> groups) throws QueryFailedException {
    // No groups gives 0 without querying.
    if (groups == null || groups.isEmpty()) return 0;
    // Create the named parameters
    Map<String, Object> params = new HashMap<>();
    // The "G.GROUPNAME = :gx OR G.GROUPNAME = :gy"
    StringBuilder gs = new StringBuilder();
    Iterator<String> gnames = groups.iterator();
    while (gnames.hasNext()) {
      String gname = gnames.next();
      String unique = unique("groupname", gname);
      params.put(unique, gname);
      gs.append("G.GROUPNAME = :").append(unique);
      if (gnames.hasNext()) gs.append(" OR ");
    }

    String type = getDatabaseType();
    // Counts distinct accepted replies with any of the four roles within the listed groups.
    String sql = "SELECT count(DISTINCT Reply.XLinkID)"
        + " FROM XLINK Reply "
        + " INNER JOIN XLINK_FOR_XLINK XFX ON XFX.ReplyID = Reply.XLinkID "
        + " INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XFX.ReplyID "
        + " INNER JOIN DGROUP G on G.GroupID = GF.GroupID "
        + " WHERE ("+gs.toString()+"  )"
        + " AND XFX.ReplyToID = "+discussionid.toString()
        + "    AND (Reply.ContentRole = 'Comment' OR Reply.ContentRole = 'File Attachment' OR "
        + "      Reply.ContentRole = 'Documentation-Release' OR Reply.ContentRole = 'Workflow')"
        + ("derby".equalsIgnoreCase(type)? " AND Accepted='Y'" : " AND Accepted=1");

    // Create and execute query
    long ms = System.currentTimeMillis();
    Query q = null;

    try {
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql);
      List<Object> results = (List<Object>)q.executeWithMap(params);
      Object result = results.iterator().next();
      return (result instanceof Integer? ((Integer)result).intValue() : ((Long)result).intValue());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      // profiling
      profiling("getReplyCount", ms);
    }
  }

  // Find a Discussion (i.e. a discussion root) for a set of group
  // -------------------------------------------------------------------------
  public static Discussion getDiscussionByGroups(Database db, Long discussionid, Collection<Group> groups) throws QueryFailedException {
    XLink xl = getXLinkById(db, discussionid);
    // Null when the id is unknown, is not a comment, or has no thread root.
    if (xl == null || !XLinks.isComment(xl)) return null;
    XLink root = XLinks.getThreadRoot(xl);
    if (root == null) return null;
    return new Discussion(root, Groups.getGroupNames(groups));
  }


  // Return all discussion and comments by group.id and last modified/create date
  // -----------------------------------------------------------------------------------
  public static Collection<XLink> getCommentsByGroupIdDateAfter(Database db, Long groupid, Date date) throws QueryFailedException {
    long ms = System.currentTimeMillis();
    Query q = null;
    try {
      String clause = "this.group.id == gid && this.XLink.accepted && (this.XLink.contentRole == 'Comment' || this.XLink.contentRole == 'File Attachment')";
      String paramsDeclaration = "java.lang.Long gid";
      String importDeclaration = "import java.lang.Long";
      Map<String, Object> params = new HashMap<>();
      params.put("gid", groupid);

      q = db.getPersistenceManager().newQuery(GroupForXLink.class, clause);
      if (date != null) {
        clause += " && this.XLink.date > thedate";
        importDeclaration += "; import java.util.Date";
        paramsDeclaration += ", java.util.Date thedate";
        params.put("thedate", date);
      }
      // The query is created with the base clause, and setFilter replaces it once the optional
      // date condition has been added. Only XLinks strictly after the date are kept.
      q.setFilter(clause);
      q.declareImports(importDeclaration);
      q.declareParameters(paramsDeclaration);
      q.setResult("this.XLink");
      return new ArrayList<>((Collection<XLink>)q.executeWithMap(params));

    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      // profiling
      profiling("getCommentsByGroupIdDateAfter", ms);
    }
  }

  // Return xlinks from one uri, one group including outgoing links and incoming internal links
  // ----------------------------------------------------------------------------------------------
  public static Collection<XLink> getXLinksByURIGroupEditsOutgoingXRefsAndInternalIncomingXRefs(Database db, URI uri, Group group) throws QueryFailedException {
    long ms = System.currentTimeMillis();
    Query q = null;
    try {
      // Returns edits and xrefs for one URI in one group: documentation edits whose titles do not
      // start with "Share ", xrefs where this URI is the source, and xrefs from this URI whose
      // source lies inside the group's folder.
      StringBuilder qs = new StringBuilder("SELECT DISTINCT X.XLinkID AS XLINKID FROM XLINK X");
      // Join on edition group
      qs.append(" LEFT OUTER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = X.XLinkID");
      // Each LEFT OUTER JOIN is followed by INNER JOINs on its rows and by WHERE conditions on
      // them, so rows still need a match on those tables.
      qs.append(  "  INNER JOIN DGROUP G on G.GroupID = GF.GroupID");
      // Incoming
      qs.append(" LEFT OUTER JOIN LOCATOR_FOR_XLINK LFX1 ON LFX1.XLinkID = X.XLinkID");
      qs.append(  "  INNER JOIN LOCATOR L1 ON L1.LocatorID = LFX1.LocatorID");
      qs.append(  "  INNER JOIN URI U1 ON U1.URIID = L1.URIID");
      // Outgoing
      qs.append(" LEFT OUTER JOIN LOCATOR_FOR_XLINK LFX2 ON LFX2.XLinkID = X.XLinkID");
      qs.append(  "  INNER JOIN LOCATOR L2 ON L2.LocatorID = LFX2.LocatorID");
      qs.append(  "  INNER JOIN URI U2 ON U2.URIID = L2.URIID");
      // Where fixed
      qs.append(" WHERE G.GROUPID = ").append(group.getId());
      qs.append("  AND U1.URIID = ").append(uri.getId());

      // Find documentation role or xref from this uri
      qs.append("  AND ((X.ContentRole LIKE 'Documentation%' AND (X.ContentTitle IS NULL OR X.ContentTitle NOT LIKE 'Share %')) OR ");
      qs.append("      (X.ContentRole LIKE 'XRef%' AND LFX1.Role LIKE 'xref-source%') OR");
      qs.append("      (X.ContentRole LIKE 'XRef%' AND LFX1.Role LIKE 'xref-link%' AND LFX2.Role LIKE 'xref-source%' AND U2.Path LIKE :thepath))");

      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);
      // Escape properly for SQL wildcards
      String path = escapeForLike(Rules.URIEncodedPathToDBPath(TemplateConstants.get("sitePrefix")+'/'+group.getName().replace('-', '/')).toLowerCase()+'/');
      return new ArrayList<>((Collection<XLink>)q.executeWithMap(Collections.singletonMap("thepath", path+'%')));

    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      // profiling
      profiling("getXLinksByURIGroupEditsOutgoingXRefsAndInternalIncomingXRefs", ms);
    }
  }

  // Return xlinks from one uri, one group including outgoing pdf and doc
  // ----------------------------------------------------------------------------------------------
  public static Collection<XLink> getXLinksByURIGroupEditsOutgoingXRefs(Database db, URI uri, Group group) throws QueryFailedException {
    long ms = System.currentTimeMillis();
    Query q = null;
    try {
      StringBuilder qs = new StringBuilder("SELECT DISTINCT X.XLinkID AS XLINKID FROM XLINK X");
      // Join on edition group
      qs.append(" LEFT OUTER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = X.XLinkID");
      qs.append(  "  INNER JOIN DGROUP G on G.GroupID = GF.GroupID");
      // Incoming
      qs.append(" LEFT OUTER JOIN LOCATOR_FOR_XLINK LFX1 ON LFX1.XLinkID = X.XLinkID");
      qs.append(  "  INNER JOIN LOCATOR L1 ON L1.LocatorID = LFX1.LocatorID");
      qs.append(  "  INNER JOIN URI U1 ON U1.URIID = L1.URIID");
      // Where fixed
      qs.append(" WHERE G.GROUPID = ").append(group.getId());
      qs.append("  AND U1.URIID = ").append(uri.getId());

      // Find documentation role or xref from this uri
      qs.append("  AND ((X.ContentRole LIKE 'Documentation%' AND (X.ContentTitle IS NULL OR X.ContentTitle NOT LIKE 'Share %')) OR ");
      // Same as the previous method without the third branch, so only edits and xrefs sourced at
      // this URI.
      qs.append("      (X.ContentRole LIKE 'XRef%' AND LFX1.Role LIKE 'xref-source%'))");

      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);
      return new ArrayList<>((Collection<XLink>)q.execute());

    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      // profiling
      profiling("getXLinksByURIGroupEditsOutgoingXRefs", ms);
    }
  }

  // Return xlinks from one uri, one group and one fragment
  // ----------------------------------------------------------------------------------------------
  public static Collection<XLink> getXLinksByURIGroupEditsFragment(Database db, URI uri, Group group, String fragment) throws QueryFailedException {
    long ms = System.currentTimeMillis();
    Query q = null;
    try {
      StringBuilder qs = new StringBuilder("SELECT DISTINCT X.XLinkID AS XLINKID FROM XLINK X");
      qs.append(" LEFT OUTER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = X.XLinkID");
      qs.append(  "  INNER JOIN DGROUP G on G.GroupID = GF.GroupID");
      qs.append(" LEFT OUTER JOIN LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = X.XLinkID");
      qs.append(  "  INNER JOIN LOCATOR LOC         ON LFX.LocatorID = LOC.LocatorID");
      qs.append(  "  INNER JOIN URI U               ON U.URIID = LOC.URIID");
      qs.append(" WHERE G.GROUPID = ").append(group.getId());
      qs.append("  AND U.URIID = ").append(uri.getId());
      // Find documentation roles except structure
      qs.append("  AND X.ContentRole LIKE 'Documentation%'");
      // All documentation roles except structure, on one fragment.
      qs.append("  AND X.ContentRole != 'Documentation-Structure'");
      qs.append("  AND LOC.Fragment = :thefragment");

      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);
      return new ArrayList<>((Collection<XLink>)q.executeWithMap(Collections.singletonMap("thefragment", fragment)));

    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      // profiling
      profiling("getXLinksByURIGroupEditsFragment", ms);
    }
  }

  // Return all documentation-structure xlinks by group and uri, ordered by xlink ID ASC
  // ----------------------------------------------------------------------------------------------
  public static List<XLink> getXLinksURIStructure(Database db, URI uri, Group group) throws QueryFailedException {
    long ms = System.currentTimeMillis();
    Query q = null;
    try {
      StringBuilder qs = new StringBuilder("SELECT DISTINCT X.XLinkID AS XLINKID FROM XLINK X");
      qs.append(" LEFT OUTER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = X.XLinkID");
      qs.append(  "  INNER JOIN DGROUP G on G.GroupID = GF.GroupID");
      qs.append(" LEFT OUTER JOIN LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = X.XLinkID");
      qs.append(  "  INNER JOIN LOCATOR LOC         ON LFX.LocatorID = LOC.LocatorID");
      qs.append(  "  INNER JOIN URI U               ON U.URIID = LOC.URIID");
      qs.append(" WHERE G.GROUPID = ").append(group.getId());
      qs.append("  AND U.URIID = ").append(uri.getId());
      // Structure xlinks on the default fragment only
      qs.append("  AND X.ContentRole = 'Documentation-Structure'");
      // Only the default fragment, oldest first.
      qs.append("  AND LOC.Fragment = 'default'");
      qs.append(" ORDER BY X.XLinkID ASC");

      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);
      return new ArrayList<>((Collection<XLink>)q.execute());

    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      // profiling
      profiling("getXLinksURIStructure", ms);
    }
  }

  // Return the last xlink from one uri and one group and one fragment with a documentation content role
  // ----------------------------------------------------------------------------------------------------------------------------
  public static XLink getXLinksByURIGroupLastEditFragmentDraftCreationBeforeStatusChangedAfter(Database db, URI uri, Group group, String fragment,
                                                                                              boolean includeOriginal, boolean includeAnyDraft, Long draftMemberId,
                                                                                              Date creationBefore, Date statusChangedAfter) throws QueryFailedException {
    long ms = System.currentTimeMillis();
    Query query = null;
    // Finds the highest matching XLink id, which is then re-fetched with getXLinkById.
    StringBuilder clause = new StringBuilder("SELECT MAX(XL.XLinkID) FROM XLINK AS XL");
    try {
      Map<String, Object> params = new HashMap<>();
      // Join
      clause.append("    INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XL.XLinkID");
      clause.append("    INNER JOIN LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = XL.XLinkID");
      clause.append("    INNER JOIN LOCATOR L ON L.LocatorID = LFX.LocatorID");
      // Required
      clause.append("  WHERE L.URIID = "+uri.getId());
      clause.append("  AND GF.GroupID = "+group.getId());
      // Restrict header content roles
      clause.append("  AND (XL.ContentRole = 'Documentation'");
      // Documentation-Original counts only when includeOriginal is set.
      if (includeOriginal)
        clause.append("  OR XL.ContentRole = 'Documentation-Original'");
      clause.append("  OR XL.ContentRole = 'Documentation-Hidden'");
      clause.append("  OR XL.ContentRole = 'Documentation-Deleted')");
      // Restrict statuses
      if (!includeAnyDraft) {
        // Drafts are excluded unless includeAnyDraft is set. With draftMemberId, that member's
        // XLinks pass whatever their status.
        clause.append(" AND ((XL.Status IS NULL OR XL.Status != 'Documentation-Draft')");
        if (draftMemberId != null)
          clause.append(" OR XL.MemberID = "+draftMemberId);
        clause.append(')');
      }
      if (fragment != null) {
        params.put("thefrag", fragment);
        clause.append(" AND L.Fragment = :thefrag");
      }
      if (creationBefore != null) {
        // The creation bound is inclusive. The status-change bound is inclusive too, and XLinks
        // whose status never changed always pass it.
        clause.append(" AND XL.CreationDate <= :creationBeforeDate");
        params.put("creationBeforeDate", creationBefore);
      }
      if (statusChangedAfter != null) {
        clause.append(" AND (XL.StatusChangedDate IS NULL OR XL.StatusChangedDate >= :statusChangedAfterDate)");
        params.put("statusChangedAfterDate", statusChangedAfter);
      }
      query = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", clause.toString());
      Collection<Integer> results = (Collection<Integer>)query.executeWithMap(params);
      // MAX comes back as one Integer row, possibly null.
      Integer id = results.isEmpty()? null : results.iterator().next();
      return (id == null)? null : getXLinkById(db, id.longValue());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (query != null) query.closeAll();
      query = null;
      // profiling
      profiling("getXLinksByURIGroupLastEditFragmentDraftCreationBeforeStatusChangedAfter", clause.toString(), ms);
    }
  }

  /**
   * Return the last structure xlink from one uri and one group, created before the given date if there is one,
   * otherwise without a status of 'Documentation-Old'
   */
  public static XLink getXLinkURIStructure(Database db, URI uri, Group group, Date creationBefore) throws QueryFailedException {
    long ms = System.currentTimeMillis();
    Query q = null;
    try {
      // Last xlink is the latest structure xlink
      StringBuilder sql = new StringBuilder("SELECT MAX(XL.XLINKID) from XLINK XL");
      sql.append("  INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XL.XLinkID");
      sql.append("  INNER JOIN LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = XL.XLinkID");
      sql.append("  INNER JOIN LOCATOR L ON L.LocatorID = LFX.LocatorID");
      sql.append("  INNER JOIN URI U ON U.URIID = L.URIID");
      // Keeps only structure XLinks on the default fragment.
      sql.append("  WHERE XL.ContentRole = 'Documentation-Structure'");
      sql.append("  AND L.Fragment = 'default'");
      sql.append("  AND U.URIID = ").append(uri.getId());
      sql.append("  AND GF.GroupID = "+group.getId());
      Map<String, Object> params = new HashMap<>();
      // With a date, keeps structure XLinks created at or before it; without one, keeps those not
      // marked Documentation-Old.
      if (creationBefore != null) {
        sql.append(" AND XL.CreationDate <= :before");
        params.put("before", creationBefore);
      } else
        sql.append(" AND (XL.Status IS NULL OR XL.Status != 'Documentation-Old')");
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql.toString());
      Collection<Integer> results = (Collection<Integer>)q.executeWithMap(params);
      if (results == null || results.isEmpty()) return null;
      Integer id = results.iterator().next();
      return (id == null)? null : getXLinkById(db, id.longValue());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      // profiling
      profiling("getXLinkURIStructure", ms);
    }
  }

  // Return notes for one uri and one group, keyed by fragment
  // ----------------------------------------------------------------------------------------------
  public static Map<String, List<XLink>> getXLinksByURIGroupNotesCreationBeforeAfter(Database db, URI uri, Long groupid, Date creationFrom, Date creationTo) throws QueryFailedException {
    long ms = System.currentTimeMillis();
    Query q = null;
    try {
      // Fixed
      StringBuilder sql = new StringBuilder("SELECT L.Fragment, X.XLinkID FROM XLINK X");
      sql.append(" INNER JOIN XLINK_FOR_XLINK   XX ON  X.XLinkID   = XX.ReplyID");
      sql.append(" INNER JOIN DGROUP_FOR_XLINK  GX ON  X.XLinkID   = GX.XLinkID");
      sql.append(" INNER JOIN LOCATOR_FOR_XLINK LX ON XX.ReplyToID = LX.XLinkID");
      sql.append(" INNER JOIN LOCATOR            L ON LX.LocatorID =  L.LocatorID");
      sql.append(" INNER JOIN URI                U ON L.URIID      =  U.URIID");
      // Where
      sql.append(" WHERE GX.GroupID = ").append(groupid);
      sql.append("   AND  U.URIID = ").append(uri.getId());
      // Restricted to notes
      sql.append("   AND  X.ContentRole = 'Documentation-Note'");
      Map<String, Object> params = new HashMap<>();
      if (creationFrom != null) {
        // Both creation bounds are inclusive.
        sql.append(" AND X.CreationDate >= :creationFrom");
        params.put("creationFrom", creationFrom);
      }
      if (creationTo != null) {
        sql.append(" AND X.CreationDate <= :creationTo");
        params.put("creationTo", creationTo);
      }
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql.toString());
      Collection<Object[]> result = (Collection<Object[]>)q.executeWithMap(params);
      Map<String, List<XLink>> notes = new HashMap<>();
      for (Object[] row : result) {
        String frag = (String)row[0];
        List<XLink> alreadyThere = notes.get(frag);
        if (alreadyThere == null) {
          alreadyThere = new ArrayList<>();
          notes.put(frag, alreadyThere);
        }
        // Runs one extra query per note to load it; ids come back as Integer.
        alreadyThere.add(getXLinkById(db, ((Integer)row[1]).longValue()));
      }
      return notes;

    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      // profiling
      profiling("getXLinksByURIGroupNotesCreationBeforeAfter", ms);
    }
  }

  /**
   * Gets the outgoing XRefs from the specified URI within the specified group,
   * as XLink IDs mapped by the fragment of the URI they come from.
   * @param db
   * @param uri
   * @param srcGroup       XRefs originating WITHIN this group
   * @param creationBefore
   * @param statusChangedAfter
   * @return
   * @throws QueryFailedException
   */
  public static Map<String, Collection<Long>> getXLinksByURIGroupOutgoingXRefsFragmentCreationBeforeStatusChangedAfter(Database db, URI uri, Group srcGroup, Date creationBefore, Date statusChangedAfter) throws QueryFailedException {
    long start = System.currentTimeMillis();


    Query q = null;
    StringBuilder clause = new StringBuilder("SELECT XL.XLINKID AS XLINKID, L.Fragment FROM XLINK AS XL");
    try {
      Map<String, Object> params = new HashMap<String, Object>();

      clause.append("    INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XL.XLinkID");
      clause.append("    INNER JOIN LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = XL.XLinkID");
      clause.append("    INNER JOIN LOCATOR L ON L.LocatorID = LFX.LocatorID");
      clause.append("  WHERE L.URIID = ").append(uri.getId());
      clause.append("  AND GF.GroupID = ").append(srcGroup.getId());
      clause.append("  AND XL.ContentRole LIKE 'XRef%'"); // XRef%
      // Excluding xref-link roles leaves the locators where this URI is the source.
      clause.append(" AND LFX.Role NOT LIKE 'xref-link%'");

      if (creationBefore != null) {
        clause.append(" AND XL.CreationDate <= :creationBefore");
        params.put("creationBefore", creationBefore);
      }
      if (statusChangedAfter != null) {
        clause.append(" AND (XL.StatusChangedDate IS NULL OR XL.StatusChangedDate >= :statusChangedAfter)");
        params.put("statusChangedAfter", statusChangedAfter);
      }
      // With no date bound, only xrefs with no status are kept.
      if (creationBefore == null && statusChangedAfter == null) {
        clause.append(" AND XL.Status IS NULL");
      }

      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", clause.toString());
      // XLinkID -> fragment
      Collection<Object[]> results = (Collection<Object[]>)q.executeWithMap(params);

      Map<String, Collection<Long>> xrefsByFragment = new HashMap<String, Collection<Long>>();
      for (Object[] result : results) {
        String frag = (String)result[1];
        Collection<Long> ids = xrefsByFragment.get(frag);
        if (ids == null) {
          ids = new ArrayList<Long>();
          xrefsByFragment.put(frag, ids);
        }
        // Ids come back as Integer.
        ids.add(Long.valueOf(((Integer)result[0]).longValue()));
      }
      return xrefsByFragment;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getXLinksByURIGroupOutgoingXRefsFragmentCreationBeforeStatusChangedAfter", clause.toString(), start);
    }
  }

  /**
   * Get the reverse XRefs for this group for which the target is the specified URI
   * and the source is a manual link.
   * @param db
   * @param uri
   * @param destGroup      XRefs land on this group
   * @param creationBefore
   * @param statusChangedAfter
   * @param page
   * @param pagesize
   * @return
   * @throws QueryFailedException
   */
  public static ReverseXRefs getXLinksByURIGroupReverseXRefsCreationBeforeStatusChangedAfter(Database db, URI uri, Group destGroup, Date creationBefore, Date statusChangedAfter, int page, int pagesize) throws QueryFailedException {
    long start = System.currentTimeMillis();

    StringBuilder clause = new StringBuilder("SELECT DISTINCT XL.XLINKID AS XLINKID, L.Fragment FROM XLINK AS XL");
    Query q = null;
    try {
      Map<String, Object> params = new HashMap<String, Object>();

      clause.append("    INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XL.XLinkID");
        clause.append("    INNER JOIN LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = XL.XLinkID");
      clause.append("    INNER JOIN LOCATOR L ON LFX.LocatorID = L.LocatorID");
        clause.append("    INNER JOIN LOCATOR_FOR_XLINK LFX2 ON LFX2.XLinkID = XL.XLinkID");
      clause.append("  WHERE L.URIID = ").append(uri.getId());
      clause.append("  AND GF.GroupID = ").append(destGroup.getId());
      clause.append("  AND XL.ContentRole LIKE 'XRef%'");
      // This URI must be the xref-link end, and the other end of the same XLink must be a
      // manual-link source.
      clause.append("  AND LFX.Role = 'xref-link'");
      clause.append("  AND LFX2.Role = 'xref-source-manual-link'");

      if (creationBefore != null) {
        clause.append(" AND XL.CreationDate <= :creationBefore");
        params.put("creationBefore", creationBefore);
      }
      if (statusChangedAfter != null) {
        clause.append(" AND (XL.StatusChangedDate IS NULL OR XL.StatusChangedDate >= :statusChangedAfter)");
        params.put("statusChangedAfter", statusChangedAfter);
      }
      // With no date bound, Documentation-Old is excluded and any other status passes.
      if (creationBefore == null && statusChangedAfter == null) {
        clause.append("  AND (XL.Status IS NULL OR XL.Status != 'Documentation-Old')");
      }

      setPaging(clause, page, pagesize);
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", clause.toString());
      // XLinkID -> fragment
      Collection<Object[]> results = (Collection<Object[]>)q.executeWithMap(params);

      // Sized to the row count.
      ReverseXRefs xrefs = new ReverseXRefs(results.size());
      for (Object[] result : results) {
        xrefs.addReverseXRef((String)result[1], ((Integer)result[0]).longValue());
      }
      return xrefs;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getXLinksByURIGroupReverseXRefsCreationBeforeStatusChangedAfter", clause.toString(), start);
    }
  }

  /**
   * Get all the XRefs:
   *  - that have a locator on the specified uri
   *  - that are in the specified group
   *  - for which the creation date of the XLink is not after creationBefore AND the statusChangedDate is not before statusChangedAfter
   * ordered by the title and path of the other end.
   * @param db
   * @param uri
   * @param group
   * @param creationBefore
   * @param statusChangedAfter
   * @param forward     do we want the forward XRefs ?
   * @param reverse     do we want the reverse XRefs ?
   * @param page
   * @param pagesize
   * @return
   * @throws QueryFailedException
   */
  public static List<XLink> getXLinksByURIGroupXRefsCreationBeforeStatusChangedAfter(
      Database db, URI uri, Group group, Date creationBefore, Date statusChangedAfter,
      boolean forward, boolean reverse, int page, int pagesize) throws QueryFailedException {
    // Neither direction requested gives an empty list without querying.
    if (!forward && !reverse) return new ArrayList<XLink>();

    long start = System.currentTimeMillis();

    StringBuilder clause = new StringBuilder("SELECT DISTINCT XL.XLINKID AS XLINKID FROM XLINK AS XL");
    Query q = null;
    try {
      Map<String, Object> params = new HashMap<String, Object>();

      clause.append("    INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XL.XLinkID");
          // xref-link are FORWARD
          // xref-source-xxx are REVERSE
        clause.append("    INNER JOIN LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = XL.XLinkID");
        clause.append("    INNER JOIN LOCATOR L ON LFX.LocatorID = L.LocatorID");
        clause.append("    INNER JOIN LOCATOR_FOR_XLINK LFX2 ON LFX2.XLinkID = XL.XLinkID");
        clause.append("    INNER JOIN LOCATOR L2 ON LFX2.LocatorID = L2.LocatorID");
      clause.append("    INNER JOIN URI U2 ON L2.URIID = U2.URIID");
      clause.append("  WHERE GF.GroupID = ").append(group.getId());
      clause.append("  AND XL.ContentRole LIKE 'XRef%'");
      clause.append("  AND L.URIID = ").append(uri.getId());
      clause.append("  AND (");
      // only forward XRefs
      if (forward) {
        // Forward means this URI is the source and the other end is the link. Reverse means this
        // URI is the link end and the other end is a manual-link source.
        clause.append("  (LFX.Role LIKE 'xref-source%' AND LFX2.Role = 'xref-link')");
      }

      // only reverse XRefs
      if (reverse) {
        if (forward) {
            clause.append(" OR");
        }
        clause.append("  (LFX.Role = 'xref-link'");
        clause.append("  AND LFX2.Role = 'xref-source-manual-link')");
      }
      clause.append(")");

      if (creationBefore != null) {
        clause.append(" AND XL.CreationDate <= :creationBefore");
        params.put("creationBefore", creationBefore);
      }
      if (statusChangedAfter != null) {
        clause.append(" AND (XL.StatusChangedDate IS NULL OR XL.StatusChangedDate >= :statusChangedAfter)");
        params.put("statusChangedAfter", statusChangedAfter);
      }
      if (creationBefore == null && statusChangedAfter == null) {
        clause.append("  AND (XL.Status IS NULL OR XL.Status != 'Documentation-Old')");
      }
      // Sorted by the other end's title, then its path, then the link title.
      clause.append(" ORDER BY U2.UserTitle, U2.Path, LFX2.Title");
      setPaging(clause, page, pagesize);
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", clause.toString());
      q.setClass(XLink.class);
      return new ArrayList<XLink>((Collection<XLink>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getXLinksByURIGroupXRefsCreationBeforeStatusChangedAfter", clause.toString(), start);
    }
  }

  /**
   * Get all the XRefs:
   *  - that have the specified Locator
   *  - that are in the specified group
   *  - for which the creation date of the XLink is not after creationBefore AND the statusChangedDate is not before statusChangedAfter
   * ordered by the title and path of the other end.
   * @param db
   * @param loc
   * @param group
   * @param creationBefore
   * @param statusChangedAfter
   * @param forward     do we want the forward XRefs ?
   * @param reverse     do we want the reverse XRefs ?
   * @param page
   * @param pagesize
   * @return
   * @throws QueryFailedException
   */
  public static List<XLink> getXLinksByLocatorGroupXRefsCreationBeforeStatusChangedAfter(
      Database db, Locator loc, Group group, Date creationBefore, Date statusChangedAfter,
      boolean forward, boolean reverse, int page, int pagesize) throws QueryFailedException {
    if (!forward && !reverse) return new ArrayList<XLink>();

    long start = System.currentTimeMillis();

    StringBuilder clause = new StringBuilder("SELECT DISTINCT XL.XLINKID AS XLINKID FROM XLINK AS XL");
    Query q = null;
    try {
      Map<String, Object> params = new HashMap<String, Object>();

      clause.append("    INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XL.XLinkID");
          // xref-link are FORWARD
          // xref-source-xxx are REVERSE
        clause.append("    INNER JOIN LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = XL.XLinkID");
        clause.append("    INNER JOIN LOCATOR_FOR_XLINK LFX2 ON LFX2.XLinkID = XL.XLinkID");
        clause.append("    INNER JOIN LOCATOR L2 ON LFX2.LocatorID = L2.LocatorID");
      clause.append("    INNER JOIN URI U2 ON L2.URIID = U2.URIID");
      clause.append("  WHERE GF.GroupID = ").append(group.getId());
      clause.append("  AND XL.ContentRole LIKE 'XRef%'");
      // Same as the URI variant but anchored on one locator, and therefore one fragment.
      clause.append("  AND LFX.LocatorID = ").append(loc.getId());
      clause.append("  AND (");
      // only forward XRefs
      if (forward) {
        clause.append("  (LFX.Role LIKE 'xref-source%' AND LFX2.Role = 'xref-link')");
      }

      // only reverse XRefs
      if (reverse) {
        if (forward) {
            clause.append(" OR");
        }
        clause.append("  (LFX.Role = 'xref-link'");
        clause.append("  AND LFX2.Role = 'xref-source-manual-link')");
      }
      clause.append(")");

      if (creationBefore != null) {
        clause.append(" AND XL.CreationDate <= :creationBefore");
        params.put("creationBefore", creationBefore);
      }
      if (statusChangedAfter != null) {
        clause.append(" AND (XL.StatusChangedDate IS NULL OR XL.StatusChangedDate >= :statusChangedAfter)");
        params.put("statusChangedAfter", statusChangedAfter);
      }
      if (creationBefore == null && statusChangedAfter == null) {
        clause.append("  AND (XL.Status IS NULL OR XL.Status != 'Documentation-Old')");
      }
      clause.append(" ORDER BY U2.UserTitle, U2.Path, LFX2.Title");
      setPaging(clause, page, pagesize);
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", clause.toString());
      q.setClass(XLink.class);
      return new ArrayList<XLink>((Collection<XLink>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getXLinksByLocatorGroupXRefsCreationBeforeStatusChangedAfter", clause.toString(), start);
    }
  }


  /**
   * Selects the XRefs whose source is under the path of the specified group
   * and whose target is outside of it.
   *
   * @param db
   * @param gp
   * @throws QueryFailedException
   */
  public static Collection<XLink> getXLinksByGroupSharedXRefs(Database db, Group gp) throws QueryFailedException {

    long start = System.currentTimeMillis();
    Query q = null;
    try {
      StringBuilder qs = new StringBuilder("SELECT DISTINCT X.XLinkID AS XLINKID FROM XLINK X");
      qs.append(" LEFT OUTER JOIN LOCATOR_FOR_XLINK LFX1 ON LFX1.XLinkID = X.XLinkID");
      qs.append("  INNER JOIN LOCATOR L1 ON L1.LocatorID = LFX1.LocatorID");
      qs.append("  INNER JOIN URI U1 ON U1.URIID = L1.URIID");
      qs.append(" LEFT OUTER JOIN LOCATOR_FOR_XLINK LFX2 ON LFX2.XLinkID = X.XLinkID");
      qs.append("  INNER JOIN LOCATOR L2 ON L2.LocatorID = LFX2.LocatorID");
      qs.append("  INNER JOIN URI U2 ON U2.URIID = L2.URIID");
      qs.append(" WHERE X.ContentRole LIKE 'XRef%'");
      // Keeps xrefs whose source path is inside the group folder (same pattern as above) and whose
      // link target is outside it.
      qs.append("  AND LFX1.Role LIKE 'xref-source%' AND U1.Path LIKE :thepath");
      qs.append("  AND LFX2.Role LIKE 'xref-link%'   AND U2.Path NOT LIKE :thepath");

      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);

      String path = escapeForLike(Rules.URIEncodedPathToDBPath(TemplateConstants.get("sitePrefix") + '/' + gp.getName().replace('-', '/')).toLowerCase() + "/");
      return new ArrayList<XLink>((Collection<XLink>) q.executeWithMap(Collections.singletonMap("thepath", path + '%')));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getXLinksByGroupSharedXRefs", start);
    }
  }

  /**
   * Gets the newest XLink that is bound to the specified Locator
   * using one of the specified contentRoles.
   *
   * @param db
   * @param croles_equals      the content roles to match exactly
   * @param croles_startsWith  the prefixes of content roles to match
   * @param locid              the ID of the Locator for the Xref
   * @return the corresponding XLink (or null)
   * @throws QueryFailedException
   */
  public static XLink getXLinkByContentRoleLocatorLastChange(Database db, String[] croles_equals, String[] croles_startsWith, Long locid) throws QueryFailedException {
    XLink result = null;

    long start = System.currentTimeMillis();

    Query q1 = null, q2 = null;
    try {
      Map<String, Object> params = new HashMap<String, Object>();
      Map<String, String> subqueryParams = new HashMap<String, String>();
      StringBuilder paramsDeclaration = new StringBuilder();
      // locid is written into the filter text as a number.
      StringBuilder clause = new StringBuilder("this.locator.id == ").append(locid);
      if (croles_equals != null && croles_equals.length > 0) {
        StringBuilder sclause = new StringBuilder();
        for (int i = 0; i < croles_equals.length; i++) {
          if (i != 0) sclause.append(" || ");
          String cr = "cr" + i;
          sclause.append("this.XLink.contentRole == ").append(cr);
          paramsDeclaration.append(", java.lang.String ").append(cr);
          params.put(cr, croles_equals[i]);
          // Each sub-query parameter maps to the outer parameter of the same name.
          subqueryParams.put(cr, cr);
        }
        if (sclause.length() > 0) {
          if (clause.length() > 0) clause.append(" && ");
          clause.append('(').append(sclause.toString()).append(')');
        }
      }
      if (croles_startsWith != null && croles_startsWith.length > 0) {
        StringBuilder sclause = new StringBuilder();
        for (int i = 0; i < croles_startsWith.length; i++) {
          if (i != 0) sclause.append(" || ");
          String cs = "cs" + i;
          sclause.append("this.XLink.contentRole.startsWith(").append(cs).append(")");
          paramsDeclaration.append(", java.lang.String ").append(cs);
          params.put(cs, croles_startsWith[i]);
          subqueryParams.put(cs, cs);
        }
        if (sclause.length() > 0) {
          if (clause.length() > 0) clause.append(" && ");
          clause.append('(').append(sclause.toString()).append(')');
        }
      }
      // q1 computes the highest XLink id among the matching locator links. q2 then fetches the
      // XLink with that id through the sub-query variable maxid.
      q1 = db.getPersistenceManager().newQuery(LocatorForXLink.class, clause.toString());
      q1.declareImports("import java.lang.Long");
      q1.declareParameters("java.lang.Long locid" + paramsDeclaration.toString());
      q1.setResult("MAX(this.XLink.id)");
      q2 = db.getPersistenceManager().newQuery(XLink.class, "this.id == maxid");
      q2.declareVariables("java.lang.Long maxid");
      if (subqueryParams.isEmpty()) {
        q2.addSubquery(q1, "java.lang.Long maxid", null);
      } else {
        // paramsDeclaration begins with ", ", which substring(2) removes for the outer
        // declaration.
        q2.declareParameters(paramsDeclaration.substring(2));
        q2.addSubquery(q1, "java.lang.Long maxid", null, subqueryParams);
      }
      q2.setUnique(true);

      result = (XLink)q2.executeWithMap(params);

    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q1 != null) q1.closeAll();
      q1 = null;
      if (q2 != null) q2.closeAll();
      q2 = null;
      profiling("getXLinkByContentRoleLocatorLastChange", start);
    }

    return result;
  }

  /**
   * Gets the newest reply to the specified XLink with an ID lower than beforeId,
   * or the XLink itself if there is none.
   * @param db
   * @param xl
   * @param beforeId
   * @return
   * @throws QueryFailedException
   */
  public static XLink getXLinkByLastReplyBefore(Database db, XLink xl, Long beforeId) throws QueryFailedException {
    long start = System.currentTimeMillis();

    Query q = null;
    try {
      String sql = "SELECT MAX(X.XLinkID) AS XLinkID FROM XLINK X ";
      sql += "INNER JOIN XLINK_FOR_XLINK XX ON X.XLinkID = XX.ReplyID ";
      sql += "WHERE XX.ReplyToID = " + xl.getId() + " AND ";
      // With beforeId, finds the newest reply below it; otherwise the newest reply not marked
      // Documentation-Old.
      if (beforeId != null) {
        sql += "X.XLinkID < " + beforeId;
      } else {
        sql += "(X.Status IS NULL OR X.Status != 'Documentation-Old')";
      }
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql);
      q.setClass(XLink.class);
      q.setUnique(true);
      XLink reply = (XLink)q.execute();
      // When there is no such reply, xl itself is returned.
      if (reply != null) return reply; else return xl;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getXLinkByLastReplyBefore", start);
    }
  }

  public static Collection<XLink> getXLinksByGroupContentRolesContentTitle(Database db, Long groupid, String[] croles, String ctitle) throws QueryFailedException {

    long start = System.currentTimeMillis();

    Query q = null;
    try {
      String clause = "this.group.id == gid && this.XLink.accepted";
      String paramsDeclaration = "java.lang.Long gid";
      String importDeclaration = "import java.lang.Long";
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("gid", groupid);

      q = db.getPersistenceManager().newQuery(GroupForXLink.class, clause);

      if (croles != null && croles.length > 0) {
        clause += " && (";
        for (int i = 0; i < croles.length; i++) {
          if (i != 0) clause += " || ";
          String cr = unique("cr", croles[i]);
          clause += "this.XLink.contentRole == " + cr;
          paramsDeclaration += ", java.lang.String " + cr;
          params.put(cr, croles[i]);
        }
        clause += ')';
      }
      if (ctitle != null) {
        String ct = unique("ct", ctitle);
        clause += " && this.XLink.contentTitle == " + ct;
        paramsDeclaration += ", java.lang.String " + ct;
        params.put(ct, ctitle);
      }
      // The filter is set again after the role and title conditions are appended. The roles are
      // ORed.
      q.setFilter(clause);
      q.declareImports(importDeclaration);
      q.declareParameters(paramsDeclaration);
      q.setResult("this.XLink");
      return new ArrayList<XLink>((Collection<XLink>)q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getXLinksByGroupContentRolesContentTitle", start);
    }
  }

  /**
   * Get the version and release XLinks (archived ones included) for the default locator
   * of the specified URI for all groups.
   * @param db
   * @param uri
   * @return
   * @throws QueryFailedException
   */
  public static List<XLink> getXLinksByURIRootReleaseAllGroups(Database db, URI uri) throws QueryFailedException {
    long start = System.currentTimeMillis();

    Query q = null;
    try {
      if (uri == null) return new ArrayList<XLink>();
      // Only the first locator on the "default" fragment is used. Archived versions and releases
      // are included.
      Iterator<Locator> loci = uri.getLocators(Predicates.predicateLocatorFragment(db, "default"));
      if (!loci.hasNext()) {
        return new ArrayList<XLink>();
      }

      q = db.getPersistenceManager().newQuery(LocatorForXLink.class, "this.locator.id == locid"
          + " && (this.XLink.contentRole == \"Documentation-Version\""
          + " || this.XLink.contentRole == \"archive-Documentation-Version\""
          + " || this.XLink.contentRole == \"Documentation-Release\""
          + " || this.XLink.contentRole == \"archive-Documentation-Release\")");
      q.declareImports("import java.lang.Long");
      q.declareParameters("java.lang.Long locid");
      q.setResult("DISTINCT this.XLink");
      q.setOrdering("this.XLink.id ascending");

      return new ArrayList<XLink>((Collection<XLink>)q.execute(loci.next().getId()));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getXLinksByURIRootReleaseAllGroups", start);
    }
  }

  /**
   * Returns the workflow and release XLinks attached to the default fragment of a URI.
   *
   * @throws QueryFailedException if the query fails.
   */
  public static List<XLink> getXLinksByURIRootWorkflowAllGroups(Database db, URI uri) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // For null URI: return empty list !!!
      if (uri == null)
        return new ArrayList<>();
      StringBuilder qs = new StringBuilder();
      // Get all XLinks on default fragment and with a content role of workflow or release
      qs.append("SELECT X.XLinkID AS XLinkID FROM XLINK X ");
      qs.append(" INNER JOIN LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = X.XLinkID");
      qs.append(" INNER JOIN LOCATOR L ON LFX.LocatorID = L.LocatorID");
      // Returns one row per XLink on the URI's default fragment, oldest first.
      qs.append(" WHERE L.Fragment = \"default\"");
      qs.append("   AND (X.ContentRole = \"Workflow\" OR X.ContentRole = \"archive-Workflow\" OR");
      qs.append("        X.ContentRole = \"Documentation-Release\" OR X.ContentRole = \"archive-Documentation-Release\")");
      qs.append("   AND L.URIID = ").append(uri.getId());
      qs.append(" ORDER BY X.XLinkID ASC");
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);
      return new ArrayList<>((Collection<XLink>)q.execute());
    } catch (JDOException ex) { // Wrap JDO Exception
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getXLinksByURIRootWorkflowAllGroups", before);
    }
  }

  public static List<XLink> getXLinksByURIModificationGroup(Database db, Long uriid, String groupname) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // For null URI or group: return empty list !!!
      if (uriid == null || groupname == null)
        return new ArrayList<>();
      String dbtype = getDatabaseType();
      Map<String, String> params = new HashMap<>();
      params.put("groupname", groupname);
      // Selects "uri-properties" comments, either attached straight to the URI through U.XLinkID
      // or replying to the XLink attached to it. Both arms share the WHERE text and the :groupname
      // parameter.
      String select_sql      = "SELECT Comment.XLinkID as XLinkID FROM XLINK Comment "
                             + "   INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = Comment.XLinkID "
                             + "   INNER JOIN DGROUP G on G.GroupID = GF.GroupID";
      String select_reply_sql= "SELECT Comment.XLinkID as XLinkID FROM XLINK Comment "
                             + "   INNER JOIN XLINK_FOR_XLINK XFX1 ON XFX1.ReplyID = Comment.XLinkID "
                             + "   INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = Comment.XLinkID "
                             + "   INNER JOIN DGROUP G on G.GroupID = GF.GroupID";
      StringBuilder where_qs = new StringBuilder();
      where_qs.append(" WHERE G.GROUPNAME = :groupname");
      where_qs.append(" AND U.URIID = ").append(uriid);
      // Get all properties uri comments
      where_qs.append(" AND Comment.Accepted = ").append("derby".equalsIgnoreCase(dbtype) ? "'Y'" : "1");
      StringBuilder qs = new StringBuilder();
      qs.append("SELECT * FROM (");
      qs.append("(");
      qs.append(select_sql);
      qs.append(" INNER JOIN URI U ON U.XLinkID = Comment.XLinkID");
      qs.append(where_qs.toString());
      qs.append(" AND Comment.ContentRole = 'uri-properties'");
      qs.append(") UNION (");
      qs.append(select_reply_sql);
      qs.append(" INNER JOIN URI U ON U.XLinkID = XFX1.ReplyToID");
      qs.append(where_qs.toString());
      qs.append(" AND Comment.ContentRole = 'uri-properties'");
      qs.append(")");
      // The derived table needs an alias.
      qs.append(") x");
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);
      return new ArrayList<>((Collection<XLink>) q.executeWithMap(params));
    } catch (JDOException ex) { // Wrap JDO Exception
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getXLinksByURIRootReleaseAllGroups", before);
    }
  }

  /**
   * This version uses the following filters:<ul>
   * <li>groups are restricted to supplied groups</li>
   * <li>discussion status must be restricted to supplied statuses</li>
   * <li>discussion must be one of the assigned supplied types</li>
   * <li>discussion content title must have supplied title</li>
   * <li>discussion must be assigned to supplied member, else any assigned member</li>
   * <li>discussion creation must be after supplied publication date, else any</li>
   * <li>discussion creation must be before supplied publication date, else any</li>
   * <li>discussion assigned date must be before supplied assigned date, else any</li>
   * <li>discussion assigned date must be after supplied assigned date, else any</li>
   * <li>path must match supplied path, or start with it when it ends with '*'</li>
   * <li>priority must be of one of the supplied priority</li></ul>
   *
   * <p>If none of the filter is specified, no restriction is applied.
   *
   * @param page page number starts with 0;
   * @param pagesize items num per page;
   * @param groupnames groups to query against.
   * @param paths path to query against.
   * @param contenttitle title to query against.
   * @param type type to query against.
   * @param author author to query against.
   * @param assignedto assignedto to query against.
   * @param createdafter article creation is after given date.
   * @param createdbefore article creation is before given date.
   * @param dueafter discussion due date is after given date.
   * @param duebefore discussion due date is before given date.
   * @param assignedafter discussion assigned date is after given date.
   * @param assignedbefore discussion assigned date is before given date.
   * @param priorities discussion priorities to query against.
   * @param statuses discussion statuses to query against.
   * @param labels discussion labels to query against.
   *
   * @return the filtered tasks, or an empty list if none was found.
   *
   * @throws QueryFailedException if the query fails.
   */
  public static List<Discussion> getTasksByFilterParams(Database db,
      int page, int pagesize,  Collection<String> groupnames, Collection<String> paths,
      String contenttitle, String type, Member author, Member assignedto,
      Date createdafter, Date createdbefore, Date dueafter, Date duebefore,
      Date assignedafter, Date assignedbefore, Collection<String> priorities, Collection<String> statuses,
      Collection<String> labels) throws QueryFailedException {
    // For null group: return empty list !!!
    if (groupnames == null || groupnames.isEmpty()) return new ArrayList<>();
    // try querying for a list of discussions
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      Map<String, Object> params = new HashMap<>();

      String dbtype = getDatabaseType();
      // On MySQL, STRAIGHT_JOIN forces the tables to be joined in the order written. Other
      // databases get a plain INNER JOIN.
      String join = "mysql".equalsIgnoreCase(dbtype)? " STRAIGHT_JOIN" : " INNER JOIN";
      // Uses the locator of the thread root: the ReplyToID when Latest is a reply, otherwise
      // Latest itself. These joins are added only when filtering by path.
      String includeURITable = paths == null || paths.isEmpty()? "" :
          join + " LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = (CASE WHEN XFX1.ReplyID is NULL THEN Latest.XLinkID ELSE XFX1.ReplyToID END)" +
          join + " LOCATOR L ON L.LocatorID = LFX.LocatorID" +
          join + " URI U ON U.URIID = L.URIID";

      // Uses the same latest-reply-per-thread selection as getDiscussionsByGroups, widened to
      // releases and workflow XLinks.
      StringBuilder qs = new StringBuilder(
          // Group x later comments, get the greatest
          "SELECT DISTINCT CASE WHEN XFX1.ReplyID is NULL THEN Latest.XLinkID ELSE XFX1.ReplyToID END AS ThreadID,"+
          "    Latest.XLinkID, Latest.CreationDate"+
          "  FROM XLINK Latest"+ // The latest reply
          "    LEFT OUTER JOIN XLINK_FOR_XLINK XFX1 ON XFX1.ReplyID = Latest.XLinkID"+
          "    INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = Latest.XLinkID"+
          "    INNER JOIN DGROUP G on G.GroupID = GF.GroupID");
      qs.append(includeURITable);
      qs.append(" WHERE (");

      StringBuilder gs = new StringBuilder();
      Iterator<String> gnames = groupnames.iterator();
      while (gnames.hasNext()) {
        String gname = gnames.next();
        String unique = unique("groupname", gname);
        params.put(unique, gname);
        gs.append("G.GROUPNAME = :").append(unique);
        if (gnames.hasNext()) gs.append(" OR ");
      }
      qs.append(gs.toString());
      qs.append(")");
      // Latest version of retained contentroles
      qs.append("  AND (Latest.ContentRole = 'Comment' OR Latest.ContentRole = 'File Attachment'");
      qs.append("    OR Latest.ContentRole = 'Documentation-Release' OR Latest.ContentRole = 'Workflow')");
      qs.append("derby".equalsIgnoreCase(dbtype) ? " AND Latest.Accepted='Y'" : " AND Latest.Accepted=1");
      // Ensure only retrieve discussions rather than properties comment !!!
      if (statuses != null && !statuses.isEmpty()) {
        // Without statuses, a non-null status is required, so XLinks without a status are never
        // returned as tasks.
        Iterator<String> statusesIt = statuses.iterator();
        qs.append(" AND (");
        while (statusesIt.hasNext()) {
          String status = statusesIt.next();
          String unique = unique("status", status);
          qs.append("Latest.Status = :").append(unique);
          if (statusesIt.hasNext()) qs.append(" OR ");
          params.put(unique, status);
        }
        qs.append(")");
      }
      else
        qs.append(" AND Latest.STATUS IS NOT NULL");
      if (contenttitle != null) {
        // A trailing '*' asks for a prefix match, and "**" stands for a literal '*'. "**" is first
        // turned into "*\n" so it no longer ends with '*', and the newline is removed afterwards.
        // Examples: "abc*" matches titles starting with "abc"; "abc**" matches exactly "abc*";
        // "abc***" matches titles starting with "abc*".
        String ctitle = contenttitle.replace("**", "*\n");
        String unique = unique("title", ctitle);
        if (ctitle.endsWith("*")) { // like feature (when using '*' at the end of title)
          ctitle = ctitle.substring(0, ctitle.length() - 1);
          qs.append(" AND Latest.ContentTitle LIKE CONCAT(:").append(unique).append(",'%')");
        } else
          qs.append(" AND Latest.ContentTitle = :").append(unique);
        ctitle = ctitle.replace("\n", "");
        params.put(unique, ctitle);
      }
      if (type != null) {
        String thetype = type.replace("**", "*\n");
        String unique = unique("type", thetype);
        if (thetype.endsWith("*")) { // like feature (when using '*' at the end of title)
          thetype = thetype.substring(0, thetype.length() - 1);
          qs.append(" AND Latest.Type LIKE CONCAT(:").append(unique).append(",'%')");
        } else
          qs.append(" AND Latest.Type = :").append(unique);
        thetype = thetype.replace("\n", "");
        params.put(unique, thetype);
      }
      if (author != null) qs.append(" AND Latest.MemberID = ").append(author.getId());
      if (assignedto != null) qs.append(" AND Latest.AssignedToID = ").append(assignedto.getId());

      if (createdafter != null) {
        String unique = unique("createdafter", createdafter.toString());
        qs.append(" AND Latest.CreationDate > :").append(unique);
        params.put(unique, createdafter);
      }
      if (createdbefore != null) {
        String unique = unique("createdbefore", createdbefore.toString());
        qs.append(" AND Latest.CreationDate < :").append(unique);
        params.put(unique, createdbefore);
      }
      if (dueafter != null) {
        String unique = unique("dueafter", dueafter.toString());
        qs.append(" AND Latest.DueDate > :").append(unique);
        params.put(unique, dueafter);
      }
      if (duebefore != null) {
        String unique = unique("duebefore", duebefore.toString());
        qs.append(" AND Latest.DueDate < :").append(unique);
        params.put(unique, duebefore);
      }
      if (assignedafter != null) {
        String unique = unique("assignedafter", assignedafter.toString());
        qs.append(" AND Latest.AssignedDate > :").append(unique);
        params.put(unique, assignedafter);
      }
      if (assignedbefore != null) {
        String unique = unique("assignedbefore", assignedbefore.toString());
        qs.append(" AND Latest.AssignedDate < :").append(unique);
        params.put(unique, assignedbefore);
      }
      if (priorities != null && !priorities.isEmpty()) {
        Iterator<String> prioritiesIt = priorities.iterator();
        qs.append(" AND (");
        while (prioritiesIt.hasNext()) {
          String priority = prioritiesIt.next();
          String unique = unique("priority", priority);
          qs.append("Latest.Priority = :").append(unique);
          if (prioritiesIt.hasNext()) qs.append(" OR ");
          params.put(unique, priority);
        }
        qs.append(")");
      }
      if (labels != null && !labels.isEmpty()) {
        Iterator<String> labelsIt = labels.iterator();
        qs.append(" AND (");
        while (labelsIt.hasNext()) {
          String label = labelsIt.next();
          String unique = unique("label", label);
          qs.append("Latest.Properties LIKE :").append(unique);
          if (labelsIt.hasNext()) qs.append(" AND ");
          // Every label must be present, since the conditions are ANDed. Each label is matched as
          // "label=<value>|" inside Properties. Example: "urgent" gives the pattern
          // "%label=urgent|%".
          params.put(unique, "%label="+escapeForLike(label)+'|'+"%");
        }
        qs.append(")");
      }
      if (paths != null && !paths.isEmpty()) {
        // Only the locator with a null role is used. A path ending in '*' becomes an escaped
        // prefix match; any other path must match exactly. The paths are ORed.
        Iterator<String> pathsIt = paths.iterator();
        // Path of the FIRST = latest locator only specified !!!
        qs.append(" AND LFX.Role IS NULL AND (");
        while (pathsIt.hasNext()) {
          String path = Rules.URIEncodedPathToDBPath(pathsIt.next());
          String unique = unique("path", path);
          if (path.endsWith("*")) { // like feature(when using '*' at the end of path)
            qs.append("U.Path LIKE :").append(unique);
            params.put(unique, escapeForLike(path.substring(0, path.length() - 1)) + '%');
          } else {  // equal feature(without '*' at the end of path)
            qs.append("U.Path = :").append(unique);
            params.put(unique, path);
          }
          if (pathsIt.hasNext()) qs.append(" OR ");
        }
        qs.append(")");
      }
      // Ensure we get the latest (greatest) reply for a given discussion and group
      // -- Reply3 - 2nd test to ensure we only get the last comment of a thread
      // NOT (EXISTS x LATER COMMENTS)
      qs.append(" AND NOT EXISTS (SELECT 1 FROM XLINK Reply2"+
                "   INNER JOIN XLINK_FOR_XLINK XFX2 ON XFX2.ReplyID = Reply2.XLinkID"+
                "   INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XFX2.ReplyID"+
                "   INNER JOIN DGROUP G on G.GroupID = GF.GroupID"+
                "   WHERE (");
      // The sub-queries reuse gs, so they bind the same group parameters as the outer query.
      qs.append(gs.toString());
      qs.append(") AND XFX2.ReplyToID = XFX1.ReplyToID AND XFX2.ReplyID > Latest.XLinkID");
      qs.append("  AND (Reply2.ContentRole = 'Comment' OR Reply2.ContentRole = 'File Attachment'");
      qs.append("    OR Reply2.ContentRole = 'Documentation-Release' OR Reply2.ContentRole = 'Workflow')");
      qs.append("derby".equalsIgnoreCase(dbtype) ? " AND Reply2.Accepted='Y'" : " AND Reply2.Accepted=1");
      qs.append(") AND NOT EXISTS (SELECT 1 FROM XLINK Reply3"+
                "   INNER JOIN XLINK_FOR_XLINK XFX3 ON XFX3.ReplyID = Reply3.XLinkID"+
                "   INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XFX3.ReplyID"+
                "   INNER JOIN DGROUP G on G.GroupID = GF.GroupID"+
                "   WHERE (");
      qs.append(gs.toString());
      qs.append(") AND XFX3.ReplyToID = Latest.XLinkID AND XFX3.ReplyID > Latest.XLinkID");
      qs.append("  AND (Reply3.ContentRole = 'Comment' OR Reply3.ContentRole = 'File Attachment'");
      qs.append("    OR Reply3.ContentRole = 'Documentation-Release' OR Reply3.ContentRole = 'Workflow')");
      qs.append("derby".equalsIgnoreCase(dbtype) ? " AND Reply3.Accepted='Y'" : " AND Reply3.Accepted=1");
      qs.append(")");

      qs.append(" ORDER BY Latest.XLinkID DESC");
      setPaging(qs, page, pagesize);
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      @SuppressWarnings("unchecked")
      Collection<Object[]> results = (Collection<Object[]>)q.executeWithMap(params);
      List<Discussion> discussions = new ArrayList<>();
      for (Object[] result : results) {
        // Ids may come back as Long or Integer depending on the database.
        long id  = result[0] instanceof Long? ((Long)result[0]).longValue() : ((Integer)result[0]).longValue();
        long lrid = result[1] instanceof Long? ((Long)result[1]).longValue() : ((Integer)result[1]).longValue();
        discussions.add(new Discussion(Long.valueOf(id), null, Long.valueOf(lrid), (Date)result[2], groupnames));
      }
      return discussions;
    } catch (JDOException ex) { // Wrap JDO Exception
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getTasksByFilterParams", before);
    }
  }

  /**
   * This version uses the following filters:<ul>
   * <li>groups are restricted to supplied groups</li>
   * <li>discussion must be one of the assigned supplied types</li>
   * <li>discussion content title must have supplied title</li>
   * <li>discussion creation must be after supplied publication date, else any</li>
   * <li>discussion creation must be before supplied publication date, else any</li>
   * <li>path must match supplied path, or start with it when it ends with '*'</li></ul>
   *
   * <p>If none of the filter is specified, no restriction is applied.
   *
   * @param page page number starts with 0;
   * @param pagesize items num per page;
   * @param groupnames groups to query against.
   * @param paths path to query against.
   * @param contenttitle title to query against.
   * @param type type to query against.
   * @param author author to query against.
   * @param createdafter article creation is after given date.
   * @param createdbefore article creation is before given date.
   * @param labels comment labels string to query against, split by ","
   *
   * @return the filtered comments, or an empty list if none was found.
   *
   * @throws QueryFailedException if the query fails.
   */
  public static List<XLink> getCommentsByFilterParams(Database db,
      int page, int pagesize,  Collection<String> groupnames, Collection<String> paths,
      String contenttitle, String type, Member author, Date createdafter, Date createdbefore,
      boolean archived, boolean moderated, String labels, boolean first, Collection<String> statuses) throws QueryFailedException {
    // For null group: return empty list !!!
    if (groupnames == null || groupnames.isEmpty()) return new ArrayList<>();
    // try querying for a list of comments
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      Map<String, Object> params = new HashMap<>();

      String dbtype = getDatabaseType();
      String join = "mysql".equalsIgnoreCase(dbtype)? " STRAIGHT_JOIN" : " INNER JOIN";
      // With first, the locator is the comment's own; otherwise it is the locator of the comment's
      // thread root.
      String includeURITable = paths == null || paths.isEmpty()? "" :
          join + " LOCATOR_FOR_XLINK LFX ON LFX.XLinkID =" + (first? " Comment.XLinkID" : " (CASE WHEN XFX1.ReplyID is NULL THEN Comment.XLinkID ELSE XFX1.ReplyToID END)") +
          join + " LOCATOR L ON L.LocatorID = LFX.LocatorID" +
          join + " URI U ON U.URIID = L.URIID";

      // XFX1 is joined when exactly one of first and path filtering is in effect. Without first,
      // the thread-root locator join needs it; with first and no paths, the "no parent" test needs
      // it.
      StringBuilder qs = new StringBuilder(
          // Group x later comments, get the greatest
          "SELECT DISTINCT Comment.XLinkID as XLINKID"+
          "  FROM XLINK Comment"+
          // XFX1 is only needed by the thread root path join or by the first comment restriction
          (!first&&!includeURITable.isEmpty() || first&&includeURITable.isEmpty() ?
          "    LEFT OUTER JOIN XLINK_FOR_XLINK XFX1 ON XFX1.ReplyID = Comment.XLinkID" : "")+
          "    INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = Comment.XLinkID"+
          "    INNER JOIN DGROUP G on G.GroupID = GF.GroupID");
      qs.append(includeURITable);
      qs.append(" WHERE (");

      StringBuilder gs = new StringBuilder();
      Iterator<String> gnames = groupnames.iterator();
      while (gnames.hasNext()) {
        String gname = gnames.next();
        String unique = unique("groupname", gname);
        params.put(unique, gname);
        gs.append("G.GROUPNAME = :").append(unique);
        if (gnames.hasNext()) gs.append(" OR ");
      }
      qs.append(gs.toString());
      qs.append(")");
      qs.append("  AND (Comment.ContentRole = 'Comment' OR Comment.ContentRole = 'File Attachment'");
      // archived also admits the archive- variants of both roles.
      if (archived) qs.append(" OR Comment.ContentRole = 'archive-Comment' OR Comment.ContentRole = 'archive-File Attachment'");
      qs.append(')');
      // first without paths keeps only thread roots, meaning comments that reply to nothing.
      if (first && includeURITable.isEmpty())
        qs.append(" AND XFX1.ReplyID is NULL");
      // moderated also returns comments that have not been accepted yet.
      if (!moderated)
        qs.append("derby".equalsIgnoreCase(dbtype) ? " AND Comment.Accepted='Y'" : " AND Comment.Accepted=1");
      if (statuses != null && !statuses.isEmpty()) {
        Iterator<String> statusesIt = statuses.iterator();
        qs.append(" AND (");
        while (statusesIt.hasNext()) {
          String status = statusesIt.next();
          String unique = unique("status", status);
          qs.append("Comment.Status = :").append(unique);
          if (statusesIt.hasNext()) qs.append(" OR ");
          params.put(unique, status);
        }
        qs.append(")");
      }
      if (contenttitle != null) {
        String ctitle = contenttitle.replace("**", "*\n");
        String unique = unique("title", ctitle);
        if (ctitle.endsWith("*")) { // like feature (when using '*' at the end of title)
          ctitle = ctitle.substring(0, ctitle.length() - 1);
          qs.append(" AND Comment.ContentTitle LIKE CONCAT(:").append(unique).append(",'%')");
        } else
          qs.append(" AND Comment.ContentTitle = :").append(unique);
        ctitle = ctitle.replace("\n", "");
        params.put(unique, ctitle);
      }
      if (type != null) {
        String thetype = type.replace("**", "*\n");
        String unique = unique("type", thetype);
        if (thetype.endsWith("*")) { // like feature (when using '*' at the end of title)
          thetype = thetype.substring(0, thetype.length() - 1);
          qs.append(" AND Comment.Type LIKE CONCAT(:").append(unique).append(",'%')");
        } else
          qs.append(" AND Comment.Type = :").append(unique);
        thetype = thetype.replace("\n", "");
        params.put(unique, thetype);
      }
      if (author != null) qs.append(" AND Comment.MemberID = ").append(author.getId());

      if (createdafter != null) {
        String unique = unique("createdafter", createdafter.toString());
        qs.append(" AND Comment.CreationDate > :").append(unique);
        params.put(unique, createdafter);
      }
      if (createdbefore != null) {
        String unique = unique("createdbefore", createdbefore.toString());
        qs.append(" AND Comment.CreationDate < :").append(unique);
        params.put(unique, createdbefore);
      }

      // Labels are comma-separated and trimmed, and all of them must be present.
      if (labels != null && !labels.isEmpty()) {
        qs.append(" AND (");
        boolean start = true;
        for (String lab : labels.split(",")) {
          String label = lab.trim();
          String unique = unique("label", label);
          if (!start) qs.append(" AND ");
          qs.append("Comment.Properties LIKE :").append(unique);
          params.put(unique, "%label="+escapeForLike(label)+'|'+"%");
          start = false;
        }
        qs.append(")");
      }
      if (paths != null && !paths.isEmpty()) {
        Iterator<String> pathsIt = paths.iterator();
        // Path of the FIRST = latest locator only specified !!!
        qs.append(" AND LFX.Role IS NULL AND (");
        while (pathsIt.hasNext()) {
          String path = Rules.URIEncodedPathToDBPath(pathsIt.next());
          String unique = unique("path", path);
          if (path.endsWith("*")) { // like feature(when using '*' at the end of path)
            qs.append("U.Path LIKE :").append(unique);
            params.put(unique, escapeForLike(path.substring(0, path.length() - 1)) + '%');
          } else {  // equal feature(without '*' at the end of path)
            qs.append("U.Path = :").append(unique);
            params.put(unique, path);
          }
          if (pathsIt.hasNext()) qs.append(" OR ");
        }
        qs.append(")");
      }
      qs.append(" ORDER BY Comment.XLinkID DESC");
      setPaging(qs, page, pagesize);
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);
      return new ArrayList<>((Collection<XLink>) q.executeWithMap(params));

    } catch (JDOException ex) { // Wrap JDO Exception
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      q = null;
      profiling("getCommentsByFilterParams", before);
    }
  }

  // ===========================================================================
  // Specific methods to get XLink
  // ===========================================================================

  /**
   * Returns the latest XLinks modified or created by all in the group in the time period in descending date order,
   * limited to the first page of results.
   *
   * @param db         Database
   * @param groupnames The names of the groups the XLinks belong to
   * @param from       The date after which the XLinks were modified or created - optional
   * @param to         The date before which the XLinks were modified or created - optional
   * @param includeRel The roles included
   * @param excludeRel The roles excluded
   * @param includeArchived True to include the archived roles
   * @param authorid   the id of author for filtering
   * @param lastid     if greater than 0, only XLinks with a lower ID are returned
   * @param maxresults The maximum number of results
   * @return The list of the latest XLinks
   *
   * @throws QueryFailedException On any error
   */
  public static List<XLink> getLatestXLinksByCriteria(Database db, Collection<String> groupnames, Date from, Date to, List<String> includeRel,
      List<String> excludeRel, boolean includeArchived, Long authorid, Long lastid, int maxresults) throws QueryFailedException {
    if (groupnames == null || groupnames.isEmpty()) return new ArrayList<>();
    StringBuilder sql = new StringBuilder();
    // Ordering is the modification date, or the creation date when the XLink was never modified.
    // It is part of the select list so the DISTINCT query can sort by it.
    sql.append("SELECT DISTINCT X.XLinkID as XLinkID, "
        + "(CASE WHEN X.ModifiedDate IS NULL THEN X.CreationDate ELSE X.ModifiedDate END) as Ordering FROM XLINK X ");
    String dbtype = getDatabaseType();
    String join = "mysql".equalsIgnoreCase(dbtype) ? "STRAIGHT_JOIN" : "INNER JOIN";
    sql.append("LEFT OUTER JOIN XLINK_FOR_XLINK XFX ON XFX.ReplyID = X.XLinkID ");
    // Uses the locator of the thread root: the ReplyToID for a reply, otherwise the XLink itself.
    sql.append(join).append(" LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = (CASE WHEN XFX.ReplyID IS NULL THEN X.XLinkID ELSE XFX.ReplyToID END) ");
    sql.append(join).append(" LOCATOR L ON L.LocatorID = LFX.LocatorID ");
    sql.append(join).append(" URI U ON U.URIID = L.URIID ");
    if (groupnames != null && !groupnames.isEmpty()) {
      sql.append("INNER JOIN DGROUP_FOR_XLINK GX ON X.XLinkID = GX.XLinkID ");
      sql.append("INNER JOIN DGROUP G ON GX.GroupID = G.GroupID ");
    }
    if (authorid != null && authorid > 0L) {
      sql.append("INNER JOIN MEMBER M ON X.MemberID = M.MemberID ");
    }
    // Excludes XLinks whose URI path contains "/com.obvavik.general/"; LOCATE returns 0 when the
    // text is absent.
    sql.append("WHERE X.Accepted = TRUE AND LOCATE('/com.obvavik.general/', U.Path) = 0 ");
    Map<String, Object> params = new HashMap<>();
    // A positive lastid keeps only lower ids, so the next call can continue below the last XLink
    // already seen.
    if (lastid != null && lastid > 0L)
      sql.append("AND X.XLinkID < ").append(lastid).append(' ');
    if (groupnames != null && !groupnames.isEmpty()) {
      StringBuilder grpClause = new StringBuilder();
      for (String name : groupnames) {
        if (grpClause.length() == 0)
          grpClause.append("AND (");
        else
          grpClause.append(" OR ");
        String unique = unique("gname", name);
        grpClause.append("G.GroupName = :").append(unique);
        params.put(unique, name);
      }
      sql.append(grpClause.toString()).append(") ");
    }
    if (from != null) {
      params.put("fromdate", from);
      sql.append("AND (X.ModifiedDate > :fromdate OR (X.ModifiedDate IS NULL AND X.CreationDate > :fromdate)) ");
    }
    if (to != null) {
      params.put("todate", to);
      sql.append("AND (X.ModifiedDate < :todate OR (X.ModifiedDate IS null AND X.CreationDate < :todate)) ");
    }
    if (includeRel != null) {
      StringBuilder orClause = new StringBuilder("AND (");
      for (int i = 0; i < includeRel.size(); i++) {
        String inc = includeRel.get(i);
        if (i != 0) {
          orClause.append(" OR ");
        }
        String unique = unique("include", inc);
        orClause.append("X.ContentRole");
        // A role ending in '%' is used as a LIKE pattern; any other role must match exactly.
        orClause.append(inc.endsWith("%") ? " LIKE :" : " = :" ).append(unique);
        params.put(unique, inc);
        // Each included role also admits its archived form under the parameter "arc" + name.
        // Example: "Comment" also admits "archive-Comment".
        if (includeArchived) {
          orClause.append(" OR X.ContentRole");
          orClause.append(inc.endsWith("%") ? " LIKE :arc" : " = :arc" ).append(unique);
          params.put("arc" + unique, "archive-" + inc);
        }
      }
      sql.append(orClause.toString()).append(") ");
    }
    if (excludeRel != null) {
      for (int i = 0; i < excludeRel.size(); i++) {
        String exc = excludeRel.get(i);
        String unique = unique("exclude", exc);
        sql.append("AND X.ContentRole != :").append(unique).append(' ');
        params.put(unique, exc);
      }
    }
    // The first eight characters are compared with "archive-", and the role "Archive" is excluded
    // separately.
    if (!includeArchived) {
      sql.append("AND SUBSTRING(X.ContentRole, 1, 8) != 'archive-' ");
      sql.append("AND X.ContentRole != 'Archive' ");
    }
    if (authorid != null && authorid > 0L) {
      sql.append("AND M.MemberID = ").append(authorid).append(' ');
    }
    sql.append(" ORDER BY Ordering DESC");
    // Always the first page, limited to maxresults.
    setPaging(sql, 1, maxresults);
    Query q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql.toString());
    try {
      q.setClass(XLink.class);
      return new ArrayList<XLink>((Collection<XLink>) q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      q.closeAll();
    }
  }

  /**
   * @return The XRefs for that uri
   *         sorted by ascending XLink ID
   *
   * @throws QueryFailedException If the query fails
   */
  public static List<XLink> getXRefsByGroupsURIContentRoleStatusCreatedStatusChanged(Database db, Collection<String>groupnames, URI uri, boolean forward, Collection<String>inc, Collection<String>exc, String notstatus, Date before, Date after, int page, int pagesize) throws QueryFailedException {
    if (groupnames == null || groupnames.isEmpty()) return new ArrayList<>();
    long now = System.currentTimeMillis();
    Query q = null;
    try {
      if (uri == null) return Collections.EMPTY_LIST;
      Map<String, Object> params = new HashMap<>();
      StringBuilder qs = new StringBuilder();
      qs.append("SELECT Distinct(X.XLinkID) AS XLinkID FROM XLINK X ");
      qs.append("  INNER JOIN LOCATOR_FOR_XLINK LFX ON X.XLinkID = LFX.XLinkID ");
      qs.append("  INNER JOIN LOCATOR L             ON LFX.LocatorID = L.LocatorID");
      qs.append("  INNER JOIN DGROUP_FOR_XLINK GFX  ON GFX.XLinkID = X.XLinkID");
      qs.append("  INNER JOIN DGROUP G              ON GFX.GroupID = G.GroupID");
      qs.append(" WHERE X.ContentRole LIKE 'Xref%'");
      qs.append("  AND L.URIID  = ").append(uri.getId());
      qs.append("  AND (");
      boolean first = true;
      for (String gp : groupnames) {
        if (!first)
          qs.append(" OR ");
        String unique = unique("group", gp);
        qs.append("G.GroupName = :").append(unique);
        params.put(unique, gp);
        first = false;
      }
      qs.append(')');
      // forward selects locators where this URI is the xref source; otherwise any other role.
      qs.append("  AND LFX.Role ").append(forward ? "" : "NOT ").append("LIKE \"xref-source%\"");
      if (forward) {
        // Label filters apply only to forward xrefs.
        if (inc != null && !inc.isEmpty()) {
          qs.append("  AND (");
          boolean firstLabel = true;
          for (String label : inc) {
            if (!firstLabel)
              qs.append(" OR ");
            String unique = unique("ifl", label);
            qs.append("LFX.Label = :").append(unique);
            params.put(unique, label);
            firstLabel = false;
          }
          qs.append(")");
        }
        if (exc != null && !exc.isEmpty()) {
          for (String label : exc) {
            String unique = unique("efl", label);
            qs.append(" AND (LFX.Label IS NULL OR LFX.Label != :").append(unique).append(')');
            params.put(unique, label);
          }
        }
      }
      if (notstatus != null) {
        qs.append("  AND (X.Status IS NULL OR X.Status != :statusNotEquals)");
        params.put("statusNotEquals", notstatus);
      }
      if (before != null) {
        qs.append("  AND X.CreationDate <= :creationBefore");
        params.put("creationBefore", before);
      }
      if (after != null) {
        qs.append("  AND (X.StatusChangedDate IS null OR X.StatusChangedDate >= :statusChangedAfter)");
        params.put("statusChangedAfter", after);
      }
      qs.append(" ORDER BY X.XLinkID ASC");
      // A page of 0 or less returns every row.
      if (page > 0) {
        setPaging(qs, page, pagesize);
      }
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);
      return new ArrayList<XLink>((Collection<XLink>) q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)  q.closeAll();
      profiling("getXLinksByGroupsAndURI", now);
    }
  }

  /**
   * Returns a subset (using pagination) of XLinks with each type declared.
   *
   * @param db       The database
   * @param page The page to be selected. Starts at 1
   * @param pagesize The number of results per page
   * @param groupName The group name
   * @param uriid The ID of the URI the XLinks reference
   * @param eventTypes The list of type of events to include
   * @param fromDate The date after which {@link XLink} are returned (exclusive) or null
   * @param toDate The date before which {@link XLink} are returned (exclusive) or null
   * @return The possibly empty list of {@link XLink} objects matching the constraints provided, sorted with latest first
   *
   * @throws QueryFailedException If query errors
   */
  public static List<XLink> getXLinksByURIHistory(Database db, int page, int pagesize, String groupName, Long uriid, List<String> eventTypes,
      Date fromDate, Date toDate)
          throws QueryFailedException {

    // A missing group or an empty event list gives an empty list without querying.
    if (groupName == null || eventTypes == null || eventTypes.isEmpty())
      return new ArrayList<>();
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      String dbtype = getDatabaseType();
      Map<String, Object> params = new HashMap<>();
      params.put("groupname", groupName);
      String select_sql = "SELECT Comment.XLinkID as XLinkID FROM XLINK Comment "
          + "   INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = Comment.XLinkID "
          + "   INNER JOIN DGROUP G on G.GroupID = GF.GroupID";
      String select_reply_sql = "SELECT Comment.XLinkID as XLinkID FROM XLINK Comment "
          + "   INNER JOIN XLINK_FOR_XLINK XFX1 ON XFX1.ReplyID = Comment.XLinkID "
          + "   INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = Comment.XLinkID "
          + "   INNER JOIN DGROUP G on G.GroupID = GF.GroupID";
      
      StringBuilder where_qs = new StringBuilder();
      where_qs.append(" WHERE G.GROUPNAME = :groupname");
      where_qs.append(" AND U.URIID = ").append(uriid);
      where_qs.append(" AND Comment.Accepted = ").append("derby".equalsIgnoreCase(dbtype) ? "'Y'" : "1");
      if (fromDate != null) {
        String unique = unique("createdafter", fromDate.toString());
        where_qs.append(" AND Comment.CreationDate > :").append(unique);
        params.put(unique, fromDate);
      }
      if (toDate != null) {
        String unique = unique("createdbefore", toDate.toString());
        where_qs.append(" AND Comment.CreationDate < :").append(unique);
        params.put(unique, toDate);
      }

      // Each event type adds ORed alternatives; unknown types add nothing.
      List<String> clauses = new ArrayList<>();
      if (eventTypes.contains("upload")) {
        clauses.add("Comment.ContentRole = 'File Upload'");
      }
      if (eventTypes.contains("creation")) {
        clauses.add("Comment.ContentRole = 'File Creation'");
      }
      if (eventTypes.contains("structure")) {
        clauses.add("Comment.ContentRole = 'Documentation-Structure' AND (Comment.ContentTitle = 'Fragment Move' OR Comment.ContentTitle = 'Share Document Structure')");
      }
      if (eventTypes.contains("workflow")) {
        clauses.add("Comment.ContentRole = 'Workflow'");
        clauses.add("Comment.ContentRole = 'Documentation-Release' AND Comment.Status IS NOT NULL");
      }
      if (eventTypes.contains("version")) {
        clauses.add("Comment.ContentRole = 'Documentation-Version'");
        clauses.add("Comment.ContentRole = 'Documentation-Release'");
      }
      if (eventTypes.contains("edit")) {
        clauses.add("Comment.ContentRole = 'Documentation'");
        clauses.add("Comment.ContentRole = 'Documentation-Original'");
        clauses.add("Comment.ContentRole = 'Documentation-Hidden'");
      }
      if (eventTypes.contains("draft")) {
        clauses.add("Comment.Status = 'Documentation-Draft' AND Comment.ContentRole = 'Documentation'");
      }
      if (eventTypes.contains("note")) {
        clauses.add("Comment.ContentRole = 'Documentation-Note'");
      }
      if (eventTypes.contains("attachedto")) {
        clauses.add("LFX.Role IS NOT NULL AND Comment.ContentRole = 'Comment'");
        clauses.add("LFX.Role IS NOT NULL AND Comment.ContentRole = 'File Attachment'");
      }
      if (eventTypes.contains("xref")) {
        clauses.add("Comment.ContentRole LIKE 'XRef%' AND LFX.Role LIKE 'xref-source%' AND LFX.Label IS NULL");
        clauses.add("Comment.ContentRole LIKE 'XRef%' AND LFX.Role LIKE 'xref-source%' AND LFX.Label != 'image'");
      }
      if (eventTypes.contains("image")) {
        clauses.add("Comment.ContentRole LIKE 'XRef%' AND LFX.Role LIKE 'xref-source%' AND LFX.Label = 'image'");
      }
      if (eventTypes.contains("comment")) {
        clauses.add("LFX.Role IS NULL AND Comment.Status IS NULL AND Comment.ContentRole = 'Comment'");
        clauses.add("LFX.Role IS NULL AND Comment.Status IS NULL AND Comment.ContentRole = 'File Attachment'");
      }
      if (eventTypes.contains("task")) {
        clauses.add("LFX.Role IS NULL AND Comment.Status IS NOT NULL AND Comment.ContentRole = 'Comment'");
        clauses.add("LFX.Role IS NULL AND Comment.Status IS NOT NULL AND Comment.ContentRole = 'File Attachment'");
      }

      // Returns an empty list when no recognised event type was given.
      if (clauses.isEmpty() && !eventTypes.contains("modification")) return new ArrayList<>();
      //Union different queries    
      StringBuilder qs = new StringBuilder();
      qs.append("SELECT * FROM (");
      
      //Create queries
      boolean hasModification = eventTypes.contains("modification");
      // "modification" selects uri-properties comments in the same way as
      // getXLinksByURIModificationGroup.
      if (hasModification) {

        qs.append("(");
        qs.append(select_sql);
        qs.append(" INNER JOIN URI U ON U.XLinkID = Comment.XLinkID");
        qs.append(where_qs.toString());
        qs.append(" AND Comment.ContentRole = 'uri-properties'");
        qs.append(") UNION (");
        qs.append(select_reply_sql);
        qs.append(" INNER JOIN URI U ON U.XLinkID = XFX1.ReplyToID");
        qs.append(where_qs.toString());
        qs.append(" AND Comment.ContentRole = 'uri-properties'");
        qs.append(")");
      }
      
      if (hasModification && !clauses.isEmpty()) {
        qs.append(" UNION ");
      }

      // Two arms: XLinks with a locator on the URI, and replies to XLinks that have a locator on
      // it.
      if (!clauses.isEmpty()) {
        
        qs.append("(");
        qs.append(select_sql);
        qs.append(" INNER JOIN LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = Comment.XLinkID");
        qs.append(" INNER JOIN LOCATOR L ON L.LocatorID = LFX.LocatorID");
        qs.append(" INNER JOIN URI U ON U.URIID = L.URIID");
        qs.append(where_qs.toString());
        qs.append(" AND (");
        for (int i = 0; i < clauses.size(); i++) {
          if (i > 0)
            qs.append(" OR ");
          qs.append('(').append(clauses.get(i)).append(')');
        }
        qs.append(')');
        qs.append(") UNION (");
        qs.append(select_reply_sql);
        qs.append(" INNER JOIN LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = XFX1.ReplyToID");
        qs.append(" INNER JOIN LOCATOR L ON L.LocatorID = LFX.LocatorID");
        qs.append(" INNER JOIN URI U ON U.URIID = L.URIID");
        qs.append(where_qs.toString());
        qs.append(" AND (");
        for (int i = 0; i < clauses.size(); i++) {
          if (i > 0)
            qs.append(" OR ");
          qs.append('(').append(clauses.get(i)).append(')');
        }
        qs.append(')');
        // A reply that is a comment or attachment counts only when its parent's locator has no
        // role.
        qs.append(" AND (LFX.Role IS NULL OR (Comment.ContentRole != 'Comment' AND Comment.ContentRole != 'File Attachment'))");
        qs.append(")");

      }
      // Ordering and paging apply to the whole union inside the derived table.
      qs.append(" ORDER BY XLinkID DESC");
      setPaging(qs, page, pagesize);
      qs.append(") x");
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);
      return new ArrayList<XLink>((Collection<XLink>) q.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null) q.closeAll();
      profiling("getXLinksByURIHistory", before);
    }
  }

  // ===========================================================================
  // Generic SQL helper methods
  // ===========================================================================

  /**
   * Adds paging parameters to query.
   *
   * Page numbers start at 1.
   * If the page size is invalid, it will be resolved to a default value.
   * Invalid pages are also resolved to the first page (1).
   *
   * @param query The query
   * @param page The page number for paging
   * @param pagesize The page size for paging
   *
   * @see #getMaxPageSize(int)
   */
  public static void setPaging(Query query, int page, int pagesize) {
    setPaging(query, page, pagesize, false);
  }

  /**
   * Adds paging parameters to a JDOQL query
   *
   * Page numbers start at 1.
   * If the page size is invalid, it will be resolved to a default value.
   * Invalid pages are also resolved to the first page (1).
   *
   * @param query The query
   * @param page The page number for paging
   * @param pagesize The page size for paging
   * @param plusone If true, return one more result
   *
   * @see #getMaxPageSize(int)
   */
  public static void setPaging(Query query, int page, int pagesize, boolean plusone) {
    // JDO setRange takes an inclusive start and an exclusive end. Example: page 3, size 20 gives
    // setRange(40, 60). With plusone the end is 61, so a 21st row tells the caller another page
    // exists. A page below 1 is treated as page 1.
    pagesize = getMaxPageSize(pagesize);
    if (page < 1) page = 1;
    query.setRange(pagesize * (page - 1), pagesize * page + (plusone ? 1 : 0));
  }

  /**
   * Adds paging parameters to a native SQL query.
   *
   * Page numbers start at 1.
   * If the page size is invalid, it will be resolved to a default value.
   * Invalid pages are also resolved to the first page (1).
   *
   * @param sql The query
   * @param page The page number for paging
   * @param pagesize The page size for paging
   *
   * @see #getMaxPageSize(int)
   */
  private static void setPaging(StringBuilder sql, int page, int pagesize) {
    setPaging(sql, page, pagesize, false);
  }

  /**
   * Adds paging parameters to a native SQL query.
   *
   * Page numbers start at 1.
   * If the page size is invalid, it will be resolved to a default value.
   * Invalid pages are also resolved to the first page (1).
   *
   * @param sql The query
   * @param page The page number for paging
   * @param pagesize The page size for paging
   * @param plusone If true, return one more result
   *
   * @see #getMaxPageSize(int)
   */
  private static void setPaging(StringBuilder sql, int page, int pagesize, boolean plusone) {
    // Appends the paging clause at the very end of the SQL. It must be called after ORDER BY has
    // been appended and before any closing parenthesis that belongs to an outer query.
    String dbtype = getDatabaseType();
    pagesize = getMaxPageSize(pagesize);
    if (page < 1) page = 1;
    // The offset is computed before plusone adds a row, so the extra row never shifts later pages.
    // Example: page 3, size 20, plusone gives skip 40 and 21 rows.
    int skip = pagesize * (page - 1);
    pagesize += plusone ? 1 : 0;
    // MySQL takes LIMIT before OFFSET; the other databases take the standard OFFSET ... ROWS
    // followed by FETCH FIRST ... ROWS ONLY. Example: page 2, size 50 gives " LIMIT 50 OFFSET 50"
    // on MySQL and " OFFSET 50 ROWS FETCH FIRST 50 ROWS ONLY" elsewhere. Page 1 has no offset
    // clause at all.
    if ("mysql".equalsIgnoreCase(dbtype)) {
      // The row limit is left out only when the resolved size is negative, and that requires a
      // negative maxPageSize setting.
      if (pagesize >= 0) sql.append(" LIMIT " + pagesize);
      if (skip > 0) sql.append(" OFFSET " + skip);
    } else {
      if (skip > 0) sql.append(" OFFSET " + skip + " ROWS");
      if (pagesize >= 0) sql.append(" FETCH FIRST " + pagesize + " ROWS ONLY");
    }
  }

  /**
   * If the pagesize is lower than 0 or greater than the maximum size, it is resolved to the second
   *
   * @param pagesize The requested page size
   * @return The resolved page size
   */
  public static int getMaxPageSize(int pagesize) {
    // The maxPageSize setting is read on every call rather than once. An unparsable value is
    // logged and DEFAULT_MAX_PAGE_SIZE is used instead.
    int max = DEFAULT_MAX_PAGE_SIZE;
    String m = GlobalSettings.get("maxPageSize");
    try {
      if (m != null)
        max = Integer.parseInt(m);
    } catch (NumberFormatException ex) {
      LOGGER.error("Global.properties maxPageSize invalid:{}", m);
    }
    // A negative size means "as many as allowed", and larger requests are capped; 0 is returned
    // unchanged. Example with the default maximum: -1 gives 10000, 25000 gives 10000, and 50 gives
    // 50.
    if (pagesize < 0 || pagesize > max)
      pagesize = max;
    return pagesize;
  }

  /**
   * Returns a unique param name.
   *
   * @param prefix The prefix used
   * @param v The value to hash
   * @return a unique param name
   */
  private static String unique(String prefix, String v) {
    // Builds a named-parameter name from the value's hash, so each value in a list gets its own
    // placeholder without a counter. Equal values map to the same name, so a value repeated in a
    // list binds one parameter twice rather than adding another. A null value always becomes
    // prefix + "0". Example: unique("groupname", "a") gives "groupname97", because "a".hashCode()
    // is 97.
    if (v == null) return prefix + '0';
    int hash = v.hashCode();
    // Math.abs(Integer.MIN_VALUE) is still negative, and a '-' would break the placeholder name,
    // so that one hash is mapped to 0.
    return prefix + Math.abs(hash == Integer.MIN_VALUE ? 0 : hash);
  }

  /**
   * Returns the type of database being used, as configured in the settings.
   *
   * @return The database type
   */
  private static String getDatabaseType() {
    // Read from the settings on every call. Callers compare the value case-insensitively with
    // "mysql", "derby", "oracle" and the SQL Server names.
    return Settings.get("database", "DatabaseType");
  }

}
