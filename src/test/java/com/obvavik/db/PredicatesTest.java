/*
 * Checks the query predicates against a small fixture. storeData runs before each test and stores
 * members, groups and memberships first. Then, inside one transaction, it adds four XLinks dated
 * relative to now, locators on two URIs, contents and a group URI. The fixture helpers create
 * rows: xlink and locator insert their own rows and join rows, while membership and content return
 * unsaved objects for the caller to store or insert. Each test builds Predicate objects, combines
 * them with addPredicate and sometimes pages them with setPaging. It runs them through
 * DatabaseQuery.getCollection, PSQuery or relation getters and compares labels, either in order
 * (names) or as sorted sets (set).
 */
package com.obvavik.db;

import static org.junit.Assert.*;

import com.obvavik.db.model.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

public class PredicatesTest extends DatabaseTestBase {

  /**
   * One hour in milliseconds; every XLink date is now minus a multiple of it, so the date
   * predicates below are tested against ages, not fixed dates.
   */
  private static final long HOUR = 3600000L;
  /**
   * JUnit 4 creates a new instance per test method, so now is taken once per test, before
   * storeData uses it.
   */
  private final long now = System.currentTimeMillis();
  private Member alice, bob, carol;
  private Group pub, teamA, teamB;
  private XLink one, two, three, four;
  private Locator sec1, sec2;
  private URI guide, cafe;

  /**
   * Builds a membership without inserting it; storeData passes the result to store together with
   * the members and groups. flags may be null, as for alice.
   */
  private MemberForGroup membership(Member m, Group g, boolean editor, String flags) throws Exception {
    MemberForGroup mfg = MemberForGroup.create(db);
    mfg.setMember(m);
    mfg.setGroup(g);
    mfg.setEditor(editor);
    mfg.setEditorFlags(flags);
    return mfg;
  }

  /**
   * Inserts the XLink before creating the GroupForXLink rows, because each join row points at it.
   * storeData calls it between tr.begin and tr.commit. The date is now minus age, so an age of 3 *
   * HOUR dates the XLink three hours back.
   */
  private XLink xlink(String title, boolean accepted, String role, String status, long age, Member by, Group... groups) throws Exception {
    XLink x = XLink.create(db);
    x.setContentTitle(title);
    x.setAccepted(accepted);
    x.setContentRole(role);
    x.setStatus(status);
    x.setDate(new Date(now - age));
    x.setMember(by);
    x.insert(db);
    for (Group g : groups) {
      GroupForXLink gfx = GroupForXLink.create(db);
      gfx.setXLink(x);
      gfx.setGroup(g);
      gfx.insert(db);
    }
    return x;
  }

  /**
   * Inserts the locator, then joins it to x with the given role; with a null x it stays unlinked.
   */
  private Locator locator(URI uri, String fragment, XLink x, String role) throws Exception {
    Locator l = Locator.create(db);
    l.setURI(uri);
    l.setFragment(fragment);
    l.insert(db);
    link(l, x, role);
    return l;
  }

  /**
   * The early return lets locator create locators without any XLink, such as "default" and
   * "sec1//Discussion".
   */
  private void link(Locator l, XLink x, String role) throws Exception {
    if (x == null) return;
    LocatorForXLink lfx = LocatorForXLink.create(db);
    lfx.setLocator(l);
    lfx.setXLink(x);
    lfx.setRole(role);
    lfx.insert(db);
  }

  /**
   * Returns an unsaved Content; the caller inserts it.
   */
  private Content content(XLink x, String type) throws Exception {
    Content c = Content.create(db);
    c.setXLink(x);
    c.setType(type);
    return c;
  }

