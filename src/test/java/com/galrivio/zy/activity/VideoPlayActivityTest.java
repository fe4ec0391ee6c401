/*
 * Starts VideoPlayActivity from the intent Navigator creates for the bundled clip. It checks that
 * the player prepares the clip, shows its name, and returns to the idle state when the activity is
 * destroyed.
 */
package com.galrivio.zy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galrivio.util.Navigator;
import com.galrivio.video.exo.GppPlayerView;
import com.galrivio.zy.R;
import com.galrivio.zy.service.DownloadHost;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

  @Test
  public void navigatorOpensThePlayerPreparedWithTheFile() throws Exception {
    String path = new File(getClass().getResource("/clip.mp4").toURI()).getPath();
    Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
    Navigator.INSTANCE.openVideoPlayer(launcher, path, "clip.mp4", "");
    Intent started = shadowOf(launcher).getNextStartedActivity();
    ActivityController<VideoPlayActivity> controller =
        Robolectric.buildActivity(VideoPlayActivity.class, started).setup();
    GppPlayerView playerView = controller.get().findViewById(R.id.videoPlayerView);
    Player player = playerView.getPlayer();
    // Preparation is asynchronous, so the assertions below hold only after the player reaches
    // READY.
    DownloadHost.pumpUntil(() -> player.getPlaybackState() == Player.STATE_READY);

    assertEquals(Player.STATE_READY, player.getPlaybackState());
    // 10000 ms matches the 10 s clip.
    assertEquals(10_000, player.getDuration());
    // The title view shows the name passed to Navigator.
    assertEquals("clip.mp4", ((TextView) controller.get().findViewById(R.id.exo_title)).getText().toString());
    // Taking the activity down through pause, stop and destroy must return the player to idle.
    controller.pause().stop().destroy();
    assertEquals(Player.STATE_IDLE, player.getPlaybackState());
  }
}
