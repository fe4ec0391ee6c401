/*
 * Launches the app's launcher activity the way the system would and checks its tabs. launch and
 * idle are static, so StartApp and CompletedFragmentTest reuse the same start-up.
 */
package com.galrivio.zy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.galrivio.util.Navigator;
import com.galrivio.zy.R;
import com.galrivio.zy.common.MyApplication;
import com.galrivio.zy.service.DownloadService;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {

  private ActivityController<?> controller;

  /**
   * Starts the manifest's launcher activity; DownloadService is bound for DownloadingFragment as a
   * device would.
   */
  public static ActivityController<?> launch() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The service is created directly, and its binder is registered for its ComponentName. Any
    // bindService for DownloadService during start-up therefore receives this binder.
    DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    // Only activities in this package that answer MAIN with LAUNCHER are looked up, and exactly
    // one must match. This ties the test to the manifest rather than to a fixed class.
    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
    assertEquals(1, found.size());
    String name = found.get(0).activityInfo.name;
    launcher.setClassName(app, name);
    ActivityController<?> controller =
        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup();
    idle();
    return controller;
  }

  public static void idle() {
    // Advances the main looper by one second, running everything that is due by then.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @After
  public void tearDown() {
    // controller stays null in a test that never assigns it, and then nothing is torn down.
    if (controller != null) controller.pause().stop().destroy();
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void launcherShowsTwoTabsAndNavigatorOpensTheScreen() throws Exception {
    controller = launch();
    Activity activity = (Activity) controller.get();
    assertTrue(activity.getApplication() instanceof MyApplication);
    assertTrue(activity instanceof DownloadListActivity);

    TabLayout tabs = activity.findViewById(R.id.tabDownload);
    ViewPager pager = activity.findViewById(R.id.vpDownload);
    // Tab 0 is downloading and tab 1 is completed, and the pager starts on the first.
    assertEquals(2, tabs.getTabCount());
    assertEquals(activity.getString(R.string.downloading), tabs.getTabAt(0).getText().toString());
    assertEquals(activity.getString(R.string.completed), tabs.getTabAt(1).getText().toString());
    assertEquals(0, pager.getCurrentItem());
    // The select-all icon is 16dp square: 32px at density 2.
    CheckBox selectAll = activity.findViewById(R.id.cbDownloadToolbarSelectAll);
    assertEquals(32, selectAll.getCompoundDrawables()[0].getBounds().width());
    // Selecting a tab must move the pager, which needs the looper idled first.
    tabs.getTabAt(1).select();
    idle();
    assertEquals(1, pager.getCurrentItem());

    // Navigator's intent must name DownloadListActivity itself.
    Navigator.INSTANCE.openDownloadList(activity);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(DownloadListActivity.class.getName(), started.getComponent().getClassName());
  }
}