  @Before
  public void storeData() throws Exception {
    alice = member("alice");
    bob = member("bob");
    carol = member("carol");
    pub = group("pub-news", "p");
    teamA = group("team-a", "f");
    teamB = group("team-b", "");
    // Memberships used by membershipPredicates: alice is an editor of team-a with null flags, bob
    // is an editor of team-a with "d", and carol is a non-editor of team-b with "an".
    store(alice, bob, carol, pub, teamA, teamB, group("admin", null), group("member-alice", null),
        membership(alice, teamA, true, null), membership(bob, teamA, true, "d"), membership(carol, teamB, false, "an"));
    tr.begin();
    // Four XLinks, oldest first: one (Comment, "open", alice, team-a and team-b), two
    // (Documentation-Release, bob, pub-news), three (not accepted, no member, team-a) and four
    // (archive-Comment, "closed", carol, team-b, dated now).
    one = xlink("one", true, "Comment", "open", 3 * HOUR, alice, teamA, teamB);
    two = xlink("two", true, "Documentation-Release", null, 2 * HOUR, bob, pub);
    three = xlink("Share three", false, "Comment", null, HOUR, null, teamA);
    four = xlink("four", true, "archive-Comment", "closed", 0, carol, teamB);
    guide = URI.create(db);
    guide.setPath("/docs/guide.html");
    guide.insert(db);
    cafe = URI.create(db);
    // A path with a non-ASCII character, looked up again by the "café" substring in
    // fragmentContentAndUriPredicates.
    cafe.setPath("/docs/café.html");
    cafe.insert(db);
    locator(guide, "default", null, null);
    // sec1 joins one with role "from to" and two with role "to"; sec2 joins three with "from" and
    // four with "to". The role-contains tests depend on these strings.
    sec1 = locator(guide, "sec1", one, "from to");
    link(sec1, two, "to");
    locator(guide, "sec1//Discussion", null, null);
    sec2 = locator(guide, "sec2", three, "from");
    link(sec2, four, "to");
    // The docs group URI is tied to teamA and added to guide, so predicateURIsByGroups finds guide
    // for team-a and nothing for team-b.
    GroupURI docs = GroupURI.create(db);
    docs.setPath("/docs/");
    GroupURIForGroup gufg = GroupURIForGroup.create(db);
    gufg.setGroup(teamA);
    gufg.setGroupURI(docs);
    gufg.insert(db);
    guide.addGroupURIs(docs);
    // one gets two text/plain contents and one text/html; two gets one more text/plain, which
    // makes three text/plain rows in total.
    for (String type : new String[] {"text/plain", "text/html", "text/plain"}) content(one, type).insert(db);
    content(two, "text/plain").insert(db);
    tr.commit();
  }

  /**
   * Maps each model type to a readable label; join rows become "xlink@other", e.g. the
   * GroupForXLink of one and teamA gives "one@team-a". Any other object is cast to GroupURI, so an
   * unlisted type throws ClassCastException.
   */
  private static String name(Object o) {
    if (o instanceof Group) return ((Group) o).getName();
    if (o instanceof Member) return ((Member) o).getUsername();
    if (o instanceof MemberForGroup) return name(((MemberForGroup) o).getMember()) + "@" + name(((MemberForGroup) o).getGroup());
    if (o instanceof XLink) return ((XLink) o).getContentTitle();
    if (o instanceof GroupForXLink) return name(((GroupForXLink) o).getXLink()) + "@" + name(((GroupForXLink) o).getGroup());
    if (o instanceof LocatorForXLink) return name(((LocatorForXLink) o).getXLink()) + "@" + name(((LocatorForXLink) o).getLocator());
    if (o instanceof Locator) return ((Locator) o).getFragment();
    if (o instanceof Content) return ((Content) o).getType();
    if (o instanceof URI) return ((URI) o).getPath();
    return ((GroupURI) o).getPath();
  }

  /** The names in the order found. */
  private static List<String> names(Collection<?> found) {
    List<String> names = new ArrayList<>();
    for (Object o : found) names.add(name(o));
    return names;
  }

  /** The names in any order. */
  private static Set<String> set(Collection<?> found) {
    return new TreeSet<>(names(found));
  }

