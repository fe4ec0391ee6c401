/*
 * Hosts an ExoPlayer video surface in a FrameLayout and adds touch gestures, a lock overlay and a
 * sliding side panel with playback speeds and file details. The constructor inflates the player
 * layout, reads styled attributes, inserts a surface view into the content frame and then stacks
 * the gesture, lock and panel views above it. setPlayer registers one ComponentListener with the
 * player, and player events flow through it into the buffering, error, artwork and controller
 * refreshes. onTouchEvent turns drags into brightness, volume or seek gestures and sends taps
 * through performClick. After the first rendered frame, file metadata is gathered on a worker
 * thread and posted back for the panel. setPlayer must run on the main thread with a player whose
 * application looper is the main looper.
 */
package com.galrivio.video.exo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galrivio.zy.R;
import com.galrivio.zy.bean.VideoBean;
import com.galrivio.util.CommonUtils;
import com.galrivio.util.DateUtils;
import com.galrivio.util.DensityUtil;
import com.galrivio.util.ViewAnimator;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Serves as the AdViewProvider by handing out adOverlayFrame. It also receives its own view
 * clicks, controller visibility changes and the controller's more-menu callback, all registered in
 * the constructor.
 */
public class GppPlayerView extends FrameLayout implements AdViewProvider, View.OnClickListener, PlayerControlView.VisibilityListener, PlayerControlView.MoreMenuClickListener {

    /**
     * Compared in updateBufferingView: NEVER hides the spinner, WHEN_PLAYING shows it only while
     * buffering with playWhenReady set, and ALWAYS shows it whenever the player is buffering.
     */
    public static final int SHOW_BUFFERING_NEVER = 0;
    public static final int SHOW_BUFFERING_WHEN_PLAYING = 1;
    public static final int SHOW_BUFFERING_ALWAYS = 2;
    /**
     * Chosen by the constructor's switch on the styled surface type, where any value other than
     * NONE, TEXTURE_VIEW or SPHERICAL_GL_SURFACE_VIEW falls through to a plain SurfaceView.
     */
    private static final int SURFACE_TYPE_NONE = 0;
    private static final int SURFACE_TYPE_SURFACE_VIEW = 1;
    private static final int SURFACE_TYPE_TEXTURE_VIEW = 2;
    private static final int SURFACE_TYPE_SPHERICAL_GL_SURFACE_VIEW = 3;
    /**
     * Stored in gestureType during ACTION_MOVE. ACTION_UP reads it to decide which overlay to hide
     * later and whether to seek. ACTION_DOWN resets it to -1, which means no gesture has been
     * recognized yet.
     */
    private static final int GESTURE_VOLUME = 1;
    private static final int GESTURE_SEEK = 2;
    private static final int GESTURE_BRIGHTNESS = 3;
    private final String logTag = "GppPlayerView";
    /**
     * Left null in edit mode. Otherwise it is the single listener that setPlayer adds to and
     * removes from the player and its components.
     */
    private final ComponentListener componentListener;
    @Nullable
    private final AspectRatioFrameLayout contentFrame;
    private final View shutterView;
    private final ImageView artworkView;
    private final SubtitleView subtitleView;
    @Nullable
    private final View bufferingView;
    @Nullable
    private final TextView errorMessageView;
    @Nullable
    private final PlayerControlView controllerView;
    @Nullable
    private final FrameLayout adOverlayFrame;
    @Nullable
    private final FrameLayout overlayFrame;
    @Nullable
    private final View surfaceView;
    /**
     * Signed seek distance in seconds for the current horizontal drag. It is reset on ACTION_DOWN,
     * clamped during ACTION_MOVE so it never passes either end of the media, and applied on
     * ACTION_UP only when its magnitude is at least 3.
     */
    int seekOffsetSeconds;
    /**
     * When true, vertical gestures are ignored, taps only toggle the lock overlay, the seek
     * overlay is suppressed and no seek is applied on release.
     */
    private boolean isLocked = false;
    private boolean useController;
    private boolean useArtwork;
    @Nullable
    private Drawable defaultArtwork;
    private int showBuffering;
    private boolean keepContentOnPlayerReset;
    @Nullable
    private ExoPlayer player;
    private boolean controllerAutoShow;
    private boolean controllerHideDuringAds;
    private boolean controllerHideOnTouch;
    private int controllerShowTimeoutMs;
    private boolean moreViewVisible;
    /**
     * Action of the previous touch event. An ACTION_UP that directly follows ACTION_DOWN counts as
     * a tap, with no movement check.
     */
    private int lastTouchAction = -1;
    private float touchStartX, touchStartY;
    private float lastTouchX, lastTouchY;
    private int gestureType;
    /**
     * deltaX and deltaY hold the movement since the previous event. The totals add these up from
     * ACTION_DOWN and decide whether a drag is vertical or horizontal.
     */
    private float deltaX = 0, deltaY = 0;
    private float totalDeltaX = 0, totalDeltaY = 0;
    @Nullable
    private com.google.android.exoplayer2.util.ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider;
    @Nullable
    private CharSequence customErrorMessage;
    /**
     * Display size in pixels. It is refreshed in the constructor and on every configuration
     * change, so the gesture zones follow rotation.
     */
    private int screenWidth, screenHeight;
    /**
     * Main-looper handler used for the delayed hiding of the gesture and lock overlays.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Rotation in degrees last reported by the player for a TextureView surface. A nonzero value
     * means the ComponentListener is registered as a layout listener on that surface.
     */
    private int videoRotation;
    /**
     * Stays null until the worker thread in fetchVideoInfo assigns it. Once it is non-null,
     * fetchVideoInfo does nothing.
     */
    private VideoInfo videoInfo;
    /**
     * Slide distance for the side panel: 300 dp converted to pixels once in the constructor.
     */
    private int moreViewWidth;
    private View lockView, moreView, moreViewContent, audioBarLayout, brightnessBarLayout, fastForwardLayout;
    private TextView selectedSpeedView, fastForwardText;
    private ProgressBar brightnessBar, audioBar;
    private ImageView fastForwardIcon;
    private Drawable fastForwardDrawable, rewindDrawable, lockIcon, unlockIcon;
    private ImageButton castButton, lockButton;
    private VideoBean mediaInfo;
    /**
     * Written on the worker thread in fetchVideoInfo, then read on the main thread by
     * updateVideoInfo after the post.
     */
    private long availableStorage;

    public GppPlayerView(Context context) {
        this(context, null);
    }

    public GppPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the whole view tree. Defaults are set first and may be overridden by styled
     * attributes before the layout is inflated. The content frame then receives, in order, the
     * surface at index 0, the gesture view, the lock view and the side panel, and this order sets
     * how they stack.
     */
    public GppPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In a layout editor preview only a logo is added and the constructor returns early, so
        // every final view field is null and no layout is inflated.
        if (isInEditMode()) {
            contentFrame = null;
            shutterView = null;
            surfaceView = null;
            artworkView = null;
            subtitleView = null;
            bufferingView = null;
            errorMessageView = null;
            controllerView = null;
            componentListener = null;
            adOverlayFrame = null;
            overlayFrame = null;
            ImageView logo = new ImageView(context);
            // The API 23 helper uses the getDrawable and getColor overloads that take a Theme
            // argument, passed as null.
            if (Util.SDK_INT >= 23) {
                setEditModeLogoApi23(getResources(), logo);
            } else {
                setEditModeLogo(getResources(), logo);
            }
            addView(logo);
            return;
        }
        // Captured before any touch arrives, because onTouchEvent splits the screen into zones
        // from these sizes.
        updateScreenSize();

