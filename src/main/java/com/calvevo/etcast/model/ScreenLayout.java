/*
 * Names a screen layout and holds its windows as a list of ScreenInfo, on a canvas of fixed size.
 */
package com.calvevo.etcast.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class ScreenLayout implements Serializable {
  private int id;
  private String name;
  private String description;
  /**
   * width and height have no setters, so instances built through this class report 1920 by 1080.
   */
  private int width = 1920;
  private int height = 1080;

  public final int getId() {
    return id;
  }


  public final void setId(int id) {
    this.id = id;
  }
  

  public final void setName(String name) {
    this.name = name;
  }
  

  public final void setScreens(ArrayList<ScreenInfo> screens) {
    this.screens = screens;
  }
  

  public final String getName() {
    return name;
  }
  

  public final void setDescription(String description) {
    this.description = description;
  }
  

  public final String getDescription() {
    return description;
  }


  private ArrayList<ScreenInfo> screens;
  
  
  /**
   * Returns the same list object setScreens stored, so changes made through it alter this layout.
   */
  public final ArrayList<ScreenInfo> getScreens() {
    return screens;
  }


  public final int getWidth() {
    return width;
  }


  public final int getHeight() {
    return height;
  }

}
