/*
 * Checks DateUtils text formatting against fixed offsets from the current time, switching the
 * default Locale inside tests and restoring it after each one.
 */
package com.galrivio.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

  private final Locale locale = Locale.getDefault();
  /**
   * Sits five seconds past the two-hour mark rather than exactly on it.
   */
  private final long twoHoursAgo = System.currentTimeMillis() - 2 * 3600_000L - 5000;

  @After
  public void restoreLocale() {
    Locale.setDefault(locale);
  }

  @Test
  public void formatRelativeTimeFollowsLocale() {
    Locale.setDefault(Locale.CHINA);
    assertEquals("2小时前", DateUtils.formatRelativeTime(twoHoursAgo));
    Locale.setDefault(Locale.US);
    assertEquals("2 hours ago", DateUtils.formatRelativeTime(twoHoursAgo));
    assertEquals("3 days ago", DateUtils.formatRelativeTime(System.currentTimeMillis() - 3 * 86400_000L));
  }

  @Test
  public void formatDurationBelowAndAboveAnHour() {
    // 125 s is 2 min 5 s, shown as mm:ss. 3725 s is 1 h 2 min 5 s, and the hour part adds a
    // leading unpadded field.
    assertEquals("02:05", DateUtils.formatDuration(125));
    assertEquals("1:02:05", DateUtils.formatDuration(3725));
  }

  @Test
  public void formatRelativeDateAndIsoDateOnValidAndBadInput() {
    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(twoHoursAgo);
    assertEquals("2小时前", DateUtils.formatRelativeDate(date));
    // An unparseable date gives the zero-minute text instead of throwing.
    assertEquals("0分钟前", DateUtils.formatRelativeDate("yesterday"));

    Locale.setDefault(Locale.US);
    assertEquals("Mar 15, 2024", DateUtils.formatIsoDate("20240315T101500.000Z"));
    assertEquals("", DateUtils.formatIsoDate("2024-03-15"));
  }
}
