package com.obvavik.db;

import com.obvavik.common.properties.GlobalSettings;
import com.obvavik.common.properties.Settings;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DatabaseQuery {

  private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseQuery.class);

  public static long profiling;

  // ===========================================================================
  // Specific methods to get XLink
  // ===========================================================================

  /**
   * Returns the latest XLinks modified or created by all in the group in the time period in descending date order,
   * limited to the first page of results.
   *
   * @param db         Database
   * @param grpc       The names of the groups the XLinks belong to
   * @param from       The date after which the XLinks were modified or created - optional
   * @param to         The date before which the XLinks were modified or created - optional
   * @param includeRel The roles included
   * @param excludeRel The roles excluded
   * @param autogen    True to include the archived roles
   * @param authorid   the id of author for filtering
   * @param lastid     if greater than 0, only XLinks with a lower ID are returned
   * @param maxresults The maximum number of results
   * @return The list of the latest XLinks
   *
   * @throws QueryFailedException On any error
   */
  public static List<XLink> getLatestXLinksByCriteria(Database db, Collection<String> grpc, Date from, Date to, List<String> includeRel,
      List<String> excludeRel, boolean autogen, Long authorid, Long lastid, int maxresults) throws QueryFailedException {
    if (grpc == null || grpc.isEmpty()) return new ArrayList<>();
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT X.XLinkID as XLinkID, "
        + "(CASE WHEN X.ModifiedDate IS NULL THEN X.CreationDate ELSE X.ModifiedDate END) as Ordering FROM XLINK X ");
    String dbtype = getDatabaseType();
    String join = "mysql".equalsIgnoreCase(dbtype) ? "STRAIGHT_JOIN" : "INNER JOIN";
    sql.append("LEFT OUTER JOIN XLINK_FOR_XLINK XFX ON XFX.ReplyID = X.XLinkID ");
    sql.append(join).append(" LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = (CASE WHEN XFX.ReplyID IS NULL THEN X.XLinkID ELSE XFX.ReplyToID END) ");
    sql.append(join).append(" LOCATOR L ON L.LocatorID = LFX.LocatorID ");
    sql.append(join).append(" URI U ON U.URIID = L.URIID ");
    if (grpc != null && !grpc.isEmpty()) {
      sql.append("INNER JOIN DGROUP_FOR_XLINK GX ON X.XLinkID = GX.XLinkID ");
      sql.append("INNER JOIN DGROUP G ON GX.GroupID = G.GroupID ");
    }
    if (authorid != null && authorid > 0L) {
      sql.append("INNER JOIN MEMBER M ON X.MemberID = M.MemberID ");
    }
    sql.append("WHERE X.Accepted = TRUE AND LOCATE(U.Path,  '/com.obvavik.general/') = 0 ");
    Map<String, Object> params = new HashMap<>();
    if (lastid != null && lastid > 0L)
      sql.append("AND X.XLinkID < ").append(lastid).append(' ');
    if (grpc != null && !grpc.isEmpty()) {
      StringBuilder grpClause = new StringBuilder();
      for (String name : grpc) {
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
        orClause.append(inc.endsWith("%") ? " LIKE :" : " = :" ).append(unique);
        params.put(unique, inc);
        if (autogen) {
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
    if (!autogen) {
      sql.append("AND SUBSTRING(X.ContentRole, 1, 8) != 'archive-' ");
      sql.append("AND X.ContentRole != 'Archive' ");
    }
    if (authorid != null && authorid > 0L) {
      sql.append("AND M.MemberID = ").append(authorid).append(' ');
    }
    sql.append(" ORDER BY Ordering DESC");
    setPaging(sql, 1, maxresults);
    Query q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql.toString());
    q.setClass(XLink.class);
    return new ArrayList(((List)q.executeWithMap(params)));
  }

  /**
   * @return The XRefs for that uri
   *         sorted by ascending XLink ID
   *
   * @throws QueryFailedException If the query fails
   */
  public static List<XLink> getXRefsByGroupsURIContentRoleStatusCreatedStatusChanged(Database db, Collection<String>grpc, com.obvavik.db.model.URI uri, boolean forward, Collection<String>inc, Collection<String>exc, String notstatus, Date before, Date after, int page, int pagesize) throws QueryFailedException {
    if (grpc == null || grpc.isEmpty()) return new ArrayList<>();
    long now = System.currentTimeMillis();
    Query q = null;
    Query q2 = null;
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
      for (String gp : grpc) {
        if (!first)
          qs.append(" OR ");
        String unique = unique("group", gp);
        qs.append("G.GroupName = :").append(unique);
        params.put(unique, gp);
        first = false;
      }
      qs.append(')');
      qs.append("  AND LFX.Role ").append(forward ? "" : "NOT ").append("LIKE \"xref-source%\"");
      if (forward) {
        if (inc != null && !inc.isEmpty()) {
          qs.append("  AND (");
          boolean first1 = true;
          for (String type : inc) {
            if (!first1)
              qs.append(" OR ");
            String unique = unique("ifl", type);
            qs.append("LFX.Label = :").append(unique);
            params.put(unique, type);
            first1 = false;
          }
          qs.append(")");
        }
        if (exc != null && !exc.isEmpty()) {
          for (String type : exc) {
            String unique = unique("efl", type);
            qs.append(" AND LFX.Label != :").append(unique);
            params.put(unique, type);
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
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);
      if (page > 0) {
        setPaging(q, page, pagesize);
      }
      return new ArrayList(((Collection)q.executeWithMap(params)));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)  q.closeAll();
      if (q2 != null) q2.closeAll();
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
   * @param URIID The ID of the URI the XLinks reference
   * @param eventTypes The list of type of events to include
   * @param fromDate The date after which {@link XLink} are returned (exclusive) or null
   * @param toDate The date before which {@link XLink} are returned (exclusive) or null
   * @return The possibly empty list of {@link XLink} objects matching the constraints provided, sorted with latest first
   *
   * @throws QueryFailedException If query errors
   */
  public static List<XLink> getXLinksByURIHistory(Database db, int page, int pagesize, String groupName, Long URIID, List<String> eventTypes,
      Date fromDate, Date toDate)
          throws QueryFailedException {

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
      where_qs.append(" AND U.URIID = ").append(URIID);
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

      //Union different queries    
      StringBuilder qs = new StringBuilder();
      qs.append("SELECT * FROM (");
      
      //Create queries
      boolean hasModification = eventTypes.contains("modification");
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
        qs.append(" AND (LFX.Role IS NULL OR (Comment.ContentRole != 'Comment' AND Comment.ContentRole != 'File Attachment'))");
        qs.append(")");

      }
      qs.append(" ORDER BY XLinkID DESC");
      setPaging(qs, page, pagesize);
      qs.append(") x");
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      q.setClass(XLink.class);
      return new ArrayList((Collection) q.executeWithMap(params));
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
    String dbtype = getDatabaseType();
    pagesize = getMaxPageSize(pagesize);
    if (page < 1) page = 1;
    int skip = pagesize * (page - 1);
    pagesize += plusone ? 1 : 0;
    if ("mysql".equalsIgnoreCase(dbtype)) {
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
    int max = 10000;
    String m = GlobalSettings.get("maxPageSize");
    try {
      if (m != null)
        max = Integer.parseInt(m);
    } catch (NumberFormatException ex) {
      LOGGER.error("Global.properties maxPageSize invalid:{}", m);
    }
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
    if (v == null) return prefix + '0';
    int hash = v.hashCode();
    return prefix + Math.abs(hash == Integer.MIN_VALUE ? 0 : hash);
  }

  /**
   * Returns the type of database being used, as configured in the settings.
   *
   * @return The database type
   */
  private static String getDatabaseType() {
    return Settings.get("database", "DatabaseType");
  }
}
