/*
 * Holds the fixed server address the app queries for update checks.
 */
package com.galrivio.zy.bean;

public class UrlHost {

  public static final String UPDATE = "http://manage.vendor.example/app/update"; // 新版检测更新

}
