package com.obvavik.db;

import static com.obvavik.db.XLinkCommentsTest.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static org.junit.Assert.*;

import com.obvavik.db.model.Group;
import com.obvavik.db.model.Locator;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.ReverseXRefs;
import com.obvavik.db.model.URI;
import com.obvavik.db.model.XLink;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** J11: cross references between documents. */
public class XRefsTest extends DatabaseTestBase {

  Group docs, other;
  URI a, b, ext;
  Locator aDef, a2, bDef, extDef;
  XLink x1, x2, x3, x4, x5;

  XLink xref(int d, Group g, Locator from, String source, Locator to, String title) throws Exception {
    XLink x = xl(db, "XRef", "Link", null, d, true, g);
    on(db, x, from, source).setLabel(d == 2 ? "image" : "see");
    on(db, x, to, "xref-link").setTitle(title);
    return x;
  }

  URI doc(String path, String title) throws Exception {
    URI u = uri(db, path);
    u.setUserTitle(title);
    return u;
  }

  /** Document a links to b and to ext (outside the group's folder), ext links to b; one old xref, one in another group. */
  void data() throws Exception {
    tr.begin();
    docs = group(db, "acme-docs", null);
    other = group(db, "acme-other", null);
    a = doc("/ps/acme/docs/a.xml", "Alpha");
    b = doc("/ps/acme/docs/b.xml", "Beta");
    ext = doc("/ps/beta/c.xml", "Gamma");
    aDef = locator(db, a, "default");
    a2 = locator(db, a, "2");
    bDef = locator(db, b, "default");
    extDef = locator(db, ext, "default");
    x1 = xref(1, docs, a2, "xref-source-manual-link", bDef, "One");
    x2 = xref(2, docs, aDef, "xref-source-auto-link", extDef, "Two");
    x3 = xref(3, docs, extDef, "xref-source-manual-link", bDef, "Three");
    x4 = xref(4, docs, aDef, "xref-source-manual-link", bDef, "Four");
    x4.setStatus("Documentation-Old");
    x4.setStatusChangedDate(day(5));
    x5 = xref(6, other, a2, "xref-source-manual-link", bDef, "Five");
    tr.commit();
  }

  static Map<String, Set<Long>> sets(Map<String, Collection<Long>> m) {
    Map<String, Set<Long>> s = new HashMap<>();
    for (Map.Entry<String, Collection<Long>> e : m.entrySet()) s.put(e.getKey(), new TreeSet<>(e.getValue()));
    return s;
  }

  static Map<String, Set<Long>> map(String k1, List<Long> v1, String k2, List<Long> v2) {
    Map<String, Set<Long>> m = new HashMap<>();
    m.put(k1, new TreeSet<>(v1));
    m.put(k2, new TreeSet<>(v2));
    return m;
  }

  List<Long> xrefs(URI u, Date before, Date after, boolean forward, boolean reverse, int page, int size) throws Exception {
    return ids(DatabaseQuery.getXLinksByURIGroupXRefsCreationBeforeStatusChangedAfter(db, u, docs, before, after, forward, reverse, page, size));
  }

  List<Long> byStatus(URI u, boolean forward, Collection<String> inc, Collection<String> exc, String notstatus, Date before,
      Date after, int page, int size) throws Exception {
    return ids(DatabaseQuery.getXRefsByGroupsURIContentRoleStatusCreatedStatusChanged(db, singleton("acme-docs"), u, forward, inc, exc,
        notstatus, before, after, page, size));
  }

