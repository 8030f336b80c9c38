/*
 * Holds the details of one video upload: id, type, uid, name, path, creation time and the settings
 * fxRadio, userGroup, lpName, lpDescribe and isRec, each with a getter and a setter. Only id and
 * videoType are ints; the rest, isRec included, are Strings, so flags arrive as text.
 */
package com.calvevo.etcast.model;

import java.io.Serializable;

/**
 * As a Serializable class without a declared serialVersionUID, any change to its fields alters its
 * serialized form.
 */
public final class VideoUploadInfo implements Serializable {
    private int id;
    private int videoType;
    private String uid;
    private String fxRadio;
    private String userGroup;
    private String lpName;
    private String lpDescribe;
    private String isRec;
    private String videoName;
    
    
    
    
    
    public final String getVideoName() {
      return videoName;
    }
    

    /**
     * Any int is accepted; this class defines no set of allowed video types.
     */
    public final void setVideoType(int videoType) {
      this.videoType = videoType;
    }
    

    public final void setVideoName(String videoName) {
      this.videoName = videoName;
    }
    

    public final int getVideoType() {
      return videoType;
    }
    


    public final void setId(int id) {
      this.id = id;
    }
    
    public final void setVideoCreateTime(String videoCreateTime) {
      this.videoCreateTime = videoCreateTime;
    }
    

    public final String getVideoCreateTime() {
      return videoCreateTime;
    }
    

    public final void setUid(String uid) {
      this.uid = uid;
    }




    public final int getId() {
      return this.id;
    }
    

    public final void setFxRadio(String fxRadio) {
      this.fxRadio = fxRadio;
    }
    
    
    public final String getUid() {
      return this.uid;
    }
    

    public final void setUserGroup(String userGroup) {
      this.userGroup = userGroup;
    }
    

    public final String getFxRadio() {
      return this.fxRadio;
    }
    

    public final void setLpName(String lpName) {
      this.lpName = lpName;
    }

    public final String getUserGroup() {
      return this.userGroup;
    }
    

    public final void setLpDescribe(String lpDescribe) {
      this.lpDescribe = lpDescribe;
    }
    


    public final String getLpName() {
      return this.lpName;
    }
    

    /**
     * Takes a String, not a boolean, and stores it without checking its value.
     */
    public final void setIsRec(String isRec) {
      this.isRec = isRec;
    }

    public final String getLpDescribe() {
      return this.lpDescribe;
    }
    

    public final void setVideoPath(String videoPath) {
      this.videoPath = videoPath;
    }
    

    public final String getIsRec() {
      return this.isRec;
    }
    

    public final String getVideoPath() {
        return videoPath;
    }

    /**
     * videoPath and videoCreateTime are declared after the methods that use them, which Java
     * permits; their accessors sit earlier in the class.
     */
    private String videoPath;
    private String videoCreateTime;

    @Override
    public final String toString() {
        // Prints every field except videoName, so two uploads that differ only in name print
        // alike.
        return "VideoUploadInfo [id=" + this.id + ", uid=" + this.uid
                + ", fxRadio=" + this.fxRadio + ", userGroup="
                + this.userGroup + ", lpName=" + this.lpName
                + ", lpDescribe=" + this.lpDescribe + ", isRec="
                + this.isRec + ", VideoPath="
                + this.videoPath + ", videoCreateTime="
                + this.videoCreateTime + ", videoType="
                + this.videoType + "]";
    }

}
