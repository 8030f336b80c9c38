/*
 * Holds one friend-request record: its id, a message, a user id and the attached PeopleInfo, all
 * set and read through plain accessors.
 */
package com.calvevo.etcast.model;

public final class AddFriendsInfo {
  private PeopleInfo peopleInfo;
  private int id;
  private String msg;
  private int userId;

  public final PeopleInfo getPeopleInfo() {
    return this.peopleInfo;
  }
  

  public final void setId(int id) {
    this.id = id;
  }
  

  public final void setPeopleInfo(PeopleInfo peopleInfo) {
    this.peopleInfo = peopleInfo;
  }
  

  public final void setMsg(String msg) {
    this.msg = msg;
  }
  

  public final int getId() {
    return this.id;
  }

  public final void setUserId(int userId) {
    this.userId = userId;
  }

  public final String getMsg() {
    return this.msg;
  }

  public final int getUserId() {
    return this.userId;
  }
  
  
  @Override
  public final String toString() {
    // String concatenation calls the PeopleInfo's own toString here, so its full text is nested
    // inside this one, or null is printed when none is set.
    return "AddFriendsInfo [id=" + this.id + ", msg=" + this.msg + ", userId="
        + this.userId + ", peopleInfo=" + this.peopleInfo + "]";
  }
}
