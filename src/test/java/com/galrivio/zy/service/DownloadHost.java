package com.galrivio.zy.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.galrivio.zy.TestServer;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a download under Robolectric: FileDownloader's service binder, free disk space,
 * the DownloadService binder that bindService hands out, a local HTTP server, and a looper pump.
 */
public class DownloadHost implements AutoCloseable {

  public final Application app = RuntimeEnvironment.getApplication();
  public final TestServer server = new TestServer();
  private DownloadService service;

  public DownloadHost() throws IOException {
    ShadowStatFs.registerStats(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 100_000, 100_000, 100_000);
    // Each binder is registered for the intent its client binds with.
    Intent fileDownloader = new Intent(app, FileDownloadService.SeparateProcessService.class);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(fileDownloader, fileDownloader.getComponent(),
        Robolectric.buildService(FileDownloadService.SeparateProcessService.class, fileDownloader)
            .create().get().onBind(fileDownloader));
    // In one process the new service's handler takes over the message flow, which the client's
    // gate has to receive.
    MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
  }

  /** Creates DownloadService once, as the system would on the first bindService. */
  public DownloadService service() {
    if (service == null) {
      Intent download = new Intent(app, DownloadService.class);
      service = Robolectric.buildService(DownloadService.class, download).create().get();
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
          download, download.getComponent(), service.onBind(download));
    }
    return service;
  }

  /**
   * Keeps the server's one handler thread waiting for a request body that never comes, so no
   * download gets an answer until the returned socket is closed.
   */
  public Socket holdServer() throws Exception {
    Socket socket = new Socket("127.0.0.1", URI.create(server.url("/")).getPort());
    OutputStream out = socket.getOutputStream();
    out.write("POST /hold HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 1\r\n\r\n".getBytes());
    out.flush();
    pumpUntil(() -> server.queries.containsKey("/hold"));
    return socket;
  }

  /** One raw request map as DownloadService.downloadList takes them. */
  public static Map<String, Object> request(String path, String name, String thumbnail, int type, String size) {
    Map<String, Object> map = new HashMap<>();
    map.put("path", path);
    map.put("name", name);
    map.put("thumbnail", thumbnail);
    map.put("type", type);
    map.put("size", size);
    return map;
  }

  /**
   * FileDownloader and ExoPlayer work on their own threads and call back on the main looper after
   * a short delay, so time must pass.
   */
  public static void pumpUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(5);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  @Override
  public void close() {
    FileDownloader.getImpl().pauseAll();
    // FileDownloader's message station must hand its queued callbacks over before the looper is
    // reset, or it waits for them in the next test.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    FileDownloader.getImpl().unBindService();
    server.close();
  }
}
