/*
 * Receives each listener-based request's HttpResult, posted on the main thread.
 */
package com.galrivio.zy.http;

public interface ResponseListener {
  void onResponse(HttpResult result);
}