        boolean shutterColorSet = false;
        int shutterColor = 0;
        int playerLayoutId = R.layout.exo_player_view;
        boolean useArtwork = true;
        int defaultArtworkId = 0;
        boolean useController = true;
        int surfaceType = SURFACE_TYPE_SURFACE_VIEW;
        int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
        int controllerShowTimeoutMs = 5000;
        boolean controllerHideOnTouch = true;
        boolean controllerAutoShow = false;
        boolean controllerHideDuringAds = true;
        int showBuffering = SHOW_BUFFERING_WHEN_PLAYING;
        // Each value is read by a fixed index in the PlayerView styleable, and its local default
        // is the fallback. The TypedArray is recycled in finally even if a read throws.
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    com.google.android.exoplayer2.ui.R.styleable.PlayerView, 0, 0);
            try {
                shutterColorSet = a.hasValue(14);
                shutterColor = a.getColor(14, shutterColor);
                playerLayoutId = a.getResourceId(7, playerLayoutId);
                useArtwork = a.getBoolean(16, useArtwork);
                defaultArtworkId = a.getResourceId(2, defaultArtworkId);
                useController = a.getBoolean(17, useController);
                surfaceType = a.getInt(15, surfaceType);
                resizeMode = a.getInt(9, resizeMode);
                controllerShowTimeoutMs = a.getInt(13, controllerShowTimeoutMs);
                controllerHideOnTouch = a.getBoolean(5, controllerHideOnTouch);
                controllerAutoShow = a.getBoolean(0, controllerAutoShow);
                showBuffering = a.getInteger(11, showBuffering);
                keepContentOnPlayerReset = a.getBoolean(6, keepContentOnPlayerReset);
                controllerHideDuringAds = a.getBoolean(4, controllerHideDuringAds);
            } finally {
                a.recycle();
            }
        }

        // The layout is attached directly to this view, so every findViewById below searches it.
        LayoutInflater.from(context).inflate(playerLayoutId, this);
        componentListener = new ComponentListener();
        // Children get the first chance to take focus, and this view takes it only if none of them
        // does.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        // Content frame.
        contentFrame = findViewById(R.id.exo_content_frame);
        if (contentFrame != null) {
            setContentResizeMode(contentFrame, resizeMode);
        }

        // Shutter view.
        shutterView = findViewById(R.id.exo_shutter);
        if (shutterView != null && shutterColorSet) {
            shutterView.setBackgroundColor(shutterColor);
        }

        // Create a surface view and insert it into the content frame, if there is one.
        if (contentFrame != null && surfaceType != SURFACE_TYPE_NONE) {
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            switch (surfaceType) {
                case SURFACE_TYPE_TEXTURE_VIEW:
                    surfaceView = new TextureView(context);
                    break;
                case SURFACE_TYPE_SPHERICAL_GL_SURFACE_VIEW:
                    // Assertions.checkState fails with an IllegalStateException when its condition
                    // is false.
                    Assertions.checkState(Util.SDK_INT >= 15);
                    SphericalGLSurfaceView sphericalSurfaceView = new SphericalGLSurfaceView(context);
                    surfaceView = sphericalSurfaceView;
                    break;
                case SURFACE_TYPE_SURFACE_VIEW:
                default:
                    surfaceView = new SurfaceView(context);
                    break;
            }
            surfaceView.setLayoutParams(params);
            contentFrame.addView(surfaceView, 0);
        } else {
            surfaceView = null;
        }

        // Ad overlay frame layout.
        adOverlayFrame = findViewById(R.id.exo_ad_overlay);

        // Overlay frame layout.
        overlayFrame = findViewById(R.id.exo_overlay);

        // Artwork view.
        artworkView = findViewById(R.id.exo_artwork);
        // Forced to false when the layout has no artwork view, so the artwork paths that touch
        // artworkView run only when it exists.
        this.useArtwork = useArtwork && artworkView != null;
        // A resource id of 0 means no default artwork was given, so defaultArtwork stays null.
        if (defaultArtworkId != 0) {
            defaultArtwork = ContextCompat.getDrawable(getContext(), defaultArtworkId);
        }

        // Subtitle view.
        subtitleView = findViewById(R.id.exo_subtitles);
        if (subtitleView != null) {
            // Takes the subtitle style and text size from the user's system caption settings.
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }

        // Buffering view.
        bufferingView = findViewById(R.id.exo_buffering);
        if (bufferingView != null) {
            // The buffering and error views start hidden until updateBufferingView and
            // updateErrorMessage decide otherwise.
            bufferingView.setVisibility(View.GONE);
        }
        this.showBuffering = showBuffering;

        // Error message view.
        errorMessageView = findViewById(R.id.exo_error_message);
        if (errorMessageView != null) {
            errorMessageView.setVisibility(View.GONE);
        }

        // Inflated without a parent here and added to the content frame near the end of the
        // constructor, after the gesture view, so they draw above it.
        lockView = LayoutInflater.from(context).inflate(R.layout.exo_lock_layout, null);
        moreView = LayoutInflater.from(context).inflate(R.layout.exo_more_layout, null);

        // Playback control view.
        PlayerControlView customController = findViewById(R.id.exo_controller);
        View controllerPlaceholder = findViewById(R.id.exo_controller_placeholder);
        if (customController != null) {
            this.controllerView = customController;
        } else if (controllerPlaceholder != null) {
            this.controllerView = new PlayerControlView(context, null, 0, attrs);
            controllerView.setLayoutParams(controllerPlaceholder.getLayoutParams());
            ViewGroup parent = ((ViewGroup) controllerPlaceholder.getParent());
            int controllerIndex = parent.indexOfChild(controllerPlaceholder);
            parent.removeView(controllerPlaceholder);
            parent.addView(controllerView, controllerIndex);
        } else {
            this.controllerView = null;
        }
        if (controllerView != null) {
            controllerView.setVisibilityListener(this::onVisibilityChange);
            controllerView.setOnMoreMenuClickListener(this::onMoreMenuClicked);
        }
        // Without a controller the timeout is 0, and useController can only be true when a
        // controller exists.
        this.controllerShowTimeoutMs = controllerView == null ? 0 : controllerShowTimeoutMs;
        this.controllerHideOnTouch = controllerHideOnTouch;
        this.controllerAutoShow = controllerAutoShow;
        this.controllerHideDuringAds = controllerHideDuringAds;
        this.useController = useController && controllerView != null;
        // The controller starts hidden and is shown later through maybeShowController or a tap.
        hideController();

        //full screen control
        Drawable fullScreenDrawable = getResources().getDrawable(R.drawable.fill_screen);
        Drawable normalScreenDrawable = getResources().getDrawable(R.drawable.fit_screen);
        // Toggles the content frame between FIT and ZOOM. The button shows the fill_screen
        // drawable while in FIT and the fit_screen drawable while in ZOOM, so its icon always
        // names the other mode.
        if (useController) {
            controllerView.resizeModeButton.setOnClickListener(view -> {
                        int newResizeMode = contentFrame.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT
                                ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : AspectRatioFrameLayout.RESIZE_MODE_FIT;
                        if (newResizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                            controllerView.resizeModeButton.setImageDrawable(fullScreenDrawable);
                        } else {
                            controllerView.resizeModeButton.setImageDrawable(normalScreenDrawable);
                        }

                        setResizeMode(newResizeMode);
                    }
            );
        }
        // The gesture overlay goes above the surface. Its bars start INVISIBLE rather than GONE,
        // so they keep their layout space.
        View guestureView = LayoutInflater.from(context).inflate(R.layout.exo_gesture_control_view, null);
        contentFrame.addView(guestureView);
        audioBarLayout = guestureView.findViewById(R.id.exo_ll_audio_bar);
        brightnessBarLayout = guestureView.findViewById(R.id.exo_ll_brightness_bar);
        brightnessBar = guestureView.findViewById(R.id.exo_brightness_bar);
        audioBar = guestureView.findViewById(R.id.exo_audio_bar);
        fastForwardLayout = guestureView.findViewById(R.id.exo_ll_fast_forward);
        fastForwardIcon = guestureView.findViewById(R.id.exo_iv_fast_forward);
        fastForwardText = guestureView.findViewById(R.id.exo_tv_fast_forward);
        fastForwardDrawable = getResources().getDrawable(R.drawable.exo_controls_fastforward);
        rewindDrawable = getResources().getDrawable(R.drawable.exo_controls_rewind);

        audioBarLayout.setVisibility(INVISIBLE);
        brightnessBarLayout.setVisibility(INVISIBLE);
        fastForwardLayout.setVisibility(INVISIBLE);

        // Added last so the lock buttons and the side panel sit above the gesture overlay.
        this.contentFrame.addView(lockView);
        this.contentFrame.addView(moreView);

        // hideMoreView(0) moves the panel content off by its full width with no animation, so the
        // panel starts out of sight.
        moreViewWidth = (int) DensityUtil.dpToPx(context, 300f);
        moreViewContent = moreView.findViewById(R.id.exo_more_view);
        hideMoreView(0);

        // Each of the six speed entries is handled in onClick, which maps it to a rate from 0.5x
        // to 2x.
        moreView.findViewById(R.id.tvPlaySpeed1).setOnClickListener(this::onClick);
        moreView.findViewById(R.id.tvPlaySpeed2).setOnClickListener(this::onClick);
        TextView normalSpeedTV = moreView.findViewById(R.id.tvPlaySpeed3);
        normalSpeedTV.setOnClickListener(this::onClick);
        moreView.findViewById(R.id.tvPlaySpeed4).setOnClickListener(this::onClick);
        moreView.findViewById(R.id.tvPlaySpeed5).setOnClickListener(this::onClick);
        moreView.findViewById(R.id.tvPlaySpeed6).setOnClickListener(this::onClick);
        // The 1x entry starts highlighted and is recorded as selectedSpeedView, so the first
        // setPlaybackSpeed call can restore its colour.
        normalSpeedTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
        selectedSpeedView = normalSpeedTV;

        lockButton = lockView.findViewById(R.id.exo_lock);
        lockIcon = getResources().getDrawable(R.drawable.ic_lock_outline_black_24dp);
        unlockIcon = getResources().getDrawable(R.drawable.ic_lock_open_black_24dp);
        castButton = lockView.findViewById(R.id.exo_cast);

        // Both buttons route to onClick. Only the lock id has a case there.
        lockButton.setOnClickListener(this::onClick);
        castButton.setOnClickListener(this::onClick);

        // Hide the lock overlay while the controller is hidden.
        if (controllerView == null || !controllerView.isVisible()) {
            lockView.setVisibility(GONE);
        }

    }

    /**
     * Does nothing unless the surface is a SphericalGLSurfaceView.
     */
    public void pauseSurfaceView() {
        if (surfaceView instanceof SphericalGLSurfaceView) {
            ((SphericalGLSurfaceView) surfaceView).onPause();
        }
    }

    /**
     * Passes the resume on only to a SphericalGLSurfaceView; any other surface type ignores it.
     */
    public void resumeSurfaceView() {
        if (surfaceView instanceof SphericalGLSurfaceView) {
            ((SphericalGLSurfaceView) surfaceView).onResume();
        }
    }

    /**
     * On API 23 and above, when the app may not change system settings, opens the system screen
     * for this package. The context is cast to Activity, so this view must live directly in an
     * Activity.
     */
    private void requestWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Activity) getContext()).startActivityForResult(intent, 1000);
            }
        }
    }

    /**
     * Volume is tracked in a finer unit of 30 per system step. Take max stream volume 15, so max =
     * 450, and current volume 7 with an empty bar, which seeds 210. Dragging up 20 px (deltaY =
     * -20) gives 230, which rounds to step 8. The bar keeps its finer progress between moves, and
     * the system volume is read again only while the progress is 0.
     */
    private void adjustVolume() {
        if (audioBarLayout.getVisibility() != View.VISIBLE) {
            audioBarLayout.setVisibility(View.VISIBLE);
        }

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int max = maxVolume * 30;
        int current = audioBar.getProgress();
        if (current == 0) current = volume * 30;
        current = Math.round(current - deltaY);
        // Clamped to 0..max before converting back, so the requested volume always stays within
        // the stream's range.
        current = current < 0 ? 0 : current > max ? max : current;
        int newVolume = (int) Math.round(current / 30d);
        audioBar.setMax(max);
        audioBar.setProgress(current);
        // The stream is written only when the rounded step changes, so small drags move the bar
        // without sound feedback.
        if (newVolume != volume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Locking disables the controller (hiding it and detaching the player), hides the cast button,
     * shows the lock overlay for 2 s and freezes the orientation. Unlocking re-enables and shows
     * the controller and returns orientation to the sensor.
     */
    private void toggleLock() {
        isLocked = !isLocked;
        if (isLocked) {
            lockButton.setImageDrawable(unlockIcon);
            setUseController(false);
            castButton.setVisibility(View.GONE);
            lockView.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(() -> lockView.setVisibility(View.GONE), 2000);
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            lockButton.setImageDrawable(lockIcon);
            setUseController(true);
            controllerView.show();
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * The sign picks the icon and the prefix, and the magnitude goes to DateUtils.formatDuration.
     * For example, -75 shows the rewind icon with "- " plus the formatted 75 seconds. Nothing is
     * shown while locked or without a controller.
     */
    private void showSeekOverlay() {
        if (controllerView != null && !isLocked) {
            fastForwardLayout.setVisibility(View.VISIBLE);
            if (seekOffsetSeconds < 0) {
                fastForwardIcon.setImageDrawable(rewindDrawable);
                fastForwardText.setText("- " + DateUtils.formatDuration(Math.abs(seekOffsetSeconds)));
            } else {
                fastForwardIcon.setImageDrawable(fastForwardDrawable);
                fastForwardText.setText("+ " + DateUtils.formatDuration(Math.abs(seekOffsetSeconds)));
            }
        }
    }

    /**
     * The window brightness is written first, then the bar is shown on a 0..255 scale that matches
     * the value passed in.
     */
    private void setBrightness(int brightness) {
        setScreenBrightnessValue(brightness);
        brightnessBarLayout.setVisibility(View.VISIBLE);
        brightnessBar.setMax(255);
        brightnessBar.setProgress(brightness);

    }

    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Order matters here: the old player's listeners and surface are removed first, then the field
     * is swapped and the controller and subtitles are reset. After that the buffering, error and
     * artwork states are refreshed before the new surface and listeners are attached. Passing the
     * current player returns at once.
     */
    public void setPlayer(@Nullable ExoPlayer player) {
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        Assertions.checkArgument(player == null || player.getApplicationLooper() == Looper.getMainLooper());
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
            ExoPlayer.VideoComponent oldVideoComponent = this.player.getVideoComponent();
            if (oldVideoComponent != null) {
                oldVideoComponent.removeVideoListener(componentListener);
                if (surfaceView instanceof TextureView) {
                    oldVideoComponent.clearVideoTextureView((TextureView) surfaceView);
                } else if (surfaceView instanceof SurfaceView) {
                    oldVideoComponent.clearVideoSurfaceView((SurfaceView) surfaceView);
                }
            }
            ExoPlayer.TextComponent oldTextComponent = this.player.getTextComponent();
            if (oldTextComponent != null) {
                oldTextComponent.removeTextOutput(componentListener);
            }
        }
        this.player = player;
        if (useController) {
            controllerView.setPlayer(player);
        }
        if (subtitleView != null) {
            // Clears cues left over from the previous player.
            subtitleView.setCues(null);
        }
        updateBufferingView();
        updateErrorMessage();
        // Passing true lets updateArtwork show the shutter for the new player unless
        // keepContentOnPlayerReset is set.
        updateArtwork(true);
        if (player != null) {
            ExoPlayer.VideoComponent newVideoComponent = player.getVideoComponent();
            if (newVideoComponent != null) {
                if (surfaceView instanceof TextureView) {
                    newVideoComponent.setVideoTextureView((TextureView) surfaceView);
                } else if (surfaceView instanceof SurfaceView) {
                    newVideoComponent.setVideoSurfaceView((SurfaceView) surfaceView);
                }
                newVideoComponent.addVideoListener(componentListener);
            }
            ExoPlayer.TextComponent newTextComponent = player.getTextComponent();
            if (newTextComponent != null) {
                newTextComponent.addTextOutput(componentListener);
            }
            player.addListener(componentListener);
            // Not forced, so the controller appears only if it is already shown with no timeout or
            // shouldShowController asks for it.
            maybeShowController(false);
        } else {
            hideController();
        }
    }

    public void setResizeMode(int resizeMode) {
        Assertions.checkState(contentFrame != null);
        contentFrame.setResizeMode(resizeMode);
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public boolean getUseArtwork() {
        return useArtwork;
    }

    /**
     * Turning artwork on requires an artwork view. The artwork is refreshed only when the flag
     * actually changes.
     */
    public void setUseArtwork(boolean useArtwork) {
        Assertions.checkState(!useArtwork || artworkView != null);
        if (this.useArtwork != useArtwork) {
            this.useArtwork = useArtwork;
            updateArtwork(false);
        }
    }

    @Nullable
    public Drawable getDefaultArtwork() {
        return defaultArtwork;
    }

    @Deprecated
    public void setDefaultArtwork(@Nullable Bitmap defaultArtwork) {
        // A null bitmap becomes a null drawable, which removes the default artwork.
        setDefaultArtwork(defaultArtwork == null ? null : new BitmapDrawable(getResources(), defaultArtwork));
    }

    public void setDefaultArtwork(@Nullable Drawable defaultArtwork) {
        if (this.defaultArtwork != defaultArtwork) {
            this.defaultArtwork = defaultArtwork;
            updateArtwork(false);
        }
    }

    public boolean getUseController() {
        return useController;
    }

    /**
     * Enabling requires a controller and hands it the current player. Disabling hides the
     * controller and detaches the player from it.
     */
    public void setUseController(boolean useController) {
        Assertions.checkState(!useController || controllerView != null);
        if (this.useController == useController) {
            return;
        }
        this.useController = useController;
        if (useController) {
            controllerView.setPlayer(player);
        } else if (controllerView != null) {
            controllerView.hide();
            controllerView.setPlayer(null);
        }
    }

    public void setShutterBackgroundColor(int color) {
        if (shutterView != null) {
            shutterView.setBackgroundColor(color);
        }
    }

    /**
     * The artwork is refreshed so the new rule applies straight away to the current content.
     */
    public void setKeepContentOnPlayerReset(boolean keepContentOnPlayerReset) {
        if (this.keepContentOnPlayerReset != keepContentOnPlayerReset) {
            this.keepContentOnPlayerReset = keepContentOnPlayerReset;
            updateArtwork(false);
        }
    }

    @Deprecated
    public void setShowBuffering(boolean showBuffering) {
        // true maps to WHEN_PLAYING and false to NEVER.
        setShowBuffering(showBuffering ? SHOW_BUFFERING_WHEN_PLAYING : SHOW_BUFFERING_NEVER);
    }

    public void setShowBuffering(int showBuffering) {
        if (this.showBuffering != showBuffering) {
            this.showBuffering = showBuffering;
            updateBufferingView();
        }
    }

    public void setErrorMessageProvider(
            @Nullable com.google.android.exoplayer2.util.ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider) {
        if (this.errorMessageProvider != errorMessageProvider) {
            this.errorMessageProvider = errorMessageProvider;
            updateErrorMessage();
        }
    }

    /**
     * A custom message takes precedence over any provider-based error until it is set back to
     * null.
     */
    public void setCustomErrorMessage(@Nullable CharSequence message) {
        Assertions.checkState(errorMessageView != null);
        customErrorMessage = message;
        updateErrorMessage();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When player.isPlayingAd() is true, keys go to the default dispatch and never show the controller.
        if (player != null && player.isPlayingAd()) {
            return super.dispatchKeyEvent(event);
        }
        // A D-pad key while the controller is hidden counts as handled without being dispatched,
        // so it only reveals the controller. Otherwise media keys go to the controller first, then
        // to default dispatch, and any handled key forces the controller to show.
        boolean isDpadWhenControlHidden =
                isDpadKeyCode(event.getKeyCode())
                        && useController
                        && !controllerView.isVisible();
        boolean handled = isDpadWhenControlHidden
                || dispatchMediaKeyEvent(event)
                || super.dispatchKeyEvent(event);
        if (handled) {
            maybeShowController(true);
        }
        return handled;
    }

    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        // Always false while the controller is disabled, so media keys then fall through to
        // default dispatch.
        return useController && controllerView.dispatchMediaKeyEvent(event);
    }

    public boolean isControllerVisible() {
        return controllerView != null && controllerView.isVisible();
    }

    public void showController() {
        // Shows with no timeout when shouldShowController says so, and otherwise with
        // controllerShowTimeoutMs.
        showControllerForTimeout(shouldShowController());
    }

    public void setControllerHideDuringAds(boolean controllerHideDuringAds) {
        this.controllerHideDuringAds = controllerHideDuringAds;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        Assertions.checkState(controllerView != null);
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        // A visible controller is shown again at once so the new timeout applies to it.
        if (controllerView.isVisible()) {
            showController();
        }
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        Assertions.checkState(controllerView != null);
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
        Assertions.checkState(controllerView != null);
        controllerView.setShowMultiWindowTimeBar(showMultiWindowTimeBar);
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        Assertions.checkState(controllerView != null);
        controllerView.setFastForwardIncrementMs(fastForwardMs);
    }

    public void setRewindIncrementMs(int rewindMs) {
        Assertions.checkState(controllerView != null);
        controllerView.setRewindIncrementMs(rewindMs);
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        Assertions.checkState(controllerView != null);
        controllerView.setVisibilityListener(listener);
    }

    public boolean getControllerAutoShow() {
        return controllerAutoShow;
    }

    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    public void setRepeatToggleModes(int repeatToggleModes) {
        Assertions.checkState(controllerView != null);
        controllerView.setRepeatToggleModes(repeatToggleModes);
    }

    public void setShowShuffleButton(boolean showShuffleButton) {
        Assertions.checkState(controllerView != null);
        controllerView.setShowShuffleButton(showShuffleButton);
    }

    public void setControlDispatcher(@Nullable com.google.android.exoplayer2.ControlDispatcher controlDispatcher) {
        Assertions.checkState(controllerView != null);
        controllerView.setControlDispatcher(controlDispatcher);
    }

    public void setPlaybackPreparer(@Nullable PlaybackPreparer playbackPreparer) {
        Assertions.checkState(controllerView != null);
        controllerView.setPlaybackPreparer(playbackPreparer);
    }

    public void setAspectRatioListener(AspectRatioFrameLayout.AspectRatioListener listener) {
        Assertions.checkState(contentFrame != null);
        contentFrame.setAspectRatioListener(listener);
    }

    public int getResizeMode() {
        Assertions.checkState(contentFrame != null);
        return contentFrame.getResizeMode();
    }

    public int getScreenBrightnessValue() {
        // While the window still follows the system brightness, screenBrightness is -1, so this
        // starts from the system brightness until a value has been set.
        int value = (int) (((Activity) getContext()).getWindow().getAttributes().screenBrightness * 255);
        // The system setting is read with 128 as the fallback. A window value of 0.5 gives (int)
        // 127.5 = 127.
        if (value < 0) value = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        return value;
    }

    /**
     * Maps 0..255 onto the window's 0..1 brightness, so 255 gives 1.0 and 51 gives 0.2. This
     * overrides brightness for this window only and leaves the system setting alone.
     */
    public void setScreenBrightnessValue(int value) {
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = value / 255f;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onVisibilityChange(int visibility) {
        if (lockView != null) {
            lockView.setVisibility(visibility);
        }
    }

    private void updateScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are used so the zones and the thresholds are measured against the screen
        // rather than this view.
        int action = event.getActionMasked();
        float x = event.getRawX();
        float y = event.getRawY();
        Log.d(logTag, "onTouchEvent: x=" + x + " rawY=" + y);
        switch (action) {
            // Resets all per-gesture state, so every drag starts its totals and seek offset from
            // zero.
            case MotionEvent.ACTION_DOWN:
                deltaX = 0;
                deltaY = 0;
                touchStartX = x;
                touchStartY = y;
                totalDeltaX = 0;
                totalDeltaY = 0;
                lastTouchX = 0;
                lastTouchY = 0;
                gestureType = -1;
                seekOffsetSeconds = 0;
                break;
            case MotionEvent.ACTION_UP:
                // With no move event in between, the release is a tap. After moves, a release
                // within 10 px of the start on both axes is also a tap, and the active gesture
                // then has its overlay hidden after 1.5 s.
                if (lastTouchAction == MotionEvent.ACTION_DOWN) {
                    performClick();
                } else if (lastTouchAction == MotionEvent.ACTION_MOVE) {
                    if (Math.abs(x - touchStartX) <= 10 && Math.abs(y - touchStartY) <= 10)
                        performClick();
                    switch (gestureType) {
                        case GESTURE_VOLUME:
                            mainHandler.postDelayed(() -> audioBarLayout.setVisibility(View.INVISIBLE), 1500);
                            break;
                        case GESTURE_BRIGHTNESS:
                            mainHandler.postDelayed(() -> brightnessBarLayout.setVisibility(View.INVISIBLE), 1500);
                            break;
                        case GESTURE_SEEK:
                            // The seek is applied only on release, and only for offsets of 3 s or
                            // more, so short drags just show and hide the overlay.
                            if (Math.abs(seekOffsetSeconds) >= 3 && !isLocked)
                                controllerView.seekBy(seekOffsetSeconds * 1000);
                            mainHandler.postDelayed(() -> fastForwardLayout.setVisibility(View.INVISIBLE), 1500);
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the coordinates of the previous event, which are stored
                // after the switch.
                deltaX = x - lastTouchX;
                deltaY = y - lastTouchY;
                // A drag counts as vertical when its total vertical travel is more than three
                // times the horizontal, and as horizontal under the opposite rule. Drags between
                // these ratios do nothing.
                totalDeltaX += deltaX;
                totalDeltaY += deltaY;
                //vertical
                if (!isLocked && (Math.abs(totalDeltaY) / 3 > Math.abs(totalDeltaX))) {
                    //left side
                    if (touchStartX < screenWidth / 3) {
                        // Brightness skips moves under 2 px and changes one unit per 2 px.
                        // Dragging up 20 px (deltaY = -20) from 100 gives 110. The result is
                        // clamped to 1..255.
                        if (Math.abs(deltaY) >= 2) {
                            // Left third of the screen: brightness. Right third: volume. A
                            // vertical drag that starts in the middle third is ignored.
                            gestureType = GESTURE_BRIGHTNESS;
                            int value = Math.round(getScreenBrightnessValue() - deltaY / 2);
                            value = value < 1 ? 1 : value > 255 ? 255 : value;
                            setBrightness(value);
                        }
                    } else if (touchStartX > screenWidth * 2 / 3) {//right side
                        // Volume follows every move event with no minimum distance, and
                        // adjustVolume applies deltaY itself.
                        gestureType = GESTURE_VOLUME;
                        adjustVolume();
                    }
                } else if (touchStartX >= screenWidth / 4 && touchStartX <= screenWidth * 3 / 4 && (Math.abs(totalDeltaX) / 3 > Math.abs(totalDeltaY))) {//horizontal
                    gestureType = GESTURE_SEEK;
                    // 8 px per second: a 200 px drag to the right gives 25 s. At 50 s of a 60 s
                    // item, that is clamped to the 10 s remaining. At 20 s, a 400 px drag to the
                    // left gives -50, which is clamped to -20.
                    seekOffsetSeconds = (int) (totalDeltaX / 8);
                    if (Math.abs(seekOffsetSeconds) >= 3 && player != null) {
                        if (seekOffsetSeconds * 1000 > player.getDuration() - player.getCurrentPosition())
                            seekOffsetSeconds = (int) ((player.getDuration() - player.getCurrentPosition()) / 1000);
                        else if (seekOffsetSeconds < 0 && (seekOffsetSeconds * 1000) < -player.getCurrentPosition())
                            seekOffsetSeconds = (int) (-player.getCurrentPosition() / 1000);
                        showSeekOverlay();
                    }
                }
                break;
        }
        lastTouchX = x;
        lastTouchY = y;
        // Recorded after every event so ACTION_UP can tell a tap from a drag.
        lastTouchAction = action;
        // Always consumes the event, so the whole touch stream after ACTION_DOWN keeps arriving
        // here.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball motion only reveals the controller, and is passed on when there is no
        // controller or no player.
        if (!useController || player == null) {
            return false;
        }
        maybeShowController(true);
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Log.d(logTag, "performClick: ");
        // While locked, a tap toggles the lock overlay and keeps the controller hidden, and it
        // always reports the tap as handled.
        if (isLocked) {
            int visibility = lockView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
            lockView.setVisibility(visibility);
            controllerView.hide();
            return true;
        } else {
            return handleSingleTap();
        }
    }

    /**
     * A hidden controller is shown, forced, after the side panel is closed if it was open. A
     * visible one is hidden only when controllerHideOnTouch is set. Returns false without a
     * controller or a player.
     */
    private boolean handleSingleTap() {
        if (!useController || player == null) {
            return false;
        }
        if (!controllerView.isVisible()) {
            if (moreViewVisible) hideMoreView(100);
            maybeShowController(true);
        } else if (controllerHideOnTouch) {
            controllerView.hide();
        }
        return true;
    }

    @SuppressLint("InlinedApi")
    private boolean isDpadKeyCode(int keyCode) {
        // The diagonal key codes are newer constants, and the InlinedApi suppression covers the
        // lint warning about them.
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
    }

    private void maybeShowController(boolean isForced) {
        // Does nothing while an ad plays with hide-during-ads on. Otherwise it shows the
        // controller if forced, if it is already shown with no timeout, or if shouldShowController
        // asks for it; in that last case the show has no timeout.
        if (isPlayingAd() && controllerHideDuringAds) {
            return;
        }
        if (useController) {
            boolean wasShowingIndefinitely =
                    controllerView.isVisible() && controllerView.getShowTimeoutMs() <= 0;
            boolean shouldShowIndefinitely = shouldShowController();
            if (isForced || wasShowingIndefinitely || shouldShowIndefinitely) {
                showControllerForTimeout(shouldShowIndefinitely);
            }
        }
    }

    private void showControllerForTimeout(boolean showIndefinitely) {
        if (!useController) {
            return;
        }
        // A timeout of 0 means the controller stays until it is hidden explicitly.
        controllerView.setShowTimeoutMs(showIndefinitely ? 0 : controllerShowTimeoutMs);
        controllerView.show();
    }

    private boolean shouldShowController() {
        // With no player the controller is kept up indefinitely.
        if (player == null) {
            return true;
        }
        int playbackState = player.getPlaybackState();
        // Show indefinitely when idle, ended or not set to play.
        return controllerAutoShow
                && ((playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !player.getPlayWhenReady()));
    }

    /**
     * Runs at most once per view: a non-null videoInfo skips it, and so does a missing mediaInfo.
     * The metadata work runs on a new thread and the labels are filled by a post to the main
     * looper. HTTP URLs use the header-map overload with no headers. Bitrate, and height with
     * width, are parsed only when present.
     */
    private void fetchVideoInfo() {
        if (videoInfo == null && mediaInfo != null) {
            long duration = player.getDuration(); // The player may be used only on its own thread.
            // Metadata reads and storage queries run off the main thread. Only the label updates
            // return to it.
            new Thread() {
                @Override
                @SneakyThrows
                public void run() {
                    videoInfo = new VideoInfo();
                    videoInfo.fileName = mediaInfo.fileName;
                    videoInfo.duration = duration;
                    videoInfo.size = mediaInfo.size;
                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                    if (mediaInfo.url.startsWith("http")) {
                        metadataRetriever.setDataSource(mediaInfo.url, new HashMap<>());
                    } else
                        metadataRetriever.setDataSource(mediaInfo.url);
                    String bitrate = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    if (!TextUtils.isEmpty(bitrate))
                        videoInfo.bitrate = Integer.parseInt(bitrate);
                    videoInfo.date = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                    String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    metadataRetriever.release();
                    if (!TextUtils.isEmpty(height) && !TextUtils.isEmpty(width)) {
                        videoInfo.height = Integer.parseInt(height);
                        videoInfo.width = Integer.parseInt(width);
                    }
                    // fps and codec, which updateVideoInfo displays, are not assigned in this
                    // method.
                    CommonUtils.fillVideoInfo(mediaInfo.url, videoInfo);
                    availableStorage = CommonUtils.getAvailableStorage();
                    // View updates must happen on the main thread, so the labels are filled
                    // through a post.
                    new Handler(Looper.getMainLooper()).post(() -> updateVideoInfo());
                }
            }.start();
        }
    }

    /**
     * Does nothing until videoInfo exists. It is called both when the panel opens and after the
     * fetch finishes, so whichever comes last fills the labels. Duration is shown in whole
     * seconds, converted from milliseconds.
     */
    private void updateVideoInfo() {
        if (videoInfo != null) {
            ((TextView) findViewById(R.id.tv_exo_file_name_value)).setText(videoInfo.fileName);
            ((TextView) findViewById(R.id.tv_exo_file_bitrate_value)).setText(CommonUtils.formatBitrate(videoInfo.bitrate));
            ((TextView) findViewById(R.id.tv_exo_file_date_value)).setText(DateUtils.formatIsoDate(videoInfo.date));
            ((TextView) findViewById(R.id.tv_exo_file_fps_value)).setText(videoInfo.fps + "");
            ((TextView) findViewById(R.id.tv_exo_file_resolution_value)).setText(videoInfo.width + "x" + videoInfo.height);
            ((TextView) findViewById(R.id.tv_exo_file_duration_value)).setText(DateUtils.formatDuration((int) (videoInfo.duration / 1000)));
            ((TextView) findViewById(R.id.tv_exo_file_codec_value)).setText(videoInfo.codec);
            ((TextView) findViewById(R.id.tv_exo_file_size_value)).setText(CommonUtils.formatFileSize(videoInfo.size));
            ((TextView) findViewById(R.id.tv_exo_available_storage)).setText(CommonUtils.formatFileSize(availableStorage));
        }
    }


    private boolean isPlayingAd() {
        // Ads count as playing only with playWhenReady set, so a paused ad does not hide the
        // controller.
        return player != null && player.isPlayingAd() && player.getPlayWhenReady();
    }

    private void updateBufferingView() {
        if (bufferingView != null) {
            // The spinner shows only in the buffering state, and with WHEN_PLAYING only while
            // playWhenReady is set. It is hidden with no player.
            boolean showBufferingSpinner =
                    player != null
                            && player.getPlaybackState() == Player.STATE_BUFFERING
                            && (showBuffering == SHOW_BUFFERING_ALWAYS
                            || (showBuffering == SHOW_BUFFERING_WHEN_PLAYING && player.getPlayWhenReady()));
            bufferingView.setVisibility(showBufferingSpinner ? View.VISIBLE : View.GONE);
        }
    }

    private void updateErrorMessage() {
        if (errorMessageView != null) {
            // Precedence: a custom message, then the provider's text for the player error while
            // idle, then hidden. The error is only read when a provider exists.
            if (customErrorMessage != null) {
                errorMessageView.setText(customErrorMessage);
                errorMessageView.setVisibility(View.VISIBLE);
                return;
            }
            ExoPlaybackException error = null;
            if (player != null && player.getPlaybackState() == Player.STATE_IDLE && errorMessageProvider != null) {
                error = player.getPlayerError();
            }
            if (error != null) {
                // The provider returns a pair, and its second element is the text shown.
                CharSequence errorMessage = errorMessageProvider.getErrorMessage(error).second;
                errorMessageView.setText(errorMessage);
                errorMessageView.setVisibility(View.VISIBLE);
            } else {
                errorMessageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A selected track on a video renderer clears the artwork and returns. Otherwise the
     * shutter is shown and, if artwork is enabled, the first embedded image found across the
     * selections is used, then defaultArtwork. With no player or an empty getCurrentTrackGroups(), the content is
     * cleared only when keepContentOnPlayerReset is false.
     */
    private void updateArtwork(boolean playerChanged) {
        if (player != null && !player.getCurrentTrackGroups().isEmpty()) {
            if (playerChanged && !keepContentOnPlayerReset) {
                showShutterView();
            }
            TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
            // Selection index i belongs to renderer index i, so a non-null selection on a video
            // renderer means video will be drawn.
            for (int i = 0; i < trackSelections.length; i++) {
                if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO && trackSelections.get(i) != null) {
                    // The video renderer is enabled for this track. There will always be something to render.
                    // Operate as though the artwork view will not be used.
                    clearArtwork();
                    return;
                }
            }
            // Video disabled so the shutter must be closed.
            showShutterView();
            // Display the first embedded image that is available.
            if (useArtwork) {
                // Selections are searched in renderer order, and within each one by format order.
                // The first format whose metadata yields artwork wins.
                for (int i = 0; i < trackSelections.length; i++) {
                    TrackSelection selection = trackSelections.get(i);
                    if (selection != null) {
                        for (int j = 0; j < selection.length(); j++) {
                            Metadata metadata = selection.getFormat(j).metadata;
                            if (metadata != null && setArtworkFromMetadata(metadata)) {
                                return;
                            }
                        }
                    }
                }
                // The default artwork is used only when no embedded image was applied.
                if (setArtworkDrawable(defaultArtwork)) {
                    return;
                }
            }
            // Artwork disabled or unavailable.
            clearArtwork();
        } else {
            if (!keepContentOnPlayerReset) {
                clearArtwork();
                showShutterView();
            }
        }
    }

    /**
     * Only the first ApicFrame in this metadata decides the result; later entries are not tried,
     * and its outcome is returned as is.
     */
    private boolean setArtworkFromMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry metadataEntry = metadata.get(i);
            if (metadataEntry instanceof ApicFrame) {
                byte[] bitmapData = ((ApicFrame) metadataEntry).pictureData;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                return setArtworkDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }
        return false;
    }

    /**
     * A drawable counts only with positive intrinsic width and height. Artwork of 1280x720 sets
     * the content frame's aspect ratio to about 1.778 before the image is shown.
     */
    private boolean setArtworkDrawable(@Nullable Drawable drawable) {
        if (drawable != null) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            if (drawableWidth > 0 && drawableHeight > 0) {
                float artworkAspectRatio = (float) drawableWidth / drawableHeight;
                applyAspectRatio(artworkAspectRatio, contentFrame, artworkView);
                artworkView.setImageDrawable(drawable);
                artworkView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    private void clearArtwork() {
        if (artworkView != null) {
            artworkView.setImageResource(android.R.color.transparent); // Clears any bitmap reference.
            // INVISIBLE rather than GONE, so the artwork view keeps its layout space.
            artworkView.setVisibility(INVISIBLE);
        }
    }

    private void showShutterView() {
        if (shutterView != null) {
            shutterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Protected so a subclass can change how aspect ratios reach the content frame. Both the video
     * size and the artwork pass through here.
     */
    protected void applyAspectRatio(
            float aspectRatio, @Nullable AspectRatioFrameLayout contentFrame, @Nullable View view) {
        if (contentFrame != null) {
            // A SphericalGLSurfaceView surface gets ratio 0 whatever is passed in.
            contentFrame.setAspectRatio(
                    view instanceof SphericalGLSurfaceView ? 0 : aspectRatio);
        }
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    /**
     * The target receives the player before the source lets go of it. Passing the same view as
     * both source and target does nothing.
     */
    public static void transferPlayer(ExoPlayer player, @Nullable GppPlayerView source, @Nullable GppPlayerView target) {
        if (source == target) {
            return;
        }
        if (target != null) {
            target.setPlayer(player);
        }
        if (source != null) {
            source.setPlayer(null);
        }
    }

    public void hideController() {
        if (controllerView != null) {
            controllerView.hide();
        }
    }

    public void resetControllerTimeout() {
        // Restarts the controller's hide countdown. It expects a controller to exist.
        controllerView.resetHideTimeout();
    }

    public void setExtraAdGroupMarkers(
            @Nullable long[] extraAdGroupTimesMs, @Nullable boolean[] extraAdGroupPlayedStates) {
        Assertions.checkState(controllerView != null);
        controllerView.setExtraAdGroupMarkers(extraAdGroupTimesMs, extraAdGroupPlayedStates);
    }

    @Nullable
    public FrameLayout getOverlayFrameLayout() {
        return overlayFrame;
    }

    @Override
    public ViewGroup getAdViewGroup() {
        // Fails with the given message when the layout has no ad overlay frame.
        return Assertions.checkNotNull(
                adOverlayFrame, "exo_ad_overlay must be present for ad playback");
    }

    /**
     * Lists the overlay frame, then the controller, leaving out whichever is absent.
     */
    public View[] getAdOverlayViews() {
        ArrayList<View> overlayViews = new ArrayList<>();
        if (overlayFrame != null) {
            overlayViews.add(overlayFrame);
        }
        if (controllerView != null) {
            overlayViews.add(controllerView);
        }
        return overlayViews.toArray(new View[0]);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen size is read again so the gesture zones match the new orientation.
        updateScreenSize();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A SurfaceView surface is given the same visibility directly along with this view.
        if (surfaceView instanceof SurfaceView) {
            surfaceView.setVisibility(visibility);
        }
    }

    private static void setContentResizeMode(AspectRatioFrameLayout contentFrame, int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    private static void setEditModeLogo(Resources resources, ImageView logo) {
        logo.setImageDrawable(resources.getDrawable(R.drawable.exo_edit_mode_logo));
        logo.setBackgroundColor(resources.getColor(R.color.exo_edit_mode_background_color));
    }

    @TargetApi(23)
    private static void setEditModeLogoApi23(Resources resources, ImageView logo) {
        logo.setImageDrawable(resources.getDrawable(R.drawable.exo_edit_mode_logo, null));
        logo.setBackgroundColor(resources.getColor(R.color.exo_edit_mode_background_color, null));
    }

    /**
     * Zero size or zero rotation clears the transform. Otherwise the texture is rotated about its
     * centre and scaled back to the view's bounds: for a 1000x500 view turned 90 degrees, the
     * rotated bounds are 500x1000, so x scales by 2 and y by 0.5.
     */
    private static void applyTextureRotation(TextureView textureView, int rotation) {
        float textureViewWidth = textureView.getWidth();
        float textureViewHeight = textureView.getHeight();
        if (textureViewWidth == 0 || textureViewHeight == 0 || rotation == 0) {
            textureView.setTransform(null);
        } else {
            Matrix transformMatrix = new Matrix();
            float pivotX = textureViewWidth / 2;
            float pivotY = textureViewHeight / 2;
            transformMatrix.postRotate(rotation, pivotX, pivotY);

            // After rotation, scale the rotated texture to fit the TextureView size.
            RectF originalTextureRect = new RectF(0, 0, textureViewWidth, textureViewHeight);
            RectF rotatedTextureRect = new RectF();
            transformMatrix.mapRect(rotatedTextureRect, originalTextureRect);
            transformMatrix.postScale(
                    textureViewWidth / rotatedTextureRect.width(),
                    textureViewHeight / rotatedTextureRect.height(),
                    pivotX,
                    pivotY);
            textureView.setTransform(transformMatrix);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(logTag, "onClick: id=" + v.getId());
        // Speed entries map to 0.5x, 0.75x, 1x, 1.25x, 1.5x and 2x, and the lock id toggles the
        // lock. Other ids are only logged.
        switch (v.getId()) {
            case R.id.tvPlaySpeed1:
                setPlaybackSpeed(v, .5f);
                break;
            case R.id.tvPlaySpeed2:
                setPlaybackSpeed(v, .75f);
                break;
            case R.id.tvPlaySpeed3:
                setPlaybackSpeed(v, 1f);
                break;
            case R.id.tvPlaySpeed4:
                setPlaybackSpeed(v, 1.25f);
                break;
            case R.id.tvPlaySpeed5:
                setPlaybackSpeed(v, 1.5f);
                break;
            case R.id.tvPlaySpeed6:
                setPlaybackSpeed(v, 2f);
                break;
            case R.id.exo_lock:
                toggleLock();
                break;
        }
    }

    /**
     * Restores the previously highlighted entry before highlighting the new one. The speed reaches
     * the player through a new PlaybackParameters built from it.
     */
    private void setPlaybackSpeed(View v, float speed) {
        selectedSpeedView.setTextColor(ContextCompat.getColor(getContext(), R.color.ColorSpeedBtnText));
        ((TextView) v).setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        selectedSpeedView = (TextView) v;
        // Needs a player, which it reads without a null check.
        PlaybackParameters playbackParameters = new PlaybackParameters(speed);
        player.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void onMoreMenuClicked() {
        hideController();
        showMoreView(250);
        updateVideoInfo();
    }

    /**
     * Slides the content in from an offset of moreViewWidth to 0. The visible flag is set at once,
     * not when the animation ends.
     */
    public void showMoreView(long duration) {
        ViewAnimator.slide(moreViewContent, moreViewWidth, 0, duration, new AccelerateDecelerateInterpolator());
        moreViewVisible = true;
    }

    /**
     * Slides the content out to an offset of moreViewWidth, with an accelerating curve.
     */
    public void hideMoreView(long duration) {
        ViewAnimator.slide(moreViewContent, 0, moreViewWidth, duration, new AccelerateInterpolator());
        moreViewVisible = false;
    }

    public void setTitle(String title) {
        // Needs a controller; it is read without a null check.
        controllerView.setTitle(title);
    }

    /**
     * fetchVideoInfo runs on each first rendered frame and skips while this is null, so info set
     * late is picked up at the next first frame, provided nothing has been fetched yet.
     */
    public void setMediaInfo(VideoBean mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Source retention only: the annotation is discarded at compile time and appears only in
     * generated documentation.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMarker {

    }

    /**
     * One object serves as the player, text and video listener and as the layout listener on a
     * rotated TextureView, and it forwards each event to the outer view.
     */
    private final class ComponentListener
            implements Player.EventListener,
            com.google.android.exoplayer2.text.TextOutput,
            com.google.android.exoplayer2.video.VideoListener,
            OnLayoutChangeListener {

        @Override
        public void onCues(List<com.google.android.exoplayer2.text.Cue> cues) {
            if (subtitleView != null) {
                // Forwards cues straight to the subtitle view when there is one.
                subtitleView.onCues(cues);
            }
        }

        @Override
        public void onLayoutChange(
                View view,
                int left,
                int top,
                int right,
                int bottom,
                int oldLeft,
                int oldTop,
                int oldRight,
                int oldBottom) {
            // Registered only on the TextureView surface while the rotation is nonzero, so each
            // layout pass reapplies the rotation with the new size.
            applyTextureRotation((TextureView) view, videoRotation);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Passes false so a change of tracks never re-shows the shutter just because the
            // player changed.
            updateArtwork(false);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Any state change refreshes the spinner and the error first, then either hides the
            // controller for an ad or lets it auto-show.
            updateBufferingView();
            updateErrorMessage();
            if (isPlayingAd() && controllerHideDuringAds) {
                hideController();
            } else {
                maybeShowController(false);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Hides the controller when a discontinuity lands in an ad and hide-during-ads is on.
            if (isPlayingAd() && controllerHideDuringAds) {
                hideController();
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            // The first frame uncovers the video and starts the one-time metadata fetch.
            if (shutterView != null) {
                shutterView.setVisibility(INVISIBLE);
            }
            fetchVideoInfo();
        }

        @Override
        public void onVideoSizeChanged(
                int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // A zero dimension gives 1. Otherwise it is the width, scaled by the pixel ratio, over
            // the height: 1920x1080 at pixel ratio 1 gives about 1.778, which becomes 0.5625 on a
            // TextureView turned 90 or 270 degrees.
            float videoAspectRatio =
                    (height == 0 || width == 0) ? 1 : (width * pixelWidthHeightRatio) / height;
            if (surfaceView instanceof TextureView) {
                // Try to apply rotation transformation when our surface is a TextureView.
                if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                    // We will apply a rotation 90/270 degree to the output texture of the TextureView.
                    // In this case, the output video's width and height will be swapped.
                    videoAspectRatio = 1 / videoAspectRatio;
                }
                // Any registration for the previous rotation is removed before a new one is added,
                // so at most one layout listener stays on the surface.
                if (videoRotation != 0) {
                    surfaceView.removeOnLayoutChangeListener(this);
                }
                videoRotation = unappliedRotationDegrees;
                if (videoRotation != 0) {
                    // The texture view's dimensions might be changed after layout step.
                    // So add an OnLayoutChangeListener to apply rotation after layout step.
                    surfaceView.addOnLayoutChangeListener(this);
                }
                applyTextureRotation((TextureView) surfaceView, videoRotation);
            }
            // Every surface type passes through applyAspectRatio, where a SphericalGLSurfaceView
            // gets 0 whatever ratio is given.
            applyAspectRatio(videoAspectRatio, contentFrame, surfaceView);
        }
    }
}
