package com.obvavik.db;

import com.obvavik.common.util.Rules;
import com.obvavik.common.util.Strings;
import com.obvavik.db.model.GroupForURI;
import com.obvavik.db.model.GroupURI;
import com.obvavik.db.model.URI;
import com.obvavik.db.util.GroupURIs;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jdo.JDOException;
import javax.jdo.Query;

/**
 * Utility queries.
 * 
 */
public final class DatabaseQuery {

// Profiling ===============================================================================================

  /**
   * Whether to also log profiling information.
   */
  public static long profiling;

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
      Map<String, Object> params = new ConcurrentHashMap<String, Object>();
      params.put("thescheme", scheme);
      params.put("thehost", host);
      params.put("thepath", escapeForLike(Rules.URIEncodedPathToDBPath(subpath.toLowerCase())) + '%');
      params.put("theport", port);
      if (documenttype != null) {
        sql.append(" AND U.Behavior = :thebehavior");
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
    Query q1 = null, q2 = null;
    try {
      StringBuilder qs = new StringBuilder();
      qs.append("SELECT DISTINCT(L2.URIID) AS URIID FROM LOCATOR L1 ");
      qs.append("  INNER JOIN LOCATOR_FOR_XLINK LFX1 ON LFX1.LocatorID = L1.LocatorID");
      qs.append("  INNER JOIN XLINK X                ON X.XLinkID = LFX1.XLinkID ");
      qs.append("  INNER JOIN LOCATOR_FOR_XLINK LFX2 ON X.XLinkID = LFX2.XLinkID");
      qs.append("  INNER JOIN LOCATOR L2             ON LFX2.LocatorID = L2.LocatorID ");
      qs.append(" WHERE X.ContentRole LIKE 'Xref%'");
      qs.append("   AND (X.Status IS NULL OR X.Status != 'Documentation-Old')");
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
      if (q2 != null) q2.closeAll();
      q2 = null;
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
      StringBuilder clause = new StringBuilder("SELECT gfu FROM com.obvavik.db.model.GroupForURI gfu ");
      clause.append("WHERE gfu.group.id == gid");
      params.put("gid", groupid);
      String paramsDeclaration = " PARAMETERS long gid";
      if (!archived) {
        clause.append(" && (gfu.archived == null || !gfu.archived)");
        clause.append(" && (gfu.uri.archived == null || !gfu.uri.archived)");
      }
      q = db.getPersistenceManager().newQuery(clause.toString()+paramsDeclaration);
      q.setClass(GroupForURI.class);
      q.setOrdering("gfu.folder desc, gfu.uri.folder desc, gfu.title asc, gfu.uri.userTitle asc, gfu.uri.path asc");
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
      StringBuilder clause = new StringBuilder("SELECT gfu FROM com.obvavik.db.model.GroupForURI gfu ");
      clause.append("WHERE gfu.group.id == gid && gfu.uri.host.name == thehost");
      params.put("gid", groupid);
      params.put("thehost", host);
      String paramsDeclaration = " PARAMETERS long gid, String thehost";
      if (!archived) {
        clause.append(" && (gfu.archived == null || !gfu.archived)");
        clause.append(" && (gfu.uri.archived == null || !gfu.uri.archived)");
      }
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
      String thepath = Rules.URIEncodedPathToDBPath(dir.endsWith("/") ? dir.toLowerCase() : dir.toLowerCase() + '/');
      StringBuilder clause = new StringBuilder("SELECT gfu FROM com.obvavik.db.model.GroupForURI gfu ");
      clause.append("WHERE gfu.group.id == gid && ");
      clause.append("gfu.uri.scheme == thescheme && ");
      clause.append("gfu.uri.host.name == thehost && ");
      clause.append("gfu.uri.port == theport && ");
      if (ancestorsOnly) {
        clause.append("thepath.startsWith(gfu.uri.path").append(tolowercase).append(" + '/')");
      } else if (descendantsOnly) {
        clause.append("gfu.uri.path").append(tolowercase).append(".startsWith(thepath)");
      } else {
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
        String[] folders = Strings.split(thepath, '/');
        String thefolder ="";
        for (int i = 0; i < folders.length; i++) {
          if (!folders[i].isEmpty()) {
            if ("".equals(thefolder)) sql.append(" AND (");
            else sql.append(" OR ");
            thefolder = thefolder + '/' + folders[i];
            // for case insensitive text comparison
            if ("derby".equalsIgnoreCase(dbtype)) sql.append("LCASE(U.Path) = :thepath"+i);
            else sql.append("U.Path = :thepath"+i);
            params.put("thepath"+i, thefolder);
          }
        }
        sql.append(")");
      } else if (descendants) {
        sql.append(" AND U.Path LIKE :thepath");
        params.put("thepath", escapeForLike(Rules.URIEncodedPathToDBPath(thepath)) + "/%");
      } else {
        // for case insensitive text comparison
        if ("derby".equalsIgnoreCase(dbtype)) sql.append(" AND LCASE(U.ParentPath) = :theparentpath");
        else sql.append(" AND U.ParentPath = :theparentpath");
        params.put("theparentpath", thepath);
      }
      params.put("thescheme", scheme);
      params.put("thehost", host);
      params.put("theport", port);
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
    String path = Rules.URIEncodedPathToDBPath(subpath);
    // Build query and execute
    StringBuilder clause = new StringBuilder("this.groupURIs.contains(guri) && !this.path.startsWith(archivepath)");
    parameters.put("guri", parent);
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
    Query q = db.getPersistenceManager().newQuery(URI.class, clause.toString());
    q.declareParameters(paramsDecl.toString());
    return q;
  }

}
