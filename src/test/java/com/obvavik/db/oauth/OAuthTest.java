/*
 * Exercises OAuth clients and persistent tokens: creating clients with a refresh token lifetime,
 * and issuing refresh tokens per client and member and purpose tokens per member. The tests then
 * look the tokens up, list and page them, purge them, and write them as XML attributes through
 * OAuthQuery and PersistentToken. Tokens are issued inside tr transactions and found by the clear
 * value from getActualToken(); the string from hash() does not find them. Expiry drives both
 * lookup and purging, set up with clients of negative lifetime and tokens whose expiry is moved
 * into the past.
 */
package com.obvavik.db.oauth;

import static org.junit.Assert.*;

import com.obvavik.db.DatabaseTestBase;
import com.obvavik.db.model.DBObject;
import com.obvavik.db.model.Member;
import com.obvavik.db.oauth.PersistentToken.Purpose;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.obvavik.xmlwriter.XMLWriter;

public class OAuthTest extends DatabaseTestBase {

  /**
   * Milliseconds in a day: 24 * 60 * 60 * 1000.
   */
  private static final long DAY = 86400000L;

  /**
   * The client is not inserted here; callers pass it to store(). A negative maxAge gives tokens
   * that are expired from the moment they are issued.
   */
  private Client client(String name, Member owner, long maxAge, TimeUnit unit) throws Exception {
    Client c = Client.create(db);
    c.setName(name);
    c.setIdentifier("id-" + name);
    c.setMember(owner);
    c.setRefreshTokenMaxAge(maxAge, unit);
    return c;
  }

  /** A persistent token of the purpose, that expired the given days ago. */
  private PersistentToken expired(Member m, Purpose purpose, long days) throws Exception {
    // The expiry is moved days back after issuing, and the enclosing transaction's commit stores
    // it; the purge later acts on that date.
    PersistentToken t = PersistentToken.issuePSToken(db, m, purpose, null);
    t.setExpires(new Date(System.currentTimeMillis() - days * DAY));
    return t;
  }

  /**
   * IDs are sorted so assertions ignore the order a query returns.
   */
  private static List<Long> ids(Collection<? extends DBObject> found) {
    List<Long> ids = new ArrayList<>();
    for (DBObject o : found) ids.add(o.getId());
    ids.sort(null);
    return ids;
  }

  private static List<Long> ids(DBObject... objects) {
    List<Long> ids = new ArrayList<>();
    for (DBObject o : objects) ids.add(o.getId());
    ids.sort(null);
    return ids;
  }

  /**
   * Only the attributes are written, each with a leading space, into a string for comparison.
   */
  private static String xml(PersistentToken t, boolean includeToken) throws Exception {
    StringWriter w = new StringWriter();
    t.toXMLAttributes(new XMLWriter(w), includeToken);
    return w.toString();
  }

