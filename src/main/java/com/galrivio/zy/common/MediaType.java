package com.galrivio.zy.common;

public class MediaType {

  /** The media type of a video entry (Downloading.type, Cache.type). */
  public static final int VIDEO = 1;
}
