/*
 * Describes the scheme, host, port and path under which a group keeps its URIs, as plain fields;
 * create returns a new blank object without using the database.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;

import java.util.Collection;
import java.util.HashSet;

/**
 * The scheme, host, port and path under which a group keeps its URIs.
 */
public class GroupURI extends DBObject {

  private Long id;

  private String scheme;

  private Integer port;

  private String path;

  private Host host;

  private Collection<Group> groups = new HashSet<Group>();

  public static GroupURI create(Database db) throws CreateFailedException {
    return new GroupURI();
  }

  @Override
  public Long getId() {
    return this.id;
  }

  public String getScheme() {
    return this.scheme;
  }

  public void setScheme(String scheme) {
    this.scheme = scheme;
  }

  public Integer getPort() {
    return this.port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }

  public String getPath() {
    return this.path;
  }

  /**
   * @param path the path, kept in lower case
   */
  public void setPath(String path) {
    // Lower-cased on every set, so paths that differ only in case are stored alike; null stays
    // null.
    this.path = path == null ? null : path.toLowerCase();
  }

  public Host getHost() {
    return this.host;
  }

  public void setHost(Host host) {
    this.host = host;
  }

}
