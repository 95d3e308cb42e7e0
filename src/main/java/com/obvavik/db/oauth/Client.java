/*
 * Holds an OAuth client's name, identifier, owning member and the lifetime of the refresh tokens
 * issued to it. The lifetime is kept in seconds and converted through TimeUnit on the way in and
 * out.
 */
package com.obvavik.db.oauth;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;
import com.obvavik.db.model.DBObject;
import com.obvavik.db.model.Member;

import java.util.concurrent.TimeUnit;

/**
 * An OAuth client, which refresh tokens are issued to.
 */
public class Client extends DBObject {

  private Long id;

  private String name;

  private String identifier;

  private Member member;

  /** How long the refresh tokens issued to this client last, in seconds. */
  private Long refreshTokenMaxAge;

  public static Client create(Database db) throws CreateFailedException {
    return new Client();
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

  public String getIdentifier() {
    return this.identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public Member getMember() {
    return this.member;
  }

  public void setMember(Member member) {
    this.member = member;
  }

  /**
   * An unset lifetime reads as 0 in any unit; converting to a coarser unit truncates, so 90
   * seconds read in minutes gives 1.
   */
  public long getRefreshTokenMaxAge(TimeUnit unit) {
    return this.refreshTokenMaxAge == null ? 0 : unit.convert(this.refreshTokenMaxAge, TimeUnit.SECONDS);
  }

  /**
   * Stored in seconds, so smaller units truncate: 1500 milliseconds becomes 1 second.
   */
  public void setRefreshTokenMaxAge(long maxAge, TimeUnit unit) {
    this.refreshTokenMaxAge = unit.toSeconds(maxAge);
  }

}
