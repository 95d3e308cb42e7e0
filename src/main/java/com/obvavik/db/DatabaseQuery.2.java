package com.obvavik.db;
import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupForXLink;
import com.obvavik.db.model.GroupURI;
import com.obvavik.db.model.GroupURIForGroup;
import com.obvavik.db.model.Host;
import com.obvavik.db.model.HostAlias;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.URI;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static query helpers that fetch members, groups, group URIs, hosts and host aliases
 * from the database.
 */
public final class DatabaseQuery {

  private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseQuery.class);

  public static long profiling = 0;

  public static Collection<Member> getAllMembersCol(Database db)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<Member> all = null;
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Member.class);
      all = new ArrayList<Member>((Collection<Member>)q.execute());
      return all;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getAllMembersCol", before);
    }
  }

  public static void executeSQLQuery(Database db, String sql, PrintWriter out)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<Object> result = null;
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL", sql);
      result = (Collection<Object>)q.execute();
      out.println("Found " + result.size() + " result" + (result.size() == 1 ? "" : "s") + ":");
      for (Object object : result) {
        if (object instanceof Object[]) {
          Object[] objs = (Object[])object;
          for (int i = 0; i < objs.length; i++) {
            if (i != 0)
              out.print(","); 
            out.print(objs[i]);
          } 
        } else if (object instanceof String || object instanceof Long) {
          out.print(object);
        } else {
          out.print("Unknown class for result: " + object.getClass());
        } 
        out.println();
      } 
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll(); 
      q = null;
      profiling("executeSQLQuery " + sql, before);
    } 
  }

  public static Collection<Member> getAllMembersListAlpha(Database db, int page, int pagesize)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Collection<Member> all = null;
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Member.class);
      q.setOrdering("surname ascending");
      setPaging(q, page, pagesize);
      all = new ArrayList<Member>((Collection<Member>)q.execute());
      return all;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getAllMembersListAlpha", before);
    }
  }

  public static Group getGroupById(Database db, Long id)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, "id == theid");
      q.declareImports("import java.lang.Long");
      q.declareParameters("java.lang.Long theid");
      q.setUnique(true);
      Group group = (Group)q.execute(id);
      return group;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupById", before);
    }
  }

  public static Collection<Group> getAllNonArchivedProjects(Database db) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, 
          "flags.indexOf(\"f\") != -1 && flags.indexOf(\"d\") == -1 && this.name != 'member' && !this.name.startsWith('member-') && !this.name.startsWith('archive-member-')");
      return new ArrayList<Group>((Collection<Group>)q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getAllNonArchivedProjects", before);
    } 
  }

  public static Collection<Group> getAllProjects(Database db) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, 
          "flags.indexOf(\"f\") != -1 && this.name != 'member' && !this.name.startsWith('member-') && !this.name.startsWith('archive-member-')");
      return new ArrayList<Group>((Collection<Group>)q.execute());
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getAllProjects", before);
    } 
  }

  public static Group getGroupByName(Database db, String name)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, "this.name == thename");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      q.setUnique(true);
      Group group = (Group)q.execute(name);
      return group;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupByName", before);
    } 
  }

  public static Collection<Group> getGroupsByNameStartsWith(Database db, String prefix)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, "name.startsWith(thename)");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      return new ArrayList<Group>((Collection<Group>)q.execute(prefix));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupsByNameStartsWith", before);
    } 
  }

  public static Collection<Group> getGroupsByControlGroupNameCol(Database db, String groupname, boolean includeArchived)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      String clause = !includeArchived ? " && (flags == null || flags.indexOf('d') == -1)" : "";
      q = db.getPersistenceManager().newQuery(Group.class, "controlGroupName == thename" + clause);
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      Collection<Group> groups = (Collection<Group>)q.execute(groupname);
      return new ArrayList<Group>(groups);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupsByControlGroupNameCol", before);
    }
  }

  public static Collection<Group> getGroupsByOwnerColAlpha(Database db, String owner)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, "owner == thename && this.name != 'member' && !this.name.startsWith('member-') && !this.name.startsWith('archive-member-')");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      q.setOrdering("name ascending");
      Collection<Group> groups = (Collection<Group>)q.execute(owner);
      return new ArrayList<Group>(groups);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupsByOwnerColAlpha", before);
    }
  }

  public static Collection<Group> getGroupsByOwnerDirectoryNonArchivedCol(Database db, String ownerDir)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Group.class, "this.ownerDirectory == thename && this.name != 'member' && !this.name.startsWith('member-') && (flags == null || flags.indexOf(\"d\") == -1)");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      Collection<Group> groups = (Collection<Group>)q.execute(ownerDir);
      return new ArrayList<Group>(groups);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupsByOwnerDirectoryCol", before);
    }
  }

  public static Collection<GroupURIForGroup> getGroupURIForGroupsByURI(Database db, URI uri)
    throws QueryFailedException {
    PSQuery<GroupURIForGroup> query = new PSQuery<GroupURIForGroup>(GroupURIForGroup.class, db);
    query.addClause("guris.contains(this.groupURI)");
    query.addParameter("java.util.Collection guris", uri.getGroupURIsCol());
    query.setResult("DISTINCT this");
    return query.execute();
  }
  
  public static Collection<GroupURI> getGroupURIsByURIGroup(Database db, URI uri, Group group)
    throws QueryFailedException {
    PSQuery<GroupURI> query = new PSQuery<GroupURI>(GroupURIForGroup.class, db);
    query.addClause("guris.contains(this.groupURI) && this.group.id == groupid");
    query.addParameter("java.util.Collection guris", uri.getGroupURIsCol());
    query.addParameter("Long groupid", group.getId());
    query.setResult("DISTINCT this.groupURI");
    return query.execute();
  }

  public static Collection<Group> getGroupsByURIIdCol(Database db, Long uriid)
    throws QueryFailedException {
    return queryGroupsByURIIdCol(db, getURIById(db, uriid)).execute();
  }

    public static PSQuery<Group> queryGroupsByURIIdCol(Database db, URI uri) {
      PSQuery<Group> query = new PSQuery<Group>(GroupURIForGroup.class, db);
      query.addClause("guris.contains(this.groupURI)");
      query.addParameter("java.util.Collection guris", uri.getGroupURIsCol());
      query.setResult("DISTINCT this.group");
      query.setOrdering("this.group.id ascending");
      return query;
    }

  public static Collection<Group> getGroupsByGroupURIIdCol(Database db, Long groupuriid)
    throws QueryFailedException {
    return queryGroupsByGroupURIIdCol(db, groupuriid).execute();
  }

  public static PSQuery<Group> queryGroupsByGroupURIIdCol(Database db, Long groupuriid) {
    PSQuery<Group> query = new PSQuery<Group>(GroupURIForGroup.class, db);
    query.addClause("this.groupURI.id == guid");
    query.addParameter("Long guid", groupuriid);
    query.setResult("DISTINCT this.group");
    query.setOrdering("this.group.id ascending");
    return query;
  }

  public static Collection<Group> getGroupsByURIIdColNameNotEquals(Database db, Long uriid,
          String[] names) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q1 = null, q2 = null;
    try {
      URI uri = getURIById(db, uriid);
      Collection<GroupURI> guris = uri == null? null : uri.getGroupURIsCol();
      if (guris == null || guris.isEmpty())
        return Collections.emptyList();
      StringBuilder clause = new StringBuilder("guris.contains(this.groupURI)");
      StringBuilder paramsDeclaration = new StringBuilder("java.util.Collection guris");
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("guris", guris);
      if (names != null) {
        for (String name : names) {
          String unique = unique("name", name);
          clause.append("&& this.group.name != ").append(unique);
          paramsDeclaration.append(", java.lang.String " + unique);
          params.put(unique, name);
        }
      }
      q1 = db.getPersistenceManager().newQuery(GroupURIForGroup.class, clause.toString());
      q1.declareParameters(paramsDeclaration.toString());
      q1.setResult("DISTINCT this.group");
      q1.setOrdering("this.id ascending");
      return new ArrayList<Group>((Collection<Group>)q1.executeWithMap(params));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q1 != null)
        q1.closeAll();
      if (q2 != null)
        q2.closeAll();
      q1 = q2 = null;
      profiling("getGroupsByURIIdCol", before);
    }
  }

  public static Collection<GroupForXLink> getGroupForXLinksByGroup(Database db, Group gp)
          throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupForXLink.class, "this.group.id == gid");
      q.declareImports("import java.lang.Long");
      q.declareParameters("java.lang.Long gid");
      return new ArrayList<GroupForXLink>((Collection<GroupForXLink>)q.execute(gp.getId()));
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupForXLinksByGroup", before);
    }
  }

  public static GroupURI getGroupURIById(Database db, Long id)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupURI.class, "id == theid");
      q.declareImports("import java.lang.Long");
      q.declareParameters("java.lang.Long theid");
      q.setUnique(true);
      GroupURI uri = (GroupURI)q.execute(id);
      return uri;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupURIById", before);
    }
  }

  public static GroupURI getGroupURIBySchemeHostPortPath(Database db, String scheme, String host, Integer port, String path)
          throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupURI.class, "scheme == thescheme && port == theport && path == thepath && host.name == thehost");
      q.declareImports("import java.lang.String; import java.lang.Integer");
      q.declareParameters("java.lang.String thescheme, java.lang.Integer theport, java.lang.String thepath, java.lang.String thehost");
      q.setUnique(true);
      GroupURI uri = (GroupURI)q.executeWithArray(new Object[] { scheme, port, path.toLowerCase(), host });
      return uri;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupURIBySchemeHostPortPath", before);
    }
  }
  
  public static GroupURI getGeneralDiscussionGroupURI(Database db, Group group)
          throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupURIForGroup.class, "this.groupURI.path.indexOf(path) > 1 && this.group.id == groupid");
      q.declareParameters("String path, Long groupid");
      q.setResult("this.groupURI");
      q.setUnique(true);
      GroupURI uri = (GroupURI)q.executeWithArray(new Object[] { "/com.obvavik.general/"+group.getId(), group.getId() });
      return uri;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupURIBySchemeHostPortPath", before);
    }
  }

  public static GroupURIForGroup getGroupURIForGroupByGroupURI(Database db, GroupURI guri, Group group)
          throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(GroupURIForGroup.class, "this.groupURI.id == guriid && this.group.id == groupid");
      q.declareParameters("Long guriid, Long groupid");
      q.setUnique(true);
      GroupURIForGroup gug = (GroupURIForGroup)q.executeWithArray(new Object[] { guri.getId(), group.getId() });
      return gug;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupURIForGroupByGroupURI", before);
    }
  }

  public static void logDatabaseException(Throwable ex) {
    LOGGER.error(ex.getMessage()+(ex.getCause() != null? ": "+ex.getCause().getMessage() : ""), ex);
  }
  
  public static Collection<GroupURI> getGroupURIsBySchemeHostPortSubpathCol(Database db, 
      String scheme, String host, Integer port, String subpath)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery("javax.jdo.query.SQL",
              "SELECT GURI.GroupURIID AS GROUPURIID " +
              "FROM DGROUPURI GURI " +
              "INNER JOIN HOST H ON GURI.HostID = H.HostID " +
              "WHERE H.Name = :thehost AND GURI.Port = :theport AND GURI.Scheme = :thescheme " +
              "AND GURI.path like :thepath");
      String path = subpath.endsWith("/")? subpath+"%" : subpath+"/%";
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("thescheme", scheme);
      params.put("theport", port);
      params.put("thepath", path);
      params.put("thehost", host);
      q.setClass(GroupURI.class);
      Collection<GroupURI> uris = (Collection<GroupURI>)q.executeWithMap(params);
      return new ArrayList<GroupURI>(uris);
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getGroupURIsBySchemeHostPortSubpathCol", before);
    }
  }

  public static Host getHostByName(Database db, String name) throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Host.class, "name == thename");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      Collection<Host> hosts = (Collection<Host>)q.execute(name);
      if (hosts == null || hosts.isEmpty())
        return null;
      return hosts.iterator().next();
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getHostByName", before);
    }
  }

  public static HostAlias getHostAliasByName(Database db, String name)
      throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(HostAlias.class, "name == thename");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String thename");
      q.setUnique(true);
      HostAlias alias = (HostAlias)q.execute(name);
      return alias;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getHostAliasByName", before);
    }
  }

  public static Member getMemberByEmail(Database db, String email)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      q = db.getPersistenceManager().newQuery(Member.class, "email == theemail");
      q.declareImports("import java.lang.String");
      q.declareParameters("java.lang.String theemail");
      q.setUnique(true);
      Member member = (Member)q.execute(email);
      return member;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getMemberByEmail", before);
    }
  }

  public static Member getMemberByFullNameEmail(Database db, String fullname, String email)
        throws QueryFailedException {
    long before = System.currentTimeMillis();
    Query q = null;
    try {
      Member mem = null;
      if (fullname != null && fullname.indexOf(" ") != -1) {
        int i = fullname.indexOf(" ");
        String firstname = fullname.substring(0, i);
        String surname = fullname.substring(i + 1);
        q = db.getPersistenceManager().newQuery(Member.class, "firstName == thefirstname && surname == thesurname && email == theemail");
        q.declareImports("import java.lang.String");
        q.declareParameters("java.lang.String thefirstname, java.lang.String thesurname, java.lang.String theemail");
        q.setUnique(true);
        mem = (Member)q.execute(firstname, surname, email);
      } 
      return mem;
    } catch (JDOException ex) {
      logDatabaseException(ex);
      throw new QueryFailedException(ex.getMessage());
    } finally {
      if (q != null)
        q.closeAll();
      q = null;
      profiling("getMemberByFullNameEmail", before);
    } 
  }

}
