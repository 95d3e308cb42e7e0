/*
 * Tests the membership, subgroup, moderator and details queries of DatabaseQuery on one fixed data
 * set. storeMemberships builds acme with its subgroup acme-team, and beta. The memberships carry
 * editor flags that mark approvers, deleted, invited, self-invited and moderated members, along
 * with notification modes. Surnames run backwards against the usernames (alice Zed to erin Vance),
 * so surname order differs from username order. The tests compare usernames of returned members or
 * memberships, some in query order and some sorted.
 */
package com.obvavik.db;

import static com.obvavik.db.DatabaseQuery.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.obvavik.db.model.Group;
import com.obvavik.db.model.GroupForGroup;
import com.obvavik.db.model.GroupForXLink;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.MemberForGroup;
import com.obvavik.db.model.MemberForGroupStatus;
import com.obvavik.db.model.MemberGroupDetails;
import com.obvavik.db.model.Moderator;
import com.obvavik.db.model.Role;
import com.obvavik.db.model.XLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Memberships and subgroups and the editor flags they rest on.
 */
public class MembershipsQueryTest extends DatabaseTestBase {

  private Group acme, team, beta;

  /**
   * Links acme-team into acme with role flags "a"; through this link carol counts as an approver
   * of acme.
   */
  private GroupForGroup teamInAcme;

  private Member alice, bob, carol, dave, erin;

  private MemberForGroup aliceInAcme, daveInAcme;

  private Member member(String username, String surname) throws Exception {
    Member m = Member.create(db);
    m.setUsername(username);
    // The first name is the username with its first letter in upper case, so "erin" becomes
    // "Erin", which the name filter later matches.
    m.setFirstName(username.substring(0, 1).toUpperCase() + username.substring(1));
    m.setSurname(surname);
    return m;
  }

  private MemberForGroup membership(Member m, Group g, String flags, String notification) throws Exception {
    MemberForGroup mfg = MemberForGroup.create(db);
    mfg.setMember(m);
    mfg.setGroup(g);
    mfg.setEditorFlags(flags);
    mfg.setNotification(notification);
    // editor is true only when the flags contain 'e': "ae" gives true, while "n", "d" and null
    // give false.
    mfg.setEditor(flags != null && flags.indexOf('e') != -1);
    return mfg;
  }

  /**
   * acme (owner acme, details form "signup") holds alice (moderator and approver, with details),
   * bob (deleted) and dave (invited); its subgroup acme-team (approver role) holds carol;
   * beta holds alice and erin.
   */
  private void storeMemberships() throws Exception {
    acme = group("acme", null);
    acme.setOwner("acme");
    acme.setDetailsForm("signup");
    team = group("acme-team", null);
    beta = group("beta", null);
    teamInAcme = GroupForGroup.create(db);
    teamInAcme.setGroup(acme);
    teamInAcme.setMemberGroup(team);
    teamInAcme.setRoleFlags("a");
    alice = member("alice", "Zed");
    bob = member("bob", "Young");
    carol = member("carol", "Xu");
    dave = member("dave", "Wu");
    erin = member("erin", "Vance");
    MemberGroupDetails details = MemberGroupDetails.create(db);
    details.setField1("Sydney");
    details.setField2("red");
    Moderator moderator = Moderator.create(db);
    // alice's flags "ae" make her the moderator and approver of acme, with immediate notification.
    aliceInAcme = membership(alice, acme, "ae", "immediate");
    aliceInAcme.setModerator(moderator);
    aliceInAcme.setMemberGroupDetails(details);
    // dave is invited ("n") with digest notification, so the notification filters separate him
    // from the rest.
    daveInAcme = membership(dave, acme, "n", "digest");
    store(acme, team, beta, teamInAcme, alice, bob, carol, dave, erin, details, moderator, aliceInAcme, daveInAcme,
        membership(bob, acme, "d", "immediate"), membership(carol, team, null, "immediate"),
        membership(alice, beta, null, "immediate"), membership(erin, beta, null, "immediate"));
  }

  private static List<String> usernames(Collection<?> objects) {
    List<String> names = new ArrayList<String>();
    // Each object must be a Member or a MemberForGroup; anything else fails the cast.
    for (Object o : objects) names.add(o instanceof Member ? ((Member) o).getUsername() : ((MemberForGroup) o).getMember().getUsername());
    return names;
  }

  private static List<String> sorted(Collection<?> objects) {
    List<String> names = usernames(objects);
    Collections.sort(names);
    return names;
  }

