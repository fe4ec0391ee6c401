package com.galrivio.zy.common;

public class ResultCodes {

  /** The media type of a video entry (Downloading.type, Cache.type). */
  public static final int FAILURE_CODE = 1;
}
