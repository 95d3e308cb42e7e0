package com.obvavik.db;

import com.obvavik.db.model.Discussion;
import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupURI;
import com.obvavik.db.model.Locator;
import com.obvavik.db.model.LocatorForXLink;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;
import com.obvavik.db.util.GroupURIs;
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

/**
 * Query methods for URIs, groups, groups for xlinks, xlinks, xlinks for xlinks, members, locators, keywords for xlinks etc...
 */
public final class DatabaseQuery {

  public static long profiling;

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
      String clause0 = "this.locator.id == locid && "
          + "(this.XLink.status == null || this.XLink.status != \"Documentation-Draft\") && "
          + "this.XLink.accepted && this.XLink.contentRole.startsWith(\"Documentation\") && "
          + "this.XLink.groupsForXLink.contains(gfx) && gfx.group.id == groupid";
      q0 = db.getPersistenceManager().newQuery(LocatorForXLink.class, clause0);
      q0.declareImports("import java.lang.Long; import com.obvavik.db.model.GroupForXLink");
      q0.declareParameters("java.lang.Long locid, java.lang.Long groupid");
      q0.declareVariables("com.obvavik.db.model.GroupForXLink gfx");
      q0.setResult("MAX(" + "this.XLink.id)");
      Long lastedit = (Long) q0.executeWithMap(params0);

      // Find all the draft tasks beginning from that last edit (if any)
      Map<String, Object> params1 = new HashMap<String, Object>();
      params1.put("groupid", groupid);
      params1.put("locid", locid);
      params1.put("lastid", lastedit == null ? Long.valueOf(-1L) : lastedit);
      String clause1 = "this.locator.id == locid && "
          + "this.XLink.status == \"Documentation-Draft\" && "
          + "this.XLink.contentRole.startsWith(\"Documentation\") && "
          + "(this.XLink.id > lastid) && "
          + "this.XLink.groupsForXLink.contains(gfx2) && gfx2.group.id == groupid";
      String paramString1 = "java.lang.Long locid, java.lang.Long groupid, long lastid";
      if (memberid != null) {
        clause1 += (memberEquals ? "&& this.XLink.member.id == thememid"
            : "&& this.XLink.member.id != thememid");
        params1.put("thememid", memberid);
        paramString1 = paramString1 + ", java.lang.Long thememid";
      }
      q1 = db.getPersistenceManager().newQuery(LocatorForXLink.class, clause1);
      q1.declareImports("import java.lang.Long; import com.obvavik.db.model.GroupForXLink");
      q1.declareParameters(paramString1);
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
    if (createdafter != null) {
      String unique = unique("createdafter", createdafter.toString());
      qs.append(" AND Latest.CreationDate > :").append(unique);
      params.put(unique, createdafter);
    }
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
    setPaging(qs, page, pagesize);
    // Execute query
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", qs.toString());
      Collection<Discussion> discussions = new ArrayList<Discussion>();
      Collection<Object[]> results = (Collection<Object[]>) q.executeWithMap(params);
      for (Object[] result : results) {
        // The thread ID may come back as a Long or an Integer depending on the database
        long id = (result[0] instanceof Long) ? ((Long) result[0]) : (Integer) result[0];
        Discussion disc = new Discussion(Long.valueOf(id), null,
            Long.valueOf((Integer) result[1]), (Date) result[2], groups);
        discussions.add(disc);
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

}
