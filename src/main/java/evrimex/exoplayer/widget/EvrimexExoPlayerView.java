package evrimex.exoplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import evrimex.exoplayer.PreviousNextClicks;

/**
 * The player view, after ExoPlayer's SimpleExoPlayerView, built on the player of
 * {@link #setPlayer(SimpleExoPlayer)}. From bottom to top it holds the video area (black: nothing is
 * decoded), the artwork (for audio, see {@link #setMp3Bitmap(Bitmap)}), the error message
 * ({@link #showErrorMsg()}), the {@link EvrimexPlaybackControlView controller}, and an overlay
 * ({@link #getInflateParent()}) with {@link #playpauseLayout}: previous, play/pause and next.
 * <p>
 * A tap on the view shows the controller, or hides it when shown. The overlay follows the
 * controller: the controller's visibility listener (the host, see
 * {@link #setControllerVisibilityListener}) shows and hides the overlay; without a listener the
 * view does it. Play/pause toggles the player's playWhenReady (at the end of the media it starts
 * again from the beginning); previous and next are shown by {@link #setUpPreNextIcons} and call the
 * host. The views are built in code, so the widget needs no resources; the error text is the app's
 * string "unable_to_play" when it has one.
 */
public class EvrimexExoPlayerView extends FrameLayout {

    /**
     * The previous, play/pause and next buttons, in the middle of the overlay. Hidden at first.
     */
    public LinearLayout playpauseLayout;

    private View videoArea;
    private ImageView artworkView;
    private TextView errorView;
    private EvrimexPlaybackControlView controller;
    private FrameLayout inflateParent;
    private ImageButton previousButton;
    private ImageButton playPauseButton;
    private ImageButton nextButton;

    private final ComponentListener componentListener = new ComponentListener();
    private SimpleExoPlayer player;
    private EvrimexPlaybackControlView.VisibilityListener controllerVisibilityListener;
    private PreviousNextClicks previousNextClicks;

    public EvrimexExoPlayerView(Context context) {
        this(context, null);
    }

