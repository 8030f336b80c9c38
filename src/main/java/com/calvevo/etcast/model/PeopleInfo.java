/*
 * Holds a person's profile for contact and friend features: id, name, phone, avatar and live image
 * URLs, signature, live state, remark and nick names, friend flag, points and address. Most fields
 * are package-private, so other classes in this package can read or write them without accessors;
 * sortLetter and liveImgUrl are private and are reached only through their getters and setters.
 */
package com.calvevo.etcast.model;

import java.io.Serializable;

public final class PeopleInfo implements Serializable {
  int id;
  String name;
  String phone;
  private String sortLetter;
  private String liveImgUrl;
  String headImgUrl;
  String signature;
  /**
   * Kept as a String rather than a boolean; getIsLive returns it unchanged.
   */
  String isLive;
  //备注
  String remarkName;
  //昵称
  String nickName;
  //是否是好友
  String isMyFriend;
  //积分
  String integral;
  //地址
  String address;
  String remark2;
  String extraInfo;
  

  public final String getIsLive() {
    return this.isLive;
  }
  

  public final void setIsLive(String isLive) {
    this.isLive = isLive;
  }

  public final void setId(int id) {
    this.id = id;
  }
  
  
  public final String getSortLetter() {
    return sortLetter;
  }


  public final void setSortLetter(String sortLetter) {
    this.sortLetter = sortLetter;
  }


  public final String getLiveImgUrl() {
    return liveImgUrl;
  }


  public final void setLiveImgUrl(String liveImgUrl) {
    this.liveImgUrl = liveImgUrl;
  }


  public final String getRemarkName() {
    return remarkName;
  }


  /**
   * integral has a setter but no getter, and address has neither; within this class, toString is
   * the only place that reads them.
   */
  public final void setIntegral(String integral) {
    this.integral = integral;
  }
  

  public final String getNickName() {
    return nickName;
  }
  

  public final void setRemarkName(String remarkName) {
    this.remarkName = remarkName;
  }

  public final String getSignature() {
    return signature;
  }
  

  public final void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public final int getId() {
    return id;
  }
  

  /**
   * Like integral, isMyFriend is a String with a setter and no getter; toString is the only place
   * in this class that reads it.
   */
  public final void setIsMyFriend(String isMyFriend) {
    this.isMyFriend = isMyFriend;
  }

  public final String getName() {
    return this.name;
  }
  

  public final void setSignature(String signature) {
    this.signature = signature;
  }
  

  public final String getPhone() {
    return this.phone;
  }
  

  public final void setName(String name) {
    this.name = name;
  }
  

  public final String getHeadImgUrl() {
    return this.headImgUrl;
  }
  

  public final void setPhone(String phone) {
    this.phone = phone;
  }
  

  public final void setHeadImgUrl(String headImgUrl) {
    this.headImgUrl = headImgUrl;
  }

  /**
   * remark2 and extraInfo have setters only; nothing reads them.
   */
  public final void setRemark2(String remark2) {
    this.remark2 = remark2;
  }

  public final void setExtraInfo(String extraInfo) {
    this.extraInfo = extraInfo;
  }

  @Override
  public final String toString() {
    // Leaves out sortLetter, liveImgUrl and isLive. It does print address and integral, which have no
    // getters.
    return "PeopleInfo [id=" + this.id + ", name=" + this.name + ", phone="
        + this.phone + ", headImgUrl=" + this.headImgUrl + ", Signature="
        + this.signature + ", nickName=" + this.nickName + ", isMyFriend="
        + this.isMyFriend + ", remarkName=" +  this.remarkName
        + ", address=" + this.address + ", Integral=" + this.integral + "]";
  }
  
}
