/*
 * Tests the member and group queries of DatabaseQuery against small data sets kept through the
 * shared test base. Each test first builds its data with storeMembers or storeGroups. Their flags,
 * owners, control groups and index versions are set so that every query both keeps some rows and
 * drops others. The assertions compare usernames or group names, in the query's own order through
 * names or ignoring order through sorted. The paging test points the obvavik.settings system
 * property at a capped copy of the settings and puts it back in a finally block, so later tests
 * keep the normal cap.
 */
package com.obvavik.db;

import static com.obvavik.db.DatabaseQuery.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.obvavik.db.model.DBObject;
import com.obvavik.db.model.Group;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.MemberForGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * Members and groups and the rules they rest on.
 */
public class MembersGroupsQueryTest extends DatabaseTestBase {

  /**
   * Set by storeMembers only; tests that call just storeGroups leave them null.
   */
  private Member alice, bob, carol;

  private Group acme, docs;

  /**
   * Sets the four fields the member lookups match on; the member is persisted only later, together
   * with the rest of the data, through store.
   */
  private Member member(String username, String email, String first, String last) throws Exception {
    Member m = Member.create(db);
    m.setUsername(username);
    m.setEmail(email);
    m.setFirstName(first);
    m.setSurname(last);
    return m;
  }

  /**
   * Editor flags as this data uses them: null for a plain member, "n" for invited and "e" for an
   * editor.
   */
  private MemberForGroup membership(Member m, Group g, String flags) throws Exception {
    MemberForGroup mfg = MemberForGroup.create(db);
    mfg.setMember(m);
    mfg.setGroup(g);
    mfg.setEditorFlags(flags);
    return mfg;
  }

  /** The usernames of members, or names of groups, in the order given. */
  private static List<String> names(Collection<? extends DBObject> objects) {
    List<String> names = new ArrayList<String>();
    // Every object must be a Member or a Group; anything else fails the cast with a
    // ClassCastException.
    for (DBObject o : objects) names.add(o instanceof Member ? ((Member) o).getUsername() : ((Group) o).getName());
    return names;
  }

  /**
   * Used where the test does not fix the query's row order, so that only the set of names is
   * compared.
   */
  private static List<String> sorted(Collection<? extends DBObject> objects) {
    List<String> names = names(objects);
    Collections.sort(names);
    return names;
  }

  /** alice in the project acme and in acme-docs, bob invited to acme-docs, carol editor of acme-docs. */
  private void storeMembers() throws Exception {
    // The mixed-case email lets the case tests find alice with other casing.
    alice = member("alice", "Alice@Example.org", "Alice", "Zed");
    bob = member("bob", "bob@example.org", "Bob", "Young");
    carol = member("carol", "carol@other.net", "Carol", "Xu");
    acme = group("acme", "f");
    docs = group("acme-docs", null);
    // One store call keeps the members, both groups and the four memberships together.
    store(alice, bob, carol, acme, docs, membership(alice, acme, null), membership(alice, docs, null),
        membership(bob, docs, "n"), membership(carol, docs, "e"));
  }

  /** Groups with archived (d) and project (f) flags, owners, control groups and index versions. */
  private Group[] storeGroups() throws Exception {
    // The tests refer to these by index: 0 is the project acme, 3 the archived acme-old, 5 zeta,
    // which is both a project and archived, and 8 beta-x.
    Group[] g = {group("acme", "f"), group("acme-docs", null), group("acme-dev", null), group("acme-old", "d"),
        group("acme-older", null), group("zeta", "fd"), group("admin", null), group("member-acme", null), group("beta-x", null)};
    // Indexes 1 to 3 and index 7 (member-acme) get acme as owner.
    for (int i = 1; i <= 3; i++) g[i].setOwner("acme");
    g[7].setOwner("acme");
    g[1].setControlGroupName("acme");
    g[3].setControlGroupName("acme");
    g[2].setOwnerDirectory("/acme");
    g[3].setOwnerDirectory("/acme");
    // acme and beta-x get 4000, acme-dev and acme-old 5100, and acme-older is set to null; the
    // other groups keep the value group gives them.
    g[0].setIndexVersion(4000);
    g[2].setIndexVersion(5100);
    g[3].setIndexVersion(5100);
    g[4].setIndexVersion(null);
    g[8].setIndexVersion(4000);
    store(g);
    return g;
  }

