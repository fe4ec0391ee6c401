/*
 * Opens ImageViewActivity through Navigator for a local file and for a URL served by TestServer.
 * It then waits until the image view holds a drawable of the expected shape.
 */
package com.galrivio.zy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.util.Navigator;
import com.galrivio.zy.R;
import com.galrivio.zy.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

  /**
   * Encodes an all-black w by h RGB image as PNG bytes; only its size matters to these tests.
   */
  public static byte[] png(int w, int h) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
    return out.toByteArray();
  }

  /** Starts what the caller's Navigator call started; waits for Glide to show a w:h image. */
  private Drawable shown(Activity caller, String name, int w, int h) throws Exception {
    Activity viewer = Robolectric.buildActivity(ImageViewActivity.class,
        shadowOf(caller).getNextStartedActivity()).setup().get();
    assertEquals(name, ((TextView) viewer.findViewById(R.id.tvImageViewName)).getText().toString());
    ImageView image = viewer.findViewById(R.id.ivImageView);
    // Glide decodes off the main thread, so this loop alternates idling the main looper with 10 ms
    // sleeps. It runs for up to 300 rounds before failing.
    for (int i = 0; i < 300; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Drawable d = image.getDrawable();
      // Compares aspect ratios by cross-multiplying, with a tolerance of w. An 80x20 image checked
      // against 4:1 gives 80-80=0 and passes. The 8x8 thumbnail gives |8-32|=24, which is more
      // than 4, so the loop keeps waiting.
      if (d != null && Math.abs(d.getIntrinsicWidth() * h - d.getIntrinsicHeight() * w) <= w) return d;
      Thread.sleep(10);
    }
    throw new AssertionError("image not shown: " + image.getDrawable());
  }

  @Test
  public void openLocalImageShowsFileAndName() throws Exception {
    File file = File.createTempFile("photo", ".png");
    Files.write(file.toPath(), png(40, 20));
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    Navigator.INSTANCE.openLocalImage(caller, file.getPath(), "photo.png");
    shown(caller, "photo.png", 2, 1);
  }

  @Test
  public void openImageViewerLoadsUrlAfterThumbnail() throws Exception {
    try (TestServer server = new TestServer()) {
      server.serve("/big.png", png(80, 20)).serve("/thumb.png", png(8, 8));
      Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
      Navigator.INSTANCE.openImageViewer(caller, server.url("/big.png"), "big", server.url("/thumb.png"));
      shown(caller, "big", 4, 1);
      // The thumbnail path was requested too, since the server records each request's query under
      // its path.
      assertTrue(server.queries.containsKey("/thumb.png"));
    }
  }
}
