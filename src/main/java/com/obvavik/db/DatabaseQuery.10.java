package com.obvavik.db;

import com.obvavik.common.util.Rules;
import com.obvavik.db.model.Discussion;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.Query;

/**
 * Class providing the low-level JDO queries for the database.
 *
 */
public final class DatabaseQuery {

  public static long profiling;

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
      String join = "mysql".equalsIgnoreCase(dbtype)? " STRAIGHT_JOIN" : " INNER JOIN";
      String includeURITable = paths == null || paths.isEmpty()? "" :
          join + " LOCATOR_FOR_XLINK LFX ON LFX.XLinkID = (CASE WHEN XFX1.ReplyID is NULL THEN Latest.XLinkID ELSE XFX1.ReplyToID END)" +
          join + " LOCATOR L ON L.LocatorID = LFX.LocatorID" +
          join + " URI U ON U.URIID = L.URIID";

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
          params.put(unique, "%label="+escapeForLike(label)+'|'+"%");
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
      // Ensure we get the latest (greatest) reply for a given discussion and group
      // -- Reply3 - 2nd test to ensure we only get the last comment of a thread
      // NOT (EXISTS x LATER COMMENTS)
      qs.append(" AND NOT EXISTS (SELECT 1 FROM XLINK Reply2"+
                "   INNER JOIN XLINK_FOR_XLINK XFX2 ON XFX2.ReplyID = Reply2.XLinkID"+
                "   INNER JOIN DGROUP_FOR_XLINK GF ON GF.XLinkID = XFX2.ReplyID"+
                "   INNER JOIN DGROUP G on G.GroupID = GF.GroupID"+
                "   WHERE (");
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
      String includeURITable = paths == null || paths.isEmpty()? "" :
          join + " LOCATOR_FOR_XLINK LFX ON LFX.XLinkID =" + (first? " Comment.XLinkID" : " (CASE WHEN XFX1.ReplyID is NULL THEN Comment.XLinkID ELSE XFX1.ReplyToID END)") +
          join + " LOCATOR L ON L.LocatorID = LFX.LocatorID" +
          join + " URI U ON U.URIID = L.URIID";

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
      if (archived) qs.append(" OR Comment.ContentRole = 'archive-Comment' OR Comment.ContentRole = 'archive-File Attachment'");
      qs.append(')');
      if (first && includeURITable.isEmpty())
        qs.append(" AND XFX1.ReplyID is NULL");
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

}