  @Test
  public void clientsAndTokens() throws Exception {
    Member alice = member("alice");
    Member bob = member("bob");
    Client one = client("one", alice, 30, TimeUnit.DAYS);
    Client two = client("two", bob, 1, TimeUnit.HOURS);
    Client three = client("three", alice, 2, TimeUnit.HOURS);
    store(alice, bob, one, two, three);
    tr.begin();
    PersistentToken r1 = PersistentToken.issueRefreshToken(db, one, alice, "read");
    PersistentToken r2 = PersistentToken.issueRefreshToken(db, two, bob, "write");
    PersistentToken r3 = PersistentToken.issueRefreshToken(db, one, bob, "read write");
    List<PersistentToken> ps = new ArrayList<>();
    // One purpose token of each Purpose, with the purpose name as data, so index i of ps matches
    // Purpose.values()[i].
    for (Purpose p : Purpose.values()) ps.add(PersistentToken.issuePSToken(db, bob, p, p.name()));
    tr.commit();

    assertEquals(3, OAuthQuery.getClientCount(db));
    assertEquals(Arrays.asList("one", "two", "three"), Arrays.asList(OAuthQuery.listAllClients(db).stream().map(Client::getName).toArray()));
    assertEquals(ids(one, three), ids(OAuthQuery.listClientsByMemberID(db, alice.getId())));
    assertEquals(two.getId(), OAuthQuery.getClientByName(db, "two").getId());
    assertEquals(three.getId(), OAuthQuery.getClientByIdentifier(db, "id-three").getId());
    // A leading ~ looks up by identifier and digits by ID; a bare name like "two" finds nothing.
    assertEquals(three.getId(), OAuthQuery.getClient(db, "~id-three").getId());
    assertEquals(two.getId(), OAuthQuery.getClient(db, two.getId().toString()).getId());
    assertNull(OAuthQuery.getClient(db, "two"));

    assertEquals("read", OAuthQuery.getPersistentToken(db, r1.getId()).getScope());
    assertEquals(r3.getId(), OAuthQuery.getPersistentToken(db, r3.getActualToken()).getId());
    // The member- and client-identifier forms find a token only when it belongs to that member or
    // client.
    assertEquals(r3.getId(), OAuthQuery.getPersistentToken(db, r3.getActualToken(), bob).getId());
    assertEquals(r2.getId(), OAuthQuery.getPersistentToken(db, r2.getActualToken(), "id-two").getId());
    // Two pages of 2 hold exactly the three refresh tokens; purpose tokens are not listed as
    // refresh tokens.
    List<PersistentToken> paged = OAuthQuery.listRefreshTokens(db, 1, 2);
    assertEquals(2, paged.size());
    paged.addAll(OAuthQuery.listRefreshTokens(db, 2, 2));
    assertEquals(ids(r1, r2, r3), ids(paged));
    assertEquals(ids(r1, r3), ids(OAuthQuery.listPersistentTokensByClientID(db, one.getId())));
    assertEquals(ids(r2), ids(OAuthQuery.listRefreshTokensByClientIdentifier(db, "id-two")));
    List<PersistentToken> bobs = new ArrayList<>(ps);
    bobs.addAll(Arrays.asList(r2, r3));
    // By member: all of bob's purpose tokens plus his refresh tokens r2 and r3.
    assertEquals(ids(bobs.toArray(new DBObject[0])), ids(OAuthQuery.listPersistentTokensByMemberID(db, bob.getId())));

    assertEquals(30, r1.maxAge(TimeUnit.DAYS));
    // Expected lifetimes in hours, in Purpose order: 90 days, 2 days, 12 hours, 12 hours.
    long[] hours = {90 * 24, 2 * 24, 12, 12};
    for (int i = 0; i < 4; i++) {
      PersistentToken t = OAuthQuery.getPersistentToken(db, ps.get(i).getActualToken(), bob);
      assertTrue(t.hasPurpose(Purpose.values()[i]));
      assertEquals(Purpose.values()[i].scope(), t.getScope());
      assertEquals(Purpose.values()[i].name(), t.getData());
      assertNull(t.getClient());
      assertEquals(hours[i], t.maxAge(TimeUnit.HOURS));
      assertFalse(t.hasExpired());
    }
    PersistentToken reset = ps.get(3);
    // lifetime is in seconds: 43200 = 12 * 3600, the reset token's 12 hours. data is the purpose
    // name it was issued with.
    assertEquals(" id=\"" + reset.getId() + "\" scope=\"ps:reset-password\" lifetime=\"43200\" issued=\"" + iso(reset.getIssuedAt())
        + "\" expires=\"" + iso(reset.getExpires()) + "\" expired=\"false\" token=\"" + reset.getActualToken() + "\" data=\"reset_password\"", xml(reset, true));
  }

  private static String iso(Date d) {
    return com.obvavik.common.util.ISO8601.format(d.getTime(), com.obvavik.common.util.ISO8601.DATETIME);
  }

