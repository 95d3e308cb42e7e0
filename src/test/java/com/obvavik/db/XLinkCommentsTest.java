/*
 * Builds one fixture of members, groups, a document locator and a tree of comment XLinks, then
 * checks DatabaseQuery's comment, reply, discussion and task queries and Discussion's load methods
 * against it. Each test calls data() first, which fills the instance fields inside one transaction
 * on tr. The assertions compare results to those fields by ID lists or by identity. The static
 * helpers xl, on, uri, locator, day, ids and sorted are imported by XLinkEditsTest and XRefsTest
 * as well. The assertSame checks show that queries hand back the same instances data() created.
 */
package com.obvavik.db;

import static com.obvavik.db.DatabaseQuery.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static org.junit.Assert.*;

import com.obvavik.db.model.Discussion;
import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupForXLink;
import com.obvavik.db.model.Locator;
import com.obvavik.db.model.LocatorForXLink;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** Comments, replies, discussions and tasks. */
public class XLinkCommentsTest extends DatabaseTestBase {

  /**
   * Group names passed to the ...ByGroups queries and to Discussion. It matches the name given to
   * docs in data().
   */
  static final Collection<String> DOCS = singleton("acme-docs");

  Member alice, bob, carol;
  Group docs, pub, other;
  URI doc;
  Locator loc;
  XLink root1, rep1, rep2, rep3, rep4, rep5, task1, root2, draft1, draft2, task2, task2r;

  /**
   * Day d of one fixed month at 10:00 UTC, padded by %02d so that day(7) parses as the 07th. Dates
   * therefore order exactly as their day numbers do, which is what the exclusive date bounds in
   * the tests are traced against.
   */
  static Date day(int d) {
    return Date.from(Instant.parse(String.format("2024-01-%02dT10:00:00Z", d)));
  }

  /**
   * Creates and inserts a URI with only its path set, and returns what insert gives back. Every
   * caller in these tests runs it between tr.begin() and tr.commit().
   */
  static URI uri(Database db, String path) throws Exception {
    URI u = URI.create(db);
    u.setPath(path);
    return u.insert(db);
  }

  /**
   * The fragment string is what the fragment-keyed queries group by, such as "2" in the edit and
   * xref tests. "default" is the fragment the other locators use.
   */
  static Locator locator(Database db, URI u, String fragment) throws Exception {
    Locator l = Locator.create(db);
    l.setFragment(fragment);
    l.setURI(u);
    return l.insert(db);
  }

  /** An XLink of that role, title, author and day, in the groups. */
  static XLink xl(Database db, String role, String title, Member author, int d, boolean accepted, Group... groups) throws Exception {
    // Group links are added as GroupForXLink children before insert, so they are stored with the
    // XLink in that one insert call.
    XLink x = XLink.create(db);
    x.setContentRole(role);
    x.setContentTitle(title);
    x.setMember(author);
    x.setDate(day(d));
    x.setAccepted(accepted);
    for (Group g : groups) {
      GroupForXLink gfx = GroupForXLink.create(db);
      gfx.setGroup(g);
      x.addGroupsForXLink(gfx);
    }
    return x.insert(db);
  }

  /** Binds the XLink to the locator with that role. */
  static LocatorForXLink on(Database db, XLink x, Locator l, String role) throws Exception {
    // Unlike xl, this inserts nothing. It only adds the binding to x and returns it, so callers
    // can still set its label or title, as XRefsTest does. A null role is used for plain comments
    // and edits; the xref tests pass source and target roles.
    LocatorForXLink lfx = LocatorForXLink.create(db);
    lfx.setLocator(l);
    lfx.setRole(role);
    x.addLocatorsForXLink(lfx);
    return lfx;
  }

  /**
   * Result order is kept, so assertEquals on these lists checks order as well as membership.
   */
  static List<Long> ids(Collection<XLink> xs) {
    return xs.stream().map(XLink::getId).collect(Collectors.toList());
  }

  static List<Long> ids(XLink... xs) {
    return ids(asList(xs));
  }

  /**
   * A discussion is identified by the ID of its root XLink, so threads(ds) compares directly with
   * ids(root XLinks).
   */
  static List<Long> threads(Collection<Discussion> ds) {
    return ds.stream().map(Discussion::getThreadID).collect(Collectors.toList());
  }

