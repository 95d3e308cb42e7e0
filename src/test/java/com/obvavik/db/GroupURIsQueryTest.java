/*
 * Checks the DatabaseQuery lookups of group URIs, their links to groups and groups' own entries
 * for URIs, each test on one small data set stored in a single transaction. Results are compared
 * as id lists, sorted where the query's order is not under test. The second test pins how a
 * group's folder flag, folders and archived URIs shape the listings of external URIs.
 */
package com.obvavik.db;

import static com.obvavik.db.URIsQueryTest.*;
import static org.junit.Assert.*;

import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupForURI;
import com.obvavik.db.model.GroupURI;
import com.obvavik.db.model.GroupURIForGroup;
import com.obvavik.db.model.Host;
import com.obvavik.db.model.URI;

import java.util.Arrays;

import org.junit.Test;

public class GroupURIsQueryTest extends DatabaseTestBase {

  @Test
  public void groupURIsAndAGroupsURIsAreFoundByPathHostURIAndGroup() throws Exception {
    Host docs = host(db, DOCS, null), www = host(db, "www.example.org", true), other = host(db, "other.example.org", true);
    Group acme = group("acme-docs", null), web = group("acme-web", null), notes = group("beta-notes", null);
    store(docs, www, other, acme, web, notes);
    GroupURI gu1 = guri(db, docs, "http", 80, "/ps/acme/docs"), gu2 = guri(db, docs, "http", 80, "/ps/acme/web");
    GroupURI gu3 = guri(db, docs, "https", 443, "/ps/acme/secure"), gu4 = guri(db, docs, "http", 8080, "/ps/other");
    // Built after the first store, since acme's id forms part of the path.
    GroupURI general = guri(db, docs, "http", 80, "/ps/com.obvavik.general/" + acme.getId());
    GroupURIForGroup acme1 = link(db, gu1, acme), web1 = link(db, gu1, web), web2 = link(db, gu2, web);
    URI intro = uri(db, docs, "http", 80, "/ps/acme/docs/intro.psml", PSML, "psml-article-", gu1, gu2);
    // Type folder makes manual the folder over a.html and b.html in the listings below.
    URI manual = uri(db, www, "https", 443, "/manual", "folder", null);
    URI a = uri(db, www, "https", 443, "/manual/a.html", "text/html", null);
    URI b = uri(db, www, "https", 443, "/manual/b.html", "text/html", null);
    URI news = uri(db, www, "https", 443, "/news.html", "text/html", null);
    URI blog = uri(db, www, "https", 443, "/blog/d.html", "text/html", null);
    URI e = uri(db, other, "https", 443, "/e.html", "text/html", null);
    // Archived on the URI itself, while fn below is archived only in acme's entry; the listings
    // treat both as archived.
    blog.setArchived(true);
    GroupForURI fm = gfu(db, acme, manual, "Manual"), fa = gfu(db, acme, a, "Alpha"), fb = gfu(db, acme, b, "Beta");
    GroupForURI fn = gfu(db, acme, news, "Charlie"), fd = gfu(db, acme, blog, "Delta"), fe = gfu(db, acme, e, "Echo");
    GroupForURI fa2 = gfu(db, notes, a, "Alpha too");
    fn.setArchived(true);
    store(gu1, gu2, gu3, gu4, general, acme1, web1, web2, link(db, gu3, notes), link(db, gu4, notes), link(db, general, acme),
        intro, manual, a, b, news, blog, e, fm, fa, fb, fn, fd, fe, fa2);

    // group URIs by id, path, subpath, host but other scheme or port, URI and group
    assertSame(gu1, DatabaseQuery.getGroupURIById(db, gu1.getId()));
    // A mixed-case path still finds gu1, so the path match ignores case.
    assertSame(gu1, DatabaseQuery.getGroupURIBySchemeHostPortPath(db, "http", DOCS, 80, "/PS/Acme/Docs"));
    assertEquals(ids(gu1, gu2), sorted(DatabaseQuery.getGroupURIsBySchemeHostPortSubpathCol(db, "http", DOCS, 80, "/ps/acme")));
    // On docs, gu3 differs by scheme and gu4 by port; gu1, gu2 and general use http on 80 and are
    // left out.
    assertEquals(ids(gu3, gu4), sorted(DatabaseQuery.getGroupURIsByHostNotSchemeOrNotPort(db, docs, "http", 80)));
    // intro was made under gu1 and gu2, and web is linked to both.
    assertEquals(ids(gu1, gu2), sorted(DatabaseQuery.getGroupURIsByURIGroup(db, intro, web)));
    // All links of intro's group URIs: acme1 and web1 on gu1, web2 on gu2.
    assertEquals(ids(acme1, web1, web2), sorted(DatabaseQuery.getGroupURIForGroupsByURI(db, intro)));
    assertSame(web1, DatabaseQuery.getGroupURIForGroupByGroupURI(db, gu1, web));
    assertSame(general, DatabaseQuery.getGeneralDiscussionGroupURI(db, acme));
    // groups by URI and group URI
    assertEquals(ids(acme, web), ids(DatabaseQuery.getGroupsByURIIdCol(db, intro.getId())));
    // Groups whose names are in the array are dropped, so acme-docs goes and web remains.
    assertEquals(ids(web), ids(DatabaseQuery.getGroupsByURIIdColNameNotEquals(db, intro.getId(), new String[] {"acme-docs"})));
    assertEquals(ids(acme, web), ids(DatabaseQuery.getGroupsByGroupURIIdCol(db, gu1.getId())));
    assertEquals(Long.valueOf(2), DatabaseQuery.queryGroupsByURIIdCol(db, intro).executeCount());
    PSQuery<Group> second = DatabaseQuery.queryGroupsByGroupURIIdCol(db, gu1.getId());
    // Page 2 of size 1 of the list acme, web gives web.
    second.setPaging(2, 1);
    assertEquals(ids(web), ids(second.execute()));
    // a group's URIs
    assertSame(fa, DatabaseQuery.getGroupForURI(db, acme.getId(), a.getId()));
    assertSame(fa2, DatabaseQuery.getGroupForURI(db, "beta-notes", a.getId()));
    assertEquals(ids(fa, fa2), sorted(DatabaseQuery.getGroupForURIs(db, a.getId())));
    // Only groups named in the list count, and acme-web has no entry for a, leaving fa2.
    assertEquals(ids(fa2), ids(DatabaseQuery.getGroupForURIs(db, a.getId(), Arrays.asList("beta-notes", "acme-web"))));
    assertEquals(2, DatabaseQuery.getGroupForURICount(db, a.getId()));
    // The flag true keeps archived entries, which is how fn, archived by acme, shares the second
    // page of two with fb.
    assertEquals(ids(fb, fn), ids(DatabaseQuery.getExternalURIsByGroup(db, acme.getId(), true, 2, 2)));
    // The first false leaves out archived fn and fd; the second flag true also lists a and b under
    // the manual folder.
    assertEquals(ids(fm, fa, fb), ids(DatabaseQuery.getExternalURIsByGroupHost(db, acme.getId(), "www.example.org", null, false, true, 1, 10)));
    // With that flag false, the manual folder hides a and b, leaving only fm.
    assertEquals(ids(fm), ids(DatabaseQuery.getExternalURIsByGroupHost(db, acme.getId(), "www.example.org", null, false, false, 1, 10)));
    // The type text/html drops the folder fm, and the first true brings archived fn and fd back.
    assertEquals(ids(fa, fb, fn, fd), ids(DatabaseQuery.getExternalURIsByGroupHost(db, acme.getId(), "www.example.org", "text/html", true, true, 1, 10)));
    // Directory /Manual matches manual's children a and b despite the case; fm itself is not
    // listed here.
    assertEquals(ids(fa, fb), ids(DatabaseQuery.getExternalURIsByGroupSchemeHostPortDirectoryType(db, acme.getId(), "https", "www.example.org", 443, "/Manual", null, false, true, false, 1, 10)));
    // With the path of a and the last flag true, a comes back together with its folder fm.
    assertEquals(ids(fm, fa), ids(DatabaseQuery.getExternalURIsByGroupSchemeHostPortDirectoryType(db, acme.getId(), "https", "www.example.org", 443, "/manual/a.html", null, false, false, true, 1, 10)));
  }

