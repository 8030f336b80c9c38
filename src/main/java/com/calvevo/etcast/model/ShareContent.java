/*
 * Bundles the title, link URL and image URL for one share, set either by the constructor or by
 * setters.
 */
package com.calvevo.etcast.model;

import java.io.Serializable;

public final class ShareContent implements Serializable{
  private String title;
  private String url;
  private String imageUrl;

  public ShareContent() {
    super();
  }

  public ShareContent(String title, String url, String imageUrl) {
    super();
    this.title = title;
    this.url = url;
    this.imageUrl = imageUrl;
  }

  public final String getTitle() {
    return title;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final String getUrl() {
    return url;
  }

  public final void setUrl(String url) {
    this.url = url;
  }

  /**
   * imageUrl has a setter but no getter, and the no-argument constructor leaves all three fields
   * null.
   */
  public final void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

}