  /** Three members, three groups (one public), a document with a locator, two threads, drafts and two tasks. */
  void data() throws Exception {
    // Setters called after insert (setModifiedBy, setStatus, addReplies and the rest) reach the
    // database by this transaction's commit. The later queries see them, for example
    // getXLinksByModifiedBy finding root1.
    tr.begin();
    alice = member("alice").insert(db);
    bob = member("bob").insert(db);
    carol = member("carol").insert(db);
    docs = group("acme-docs", null).insert(db);
    // Only pub gets "p" as its second argument, and the class comment calls it the public group.
    // Its member rep5 shows up in reply queries filtered to the docs group.
    pub = group("acme-pub", "p").insert(db);
    other = group("other-team", null).insert(db);
    doc = uri(db, "/ps/acme/docs/guide.xml");
    loc = locator(db, doc, "default");
    // root1 gets five replies of different kinds: rep1 plain, rep2 with an archived role, rep3 an
    // unaccepted author-only draft, rep4 in another group, and rep5 in the public group.
    root1 = xl(db, "Comment", "Thread one", alice, 1, true, docs);
    root1.setModifiedBy(bob);
    root1.setModifiedDate(day(12));
    on(db, root1, loc, null);
    rep1 = xl(db, "Comment", "Re one", bob, 2, true, docs);
    rep2 = xl(db, "archive-Comment", "Old", carol, 3, true, docs);
    rep3 = xl(db, "Comment", "Draft reply", carol, 4, false, docs);
    rep3.setAuthorOnly(true);
    rep4 = xl(db, "Comment", "Elsewhere", bob, 5, true, other);
    rep5 = xl(db, "Comment", "Public", alice, 6, true, pub);
    // task1 is the only XLink with a status changer, assignee, assigned and due dates, and
    // properties. That makes it the single hit of the task and member filters. Its properties
    // string carries the label that the "urgent" filter matches.
    task1 = xl(db, "Comment", "Fix it", alice, 7, true, docs);
    task1.setStatus("open");
    task1.setStatusChangedBy(bob);
    task1.setAssignedTo(carol);
    task1.setAssignedDate(day(7));
    task1.setDueDate(day(20));
    task1.setProperties("label=urgent|");
    on(db, task1, loc, null);
    // root2 has no replies until the third test adds an archived one.
    root2 = xl(db, "Comment", "Thread two", bob, 8, true, docs);
    // draft1 and draft2 are unaccepted author-only roots of alice on the same day, so their order
    // in the draft query cannot come from the date alone.
    draft1 = xl(db, "Comment", "My draft", alice, 9, false, docs);
    draft1.setAuthorOnly(true);
    draft2 = xl(db, "File Attachment", "My file", alice, 9, false, docs);
    draft2.setAuthorOnly(true);
    // task2 is an open task whose reply task2r carries a status. task2r is the one hit of
    // getRepliesByStatusNotNull and becomes task2's last comment.
    task2 = xl(db, "Comment", "Plan it", alice, 10, true, docs);
    task2.setStatus("open");
    task2r = xl(db, "Comment", "Done", bob, 11, true, docs);
    task2r.setStatus("closed");
    // Replies are linked only here, after every XLink exists, in creation order.
    for (XLink r : asList(rep1, rep2, rep3, rep4, rep5)) root1.addReplies(r);
    task2.addReplies(task2r);
    tr.commit();
  }

