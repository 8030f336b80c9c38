/*
 * Describes one window placed on a screen layout: its id, position, size, the video URL it plays
 * and a stacking order.
 */
package com.calvevo.etcast.model;

import java.io.Serializable;

public final class ScreenInfo implements Serializable {
  /**
   * winId has a setter but no getter; only toString exposes it.
   */
  private int winId;
  private int winX;
  private int winY;
  private int winW;
  private int winH;
  private String videoUrl;
  /**
   * Defaults to 0 for new instances; toString leaves it out, so two windows that differ only in
   * stacking order print the same.
   */
  private int zIndex = 0;

  public final int getZIndex() {
    return zIndex;
  }
  

  public final void setZIndex(int zIndex) {
    this.zIndex = zIndex;
  }

  public final void setVideoUrl(String videoUrl) {
    this.videoUrl = videoUrl;
  }
  

  public final int getWinX() {
    return winX;
  }
  

  public final void setWinId(int winId) {
    this.winId = winId;
  }
  

  public final int getWinY() {
    return winY;
  }
  

  public final void setWinX(int winX) {
    this.winX = winX;
  }
  

  public final int getWinW() {
    return winW;
  }
  

  public final void setWinY(int winY) {
    this.winY = winY;
  }

  public final int getWinH() {
    return winH;
  }
  

  public final void setWinW(int winW) {
    this.winW = winW;
  }
  

  public final String getVideoUrl() {
    return videoUrl;
  }
  

  public final void setWinH(int winH) {
    this.winH = winH;
  }

  @Override
  public final String toString() {
    return "ScreenInfo [WinId=" + winId + ", WinX=" + winX + ", WinY=" + winY + ", WinW=" + winW + ", WinH=" + winH + ", videoUrl=" + videoUrl +"]";
  }
}
