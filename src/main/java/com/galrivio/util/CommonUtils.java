package com.galrivio.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.StatFs;

import com.galrivio.video.exo.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class CommonUtils {

  private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

  /** Creates the directory and its parents when missing. */
  public static boolean createDirectory(String path) {
    File dir = new File(path);
    return dir.isDirectory() || dir.mkdirs();
  }

  public static boolean fileExists(String path) {
    return path != null && new File(path).exists();
  }

  /** 1536 -> "1.50 KB"; whole bytes below 1 KB. */
  public static String formatFileSize(long bytes) {
    if (bytes < 1024) {
      return bytes + " B";
    }
    double value = bytes;
    int unit = 0;
    while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
      value /= 1024;
      unit++;
    }
    return String.format(Locale.US, "%.2f %s", value, SIZE_UNITS[unit]);
  }

  public static String formatSpeed(long bytesPerSecond) {
    return formatFileSize(bytesPerSecond) + "/s";
  }

  /** True where the default locale's language is Chinese. */
  public static boolean isChinese() {
    return "zh".equals(Locale.getDefault().getLanguage());
  }

  /** Fills the frame rate and the codec (mime type, e.g. video/avc) of the video track at path. */
  public static void fillVideoInfo(String path, VideoInfo info) {
    info.fps = MediaTool.getVideoFrameRate(path);
    int index = MediaTool.getVideoTrackIndex(path);
    if (index < 0) {
      return;
    }
    MediaExtractor extractor = new MediaExtractor();
    try {
      extractor.setDataSource(path);
      info.codec = extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      extractor.release();
    }
  }

  /** Free bytes on the external storage, where downloads go. */
  public static long getAvailableStorage() {
    return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
  }

  /** 800000 -> "800.00 kbps", 1500000 -> "1.50 Mbps"; whole bits per second below 1000. */
  public static String formatBitrate(long bps) {
    if (bps < 1000) {
      return bps + " bps";
    }
    if (bps < 1000000) {
      return String.format(Locale.US, "%.2f kbps", bps / 1000d);
    }
    return String.format(Locale.US, "%.2f Mbps", bps / 1000000d);
  }
}
