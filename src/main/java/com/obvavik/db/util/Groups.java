package com.obvavik.db.util;

import com.obvavik.db.model.Group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class Groups {

  private Groups() {
  }
  
  /**
   * @param grpc The groups
   * 
   * @return A collection of names that matches the specified groups.
   */
  public static Collection<String> getGroupNames(Collection<Group> grpc) {
    // Keeps input order and duplicate names. An empty input gives an empty list.
    Collection<String> resc = new ArrayList<>();
    Iterator<Group> grpi = grpc.iterator();
    while (grpi.hasNext()) {
      Group grp = grpi.next();
      resc.add(grp.getName());
    }
    return resc;
  }
  
}
