/*
 * Holds the outcome of one request: status, success flag, body, bitmap or error.
 */
package com.galrivio.zy.http;

import android.graphics.Bitmap;

public class HttpResult {
  public int statusCode = 0;
  public boolean success = false;
  public String body;
  public Bitmap bitmap;
  public String error;
}
