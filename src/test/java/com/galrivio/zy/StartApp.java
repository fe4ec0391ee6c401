/*
 * Reuses DownloadListActivityTest.launch to bring up the launcher activity, then forces a 720x1280
 * layout on its window's decor view and draws it into a bitmap. Native graphics mode is what makes
 * that drawing produce real pixels.
 */
package com.galrivio.zy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galrivio.zy.activity.DownloadListActivityTest;
import com.galrivio.zy.common.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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
    // Fails early if the manifest's application class was not the one used.
    assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
    Activity activity = (Activity) DownloadListActivityTest.launch().get();
    View root = activity.getWindow().getDecorView();
    // EXACTLY specs force the 720x1280 size regardless of the display's own metrics, and layout
    // must follow measure before draw.
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 720, 1280);
    Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The path is relative to the working directory; the target directory must already exist, or
    // the stream fails to open.
    File png = new File("target/screen.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen saved to " + png.getAbsolutePath());
  }
}
