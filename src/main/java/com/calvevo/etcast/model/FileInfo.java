/*
 * Describes one entry of a file listing, file or directory, with path, name, URL, size and a
 * checked flag. isImage and isVideo classify plain files by looking up their extension in the sets
 * held by ThumbnailUtil.
 */
package com.calvevo.etcast.model;

import com.calvevo.etcast.util2.ThumbnailUtil;

public final class FileInfo {

  /**
   * Package-private; outside callers see the type only through isDirectory.
   */
  enum FileType {
    FILE, DIRECTORY
  }

  private String filePath;
  private String fileName;
  private long fileSize;
  private String fileUrl;
  private boolean checked;
  private FileType fileType;

  public FileInfo(String filePath, String fileName, String fileUrl, boolean isDirectory,
      long fileSize) {
    this.filePath = filePath;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.fileUrl = fileUrl;
    // A new entry always starts unchecked, whatever its other arguments.
    this.checked = false;
    this.fileType = isDirectory ? FileType.DIRECTORY : FileType.FILE;
  }

  public final void setChecked(boolean checked) {
    this.checked = checked;
  }

  public final boolean isImage() {
    // Takes the extension from the last dot, dot included, so "photo.jpg" yields ".jpg" and
    // "clip.tar.gz" yields ".gz"; names without a dot and every directory return false.
    if (this.fileName.lastIndexOf(".") >= 0) {
      String extension = this.fileName.substring(this.fileName.lastIndexOf("."));
      return !isDirectory() && ThumbnailUtil.imageExtensions.contains(extension);
    }
    return false;
  }
  
  
  /**
   * Same extension rule as isImage, checked against a different set.
   */
  public final boolean isVideo() {
    if (this.fileName.lastIndexOf(".") >= 0) {
      String extension = this.fileName.substring(this.fileName.lastIndexOf("."));
      return !isDirectory() && ThumbnailUtil.videoExtensions.contains(extension);
    }
    return false;
  }

  public final boolean isDirectory() {
    return this.fileType == FileType.DIRECTORY;
  }

  public final boolean isChecked() {
    return this.checked;
  }

  public final String getFileUrl() {
    return this.fileUrl;
  }

  public final double getFileSize() {
    return this.fileSize;
  }

  public final String getFileName() {
    return this.fileName;
  }

  public final String getFilePath() {
    return this.filePath;
  }

  @Override
  public final String toString() {
    return "FileInfo [fileType=" + this.fileType + ", fileName=" + this.fileName + ", filePath="
        + this.filePath + "]";
  }
}
