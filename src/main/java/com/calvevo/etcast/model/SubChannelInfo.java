/*
 * Describes one program entry within a channel: id, title, description, date, live and play times,
 * counts, images, owner names, channel name and icon, password, share settings, type and file
 * path, plus a selection flag. id is the only int and checked the only boolean; every other field
 * is a String, counts included, so callers must parse plays, praises and comments before doing
 * arithmetic with them.
 */
package com.calvevo.etcast.model;

import java.io.Serializable;

/**
 * Implements Serializable with no declared serialVersionUID, so adding, removing or retyping
 * fields changes the computed one, and forms serialized earlier stop loading.
 */
public final class SubChannelInfo implements Serializable {
  
  /**屏目id*/
  private int id;
  /**屏目模板图片地址*/
  private String liveTemplatePath;
  /**直播时间*/
  private String date;
  /**屏目描述*/
  private String describe;
  /**屏目标题*/
  private String name;
  /**播放量*/
  private String playCount;
  /**点赞量*/
  private String praiseCount;
  /**屏目封面图片地址*/
  private String logoImgUrl;
  /**屏目所有人的昵称*/
  private String ownerNickName;
  /**屏目所有人的名字*/
  private String ownerName;
  /**屏目是否选中*/
  boolean checked = false;

  /**
   * shareUserGroup has no getter or setter, so a new instance holds null until deserialization or
   * reflection fills it; toString still prints it.
   */
  private String shareUserGroup;
  private String shareWay;
  
  /**视频时长*/
  private String playTime;

  /**评论量*/
  private String commentCount;
  
  /**频道图标地址*/
  private String channelImgUrl;
  
  /**频道名称*/
  private String channelName;
  
  /**播放密码*/
  private String password;
  
  public final String getLiveTemplatePath() {
    return liveTemplatePath;
  }
  

  public final void setId(int id) {
    this.id = id;
  }
  

  public final void setLiveTemplatePath(String liveTemplatePath) {
    this.liveTemplatePath = liveTemplatePath;
  }
  

  /**
   * checked is package-private and starts false; nothing else in this class reads or acts on it.
   */
  public final void setChecked(boolean checked) {
    this.checked = checked;
  }
  

  /**
   * Returns the stored play password as given; nothing in this class checks or transforms it.
   */
  public final String getPassword() {
    return password;
  }
  

  public final void setPassword(String password) {
    this.password = password;
  }
  

  public final String getChannelName() {
    return channelName;
  }
  

  public final void setChannelName(String channelName) {
    this.channelName = channelName;
  }


  public final String getChannelImgUrl() {
    return channelImgUrl;
  }
  

  public final void setChannelImgUrl(String channelImgUrl) {
    this.channelImgUrl = channelImgUrl;
  }
  

  public final String getCommentCount() {
    return commentCount;
  }
  

  public final void setCommentCount(String commentCount) {
    this.commentCount = commentCount;
  }
  

  public final String getPlayTime() {
    return playTime;
  }
  

  public final void setPlayTime(String playTime) {
    this.playTime = playTime;
  }

  
  public final void setOwnerNickName(String ownerNickName) {
    this.ownerNickName = ownerNickName;
  }
  


  public final boolean isChecked() {
    return this.checked;
  }
  
  
  public final String getOwnerNickName() {
    return this.ownerNickName;
  }
  

  /**
   * ownerName has a setter but no getter, unlike ownerNickName, which has both.
   */
  public final void setOwnerName(String ownerName) {
    this.ownerName = ownerName;
  }
  

  public final String getLogoImgUrl() {
    return this.logoImgUrl;
  }
  

  public final void setLogoImgUrl(String logoImgUrl) {
    this.logoImgUrl = logoImgUrl;
  }
  

  public final String getScreenShotsImgUrl() {
    return screenShotsImgUrl;
  }
  

  public final void setScreenShotsImgUrl(String screenShotsImgUrl) {
    this.screenShotsImgUrl = screenShotsImgUrl;
  }
  
  
  /**屏目截图地址*/
  private String screenShotsImgUrl;
  
  private String zbFilePath;
  /**屏目类型*/
  private String type;

  public final int getId() {
    return this.id;
  }
  
  /**直播时长*/
  private String liveTime;

  /**
   * date and liveTime are free-form Strings; no format is parsed or enforced here.
   */
  public final void setDate(String date) {
    this.date = date;
  }
  

  public final String getDate() {
    return this.date;
  }
  

  public final void setDescribe(String describe) {
    this.describe = describe;
  }
  

  public final String getDescribe() {
    return this.describe;
  }
  

  public final void setLiveTime(String liveTime) {
    this.liveTime = liveTime;
  }
  

  public final String getLiveTime() {
    return this.liveTime;
  }
  

  public final void setName(String name) {
    this.name = name;
  }
  

  public final String getName() {
    return this.name;
  }
  

  /**
   * Accepts any String; nothing here checks that it holds a number.
   */
  public final void setPlayCount(String playCount) {
    this.playCount = playCount;
  }
  

  public final String getPlayCount() {
    return this.playCount;
  }
  

  public final void setPraiseCount(String praiseCount) {
    this.praiseCount = praiseCount;
  }
  

  public final String getPraiseCount() {
    return this.praiseCount;
  }
  

  public final void setShareWay(String shareWay) {
    this.shareWay = shareWay;
  }
  

  public final String getShareWay() {
    return this.shareWay;
  }
  

  public final void setType(String type) {
    this.type = type;
  }
  

  public final String getType() {
    return this.type;
  }
  

  public final void setZbFilePath(String zbFilePath) {
    this.zbFilePath = zbFilePath;
  }
  

  public final String getZbFilePath() {
    return this.zbFilePath;
  }

  @Override
  public final String toString() {
    // Omits the template path, play time, comment count, channel image and name, password, both
    // owner fields and checked.
    return "SubChannelInfo [id=" + this.id + ", date=" + this.date
        + ", describe=" + this.describe + ", liveTime=" + this.liveTime
        + ", name=" + this.name + ", playCount=" + this.playCount
        + ", praiseCount=" + this.praiseCount + ", shareUserGroup="
        + this.shareUserGroup + ", shareWay=" + this.shareWay + ", type="
        + this.type + ", zbFilePath=" + this.zbFilePath + ", logoImgUrl="
        + this.logoImgUrl + ", ScreenShotsImgUrl=" + this.screenShotsImgUrl
        + "]";
  }
}