  @Test
  public void commentsRepliesDiscussionsAndTasks() throws Exception {
    data();
    // Identity, not equality: the lookup returns the instance created in data().
    assertSame(root1, getXLinkById(db, root1.getId()));
    // The member queries are compared without relying on their order, so results are sorted by
    // XLink's natural order first.
    assertEquals(ids(root1, rep5, task1, draft1, draft2, task2), ids(sorted(getXLinksByMember(db, alice.getId()))));
    assertEquals(ids(root1), ids(getXLinksByModifiedBy(db, bob.getId())));
    assertEquals(ids(task1), ids(getXLinksByStatusChangedBy(db, bob.getId())));
    assertEquals(ids(task1), ids(getXLinksByAssignedTo(db, carol.getId())));
    assertEquals(ids(draft2, draft1), ids(getCommentDraftsByMember(db, 1, 10, alice.getId())));
    assertEquals(ids(rep3), ids(getCommentDraftsByMemberReplyTo(db, carol.getId(), root1.getId())));

    // getReplies keeps the draft rep3 and rep4 from the other group but drops the archived rep2.
    // Adding the group filter drops rep4 yet keeps rep5 from the public group. Setting the
    // archived and accepted flags to true brings rep2 back and drops the unaccepted rep3.
    assertEquals(ids(rep1, rep3, rep4, rep5), ids(getReplies(db, root1)));
    assertEquals(ids(rep1, rep3, rep5), ids(getRepliesByGroups(db, root1, DOCS)));
    assertEquals(ids(rep1, rep2, rep5), ids(getRepliesByGroupsArchivedAccepted(db, root1, DOCS, true, true)));
    // With archived false, rep5 (day 6) is the latest accepted reply visible to the groups.
    assertSame(rep5, getLastReplyByGroupsArchivedAccepted(db, root1, DOCS, false, true));
    assertEquals(ids(task2r), ids(getRepliesByStatusNotNull(db, task2)));
    assertEquals(ids(rep1, rep4), ids(getRepliesByAuthorEmailDateAfter(db, root1, "bob@example.org", day(1))));
    assertEquals(ids(rep1, rep3, rep4, rep5), ids(getRepliesByContentRole(db, root1, new String[] { "Comment" }, null)));
    // Bounds day(5) and day(1) keep days 2 to 4: rep1, rep2 and rep3. rep4 falls on day 5 and in
    // another group, and rep5 on day 6.
    assertEquals(ids(rep1, rep2, rep3), ids(getRepliesByGroupContentRoleDates(db, root1, docs.getId(),
        new String[] { "Comment", "archive-Comment" }, null, day(5), day(1))));
    assertEquals(1, getReplyCount(db, root1.getId(), DOCS));
    // The reply before rep3 is rep2, so archived replies count here. With null, the overall last
    // reply rep5 is returned.
    assertSame(rep2, getXLinkByLastReplyBefore(db, root1, rep3.getId()));
    assertSame(rep5, getXLinkByLastReplyBefore(db, root1, null));

    // Only roots form threads: rep1 to rep5 and task2r never appear as threads, and the unaccepted
    // drafts stay out.
    Collection<Discussion> ds = getDiscussionsByGroup(db, "acme-docs", 1, 10);
    assertEquals(ids(task2, root2, task1, root1), threads(ds));
    // With day(7), task1 (created on day 7 itself) and root1 drop, leaving task2 and root2.
    assertEquals(ids(task2, root2), threads(getDiscussionsByGroups(db, DOCS, 1, 10, day(7))));
    // Looking up a reply's ID yields the discussion of its root, root1.
    assertEquals(root1.getId(), getDiscussionByGroups(db, rep1.getId(), asList(docs)).getThreadID());
    // With every filter null except the groups, both task roots come back, and task2's last
    // comment is its reply task2r.
    List<Discussion> tasks = getTasksByFilterParams(db, 1, 10, DOCS, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null);
    assertEquals(ids(task2, task1), threads(tasks));
    assertEquals(task2r.getId(), tasks.get(0).getLastCommentID());
    // Path, title pattern "Fix*", author alice, assignee carol, two dates around day 7, status
    // "open" and label "urgent" together leave only task1.
    assertEquals(ids(task1), threads(getTasksByFilterParams(db, 1, 10, DOCS, asList("/ps/acme/docs/guide.xml"),
        "Fix*", null, alice, carol, day(6), day(8), null, null, null, null, null, asList("open"), asList("urgent"))));

    // With no paths, author or dates and both flags false, the list runs newest first. rep2
    // (archived), rep3 and the drafts (unaccepted), rep4 (other group) and rep5 (public group) are
    // all out.
    assertEquals(ids(task2r, task2, root2, task1, rep1, root1), comments(null, null, null, null, false, false));
    // rep1 has no locator of its own, yet it is kept as a reply of root1, which is bound to the
    // document.
    assertEquals(ids(task1, rep1, root1), comments(asList("/ps/acme/docs/guide.xml"), null, null, null, false, false));
    assertEquals(ids(task2, root2, task1, root1), comments(null, null, null, null, false, true));
    // After day 7 exclusive: root2, task2 and task2r. The result is sorted because only membership
    // is checked.
    assertEquals(ids(root2, task2, task2r), ids(sorted(getCommentsByGroupIdDateAfter(db, docs.getId(), day(7)))));
    // The result is root1's setModifiedDate(day(12)), later than every creation date in the
    // fixture (up to day 11).
    assertEquals(day(12), getCommentLastmodifiedDate(db, docs.getId()));

    Discussion d = new Discussion(root1, DOCS);
    // Of root1's five replies, loading keeps only rep1 and rep5: the draft, the archived reply and
    // the one in the other group are left out.
    d.loadAllComments(db, 10);
    assertSame(root1, d.getRootComment());
    assertEquals(ids(rep1, rep5), ids(d.getReplies()));
    assertSame(rep5, d.getLastReply());
    assertEquals(Integer.valueOf(1), d.getReplyCount());
    // carol's draft reply is rep3, her own unaccepted author-only reply to root1.
    d.loadDraftComment(db, carol);
    assertSame(rep3, d.getDraftReply());
    // The locator and URI are resolved through root1's binding to loc.
    d.loadUri(db);
    assertSame(loc, d.getLocator());
    assertSame(doc, d.getUri());
    Discussion a = new Discussion(root1, DOCS);
    // Loading archive comments adds the archived rep2 to the replies loadAllComments returned.
    a.loadArchiveComments(db, 10);
    assertEquals(ids(rep1, rep2, rep5), ids(a.getReplies()));
    // The first discussion in ds is task2's, so its last reply becomes task2r and the title
    // becomes that reply's title.
    Discussion last = ds.iterator().next();
    last.loadLastComment(db, true);
    assertSame(task2r, last.getLastReply());
    assertEquals("Done", last.getTitle());
  }

