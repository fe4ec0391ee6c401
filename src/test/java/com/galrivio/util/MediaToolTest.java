/*
 * Runs MediaTool against Robolectric shadows: the metadata the shadow retriever reports for a
 * path, and the broadcasts recorded on the application.
 */
package com.galrivio.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaToolTest {

  @Test
  public void getMediaInfoReadsWhatTheParserReports() {
    String path = "/sdcard/movie.mp4";
    // The values are registered as strings keyed by path. getMediaInfo must return them as JSON
    // numbers in width, height, duration, bitrate order, because the string compare depends on
    // that order.
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");
    assertEquals("{\"width\":1280,\"height\":720,\"duration\":5000,\"bitrate\":800000}",
        MediaTool.getMediaInfo(path).toString());
  }

  @Test
  public void notifyMediaScannerIfExistsOnlyForExistingFiles() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File file = File.createTempFile("clip", ".mp4");
    // The path with the suffix does not exist, so this call must send nothing; only the second
    // call may broadcast.
    MediaTool.notifyMediaScannerIfExists(app, file.getPath() + ".missing");
    MediaTool.notifyMediaScannerIfExists(app, file.getPath());
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // A total of one intent proves the missing file was skipped, and that intent's data is the
    // file's file: URI.
    assertEquals(1, sent.size());
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
    assertEquals(Uri.fromFile(file), sent.get(0).getData());
  }
}
