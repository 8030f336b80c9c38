/*
 * Describes a channel category with id, name and description, and holds its sub-channels as an
 * ArrayList of SubChannelInfo; it is Serializable, and so is SubChannelInfo, so the list can be
 * written with it.
 */
package com.calvevo.etcast.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class ChannelCategory implements Serializable {
  private int id;
  private String name;
  private String describe;
  private ArrayList<SubChannelInfo> subChannels;

  public final int getId() {
    return this.id;
  }
  

  public final void setId(int id) {
    this.id = id;
  }
  

  public final void setName(String name) {
    this.name = name;
  }
  

  /**
   * Stores the caller's list object itself, so later changes to that list show up through
   * getSubChannels.
   */
  public final void setSubChannels(ArrayList<SubChannelInfo> subChannels) {
    this.subChannels = subChannels;
  }

  public final String getName() {
    return this.name;
  }
  

  public final void setDescribe(String describe) {
    this.describe = describe;
  }
  

  public final String getDescribe() {
    return this.describe;
  }

  public final ArrayList<SubChannelInfo> getSubChannels() {
    return this.subChannels;
  }
}
