/*
 * Groups sub-channels under a name; with getters only, instances get their values from outside
 * this class.
 */
package com.calvevo.etcast.model;

import java.util.ArrayList;

public final class SubChannelGroup {
  private String name;
  private ArrayList<SubChannelInfo> subChannels;

  public final String getName() {
    return this.name;
  }
  

  public final ArrayList<SubChannelInfo> getSubChannels() {
    return this.subChannels;
  }
}
