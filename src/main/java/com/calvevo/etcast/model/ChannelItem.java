/*
 * Public id, name and selected fields with no accessors; the Integers are boxed and the String may
 * be null, so each field can be null.
 */
package com.calvevo.etcast.model;

import java.io.Serializable;

public final class ChannelItem implements Serializable {
  public Integer id;
  public String name;
  public Integer selected;

  @Override
  public final String toString() {
    return "ChannelItem [id=" + this.id + ", name=" + this.name + ", selected="
        + this.selected + "]";
  }
}
