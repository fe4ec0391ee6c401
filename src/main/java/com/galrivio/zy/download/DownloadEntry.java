/*
 * Tracks one download's status code, its Downloading record and its position in a list.
 */
package com.galrivio.zy.download;

import com.galrivio.zy.greendao.model.Downloading;

public class DownloadEntry {

  /**
   * Status codes run consecutively from 0x10 to 0x15, and state is meant to hold one of them.
   */
  public static final int STATUS_PENDING = 0x10; // 等待中
  public static final int STATUS_RUNNING = 0x11; // 进行中
  public static final int STATUS_PAUSED = 0x12; //暂停处理

  public static final int STATUS_DONE = 0x13; // 已完成
  public static final int STATUS_FAILED = 0x14; // 失败
  public static final int STATUS_CANCELLED = 0x15; // 已取消

  public int state;
  //下载信息
  public Downloading downloading;
  //是在list第几位
  public int position;

  public DownloadEntry(int state){
    this.state = state;
  }

}
