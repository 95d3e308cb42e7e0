package com.obvavik.db;

import static org.junit.Assert.*;

import com.obvavik.db.model.Group;
import com.obvavik.db.model.Member;
import com.obvavik.db.model.MemberForGroup;

import org.junit.Test;

public class PersistenceTest extends DatabaseTestBase {

  @Test
  public void memberGroupAndMembershipAreStoredAndReadBack() throws Exception {
    Member m = Member.create(db);
    m.setUsername("jdoe");
    m.setEmail("jdoe@example.org");
    Group g = Group.create(db);
    g.setName("acme-docs");
    MemberForGroup mfg = MemberForGroup.create(db);
    mfg.setMember(m);
    mfg.setGroup(g);
    store(m, g, mfg);
    Database other = Database.open();
    try {
      Member read = DatabaseQuery.getMemberByUsername(other, "jdoe");
      assertEquals("jdoe@example.org", read.getEmail());
      assertEquals(1, DatabaseQuery.getGroupByName(other, "acme-docs").getMembersForGroupCol().size());
    } finally {
      other.close();
    }
  }

}
