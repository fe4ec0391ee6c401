package com.galrivio.zy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galrivio.zy.common.MyApplication;
import com.galrivio.zy.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host: the manifest's launcher activity, through MyApplication, and saves a
 * PNG of the screen as target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    assertTrue(context instanceof MyApplication);
    // The host binds DownloadService for the Downloading tab, as a device would.
    DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(context, DownloadService.class), service.onBind(new Intent()));
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    @SuppressWarnings("unchecked")
    Class<? extends Activity> launcher =
        (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    ShadowLooper.idleMainLooper();
    View root = activity.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 720, 1280);
    Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/screen.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen saved to " + png.getAbsolutePath());
  }
}
