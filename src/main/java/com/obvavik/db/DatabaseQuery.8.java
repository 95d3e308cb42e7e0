package com.obvavik.db;

import com.obvavik.common.properties.TemplateConstants;
import com.obvavik.common.util.Rules;
import com.obvavik.db.model.Discussion;
import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupForXLink;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;
import com.obvavik.db.util.Groups;
import com.obvavik.db.util.XLinks;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.Query;

public final class DatabaseQuery {

  /** Used for profiling. */
  public static long profiling = 0;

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
    String sql = "SELECT count(*) FROM DGROUP_FOR_URI WHERE URIID = "+uriid.toString();
    long ms = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql);
      List<Object> results = (List<Object>)q.execute();
      Object result = results.iterator().next();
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
      StringBuilder qs = new StringBuilder("SELECT DISTINCT X.XLinkID AS XLINKID FROM XLINK X");
      // Join on edition group
      qs.append(" LEFT OUTER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = X.XLinkID");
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
      qs.append("  AND ((X.ContentRole LIKE 'Documentation%' AND X.ContentTitle NOT LIKE 'Share %') OR ");
      qs.append("      (X.ContentRole LIKE 'XRef%' AND LFX1.Role LIKE 'xref-source%') OR");
      qs.append("      (X.ContentRole LIKE 'XRef%' AND LFX1.Role LIKE 'xref-link%' AND U2.Path LIKE :thepath))");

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
      qs.append("  AND ((X.ContentRole LIKE 'Documentation%' AND X.ContentTitle NOT LIKE 'Share %') OR ");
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
      if (includeOriginal)
        clause.append("  OR XL.ContentRole = 'Documentation-Original'");
      clause.append("  OR XL.ContentRole = 'Documentation-Hidden'");
      clause.append("  OR XL.ContentRole = 'Documentation-Deleted')");
      // Restrict statuses
      if (!includeAnyDraft) {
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
        clause.append(" AND XL.CreationDate <= :creationBeforeDate");
        params.put("creationBeforeDate", creationBefore);
      }
      if (statusChangedAfter != null) {
        clause.append(" AND (XL.StatusChangedDate IS NULL OR XL.StatusChangedDate >= :statusChangedAfterDate)");
        params.put("statusChangedAfterDate", statusChangedAfter);
      }
      query = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", clause.toString());
      Collection<Integer> results = (Collection<Integer>)query.executeWithMap(params);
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
      sql.append("  WHERE XL.ContentRole = 'Documentation-Structure'");
      sql.append("  AND L.Fragment = 'default'");
      sql.append("  AND U.URIID = ").append(uri.getId());
      sql.append("  AND GF.GroupID = "+group.getId());
      Map<String, Object> params = new HashMap<>();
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

}
