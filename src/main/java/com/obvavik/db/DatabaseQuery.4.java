package com.obvavik.db;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.MemberForGroup;
import com.obvavik.db.model.MemberGroupDetails;
import com.obvavik.db.model.XLink;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.Query;

public final class DatabaseQuery {

  public static long profiling = 0;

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
      q.setRange(0, 1);
      q.setOrdering("this.id ascending");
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
      StringBuilder clause = new StringBuilder("SELECT DISTINCT mfg.member FROM com.obvavik.db.model.MemberForGroup mfg");
      clause.append(" WHERE gfx.XLink.id == "+xlid+" && mfg.group.name != \"admin\"");
      clause.append(" && ((gfx.group.id == mfg.group.id && ");
      clause.append("(mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)) || ");
      clause.append("((SELECT COUNT(gfg.id) FROM com.obvavik.db.model.GroupForGroup gfg WHERE ");
      clause.append("  gfg.memberGroup.id == mfg.group.id && gfg.group.id == gfx.group.id");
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
      StringBuilder clause = new StringBuilder("SELECT DISTINCT mfg.member FROM com.obvavik.db.model.MemberForGroup mfg");
      clause.append(" WHERE gfx.XLink.id == "+xlid+" && mfg.group.name != \"admin\"");
      clause.append(" && ((gfx.group.id == mfg.group.id && mfg.notification == :notify && ");
      clause.append("(mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)) || ");
      // members assigned through another group
      // user in a group that contains the group that
      // is assigned to the resource
      clause.append("(mfg.notification == :notify && ");
      clause.append("(SELECT COUNT(gfg.id) FROM com.obvavik.db.model.GroupForGroup gfg WHERE");
      clause.append("  gfg.memberGroup.id == mfg.group.id && gfg.group.id == gfx.group.id && gfg.notification == null");
      clause.append(") > 0 && (mfg.editorFlags == null || mfg.editorFlags.indexOf('d') == -1)) || ");
      // member's group does not have notification level set, but groups
      // inside the member group inherit from it
      clause.append("((SELECT COUNT(gfg.id) FROM com.obvavik.db.model.GroupForGroup gfg WHERE ");
      clause.append("  gfg.memberGroup.id == mfg.group.id && gfg.group.id == gfx.group.id");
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
    if ("".equals(username) && "".equals(email) && "".equals(firstname) &&
        "".equals(surname) && "".equals(projectname)) {
      return Collections.emptyList();
    }
    String tolowercase = lowerCase();
    String queryString = "";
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
      q.declareParameters("java.lang.String theusername, java.lang.String theemail, java.lang.String thefirstname, " +
                     "java.lang.String thesurname");
      // optional project name for a sub-query
      if (projectname != null) {
        subq = db.getPersistenceManager()
          .newQuery(MemberForGroup.class, "(this.editorFlags == null || this.editorFlags.indexOf('n') == -1) && " +
                                    "(this.group.name.startsWith(projectnameesc) || this.group.name == projectname)");
        subq.declareImports("import java.lang.String");
        subq.declareParameters("java.lang.String projectname, java.lang.String projectnameesc");
        subq.setResult("this.member.id");
        Map<String, String> params = new HashMap<String, String>();
        params.put("projectname", projectname);
        params.put("projectnameesc", projectname);
        q.addSubquery(subq, "java.util.Collection memids", null, params);
        q.declareVariables("java.util.Collection memids");
        q.setFilter(queryString.length() == 0 ? "memids.contains(this.id)"
                                              : queryString + " && memids.contains(this.id)");
      }
      setPaging(q, page, pagesize);
      c = new ArrayList<Member>((Collection<Member>)q.executeWithArray(username == null? "" : username.toLowerCase(),
                                                           email == null? "" : email.toLowerCase(),
                                                           firstname == null? "" : firstname.toLowerCase(),
                                                           surname == null? "" : surname.toLowerCase()));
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
    if (("".equals(username) || username == null) && ("".equals(email) || email == null) &&
        ("".equals(firstname) || firstname == null) && ("".equals(surname) || surname == null)) {
      return Collections.emptyList();
    }
    String queryString = "";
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
      Map<String,String>parameters = new HashMap<String, String>();
      if (groups != null && !groups.isEmpty()) {
        clause.append("AND (G.Flags LIKE '%p%'");
        for (String gname : groups) {
          String unique = unique("groupname", gname);
          clause.append(" OR G.GroupName = :"+unique);
          parameters.put(unique, gname);
        }
        clause.append(')');
      }
      clause.append(" ORDER BY X.XLinkID ASC");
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

}
