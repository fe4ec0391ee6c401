/*
 * Robolectric tests of DownloadService, with FileDownloader's service bound in-process through
 * DownloadHost, a local TestServer and the application's greenDAO session. The test instance
 * registers on the default EventBus, records the state of every DownloadEntry posted and counts
 * DownloadCompleteEvents, and the assertions check those records. Tests drive the service through
 * downloadList and cancel, and use the server's hold futures or a holdServer socket to control
 * when answers arrive. They then pump the main looper and check the files on disk, Cache rows,
 * broadcast intents, and whether late answers for cancelled entries are dropped.
 */
package com.galrivio.zy.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.galrivio.zy.common.MyApplication;
import com.galrivio.zy.download.DownloadEntry;
import com.galrivio.zy.event.DownloadCompleteEvent;
import com.galrivio.zy.greendao.model.Cache;
import com.galrivio.zy.http.AsyncHttpClient;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

  private DownloadHost host;
  private DownloadService bound;
  /**
   * States in the order they were posted to this subscriber.
   */
  private final List<Integer> events = new ArrayList<>();
  private int completeEvents;

  @Before
  public void setUp() throws Exception {
    host = new DownloadHost();
    // Registration lets the two @Subscribe methods receive events posted while the test runs.
    EventBus.getDefault().register(this);
  }

  @After
  public void tearDown() {
    // The default EventBus outlives the test, so this instance is removed before the next test
    // registers its own.
    EventBus.getDefault().unregister(this);
    host.close();
  }

  @Subscribe
  public void onEntry(DownloadEntry entry) {
    events.add(entry.state);
  }

  @Subscribe
  public void onDownloadComplete(DownloadCompleteEvent event) {
    completeEvents++;
  }

  @Test
  public void downloadListFetchesFilesAndThumbnailsIntoCache() throws Exception {
    byte[] movie = new byte[1 << 20];
    // One nonzero byte inside a 1 MiB body, so the byte comparison also catches data written at
    // the wrong offset.
    movie[12345] = 7;
    byte[] dog = "dog".getBytes();
    byte[] thumb = "thumb".getBytes();
    host.server.serve("/movie.mp4", movie).serve("/dog.jpg", dog).serve("/t1", thumb).serve("/t2", thumb);
    // The returned future is completed later to release the part of the movie that is held back.
    CompletableFuture<Void> movieRest = host.server.hold("/movie.mp4");
    // Created first so its binder is registered before bindService asks for it.
    host.service();
    // Bound as DownloadingFragment binds it.
    host.app.bindService(new Intent(host.app, DownloadService.class), new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        bound = ((DownloadService.MyBinder) binder).getService();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
      }
    }, Context.BIND_AUTO_CREATE);
    // Idling delivers onServiceConnected, which sets bound before it is used.
    shadowOf(Looper.getMainLooper()).idle();

    ArrayList<Map<String, Object>> list = new ArrayList<>();
    // The size string 1048576 equals 1 << 20, the length of the movie bytes.
    list.add(DownloadHost.request(host.server.url("/movie.mp4"), "movie.mp4", host.server.url("/t1"), 1, "1048576"));
    list.add(DownloadHost.request(host.server.url("/dog.jpg"), "dog.jpg", host.server.url("/t2"), 2, "3"));
    bound.downloadList(list);
    // Half the movie is sent and the rest waits, so its progress is reported before it completes.
    DownloadHost.pumpUntil(() -> events.contains(20));
    // Releases the rest of the movie only after the first state event has been seen.
    movieRest.complete(null);
    // One complete event is expected per file.
    DownloadHost.pumpUntil(() -> completeEvents == 2);

    assertEquals(0, bound.getListSize());
    assertArrayEquals(movie, Files.readAllBytes(new File(bound.getDownloadDir(), "movie.mp4").toPath()));
    assertArrayEquals(dog, Files.readAllBytes(new File(bound.getDownloadDir(), "dog.jpg").toPath()));
    List<Cache> cache = MyApplication.getmDaoSession().getCacheDao().loadAll();
    assertEquals(2, cache.size());
    for (Cache row : cache) {
      // Each thumbnail lies directly under the service's thumbnail directory and holds the served
      // bytes.
      assertTrue(row.getThumbPath().startsWith(bound.getThumbDir() + "/"));
      assertArrayEquals(thumb, Files.readAllBytes(new File(row.getThumbPath()).toPath()));
      if (row.getFileName().equals("movie.mp4")) {
        // The key is the lower-case hex MD5 of the file name, leading zeros kept.
        assertEquals("7fdf23803a953286c923021373ae8bf2", row.getMd5());
        assertEquals(1, row.getType());
        // The stored size comes from the request's size string.
        assertEquals(1048576, row.getSize());
      }
    }
    // The state 16 appears exactly once for each of the two entries.
    assertEquals(2, events.stream().filter(e -> e == 16).count());
    // A media scanner broadcast is expected for the downloaded files.
    assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
        .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    // FileDownloader's service, which bindService reaches on a device only through the manifest.
    assertEquals(host.app.getPackageName() + ":filedownloader", host.app.getPackageManager().getServiceInfo(
        new ComponentName(host.app, FileDownloadService.SeparateProcessService.class), 0).processName);
  }

  @Test
  public void aQueuedNameIsQueuedOnceAndACancelBeforeItsFirstCallbackStopsIt() throws Exception {
    host.server.serve("/a.mp4", new byte[10]).serve("/b.mp4", new byte[10]);
    DownloadService service = host.service();
    // Cancelled while FileDownloader's service is still connecting: what it reports later for the
    // entry is dropped.
    service.downloadList(new ArrayList<>(List.of(DownloadHost.request(host.server.url("/a.mp4"), "a.mp4", "", 1, "10"))));
    // Cancelled at once, before any callback for the entry can arrive.
    service.cancel(service.getDownloadList().get(0));
    DownloadHost.pumpUntil(FileDownloader.getImpl()::isServiceConnected);
    // A further second lets anything FileDownloader still reports for the cancelled entry arrive
    // and be dropped.
    pumpFor(1000);

    // Holding the server keeps b.mp4 waiting for its answer, so the cancel below lands while the
    // task is in flight.
    Socket hold = host.holdServer();
    ArrayList<Map<String, Object>> list = new ArrayList<>();
    list.add(DownloadHost.request(host.server.url("/b.mp4"), "b.mp4", "", 1, "10"));
    service.downloadList(list);
    // Asked again while the first is still downloading.
    service.downloadList(list);
    // The repeated request for the same name does not add a second entry.
    assertEquals(1, service.getListSize());
    // FileDownloader's own thread takes the task; its first callback waits for the main looper.
    Thread.sleep(300);
    service.cancel(service.getDownloadList().get(0));
    // Released after the cancel, so any answer the task then gets must be ignored.
    hold.close();
    pumpFor(1000);
    assertEquals(0, service.getListSize());
    assertFalse(events.contains(16));
    // Neither state 16 nor a saved file may follow the cancel.
    assertFalse(new File(service.getDownloadDir(), "b.mp4").exists());
  }

  @Test
  public void aThumbnailAnswerForAnEntryCancelledMeanwhileIsDropped() throws Exception {
    host.server.serve("/d.jpg", new byte[10]).serve("/td", "thumb".getBytes());
    // Holds the thumbnail response so the cancel below happens while it is pending.
    CompletableFuture<Void> thumbnailRest = host.server.hold("/td");
    DownloadService service = host.service();
    service.downloadList(new ArrayList<>(List.of(
        DownloadHost.request(host.server.url("/d.jpg"), "d.jpg", host.server.url("/td"), 2, "10"))));
    // The file is complete and its thumbnail is on its way when the row is deleted.
    DownloadHost.pumpUntil(() -> host.server.queries.containsKey("/td"));
    service.cancel(service.getDownloadList().get(0));

    // The executor is read by reflection as a static field; its completed-task count tells when
    // the thumbnail request has ended.
    Field executor = AsyncHttpClient.class.getDeclaredField("executor");
    executor.setAccessible(true);
    ThreadPoolExecutor http = (ThreadPoolExecutor) executor.get(null);
    // Recorded before the release, so any later increase comes after the thumbnail was answered.
    long answered = http.getCompletedTaskCount();
    thumbnailRest.complete(null);
    // A request's task ends after it has posted its answer to the main looper.
    DownloadHost.pumpUntil(() -> http.getCompletedTaskCount() > answered);
    // Runs the posted answer, which must be dropped because its entry was cancelled.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(events.contains(16));
    // No cache row may be written for the cancelled entry.
    assertEquals(0, MyApplication.getmDaoSession().getCacheDao().count());
  }

  /**
   * pumpUntil allows 1000 rounds, each sleeping at least 5 ms, so at least five seconds in all; a
   * 1000 ms wait ends well before that limit.
   */
  private static void pumpFor(long ms) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    DownloadHost.pumpUntil(() -> System.currentTimeMillis() > end);
  }

}
