package com.galrivio.video.exo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galrivio.zy.R;
import com.google.android.exoplayer2.Player;

/**
 * ExoPlayer's controller with what GppPlayerView adds: a single visibility listener, a more
 * button, a resize button, a title, relative seeks and a hide-timeout reset. Its layout is the
 * app's own exo_player_control_view.
 */
public class PlayerControlView extends com.google.android.exoplayer2.ui.PlayerControlView {

    public interface MoreMenuClickListener {
        void onMoreMenuClicked();
    }

    public final ImageButton resizeModeButton;
    private final TextView titleView;
    @Nullable
    private VisibilityListener visibilityListener;
    @Nullable
    private MoreMenuClickListener moreMenuClickListener;

    public PlayerControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                             @Nullable AttributeSet playbackAttrs) {
        super(context, attrs, defStyleAttr, playbackAttrs);
        resizeModeButton = findViewById(R.id.exo_resize);
        titleView = findViewById(R.id.exo_title);
        findViewById(R.id.exo_more).setOnClickListener(v -> {
            if (moreMenuClickListener != null) {
                moreMenuClickListener.onMoreMenuClicked();
            }
        });
    }

    /**
     * Replaces the listener set before, if any.
     */
    public void setVisibilityListener(@Nullable VisibilityListener listener) {
        if (visibilityListener != null) {
            removeVisibilityListener(visibilityListener);
        }
        visibilityListener = listener;
        if (listener != null) {
            addVisibilityListener(listener);
        }
    }

    public void setOnMoreMenuClickListener(@Nullable MoreMenuClickListener listener) {
        moreMenuClickListener = listener;
    }

    /**
     * Seeks the player by offsetMs from its current position, not before 0.
     */
    public void seekBy(long offsetMs) {
        Player player = getPlayer();
        if (player != null) {
            player.seekTo(Math.max(player.getCurrentPosition() + offsetMs, 0));
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Restarts the hide timeout of a visible controller; show() does that when already visible.
     */
    public void resetHideTimeout() {
        if (isVisible()) {
            show();
        }
    }
}