  @Test
  public void memberLookupsListsAndCount() throws Exception {
    storeMembers();
    assertEquals("bob", getMemberById(db, bob.getId()).getUsername());
    assertEquals(carol.getId(), getMemberByUsername(db, "carol").getId());
    assertEquals("alice", getMemberByEmail(db, "Alice@Example.org").getUsername());
    assertEquals("bob", getMemberByFullNameEmail(db, "Bob Young", "bob@example.org").getUsername());
    assertEquals(asList("alice", "bob", "carol"), sorted(getAllMembersCol(db)));
    // The Alpha lists are ordered by surname: Xu (carol), Young (bob), Zed (alice). Page 1 of size
    // 2 is therefore carol and bob, and page 2 holds only alice.
    assertEquals(asList("carol", "bob"), names(getAllMembersListAlpha(db, 1, 2)));
    assertEquals(asList("alice"), names(getAllMembersListAlpha(db, 2, 2)));
    assertEquals(asList("bob"), names(getMembersByUsernameEmailNameList(db, 1, 10, null, "bob@example.org", null, null)));
    // An empty username does not block the match here; first name Carol and surname Xu still find
    // carol.
    assertEquals(asList("carol"), names(getMembersByUsernameEmailNameList(db, 1, 10, "", null, "Carol", "Xu")));
    // Substring matching: "o" occurs in bob and carol but not in alice.
    assertEquals(asList("bob", "carol"), sorted(getMembersByUsernameEmailNameContainsProjectNameList(db, 1, 10, "o", null, null, null, null)));
    assertEquals(asList("alice", "bob"), sorted(getMembersByUsernameEmailNameContainsProjectNameList(db, 1, 10, null, "example", null, null, null)));
    // members of the project or its groups, but not those only invited
    assertEquals(asList("alice", "carol"), sorted(getMembersByUsernameEmailNameContainsProjectNameList(db, 1, 10, null, null, null, null, "acme")));
    // Criteria combine: "o" together with project acme leaves only carol, because bob is only
    // invited.
    assertEquals(asList("carol"), names(getMembersByUsernameEmailNameContainsProjectNameList(db, 1, 10, "o", null, null, null, "acme")));
    assertEquals(asList("alice", "carol"), sorted(getMembersByUsernameEmailNameContainsProjectNameList(db, 1, 10, null, null, null, null, "acme-docs")));
    assertEquals(3, getTotalNumberOfMembers(db));
  }

