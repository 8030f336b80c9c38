/*
 * Collects a channel's cover URL, title, description, tag and category.
 */
package com.calvevo.etcast.model;

public final class ChannelSettings {

    private String coverUrl;

    private String title;

    private String description;

    private String tag;

    private String category;

    public final String getCoverUrl() {
      return coverUrl;
    }
    

    /**
     * All five fields have setters, but only cover URL and description have getters here, so
     * title, tag and category cannot be read back through this class.
     */
    public final void setCategory(String category) {
      this.category = category;
    }
    

    public final String getDescription() {
      return description;
    }
    

    public final void setCoverUrl(String coverUrl) {
      this.coverUrl = coverUrl;
    }
    

    public final void setTitle(String title) {
      this.title = title;
    }
    

    public final void setDescription(String description) {
      this.description = description;
    }
    

    public final void setTag(String tag) {
      this.tag = tag;
    }

}
