package com.galrivio.util;

import java.io.File;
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
}
