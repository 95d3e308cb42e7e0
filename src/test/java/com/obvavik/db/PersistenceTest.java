/*
 * Stores linked model objects through the base test's session, then reads, changes and deletes
 * them in separate Database instances opened by inNewDatabase, so each check sees only committed
 * data. Each entity test goes through the same steps. It stores the objects, reads and changes
 * them in one new transaction, checks the changes and deletes in another, and finally confirms the
 * deletions with exists, which opens yet another Database. Further tests cover commit and abort,
 * refusal to open without a database URL, the tables version kept in DATABASE_METADATA, and the
 * output of raw SQL queries.
 */
package com.obvavik.db;

import static org.junit.Assert.*;

import com.obvavik.common.properties.Settings;
import com.obvavik.db.model.*;
import com.obvavik.db.oauth.Client;
import com.obvavik.db.oauth.OAuthQuery;
import com.obvavik.db.oauth.PersistentToken;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PersistenceTest extends DatabaseTestBase {

  /** Runs the change in a transaction of a new Database. */
  private interface Change { void on(Database other) throws Exception; }

  /**
   * The change runs between begin and commit. If it throws, the commit is skipped, the exception
   * propagates, and the Database is still closed.
   */
  private static void inNewDatabase(Change change) throws Exception {
    Database other = Database.open();
    try {
      Transaction t = new Transaction(other);
      t.begin();
      change.on(other);
      t.commit();
    } finally {
      other.close();
    }
  }

  /**
   * Loads by id through the JDO persistence manager and casts the result to the requested type.
   */
  private static <T> T read(Class<T> cls, Long id, Database other) {
    return cls.cast(other.getPersistenceManager().getObjectById(cls, id));
  }

  /**
   * Only JDOObjectNotFoundException counts as absent; any other exception propagates to the test.
   */
  private static boolean exists(Class<?> cls, Long id) throws Exception {
    Database other = Database.open();
    try {
      other.getPersistenceManager().getObjectById(cls, id);
      return true;
    } catch (javax.jdo.JDOObjectNotFoundException ex) {
      return false;
    } finally {
      other.close();
    }
  }

  @Test
  public void transactionsCommitAbortAndReopen() throws Exception {
    tr.begin();
    member("kept").insert(db);
    // Commits "kept" and starts a new transaction, which then holds "aborted".
    tr.commitAndStart();
    member("aborted").insert(db);
    tr.abort();
    // The restart drops the session state before another Database checks what was committed.
    db.restartPersistenceManager();
    Database other = Database.open();
    try {
      assertNotNull(DatabaseQuery.getMemberByUsername(other, "kept"));
      assertNull(DatabaseQuery.getMemberByUsername(other, "aborted"));
    } finally {
      other.close();
    }
    // After the configuration is reloaded, a newly opened Database still finds the committed
    // member.
    Database.reloadConfig();
    Database reopened = Database.open();
    assertNotNull(DatabaseQuery.getMemberByUsername(reopened, "kept"));
    reopened.close();
  }

  @Test
  public void settingsWithoutURLDoNotOpen() throws Exception {
    File noURL = File.createTempFile("settings", ".properties");
    // The settings name a database type but no URL.
    Files.write(noURL.toPath(), "database.DatabaseType=mysql\n".getBytes());
    String shipped = System.getProperty(Settings.FILE_PROPERTY);
    try {
      // A file without a URL and a file that does not exist are both expected to fail with a
      // message that mentions the URL.
      for (String file : new String[] { noURL.getPath(), noURL.getPath() + ".missing" }) {
        System.setProperty(Settings.FILE_PROPERTY, file);
        Database.reloadConfig();
        try {
          Database.open();
          fail("opened without DBURL");
        } catch (OpenDatabaseException ex) {
          assertTrue(ex.getMessage().contains("URL"));
        }
      }
    } finally {
      // Restores the original settings property and reloads, so later tests open with the normal
      // settings.
      if (shipped == null) System.clearProperty(Settings.FILE_PROPERTY);
      else System.setProperty(Settings.FILE_PROPERTY, shipped);
      Database.reloadConfig();
      noURL.delete();
    }
  }

  @Test
  public void membersGroupsAndMembershipsAreStoredChangedAndDeleted() throws Exception {
    Member m = member("jdoe");
    Group g = group("acme-docs", null);
    Group sub = group("acme-sub", null);
    GroupForGroup gfg = GroupForGroup.create(db);
    gfg.setGroup(g);
    gfg.setMemberGroup(sub);
    // The subgroup link is set on both sides; the read below expects the group to list exactly one
    // member group.
    g.addGroupForGroup(gfg);
    Moderator mod = Moderator.create(db);
    mod.setQuota(5);
    MemberGroupDetails details = MemberGroupDetails.create(db);
    details.setField1("blue");
    MemberForGroup mfg = MemberForGroup.create(db);
    mfg.setMember(m);
    mfg.setGroup(g);
    mfg.setModerator(mod);
    mfg.setMemberGroupDetails(details);
    store(m, g, sub, gfg, mod, details, mfg);
    inNewDatabase(other -> {
      MemberForGroup read = DatabaseQuery.getMemberForGroupById(other, mfg.getId());
      assertEquals("jdoe", read.getMember().getUsername());
      assertEquals("acme-docs", read.getGroup().getName());
      assertEquals(Integer.valueOf(5), read.getModerator().getQuota());
      assertEquals("blue", read.getMemberGroupDetails().getField1());
      assertEquals(1, DatabaseQuery.getGroupById(other, g.getId()).getMemberGroups().size());
      // These changes are made on objects read through the other Database and are persisted by the
      // commit in inNewDatabase.
      read.getMember().setEmail("john@example.org");
      read.getModerator().setQuota(7);
      read.getMemberGroupDetails().setField1("red");
      read(GroupForGroup.class, gfg.getId(), other).setRoleFlags("r");
    });
    inNewDatabase(other -> {
      MemberForGroup read = DatabaseQuery.getMemberForGroupById(other, mfg.getId());
      assertEquals("john@example.org", read.getMember().getEmail());
      assertEquals(Integer.valueOf(7), read.getModerator().getQuota());
      assertEquals("red", read.getMemberGroupDetails().getField1());
      assertEquals("r", read(GroupForGroup.class, gfg.getId(), other).getRoleFlags());
      // The links and parts are deleted before the member; g and sub are not deleted.
      read.delete(other);
      read(GroupForGroup.class, gfg.getId(), other).delete(other);
      read(Moderator.class, mod.getId(), other).delete(other);
      read(MemberGroupDetails.class, details.getId(), other).delete(other);
      DatabaseQuery.getMemberById(other, m.getId()).delete(other);
    });
    assertFalse(exists(MemberForGroup.class, mfg.getId()));
    assertFalse(exists(GroupForGroup.class, gfg.getId()));
    assertFalse(exists(Moderator.class, mod.getId()));
    assertFalse(exists(MemberGroupDetails.class, details.getId()));
    assertFalse(exists(Member.class, m.getId()));
  }

  @Test
  public void hostsURIsAndGroupURIsAreStoredChangedAndDeleted() throws Exception {
    Group g = group("acme-docs", null);
    Host h = Host.create(db);
    h.setName("example.org");
    GroupURI guri = GroupURI.create(db);
    guri.setScheme("http");
    guri.setPort(80);
    guri.setPath("/ps/acme/docs");
    guri.setHost(h);
    GroupURIForGroup gufg = GroupURIForGroup.create(db);
    gufg.setGroup(g);
    gufg.setGroupURI(guri);
    URI uri = URI.create(db);
    uri.setScheme("http");
    uri.setPort(80);
    uri.setPath("/ps/acme/docs/a.psml");
    uri.setHost(h);
    // The URI lists the group URI, which the read checks through getGroupURIsCol.
    uri.addGroupURIs(guri);
    Locator loc = Locator.create(db);
    loc.setFragment("default");
    loc.setURI(uri);
    GroupForURI gfu = GroupForURI.create(db);
    gfu.setGroup(g);
    gfu.setURI(uri);
    gfu.setTitle("A");
    store(g, h, guri, gufg, uri, loc, gfu);
    inNewDatabase(other -> {
      URI read = DatabaseQuery.getURIById(other, uri.getId());
      assertEquals("example.org", read.getHost().getName());
      assertEquals("/ps/acme/docs", read.getGroupURIsCol().iterator().next().getPath());
      assertEquals("default", read.getLocatorsCol().iterator().next().getFragment());
      assertEquals(guri.getId(), DatabaseQuery.getGroupById(other, g.getId()).getGroupURIsCol().iterator().next().getId());
      assertEquals("A", DatabaseQuery.getGroupForURI(other, g.getId(), uri.getId()).getTitle());
      read.setUserTitle("Changed");
      DatabaseQuery.getHostByName(other, "example.org").setExternal(true);
      // The changes on the URI, the host and the group link are all committed together.
      DatabaseQuery.getGroupForURI(other, g.getId(), uri.getId()).setArchived(true);
    });
    inNewDatabase(other -> {
      assertEquals("Changed", DatabaseQuery.getURIById(other, uri.getId()).getUserTitle());
      assertTrue(DatabaseQuery.getHostByName(other, "example.org").isExternal());
      assertTrue(DatabaseQuery.getGroupForURI(other, g.getId(), uri.getId()).getArchived());
      // Deletes the group link, the locator and the group URI link first, and the URI last.
      DatabaseQuery.getGroupForURI(other, g.getId(), uri.getId()).delete(other);
      read(Locator.class, loc.getId(), other).delete(other);
      read(GroupURIForGroup.class, gufg.getId(), other).delete(other);
      DatabaseQuery.getURIById(other, uri.getId()).delete(other);
    });
    assertFalse(exists(GroupForURI.class, gfu.getId()));
    assertFalse(exists(Locator.class, loc.getId()));
    assertFalse(exists(GroupURIForGroup.class, gufg.getId()));
    assertFalse(exists(URI.class, uri.getId()));
    // The group URI itself is deleted in a later transaction of its own.
    inNewDatabase(other -> DatabaseQuery.getGroupURIById(other, guri.getId()).delete(other));
    assertFalse(exists(GroupURI.class, guri.getId()));
  }

  @Test
  public void xlinksAndTheirPartsAreStoredChangedAndDeleted() throws Exception {
    Member m = member("author");
    Group g = group("acme-docs", null);
    URI uri = URI.create(db);
    uri.setPath("/ps/acme/docs/a.psml");
    Locator loc = Locator.create(db);
    loc.setURI(uri);
    XLink xl = XLink.create(db);
    xl.setMember(m);
    xl.setContentTitle("Comment");
    Content c = Content.create(db);
    c.setData("text");
    xl.addContents(c);
    LocatorForXLink lfx = LocatorForXLink.create(db);
    lfx.setLocator(loc);
    xl.addLocatorsForXLink(lfx);
    Arc arc = Arc.create(db);
    arc.setFrom(lfx);
    arc.setShow("new");
    xl.addArc(arc);
    GroupForXLink gfx = GroupForXLink.create(db);
    gfx.setGroup(g);
    xl.addGroupsForXLink(gfx);
    XLink reply = XLink.create(db);
    reply.setContentTitle("Reply");
    xl.addReplies(reply);
    XLink file = XLink.create(db);
    // A new XLink starts with an empty attachment collection.
    assertTrue(file.getAttached().isEmpty());
    XLinkForAttachedXLink att = XLinkForAttachedXLink.create(db);
    att.setXlink(xl);
    att.setAttachedXLink(file);
    store(m, g, uri, loc, xl, c, lfx, arc, gfx, reply, file, att);
    inNewDatabase(other -> {
      XLink read = DatabaseQuery.getXLinkById(other, xl.getId());
      assertEquals("author", read.getMember().getUsername());
      assertEquals("text", read.getContentsCol().iterator().next().getData());
      assertEquals(loc.getId(), read.getLocatorsForXLinkCol().iterator().next().getLocator().getId());
      assertEquals("new", read.getArcsCol().iterator().next().getShow());
      assertEquals("acme-docs", read.getGroupsForXLinkCol().iterator().next().getGroup().getName());
      assertEquals("Reply", read.getRepliesCol().iterator().next().getContentTitle());
      // The reply sees xl among its replyTos, the reverse side of addReplies.
      assertEquals(xl.getId(), DatabaseQuery.getXLinkById(other, reply.getId()).getReplyTosCol().iterator().next().getId());
      assertEquals(file.getId(), read.getAttached().iterator().next().getAttachedXLink().getId());
      read.setContentTitle("Changed");
      read.getContentsCol().iterator().next().setData("new text");
    });
    inNewDatabase(other -> {
      XLink read = DatabaseQuery.getXLinkById(other, xl.getId());
      assertEquals("Changed", read.getContentTitle());
      assertEquals("new text", read.getContentsCol().iterator().next().getData());
      read(Arc.class, arc.getId(), other).delete(other);
      read(XLinkForAttachedXLink.class, att.getId(), other).delete(other);
      // Removing the reply only unlinks it; the final check expects the reply XLink to still
      // exist.
      read.removeReplies(DatabaseQuery.getXLinkById(other, reply.getId()));
    });
    inNewDatabase(other -> {
      assertTrue(DatabaseQuery.getXLinkById(other, xl.getId()).getRepliesCol().isEmpty());
      // The group link, locator link and content are deleted before the XLink itself.
      read(GroupForXLink.class, gfx.getId(), other).delete(other);
      read(LocatorForXLink.class, lfx.getId(), other).delete(other);
      read(Content.class, c.getId(), other).delete(other);
      DatabaseQuery.getXLinkById(other, xl.getId()).delete(other);
    });
    assertFalse(exists(Arc.class, arc.getId()));
    assertFalse(exists(XLinkForAttachedXLink.class, att.getId()));
    assertFalse(exists(Content.class, c.getId()));
    assertFalse(exists(XLink.class, xl.getId()));
    assertTrue(exists(XLink.class, reply.getId()));
  }

  @Test
  public void oauthClientsAndTokensAreStoredChangedAndDeleted() throws Exception {
    Member m = member("owner");
    Client client = Client.create(db);
    client.setName("App");
    client.setIdentifier("app-1");
    client.setMember(m);
    client.setRefreshTokenMaxAge(1, TimeUnit.DAYS);
    store(m, client);
    // The refresh token is issued inside the base transaction and committed before the reads.
    tr.begin();
    PersistentToken token = PersistentToken.issueRefreshToken(db, client, m, "read");
    tr.commit();
    inNewDatabase(other -> {
      Client read = OAuthQuery.getClientById(other, client.getId());
      assertEquals("owner", read.getMember().getUsername());
      PersistentToken t = OAuthQuery.getPersistentToken(other, token.getId());
      // getClientId returns the client's identifier "app-1", not its numeric id.
      assertEquals("app-1", t.getClientId());
      read.setName("Changed");
      t.setData("x");
    });
    inNewDatabase(other -> {
      assertEquals("Changed", OAuthQuery.getClientById(other, client.getId()).getName());
      assertEquals("x", OAuthQuery.getPersistentToken(other, token.getId()).getData());
      OAuthQuery.getPersistentToken(other, token.getId()).delete(other);
      OAuthQuery.getClientById(other, client.getId()).delete(other);
    });
    assertFalse(exists(PersistentToken.class, token.getId()));
    assertFalse(exists(Client.class, client.getId()));
  }

  @Test
  public void tablesVersionAndRawSQL() throws Exception {
    String version = DatabaseQuery.getTablesVersion(db);
    assertNotNull(version);
    // A successful update returns true and is read back at once.
    assertTrue(DatabaseQuery.updateTablesVersion(db, "9.9"));
    assertEquals("9.9", DatabaseQuery.getTablesVersion(db));
    // Restores the original version for later tests.
    DatabaseQuery.updateTablesVersion(db, version);
    // With the metadata table renamed, the version reads as "pre 4.04"; the finally block renames
    // it back.
    sql("RENAME TABLE DATABASE_METADATA TO OLD_METADATA");
    try {
      assertEquals("pre 4.04", DatabaseQuery.getTablesVersion(db));
    } finally {
      sql("RENAME TABLE OLD_METADATA TO DATABASE_METADATA");
    }
    store(member("alice"), member("bob"));
    StringWriter out = new StringWriter();
    // The output is "Found N results:" followed by one comma-separated line per row; the
    // PrintWriter flushes on each println.
    DatabaseQuery.executeSQLQuery(db, "SELECT Username, Email FROM MEMBER ORDER BY Username", new PrintWriter(out, true));
    assertEquals("Found 2 results:\nalice,alice@example.org\nbob,bob@example.org\n", out.toString());
    try {
      // Invalid SQL raises QueryFailedException, whose message names the missing table.
      DatabaseQuery.executeSQLQuery(db, "SELECT Nothing FROM NO_TABLE", new PrintWriter(new StringWriter()));
      fail("bad SQL ran");
    } catch (QueryFailedException ex) {
      assertTrue(ex.getMessage().contains("NO_TABLE"));
    }
  }

}
