package com.obvavik.db;
import com.obvavik.db.model.GroupForGroup;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.MemberForGroup;
import com.obvavik.db.model.MemberForGroupStatus;
import com.obvavik.db.model.Role;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.Query;

public final class DatabaseQuery {

  public static long profiling = 0L;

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

      if (subgroup) {
        clause.append(" LEFT OUTER JOIN ");
        clause.append("DGROUP_FOR_DGROUP").append(" GFG");
        clause.append(" ON ");
        clause.append("MFG.").append("GroupID");
        clause.append(" = ");
        clause.append("GFG.").append("MemberGroupID");
      }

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

    String mfg_member_join = "SELECT MFG.MemberForGroupID, M.Surname sname, M.FirstName fname, M.MemberID mid"
         + " FROM MEMBER_FOR_DGROUP MFG INNER JOIN MEMBER M ON MFG.MemberID = M.MemberID";
    String mgd_join = " LEFT OUTER JOIN MEMBER_GROUP_DETAILS D ON D.MemberGroupDetailsID = MFG.MemberGroupDetailsID";
    String gfg_join = " INNER JOIN DGROUP_FOR_DGROUP GFG ON GFG.MemberGroupID = MFG.GroupID";

    try {
      sql.append("SELECT * FROM (");

      // Users in group
      sql.append("(");
      sql.append(mfg_member_join);
      if (fields != null && !fields.isEmpty())
        sql.append(mgd_join);
      sql.append(" WHERE MFG.GroupID = " + groupid);

      sqlMemberDetails(username, firstname, surname, email, sql, params);
      sqlMemberGroupDetails(status, fields, sql, params);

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
        sqlMemberGroupDetails(MemberForGroupStatus.NORMAL, null, sql, params);

        if (role == null) {
          sql.append(")");   // any role (skip role fitlers)
        } else {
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
          sql.append(mfg_member_join);
          sql.append(gfg_join);

          sql.append(" WHERE GFG.GroupID = " + groupid);

          sqlMemberDetails(username, firstname, surname, email, sql, params);
          sqlMemberGroupDetails(MemberForGroupStatus.NORMAL, null, sql, params);

          sql.append(" AND GFG.RoleFlags IS NULL");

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

      sql.append(" ORDER BY sname, fname, mid");

      String dbtype = getDatabaseType();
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
      if (!includeDel) {
        clause += " && (this.editorFlags == null || this.editorFlags.indexOf(\"d\") == -1)";
      }

      Map<String, Object> params = new HashMap<String, Object>();
      params.put("gid", groupid);

      String paramsDeclaration = "Long gid";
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
      if (!includeDel)
        sql.append(" AND (MFG.EditorFlags IS NULL OR MFG.EditorFlags NOT LIKE '%d%')");
      sql.append(") UNION (");

      // Users in subgroups
      sql.append(mfg_member_join);
      sql.append(gfg_join);

      sql.append(" WHERE GFG.GroupID = " + groupid);
      sql.append(" AND (MFG.EditorFlags IS NULL OR MFG.EditorFlags NOT LIKE '%d%')");

      sql.append(")");

      sql.append(" ORDER BY sname, fname, mid");

      String dbtype = getDatabaseType();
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

}
