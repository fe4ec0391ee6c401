/*
 * Pairs a version record with the download path for one update.
 */
package com.galrivio.zy.download;

import com.galrivio.zy.bean.VersionInfo;

public class UpdateRequest {

  public VersionInfo versionInfo;
  public String downloadPath;

  public UpdateRequest(VersionInfo versionInfo, String downloadPath) {
    this.versionInfo = versionInfo;
    this.downloadPath = downloadPath;
  }
}