    public EvrimexExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvrimexExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        setClickable(true);
        setFocusable(true);
        buildViews(context);
    }

    private void buildViews(Context context) {
        videoArea = new View(context);
        videoArea.setBackgroundColor(Color.BLACK);
        addView(videoArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        artworkView = new ImageView(context);
        artworkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        artworkView.setVisibility(GONE);
        addView(artworkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        errorView = new TextView(context);
        errorView.setTextColor(Color.WHITE);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(errorText(context));
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        controller = new EvrimexPlaybackControlView(context);
        controller.setVisibilityListener(componentListener);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        inflateParent = new FrameLayout(context);
        inflateParent.setBackgroundColor(0x33000000);
        inflateParent.setVisibility(GONE);
        playpauseLayout = new LinearLayout(context);
        playpauseLayout.setOrientation(LinearLayout.HORIZONTAL);
        playpauseLayout.setGravity(Gravity.CENTER);
        playpauseLayout.setVisibility(GONE);
        previousButton = button(context, android.R.drawable.ic_media_previous, "Previous");
        playPauseButton = button(context, android.R.drawable.ic_media_play, "Play");
        nextButton = button(context, android.R.drawable.ic_media_next, "Next");
        previousButton.setVisibility(GONE);
        nextButton.setVisibility(GONE);
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        playpauseLayout.addView(previousButton, new LinearLayout.LayoutParams(size, size));
        playpauseLayout.addView(playPauseButton, new LinearLayout.LayoutParams(size, size));
        playpauseLayout.addView(nextButton, new LinearLayout.LayoutParams(size, size));
        inflateParent.addView(playpauseLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        addView(inflateParent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        previousButton.setOnClickListener(componentListener);
        playPauseButton.setOnClickListener(componentListener);
        nextButton.setOnClickListener(componentListener);
    }

    private ImageButton button(Context context, int drawable, String description) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(drawable);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setContentDescription(description);
        return button;
    }

    private static String errorText(Context context) {
        int id = context.getResources().getIdentifier("unable_to_play", "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "Unable to play this video";
    }

    /**
     * Sets the player to show and control; null detaches the current one.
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
            errorView.setVisibility(GONE);
        }
        controller.setPlayer(player);
        updatePlayPauseButton();
    }

    /**
     * Returns the player, or null.
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Returns the controller.
     */
    public EvrimexPlaybackControlView getController() {
        return controller;
    }

    /**
     * Returns the overlay that holds {@link #playpauseLayout}.
     */
    public View getInflateParent() {
        return inflateParent;
    }

    /**
     * Sets the listener of the controller's visibility; it is then in charge of the overlay.
     */
    public void setControllerVisibilityListener(EvrimexPlaybackControlView.VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    /**
     * Hides the controller.
     */
    public void hideController() {
        controller.hide();
    }

    /**
     * Shows the previous and next buttons as asked; their clicks go to {@code listener}.
     */
    public void setUpPreNextIcons(boolean isPreviousVisible, boolean isNextVisible, PreviousNextClicks listener) {
        this.previousNextClicks = listener;
        previousButton.setVisibility(isPreviousVisible ? VISIBLE : GONE);
        nextButton.setVisibility(isNextVisible ? VISIBLE : GONE);
    }

    /**
     * Shows the artwork of an audio file in place of the (absent) video.
     */
    public void setMp3Bitmap(Bitmap bitmap) {
        setArtworkFromBitmap(bitmap);
    }

    /**
     * Shows {@code bitmap} as the artwork; null hides the artwork.
     */
    public void setArtworkFromBitmap(Bitmap bitmap) {
        artworkView.setImageBitmap(bitmap);
        artworkView.setVisibility(bitmap != null ? VISIBLE : GONE);
    }

    /**
     * Returns the artwork view.
     */
    public ImageView getArtworkView() {
        return artworkView;
    }

    /**
     * Shows the error message over the video. It hides when the player buffers or plays again.
     */
    public void showErrorMsg() {
        errorView.setVisibility(VISIBLE);
        errorView.bringToFront();
    }

    /**
     * Returns the error message view.
     */
    public TextView getErrorView() {
        return errorView;
    }

    /**
     * Shows "pause" while the player's playWhenReady is true, else "play".
     */
    public void updatePlayPauseButton() {
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != ExoPlayer.STATE_ENDED;
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playPauseButton.setContentDescription(playing ? "Pause" : "Play");
    }

    /**
     * Returns the play/pause button.
     */
    public ImageButton getPlayPauseButton() {
        return playPauseButton;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            return performClick();
        }
        return event.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }

    /**
     * A tap shows the controller, or hides it when it is shown.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (controller.isVisible()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }

    private final class ComponentListener implements ExoPlayer.EventListener, OnClickListener,
            EvrimexPlaybackControlView.VisibilityListener {

        @Override
        public void onClick(View view) {
            if (view == playPauseButton) {
                if (player != null) {
                    if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                        player.seekToDefaultPosition(player.getCurrentWindowIndex());
                        player.setPlayWhenReady(true);
                    } else {
                        player.setPlayWhenReady(!player.getPlayWhenReady());
                    }
                }
                updatePlayPauseButton();
            } else if (view == previousButton && previousNextClicks != null) {
                previousNextClicks.onPreviousClicked();
            } else if (view == nextButton && previousNextClicks != null) {
                previousNextClicks.onNextClicked();
            }
            controller.hideAfterTimeout();
        }

        @Override
        public void onVisibilityChange(int visibility) {
            if (controllerVisibilityListener != null) {
                controllerVisibilityListener.onVisibilityChange(visibility);
            } else {
                playpauseLayout.setVisibility(visibility);
                inflateParent.setVisibility(visibility);
                if (visibility == VISIBLE) {
                    inflateParent.bringToFront();
                }
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == ExoPlayer.STATE_BUFFERING || playbackState == ExoPlayer.STATE_READY) {
                errorView.setVisibility(GONE);
            }
            updatePlayPauseButton();
            if (playbackState == ExoPlayer.STATE_ENDED) {
                controller.show();
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity() {
        }
    }
}
