package com.obvavik.db;

import com.obvavik.common.properties.GlobalSettings;
import com.obvavik.common.properties.Settings;
import com.obvavik.db.model.DBObject;
import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupForURI;
import com.obvavik.db.model.GroupURI;
import com.obvavik.db.model.Host;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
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

  private DatabaseQuery() {
  }

  public static final long DEFAULT_PROFILING_THRESHOLD = 5000;

  public static final int DEFAULT_MAX_PAGE_SIZE = 10000;

  public static long profiling = DEFAULT_PROFILING_THRESHOLD;

  public static Long profilingPrinter = null;

  private static void profiling(String method, long before) {
    profiling(method, null, before);
  }

  private static void profiling(String method, String sql, long before) {
    long after = System.currentTimeMillis();
    long diff = after - before;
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
    if (GlobalSettings.get("profiling") != null) {
      try {
        profiling = Long.parseLong(GlobalSettings.get("profiling"));
      } catch (NumberFormatException ex) {
        profiling = DEFAULT_PROFILING_THRESHOLD;
      }
    }
    // get value for profilingPrinter
    profilingPrinter = null;
    if (GlobalSettings.get("profilingPrinter") != null) {
      try {
        profilingPrinter = Long.parseLong(GlobalSettings.get("profilingPrinter"));
      } catch (NumberFormatException e) {
        // Invalid value: leave profilingPrinter unset
      }
    }
  }


  private static boolean isSQLServer = false;

  private static String databaseType = null;

  private static final Pattern ESCAPE_LIKE_PATTERN = Pattern.compile("[%_\\\\]");

  private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseQuery.class);

  protected static String escapeForLike(String value) {
    if (databaseType == null) {
      databaseType = getDatabaseType();
      isSQLServer = "SQLServer".equalsIgnoreCase(databaseType)
          || "SQLServer2005".equalsIgnoreCase(databaseType)
          || "SQLServer2000".equalsIgnoreCase(databaseType);
    }
    String replacement = isSQLServer ? "[$0]" : "\\\\$0";
    return ESCAPE_LIKE_PATTERN.matcher(value).replaceAll(replacement);
  }

  protected static String lowerCase() {
    String type = getDatabaseType();
    return !"oracle".equalsIgnoreCase(type) && !"derby".equalsIgnoreCase(type) ? "" : ".toLowerCase()";
  }

  private static final String ORDER_BY_ID = "this.id ascending";

  public static Integer[] getIndexVersionNumbers(Database db, String groupPrefix)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Prepare the filter
      String filter = "this.name != 'public' && this.name != 'admin' && this.name != 'member' && this.name != 'archive' && !this.name.startsWith('member-') && !this.name.startsWith('archive-') && this.name.indexOf('-') > 0";
      filter += " && (this.flags == null || (this.flags.indexOf(\"f\") == -1 && this.flags.indexOf(\"d\") == -1))";
      // Prepare the query parameters
      String declParams = "java.lang.Integer current,java.lang.Integer major";
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("current", Settings.CURRENT_INDEX_VERSION);
      params.put("major", (Settings.CURRENT_INDEX_VERSION / 1000) * 1000);
      // Add prefix if needed
      if (groupPrefix != null) {
        declParams += ",java.lang.String prefix";
        filter += " && this.name.startsWith(prefix)";
        params.put("prefix", groupPrefix);
      }

      // Use one query per count
      q = db.getPersistenceManager().newQuery(Group.class, filter + " && this.indexVersion == current");
      q.setResult("count(this.id)");
      q.declareParameters(declParams);
      Long current = (Long) q.executeWithMap(params);
      q.setFilter(filter + " && this.indexVersion < current && this.indexVersion >= major");
      Long old = (Long) q.executeWithMap(params);
      q.setFilter(filter + " && (this.indexVersion == null || this.indexVersion < major)");
      Long obsolete = (Long) q.executeWithMap(params);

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

  public static Collection<Group> getGroupsByPrefixIndexVersion(Database db, String groupPrefix,
      boolean current, boolean old, boolean obsolete) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      // Return empty if nothing is requested
      if (!current && !old && !obsolete) {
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

  public static String getTablesVersion(Database db) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(
          "javax.jdo.query.SQL",
          "SELECT count(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'DATABASE_METADATA'");
      List<String> nb = (List<String>) q.execute();
      if (nb.isEmpty()) {
        return "unknown";
      } else if ("0".equals(nb.get(0))) {
        return "pre 4.04";
      }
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
      return pq.execute();
    } catch (QueryFailedException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      pq = null;
      profiling("getCollection of " + cl.toString() + " with predicate " + p.toString(), before);
    }
  }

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
      String filter = "this.name != 'admin' && this.name != 'public' && this.name != 'member' && !this.name.startsWith('member-') && (flags == null || flags.indexOf(\"d\") == -1)";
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
          clause += " && this.name.substring(nameprefix.length()).indexOf('-') == -1";
        } else {
          clause += " && this.name.indexOf('-') == -1";
        }
      } else if (nameprefix != null) {
        clause += " && this.name.startsWith(nameprefix)";
      }
      if (archivedOnly) {
        clause += " && flags.indexOf('d') != -1";
      } else {
        clause += " && (flags == null || flags.indexOf('d') == -1)";
      }

      q = db.getPersistenceManager().newQuery(Group.class, clause);

      q.setOrdering("name ascending");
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
      if (scheme != null) {
        if (port != null) {
          clause += " && (this.scheme != thescheme || this.port != theport)";
          params.put("theport", port);
          paramsDeclaration += ", java.lang.Long theport";
        } else {
          clause += " && this.scheme != thescheme";
        }
        params.put("thescheme", scheme);
        paramsDeclaration += ", java.lang.String thescheme";
      } else if (port != null) {
        clause += " && this.port != theport";
        params.put("theport", port);
        paramsDeclaration += ", java.lang.Long theport";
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
      if (scheme != null) {
        if (port != null) {
          clause += " && (this.scheme != thescheme || this.port != theport)";
          params.put("theport", port);
          paramsDeclaration += ", java.lang.Long theport";
        } else {
          clause += " && this.scheme != thescheme";
        }
        params.put("thescheme", scheme);
        paramsDeclaration += ", java.lang.String thescheme";
      } else if (port != null) {
        clause += " && this.port != theport";
        params.put("theport", port);
        paramsDeclaration += ", java.lang.Long theport";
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

}
