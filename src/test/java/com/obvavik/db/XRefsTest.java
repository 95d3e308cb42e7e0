/*
 * Builds three documents, two inside the group's folder and one outside it, with five XRef XLinks
 * between their locators. It checks the cross-reference queries of DatabaseQuery and the
 * ReverseXRefs container. xref() binds a source locator with the given source role and a target
 * with the xref-link role, so direction follows from those roles. Each test calls data() first.
 * The wrappers outgoing, reverse, xrefs and byStatus fix the group, URI or paging most assertions
 * share.
 */
package com.obvavik.db;

import static com.obvavik.db.DatabaseQuery.*;
import static com.obvavik.db.XLinkCommentsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.obvavik.db.model.Group;
import com.obvavik.db.model.Locator;
import com.obvavik.db.model.ReverseXRefs;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/** Cross references between documents. */
public class XRefsTest extends DatabaseTestBase {

  Group docs, other;
  URI a, b, ext;
  Locator aDef, a2, bDef, extDef;
  XLink x1, x2, x3, x4, x5;

  /**
   * The source label depends on the day: day 2 gets "image", day 4 none, and every other day
   * "see". The include and exclude label filters of byStatus match these labels. The author is
   * null.
   */
  XLink xref(int d, Group g, Locator from, String source, Locator to, String title) throws Exception {
    XLink x = xl(db, "XRef", "Link", null, d, true, g);
    on(db, x, from, source).setLabel(d == 2 ? "image" : d == 4 ? null : "see");
    on(db, x, to, "xref-link").setTitle(title);
    return x;
  }

  /**
   * The user title is set after insert and stored by the enclosing transaction's commit.
   */
  URI doc(String path, String title) throws Exception {
    URI u = uri(db, path);
    u.setUserTitle(title);
    return u;
  }

  /** Document a links to b and to ext (outside the group's folder), ext links to b; one old xref without label, one in another group. */
  void data() throws Exception {
    tr.begin();
    docs = group("acme-docs", null).insert(db);
    other = group("acme-other", null).insert(db);
    a = doc("/ps/acme/docs/a.xml", "Alpha");
    b = doc("/ps/acme/docs/b.xml", "Beta");
    ext = doc("/ps/beta/c.xml", "Gamma");
    aDef = locator(db, a, "default");
    a2 = locator(db, a, "2");
    bDef = locator(db, b, "default");
    extDef = locator(db, ext, "default");
    // x1 links a's fragment 2 to b, x2 auto-links a to ext, x3 links ext to b, x4 links a to b,
    // and x5 sits in the other group.
    x1 = xref(1, docs, a2, "xref-source-manual-link", bDef, "One");
    x2 = xref(2, docs, aDef, "xref-source-auto-link", extDef, "Two");
    x3 = xref(3, docs, extDef, "xref-source-manual-link", bDef, "Three");
    x4 = xref(4, docs, aDef, "xref-source-manual-link", bDef, "Four");
    // x4's Old status, changed on day 5, hides it unless the query dates reach around that change.
    x4.setStatus("Documentation-Old");
    x4.setStatusChangedDate(day(5));
    x5 = xref(6, other, a2, "xref-source-manual-link", bDef, "Five");
    tr.commit();
  }

  /**
   * Compares IDs ignoring order.
   */
  static Set<Long> set(XLink... xs) {
    return Set.copyOf(ids(xs));
  }

