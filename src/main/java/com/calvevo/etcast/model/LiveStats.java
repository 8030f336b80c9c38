/*
 * Carries stats for one live broadcast: view, like and comment counts, cover URL, name, date and
 * URL. No constructor or setter fills these fields, so a plain new instance reports zeros and
 * nulls, and values have to come in from outside, for example by deserialization.
 */
package com.calvevo.etcast.model;

import java.io.Serializable;

public final class LiveStats implements Serializable {
  private int viewCount;
  private int likeCount;
  private int commentCount;
  private String coverUrl;
  private String name;
  private String date;
  private String url;

  public final int getViewCount() {
    return this.viewCount;
  }


  public final int getLikeCount() {
    return this.likeCount;
  }


  public final int getCommentCount() {
    return this.commentCount;
  }


  public final String getCoverUrl() {
    return this.coverUrl;
  }

  public final String getName() {
    return this.name;
  }

  public final String getDate() {
    return this.date;
  }

  public final String getUrl() {
    return this.url;
  }

}