  private static Set<String> set(String... names) {
    return new TreeSet<>(Arrays.asList(names));
  }

  /**
   * Wraps all given predicates in one fresh Predicate, so a single query applies all of them
   * together.
   */
  private Collection<? extends DBObject> col(Class<? extends DBObject> cls, Predicate... preds) throws Exception {
    Predicate p = new Predicate(db);
    for (Predicate pred : preds) p.addPredicate(pred);
    return DatabaseQuery.getCollection(db, cls, p);
  }

  @Test
  public void predicatesCombinedRunPagedAndOrdered() throws Exception {
    // Five names are given, but only three groups come back: at two per page, page 1 holds team-b
    // and team-a by descending name, and page 2 holds only pub-news.
    Predicate groups = Predicates.predicateGroupsByGroups(db, Arrays.asList("team-a", "team-b", "pub-news", "admin", "member-alice"));
    groups.addPredicate(Predicates.predicateOrderBy(db, "name descending"));
    groups.setPaging(1, 2);
    assertEquals(Arrays.asList("team-b", "team-a"), names(DatabaseQuery.getCollection(db, Group.class, groups)));
    groups.setPaging(2, 2);
    assertEquals(Arrays.asList("pub-news"), names(DatabaseQuery.getCollection(db, Group.class, groups)));

    // The expected list shows that two passes although it is only in pub-news, and that three does
    // not, although it is in team-a.
    Predicate xlinks = Predicates.predicateXLinkByGroups(db, Arrays.asList("team-a"), false);
    assertEquals(Arrays.asList("one", "two"), names(new PSQuery<XLink>(XLink.class, "this.id != null", xlinks).execute()));
    // The cutoff is now minus 150 minutes, i.e. 2.5 hours back; one (3 hours old) drops out and
    // two (2 hours old) stays, so this date acts as a lower bound here.
    xlinks.addPredicate(Predicates.predicateXLinksByContentRoleDates(db, new String[] {"Comment", "Documentation%"}, null, null, new Date(now - 150 * 60000)));
    PSQuery<XLink> twoOnly = new PSQuery<XLink>(XLink.class, "this.id != null", xlinks);
    assertEquals(Long.valueOf(1), twoOnly.executeCount());
    assertEquals(Arrays.asList("two"), names(twoOnly.execute()));
    // Page 2 of size 3 would be empty, yet the count is still 1, so executeCount ignores paging.
    xlinks.setPaging(2, 3);
    assertEquals(Long.valueOf(1), new PSQuery<XLink>(XLink.class, "this.id != null", xlinks).executeCount());

    // The results for both teams, without Documentation roles, paged one per page; page 2 is
    // four@sec2.
    Predicate located = Predicates.predicateXLinkForLocatorByGroups(db, Arrays.asList("team-a", "team-b"), true);
    located.addPredicate(Predicates.predicateXLinkForLocatorNotContentRoleStartsWith(db, new String[] {"Documentation"}));
    located.setPaging(2, 1);
    assertEquals(Arrays.asList("four@sec2"), names(DatabaseQuery.getCollection(db, LocatorForXLink.class, located)));
    // Filtering sec1's own XLink rows by team-b still keeps two@sec1, whose XLink is only in
    // pub-news.
    assertEquals(Arrays.asList("one@sec1", "two@sec1"),
        names(sec1.getXLinksForLocatorCol(Predicates.predicateXLinkForLocatorByGroups(db, Arrays.asList("team-b"), false))));
    // The two text/plain contents of one are both returned; duplicates are not collapsed.
    assertEquals(Arrays.asList("text/plain", "text/plain"), names(one.getContentsCol(Predicates.predicateContentByContentType(db, "text/plain"))));
  }