  @Test
  public void pagingAndDates() throws Exception {
    data();
    // Page 2 of size 1 is the second draft, draft1.
    assertEquals(ids(draft1), ids(getCommentDraftsByMember(db, 2, 1, alice.getId())));
    // Page 2 of size 2 skips task2 and root2.
    assertEquals(ids(task1, root1), threads(getDiscussionsByGroup(db, "acme-docs", 2, 2)));
    // date bounds are exclusive
    assertEquals(ids(rep4), ids(getRepliesByAuthorEmailDateAfter(db, root1, "bob@example.org", day(2))));
    // The upper bound day(3) excludes rep2, created on day 3 itself.
    assertEquals(ids(rep1), ids(getRepliesByGroupContentRoleDates(db, root1, docs.getId(), null, null, day(3), null)));
    // Window from day 2 to day 9: rep1 (day 2) and task2 (day 10) drop, leaving root2 and task1.
    assertEquals(ids(root2, task1), comments(null, null, day(2), day(9), false, false));
    // Only the last four date arguments are set: a window around task1's due date day(20) and one
    // around day 7, when task1 was created and assigned.
    assertEquals(ids(task1), threads(getTasksByFilterParams(db, 1, 10, DOCS, null, null, null, null,
        null, null, null, day(19), day(21), day(6), day(8), null, null, null)));
  }

  @Test
  public void acceptedDraftArchivedVisibilityAndNothingFound() throws Exception {
    data();
    // unaccepted, author-only and archived comments kept only on demand; groups by name only
    assertEquals(ids(task2, draft2, draft1, task1, root1), comments(null, alice, null, null, true, false));
    // Naming other-team brings rep4 and also rep5 from the public group.
    assertEquals(ids(rep4, rep5), ids(getRepliesByGroups(db, root1, singleton("other-team"))));
    Discussion draft = new Discussion(draft1, DOCS);
    // loadRootComment leaves the root null for an unaccepted draft; loadDraftComment with its
    // author then fills it.
    draft.loadRootComment(db);
    assertNull(draft.getRootComment());
    draft.loadDraftComment(db, alice);
    assertSame(draft1, draft.getRootComment());
    Discussion archived = new Discussion(rep2, DOCS);
    // rep2's archived role keeps it from loading as a root.
    archived.loadRootComment(db);
    assertNull(archived.getRootComment());
    // nothing found
    assertNull(getXLinkById(db, -1L));
    assertNull(getDiscussionByGroups(db, -1L, asList(docs)));
    assertNull(getCommentLastmodifiedDate(db, -1L));
    // With no replies, the XLink itself is returned.
    assertSame(root2, getXLinkByLastReplyBefore(db, root2, null));
    Discussion alone = new Discussion(root2, DOCS);
    // Without replies, the last comment ID and the title fall back to the root.
    alone.loadLastComment(db, true);
    assertNull(alone.getLastReply());
    assertEquals(root2.getId(), alone.getLastCommentID());
    assertEquals("Thread two", alone.getTitle());
    // a guest's reply has no member; a thread whose only reply is archived ends at its root
    tr.begin();
    // Author null: the guest reply is found by its email alone.
    XLink guest = xl(db, "Comment", "Guest", null, 12, true, docs);
    guest.setAuthorEmail("guest@mail.test");
    task2.addReplies(guest);
    // root2's only reply is archived, so even loadArchiveComments reports root2 as the last
    // comment.
    root2.addReplies(xl(db, "archive-Comment", "Gone", bob, 12, true, docs));
    tr.commit();
    assertEquals(ids(guest), ids(getRepliesByAuthorEmailDateAfter(db, task2, "guest@mail.test", null)));
    Discussion archivedOnly = new Discussion(root2, DOCS);
    archivedOnly.loadArchiveComments(db, 10);
    assertEquals(root2.getId(), archivedOnly.getLastCommentID());
  }

  /** Comments in acme-docs; all: archived and unaccepted ones too; first: thread roots only. */
  List<Long> comments(List<String> paths, Member author, Date after, Date before, boolean all, boolean first) throws Exception {
    // all fills both the archived and the unaccepted flags; first restricts results to thread
    // roots. Every call reads page 1 of size 10 in DOCS.
    return ids(getCommentsByFilterParams(db, 1, 10, DOCS, paths, null, null, author, after, before, all, all, null, first, null));
  }

  /**
   * Copies the result and sorts by XLink's natural order (null comparator), leaving the query
   * result as it was.
   */
  static List<XLink> sorted(Collection<XLink> xs) {
    List<XLink> l = new ArrayList<>(xs);
    l.sort(null);
    return l;
  }

}
