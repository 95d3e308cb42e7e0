/*
 * Checks the DatabaseQuery lookups of hosts, host aliases and URIs by host, each test on a small
 * data set stored in a single transaction. Results are compared as id lists, sorted where order is
 * not under test. The second test pins that a null scheme or port drops that condition from the
 * NotSchemeOrNotPort queries, and that a URI lookup with a null port finds only URIs stored
 * without one.
 */
package com.obvavik.db;

import static com.obvavik.db.URIsQueryTest.*;
import static org.junit.Assert.*;

import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupURI;
import com.obvavik.db.model.Host;
import com.obvavik.db.model.HostAlias;
import com.obvavik.db.model.URI;

import org.junit.Test;

public class HostsQueryTest extends DatabaseTestBase {

  @Test
  public void hostsAreFoundByNameAliasKindGroupAndReference() throws Exception {
    // docs has a null external flag and intranet false; both are listed as not external below.
    Host docs = host(db, DOCS, null), intranet = host(db, "intranet.example.org", false), www = host(db, "www.example.org", true);
    Host alpha = host(db, "alpha.example.net", true), beta = host(db, "beta.example.net", true), zeta = host(db, "zeta.example.com", true);
    HostAlias alias = HostAlias.create(db), other = HostAlias.create(db);
    alias.setName("docs.example.com");
    other.setName("docs.example.net");
    Group acme = group("acme-docs", null), notes = group("beta-notes", null);
    URI a = uri(db, www, "https", 443, "/a.html", "text/html", null), b = uri(db, www, "https", 443, "/b.html", "text/html", null);
    URI c = uri(db, www, "http", 80, "/c.html", "text/html", null), d = uri(db, www, "https", 8443, "/d.html", "text/html", null);
    URI x = uri(db, alpha, "https", 443, "/x.html", "text/html", null), z = uri(db, zeta, "https", 443, "/z.html", "text/html", null);
    URI i = uri(db, intranet, "http", 80, "/i.html", "text/html", null);
    store(docs, intranet, www, alpha, beta, zeta, alias, other, acme, notes, a, b, c, d, x, z, i,
        gfu(db, acme, a, null), gfu(db, acme, b, null), gfu(db, acme, x, null), gfu(db, acme, z, null), gfu(db, notes, c, null),
        guri(db, docs, "http", 80, "/ps/acme/docs"));

    assertSame(www, DatabaseQuery.getHostByName(db, "www.example.org"));
    assertSame(alias, DatabaseQuery.getHostAliasByName(db, "docs.example.com"));
    // External hosts in name order; beta is listed though nothing refers to it.
    assertEquals(ids(alpha, beta, www, zeta), ids(DatabaseQuery.getAllHostsAlpha(db, true, 1, 10)));
    // Page 2 of size 2 of that list gives www and zeta.
    assertEquals(ids(www, zeta), ids(DatabaseQuery.getAllHostsAlpha(db, true, 2, 2)));
    assertEquals(ids(docs, intranet), ids(DatabaseQuery.getAllHostsAlpha(db, false, 1, 10)));
    // Hosts of acme's entries: www for a and b, alpha for x, zeta for z; beta has no entries.
    assertEquals(ids(alpha, www, zeta), ids(DatabaseQuery.getExternalHostsByGroup(db, acme.getId(), 1, 10, false)));
    assertEquals(ids(www, zeta), ids(DatabaseQuery.getExternalHostsByGroup(db, acme.getId(), 2, 1, true)));
    assertEquals(ids(a, b, c, d), sorted(DatabaseQuery.getURIsByHost(db, www)));
    // Every www URI that is not both https and 443: c by scheme, d by port.
    assertEquals(ids(c, d), sorted(DatabaseQuery.getURIsByHostNotSchemeOrNotPort(db, www, "https", 443)));
    // docs is referred to only by the group URI, zeta by URI z and acme's entry for it.
    assertTrue(DatabaseQuery.isHostReferenced(db, docs));
    assertTrue(DatabaseQuery.isHostReferenced(db, zeta));
    // intranet holds URI i, which no group has an entry for, and still counts as unreferenced.
    assertFalse(DatabaseQuery.isHostReferenced(db, intranet));
    assertFalse(DatabaseQuery.isHostReferenced(db, beta));
  }

  @Test
  public void rulesASchemeOrPortLeftOutIsNotFilteredOn() throws Exception {
    Host www = host(db, "www.example.org", true);
    URI a = uri(db, www, "https", 443, "/a.html", "text/html", null), c = uri(db, www, "http", 80, "/c.html", "text/html", null);
    URI d = uri(db, www, "https", 8443, "/d.html", "text/html", null), mail = uri(db, null, "mailto", null, "joe@example.org", null, null);
    GroupURI g1 = guri(db, www, "http", 80, "/a"), g2 = guri(db, www, "https", 443, "/b"), g3 = guri(db, www, "http", 8080, "/c");
    store(www, a, c, d, mail, g1, g2, g3);

    // A null port leaves only the scheme condition: c, the one http URI.
    assertEquals(ids(c), sorted(DatabaseQuery.getURIsByHostNotSchemeOrNotPort(db, www, "https", null)));
    // A null scheme leaves only the port condition: a and d, not on 80.
    assertEquals(ids(a, d), sorted(DatabaseQuery.getURIsByHostNotSchemeOrNotPort(db, www, null, 80)));
    // With both null every www URI comes back; mail has no host and is not among them.
    assertEquals(ids(a, c, d), sorted(DatabaseQuery.getURIsByHostNotSchemeOrNotPort(db, www, null, null)));
    assertEquals(ids(g2), sorted(DatabaseQuery.getGroupURIsByHostNotSchemeOrNotPort(db, www, "http", null)));
    // g2 on 443 and g3 on 8080.
    assertEquals(ids(g2, g3), sorted(DatabaseQuery.getGroupURIsByHostNotSchemeOrNotPort(db, www, null, 80)));
    assertEquals(ids(g1, g2, g3), sorted(DatabaseQuery.getGroupURIsByHostNotSchemeOrNotPort(db, www, null, null)));
    // a URI without port (mailto) is found with none
    assertSame(mail, DatabaseQuery.getURIBySchemePortPath(db, "mailto", null, "joe@example.org"));
    // A given port does not match a URI stored without one.
    assertNull(DatabaseQuery.getURIBySchemePortPath(db, "mailto", 25, "joe@example.org"));
  }

}
