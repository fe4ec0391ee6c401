package com.galrivio.video.exo;

/**
 * What the more panel shows about the playing video.
 */
public class VideoInfo {
    public String fileName;
    /** Milliseconds. */
    public long duration;
    /** Bytes. */
    public long size;
    /** Bits per second. */
    public int bitrate;
    public String date;
    public int width;
    public int height;
    public int fps;
    /** Mime type of the video track, e.g. video/avc. */
    public String codec;
}
