package com.obvavik.db;

import com.obvavik.common.properties.TemplateConstants;
import com.obvavik.common.util.Rules;
import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupForXLink;
import com.obvavik.db.model.Locator;
import com.obvavik.db.model.LocatorForXLink;
import com.obvavik.db.model.ReverseXRefs;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;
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
 * Contains useful queries for interrogating the database.
 */
public final class DatabaseQuery {

  /** Used for profiling queries. */
  public static long profiling;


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
      clause.append(" AND LFX.Role NOT LIKE 'xref-link%'");

      if (creationBefore != null) {
        clause.append(" AND XL.CreationDate <= :creationBefore");
        params.put("creationBefore", creationBefore);
      }
      if (statusChangedAfter != null) {
        clause.append(" AND (XL.StatusChangedDate IS NULL OR XL.StatusChangedDate >= :statusChangedAfter)");
        params.put("statusChangedAfter", statusChangedAfter);
      }
      if (creationBefore == null && statusChangedAfter == null) {
        clause.append(" AND XL.Status IS NULL");
      }

      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", clause.toString());
      // XLinkID -> fragment
      Collection<Object[]> results = (Collection<Object[]>)q.executeWithMap(params);

      Map<String, Collection<Long>> reverseXrefs = new HashMap<String, Collection<Long>>();
      for (Object[] result : results) {
        String frag = (String)result[1];
        Collection<Long> ids = reverseXrefs.get(frag);
        if (ids == null) {
          ids = new ArrayList<Long>();
          reverseXrefs.put(frag, ids);
        }
        ids.add(Long.valueOf(((Integer)result[0]).longValue()));
      }
      return reverseXrefs;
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
      if (creationBefore == null && statusChangedAfter == null) {
        clause.append("  AND (XL.Status IS NULL OR XL.Status != 'Documentation-Old')");
      }

      setPaging(clause, page, pagesize);
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", clause.toString());
      // XLinkID -> fragment
      Collection<Object[]> results = (Collection<Object[]>)q.executeWithMap(params);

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
        clause.append("  LFX2.Role = 'xref-link'");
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
      clause.append("  AND LFX.LocatorID = ").append(loc.getId());
      clause.append("  AND (");
      // only forward XRefs
      if (forward) {
        clause.append("  LFX2.Role = 'xref-link'");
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
      StringBuilder clause = new StringBuilder("this.locator.id == ").append(locid);
      if (croles_equals != null && croles_equals.length > 0) {
        StringBuilder sclause = new StringBuilder();
        for (int i = 0; i < croles_equals.length; i++) {
          if (i != 0) sclause.append(" || ");
          String cr = "cr" + i;
          sclause.append("this.XLink.contentRole == ").append(cr);
          paramsDeclaration.append(", java.lang.String ").append(cr);
          params.put(cr, croles_equals[i]);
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
      q1 = db.getPersistenceManager().newQuery(LocatorForXLink.class, clause.toString());
      q1.declareImports("import java.lang.Long");
      q1.declareParameters("java.lang.Long locid" + paramsDeclaration.toString());
      q1.setResult("MAX(this.XLink.id)");
      q2 = db.getPersistenceManager().newQuery(XLink.class, "this.id == maxid");
      q2.declareVariables("java.lang.Long maxid");
      if (subqueryParams.isEmpty()) {
        q2.addSubquery(q1, "java.lang.Long maxid", null);
      } else {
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
      if (beforeId != null) {
        sql += "X.XLinkID < " + beforeId;
      } else {
        sql += "(X.Status IS NULL OR X.Status != 'Documentation-Old')";
      }
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql);
      q.setClass(XLink.class);
      q.setUnique(true);
      XLink reply = (XLink)q.execute();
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

}