  @Test
  public void membershipsAndSubgroups() throws Exception {
    storeMemberships();
    Long g = acme.getId();
    assertEquals("alice", getMemberForGroupById(db, aliceInAcme.getId()).getMember().getUsername());
    assertEquals(daveInAcme.getId(), getMemberForGroupByGroupIdMemberId(db, g, dave.getId()).getId());
    // true lets carol's membership of the subgroup acme-team count under acme.
    assertEquals(asList("carol"), usernames(getMemberForGroupsByGroupIdMemberId(db, g, carol.getId(), true)));
    // Deleted bob is left out; surname order puts Wu (dave) before Zed (alice).
    assertEquals(asList("dave", "alice"), usernames(getMembersForGroupByGroupIdAlphaCol(db, 1, 10, g)));
    // Page 2 of size 1 holds the second row, alice, and nothing follows it.
    Iterator<MemberForGroup> it = getMembersForGroupByGroupIdAlpha(db, 2, 1, g);
    assertEquals("alice", it.next().getMember().getUsername());
    assertFalse(it.hasNext());
    // true brings back deleted bob, whose surname Young sorts between Wu and Zed.
    assertEquals(asList("dave", "bob", "alice"), usernames(getMembersForGroupByGroupIdAlphaCol(db, 1, 10, g, true, null, null)));
    // The username filter keeps bob and alice; erin is not in acme.
    assertEquals(asList("bob", "alice"), usernames(getMembersForGroupByGroupIdAlphaCol(db, 1, 10, g, true, asList("alice", "bob", "erin"), null)));
    assertEquals(asList("alice"), usernames(getMembersForGroupByGroupIdAlphaCol(db, 1, 10, g, true, null, asList(alice.getId(), erin.getId()))));
    assertEquals(asList("bob"), usernames(getMembersForGroupByGroupIdDeletedAlphaCol(db, g)));
    // false drops deleted bob, and carol joins through the subgroup, ordered Wu, Xu, Zed.
    assertEquals(asList("dave", "carol", "alice"), usernames(getMembersForGroupByGroupIdSubgroups(db, 10, g, false)));
    assertEquals(asList("dave", "carol", "bob", "alice"), usernames(getMembersForGroupByGroupIdSubgroups(db, 10, g, true)));
    Map<String, String> fields = new HashMap<String, String>();
    fields.put("field1", "Sydney");
    // alice has no field3, yet she is still found, so the empty value adds no condition.
    fields.put("field3", "");
    List<MemberForGroup> found = queryMemberForGroupByGroupIDDetails(db, g, null, null, null, null, null, null, fields, 1, 10).execute();
    assertEquals(asList("alice"), usernames(found));
    assertEquals("red", found.get(0).getMemberGroupDetails().getField2());
    assertEquals(asList("alice"), usernames(getMemberForGroupByGroupIDDetailsSubgroups(db, g, null, null, null, null, null, null, fields, 10)));
    // With no field filter, all four are returned, deleted bob included.
    assertEquals(asList("dave", "carol", "bob", "alice"), usernames(getMemberForGroupByGroupIDDetailsSubgroups(db, g, null, null, null, null, null, null, null, 10)));
    // Deleted bob is left out, and carol is included through the subgroup.
    assertEquals(asList("alice", "carol", "dave"), sorted(getMembersByGroupId(db, g)));
    assertEquals(asList("alice", "carol"), sorted(getMembersByGroupIdNotification(db, g, "immediate")));
    // alice is an approver through her "a" flag, and carol through the role flags of the subgroup
    // link.
    assertEquals(asList("alice", "carol"), sorted(getMembersByGroupIdApprover(db, g)));
    assertEquals(aliceInAcme.getId(), getModeratorByGroupId(db, g).getId());
    // The owner acme and the form signup match what storeMemberships set on acme.
    assertEquals("Sydney", getMemberGroupDetailsByMemberIdOwnerForm(db, alice.getId(), "acme", "signup").getField1());
    assertEquals(teamInAcme.getId(), getGroupForGroupByMainGroupSubGroup(db, g, team.getId()).getId());
    assertEquals(teamInAcme.getId(), getGroupForGroupsBySubGroup(db, team.getId()).iterator().next().getId());
    // A separate Database reads the collections back from what was stored.
    Database other = Database.open();
    try {
      // acme's own membership collection holds the direct memberships only: deleted bob is
      // included and carol is absent.
      assertEquals(asList("alice", "bob", "dave"), sorted(getGroupById(other, g).getMembersForGroupCol()));
      assertEquals(2, getMemberByUsername(other, "alice").getGroupsForMemberCol().size());
      assertEquals(asList("alice", "erin"), sorted(getGroupById(other, beta.getId()).getMembersForGroupCol(new Predicate(other))));
      assertEquals(1, getMemberByUsername(other, "carol").getGroupsForMemberCol(new Predicate(other)).size());
    } finally {
      other.close();
    }
  }