  @Test
  public void crossReferences() throws Exception {
    data();
    assertEquals(map("2", ids(x1), "default", ids(x2)),
        sets(DatabaseQuery.getXLinksByURIGroupOutgoingXRefsFragmentCreationBeforeStatusChangedAfter(db, a, docs, null, null)));
    ReverseXRefs reverse = DatabaseQuery.getXLinksByURIGroupReverseXRefsCreationBeforeStatusChangedAfter(db, b, docs, null, null, 1, 10);
    assertEquals(new TreeSet<>(ids(x1, x3)), new TreeSet<>(reverse.getReverseXRefs("default")));
    assertFalse(reverse.isLimitReached());
    assertEquals(ids(x1, x2), xrefs(a, null, null, true, false, 1, 10));
    assertEquals(ids(x1, x3), xrefs(b, null, null, false, true, 1, 10));
    assertEquals(ids(x1, x3), ids(DatabaseQuery.getXLinksByLocatorGroupXRefsCreationBeforeStatusChangedAfter(db, bDef, docs, null, null,
        false, true, 1, 10)));
    assertEquals(ids(x1), ids(DatabaseQuery.getXLinksByLocatorGroupXRefsCreationBeforeStatusChangedAfter(db, a2, docs, null, null,
        true, false, 1, 10)));
    assertEquals(ids(x1, x2), byStatus(a, true, null, null, "Documentation-Old", null, null, 0, 0));
    assertEquals(ids(x1, x3), byStatus(b, false, null, null, "Documentation-Old", null, null, 0, 0));
    assertEquals(ids(x2), ids(DatabaseQuery.getXLinksByGroupSharedXRefs(db, docs)));
    assertEquals(new HashSet<>(asList(a, ext)), new HashSet<>(DatabaseQuery.getURIsByURIXRefsAllGroups(db, b)));
    assertEquals(new HashSet<>(asList(b, ext)), new HashSet<>(DatabaseQuery.getURIsByURIXRefsAllGroups(db, a)));
  }

  @Test
  public void pagingDatesLabelsGroupsLimitAndNothingFound() throws Exception {
    data();
    assertEquals(ids(x2), xrefs(a, null, null, true, false, 2, 1));
    assertEquals(ids(x2), byStatus(a, true, null, null, "Documentation-Old", null, null, 2, 1));
    // old xrefs come back when created before and changed after the dates
    assertEquals(ids(x4, x1, x2), xrefs(a, day(4), day(5), true, false, 1, 10));
    assertEquals(ids(x1, x2), xrefs(a, day(4), day(6), true, false, 1, 10));
    assertEquals(ids(x1, x2, x4), byStatus(a, true, null, null, null, day(4), day(5), 0, 0));
    assertEquals(map("2", ids(x1), "default", ids(x2, x4)),
        sets(DatabaseQuery.getXLinksByURIGroupOutgoingXRefsFragmentCreationBeforeStatusChangedAfter(db, a, docs, day(4), day(5))));
    assertEquals(new TreeSet<>(ids(x1, x3, x4)), new TreeSet<>(DatabaseQuery.getXLinksByURIGroupReverseXRefsCreationBeforeStatusChangedAfter(
        db, b, docs, day(4), day(5), 1, 10).getReverseXRefs("default")));
    // labels of the source
    assertEquals(ids(x2), byStatus(a, true, asList("image"), null, null, null, null, 0, 0));
    assertEquals(ids(x1, x4), byStatus(a, true, null, asList("image"), null, null, null, 0, 0));
    // groups
    assertEquals(singleton(x5.getId()), sets(DatabaseQuery.getXLinksByURIGroupOutgoingXRefsFragmentCreationBeforeStatusChangedAfter(db, a,
        other, null, null)).get("2"));
    assertTrue(DatabaseQuery.getXLinksByGroupSharedXRefs(db, other).isEmpty());
    // nothing found
    assertTrue(xrefs(a, null, null, false, false, 1, 10).isEmpty());
    assertTrue(byStatus(null, true, null, null, null, null, null, 0, 0).isEmpty());
    assertTrue(DatabaseQuery.getXLinksByURIGroupOutgoingXRefsFragmentCreationBeforeStatusChangedAfter(db, b, docs, null, null).isEmpty());
    assertNull(DatabaseQuery.getXLinksByURIGroupReverseXRefsCreationBeforeStatusChangedAfter(db, a, docs, null, null, 1, 10)
        .getReverseXRefs("default"));
    // ReverseXRefs keeps at most maxReverseXRefs distinct IDs
    assertTrue(new ReverseXRefs(1001).isLimitReached());
    ReverseXRefs r = new ReverseXRefs(2);
    for (long i = 0; i <= 1000; i++) r.addReverseXRef("f", i % 1001);
    r.addReverseXRef("f", 0L);
    assertEquals(1000, r.getReverseXRefs("f").size());
  }

}
