/*
 * Runs a small end-to-end use of the database: a member, a group and the membership linking them
 * are inserted in one transaction, then the member is read back by username and each membership
 * found for the group is printed.
 */
package com.obvavik.db;

import com.obvavik.db.model.Group;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.MemberForGroup;

/**
 * The README's example: stores a member in a group, then reads them back.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    Database db = Database.open();
    try {
      Transaction tr = new Transaction(db);
      tr.begin();
      Member member = Member.create(db);
      // The time suffix makes the username and the group name differ on each run.
      member.setUsername("jsmith" + System.currentTimeMillis());
      member.setEmail("jsmith@example.org");
      Group group = Group.create(db);
      group.setName("example-group" + System.currentTimeMillis());
      MemberForGroup membership = MemberForGroup.create(db);
      membership.setMember(member);
      membership.setGroup(group);
      member.insert(db);
      group.insert(db);
      membership.insert(db);
      tr.commit();

      Member read = DatabaseQuery.getMemberByUsername(db, member.getUsername());
      for (MemberForGroup mfg : DatabaseQuery.getMembersForGroupByGroupIdAlphaCol(db, 1, 10, group.getId())) {
        System.out.println(read.getUsername() + " <" + read.getEmail() + "> is in " + mfg.getGroup().getName());
      }
    } finally {
      // Closed in finally so the database is released even when a step throws.
      db.close();
    }
  }

}