  @Test
  public void rulesGroupFolderFlagSortsFirstAndArchivedURIsAreLeftOut() throws Exception {
    Host www = host(db, "www.example.org", true);
    Group acme = group("acme-docs", null);
    URI guide = uri(db, www, "https", 443, "/guide", "folder", null), p = uri(db, www, "https", 443, "/guide/p.html", "text/html", null);
    URI bundle = uri(db, www, "https", 443, "/bundle", "text/html", null), q = uri(db, www, "https", 443, "/bundle/q.html", "text/html", null);
    URI old = uri(db, www, "https", 443, "/old", "folder", null), r = uri(db, www, "https", 443, "/old/r.html", "text/html", null);
    URI z = uri(db, www, "https", 443, "/z.html", "text/html", null);
    // Archiving the URI alone, not acme's entry for it, is what marks old as archived.
    old.setArchived(true);
    GroupForURI fguide = gfu(db, acme, guide, "Guide"), fp = gfu(db, acme, p, "P"), fbundle = gfu(db, acme, bundle, "Bundle");
    GroupForURI fq = gfu(db, acme, q, "Q"), fold = gfu(db, acme, old, "Old"), fr = gfu(db, acme, r, "R"), fz = gfu(db, acme, z, "Z");
    // the group's folder flag wins over the URI's: a folder shown as a document, a document shown as a folder
    fguide.setFolder(false);
    fbundle.setFolder(true);
    store(www, acme, guide, p, bundle, q, old, r, z, fguide, fp, fbundle, fq, fold, fr, fz);

    // folders first; a folder hides what lies under it, unless it is archived and archived URIs are left out
    assertEquals(ids(fbundle, fguide, fp, fr, fz), ids(DatabaseQuery.getExternalURIsByGroupHost(db, acme.getId(), "www.example.org", null, false, false, 1, 10)));
    // Keeping archived entries brings fold back, and old, being a folder, then hides r.
    assertEquals(ids(fbundle, fguide, fold, fp, fz), ids(DatabaseQuery.getExternalURIsByGroupHost(db, acme.getId(), "www.example.org", null, true, false, 1, 10)));
    // Directory / covers every URI here, all https on 443, so it gives the same list as the host
    // query that leaves archived entries out.
    assertEquals(ids(fbundle, fguide, fp, fr, fz), ids(DatabaseQuery.getExternalURIsByGroupSchemeHostPortDirectoryType(db, acme.getId(), "https", "www.example.org", 443, "/", null, false, false, false, 1, 10)));
    // The group-only query hides nothing under folders: q under bundle appears, and only fold,
    // whose URI is archived, is left out.
    assertEquals(ids(fbundle, fguide, fp, fq, fr, fz), ids(DatabaseQuery.getExternalURIsByGroup(db, acme.getId(), false, 1, 10)));
  }

}
