/*
 * Checks the URI lookups in DatabaseQuery. Static helpers build hosts, URIs, group URIs and join
 * rows without saving them. Each test passes the whole graph to store in one call and then
 * compares ids. ids keeps the returned order and is used where order is part of the contract;
 * sorted is used where it is not. The first test covers lookups, directory listings and group URI
 * queries on one tree. The second covers percent-encoded and LIKE-sensitive paths, and the third
 * covers lookups that find nothing.
 */
package com.obvavik.db;

import static org.junit.Assert.*;

import com.obvavik.db.model.DBObject;
import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupForURI;
import com.obvavik.db.model.GroupURI;
import com.obvavik.db.model.GroupURIForGroup;
import com.obvavik.db.model.Host;
import com.obvavik.db.model.Locator;
import com.obvavik.db.model.URI;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class URIsQueryTest extends DatabaseTestBase {

  /**
   * The host name shared by most URIs in these tests.
   */
  static final String DOCS = "docs.example.org";

  /**
   * The media type that the PSML-only queries select on.
   */
  static final String PSML = "application/vnd.obvavik.psml+xml";

  /**
   * external is a Boolean and may be null, as for the docs host.
   */
  static Host host(Database db, String name, Boolean external) throws Exception {
    Host h = Host.create(db);
    h.setName(name);
    h.setExternal(external);
    return h;
  }

  /**
   * The group URIs are attached before store; a URI without any stays outside every group URI
   * query, like copy.
   */
  static URI uri(Database db, Host h, String scheme, Integer port, String path, String type, String behavior, GroupURI... guris) throws Exception {
    URI u = URI.create(db);
    u.setScheme(scheme);
    u.setHost(h);
    u.setPort(port);
    u.setPath(path);
    u.setType(type);
    u.setBehavior(behavior);
    for (GroupURI g : guris) u.addGroupURIs(g);
    return u;
  }

  static GroupURI guri(Database db, Host h, String scheme, int port, String path) throws Exception {
    GroupURI g = GroupURI.create(db);
    g.setScheme(scheme);
    g.setPort(port);
    g.setHost(h);
    g.setPath(path);
    return g;
  }

  static GroupURIForGroup link(Database db, GroupURI g, Group group) throws Exception {
    GroupURIForGroup gg = GroupURIForGroup.create(db);
    gg.setGroupURI(g);
    gg.setGroup(group);
    return gg;
  }

  static GroupForURI gfu(Database db, Group g, URI u, String title) throws Exception {
    GroupForURI gu = GroupForURI.create(db);
    gu.setGroup(g);
    gu.setURI(u);
    gu.setTitle(title);
    return gu;
  }

  static List<Long> ids(Collection<? extends DBObject> c) {
    return c.stream().map(DBObject::getId).collect(Collectors.toList());
  }

  /**
   * Keeps the argument order, so expected lists here must be written in the order the query
   * returns them.
   */
  static List<Long> ids(DBObject... o) {
    return ids(Arrays.asList(o));
  }

  /** The ids of the objects, or the ids, in ascending order. */
  static List<Long> sorted(Collection<?> c) {
    // Accepts DBObjects or Long ids; any other element throws ClassCastException. The expected
    // lists given as ids(...) are written in the order the objects are passed to store, which
    // these assertions take to be ascending id order.
    return c.stream().map(o -> o instanceof DBObject ? ((DBObject) o).getId() : (Long) o).sorted().collect(Collectors.toList());
  }

  @Test
  public void urisAreFoundByIdPathDocumentFolderFormatAndGroupURI() throws Exception {
    Host docs = host(db, DOCS, null), other = host(db, "other.example.org", false);
    Group acme = group("acme-docs", null), web = group("acme-web", null), blog = group("acme-blog", null);
    GroupURI gu = guri(db, docs, "http", 80, "/ps/acme/docs"), gweb = guri(db, docs, "http", 80, "/ps/acme/web");
    // The tree under gu: folders guides and guides/zz (sub), the files intro, setup and logo in
    // guides, and old under archive. copy sits on the other host with https and port 443.
    URI guides = uri(db, docs, "http", 80, "/ps/acme/docs/guides", "folder", null, gu);
    URI sub = uri(db, docs, "http", 80, "/ps/acme/docs/guides/zz", "folder", null, gu);
    URI intro = uri(db, docs, "http", 80, "/ps/acme/docs/guides/intro.psml", PSML, "psml-article-", gu, gweb);
    URI setup = uri(db, docs, "http", 80, "/ps/acme/docs/guides/setup.psml", PSML, "psml-references-", gu);
    URI logo = uri(db, docs, "http", 80, "/ps/acme/docs/guides/logo.png", "image/png", "standard-image", gu);
    URI old = uri(db, docs, "http", 80, "/ps/acme/docs/archive/old.psml", PSML, "psml-article-", gu);
    URI copy = uri(db, other, "https", 443, "/ps/acme/docs/guides/intro.psml", PSML, "psml-article-");
    // intro and old share a document id; the lookup by host and document id is expected to return
    // intro.
    intro.setDocID("intro");
    old.setDocID("intro");
    intro.addCloneURIs(copy);
    Locator top = Locator.create(db), end = Locator.create(db);
    top.setFragment("top");
    top.setURI(intro);
    end.setFragment("end");
    end.setURI(intro);
    store(docs, other, acme, web, blog, gu, gweb, link(db, gu, acme), link(db, gweb, web), link(db, gweb, blog), guides, sub, intro, setup, logo, old, copy, top, end);

    // by id, scheme/host/port/path, scheme/port/path and document id
    assertSame(intro, DatabaseQuery.getURIById(db, intro.getId()));
    assertSame(intro, DatabaseQuery.getURIBySchemeHostPortPath(db, "http", DOCS, 80, "/ps/acme/docs/guides/Intro.psml"));
    assertSame(copy, DatabaseQuery.getURIBySchemePortPath(db, "https", 443, "/ps/acme/docs/guides/intro.psml"));
    assertSame(intro, DatabaseQuery.getUriByHostDocumentID(db, DOCS, "intro"));
    assertEquals(ids(intro), ids(DatabaseQuery.getURIsBySchemeHostPortPathCol(db, "http", DOCS, 80, "/ps/acme/docs/guides/intro.psml")));
    // subpath, PSML only, media and document types
    assertEquals(ids(sub, intro, setup, logo), sorted(DatabaseQuery.getURIsBySchemeHostPortSubpathCol(db, "http", DOCS, 80, "/ps/acme/docs/guides/")));
    // The true flag narrows the subpath listing to the PSML files intro and setup, dropping the
    // folder and the image.
    assertEquals(ids(intro, setup), sorted(DatabaseQuery.getURIsBySchemeHostPortSubpath(db, "http", DOCS, 80, "/ps/acme/docs/guides/", true)));
    // Document type "article" matches the behavior "psml-article-" of intro and old but not
    // "psml-references-" of setup.
    assertEquals(ids(intro, old), sorted(DatabaseQuery.getURIsBySchemeHostPortSubpathMediaDocumentType(db, "http", DOCS, 80, "/ps/acme/docs/", PSML, "article")));
    // A null port matches nothing rather than any port.
    assertTrue(DatabaseQuery.getURIsBySchemeHostPortSubpathMediaDocumentType(db, "http", DOCS, null, "/ps/acme/docs/", PSML, "article").isEmpty());
    // Only intro is a direct child of guides with type article.
    assertEquals(ids(intro), ids(DatabaseQuery.getURIsBySchemeHostPortDirectoryMediaDocumentType(db, "http", DOCS, 80, "/ps/acme/docs/guides/", PSML, "article")));
    // directory: children (folders first), descendants, ancestors, files only, paged
    assertEquals(ids(sub, intro, logo, setup), ids(DatabaseQuery.getURIsBySchemeHostPortDirectoryType(db, "http", DOCS, 80, "/ps/acme/docs/guides/", true, true, false, false, 1, 10, false)));
    // Across the whole subtree, the order follows the full path, so archive/old.psml comes before
    // guides and guides/zz comes last.
    assertEquals(ids(old, guides, intro, logo, setup, sub), ids(DatabaseQuery.getURIsBySchemeHostPortDirectoryType(db, "http", DOCS, 80, "/ps/acme/docs", true, true, false, true, 1, 10, false)));
    // Ancestors of guides/zz include the folder itself: guides and sub.
    assertEquals(ids(guides, sub), ids(DatabaseQuery.getURIsBySchemeHostPortDirectoryType(db, "http", DOCS, 80, "/ps/acme/docs/guides/zz", false, true, true, false, 1, 10, false)));
    // With the last flag set, the folder sub does not appear.
    assertEquals(ids(logo, setup), ids(DatabaseQuery.getURIsBySchemeHostPortDirectoryType(db, "http", DOCS, 80, "/ps/acme/docs/guides", true, false, false, false, 2, 1, true)));
    // Only intro and old have the "psml-article-" behavior under the pattern.
    assertEquals(2, DatabaseQuery.getURICountBySchemeHostPortPathLike(db, "http", DOCS, 80, "/ps/acme/docs/%", "psml-article-"));
    // by group URI
    assertEquals(ids(guides, sub, intro, setup, logo, old), sorted(DatabaseQuery.getURIsByGroupURI(db, gu)));
    assertEquals(ids(intro, setup, old), sorted(DatabaseQuery.getURIsByGroupURIPSML(db, gu)));
    assertEquals(ids(sub, intro, logo, setup), ids(DatabaseQuery.getURIsByGroupURIInFolder(db, gu, "/ps/acme/docs/guides", false, 1, 10)));
    assertEquals(ids(sub), ids(DatabaseQuery.getURIsByGroupURIInFolder(db, gu, "/ps/acme/docs/guides", true, 1, 10)));
    // Of the PSML files in gu, only intro is also in gweb, the group URI shared with other groups.
    assertEquals(ids(intro), ids(DatabaseQuery.getURIsByGroupURISharedPSML(db, gu, acme)));
    assertEquals(ids(intro, setup), sorted(DatabaseQuery.getURIsByGroupURIIgnoreArchiveFormatsCol(db, gu, "/ps/acme/docs/guides/", new String[] {"psml"})));
    // Null folder and formats return all of gu except old under archive.
    assertEquals(ids(guides, sub, intro, setup, logo), sorted(DatabaseQuery.getURIsByGroupURIIgnoreArchiveFormatsCol(db, gu, null, null)));
    assertEquals(ids(old), sorted(DatabaseQuery.getURIsByGroupURIArchivedFormatsCol(db, gu, new String[] {"standard", "psml"})));
    // logo, with behavior "standard-image", is the only standard-format URI.
    assertEquals(ids(logo), sorted(DatabaseQuery.getURIsStandardFormat(db)));
    // intro, setup and logo remain once old under archive is ignored.
    assertEquals(Long.valueOf(3), DatabaseQuery.getNumberURIsByGroupURIIgnoreArchiveFormatsCol(db, gu, null, new String[] {"psml", "standard"}));
    assertEquals(Long.valueOf(1), DatabaseQuery.getNumberURIsByGroupURIArchivedFormatsCol(db, gu, null));
    assertEquals(Long.valueOf(1), DatabaseQuery.getNumberURIsStandardFormat(db));
    // locators, clones and originals
    Predicate byFragment = new Predicate(db);
    // Ascending by fragment puts "end" before "top".
    byFragment.setOrdering("this.fragment ascending");
    assertEquals(ids(end, top), ids(intro.getLocatorsList(byFragment)));
    // The clone link is visible both ways, and the original lookup works with or without a
    // predicate.
    assertEquals(ids(copy), ids(intro.getCloneURIsCol(new Predicate(db))));
    assertEquals(ids(intro), ids(copy.getOriginalURIsCol(new Predicate(db))));
    assertEquals(ids(intro), ids(copy.getOriginalURIsCol()));
  }

  @Test
  public void rulesPathWithSpacePercentOrAccentIsStoredEncodedAndFoundAgain() throws Exception {
    Host docs = host(db, DOCS, null);
    GroupURI gu = guri(db, docs, "http", 80, "/ps/acme");
    URI space = uri(db, docs, "http", 80, "/ps/acme/my file.psml", PSML, "psml-article-", gu);
    URI percent = uri(db, docs, "http", 80, "/ps/acme/100%25.psml", PSML, "psml-article-", gu);
    URI thousand = uri(db, docs, "http", 80, "/ps/acme/1000.psml", PSML, "psml-article-", gu);
    URI accent = uri(db, docs, "http", 80, "/ps/acme/caf\u00e9.psml", PSML, "psml-article-", gu);
    URI underscore = uri(db, docs, "http", 80, "/ps/acme/a_b/x.psml", PSML, "psml-article-", gu);
    URI lookalike = uri(db, docs, "http", 80, "/ps/acme/aXb/y.psml", PSML, "psml-article-", gu);
    store(docs, gu, space, percent, thousand, accent, underscore, lookalike);

    // Storing encodes the space as %20, and getDecodedPath gives the raw form back.
    assertEquals("/ps/acme/my%20file.psml", space.getPath());
    assertEquals("/ps/acme/my file.psml", space.getDecodedPath());
    // The accented letter is stored as its UTF-8 bytes in upper-case percent form.
    assertEquals("/ps/acme/caf%C3%A9.psml", accent.getPath());
    // The stored %25 decodes to a single percent sign.
    assertEquals("/ps/acme/100%.psml", percent.getDecodedPath());
    assertSame(space, DatabaseQuery.getURIBySchemeHostPortPath(db, "http", DOCS, 80, "/ps/acme/my file.psml"));
    // Lookups accept the raw or the encoded form and ignore differences in case, both in the path
    // and in the hex digits.
    assertSame(space, DatabaseQuery.getURIBySchemeHostPortPath(db, "http", DOCS, 80, "/ps/acme/My%20File.psml"));
    assertSame(accent, DatabaseQuery.getURIBySchemePortPath(db, "http", 80, "/ps/acme/caf%c3%a9.psml"));
    assertSame(percent, DatabaseQuery.getURIBySchemeHostPortPath(db, "http", DOCS, 80, "/ps/acme/100%25.psml"));
    // a '%' or '_' in a path is no LIKE wildcard, but '%' in a pattern is
    assertEquals(ids(percent), ids(DatabaseQuery.getURIsBySchemeHostPortSubpathCol(db, "http", DOCS, 80, "/ps/acme/100%")));
    // lookalike under aXb is not listed, so '_' in the folder matches only itself.
    assertEquals(ids(underscore), ids(DatabaseQuery.getURIsByGroupURIInFolder(db, gu, "/ps/acme/a_b", false, 1, 10)));
    assertEquals(ids(underscore), ids(DatabaseQuery.getURIsBySchemeHostPortDirectoryType(db, "http", DOCS, 80, "/ps/acme/a_b", true, true, false, true, 1, 10, false)));
    // The raw "my file" pattern still counts the URI stored as my%20file.
    assertEquals(1, DatabaseQuery.getURICountBySchemeHostPortPathLike(db, "http", DOCS, 80, "/ps/acme/my file%", "psml-article-"));
    // The count of 2 includes y.psml under aXb, so in this pattern '_' also matches the X.
    assertEquals(2, DatabaseQuery.getURICountBySchemeHostPortPathLike(db, "http", DOCS, 80, "/ps/acme/a_b/%", "psml-article-"));
  }

  @Test
  public void lookupsThatFindNothingGiveNullOrEmpty() throws Exception {
    Host docs = host(db, DOCS, null);
    Group acme = group("acme-docs", null);
    GroupURI gu = guri(db, docs, "http", 80, "/ps/acme");
    URI lone = uri(db, docs, "http", 80, "/ps/acme/archive/lone.psml", PSML, "psml-article-", gu);
    lone.setDocID("lone");
    store(docs, acme, gu, link(db, gu, acme), lone);

    // An id past the only stored URI yields null.
    assertNull(DatabaseQuery.getURIById(db, lone.getId() + 100));
    // Changing only the scheme to https finds nothing.
    assertNull(DatabaseQuery.getURIBySchemeHostPortPath(db, "https", DOCS, 80, "/ps/acme/archive/lone.psml"));
    assertNull(DatabaseQuery.getUriByHostDocumentID(db, DOCS, "lone"));
    assertNull(DatabaseQuery.getGroupURIById(db, gu.getId() + 100));
    // acme has a group URI, but no general discussion group URI is found for it.
    assertNull(DatabaseQuery.getGeneralDiscussionGroupURI(db, acme));
    assertNull(DatabaseQuery.getHostByName(db, "nowhere.example.org"));
    assertNull(DatabaseQuery.getHostAliasByName(db, DOCS));
    assertNull(DatabaseQuery.getGroupForURI(db, acme.getId(), lone.getId()));
    assertEquals(0, DatabaseQuery.getGroupForURICount(db, lone.getId()));
    // No GroupForURI row was stored, so the group and count lookups for lone find nothing.
    assertTrue(DatabaseQuery.getGroupsByURIIdColNameNotEquals(db, lone.getId(), new String[] {"acme-docs"}).isEmpty());
    // A null group URI gives an empty list.
    assertTrue(DatabaseQuery.getURIsByGroupURI(db, null).isEmpty());
    assertTrue(DatabaseQuery.getURIsByGroupURISharedPSML(db, gu, acme).isEmpty());
    // lone sits two levels below /ps/acme and no folder URI lies between, so the folder listing is
    // empty.
    assertTrue(DatabaseQuery.getURIsByGroupURIInFolder(db, gu, "/ps/acme", false, 1, 10).isEmpty());
    // lone is under archive, so ignoring the archive leaves nothing.
    assertTrue(DatabaseQuery.getURIsByGroupURIIgnoreArchiveFormatsCol(db, gu, null, null).isEmpty());
    // Both an empty directory path and "/" give empty listings.
    assertTrue(DatabaseQuery.getURIsBySchemeHostPortDirectoryType(db, "http", DOCS, 80, "", true, true, false, false, 1, 10, false).isEmpty());
    assertTrue(DatabaseQuery.getURIsBySchemeHostPortDirectoryType(db, "http", DOCS, 80, "/", true, true, true, false, 1, 10, false).isEmpty());
    assertTrue(DatabaseQuery.getExternalURIsByGroup(db, null, true, 1, 10).isEmpty());
    assertTrue(DatabaseQuery.getExternalURIsByGroupSchemeHostPortDirectoryType(db, acme.getId(), "http", DOCS, 80, null, null, true, true, false, 1, 10).isEmpty());
  }

}
