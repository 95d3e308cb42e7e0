package com.obvavik.db;

import com.obvavik.common.util.ISO8601;
import com.obvavik.common.util.Rules;
import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupURI;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jdo.JDOException;
import javax.jdo.Query;

/**
 * Provides specific database queries common to application using the DB API.
 */
public final class DatabaseQuery {

  /** The accumulated query profiling time */
  public static long profiling = 0L;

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
      if (authemail != null && !authemail.isEmpty()) {
        clause.append("INNER JOIN MEMBER M ON X.MemberID = M.MemberID ");
      }
      clause.append("WHERE XX.ReplyToID = ").append(xl.getId()).append(' ');
      Map<String, String> parameters = new HashMap<>();
      if (authemail != null && !authemail.isEmpty()) {
        clause.append("AND (X.AuthorEmail = :email OR M.Email = :email)");
        parameters.put("email", authemail);
      }
      if (date != null) {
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
      Collection<URI> uris = (Collection<URI>)q.executeWithArray(new Object[]{scheme, port, Rules.URIEncodedPathToDBPath(path == null ? null : path.toLowerCase())});
      if (uris.isEmpty()) return null;
      return (URI)uris.iterator().next();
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
      if (defaultGuri == null || defaultGuri.getId() == null || group == null) return new ArrayList<URI>();

      StringBuilder clause = new StringBuilder();
      clause.append("SELECT U.URIID AS URIID FROM URI U");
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
      clause.append(" AND U.Path != :thepath0");
      clause.append(" AND U.Path LIKE :thepath1");
      clause.append(" AND U.Path NOT LIKE :thepath2");
      if (onlyFolders) clause.append(" AND U.Type = 'folder'");
      clause.append(" ORDER BY U.Type!='folder', U.Path");
      Map<String, Object> params = new HashMap<>();
      final String path = Rules.URIEncodedPathToDBPath(folderpath);
      params.put("thepath0", path+'/');
      params.put("thepath1", escapeForLike(path)+"/%");
      params.put("thepath2", escapeForLike(path)+"/%/%");
      int ps = getMaxPageSize(pagesize);
      if (page > 0 && ps > 0) {
        int start = (page-1)*ps;
        clause.append(" LIMIT "+start+','+(ps+1));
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

      Map<String, Object> params = new ConcurrentHashMap<>();
      params.put("thescheme", scheme);
      params.put("thehost", host);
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

}