  @Test
  public void groupLookupsAndLists() throws Exception {
    Group[] g = storeGroups();
    assertEquals("acme-dev", getGroupById(db, g[2].getId()).getName());
    assertEquals(g[5].getId(), getGroupByName(db, "zeta").getId());
    // The archived acme-old is left out even though it has the prefix; the rows come in name
    // order.
    assertEquals(asList("acme", "acme-dev", "acme-docs", "acme-older"), names(getGroupsByNameprefix(db, 1, 10, "acme", false)));
    // With no prefix, page 2 of size 2 holds the third and fourth non-archived names.
    assertEquals(asList("acme-docs", "acme-older"), names(getGroupsByNameprefix(db, 2, 2, null, false)));
    assertEquals(asList("acme-dev", "acme-docs", "acme-older"), names(getGroupsByNameprefix(db, 1, 10, "acme-", false, false, false)));
    // Unlike the prefix list, this one also returns the archived acme-old.
    assertEquals(asList("acme", "acme-dev", "acme-docs", "acme-old", "acme-older"), sorted(getGroupsByNameStartsWith(db, "acme")));
    // With false the archived acme-old is left out; archivedAndProjectFlags passes true to get it
    // as well.
    assertEquals(asList("acme-docs"), names(getGroupsByControlGroupNameCol(db, "acme", false)));
    // member-acme is also owned by acme, but this list is not expected to include it.
    assertEquals(asList("acme-dev", "acme-docs", "acme-old"), names(getGroupsByOwnerColAlpha(db, "acme")));
    // acme-old shares the /acme directory but is archived.
    assertEquals(asList("acme-dev"), names(getGroupsByOwnerDirectoryNonArchivedCol(db, "/acme")));
    assertEquals(asList("acme", "acme-dev", "acme-docs", "acme-old", "acme-older", "admin", "beta-x", "zeta"), sorted(getAllGroupsCol(db)));
    // The archived acme-old and zeta drop out, and admin and member-acme are not expected either.
    assertEquals(asList("acme", "acme-dev", "acme-docs", "acme-older", "beta-x"), sorted(getAllNonArchivedGroupsCol(db)));
    assertEquals(asList("acme", "zeta"), sorted(getAllProjects(db)));
    assertEquals(asList("acme"), names(getAllNonArchivedProjects(db)));
    // current (5800), old (5000 to 5799) and obsolete (older or none) index versions
    assertArrayEquals(new Integer[] {1, 1, 1}, getIndexVersionNumbers(db, "acme"));
    // false, true, true selects the old and the obsolete groups, the same two that were counted
    // above.
    assertEquals(asList("acme-dev", "acme-older"), sorted(getGroupsByPrefixIndexVersion(db, "acme", false, true, true)));
  }

  @Test
  public void archivedAndProjectFlags() throws Exception {
    storeGroups();
    // With true, the project acme drops out as well.
    assertEquals(asList("acme-dev", "acme-docs", "acme-older"), names(getGroupsByNameprefix(db, 1, 10, "acme", true)));
    assertEquals(asList("acme-old", "zeta"), names(getGroupsByNameprefix(db, 1, 10, null, true, true, false)));
    assertEquals(asList("acme"), names(getGroupsByNameprefix(db, 1, 10, null, false, false, false)));
    assertEquals(asList("acme-docs", "acme-old"), sorted(getGroupsByControlGroupNameCol(db, "acme", true)));
    // The true flag also removes the project acme, which leaves four names.
    assertEquals(asList("acme-dev", "acme-docs", "acme-older", "beta-x"), sorted(getAllNonArchivedGroupsCol(db, true)));
    // projects and archived groups are not counted, nor are names without a dash
    assertArrayEquals(new Integer[] {1, 1, 2}, getIndexVersionNumbers(db, null));
    // true, false, false asks only for the current index version.
    assertEquals(asList("acme-docs"), names(getGroupsByPrefixIndexVersion(db, null, true, false, false)));
    assertTrue(getGroupsByPrefixIndexVersion(db, null, false, false, false).isEmpty());
  }

  @Test
  public void caseInsensitiveNameAndEmailMatching() throws Exception {
    storeMembers();
    assertEquals("alice", getMemberByEmail(db, "alice@example.ORG").getUsername());
    assertEquals("bob", getMemberByUsername(db, "BOB").getUsername());
    assertEquals("carol", getMemberByFullNameEmail(db, "carol xu", "CAROL@other.net").getUsername());
    assertEquals("acme-docs", getGroupByName(db, "ACME-Docs").getName());
    // "LIC" matches username alice and "ALI" her first name; both conditions must hold.
    assertEquals(asList("alice"), names(getMembersByUsernameEmailNameContainsProjectNameList(db, 1, 10, "LIC", null, "ALI", null, null)));
    // "ze" matches surname Zed and "ACME" the project acme, whatever the case.
    assertEquals(asList("alice"), names(getMembersByUsernameEmailNameContainsProjectNameList(db, 1, 10, null, "ExAmPlE.org", null, "ze", "ACME")));
  }

