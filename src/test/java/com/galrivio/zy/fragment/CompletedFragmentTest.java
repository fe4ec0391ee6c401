/*
 * Tests the completed-downloads tab of the launcher activity against real database rows. insert
 * writes a three-byte file and a Cache row that points to it. openCompletedTab launches the app
 * and switches to the second tab, and row reads a bound list item. The tests then click,
 * long-press and use the toolbar. They check the started intents, empty-state visibility,
 * selection checkboxes, deleted files and rows, and the snackbar.
 */
package com.galrivio.zy.fragment;

import static com.galrivio.zy.activity.DownloadListActivityTest.idle;
import static com.galrivio.zy.activity.DownloadListActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.zy.R;
import com.galrivio.zy.activity.DownloadListActivity;
import com.galrivio.zy.activity.ImageViewActivity;
import com.galrivio.zy.activity.VideoPlayActivity;
import com.galrivio.zy.common.MyApplication;
import com.galrivio.zy.common.MediaType;
import com.galrivio.zy.event.DownloadCompleteEvent;
import com.galrivio.zy.greendao.CacheDao;
import com.galrivio.zy.greendao.model.Cache;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CompletedFragmentTest {

  private ActivityController<?> controller;
  private Activity activity;

  @After
  public void tearDown() {
    if (controller != null) controller.pause().stop().destroy();
  }

  private Cache insert(String name, int type) throws Exception {
    // Files go under the app's files directory, so the delete test can check that they vanish from
    // disk.
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[] {1, 2, 3});
    }
    Cache cache = new Cache();
    cache.setFileName(name);
    // The md5 is built from the name, so each inserted name gives a distinct key.
    cache.setMd5("md5-" + name);
    cache.setPath(file.getPath());
    cache.setSize(3);
    cache.setType(type);
    // Goes straight to the database. A tab that is already open sees the row only after a reload,
    // such as the DownloadCompleteEvent in the empty-list test.
    MyApplication.getmDaoSession().getCacheDao().insertOrReplace(cache);
    return cache;
  }

  private RecyclerView openCompletedTab() throws Exception {
    controller = launch();
    activity = (Activity) controller.get();
    ((TabLayout) activity.findViewById(R.id.tabDownload)).getTabAt(1).select();
    idle();
    return activity.findViewById(R.id.rvCompleted);
  }

  private View row(RecyclerView rv, int position) {
    // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this works
    // only for rows on screen after an idle.
    return rv.findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void rowsOpenTheVideoPlayerOrTheImageViewer() throws Exception {
    Cache video = insert("a.mp4", MediaType.VIDEO);
    Cache image = insert("b.jpg", 0);
    RecyclerView rv = openCompletedTab();
    // Rows appear in insertion order here: position 0 is the video and position 1 is the image.
    assertEquals(2, rv.getAdapter().getItemCount());
    assertEquals(View.GONE, activity.findViewById(R.id.ivCompletedEmpty).getVisibility());

    row(rv, 0).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
    // Video rows pass the file path as url, and image rows pass it as path; both pass the name.
    assertEquals(video.getPath(), started.getStringExtra("url"));
    assertEquals("a.mp4", started.getStringExtra("name"));

    row(rv, 1).performClick();
    started = shadowOf(activity).getNextStartedActivity();
    assertEquals(ImageViewActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(image.getPath(), started.getStringExtra("path"));
    assertEquals("b.jpg", started.getStringExtra("name"));
  }

  @Test
  public void emptyListShowsTheImageUntilADownloadFinishes() throws Exception {
    RecyclerView rv = openCompletedTab();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.ivCompletedEmpty).getVisibility());

    insert("c.mp4", MediaType.VIDEO);
    // The event makes the tab reload from the database, which turns the count from 0 to 1 and
    // hides the empty image.
    EventBus.getDefault().post(new DownloadCompleteEvent());
    idle();
    assertEquals(1, rv.getAdapter().getItemCount());
    assertEquals(View.GONE, activity.findViewById(R.id.ivCompletedEmpty).getVisibility());
  }

  /** At density 2 the toolbar travels 120dp = 240px. */
  @Test
  @Config(qualifiers = "xhdpi")
  public void longPressSelectAllDeleteAndCancel() throws Exception {
    Cache first = insert("d.mp4", MediaType.VIDEO);
    Cache second = insert("e.jpg", 0);
    RecyclerView rv = openCompletedTab();
    DownloadListActivity screen = (DownloadListActivity) activity;
    View delete = activity.findViewById(R.id.btnCompletedDelete);

    // A page change leaves select mode.
    row(rv, 0).performLongClick();
    idle();
    // The long press enters select mode and shows the toolbar. Switching tabs hides it again, and
    // on return the row checkbox is gone.
    assertTrue(screen.getMToolbarVisible());
    ((TabLayout) activity.findViewById(R.id.tabDownload)).getTabAt(0).select();
    idle();
    assertFalse(screen.getMToolbarVisible());
    ((TabLayout) activity.findViewById(R.id.tabDownload)).getTabAt(1).select();
    idle();
    assertEquals(View.GONE, row(rv, 0).findViewById(R.id.cbCompleted).getVisibility());

    row(rv, 0).performLongClick();
    idle();
    assertTrue(screen.getMToolbarVisible());
    // A translationY of 0 means the toolbar has slid fully into view; after cancel it sits at -240
    // px.
    assertEquals(0f, activity.findViewById(R.id.downloadListToolbar).getTranslationY(), 0f);
    // Only the long-pressed row is selected, and one selected row is enough to enable delete.
    assertTrue(((CheckBox) row(rv, 0).findViewById(R.id.cbCompleted)).isChecked());
    assertFalse(((CheckBox) row(rv, 1).findViewById(R.id.cbCompleted)).isChecked());
    assertTrue(delete.isEnabled());

    ((CheckBox) activity.findViewById(R.id.cbDownloadToolbarSelectAll)).setChecked(true);
    idle();
    assertTrue(((CheckBox) row(rv, 1).findViewById(R.id.cbCompleted)).isChecked());

    // Delete removes both files and both rows and empties the adapter, and the snackbar shows the
    // count of deleted files, 2.
    delete.performClick();
    idle();
    assertFalse(new File(first.getPath()).exists());
    assertFalse(new File(second.getPath()).exists());
    CacheDao dao = MyApplication.getmDaoSession().getCacheDao();
    assertEquals(0, dao.loadAll().size());
    assertEquals(0, rv.getAdapter().getItemCount());
    TextView snack = activity.findViewById(com.google.android.material.R.id.snackbar_text);
    assertEquals(String.format(activity.getString(R.string.files_have_been_deleted), 2),
        snack.getText().toString());

    // Cancel leaves select mode even after the list has become empty.
    activity.findViewById(R.id.btnDownloadToolbarCancel).performClick();
    idle();
    assertFalse(screen.getMToolbarVisible());
    assertEquals(-240f, activity.findViewById(R.id.downloadListToolbar).getTranslationY(), 0f);
  }
}
