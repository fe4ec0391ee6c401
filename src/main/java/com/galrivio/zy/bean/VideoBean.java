/*
 * Serializable video record: source, name, cover, subtitles, size, saved position and duration.
 */
package com.galrivio.zy.bean;

import java.io.Serializable;

@SuppressWarnings("serial") public class VideoBean implements Serializable {

  public String url;
  public String fileName;
  public String coverUrl;

  /** 字幕路径 **/
  public String subUrl;

  public long size;

  /** 播放位置 **/
  public long position;

  public int duration;
}