  @Test
  public void membershipPredicates() throws Exception {
    List<String> teams = Arrays.asList("team-a", "team-b");
    // With no other condition, the team filter returns all three memberships.
    assertEquals(set("alice@team-a", "bob@team-a", "carol@team-b"), set(col(MemberForGroup.class, Predicates.predicateMemberForGroupByGroups(db, teams))));
    // Of the three memberships, only bob's (flags "d") is left out.
    assertEquals(set("alice@team-a", "carol@team-b"), set(col(MemberForGroup.class, Predicates.predicateMemberForGroupRegistered(db))));
    // Only carol's flags "an" contain "a"; with false, the other two come back, including alice
    // with null flags.
    assertEquals(set("carol@team-b"), set(col(MemberForGroup.class, Predicates.predicateMemberForGroupEditorFlagsContain(db, "a", true))));
    assertEquals(set("alice@team-a", "bob@team-a"), set(col(MemberForGroup.class, Predicates.predicateMemberForGroupEditorFlagsContain(db, "a", false))));
    // bob is an editor too, but only alice's membership passes.
    assertEquals(set("alice@team-a"), set(col(MemberForGroup.class, Predicates.predicateIsEditor(db))));
    assertEquals(set("alice@team-a", "bob@team-a"), set(col(MemberForGroup.class, Predicates.predicateMemberForGroupNotNewToProjectGroupNameStartsWith(db, "team-"))));
    // The Member query gives the same people as the registered memberships: alice and carol.
    assertEquals(set("alice", "carol"), set(col(Member.class, Predicates.predicateRegisteredMembersByGroups(db, teams))));
    assertEquals(set("alice@team-a"), set(teamA.getMembersForGroupCol(Predicates.predicateMemberForGroupRegistered(db))));
  }