  @Test
  public void purgeRemovesOnlyWhatExpiredLongEnough() throws Exception {
    Member m = member("alice");
    Client live = client("live", m, 1, TimeUnit.DAYS);
    // A lifetime of minus one minute makes every token of this client expired at once.
    Client dead = client("dead", m, -1, TimeUnit.MINUTES);
    store(m, live, dead);
    tr.begin();
    PersistentToken keptRefresh = PersistentToken.issueRefreshToken(db, live, m, "read");
    PersistentToken.issueRefreshToken(db, dead, m, "read");
    PersistentToken.issueRefreshToken(db, dead, m, "write");
    PersistentToken keptPs = PersistentToken.issuePSToken(db, m, Purpose.remember_me, null);
    // One token expired 29 days ago and one 31 days ago, on either side of the purge threshold.
    PersistentToken recent = expired(m, Purpose.change_email, 29);
    expired(m, Purpose.activate_member, 31);
    tr.commit();

    // Run synchronously, the purge removes both refresh tokens of dead and the token expired 31
    // days ago, while the 29-day one survives.
    new PersistentTokenPurgeThread().run();
    assertEquals(ids(keptRefresh, keptPs, recent), ids(OAuthQuery.listPersistentTokensByMemberID(db, m.getId())));

    tr.begin();
    PersistentToken.issueRefreshToken(db, dead, m, "read");
    tr.commit();
    tr.begin();
    // One new expired refresh token is purged. A 30-day threshold spares the 29-day token; a
    // 10-day threshold removes it.
    assertEquals(1, OAuthQuery.purgeRefreshTokens(db));
    assertEquals(0, OAuthQuery.purgePersistentTokens(db, 30));
    assertEquals(1, OAuthQuery.purgePersistentTokens(db, 10));
    tr.commit();
    assertEquals(ids(keptRefresh, keptPs), ids(OAuthQuery.listPersistentTokensByMemberID(db, m.getId())));
  }

  @Test
  public void tokenLookupRules() throws Exception {
    Member alice = member("alice");
    Member bob = member("bob");
    Client live = client("live", alice, 1, TimeUnit.DAYS);
    Client dead = client("dead", alice, -1, TimeUnit.MINUTES);
    store(alice, bob, live, dead);
    tr.begin();
    PersistentToken token = PersistentToken.issueRefreshToken(db, live, alice, "read");
    PersistentToken old = PersistentToken.issueRefreshToken(db, dead, alice, "read");
    PersistentToken ps = expired(alice, Purpose.reset_password, 1);
    PersistentToken change = PersistentToken.issuePSToken(db, bob, Purpose.change_email, "a&b<\"c\"");
    tr.commit();
    String clear = token.getActualToken();

    // found by its clear value only: not by its hash, another value, another member or another client
    assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", PersistentToken.hash("abc"));
    assertEquals(token.getId(), OAuthQuery.getPersistentToken(db, clear, alice).getId());
    // The hashed form is not accepted as a lookup value, nor is a changed clear value.
    assertNull(OAuthQuery.getPersistentToken(db, PersistentToken.hash(clear)));
    assertNull(OAuthQuery.getPersistentToken(db, old.getActualToken() + "x"));
    assertNull(OAuthQuery.getPersistentToken(db, clear, bob));
    // token belongs to live, so a lookup restricted to id-dead misses it.
    assertNull(OAuthQuery.getPersistentToken(db, clear, "id-dead"));

    // expired: still found by value and member, not where the client's lookup filters on expiry
    assertTrue(old.hasExpired());
    assertTrue(ps.hasExpired());
    assertEquals(old.getId(), OAuthQuery.getPersistentToken(db, old.getActualToken()).getId());
    // The client-identifier lookup leaves out expired tokens, even when the token belongs to that
    // client.
    assertNull(OAuthQuery.getPersistentToken(db, old.getActualToken(), "id-dead"));
    assertEquals(ps.getId(), OAuthQuery.getPersistentToken(db, ps.getActualToken(), alice).getId());
    // -60 seconds is the client's lifetime of minus one minute.
    assertEquals(-60, old.maxAge(TimeUnit.SECONDS));
    // a client whose refresh token lifetime was never set issues tokens that last no time
    Client unset = Client.create(db);
    tr.begin();
    unset.insert(db);
    assertEquals(0, PersistentToken.issueRefreshToken(db, unset, alice, "read").maxAge(TimeUnit.SECONDS));
    tr.commit();

    // the clear token is written only when asked for, and values are escaped
    String attributes = xml(ps, false);
    // With includeToken false, token and data are left out, and expired reads "true".
    assertTrue(attributes, attributes.contains(" expired=\"true\""));
    assertFalse(attributes.contains("token="));
    assertFalse(attributes.contains("data="));
    // &, < and " in data are written as XML entities.
    assertTrue(xml(change, true).endsWith(" expired=\"false\" token=\"" + change.getActualToken() + "\" data=\"a&amp;b&lt;&quot;c&quot;\""));
  }

}
