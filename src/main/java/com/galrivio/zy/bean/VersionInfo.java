/*
 * Carries one app version record: name, package checksum, version string and numeric code, size,
 * publish date, description, URL and an update flag. Fields are filled either through the full
 * constructor or through the empty constructor and setters. toString serializes the whole object
 * with Gson, so the record prints as JSON.
 */
package com.galrivio.zy.bean;

import com.google.gson.Gson;

/**
 * 版本检测实体类
 */
public class VersionInfo {
  // app名称
  private String name;

  // 安装包md5
  private String md5;

  // app版本
  private String version;

  // 新版本版本号
  private long versionCode;

  // 文件大小
  private int size;

  // 更新时间
  private String pubDate;

  // app更新描述信息
  private String describe;

  private String url;

  /**
   * Read through getUpdate rather than an isUpdate-style getter, so callers must use that name.
   */
  private boolean update;

  public VersionInfo(String name, String md5, String version, long versionCode, int size, String pubDate,
      String describe, String url, boolean update) {
    this.name = name;
    this.md5 = md5;
    this.version = version;
    this.versionCode = versionCode;
    this.size = size;
    this.pubDate = pubDate;
    this.describe = describe;
    this.url = url;
    this.update = update;
  }

  public String getDescribe() {
    return describe;
  }

  public String getMd5() {
    return md5;
  }

  public String getName() {
    return name;
  }

  public String getPubDate() {
    return pubDate;
  }

  public int getSize() {
    return size;
  }

  public boolean getUpdate() {
    return update;
  }

  public String getUrl() {
    return url;
  }

  public String getVersion() {
    return version;
  }

  public long getVersionCode() {
    return versionCode;
  }

  public void setDescribe(String describe) {
    this.describe = describe;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPubDate(String pubDate) {
    this.pubDate = pubDate;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void setUpdate(boolean update) {
    this.update = update;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setVersionCode(long versionCode) {
    this.versionCode = versionCode;
  }

  /**
   * A new Gson is built on each call, and Gson leaves null fields out of the JSON by default.
   */
  @Override public String toString() {
    return new Gson().toJson(this);
  }

  /**
   * Leaves every field at its default (null, 0 or false), which suits Gson or filling the record
   * through setters.
   */
  public VersionInfo() {
  }
}
