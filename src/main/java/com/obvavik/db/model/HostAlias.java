/*
 * Holds another name for a host; create returns a new blank object without using the database, and
 * the id has no setter here.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;

/**
 * Another name of a host.
 */
public class HostAlias extends DBObject {

  private Long id;

  private String name;

  public static HostAlias create(Database db) throws CreateFailedException {
    return new HostAlias();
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

}
