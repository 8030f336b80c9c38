/*
 * Describes one download: title, URL, list position, and a file name derived from the URL.
 */
package com.calvevo.etcast.model;

public final class DownloadItem {
  private String title;
  private String url;
  private String fileName;
  private int position;

  public final String getUrl() {
    return this.url;
  }
  

  public final void setPosition(int position) {
    this.position = position;
  }
  

  public final void setUrl(String url) {
    this.url = url;
    int index = this.url.lastIndexOf("/");
    this.fileName = this.url.substring(index);
  }

  public final String getTitle() {
    return this.title;
  }
  
  
  public final void setTitle(String title) {
    this.title = title;
  }

  public final String getFileName() {
    return this.fileName;
  }

  public final int getPosition() {
    return this.position;
  }
}
