/*
 * Builds a document with a default and a "2" locator, a second document, and XLinks of edit,
 * structure, note, version, release, workflow, xref and property roles. It then checks
 * DatabaseQuery's edit, release, workflow and URI history queries against them. Each test calls
 * data(), which reuses XLinkCommentsTest's static helpers and fills the fields inside one
 * transaction. The wrappers drafts, history, lastEdit and latest fix the arguments the assertions
 * share, so each call varies only what is under test.
 */
package com.obvavik.db;

import static com.obvavik.db.DatabaseQuery.*;
import static com.obvavik.db.XLinkCommentsTest.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.*;

import com.obvavik.db.model.Group;
import com.obvavik.db.model.Locator;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Edits, versions, releases, workflow and history. */
public class XLinkEditsTest extends DatabaseTestBase {

  Member alice, bob;
  Group docs, other;
  URI doc, doc2;
  Locator def, frag2, def2;
  XLink e1, s1, e2, e3, s2, note, v1, rel, wf, oldWf, elsewhere, xref, inbound, props, props2, general;

  /**
   * Content roles passed to the title search, which finds rel by its title.
   */
  static final String[] RELEASES = { "Documentation-Version", "Documentation-Release" };

  /**
   * Event kinds passed unchanged to every getXLinksByURIHistory call.
   */
  static final List<String> EVENTS = asList("edit", "structure", "version", "workflow", "note", "modification");

  /**
   * A document with edits on fragment 2 (one untitled), structures, a note, a version, a release, workflow, an xref, an xref to it
   * from outside the group's folder and properties; workflow on the group's general discussion.
   */
  void data() throws Exception {
    tr.begin();
    alice = member("alice").insert(db);
    bob = member("bob").insert(db);
    docs = group("acme-docs", null).insert(db);
    other = group("acme-other", null).insert(db);
    doc = uri(db, "/ps/acme/docs/guide.xml");
    def = locator(db, doc, "default");
    frag2 = locator(db, doc, "2");
    doc2 = uri(db, "/ps/acme/docs/other.xml");
    def2 = locator(db, doc2, "default");
    // e1, e2 and e3 all sit on fragment 2. e2 has an empty title and e3 has draft status.
    e1 = xl(db, "Documentation", "Edit 1", alice, 1, true, docs);
    on(db, e1, frag2, null);
    // s1's status marks it the older structure; s2 (day 5) is the later one.
    s1 = xl(db, "Documentation-Structure", "Fragment Move", alice, 2, true, docs);
    s1.setStatus("Documentation-Old");
    on(db, s1, def, null);
    e2 = xl(db, "Documentation", "", bob, 3, true, docs);
    on(db, e2, frag2, null);
    e3 = xl(db, "Documentation", "Edit 3", bob, 4, true, docs);
    e3.setStatus("Documentation-Draft");
    on(db, e3, frag2, null);
    s2 = xl(db, "Documentation-Structure", "Structure", bob, 5, true, docs);
    on(db, s2, def, null);
    note = xl(db, "Documentation-Note", "Note", alice, 6, true, docs);
    // note is reached through e1, so the notes query files it under e1's fragment "2".
    e1.addReplies(note);
    v1 = xl(db, "Documentation-Version", "v1.0", alice, 7, true, docs);
    on(db, v1, def, null);
    rel = xl(db, "Documentation-Release", "v2.0", alice, 8, true, docs);
    rel.setStatus("Approved");
    on(db, rel, def, null);
    wf = xl(db, "Workflow", "Review", bob, 9, true, docs);
    wf.setStatus("Review");
    on(db, wf, def, null);
    // oldWf has the archived workflow role and is kept out of latest unless archived is true.
    oldWf = xl(db, "archive-Workflow", "Review", bob, 10, true, docs);
    oldWf.setStatus("Draft");
    on(db, oldWf, def, null);
    // elsewhere uses the same fragment as e1 to e3, but only the other group finds it.
    elsewhere = xl(db, "Documentation", "Elsewhere", bob, 11, true, other);
    on(db, elsewhere, frag2, null);
    xref = xl(db, "XRef", "Link", alice, 12, true, docs);
    // xref links doc's default locator as source to doc2's as target, so it is outgoing for doc
    // and incoming for doc2.
    on(db, xref, def, "xref-source-manual-link");
    on(db, xref, def2, "xref-link");
    // inbound comes from a document outside the group's folder into doc, and it is left out of the
    // internal incoming xrefs.
    inbound = xl(db, "XRef", "Inbound", bob, 16, true, docs);
    on(db, inbound, locator(db, uri(db, "/ps/beta/c.xml"), "default"), "xref-source-manual-link");
    on(db, inbound, def, "xref-link");
    props = xl(db, "uri-properties", "Props", alice, 13, true, docs);
    // props is attached to the document itself and props2 is its reply; the modification query
    // finds both.
    doc.setXLink(props);
    props2 = xl(db, "uri-properties", "Props 2", bob, 14, true, docs);
    props.addReplies(props2);
    general = xl(db, "Workflow", "General", bob, 15, true, docs);
    // general is bound to a URI built from the group ID rather than to doc, and it is absent from
    // doc's workflow list.
    on(db, general, locator(db, uri(db, "/ps/com.obvavik.general/" + docs.getId()), "default"), null);
    tr.commit();
  }

