/*
 * Exercises the player view inside VideoPlayActivity on a bundled clip. Setup registers what the
 * device's retriever, extractor, storage and codec list would report. It then opens the activity
 * through Navigator, gives the player a surface and waits until the player is ready. The tests
 * click the more, lock and resize buttons and drag across the view to seek and to change
 * brightness and volume. They then read the resulting text, window and player state, using pump to
 * advance the main looper so animations and posted work finish.
 */
package com.galrivio.video.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrivio.util.CommonUtils;
import com.galrivio.util.Navigator;
import com.galrivio.zy.R;
import com.galrivio.zy.service.DownloadHost;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GppPlayerViewTest {

  private String path;
  private Activity activity;
  private GppPlayerView view;
  private ExoPlayer player;

  @Before
  public void openPlayer() throws Exception {
    path = new File(getClass().getResource("/clip.mp4").toURI()).getPath();
    // What the device's parsers report for clip.mp4 (160x120 h264, 10 fps, 10 s), and a
    // pass-through h264 decoder so the first frame gets rendered.
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "17841");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DATE, "20240102T030405.000Z");
    // The extractor track supplies the frame rate that the info panel shows as fps.
    MediaFormat track = MediaFormat.createVideoFormat("video/avc", 160, 120);
    track.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), track, new byte[0]);
    // External storage gets 100 blocks, 50 free and 25 available. With the shadow's 4096-byte
    // blocks, the 25 available come to 102400 bytes, the 100.00 KB the panel is expected to show.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 25);
    MediaFormat mime = new MediaFormat();
    mime.setString(MediaFormat.KEY_MIME, "video/avc");
    CodecProfileLevel level = new CodecProfileLevel();
    level.profile = CodecProfileLevel.AVCProfileHigh;
    level.level = CodecProfileLevel.AVCLevel62;
    // Registers one decoder named test.avc for video/avc with flexible YUV420 output. The name
    // must match the one given to ShadowMediaCodec.addDecoder below.
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc")
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(mime)
            .setProfileLevels(new CodecProfileLevel[] {level})
            .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
        .build());
    // Input and output buffers are 100000 bytes each, and the callback copies each input buffer to
    // the output unchanged.
    ShadowMediaCodec.addDecoder("test.avc", new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
    // MediaCodecUtil caches decoder lookups statically, so clearing the cache makes the player
    // query the list that now includes test.avc.
    MediaCodecUtil.clearDecoderInfoCache();
    open(path);
  }

  /** Opens the player on file as Navigator does, with a surface for the first frame. */
  private void open(String file) throws Exception {
    // A bare Activity acts as the caller. The intent Navigator starts is read back from its shadow
    // to build the player activity.
    Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
    Navigator.INSTANCE.openVideoPlayer(launcher, file, new File(file).getName(), "");
    activity = Robolectric.buildActivity(com.galrivio.zy.activity.VideoPlayActivity.class,
        shadowOf(launcher).getNextStartedActivity()).setup().get();
    view = activity.findViewById(R.id.videoPlayerView);
    player = view.getPlayer();
    // The surface a device's SurfaceView would hand over.
    player.getVideoComponent().setVideoSurface(new Surface(new SurfaceTexture(0)));
    // Returns only once the player has prepared the file; the tests read duration, info and
    // positions after this point.
    DownloadHost.pumpUntil(() -> player.getPlaybackState() == Player.STATE_READY);
  }

  @After
  public void clearCodecs() {
    // Robolectric resets the shadow codec list between tests, but the static cache would survive.
    // Clearing it here keeps the next test from seeing a stale decoder list.
    MediaCodecUtil.clearDecoderInfoCache();
  }

  @Test
  public void moreMenuShowsTheVideoInfoAndSetsTheSpeed() throws Exception {
    TextView name = activity.findViewById(R.id.tv_exo_file_name_value);
    DownloadHost.pumpUntil(() -> name.getText().length() > 0);
    activity.findViewById(R.id.exo_more).performClick();
    // 300 ms lets the panel's slide finish; a translationX of 0 means the panel is fully in place.
    pump(300);

    assertEquals(0f, activity.findViewById(R.id.exo_more_view).getTranslationX(), 0f);
    assertEquals("clip.mp4", name.getText().toString());
    // Resolution comes from the retriever's 160 and 120. Duration comes from the 10 s clip as
    // mm:ss, and fps from the extractor track.
    assertEquals("160x120", text(R.id.tv_exo_file_resolution_value));
    assertEquals("00:10", text(R.id.tv_exo_file_duration_value));
    assertEquals(CommonUtils.formatFileSize(new File(path).length()), text(R.id.tv_exo_file_size_value));
    assertEquals("10", text(R.id.tv_exo_file_fps_value));
    assertEquals("video/avc", text(R.id.tv_exo_file_codec_value));
    assertEquals("100.00 KB", text(R.id.tv_exo_available_storage));

    // The fifth speed button is the 1.5x one. Clicking it changes the playback parameters and
    // gives the button the accent color, while the other buttons keep the plain text color.
    TextView speed15 = activity.findViewById(R.id.tvPlaySpeed5);
    speed15.performClick();
    pump(20);
    assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
    assertEquals(color(R.color.colorAccent), speed15.getCurrentTextColor());
    assertEquals(color(R.color.ColorSpeedBtnText),
        ((TextView) activity.findViewById(R.id.tvPlaySpeed3)).getCurrentTextColor());
  }

  @Test
  public void infoPanelFillsWhenTheFileReportsNoVideoSize() throws Exception {
    // Nothing registered for the copy's path: the retriever reports no height or width.
    File copy = File.createTempFile("nosize", ".mp4");
    Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
    open(copy.getPath());
    DownloadHost.pumpUntil(() -> text(R.id.tv_exo_file_name_value).equals(copy.getName()));
    // A missing width and height show as 0 on each side instead of leaving the row empty.
    assertEquals("0x0", text(R.id.tv_exo_file_resolution_value));
  }

  @Test
  public void lockTurnsTheControllerOffAndUnlockBringsItBack() {
    // Locking hides the controller, stops it from showing on touch and pins the current
    // orientation. The second click brings the controller back and restores sensor rotation.
    activity.findViewById(R.id.exo_lock).performClick();
    assertFalse(view.isControllerVisible());
    assertFalse(view.getUseController());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());

    activity.findViewById(R.id.exo_lock).performClick();
    assertTrue(view.isControllerVisible());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
  }

  @Test
  public void dragsSeekAndChangeBrightnessAndVolume() {
    int width = activity.getResources().getDisplayMetrics().widthPixels;
    player.setPlayWhenReady(false);
    player.seekTo(2000);
    pump(50);
    // A 40 px drag to the right from the screen center, starting paused at 2 s, must land exactly
    // at 7 s.
    drag(width / 2f, 150, 40, 0);
    pump(50);
    assertEquals(7000, player.getCurrentPosition());

    // At 3 s of 10 s a long forward drag offers what remains, not the whole duration.
    player.seekTo(3000);
    pump(50);
    drag(width / 2f, 150, 240, 0);
    assertEquals("+ 00:07", text(R.id.exo_tv_fast_forward));

    // The first left-side drag starts from the system brightness while the window follows it.
    Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
    // The system brightness starts at 100 of 255, and a 20 px upward drag on the left edge must
    // leave the window brightness at 110 of 255.
    drag(20, 150, 0, -20);
    assertEquals(110 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    // A 40 px upward drag near the right edge raises the music stream volume from 7 to 8.
    drag(width - 20, 150, 0, -40);
    assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

    // Once the player has moved to another view, a seek drag has nothing to seek.
    view.setPlayer(null);
    // No assertion follows; the test requires only that this drag does not throw.
    drag(width / 2f, 150, 240, 0);
  }

  @Test
  public void resizeButtonSwitchesBetweenFitAndZoom() {
    activity.findViewById(R.id.exo_resize).performClick();
    // 4 and 0 are AspectRatioFrameLayout's zoom and fit resize modes, and each click flips between
    // them.
    assertEquals(4, view.getResizeMode());
    activity.findViewById(R.id.exo_resize).performClick();
    assertEquals(0, view.getResizeMode());
  }

  /**
   * Sends a down, one move to the end point 10 ms later, and an up there 20 ms after the start.
   * All three share one down time, so the view sees a single straight gesture.
   */
  private void drag(float x, float y, float dx, float dy) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private int color(int id) {
    return ContextCompat.getColor(activity, id);
  }

  private static void pump(int ms) {
    // Advances the main looper's clock by ms and runs every task that becomes due in that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

}
