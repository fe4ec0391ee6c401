/*
 * Thirteen fields mirror the DOWNLOADING columns in order and are filled and read by
 * DownloadingDao through these accessors. md5 is the primary key; the other setters check nothing,
 * so any value, null included, is stored as given. Primitive fields start at 0 or false on a new
 * instance. The boolean getter is getPaused, the name DownloadingDao calls.
 */
package com.galrivio.zy.greendao.model;

/** A download in progress or paused; one row of the DOWNLOADING table, keyed by md5. */
public class Downloading {

  private String url;
  private String fileName;
  private String thumbUrl;
  private String thumbPath;
  private String path;
  /**
   * Primary key of the DOWNLOADING row; must be non-null before insert.
   */
  private String md5;
  private int type;
  private int taskId;
  private long size;
  private long downloaded;
  private double speed;
  /**
   * Stored as INTEGER 1 or 0 by DownloadingDao; any non-zero value reads back as true.
   */
  private boolean paused;
  private String uid;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getThumbUrl() {
    return thumbUrl;
  }

  public void setThumbUrl(String thumbUrl) {
    this.thumbUrl = thumbUrl;
  }

  public String getThumbPath() {
    return thumbPath;
  }

  public void setThumbPath(String thumbPath) {
    this.thumbPath = thumbPath;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getMd5() {
    return md5;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getTaskId() {
    return taskId;
  }

  public void setTaskId(int taskId) {
    this.taskId = taskId;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getDownloaded() {
    return downloaded;
  }

  public void setDownloaded(long downloaded) {
    this.downloaded = downloaded;
  }

  public double getSpeed() {
    return speed;
  }

  public void setSpeed(double speed) {
    this.speed = speed;
  }

  public boolean getPaused() {
    return paused;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }
}