  /**
   * The query yields an iterator, which is drained into a list. With equals true it returns m's
   * drafts, with false the drafts of others: alice gets e3 only with false.
   */
  List<Long> drafts(Member m, boolean equals) throws Exception {
    List<XLink> xs = new ArrayList<>();
    getXLinksByDraftGroupLocatorMember(db, docs.getId(), frag2.getId(), m.getId(), equals).forEachRemaining(xs::add);
    return ids(xs);
  }

  List<Long> history(int page, int size, Date from, Date to) throws Exception {
    return ids(getXLinksByURIHistory(db, page, size, "acme-docs", doc.getId(), EVENTS, from, to));
  }

  /**
   * The fourth argument is fixed at false and the last date at null, so only the draft flags and
   * the creation date vary.
   */
  XLink lastEdit(String fragment, boolean anyDraft, Long draftMember, Date before) throws Exception {
    return getXLinksByURIGroupLastEditFragmentDraftCreationBeforeStatusChangedAfter(db, doc, docs, fragment, false, anyDraft,
        draftMember, before, null);
  }

  /**
   * latest lists the Workflow and Version roles. archived decides whether oldWf counts; lastid
   * limits results to XLinks before that ID; max caps the count.
   */
  List<Long> latest(Date from, Date to, boolean archived, Long lastid, int max) throws Exception {
    return ids(getLatestXLinksByCriteria(db, DOCS, from, to, asList("Workflow", "Documentation-Version"), null, archived, null,
        lastid, max));
  }