  @Test
  public void xlinkAndLocatorPredicates() throws Exception {
    List<String> a = Arrays.asList("team-a");
    // two is not in team-b but still appears, as with team-a in
    // predicatesCombinedRunPagedAndOrdered.
    assertEquals(set("one", "two", "four"), set(col(XLink.class, Predicates.predicateXLinkByGroups(db, Arrays.asList("team-b"), true))));
    // one is in team-a and team-b; its relation getter keeps only the team-a row.
    assertEquals(Arrays.asList("one@team-a"), names(one.getGroupsForXLinkCol(Predicates.predicateGroupsForXLinkByGroups(db, a))));
    // The same team-a filter on all GroupForXLink rows also returns two@pub-news.
    assertEquals(set("one@team-a", "two@pub-news", "Share three@team-a"), set(col(GroupForXLink.class, Predicates.predicateGroupsForXLinkByGroups(db, a))));
    // documentation changes left out, releases kept back only with docrelease
    assertEquals(set("one@sec1", "two@sec1"), set(col(LocatorForXLink.class, Predicates.predicateXLinkForLocatorByGroups(db, a, false, false, true, true, true))));
    // Without the three trailing flags, two@sec1 is no longer returned.
    assertEquals(set("one@sec1"), set(col(LocatorForXLink.class, Predicates.predicateXLinkForLocatorByGroups(db, a, false, false))));
    assertEquals(Arrays.asList("one@sec1", "four@sec2"), names(col(LocatorForXLink.class, Predicates.predicateXLinkForLocatorCommentsByGroups(db, Arrays.asList("team-b"), true))));
    // For team-a, only the Documentation-Release XLink two counts as an edit.
    assertEquals(Arrays.asList("two@sec1"), names(col(LocatorForXLink.class, Predicates.predicateXLinkForLocatorEdits(db, "team-a", false))));
    // Both roles match one, three and four, and excluding "closed" removes four.
    assertEquals(set("one@sec1", "Share three@sec2"),
        set(col(LocatorForXLink.class, Predicates.predicateLocatorForXLinkByContentrolesAndNotStatuses(db, new String[] {"Comment", "archive-Comment"}, new String[] {"closed"}))));
    // Restricting to teamA by id leaves one@sec1, because four is in team-b and three has no
    // locator row matching here.
    assertEquals(set("one@sec1"), set(col(LocatorForXLink.class,
        Predicates.predicateLocatorForXLinkByGroupContentrolesAndNotStatuses(db, teamA.getId(), new String[] {"Comment"}, new String[] {"closed"}))));
    // With false, the rows whose role is not "Comment" come back, four@sec2 before two@sec1.
    assertEquals(Arrays.asList("four@sec2", "two@sec1"), names(col(LocatorForXLink.class, Predicates.predicateLocatorForXLinkByContentRoleEquals(db, "Comment", false))));
    // Excluding status "closed" drops four. The window runs from four hours back to one hour
    // ahead, so it covers every other fixture date.
    assertEquals(set("one@sec1", "two@sec1", "Share three@sec2"), set(col(LocatorForXLink.class,
        Predicates.predicateXLinkForLocatorStatusContentRoleLikeDates(db, "closed", false, new String[] {"Comm%", "Documentation-Release"}, new Date(now + HOUR), new Date(now - 4 * HOUR)))));
    // "from" is found inside one's role "from to" and three's role "from".
    assertEquals(set("one@sec1", "Share three@sec2"), set(col(LocatorForXLink.class, Predicates.predicateXLinkForLocatorRoleContains(db, "from"))));
    // Adding the descending content-role predicate before or after the role filter gives the same
    // order, three before one.
    assertEquals(Arrays.asList("Share three@sec2", "one@sec1"), names(col(LocatorForXLink.class,
        Predicates.predicateXLinkForLocatorRoleContains(db, "from"), Predicates.predicateLocatorForXLinkByContentrolesDescending(db, new String[0]))));
    assertEquals(Arrays.asList("Share three@sec2", "one@sec1"), names(col(LocatorForXLink.class,
        Predicates.predicateLocatorForXLinkByContentrolesDescending(db, new String[0]), Predicates.predicateXLinkForLocatorRoleContains(db, "from"))));
    // Of all rows dated within the last four hours, only bob's XLink two matches the address.
    assertEquals(set("two@sec1"), set(col(LocatorForXLink.class, Predicates.predicateXLinkForLocatorAuthorEmailDateAfter(db, "bob@example.org", new Date(now - 4 * HOUR)))));
    // Filtered by role "to", one's own locator rows keep one@sec1 (role "from to").
    assertEquals(Arrays.asList("one@sec1"), names(one.getLocatorsForXLinkCol(Predicates.predicateXLinkForLocatorRoleContains(db, new String[] {"to"}))));
    // Attachments and replies are added in a second transaction after the fixture, so only this
    // test sees them.
    XLinkForAttachedXLink attached = XLinkForAttachedXLink.create(db);
    attached.setXlink(one);
    attached.setAttachedXLink(two);
    tr.begin();
    attached.insert(db);
    one.addReplies(three);
    one.addReplies(four);
    tr.commit();
    assertEquals(Arrays.asList("one"), names(two.getAttachedTosCol(new Predicate(db))));
    // Of one's replies, only four is in team-b.
    assertEquals(Arrays.asList("four"), names(one.getRepliesCol(Predicates.predicateXLinkByGroups(db, Arrays.asList("team-b"), true))));
    // Replies not in status "closed": three, whose status is null, passes; four does not.
    assertEquals(Arrays.asList("Share three"), names(one.getRepliesCol(Predicates.predicateXLinksByStatus(db, null, new String[] {"closed"}))));
  }

