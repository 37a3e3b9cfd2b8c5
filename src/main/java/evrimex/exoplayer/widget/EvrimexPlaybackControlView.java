package evrimex.exoplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.Formatter;
import java.util.Locale;

/**
 * The controller of {@link EvrimexExoPlayerView}, after ExoPlayer's PlaybackControlView: an info
 * label at the top (the host puts the view count there; hidden until the host shows it) and, at
 * the bottom, the position label, the seek bar, the duration label and the settings icon (hidden
 * until the host shows it). The play/pause and previous/next buttons are on the player view.
 * <p>
 * It is hidden at first. {@link #show()} shows it; while the player plays it hides again after
 * {@link #DEFAULT_SHOW_TIMEOUT_MS}, while it is paused it stays. Each change of visibility goes to
 * the {@link VisibilityListener}. While it is visible the labels and the seek bar follow the
 * player's position (updated on the main looper, about once a second while playing); moving the
 * seek bar seeks the player when the touch ends. Times show as "mm:ss", or "h:mm:ss" from one hour.
 * The views are built in code, so the widget needs no resources.
 */
public class EvrimexPlaybackControlView extends FrameLayout {

    /**
     * Listener of changes of the controller's visibility.
     */
    public interface VisibilityListener {

        /**
         * Called when the visibility changes, with {@link View#VISIBLE} or {@link View#GONE}.
         */
        void onVisibilityChange(int visibility);
    }

    /**
     * How long the controller stays visible while the player plays, in milliseconds.
     */
    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    private static final int PROGRESS_BAR_MAX = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ComponentListener componentListener = new ComponentListener();
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    private TextView infoLabel;
    private TextView positionLabel;
    private TextView durationLabel;
    private SeekBar seekBar;
    private ImageView settings;

    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    private boolean dragging;
    private boolean playingInLocal;

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public EvrimexPlaybackControlView(Context context) {
        this(context, null);
    }

    public EvrimexPlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvrimexPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildViews(context);
        setVisibility(GONE);
    }

    private void buildViews(Context context) {
        int padding = dp(8);

        infoLabel = new TextView(context);
        infoLabel.setTextColor(Color.WHITE);
        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        infoLabel.setShadowLayer(2, 1, 1, Color.BLACK);
        infoLabel.setPadding(padding, padding, padding, padding);
        infoLabel.setVisibility(GONE);
        addView(infoLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x99000000);
        bottomBar.setPadding(padding, 0, padding, 0);

        positionLabel = timeLabel(context);
        bottomBar.addView(positionLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setMax(PROGRESS_BAR_MAX);
        seekBar.setContentDescription("Seek");
        seekBar.setOnSeekBarChangeListener(componentListener);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        durationLabel = timeLabel(context);
        bottomBar.addView(durationLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        settings = new ImageView(context);
        settings.setImageResource(android.R.drawable.ic_menu_manage);
        settings.setContentDescription("Settings");
        settings.setPadding(padding, padding, 0, padding);
        settings.setVisibility(GONE);
        bottomBar.addView(settings, new LinearLayout.LayoutParams(dp(40), dp(40)));

        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        positionLabel.setText(stringForTime(0));
        durationLabel.setText(stringForTime(0));
    }

    private TextView timeLabel(Context context) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setPadding(dp(4), 0, dp(4), 0);
        return label;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the player whose position is shown and which the seek bar seeks; null detaches it.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        updateProgress();
    }

    /**
     * Returns the player, or null.
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Sets the listener told of each change of visibility.
     */
    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * Shows the controller, if hidden, and (re)starts the hide timeout.
     */
    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
            updateProgress();
        }
        hideAfterTimeout();
    }

    /**
     * Hides the controller, if visible.
     */
    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
            handler.removeCallbacks(updateProgressAction);
            handler.removeCallbacks(hideAction);
        }
    }

    /**
     * Whether the controller is visible.
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Restarts the hide timeout: the controller hides after {@link #DEFAULT_SHOW_TIMEOUT_MS} while
     * the player plays, and stays while it does not.
     */
    void hideAfterTimeout() {
        handler.removeCallbacks(hideAction);
        if (isVisible() && !dragging && isPlaying()) {
            handler.postDelayed(hideAction, DEFAULT_SHOW_TIMEOUT_MS);
        }
    }

    private boolean isPlaying() {
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    /**
     * Returns the settings icon (hidden until the host shows it).
     */
    public ImageView get_settings() {
        return settings;
    }

    /**
     * Returns the seek bar.
     */
    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Returns the label of the playback position.
     */
    public TextView getPositionLabel() {
        return positionLabel;
    }

    /**
     * Returns the label of the duration.
     */
    public TextView getDurationLabel() {
        return durationLabel;
    }

    /**
     * Returns the info label at the top (hidden until the host shows it).
     */
    public TextView getInfoLabel() {
        return infoLabel;
    }

    /**
     * Sets the text of the info label; its visibility is left to the host.
     */
    public void setInfoLabelText(String text) {
        infoLabel.setText(text);
    }

    /**
     * Marks the media as played from a local file: all of it is available, so the seek bar's
     * secondary (loaded) progress is full.
     */
    public void playingInLocal() {
        playingInLocal = true;
        seekBar.setSecondaryProgress(PROGRESS_BAR_MAX);
    }

    /**
     * Whether {@link #playingInLocal()} was called.
     */
    public boolean isPlayingInLocal() {
        return playingInLocal;
    }

    private void updateProgress() {
        handler.removeCallbacks(updateProgressAction);
        long duration = 0;
        long position = 0;
        if (player != null) {
            duration = player.getDuration() == C.TIME_UNSET ? 0 : player.getDuration();
            position = player.getCurrentPosition();
        }
        durationLabel.setText(stringForTime(duration));
        if (!dragging) {
            positionLabel.setText(stringForTime(position));
            seekBar.setProgress(progressBarValue(position, duration));
        }
        seekBar.setSecondaryProgress(playingInLocal ? PROGRESS_BAR_MAX : 0);
        if (player == null || !isVisible()) {
            return;
        }
        int playbackState = player.getPlaybackState();
        if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
            long delayMs;
            if (isPlaying()) {
                delayMs = 1000 - (position % 1000);
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                delayMs = 1000;
            }
            handler.postDelayed(updateProgressAction, delayMs);
        }
    }

    private int progressBarValue(long position, long duration) {
        return duration <= 0 ? 0 : (int) ((position * PROGRESS_BAR_MAX) / duration);
    }

    private long positionValue(int progress) {
        long duration = player == null || player.getDuration() == C.TIME_UNSET ? 0 : player.getDuration();
        return duration <= 0 ? 0 : (duration * progress) / PROGRESS_BAR_MAX;
    }

    /**
     * Formats a time in milliseconds as "mm:ss", or "h:mm:ss" from one hour.
     */
    String stringForTime(long timeMs) {
        if (timeMs == C.TIME_UNSET || timeMs < 0) {
            timeMs = 0;
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(updateProgressAction);
        handler.removeCallbacks(hideAction);
    }

    private final class ComponentListener implements ExoPlayer.EventListener, SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            dragging = true;
            handler.removeCallbacks(hideAction);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                positionLabel.setText(stringForTime(positionValue(progress)));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            dragging = false;
            if (player != null) {
                player.seekTo(positionValue(seekBar.getProgress()));
            }
            hideAfterTimeout();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateProgress();
            hideAfterTimeout();
        }

        @Override
        public void onPositionDiscontinuity() {
            updateProgress();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            updateProgress();
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }
    }
}
