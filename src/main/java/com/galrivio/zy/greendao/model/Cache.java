/*
 * Eight fields mirror the CACHE columns in order; CacheDao fills them through the setters and
 * reads them through the getters. md5 is the primary key and must be set before the entity is
 * inserted. size, date and type are primitives, so a new instance holds 0 in each.
 */
package com.galrivio.zy.greendao.model;

/** A finished download; one row of the CACHE table, keyed by md5. */
public class Cache {

  private String fileName;
  /**
   * Primary key of the row; must be non-null before insert.
   */
  private String md5;
  private String path;
  private String thumbPath;
  private long size;
  private long date;
  private int type;
  private String uid;

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getMd5() {
    return md5;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getThumbPath() {
    return thumbPath;
  }

  public void setThumbPath(String thumbPath) {
    this.thumbPath = thumbPath;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getDate() {
    return date;
  }

  public void setDate(long date) {
    this.date = date;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }
}