  @Test
  public void fragmentContentAndUriPredicates() throws Exception {
    // The discussion predicate returns the locator itself and its "//Discussion" child, in that
    // order.
    assertEquals(Arrays.asList("sec1", "sec1//Discussion"), names(col(Locator.class, Predicates.predicateLocatorFragmentDiscussion(db, "sec1"))));
    assertEquals(set("default", "sec1//Discussion", "sec2"), set(col(Locator.class, Predicates.predicateNotLocatorFragment(db, "sec1"))));
    // The result holds all three locators that are not plain sec1.
    assertEquals(set("default", "sec2", "sec1//Discussion"),
        set(col(Locator.class, Predicates.predicateLocatorFragmentFragmentStart(db, "default", new String[] {"sec2"}, new String[] {" sec1/"}))));
    // Only guide's locators starting with "sec" come back; "default" is left out.
    assertEquals(set("sec1", "sec1//Discussion", "sec2"), set(guide.getLocatorsCol(Predicates.predicateLocatorFragmentStartsWith(db, "sec"))));
    assertEquals(Arrays.asList("text/plain", "text/plain", "text/plain"), names(col(Content.class, Predicates.predicateContentByContentType(db, "text/plain"))));
    assertEquals(Arrays.asList("/docs/guide.html"), names(col(URI.class, Predicates.predicateURIsByGroups(db, Arrays.asList("team-a")))));
    // The expected path is read back from cafe, so the assertion holds however the accented path
    // is stored.
    assertEquals(Arrays.asList(cafe.getPath()), names(col(URI.class, Predicates.predicateURIByPathContains(db, "café"))));
    // Both URIs contain "/docs/", so the count is 2.
    assertEquals(Long.valueOf(2), new PSQuery<URI>(URI.class, "this.id != null", Predicates.predicateURIByPathContains(db, "/docs/")).executeCount());
    // A raw clause set with setClause works on a relation getter like a built predicate.
    Predicate underDocs = new Predicate(db);
    underDocs.setClause("this.path.startsWith('/docs')");
    assertEquals(Arrays.asList("/docs/"), names(guide.getGroupURIsCol(underDocs)));
  }

  @Test
  public void predicateWithNoMatch() throws Exception {
    // Even though admin and member-alice exist, no group comes back.
    assertTrue(col(Group.class, Predicates.predicateGroupsByGroups(db, Arrays.asList("admin", "member-alice", "nothing"))).isEmpty());
    // A null group list yields an empty result rather than an error.
    assertTrue(col(Member.class, Predicates.predicateRegisteredMembersByGroups(db, null)).isEmpty());
    // Only teamA has a group URI, so team-b finds no URI.
    assertTrue(col(URI.class, Predicates.predicateURIsByGroups(db, Arrays.asList("team-b"))).isEmpty());
    Predicate none = Predicates.predicateLocatorFragment(db, "sec3");
    assertTrue(guide.getLocatorsCol(none).isEmpty());
    // The same unmatched predicate also gives a count of 0 through PSQuery.
    assertEquals(Long.valueOf(0), new PSQuery<Locator>(Locator.class, "this.id != null", none).executeCount());
    // bob's XLink in a public group is no comment
    Predicate bobs = Predicates.predicateXLinkByGroups(db, Arrays.asList("nothing"), false);
    // bob's filter keeps two even though the group filter matches nothing.
    bobs.addPredicate(Predicates.predicateXLinksByCreatedByOrModifiedBy(db, bob.getId()));
    assertEquals(Arrays.asList("two"), names(col(XLink.class, bobs)));
    // Adding the "Comment" role filter as another predicate leaves nothing.
    assertTrue(col(XLink.class, bobs, Predicates.predicateXLinkByContentRole(db, "Comment")).isEmpty());
    // merging copies the parameters and variables: the merged predicate stays as it was
    int params = bobs.getParameters().size(), variables = bobs.getVariables().size();
    Predicate merged = new Predicate(db);
    merged.addPredicate(bobs);
    merged.addParam("java.lang.String role", "Comment");
    merged.addVariable("com.obvavik.db.model.Member m");
    assertEquals(params, bobs.getParameters().size());
    assertEquals(variables, bobs.getVariables().size());
    // a null date is bound as null
    PSQuery<XLink> undue = new PSQuery<XLink>(XLink.class, "this.dueDate == due", new Predicate(db));
    undue.addParameter("java.util.Date due", null);
    assertEquals(4, undue.execute().size());
  }

}