  @Test
  public void membersOfTheGroupsOfAnXLink() throws Exception {
    storeMemberships();
    // xlink points at acme and admin, and elsewhere points at beta.
    Group admin = group("admin", null);
    XLink xlink = XLink.create(db), elsewhere = XLink.create(db);
    GroupForXLink toAcme = GroupForXLink.create(db), toAdmin = GroupForXLink.create(db), toBeta = GroupForXLink.create(db);
    toAcme.setXLink(xlink);
    toAcme.setGroup(acme);
    toAdmin.setXLink(xlink);
    toAdmin.setGroup(admin);
    toBeta.setXLink(elsewhere);
    toBeta.setGroup(beta);
    Member root = member("root", "Root");
    store(admin, xlink, elsewhere, toAcme, toAdmin, toBeta, root, membership(root, admin, null, "immediate"));
    // acme's members plus carol through the subgroup. Deleted bob and erin, reached only through
    // elsewhere, are absent, and root's stored membership of admin is not expected either.
    assertEquals(asList("alice", "carol", "dave"), sorted(getMembersByXLinkIdCol(db, xlink.getId())));
    assertEquals(asList("alice", "carol"), sorted(getMembersByXLinkIdNotificationCol(db, xlink.getId(), "immediate")));
    assertEquals(asList("dave"), sorted(getMembersByXLinkIdNotificationCol(db, xlink.getId(), "digest")));
  }

  @Test
  public void editorFlagsRolesAndStatuses() throws Exception {
    storeMemberships();
    Moderator gone = Moderator.create(db);
    // A deleted membership of bob in acme-team with its own moderator.
    MemberForGroup bobInTeam = membership(bob, team, "d", null);
    bobInTeam.setModerator(gone);
    // erin's "sm" flags make her the self-invited and moderated member.
    store(gone, bobInTeam, membership(erin, acme, "sm", null));
    Long g = acme.getId();
    // deleted moderators are found only when asked for
    assertNull(getModeratorByGroupId(db, team.getId()));
    // Passing true includes the deleted membership, so bobInTeam is found.
    assertEquals(bobInTeam.getId(), getModeratorByGroupId(db, team.getId(), true).getId());
    // NORMAL leaves out only the disabled bob; invited dave and erin still count.
    assertEquals(asList("alice", "dave", "erin"), sorted(details(g, null, MemberForGroupStatus.NORMAL)));
    assertEquals(asList("bob"), sorted(details(g, null, MemberForGroupStatus.DISABLED)));
    assertEquals(asList("dave"), sorted(details(g, null, MemberForGroupStatus.INVITED)));
    assertEquals(asList("erin"), sorted(details(g, null, MemberForGroupStatus.SELF_INVITED)));
    assertEquals(asList("erin"), sorted(details(g, null, MemberForGroupStatus.MODERATED)));
    assertEquals(asList("alice"), sorted(details(g, Role.MODERATOR, null)));
    assertEquals(asList("alice"), sorted(details(g, Role.APPROVER, null)));
    assertEquals(asList("alice"), sorted(details(g, Role.MODERATOR_AND_APPROVER, null)));
    // Every member of acme except alice is a reviewer.
    assertEquals(asList("bob", "dave", "erin"), sorted(details(g, Role.REVIEWER, null)));
    // A role and a status combine: of the reviewers only dave is invited.
    assertEquals(asList("dave"), sorted(details(g, Role.REVIEWER, MemberForGroupStatus.INVITED)));
    assertTrue(details(g, Role.GUEST, null).isEmpty());
    assertEquals(asList("erin"), usernames(queryMemberForGroupByGroupIDDetails(db, g, null, "Erin", "Vance", null, null, null, null, 1, 10).execute()));
    // with subgroups: members of the subgroup count, unless deleted
    assertEquals(asList("erin", "dave", "carol", "alice"), usernames(getMemberForGroupByGroupIDDetailsSubgroups(db, g, null, null, null, null, null, MemberForGroupStatus.NORMAL, null, 10)));
    assertEquals(asList("carol"), usernames(getMemberForGroupByGroupIDDetailsSubgroups(db, g, "carol", null, null, null, null, null, null, 10)));
    // carol approves through the subgroup but is not a moderator, so only alice holds both roles.
    assertEquals(asList("alice"), usernames(getMemberForGroupByGroupIDDetailsSubgroups(db, g, null, null, null, null, Role.MODERATOR_AND_APPROVER, null, null, 10)));
    assertEquals(asList("erin"), usernames(getMemberForGroupByGroupIDDetailsSubgroups(db, g, null, null, null, null, null, MemberForGroupStatus.SELF_INVITED, null, 10)));
  }

  /**
   * The details query with only a role and a status set, page 1 of size 10, run at once.
   */
  private List<MemberForGroup> details(Long groupid, Role role, MemberForGroupStatus status) throws Exception {
    return queryMemberForGroupByGroupIDDetails(db, groupid, null, null, null, null, role, status, null, 1, 10).execute();
  }

}
