/*
 * Records a host name and whether it is external; create returns a new blank object without using
 * the database.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;

/**
 * A host that URIs point to.
 */
public class Host extends DBObject {

  private Long id;

  private String name;

  private Boolean external;

  public static Host create(Database db) throws CreateFailedException {
    return new Host();
  }

  @Override
  public Long getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * An unset flag reads as not external instead of failing on unboxing.
   */
  public boolean isExternal() {
    return this.external != null && this.external.booleanValue();
  }

  public void setExternal(Boolean external) {
    this.external = external;
  }

}