  @Test
  public void editsVersionsReleasesWorkflowAndHistory() throws Exception {
    data();
    // These are all of doc's XLinks in docs bound to its locators, including the outgoing xref.
    // inbound, note, props and general are not among them.
    List<Long> edits = ids(e1, s1, e2, e3, s2, v1, rel, xref);
    assertEquals(edits, ids(sorted(getXLinksByURIGroupEditsOutgoingXRefs(db, doc, docs))));
    assertEquals(edits, ids(sorted(getXLinksByURIGroupEditsOutgoingXRefsAndInternalIncomingXRefs(db, doc, docs))));
    // For doc2, xref is an internal incoming xref.
    assertEquals(ids(xref), ids(getXLinksByURIGroupEditsOutgoingXRefsAndInternalIncomingXRefs(db, doc2, docs)));
    assertEquals(ids(e1, e2, e3), ids(sorted(getXLinksByURIGroupEditsFragment(db, doc, docs, "2"))));
    // Skipping the draft e3, the last edit of fragment 2 is e2, despite its empty title.
    assertSame(e2, lastEdit("2", false, null, null));
    assertEquals(singletonMap("2", asList(note)), getXLinksByURIGroupNotesCreationBeforeAfter(db, doc, docs.getId(), null, null));
    assertEquals(ids(s1, s2), ids(getXLinksURIStructure(db, doc, docs)));
    // With no date, the latest structure s2 is returned.
    assertSame(s2, getXLinkURIStructure(db, doc, docs, null));
    assertEquals(ids(e3), drafts(bob, true));
    assertEquals(ids(v1), ids(getReleaseXLinksByDateAllGroups(db, doc, day(7))));
    assertEquals(ids(v1, rel), ids(getXLinksByURIRootReleaseAllGroups(db, doc)));
    // rel shows up in both the release and the workflow lists.
    assertEquals(ids(rel, wf, oldWf), ids(getXLinksByURIRootWorkflowAllGroups(db, doc)));
    assertEquals(asList("v1.0", "v2.0"), getUniqueReleaseTitlesByGroup(db, docs));
    assertEquals(ids(rel), ids(getXLinksByGroupContentRolesContentTitle(db, docs.getId(), RELEASES, "v2.0")));
    assertSame(s2, getXLinkByContentRoleLocatorLastChange(db, new String[] { "Documentation-Structure" }, null, def.getId()));
    // Newest first: oldWf (day 10), wf (day 9), v1 (day 7). general, a Workflow in docs on day 15,
    // is not among them.
    assertEquals(ids(oldWf, wf, v1), latest(null, null, true, null, 10));
    // The pattern XRef% returns inbound (day 16) before xref (day 12).
    assertEquals(ids(inbound, xref), ids(getLatestXLinksByCriteria(db, DOCS, null, null, asList("XRef%"), null, false, null, null, 10)));
    // Newest first. s2, oldWf and both xrefs do not appear in doc's history.
    assertEquals(ids(props2, props, wf, rel, v1, note, e3, e2, s1, e1), history(1, 20, null, null));
    assertEquals(ids(props, props2), ids(sorted(getXLinksByURIModificationGroup(db, doc.getId(), "acme-docs"))));
  }

  @Test
  public void draftsArchivedGroupsDatesPagingAndNothingFound() throws Exception {
    data();
    // drafts: out of the last edit unless asked for, or the author's own
    assertSame(e3, lastEdit("2", true, null, null));
    assertSame(e3, lastEdit("2", false, bob.getId(), null));
    assertSame(e1, lastEdit("2", false, null, day(2)));
    assertEquals(ids(), drafts(alice, true));
    assertEquals(ids(e3), drafts(alice, false));
    // archived roles only on demand; before an ID; paging; dates
    assertEquals(ids(wf, v1), latest(null, null, false, null, 10));
    assertEquals(ids(v1), latest(null, null, true, wf.getId(), 10));
    assertEquals(ids(oldWf), latest(null, null, true, null, 1));
    // The window from day 7 to day 10 keeps only wf (day 9).
    assertEquals(ids(wf), latest(day(7), day(10), true, null, 10));
    // Page 3 of size 3 is positions 7 to 9 of the full history: e3, e2, s1.
    assertEquals(ids(e3, e2, s1), history(3, 3, null, null));
    // Days 5 to 9 exclusive keep rel (day 8), v1 (day 7) and note (day 6).
    assertEquals(ids(rel, v1, note), history(1, 10, day(5), day(9)));
    assertTrue(getXLinksByURIGroupNotesCreationBeforeAfter(db, doc, docs.getId(), day(7), null).isEmpty());
    // At day 3, s1 (day 2) is the latest structure.
    assertSame(s1, getXLinkURIStructure(db, doc, docs, day(3)));
    // groups
    assertEquals(ids(elsewhere), ids(getXLinksByURIGroupEditsFragment(db, doc, other, "2")));
    // nothing found
    assertNull(getXLinkURIStructure(db, doc, other, null));
    // Missing fragments, roles or a null URI yield null or an empty list rather than an exception.
    assertNull(lastEdit("9", true, null, null));
    assertNull(getXLinkByContentRoleLocatorLastChange(db, new String[] { "Workflow" }, null, frag2.getId()));
    assertTrue(getXLinksByURIRootReleaseAllGroups(db, null).isEmpty());
  }

}
