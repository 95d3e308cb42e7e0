/*
 * Holds one group's own view of a URI: a title, comma-separated labels, and folder and archived
 * flags kept apart from the URI's own. Fields are plain values set through setters, and create
 * returns a new blank object without using the database.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;

/**
 * A URI as a group sees it: its own title, labels, folder and archived flags.
 */
public class GroupForURI extends DBObject {

  private Long id;

  private Group group;

  private URI uri;

  /**
   * Boxed, so it stays null until set; in the tests an entry archived here is left out of listings
   * that leave archived URIs out, just like one whose URI is archived.
   */
  private Boolean archived;

  private Boolean folder;

  private String title;

  private String labels;

  public static GroupForURI create(Database db) throws CreateFailedException {
    return new GroupForURI();
  }

  @Override
  public Long getId() {
    return this.id;
  }

  public Group getGroup() {
    return this.group;
  }

  public void setGroup(Group group) {
    this.group = group;
  }

  public URI getURI() {
    return this.uri;
  }

  public void setURI(URI uri) {
    this.uri = uri;
  }

  public Boolean getArchived() {
    return this.archived;
  }

  public void setArchived(Boolean archived) {
    this.archived = archived;
  }

  public Boolean getFolder() {
    return this.folder;
  }

  public void setFolder(Boolean folder) {
    this.folder = folder;
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * @return the labels, comma-separated
   */
  public String getLabels() {
    return this.labels;
  }

  public void setLabels(String labels) {
    this.labels = labels;
  }

}
