/*
 * Holds fifteen free-text answers that a member gave on a group's details form, one field per
 * slot. Each slot has its own getter and setter that keep the string exactly as given, null
 * included, with no check or trimming. Which question a slot answers is not recorded here. create
 * returns a new blank object and does not use the database.
 */
package com.obvavik.db.model;

import com.obvavik.db.CreateFailedException;
import com.obvavik.db.Database;

/**
 * The fields of the details form that a member filled in for a group.
 */
public class MemberGroupDetails extends DBObject {

  /**
   * No setter exists for it in this class; getId only reads it.
   */
  private Long id;

  /**
   * Slots run from field1 to field15 with no indexed access, so code picking a slot by number must
   * call the matching accessor, and a sixteenth answer has nowhere to go.
   */
  private String field1;

  private String field2;

  private String field3;

  private String field4;

  private String field5;

  private String field6;

  private String field7;

  private String field8;

  private String field9;

  private String field10;

  private String field11;

  private String field12;

  private String field13;

  private String field14;

  private String field15;

  /**
   * Nothing is written to the database here; DBObject instances reach it through insert, as the
   * tests do.
   */
  public static MemberGroupDetails create(Database db) throws CreateFailedException {
    return new MemberGroupDetails();
  }

  @Override
  public Long getId() {
    return this.id;
  }

  public String getField1() {
    return this.field1;
  }

  public void setField1(String value) {
    this.field1 = value;
  }

  public String getField2() {
    return this.field2;
  }

  public void setField2(String value) {
    this.field2 = value;
  }

  public String getField3() {
    return this.field3;
  }

  public void setField3(String value) {
    this.field3 = value;
  }

  public String getField4() {
    return this.field4;
  }

  public void setField4(String value) {
    this.field4 = value;
  }

  public String getField5() {
    return this.field5;
  }

  public void setField5(String value) {
    this.field5 = value;
  }

  public String getField6() {
    return this.field6;
  }

  public void setField6(String value) {
    this.field6 = value;
  }

  public String getField7() {
    return this.field7;
  }

  public void setField7(String value) {
    this.field7 = value;
  }

  public String getField8() {
    return this.field8;
  }

  public void setField8(String value) {
    this.field8 = value;
  }

  public String getField9() {
    return this.field9;
  }

  public void setField9(String value) {
    this.field9 = value;
  }

  public String getField10() {
    return this.field10;
  }

  public void setField10(String value) {
    this.field10 = value;
  }

  public String getField11() {
    return this.field11;
  }

  public void setField11(String value) {
    this.field11 = value;
  }

  public String getField12() {
    return this.field12;
  }

  public void setField12(String value) {
    this.field12 = value;
  }

  public String getField13() {
    return this.field13;
  }

  public void setField13(String value) {
    this.field13 = value;
  }

  public String getField14() {
    return this.field14;
  }

  public void setField14(String value) {
    this.field14 = value;
  }

  public String getField15() {
    return this.field15;
  }

  public void setField15(String value) {
    this.field15 = value;
  }

}
