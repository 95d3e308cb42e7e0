package com.obvavik.db;

import com.obvavik.common.util.Rules;
import com.obvavik.db.model.DBObject;
import com.obvavik.db.model.GroupURI;
import com.obvavik.db.model.MemberForGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A collection of predicates we use frequently
 * Compared to the files in {@link com.obvavik.db.model}, this collects all the predicates in one place
 * Although this means we lose some of the context and may make the code less obvious
 */
public final class Predicates {

  /**
   * This class only holds static factories.
   */
  private Predicates() { }

  /**
   * This is the shared ordering for ascending id. Several group predicates use it.
   */
  private final static String ORDER_BY_ID = "this.id ascending";

  static public Predicate predicateURIsByGroups(Database db, Collection<String> groups) {
    // first build a query that returns the ids of all GroupURIs fulfilling the group criteria
    PSQuery<DBObject> subq = new PSQuery<>(GroupURI.class, "this.groups.contains(grp) && (grp.name == 'public' || groupnames.contains(grp.name))", new Predicate(db));
    subq.addParameter("java.util.Collection groupnames", groups);
    subq.addVariable("com.obvavik.db.model.Group grp");
    subq.setResult("this.id");
    // we now add the filtered groupuris to our overall query
    Predicate pred = new Predicate(db);
    pred.setClause("guriids.contains(aguri.id) && this.groupURIs.contains(aguri)");
    // The subquery's id list is bound to guriids. The outer clause then keeps objects linked to
    // one of those GroupURIs.
    pred.addSubQuery(subq, "java.util.Collection guriids");
    pred.addVariable("com.obvavik.db.model.GroupURI aguri");
    // The outer predicate also declares groupnames, the parameter used inside the subquery clause.
    pred.addParam("java.util.Collection groupnames", groups);
    // DISTINCT is needed because an object linked to several matching GroupURIs would otherwise
    // appear once per match.
    pred.setResult("DISTINCT this");

    return pred;
  } /* end of predicateURIsByGroups() */

