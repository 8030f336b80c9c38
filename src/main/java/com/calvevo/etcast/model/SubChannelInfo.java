package com.calvevo.etcast.model;

import java.io.Serializable;

/**
 * One sub-channel. Counts, dates and times are all Strings, and several URL fields sit side by
 * side.
 */
public final class SubChannelInfo implements Serializable {
  
  /**屏目id*/
  private int id;
  /**屏目推流地址*/
  private String pushUrl;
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
  /**屏目所有人头像*/
  private String ownerAvatar;
  /**屏目所有人的名字*/
  private String ownerName;
  /**屏目是否选中*/
  boolean checked = false;

  /**
   * shareUserGroup has no setter or getter. Only toString reads it, so it stays null.
   */
  private String shareUserGroup;
  private String shareWay;
  
  /**屏目推流地址*/
  private String streamUrl;

  /**屏目回放地址*/
  private String replayUrl;
  
  /**屏目转播地址*/
  private String flvUrl;
  
  /**屏目转播地址*/
  private String hlsUrl;
  
  /**屏目转播地址*/
  private String rtmpUrl;
  
  public final String getPushUrl() {
    return pushUrl;
  }
  

  public final void setId(int id) {
    this.id = id;
  }
  

  public final void setPushUrl(String pushUrl) {
    this.pushUrl = pushUrl;
  }
  

  /**
   * checked is package-private and defaults to false, so code in this package may change it
   * without this setter.
   */
  public final void setChecked(boolean checked) {
    this.checked = checked;
  }
  

  public final String getRtmpUrl() {
    return rtmpUrl;
  }
  

  public final void setRtmpUrl(String rtmpUrl) {
    this.rtmpUrl = rtmpUrl;
  }
  

  public final String getHlsUrl() {
    return hlsUrl;
  }
  

  public final void setHlsUrl(String hlsUrl) {
    this.hlsUrl = hlsUrl;
  }


  public final String getFlvUrl() {
    return flvUrl;
  }
  

  public final void setFlvUrl(String flvUrl) {
    this.flvUrl = flvUrl;
  }
  

  public final String getReplayUrl() {
    return replayUrl;
  }
  

  public final void setReplayUrl(String replayUrl) {
    this.replayUrl = replayUrl;
  }
  

  public final String getStreamUrl() {
    return streamUrl;
  }
  

  public final void setStreamUrl(String streamUrl) {
    this.streamUrl = streamUrl;
  }

  
  public final void setOwnerAvatar(String ownerAvatar) {
    this.ownerAvatar = ownerAvatar;
  }
  


  public final boolean isChecked() {
    return this.checked;
  }
  
  
  public final String getOwnerAvatar() {
    return this.ownerAvatar;
  }
  

  /**
   * ownerName can be set but has no getter in this class.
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
  

  /**
   * screenShotsImgUrl is declared further down. Instance field order does not affect this getter.
   */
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
   * Counts are Strings, so parse them before comparing or adding. As text, "10" sorts before "9".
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
    // Omits the push, stream, replay, flv, hls and rtmp URLs, both owner fields and checked.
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