  @Test
  public void lookupsThatFindNothing() throws Exception {
    storeMembers();
    assertNull(getMemberById(db, carol.getId() + 1000));
    assertNull(getMemberByUsername(db, null));
    // A full name must match whole: "Bob" alone is not "Bob Young".
    assertNull(getMemberByFullNameEmail(db, "Bob", "bob@example.org"));
    // Group name lookup is exact, not by prefix.
    assertNull(getGroupByName(db, "acme-"));
    // With every criterion empty or null, the result is empty rather than all members.
    assertTrue(getMembersByUsernameEmailNameList(db, 1, 10, "", null, "", null).isEmpty());
    assertTrue(getMembersByUsernameEmailNameContainsProjectNameList(db, 1, 10, "", "", "", "", "").isEmpty());
    // storeMembers stores no zeta group, so the project filter matches no one.
    assertTrue(getMembersByUsernameEmailNameContainsProjectNameList(db, 1, 10, "bob", null, null, null, "zeta").isEmpty());
    // bob's only membership is in acme-docs.
    assertNull(getMemberForGroupByGroupIdMemberId(db, acme.getId(), bob.getId()));
    // acme-docs has no moderator, even when deleted ones are included.
    assertNull(getModeratorByGroupId(db, docs.getId(), true));
    assertNull(getMemberGroupDetailsByMemberIdOwnerForm(db, alice.getId(), "acme", "signup"));
    assertNull(getGroupForGroupByMainGroupSubGroup(db, acme.getId(), docs.getId()));
  }

  @Test
  public void pagingPlusOneAndTheCapOfMaxPageSize() throws Exception {
    storeMembers();
    // a page below 1 is the first, a page size below 0 is the maximum
    assertEquals(asList("carol", "bob", "alice"), names(getAllMembersListAlpha(db, 0, -1)));
    assertEquals(asList("acme"), names(getGroupsByNameprefix(db, 1, 1, null, false, true, false)));
    // With the last flag true, a page of size 1 returns two rows, one more than the page size.
    assertEquals(asList("acme", "acme-docs"), names(getGroupsByNameprefix(db, 1, 1, null, false, true, true)));
    assertEquals(2, getMembersForGroupByGroupIdSubgroups(db, 1, docs.getId(), true).size());
    // The settings come from the file the property names or, when the property is unset, from the
    // classpath settings.properties. They are copied with a cap of 1.
    String settings = System.getProperty("obvavik.settings");
    Properties p = new Properties();
    try (InputStream in = settings != null ? new FileInputStream(settings) : getClass().getResourceAsStream("/settings.properties")) {
      p.load(in);
    }
    p.setProperty("global.maxPageSize", "1");
    File capped = File.createTempFile("settings", ".properties");
    try (OutputStream out = new FileOutputStream(capped)) {
      p.store(out, null);
    }
    // The following asserts show that the new cap takes effect as soon as the property changes.
    System.setProperty("obvavik.settings", capped.getPath());
    try {
      // A page size of -1 or 50 is cut to the cap of 1, while 0 stays 0.
      assertEquals(1, getMaxPageSize(-1));
      assertEquals(1, getMaxPageSize(50));
      assertEquals(0, getMaxPageSize(0));
      // Page 2, with its size cut to 1, is the second member by surname: bob.
      assertEquals(asList("bob"), names(getAllMembersListAlpha(db, 2, 50)));
      // the page of native SQL gets one more row than the cap
      assertEquals(2, getMembersForGroupByGroupIdSubgroups(db, 50, docs.getId(), true).size());
    } finally {
      // Puts back the original property, or clears it, so the cap does not reach later tests.
      if (settings != null) System.setProperty("obvavik.settings", settings);
      else System.clearProperty("obvavik.settings");
      capped.delete();
    }
    // With the cap gone, a page size of 50 covers all three memberships of acme-docs.
    assertEquals(3, getMembersForGroupByGroupIdSubgroups(db, 50, docs.getId(), true).size());
  }

}
