/*
 * Robolectric tests of the download list screen's downloading rows, run against a real
 * DownloadService and FileDownloader talking to a local HTTP server. Each test queues requests
 * through the service, opens DownloadListActivity, then pumps the main looper until the
 * RecyclerView, the snackbar or the database reaches the expected state. The socket taken in setUp
 * keeps the server busy, so rows stay queued until a test closes it and lets the downloads get
 * their answers. The DAO here shares the application's greenDAO session with the code under test,
 * which is why tests detach cached entities before reading rows back.
 */
package com.galrivio.zy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.zy.R;
import com.galrivio.zy.activity.DownloadListActivity;
import com.galrivio.zy.common.MyApplication;
import com.galrivio.zy.greendao.DownloadingDao;
import com.galrivio.zy.greendao.model.Downloading;
import com.galrivio.zy.service.DownloadHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadingFragmentTest {

  private DownloadHost host;
  private Socket hold;
  private Activity activity;
  private RecyclerView rv;
  /**
   * Shared with the service, so loadAll may return entities cached in this session; detachAll
   * before a load makes it read what was actually stored.
   */
  private final DownloadingDao dao = MyApplication.getmDaoSession().getDownloadingDao();

  @Before
  public void setUp() throws Exception {
    host = new DownloadHost();
    // A 300,000-byte movie, plus a one-byte body at /t that every queued request uses as its
    // thumbnail.
    host.server.serve("/movie.mp4", new byte[300_000]).serve("/t", "t".getBytes());
    // Taken after the paths are served, so every download request made later waits behind it.
    hold = host.holdServer();
  }

  @After
  public void tearDown() throws Exception {
    // Tests that already released the server have closed this socket, and closing a closed socket
    // has no effect.
    hold.close();
    host.close();
  }

  /** Queues downloads (size "0": none supplied), then opens the Download list screen. */
  private void open(String... names) throws Exception {
    ArrayList<Map<String, Object>> list = new ArrayList<>();
    for (String name : names) {
      // Each name is used both as the served path and as the file name, with type 1 and the /t
      // thumbnail.
      list.add(DownloadHost.request(host.server.url("/" + name), name, host.server.url("/t"), 1, "0"));
    }
    // host.service() creates the service and registers its binder first, so the activity's
    // fragment binds to this same instance and sees the queued entries.
    host.service().downloadList(list);
    activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
    rv = activity.findViewById(R.id.rvDownloading);
    // Compares against the service's count rather than the number of names, because refused names
    // never become entries.
    DownloadHost.pumpUntil(() -> rv.getChildCount() == host.service().getListSize());
  }

  /** A view of the row at position, or null while the list is laid out again. */
  private <T extends View> T view(int position, int id) {
    // A position that is not laid out at that moment has no holder, so callers poll until it
    // returns a view.
    RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
    return holder == null ? null : holder.itemView.findViewById(id);
  }

  private String snackbar() {
    // The Material snackbar's text view exists only while a snackbar is shown.
    TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
    return text == null ? null : text.getText().toString();
  }

  @Test
  public void queuedDownloadShowsThenLeavesWithSnackbar() throws Exception {
    open("movie.mp4");
    assertEquals("movie.mp4", this.<TextView>view(0, R.id.tvDownloadingItemTitle).getText().toString());
    // With size "0" and the server held, no bytes have arrived, so both sides of the progress are
    // zero.
    assertEquals("0 B/0 B", this.<TextView>view(0, R.id.tvDownloadingProgress).getText().toString());
    hold.close();
    // Both conditions are needed: the snackbar can appear before the row has been removed from the
    // list.
    DownloadHost.pumpUntil(() -> snackbar() != null && rv.getChildCount() == 0);
    assertEquals("movie.mp4 downloaded", snackbar());
  }

  @Test
  public void downloadQueuedWhileOpenGetsItsRowWithProgress() throws Exception {
    // With no names the service list is empty, so the wait for zero rows passes at once.
    open();
    // The thumbnail's server takes the request and never answers, so the finished file keeps its
    // row until the server closes.
    try (ServerSocket thumbnail = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      ArrayList<Map<String, Object>> list = new ArrayList<>();
      // The thumbnail URL points at the silent socket, so its request is accepted but never
      // answered.
      list.add(DownloadHost.request(host.server.url("/movie.mp4"), "movie.mp4",
          "http://127.0.0.1:" + thumbnail.getLocalPort() + "/t", 1, "0"));
      host.service().downloadList(list);
      hold.close();
      // The view can be null while the list is laid out again, so it is looked up on every round.
      DownloadHost.pumpUntil(() -> {
        TextView progress = view(0, R.id.tvDownloadingProgress);
        return progress != null && !progress.getText().toString().startsWith("0 B/");
      });
      assertEquals("movie.mp4", this.<TextView>view(0, R.id.tvDownloadingItemTitle).getText().toString());
    }
    // Closing the thumbnail socket ends that request, after which the finished row leaves the
    // list.
    DownloadHost.pumpUntil(() -> rv.getChildCount() == 0);
    // The file is still recorded in the cache even though its thumbnail never arrived.
    assertEquals(1, MyApplication.getmDaoSession().getCacheDao().loadAll().size());
  }

  @Test
  public void pauseThenResumeFinishesTheSameEntry() throws Exception {
    open("movie.mp4");
    // This is the same object the service updates, so polling it shows when FileDownloader has
    // assigned a task id.
    Downloading entry = host.service().getDownloadList().get(0);
    DownloadHost.pumpUntil(() -> entry.getTaskId() != 0);
    // The first click pauses the running task.
    view(0, R.id.btnDownloadingOption).performClick();
    DownloadHost.pumpUntil(() -> {
      ImageView option = view(0, R.id.btnDownloadingOption);
      return option != null
          && shadowOf(option.getDrawable()).getCreatedFromResId() == R.drawable.file_action_download;
    });
    // Detaching makes the next load read the paused flag from the database rather than from the
    // session cache.
    dao.detachAll();
    assertTrue(dao.loadAll().get(0).getPaused());
    // The paused task gets its answer and ends before the resume starts a new one.
    hold.close();
    DownloadHost.pumpUntil(() -> host.server.queries.containsKey("/movie.mp4"));
    Thread.sleep(300);
    // The second click resumes, and the test then expects exactly one cache row and an empty
    // service list.
    view(0, R.id.btnDownloadingOption).performClick();
    DownloadHost.pumpUntil(() -> MyApplication.getmDaoSession().getCacheDao().loadAll().size() == 1);
    assertEquals(0, host.service().getListSize());
    DownloadHost.pumpUntil(() -> rv.getChildCount() == 0);
  }

  @Test
  public void longPressSelectsAndDeleteCancelsIt() throws Exception {
    Downloading restored = new Downloading();
    restored.setMd5("restored");
    restored.setFileName("old.mp4");
    restored.setPaused(true);
    // Stored as paused before the screen opens, so the list shows it together with the queued
    // movie.
    dao.insertOrReplace(restored);
    open("movie.mp4");
    // Consumed, so no click follows on release to deselect the row.
    assertTrue(rv.findViewHolderForAdapterPosition(0).itemView.performLongClick());
    // The check box may be briefly unreachable while the row is bound again, so the lookup is
    // retried.
    DownloadHost.pumpUntil(() -> {
      CheckBox box = view(0, R.id.cbDownloading);
      return box != null && box.isChecked();
    });
    View delete = activity.findViewById(R.id.btnDownloadingDelete);
    assertTrue(delete.isEnabled());
    delete.performClick();
    // Only the selected row is deleted: one row remains, it is the movie, and the stored paused
    // entry is gone from the table.
    DownloadHost.pumpUntil(() -> rv.getChildCount() == 1);
    assertEquals("movie.mp4", host.service().getDownloadList().get(0).getFileName());
    dao.detachAll();
    assertEquals(0, dao.loadAll().size());
  }

  @Test
  public void refusedNameAndMissingFileAreReported() throws Exception {
    // The name containing ".." is refused at queue time, and gone.mp4 is not served, so its
    // download fails once the server is released.
    open("../x.apk", "gone.mp4");
    assertEquals(1, host.service().getListSize());
    hold.close();
    DownloadHost.pumpUntil(() -> snackbar() != null && rv.getChildCount() == 0);
    assertEquals("gone.mp4 failed to download, please retry", snackbar());
    assertEquals(0, host.service().getListSize());
  }
}
