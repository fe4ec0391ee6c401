package com.galrivio.zy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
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

import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadingFragmentTest {

  private DownloadHost host;
  private Socket hold;
  private Activity activity;
  private RecyclerView rv;
  private final DownloadingDao dao = MyApplication.getmDaoSession().getDownloadingDao();

  @Before
  public void setUp() throws Exception {
    host = new DownloadHost();
    host.server.serve("/movie.mp4", new byte[300_000]).serve("/t", "t".getBytes());
    hold = host.holdServer();
  }

  @After
  public void tearDown() throws Exception {
    hold.close();
    host.close();
  }

  /** Queues downloads (size "0": none supplied), then opens the Download list screen. */
  private void open(String... names) throws Exception {
    ArrayList<Map<String, Object>> list = new ArrayList<>();
    for (String name : names) {
      Map<String, Object> map = new HashMap<>();
      map.put("path", host.server.url("/" + name));
      map.put("name", name);
      map.put("thumbnail", host.server.url("/t"));
      map.put("type", 1);
      map.put("size", "0");
      list.add(map);
    }
    host.service().downloadList(list);
    activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
    rv = activity.findViewById(R.id.rvDownloading);
    host.pumpUntil(() -> rv.getChildCount() == host.service().getListSize());
  }

  private View row(int position) {
    return rv.findViewHolderForAdapterPosition(position).itemView;
  }

  private String snackbar() {
    TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
    return text == null ? null : text.getText().toString();
  }

  @Test
  public void queuedDownloadShowsThenLeavesWithSnackbar() throws Exception {
    open("movie.mp4");
    assertEquals("movie.mp4", ((TextView) row(0).findViewById(R.id.tvDownloadingItemTitle)).getText().toString());
    assertEquals("0 B/0 B", ((TextView) row(0).findViewById(R.id.tvDownloadingProgress)).getText().toString());
    hold.close();
    host.pumpUntil(() -> snackbar() != null && rv.getChildCount() == 0);
    assertEquals("movie.mp4 downloaded", snackbar());
  }

  @Test
  public void pauseThenResumeFinishesTheSameEntry() throws Exception {
    open("movie.mp4");
    Downloading entry = host.service().getDownloadList().get(0);
    host.pumpUntil(() -> entry.getTaskId() != 0);
    row(0).findViewById(R.id.btnDownloadingOption).performClick();
    int resumeColor = activity.getColor(R.color.download_action_resume);
    host.pumpUntil(() -> resumeColor == ((GradientDrawable) ((ImageView) row(0)
        .findViewById(R.id.btnDownloadingOption)).getDrawable()).getColor().getDefaultColor());
    dao.detachAll();
    assertTrue(dao.loadAll().get(0).getPaused());
    // The paused task gets its answer and ends before the resume starts a new one.
    hold.close();
    host.pumpUntil(() -> host.server.queries.containsKey("/movie.mp4"));
    Thread.sleep(300);
    row(0).findViewById(R.id.btnDownloadingOption).performClick();
    host.pumpUntil(() -> MyApplication.getmDaoSession().getCacheDao().loadAll().size() == 1);
    assertEquals(0, host.service().getListSize());
    host.pumpUntil(() -> rv.getChildCount() == 0);
  }

  @Test
  public void longPressSelectsAndDeleteCancelsIt() throws Exception {
    Downloading restored = new Downloading();
    restored.setMd5("restored");
    restored.setFileName("old.mp4");
    restored.setPaused(true);
    dao.insertOrReplace(restored);
    open("movie.mp4");
    View first = row(0);
    first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    first.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
    shadowOf(Looper.getMainLooper()).idle();
    // The release after a long press is no click, so the row stays selected.
    assertTrue(((CheckBox) row(0).findViewById(R.id.cbDownloading)).isChecked());
    View delete = activity.findViewById(R.id.btnDownloadingDelete);
    assertTrue(delete.isEnabled());
    delete.performClick();
    host.pumpUntil(() -> rv.getChildCount() == 1);
    assertEquals("movie.mp4", host.service().getDownloadList().get(0).getFileName());
    dao.detachAll();
    assertEquals(0, dao.loadAll().size());
  }

  @Test
  public void refusedNameAndMissingFileAreReported() throws Exception {
    open("../x.apk", "gone.mp4");
    assertEquals(1, host.service().getListSize());
    hold.close();
    host.pumpUntil(() -> snackbar() != null && rv.getChildCount() == 0);
    assertEquals("gone.mp4 failed to download, please retry", snackbar());
    assertEquals(0, host.service().getListSize());
  }
}