  Map<String, Set<Long>> outgoing(Group g, Date before, Date after) throws Exception {
    // The result maps each source fragment to its xrefs. Values become sets so the fragment lists
    // compare regardless of order.
    return getXLinksByURIGroupOutgoingXRefsFragmentCreationBeforeStatusChangedAfter(db, a, g, before, after).entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey, e -> Set.copyOf(e.getValue())));
  }

  ReverseXRefs reverse(URI u, Date before, Date after) throws Exception {
    return getXLinksByURIGroupReverseXRefsCreationBeforeStatusChangedAfter(db, u, docs, before, after, 1, 10);
  }

  List<Long> xrefs(URI u, Date before, Date after, boolean forward, boolean reverse, int page, int size) throws Exception {
    return ids(getXLinksByURIGroupXRefsCreationBeforeStatusChangedAfter(db, u, docs, before, after, forward, reverse, page, size));
  }

  List<Long> byStatus(URI u, boolean forward, List<String> inc, List<String> exc, String notstatus, Date before, Date after,
      int page, int size) throws Exception {
    return ids(getXRefsByGroupsURIContentRoleStatusCreatedStatusChanged(db, DOCS, u, forward, inc, exc, notstatus, before, after, page, size));
  }

  @Test
  public void crossReferences() throws Exception {
    data();
    // x1 starts from fragment "2" and x2 from "default". x4 (Old) and x5 (other group) are out.
    assertEquals(Map.of("2", set(x1), "default", set(x2)), outgoing(docs, null, null));
    ReverseXRefs reverse = reverse(b, null, null);
    assertEquals(set(x1, x3), Set.copyOf(reverse.getReverseXRefs("default")));
    // Few reverse xrefs, so the limit is not reached.
    assertFalse(reverse.isLimitReached());
    assertEquals(ids(x1, x2), xrefs(a, null, null, true, false, 1, 10));
    assertEquals(ids(x3), xrefs(ext, null, null, true, false, 1, 10));
    assertEquals(ids(x3), ids(getXLinksByLocatorGroupXRefsCreationBeforeStatusChangedAfter(db, extDef, docs, null, null, true, false, 1, 10)));
    // Reverse xrefs of b are x1 and x3. x4 is Old and x5 is in another group.
    assertEquals(ids(x1, x3), xrefs(b, null, null, false, true, 1, 10));
    assertEquals(ids(x1, x3), ids(getXLinksByLocatorGroupXRefsCreationBeforeStatusChangedAfter(db, bDef, docs, null, null, false, true, 1, 10)));
    assertEquals(ids(x1), ids(getXLinksByLocatorGroupXRefsCreationBeforeStatusChangedAfter(db, a2, docs, null, null, true, false, 1, 10)));
    // Page 0 and size 0 return every match here.
    assertEquals(ids(x1, x2), byStatus(a, true, null, null, "Documentation-Old", null, null, 0, 0));
    assertEquals(ids(x1, x3), byStatus(b, false, null, null, "Documentation-Old", null, null, 0, 0));
    // Only x2 counts, whose target lies outside the group's folder.
    assertEquals(ids(x2), ids(getXLinksByGroupSharedXRefs(db, docs)));
    // URIs linked to b or from a in either direction, over all groups.
    assertEquals(Set.of(a, ext), Set.copyOf(getURIsByURIXRefsAllGroups(db, b)));
    assertEquals(Set.of(b, ext), Set.copyOf(getURIsByURIXRefsAllGroups(db, a)));
  }

  @Test
  public void pagingDatesLabelsGroupsLimitAndNothingFound() throws Exception {
    data();
    // Page 2 of size 1 is the second forward xref, x2.
    assertEquals(ids(x2), xrefs(a, null, null, true, false, 2, 1));
    assertEquals(ids(x2), byStatus(a, true, null, null, "Documentation-Old", null, null, 2, 1));
    // old xrefs come back when created before and changed after the dates
    assertEquals(ids(x4, x1, x2), xrefs(a, day(4), day(5), true, false, 1, 10));
    assertEquals(ids(x1, x2), xrefs(a, day(4), day(6), true, false, 1, 10));
    assertEquals(ids(x1, x2, x4), byStatus(a, true, null, null, null, day(4), day(5), 0, 0));
    assertEquals(Map.of("2", set(x1), "default", set(x2, x4)), outgoing(docs, day(4), day(5)));
    assertEquals(set(x1, x3, x4), Set.copyOf(reverse(b, day(4), day(5)).getReverseXRefs("default")));
    // labels of the source
    assertEquals(ids(x2), byStatus(a, true, asList("image"), null, null, null, null, 0, 0));
    assertEquals(ids(x1, x4), byStatus(a, true, null, asList("image"), null, null, null, 0, 0));
    // groups
    assertEquals(Map.of("2", set(x5)), outgoing(other, null, null));
    assertTrue(getXLinksByGroupSharedXRefs(db, other).isEmpty());
    // nothing found
    assertTrue(xrefs(a, null, null, false, false, 1, 10).isEmpty());
    assertTrue(byStatus(null, true, null, null, null, null, null, 0, 0).isEmpty());
    // Nothing links to a, so the fragment gives null, not an empty list.
    assertNull(reverse(a, null, null).getReverseXRefs("default"));
    // ReverseXRefs keeps at most maxReverseXRefs distinct IDs
    assertTrue(new ReverseXRefs(1001).isLimitReached());
    ReverseXRefs r = new ReverseXRefs(2);
    // IDs 0 to 1000 are 1001 distinct values, and the repeat of 0 adds nothing. The fragment ends
    // with 1000, regardless of the 2 passed to the constructor.
    for (long i = 0; i <= 1000; i++) r.addReverseXRef("f", i % 1001);
    r.addReverseXRef("f", 0L);
    assertEquals(1000, r.getReverseXRefs("f").size());
  }

}