  static public Predicate predicateGroupsByGroups(Database db, Collection<String> groups) {
    // A null collection becomes empty, so the contains test matches no group.
    if (groups == null) groups = Collections.emptyList();
    Predicate p = new Predicate(db);
    String unique = unique("groups", groups);
    p.setClause(unique+".contains(this.name)");
    p.addParam("java.util.Collection "+unique, groups);
    return p;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateGroupsByNameContains(Database db, String contains, boolean doesContain) {
    Predicate p = new Predicate(db);
    String unique = unique("namecontains", contains);
    // With doesContain true, the text becomes "!= -1"; otherwise it becomes "== -1".
    p.setClause("this.name.indexOf("+unique+") "+(doesContain?"!":"=")+"= -1");
    p.addParam("java.lang.String "+unique, contains);
    return p;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateGroupsByFlagContains(Database db, String contains, boolean doesContain) {
    Predicate p = new Predicate(db);
    String unique = unique("flag", contains);
    if (doesContain) {
      p.setClause("this.flags.indexOf("+unique+") != -1");
    } else {
      // A null flags field counts as not containing the flag.
      p.setClause("this.flags == null || this.flags.indexOf("+unique+") == -1");
    }
    p.addParam("java.lang.String "+unique, contains);
    return p;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateGroupsByNameStartsWith(Database db, String start) {
    Predicate p = new Predicate(db);
    String unique = unique("start", start);
    p.setClause("this.name.startsWith("+unique+')');
    p.addParam("java.lang.String "+unique, start);
    return p;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateMemberByUsername(Database db, String username) {
    Predicate p = new Predicate(db);
    String unique = unique("username", username);
    p.setClause("this.username == "+unique);
    p.addParam("java.lang.String "+unique, username);
    return p;
  }

  /**
   * Returns the predicate to get the MemberForGroups for a collection of group names
   *
   * @param db      The database object, must not be null
   * @param groups  The groups, may be null
   *
   * @return The predicate
   */
  static public Predicate predicateMemberForGroupByGroups(Database db, Collection<String> groups) {
    Predicate p = new Predicate(db);
    // With null or empty groups no clause is set. Otherwise each name gets its own parameter, and
    // the names are ORed against the group name.
    if (groups !=  null && !groups.isEmpty()) {
      StringBuilder clause = new StringBuilder();
      boolean first = true;
      for (String gn : groups) {
        String unique = unique("gns", gn);
        p.addParam("String "+unique, gn);
        if (!first) clause.append(" || ");
        clause.append(unique+" == this.group.name");
        first = false;
      }
      p.setClause(clause.toString());
    }
    return p;
  }

  static public Predicate predicateGroupsForXLinkByGroups(Database db, Collection<String> groups) {
    if (groups == null) groups = Collections.emptyList();
   Predicate p = new Predicate(db);
   String unique = unique("gns", groups);
   // Groups flagged 'p' match whatever names are passed. A null collection is replaced by an empty
   // one, leaving only those groups.
   p.setClause(unique+".contains(this.group.name) || this.group.flags.indexOf('p') != -1");
   p.addParam("java.util.Collection "+unique, groups);
   return p;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinksByHistory(Database db, int history) {
    Predicate p = new Predicate(db);
    // A history of zero or less gives a predicate with no clause, meaning no date restriction.
    if (history <= 0) return p;
    Date after = new Date();
    long dayInMillis = 24 * 60 * 60 * 1000;
    // history is an int but dayInMillis is a long, so the product is computed in long. For
    // example, history 7 gives 7 * 86,400,000 = 604,800,000 ms before now.
    after.setTime(System.currentTimeMillis() - history * dayInMillis);
    String unique = unique("after", after.getTime());
    p.addParam("java.util.Date "+unique, after);
    // When modifiedDate is null, the creation date is used instead.
    p.setClause("(this.modifiedDate > "+unique+" || (this.modifiedDate == null && this.date > "+unique+"))");
    return p;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinksLabelled(Database db, boolean mustBeLabelled) {
    Predicate p = new Predicate(db);
    if (!mustBeLabelled) return p;
    p.setClause("(this.properties.startsWith('label=') || this.properties.indexOf('|label=') != -1)");
    return p;
  }


  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinksByCreatedByOrModifiedBy(Database db, Long memberid) {
    Predicate p = new Predicate(db);
    // A null id, zero or a negative id gives no clause. The same parameter is compared with both
    // the creator and the modifier.
    if (memberid == null || memberid <= 0L) return p;
    String unique = unique("mid", memberid.longValue());
    p.setClause("(this.member.id == "+unique+" || this.modifiedBy.id == "+unique+')');
    p.addParam("java.lang.Long "+unique, memberid);
    return p;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinksByCompareId(Database db, boolean biggerThan, Long xlinkid) {
    Predicate p = new Predicate(db);
    // A null or non-positive id gives no clause. biggerThan selects "> " or "< ".
    if (xlinkid == null || xlinkid <= 0L) return p;
    String unique = unique("mid", xlinkid.longValue());
    p.setClause("this.id "+(biggerThan? "> " : "< ")+unique);
    p.addParam("java.lang.Long "+unique, xlinkid);
    return p;
  }

  static public Predicate predicateOrderBy(Database db, String orderBy) {
    Predicate p = new Predicate(db);
    // orderBy is pasted into the ordering text after "this." as it is, and is not bound as a
    // parameter.
    p.setOrdering("this."+orderBy);
    return p;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateLocatorForXLinksByContentTitle(Database db, String title, boolean equals) {
    Predicate pred = new Predicate(db);
    if (title == null) return pred;
    String unique = unique("title", title);
    pred.setClause("this.XLink.contentTitle"+(equals ? " == " : " != ")+unique);
    pred.addParam("java.lang.String "+unique, title);
    return pred;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinksByContentTitle(Database db, String title, boolean equals) {
    Predicate pred = new Predicate(db);
    if (title == null) return pred;
    String unique = unique("title", title);
    pred.setClause("this.contentTitle"+(equals ? " == " : " != ")+unique);
    pred.addParam("java.lang.String "+unique, title);
    return pred;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinksByAssignedTo(Database db, Long memberid) {
    Predicate pred = new Predicate(db);
    if (memberid == null) return pred;
    String unique = unique("memberid", memberid.longValue());
    pred.setClause("this.assignedTo.id == "+unique);
    pred.addParam("java.lang.Long "+unique, memberid);
    return pred;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinksByContentRole(Database db, String[] includeRoles, String[] excludeRoles) {
    return predicateXLinksByContentRoleDates(db, includeRoles, excludeRoles, null, null);
  }

  /**
   * The clause is built as (any include role) && (null role or no exclude role) && date before &&
   * date after. Each part is left out when its argument is null.
   */
  static public Predicate predicateXLinksByContentRoleDates(Database db, String[] includeRoles, String[] excludeRoles, Date before, Date after) {
    Predicate pred = new Predicate(db);
    String clause = "";
    if (includeRoles != null) {
      clause += "(";
      for (int i = 0; i < includeRoles.length; i++) {
        if (i != 0) clause += " || ";
        String unique = unique("inc", includeRoles, i);
        if (includeRoles[i].endsWith("%")) {
          clause += "this.contentRole.startsWith("+unique+')';
        } else {
          clause += "this.contentRole == "+unique;
        }
        // replaceFirst("%$", "") strips only one trailing '%'. "Doc%" becomes "Doc" for
        // startsWith, and "Doc%%" becomes "Doc%".
        pred.addParam("java.lang.String "+unique, includeRoles[i].replaceFirst("%$", ""));
      }
      clause += ")";
    }
    if (excludeRoles != null) {
      if (clause.length() > 0) clause += " && ";
      // Objects with a null contentRole pass the exclude part, because the null test comes before
      // the startsWith and != tests.
      clause += "(this.contentRole == null || (";
      for (int i = 0; i < excludeRoles.length; i++) {
        if (i > 0) clause += " && ";
        String unique = unique("exc", excludeRoles, i);
        if (excludeRoles[i].endsWith("%")) {
          clause += "!this.contentRole.startsWith("+unique+')';
        } else {
          clause += "this.contentRole != "+unique;
        }
        pred.addParam("java.lang.String "+unique, excludeRoles[i].replaceFirst("%$", ""));
      }
      clause += "))";
    }
    if (before != null) {
      String unique = unique("before", before.getTime());
      if (clause.length() > 0) clause += " && ";
      clause += "this.date < "+unique;
      pred.addParam("java.util.Date "+unique, before);
    }

    if (after != null) {
      String unique = unique("after", after.getTime());
      if (clause.length() > 0) clause += " && ";
      clause += "this.date > "+unique;
      pred.addParam("java.util.Date "+unique, after);
    }
    // With no criteria at all, the predicate is returned without a clause.
    if (clause.length() == 0) return pred;
    pred.setClause(clause);
    return pred;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinksByGroupContentRoleDates(Database db, Long groupid, String[] includeRoles, String[] excludeRoles, Date before, Date after) {
    // groupid is unboxed, so it must not be null. The clause always starts with the group
    // condition, which is why every later part is prefixed with " && " unconditionally.
    Predicate pred = new Predicate(db);
    String unique = unique("groupid", groupid.longValue());
    String clause = "this.groupsForXLink.contains(gfx) && gfx.group.id == "+unique;
    pred.addVariable("com.obvavik.db.model.GroupForXLink gfx");
    pred.addParam("java.lang.Long "+unique, groupid);

    if (includeRoles != null) {
      clause += " && (";
      for (int i = 0; i < includeRoles.length; i++) {
        if (i != 0) clause += " || ";
        unique = unique("inc", includeRoles, i);
        if (includeRoles[i].endsWith("%")) {
          clause += "this.contentRole.startsWith("+unique+')';
        } else {
          clause += "this.contentRole == "+unique;
        }
        pred.addParam("java.lang.String "+unique, includeRoles[i].replaceFirst("%$", ""));
      }
      clause += ")";
    }
    if (excludeRoles != null) {
      clause += " && (this.contentRole == null || (";
      for (int i = 0; i < excludeRoles.length; i++) {
        if (i > 0) clause += " && ";
        unique = unique("exc", excludeRoles, i);
        if (excludeRoles[i].endsWith("%")) {
          clause += "!this.contentRole.startsWith("+unique+')';
        } else {
          clause += "this.contentRole != "+unique;
        }
        pred.addParam("java.lang.String "+unique, excludeRoles[i].replaceFirst("%$", ""));
      }
      clause += "))";
    }

    if (before != null) {
      unique = unique("before", before.getTime());
      clause += " && this.date < "+unique;
      pred.addParam("java.util.Date "+unique, before);
    }

    if (after != null) {
      unique = unique("after", after.getTime());
      clause += " && this.date > "+unique;
      pred.addParam("java.util.Date "+unique, after);
    }

    pred.setClause(clause);
    return pred;
  }


  /**
   * works only when executed on an XLink
   *
   * @param db The database
   *
   * @return The predicate
   *
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinksAcceptedNotArchivedOrdered(Database db) {
    Predicate pred = new Predicate(db);
    // Only accepted XLinks are kept, minus those with role 'Archive' or a role starting with
    // 'archive-'.
    pred.setClause("this.accepted && !this.contentRole.startsWith('archive-') && this.contentRole != 'Archive'");
    pred.setOrdering(ORDER_BY_ID);
    return pred;
  }

  /**
   * Predicate for XLinks for given statuses. This is a status don't want predicate: it starts out with all,
   * and removes any status specified in the exclude list, and then make them fulfill at least one include status.
   *
   * @param db             The database
   * @param includeStatuses  statuses to NOT exclude
   * @param excludeStatuses  statuses to exclude
   *
   * @return The predicate
   *
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinksByStatus(Database db, String[] includeStatuses, String[] excludeStatuses) {
    Predicate pred = new Predicate(db);

    String clause = "";
    // An array holding just one empty string is treated like null, so it adds no status condition.
    if (includeStatuses != null && (includeStatuses.length != 1 || includeStatuses[0].length() != 0)) {
      clause += "(";
      for (int i = 0; i < includeStatuses.length; i++) {
        if (i != 0) clause += " || ";
        String unique = unique("inc", includeStatuses, i);
        if (includeStatuses[i].endsWith("%")) {
          clause += "this.status.startsWith("+unique+')';
        } else {
          clause += "this.status == "+unique;
        }
        pred.addParam("java.lang.String "+unique, includeStatuses[i].replaceFirst("%$", ""));
      }
      clause += ")";
    }
    if (excludeStatuses != null && (excludeStatuses.length != 1 || excludeStatuses[0].length() != 0)) {
      if (clause.length() > 0) clause += " && ";
      // Null statuses pass the exclude part. Only non-null statuses are tested against the list.
      clause += "(this.status == null || (";
      for (int i = 0; i < excludeStatuses.length; i++) {
        String unique = unique("exc", excludeStatuses, i);
        if (i > 0) clause += " && ";
        if (excludeStatuses[i].endsWith("%")) {
          clause += "!this.status.startsWith("+unique+')';
        } else {
          clause += "this.status != "+unique;
        }
        pred.addParam("java.lang.String "+unique, excludeStatuses[i].replaceFirst("%$", ""));
      }
      clause += "))";
    }
    if (clause.length() == 0) return pred;
    pred.setClause(clause);
    return pred;
  }

  /**
   * Predicate for XLinks for locator in the given groups and not archived
   *
   * @param db             The database
   * @param groups         The groups to be in
   *
   * @return The predicate
   *
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinksForLocatorByGroups(Database db, Collection<String> groups) {
    return predicateXLinksForLocatorByGroupsArchived(db, groups, false);
  }

  /**
   * Predicate for XLinks for locator in the given groups
   *
   * @param db        The database
   * @param groups    The groups to be in
   * @param archived  whether to show also archived items (not accepted can not be shown)
   *
   * @return The predicate
   */
  static public Predicate predicateXLinksForLocatorByGroupsArchived(Database db, Collection<String> groups, boolean archived) {
    return predicateXLinkForLocatorByGroups(db, groups, archived);
  }

  /**
   * Predicate for member for groups that does not include
   * the un-registered group members
   *
   * @param db            The database
   * @param groups        The groups to be in
   *
   * @return The predicate
   */
  static public Predicate predicateRegisteredMembersByGroups(Database db, Collection<String> groups) {
    Predicate pred = new Predicate(db);
    if (groups != null && !groups.isEmpty()) {
      // The subquery collects the member ids of registered MemberForGroups in the named groups.
      // The outer clause keeps objects whose id is among them.
      PSQuery<? extends DBObject> sq = new PSQuery<>(MemberForGroup.class, "groupnamesc.contains(group.name)", predicateMemberForGroupRegistered(db));
      sq.addParameter("java.util.Collection groupnamesc", groups);
      sq.setResult("DISTINCT this.member.id");
      String unique = unique("mids", groups);
      pred.setClause(unique+".contains(this.id)");
      // The outer predicate also declares groupnamesc, the parameter that the subquery clause
      // refers to.
      pred.addParam("java.util.Collection groupnamesc", groups);
      pred.addSubQuery(sq, "java.util.Collection "+unique);
    } else {
      // "this.id == null" matches no stored object, so empty or null groups yield nothing rather
      // than everything.
      pred.setClause("this.id == null"); // if groups are empty we don't get any
    }
    return pred;
  }

  /**
   * isEditor() = editor && ((!project) || (project && !noproject))
   *
   * @param db   The database
   *
   * @return The predicate
   */
  static public Predicate predicateIsEditor(Database db) {
    Predicate pred = new Predicate(db);
    // Editors flagged 'd' are excluded. A null flags field counts as no flags.
    pred.setClause("this.editor && (this.editorFlags == null || this.editorFlags.indexOf('d') == -1)");
    return pred;
  }

  /**
   * @param db   The database
   *
   * @return The predicate
   *
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateIsApprover(Database db) {
    Predicate pred = new Predicate(db);
    // The 'a' flag is required and the 'd' flag is excluded.
    pred.setClause("this.editor && this.editorFlags.indexOf('a') != -1 && this.editorFlags.indexOf('d') == -1");
    return pred;
  }

  /**
   * @param db   The database
   *
   * @return The predicate
   *
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateIsManager(Database db) {
    Predicate pred = new Predicate(db);
    pred.setClause("this.editor && this.editorFlags.indexOf('e') != -1 && this.editorFlags.indexOf('d') == -1");
    return pred;
  }

  /**
   * Applies only to locator objects!
   *
   * @param db       The database
   * @param locfrag  The fragment
   *
   * @return The predicate
   */
  static public Predicate predicateLocatorFragmentStartsWith(Database db, String locfrag) {
    Predicate p = new Predicate(db);
    String unique = unique("frag", locfrag);
    p.setClause("this.fragment.startsWith("+unique+')');
    p.addParam("java.lang.String "+unique, locfrag);
    return p;
  }

  static public Predicate predicateLocatorFragment(Database db, String locfrag) {
    Predicate p = new Predicate(db);
    String unique = unique("frag", locfrag);
    p.setClause("this.fragment == "+unique);
    p.addParam("java.lang.String "+unique, locfrag);
    return p;
  }

  static public Predicate predicateLocatorFragmentDiscussion(Database db, String locfrag) {
    Predicate p = new Predicate(db);
    String unique = unique("frag", locfrag);
    // The second accepted value is the fragment with "//Discussion" appended.
    String unique2 = unique("frag2", locfrag+"//Discussion");
    p.setClause("this.fragment == "+unique+" || this.fragment == "+unique2);
    p.addParam("java.lang.String "+unique, locfrag);
    p.addParam("java.lang.String "+unique2, locfrag+"//Discussion");
    // Ascending order puts the plain fragment first, since it is a prefix of the discussion one.
    // For example, "a/b" sorts before "a/b//Discussion".
    p.setOrdering("this.fragment ascending");
    return p;
  }


  static public Predicate predicateContentByContentType(Database db, String ctype) {
    Predicate p = new Predicate(db);
    String unique = unique("ctype", ctype);
    p.setClause("this.type == "+unique);
    p.addParam("java.lang.String "+unique, ctype);
    return p;
  }

  static public Predicate predicateLocatorFragmentFragmentStart(Database db,
                                                                String frag,
                                                                String[] frags,
                                                                String[] fragstart) {
    Predicate p = new Predicate(db);
    List<String> ors = new ArrayList<>();
    if (frag != null && !frag.isEmpty()) {
      String unique = unique("frag", frag);
      p.addParam("java.lang.String "+unique, frag);
      ors.add("this.fragment == "+unique);
    }
    if (frags != null) {
      for (int i = 0; i < frags.length; i++) {
        String unique = unique("frags", frags, i);
        p.addParam("java.lang.String "+unique, frags[i]);
        ors.add("this.fragment == "+unique);
      }
    }
    if (fragstart != null) {
      for (int i = 0; i < fragstart.length; i++) {
        String unique = unique("fragstart", fragstart, i);
        // Only fragstart entries are trimmed. frag and frags are matched exactly as given.
        p.addParam("java.lang.String "+unique, fragstart[i].trim());
        ors.add("this.fragment.startsWith("+unique+")");
      }
    }
    StringBuilder clause = new StringBuilder();
    // This joins all collected alternatives with " || ". The list is consumed from the front, so
    // the order is frag, then frags, then fragstart.
    while (!ors.isEmpty()) {
      clause.append(ors.remove(0));
      if (!ors.isEmpty()) clause.append(" || ");
    }
    if (clause.length() > 0) {
      // The parentheses keep the OR group intact when this clause is combined with others. With no
      // alternatives, no clause is set.
      clause.insert(0, '(').append(')');
      p.setClause(clause.toString());
    }
    return p;
  }

  /**
   * Applies only to locator objects!
   *
   * @param db   The database
   * @param locfrag  The fragment
   *
   * @return The predicate
   *
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateNotLocatorFragment(Database db, String locfrag) {
    Predicate p = new Predicate(db);
    String unique = unique("frag", locfrag);
    p.setClause("!this.fragment.equals("+unique+')');
    p.addParam("java.lang.String "+unique, locfrag);
    return p;
  }

  /**
   *
   * @param db   The database
   *
   * @return The predicate
   *
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateMFGAlphaSurname(Database db) {
    Predicate pred = new Predicate(db);
    pred.setOrdering("this.member.surname ascending");
    return pred;
  }

  /**
   * @param db   The database
   *
   * @return The predicate
   */
  static public Predicate predicateMemberForGroupRegistered(Database db) {
    Predicate pred = new Predicate(db);
    // A member counts as registered unless its editorFlags contain 'd'. A null flags field counts
    // as registered.
    pred.setClause("(this.editorFlags == null || this.editorFlags.indexOf('d') == -1)");
    return pred;
  }

  /**
   * Predicate for checking if an editorflag exist or not
   *
   * @param db            The database
   * @param containValue  The value
   * @param contain       whether or not the value is contained
   *
   * @return The predicate
   */
  static public Predicate predicateMemberForGroupEditorFlagsContain(Database db, String containValue, boolean contain) {
    Predicate pred = new Predicate(db);
    String unique = unique("contains", containValue);
    if (contain) {
      // A null flags field never contains the value and always counts as not containing it.
      pred.setClause("(this.editorFlags != null && this.editorFlags.indexOf("+unique+") != -1)");
    } else {
      pred.setClause("(this.editorFlags == null || this.editorFlags.indexOf("+unique+") == -1)");
    }
    pred.addParam("java.lang.String "+unique, containValue);
    return pred;
  }

  /**
   * @param db   The database
   *
   * @return The predicate
   *
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateMemberForGroupRegisteredProject(Database db) {
    Predicate pred = new Predicate(db);
    // The member must be registered and its group must carry the 'f' flag.
    pred.setClause("(this.editorFlags == null || this.editorFlags.indexOf('d') == -1) && (this.group.flags != null && this.group.flags.indexOf('f') != -1)");
    return pred;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateMemberForGroupNameStartsWith(Database db, String prefix) {
    Predicate pred = new Predicate(db);
    String unique = unique("gname", prefix);
    pred.setClause("this.group.name.startsWith("+unique+')');
    pred.addParam("java.lang.String "+unique, prefix);
    return pred;
  }

  static public Predicate predicateMemberForGroupNotNewToProjectGroupNameStartsWith(Database db, String prefix) {
  Predicate pred = new Predicate(db);
  String unique = unique("gname", prefix);
  // Members whose editorFlags contain 'n' are excluded. A null flags field passes.
  pred.setClause("(this.editorFlags == null || this.editorFlags.indexOf('n') == -1) && this.group.name.startsWith("+unique+')');
  pred.addParam("java.lang.String "+unique, prefix);
  return pred;
  }

  static public Predicate predicateURIByPathContains(Database db, String path) {
  Predicate pred = new Predicate(db);
  // The name is derived from the raw path, but the bound value is the path converted by
  // Rules.URIEncodedPathToDBPath.
  String unique = unique("thepath", path);
  pred.setClause("this.path.indexOf("+unique+") != -1");
  pred.addParam("java.lang.String "+unique, Rules.URIEncodedPathToDBPath(path));
  pred.setResult("DISTINCT this");
  return pred;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinkForLocatorByStatusContentRole(Database db, String status, boolean statusEquals, String[] cRoles) {
    Predicate p = new Predicate(db);
    String unique = unique("status", status);
    String clause;
    if (statusEquals) {
      clause = "(this.XLink.status == "+unique+')';
    } else {
      // A null status counts as different from the given one.
      clause = "(this.XLink.status == null || this.XLink.status != "+unique+')';
    }
    p.addParam("java.lang.String "+unique, status);

    if (cRoles != null) {
      clause += " && (";
      for (int i = 0; i < cRoles.length; i++) {
        if (i != 0) clause += " || ";
        unique = unique("role", cRoles, i);
        clause += "this.XLink.contentRole == "+unique;
        p.addParam("java.lang.String "+unique, cRoles[i]);
      }
      clause += ')';
    }
    p.setClause(clause);
    return p;
  }

  /**
   * @param db
   * @param authemail
   * @param date (may be null, then all dates after the epoch match)
   * 
   * @return The predicate
   */
  @Deprecated
  static public Predicate predicateXLinkAuthorEmailDateAfter(Database db, String authemail, Date date) {
    Predicate p = new Predicate(db);
    String unique = unique("email", authemail);
    p.setClause("this.date > date && (this.authorEmail == "+unique+" || this.member.email == "+unique+')');
    p.addParam("java.lang.String "+unique, authemail);
    // A null date is replaced by the epoch (time 0), so every later date matches. The clause
    // compares this.date to the parameter named date.
    if (date == null) {
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(0);
      date = c.getTime();
    }
    p.addParam("java.util.Date date", date);
    return p;
  }

  /**
   * @param db
   * @param archived whether archived XLinks should be included
   * 
   * @return The predicate
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinkArchived(Database db, boolean archived) {
    Predicate p = new Predicate(db);
    // With archived true, the only condition is acceptance.
    p.setClause("this.accepted"+(archived ? "" : " && !this.contentRole.startsWith('archive-') && this.contentRole != 'Archive'"));
    return p;
  }

  /**
   * For XLinkForLocator. Given an authors email and a date the predicate tests whether the item is authored by the given email and is after
   * date.
   * 
   * @param date may be null which is the same as testable-always
   * 
   * @return The predicate
   */
  static public Predicate predicateXLinkForLocatorAuthorEmailDateAfter(Database db, String authemail, Date date) {
    Predicate p = new Predicate(db);
    p.setClause("(this.XLink.authorEmail == theemail || this.XLink.member.email == theemail)"+
                 (date == null ? "" : " && this.XLink.date > thedate"));
    p.addParam("java.lang.String theemail", authemail);
    if (date != null) {
      p.addParam("java.util.Date thedate", date);
    }
    return p;
  }

  /**
   * Builds predicate for XLinks by groups, including archived ones
   *
   * @param grpc  list of groups
   *
   * @return The predicate
   *
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinkByGroups(Database db, Collection<String> grpc) {
    return predicateXLinkByGroups(db, grpc, true);
  }

  static public Predicate predicateXLinkByGroups(Database db, Collection<String> grpc, boolean archived) {
    Predicate p = new Predicate(db, "predicateXLinkByGroups");
    StringBuilder clause = new StringBuilder("this.accepted && this.groupsForXLink.contains(gfx)");
    clause.append(" && (gfx.group.flags.indexOf('p') != -1 || groups.contains(gfx.group.name))");
    // When archived is false, XLinks whose contentRole is 'Archive' or starts with 'archive-' are
    // dropped.
    if (!archived) clause.append(" && !this.contentRole.startsWith('archive-') && this.contentRole != 'Archive'");
    p.addParam("java.util.Collection groups", grpc);
    p.addParam("java.lang.Boolean archived", archived);
    p.addVariable("com.obvavik.db.model.GroupForXLink gfx");
    p.setClause(clause.toString());
    p.setResult("DISTINCT this");
    p.setOrdering(ORDER_BY_ID);
    return p;
  }

  /**
   * Gets accepted XLinkForLocator's that are in one of the groups or in a public group
   *
   * @param grpc      List of groups
   * @param archived  Whether we should return archived items or not
   *
   * @return The predicate
   */
  static public Predicate predicateXLinkForLocatorByGroups(Database db, Collection<String> grpc, boolean archived) {
    return predicateXLinkForLocatorByGroups(db, grpc, archived, true);
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinkForLocatorByGroups(Database db, Collection<String> grpc) {
    return predicateXLinkForLocatorByGroups(db, grpc, true);
  }

  // docchange = includes Xref and Documentation types (these are what triggers a docchange)
  // docrelease = does not include Documentation, can be used with docchange=false to include only release items
  static public Predicate predicateXLinkForLocatorByGroups(Database db, Collection<String> grpc, boolean archived, boolean docchange) {
    // This keeps olddoc true, so 'Documentation-Old' items are kept.
    return predicateXLinkForLocatorByGroups(db, grpc, archived, docchange, true);
  }

  static public Predicate predicateXLinkForLocatorByGroups(Database db, Collection<String> grpc, boolean archived, boolean docchange, boolean olddoc) {
    // This keeps docrelease false and fileupload true.
    return predicateXLinkForLocatorByGroups(db, grpc, archived, docchange, false, olddoc, true);
  }

  static public Predicate predicateXLinkForLocatorByGroups(Database db, Collection<String> grpc, boolean archived, boolean docchange, boolean docrelease, boolean olddoc, boolean fileupload) {
    Predicate pred = new Predicate(db);
    // An item qualifies through any of its GroupForXLink entries, either via a 'p'-flagged group
    // or via a named group. DISTINCT removes repeats.
    String qs = "this.XLink.groupsForXLink.contains(gfx) && (gfx.group.flags.indexOf('p') != -1 || groupnames.contains(gfx.group.name)) && this.XLink.accepted";
    if (!archived) qs += " && this.XLink.contentRole != 'Archive' && !this.XLink.contentRole.startsWith('archive-')";
    // When docchange is false, Xref roles are dropped. Documentation roles are dropped too, except
    // 'Documentation-Release' and 'Documentation-Version' when docrelease is true.
    if (!docchange) {
      qs += " && this.XLink.contentRole.indexOf('Xref') == -1 && ";
      qs += docrelease ? "(!this.XLink.contentRole.startsWith('Documentation') || this.XLink.contentRole == 'Documentation-Release' || this.XLink.contentRole == 'Documentation-Version')"
                       : "!this.XLink.contentRole.startsWith('Documentation')";
    }
    if (!fileupload) qs +=  " && this.XLink.contentRole != 'File Upload'";
    // Null statuses are kept. Only 'Documentation-Old' is removed.
    if (!olddoc) qs += " && (this.XLink.status == null || this.XLink.status != 'Documentation-Old')";
    pred.setClause(qs);
    pred.addParam("java.util.Collection groupnames", grpc);
    pred.addVariable("com.obvavik.db.model.GroupForXLink gfx");
    pred.setResult("DISTINCT this");
    pred.setOrdering(ORDER_BY_ID);
    return pred;
  }

  /**
   * @param db
   * @param grpc     	List of groups
   * @param archived 	whether we should return archived items or not
   * 
   * @return The predicate
   */
  static public Predicate predicateXLinkForLocatorCommentsByGroups(Database db, Collection<String> grpc, boolean archived) {
	  Predicate p = new Predicate(db);
	  // Only comments and file attachments are included. The parenthesis opened here is closed
	  // after the optional archived roles.
	  String qs = "this.XLink.groupsForXLink.contains(gfx) && (gfx.group.flags.indexOf('p') != -1 || groupnames.contains(gfx.group.name)) && this.XLink.accepted && (this.XLink.contentRole == 'Comment' || this.XLink.contentRole == 'File Attachment'";
	  // archived adds the 'archive-' forms of the same two roles.
	  if (archived) {
		  qs += " || this.XLink.contentRole == 'archive-Comment' || this.XLink.contentRole == 'archive-File Attachment'";
	  }
	  qs += ")";
	  p.addVariable("com.obvavik.db.model.GroupForXLink gfx");
	  p.addParam("java.util.Collection groupnames", grpc);
	  p.setClause(qs);
	  p.setResult("DISTINCT this");
	  p.setOrdering(ORDER_BY_ID);
	  return p;
  }

  /**
   * for XLinkForLocator
   *
   * @param croles       the contentroles included
   * @param notstatuses  the statuses NOT included
   * @return the predicate for this
   */
  static public Predicate predicateLocatorForXLinkByContentrolesAndNotStatuses(Database db, String[] croles, String[] notstatuses) throws QueryFailedException {
    Predicate p = new Predicate(db);
    String clause;
    clause = "";
    if (croles != null && croles.length > 0) {
      clause += "(";
      for (int i = 0; i < croles.length; i++) {
        String unique = unique("crole", croles[i]);
        if (i > 0) clause += " || ";
        clause += "this.XLink.contentRole == "+unique;
        p.addParam("java.lang.String "+unique, croles[i]);
      }
      clause += ")";
    }
    if (notstatuses != null && notstatuses.length > 0) {
      // " && " is added only when a content role group came before it.
      clause += (clause.isEmpty() ? "" : " && ")+"(this.XLink.status == null || (";
      for (int i = 0; i < notstatuses.length; i++) {
        String unique = unique("notstatuses", notstatuses[i]);
        if (i > 0) clause += " && ";
        clause += "this.XLink.status != "+unique;
        p.addParam("java.lang.String "+unique, notstatuses[i]);
      }
      clause += "))";
    }
    p.setClause(clause);
    return p;
  }

  static public Predicate predicateLocatorForXLinkByGroupContentrolesAndNotStatuses(Database db, Long groupid, String[] croles, String[] notstatuses) throws QueryFailedException {
    Predicate p = new Predicate(db);
    String clause;
    String unique = unique("groupid", groupid.longValue());
    clause = "this.XLink.groupsForXLink.contains(gfx) && gfx.group.id == "+unique;
    // Items whose XLink title starts with 'Share' are always excluded.
    clause += " && !this.XLink.contentTitle.startsWith('Share')";
    p.addVariable("com.obvavik.db.model.GroupForXLink gfx");
    p.addParam("java.lang.Long "+unique, groupid);
    if (croles != null && croles.length > 0) {
      clause += " && (";
      for (int i = 0; i < croles.length; i++) {
        unique = unique("crole", croles[i]);
        if (i > 0) clause += " || ";
        clause += "this.XLink.contentRole == "+unique;
        p.addParam("java.lang.String "+unique, croles[i]);
      }
      clause += ")";
    }
    if (notstatuses != null && notstatuses.length > 0) {
      clause += " && (this.XLink.status == null || (";
      for (int i = 0; i < notstatuses.length; i++) {
        unique = unique("notstatuses", notstatuses[i]);
        if (i > 0) clause += " && ";
        clause += "this.XLink.status != "+unique;
        p.addParam("java.lang.String "+unique, notstatuses[i]);
      }
      clause += "))";
    }
    p.setClause(clause);
    return p;
  }

  /**
   * for XLinkForLocator. Items with given username.
   *
   * @param username
   * 
   * @return The predicate
   * 
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateLocatorForXLinkAuthorUsername(Database db, String username) {
    Predicate p = new Predicate(db);
    p.setClause("this.XLink.member.username == theusername");
    p.addParam("java.lang.String theusername", username);
    return p;
  }

  /**
   * @param croles       the contentroles included
   */
  static public Predicate predicateLocatorForXLinkByContentrolesDescending(Database db, String[] croles) throws QueryFailedException {
    Predicate p = new Predicate(db);
    String clause = "";
    if (croles != null && croles.length > 0) {
      for (int i = 0; i < croles.length; i++) {
        String unique = unique("crole", croles[i]);
        if (i > 0) clause += " || ";
        clause += "this.XLink.contentRole == "+unique;
        p.addParam("java.lang.String "+unique, croles[i]);
      }
    }
    p.setClause(clause);
    p.setOrdering("this.id descending");
    return p;
  }

  static public Predicate predicateLocatorForXLinkByContentRole(Database db, String contentRole) {
    return predicateLocatorForXLinkByContentRoleEquals(db, contentRole, true);
  }

  static public Predicate predicateLocatorForXLinkByContentRoleEquals(Database db, String contentRole, boolean eq) {
    Predicate p = new Predicate(db);
    String unique = unique("role", contentRole);
    // The char is '=' or '!' followed by "= ", which gives "==" or "!=". Items whose properties
    // mention 'version=' are excluded either way.
    p.setClause("this.XLink.contentRole "+(eq ? '=' : '!')+"= "+unique+" && (this.XLink.properties == null || this.XLink.properties.indexOf('version=') == -1)");
    p.addParam("java.lang.String "+unique, contentRole);
    // Descending id order puts the latest item first.
    p.setOrdering("this.id descending");
    return p;
  }

  /**
   * Exclude versions and retrieves latest revision.
   *
   * @param db           The database
   * @param contentrole  The contentrole
   *
   * @return The predicate
   *
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinkForLocatorByContentRole(Database db, String contentrole) {
    return predicateLocatorForXLinkByContentRole(db, contentrole);
  }

  /**
   * Exclude versions.
   *
   * @param contentrole  The contentrole
   *
   * @return The predicate
   *
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinkByContentRole(Database db, String contentrole) {
    Predicate p = new Predicate(db);
    String unique = unique("role", contentrole);
    p.setClause("this.contentRole == "+unique+" && (this.properties == null || this.properties.indexOf('version=') == -1)");
    p.addParam("java.lang.String "+unique, contentrole);
    return p;
  }


  /**
   * Items whose properties contain the given value, latest first.
   *
   * @param db          The database
   * @param properties  The properties
   *
   * @return The predicate
   * 
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinkForLocatorByPropertiesContains(Database db, String properties) {
    Predicate p = new Predicate(db);
    String unique = unique("prop", properties);
    p.setClause("this.XLink.properties.indexOf("+unique+") != -1");
    p.addParam("java.lang.String "+unique, properties);
    p.setOrdering("this.id descending");
    return p;
  }

  static public Predicate predicateXLinkForLocatorContentRoleLike(Database db, String[] contentrole) {
    // No status filter is applied. The status argument is null.
    return predicateXLinkForLocatorStatusContentRoleLike(db, null, false, contentrole);
  }



  /**
   * For locators. All accepted xlinks in the group or in a public group whose contentrole starts with 'Documentation',
   * equals 'Workflow' or contains 'Xref'. <br>
   * The xlinks are fetched in an ascending order.
   *
   * @param db         	The database
   * @param groupname  	Name of the group
   * @param olddoc     	whether olddocs should be included (true = included)
   *
   * @return The predicate
   */
  static public Predicate predicateXLinkForLocatorEdits(Database db, String groupname, boolean olddoc) {
	  Predicate p = new Predicate(db);
	  // Only items in the named group or in a 'p'-flagged group qualify, and their role must be a
	  // Documentation, Workflow or Xref role.
	  String qs = "this.XLink.groupsForXLink.contains(gfx) && (gfx.group.flags.indexOf('p') != -1 || gfx.group.name == gname) && this.XLink.accepted && (this.XLink.contentRole.startsWith('Documentation') || this.XLink.contentRole == 'Workflow' || this.XLink.contentRole.indexOf('Xref') != -1)";
	  if (!olddoc) qs += " && (this.XLink.status == null || this.XLink.status != 'Documentation-Old')";
	  p.setClause(qs);
	  p.addVariable("com.obvavik.db.model.GroupForXLink gfx");
	  p.addParam("java.lang.String gname", groupname);
	  p.setResult("DISTINCT this");
	  p.setOrdering(ORDER_BY_ID);
	  return p;
  }

  /** 
   * for XLinkForLocator. If status is not null, the status must match it (or differ from it if statusEquals is false).
   * <br>
   * If contentrole is not empty, the contentrole must match any of the entries in the given array
   * (entries ending with '%' match as prefix).
   * 
   * @param db         the database
   * @param status       	may be null
   * @param statusEquals	whether the status must be equal or different
   * @param contentrole   may be null or empty
   * 
   * @return The predicate. 
   */
  static public Predicate predicateXLinkForLocatorStatusContentRoleLike(Database db, String status, boolean statusEquals, String[] contentrole) {
    return predicateXLinkForLocatorStatusContentRoleLikeDates(db, status, statusEquals, contentrole, null, null);
  }

  /**
   * for XLinkForLocator
   *
   * @param db         the database
   * @param status     may be null
   * @param contentrole may be null or empty
   * @return the predicate
   */
  static public Predicate predicateXLinkForLocatorStatusContentRoleLikeDates(Database db, String status, boolean statusEquals, String[] contentrole, Date before, Date after) {
    Predicate p = new Predicate(db);
    String clause = "";
    String unique;
    if (status != null) {
      unique = unique("status", status);
      p.addParam("java.lang.String "+unique, status);
      // When statusEquals is false, a null status also counts as different.
      clause += "("+
                (statusEquals ? "this.XLink.status == "+unique :
                                "this.XLink.status == null || this.XLink.status != "+unique)+")";
    }
    if (contentrole != null && contentrole.length > 0) {
      String value;
      String sclause = "";
      for (int i = 0; i < contentrole.length; i++) {
        if (i != 0) sclause += " || ";
        unique = unique("role", contentrole, i);
        if (!contentrole[i].endsWith("%")) {
          sclause += "this.XLink.contentRole == "+unique;
          p.addParam("java.lang.String "+unique, contentrole[i]);
        } else {
          value = contentrole[i].replaceFirst("%$", "");
          p.addParam("java.lang.String "+unique, value);
          // A trailing '%' means a prefix match, done as a substring of the same length as the
          // value. For example, "Documentation%" becomes value "Documentation" and the text
          // "substring(0, 13) == role_...".
          sclause += "this.XLink.contentRole.substring(0, "+value.length()+") == "+unique;
        }
      }
      if (sclause.length() > 0) {
        if (clause.length() > 0) clause += " && ";
        clause += '('+sclause+')';
      }
    }

    if (before != null) {
      unique = unique("before", before.getTime());
      if (clause.length() > 0) clause += " && ";
      clause += "this.XLink.date < "+unique;
      p.addParam("java.util.Date "+unique, before);
    }

    if (after != null) {
      unique = unique("after", after.getTime());
      if (clause.length() > 0) clause += " && ";
      clause += "this.XLink.date > "+unique;
      p.addParam("java.util.Date "+unique, after);
    }

    // The clause is set only when at least one criterion was given.
    if (clause.length() > 0) p.setClause(clause);
    return p;
  }

  static public Predicate predicateXLinkForLocatorByGroupStatusContentRoleLike(Database db, Long groupid, String status, boolean statusEquals, String[] contentrole) {
    return predicateXLinkForLocatorByGroupStatusContentRoleLikeDates(db, groupid, status, statusEquals, contentrole, null, null);
  }

  /**
   * for XLinkForLocator
   *
   * @param db         The database
   * @param groupid    The groupid
   * @param status     may be null
   * @param statusEquals whether the status should be equal or not
   * @param contentrole may be null or empty
   * @return the predicate
   */
  static public Predicate predicateXLinkForLocatorByGroupStatusContentRoleLikeDates(Database db, Long groupid, String status, boolean statusEquals, String[] contentrole, Date before, Date after) {
    Predicate p = new Predicate(db);
    // groupid is unboxed, so it must not be null.
    String unique = unique("groupid", groupid.longValue());
    String clause = "this.XLink.groupsForXLink.contains(gfx) && gfx.group.id == "+unique;
    p.addVariable("com.obvavik.db.model.GroupForXLink gfx");
    p.addParam("java.lang.Long "+unique, groupid);

    if (status != null) {
      unique = unique("status", status);
      p.addParam("java.lang.String "+unique, status);
      clause +=" && ("+
                (statusEquals ? "this.XLink.status == "+unique :
                                "this.XLink.status == null || this.XLink.status != "+unique)+")";
    }
    if (contentrole != null && contentrole.length > 0) {
      String value;
      String sclause = "";
      for (int i = 0; i < contentrole.length; i++) {
        if (i != 0) sclause += " || ";
        unique = unique("role", contentrole, i);
        if (!contentrole[i].endsWith("%")) {
          sclause += "this.XLink.contentRole == "+unique;
          p.addParam("java.lang.String "+unique, contentrole[i]);
        } else {
          value = contentrole[i].replaceFirst("%$", "");
          p.addParam("java.lang.String "+unique, value);
          // This is the same prefix match as in the non-group variant: the '%' is dropped and the
          // substring length is the length of the value without it.
          sclause += "this.XLink.contentRole.substring(0, "+value.length()+") == "+unique;
        }
      }
      if (sclause.length() > 0) {
        clause += " && ("+sclause+')';
      }
    }

    if (before != null) {
      unique = unique("before", before.getTime());
      clause += " && this.XLink.date < "+unique;
      p.addParam("java.util.Date "+unique, before);
    }

    if (after != null) {
      unique = unique("after", after.getTime());
      clause += " && this.XLink.date > "+unique;
      p.addParam("java.util.Date "+unique, after);
    }

    p.setClause(clause);
    return p;
  }

  /**
   * is for XLinkForLocator's
   * 
   * Items whose contentrole starts with none of the given prefixes
   * 
   * @param db          The database
   * @param contentrole roles to exclude, in fact fulfills none
   *
   * @return The predicate
   */
  static public Predicate predicateXLinkForLocatorNotContentRoleStartsWith(Database db, String[] contentrole) {
    Predicate p = new Predicate(db);
    if (contentrole != null && contentrole.length > 0) {
      String clause = "";
      for (int i = 0; i < contentrole.length; i++) {
        if (i != 0) clause += " && ";
        String unique = unique("role", contentrole, i);
        // An item is kept only if its contentRole starts with none of the prefixes. The entries
        // are used as given, with no '%' handling.
        clause += "!this.XLink.contentRole.startsWith("+unique+')';
        p.addParam("java.lang.String "+unique, contentrole[i]);
      }

      // With a null or empty array, no clause is set.
      p.setClause('(' + clause + ')');
    }
    return p;
  }

  /**
   * Checks whether role contains other role
   *
   * @param role  The role
   *
   * @return The predicate
   */
  static public Predicate predicateXLinkForLocatorRoleContains(Database db, String role) {
    Predicate p = new Predicate(db);
    String unique = unique("role", role);
    p.setClause("this.role.indexOf("+unique+") != -1");
    p.addParam("java.lang.String "+unique, role);
    return p;
  }

  static public Predicate predicateXLinkForLocatorRoleContains(Database db, String[] roles) {
    Predicate p = new Predicate(db);
    String clause = "";
    // roles must not be null, since its length is read directly.
    for (int i = 0; i < roles.length; i++) {
      if (i != 0) clause += " || ";
      String unique = unique("role", roles, i);
      clause += "this.role.indexOf("+unique+") != -1";
      p.addParam("java.lang.String "+unique, roles[i]);
    }
    p.setClause("(" + clause + ')');
    return p;
  }

  /**
   * is for XLinkForLocator's
   *
   * @param db    the database object
   * @param roles array with the contentroles
   */
  static public Predicate predicateXLinkForLocatorRoleContainsNoFileUpload(Database db, String[] roles) {
    Predicate p = new Predicate(db);
    String clause = "(";
    // roles must not be null. Any one role contained in this.role is enough.
    for (int i = 0; i < roles.length; i++) {
      if (i != 0) clause += " || ";
      String unique = unique("role", roles, i);
      clause += "this.role.indexOf("+unique+") != -1";
      p.addParam("java.lang.String "+unique, roles[i]);
    }
    p.setClause(clause + ')');
    return p;
  }

  /**
   * @deprecated
   */
  @Deprecated
  static public Predicate predicateXLinkForLocatorNotRoleContains(Database db, String[] roles) {
    Predicate p = new Predicate(db);
    // A null role passes. Otherwise this.role must contain none of the given roles.
    String clause = "(this.role == null || (";
    for (int i = 0; i < roles.length; i++) {
      if (i != 0) clause += " && ";
      String unique = unique("role", roles, i);
      clause += "this.role.indexOf("+unique+") == -1";
      p.addParam("java.lang.String "+unique, roles[i]);
    }
    p.setClause(clause + "))");
    return p;
  }


  /**
   * make a unique variable name with prefix prefix
   *
   * @param prefix  The name
   * @param i       The value
   *
   * @return The prefix followed by the absolute value of i (0 for Long.MIN_VALUE).
   */
  static private String unique(String prefix, long i) {
    // Math.abs(Long.MIN_VALUE) is still negative, so that one value is mapped to 0 first. The name
    // then never holds a '-', which would read as a minus sign in the query text. For example,
    // unique("mid", -42) gives "mid42".
    return prefix+Math.abs(i == Long.MIN_VALUE ? 0L : i);
  }

  static private String unique(String prefix, String s) {
    // A null string gets prefix followed by '0', so a name is produced even for a null value.
    if (s == null) return prefix+'0';
    int hash = s.hashCode();
    // The same guard applies to the int hash. Math.abs(Integer.MIN_VALUE) stays negative, so it
    // becomes 0 and the name stays a plain identifier.
    return prefix+Math.abs(hash == Integer.MIN_VALUE ? 0 : hash);
  }

  static private String unique(String prefix, Collection<String> collection) {
    // A null collection gets prefix followed by '0'. An empty list hashes to 1 under the List
    // contract, so it gives prefix followed by "1".
    if (collection == null) return prefix+'0';
    int hash = collection.hashCode();
    return prefix+Math.abs(hash == Integer.MIN_VALUE ? 0 : hash);
  }

  static private String unique(String prefix, String[] array, int position) {
    int hash = Arrays.hashCode(array);
    // The hash covers the whole array, and the position goes in front of it. Entries of one array
    // therefore get different names, such as "inc_0" or "inc_1", each followed by the same hash
    // digits.
    return prefix+'_'+position+Math.abs(hash == Integer.MIN_VALUE ? 0 : hash);
  }

} /* end of class Predicates */
