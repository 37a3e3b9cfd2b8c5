/*
 * Hosts an ExoPlayer inside a support Fragment to play one course media item or a list of them,
 * with a bottom-sheet dialog for playback speed. Course theme colours, settings and localized
 * labels are read from JSON stored in the Session and drive the colours, labels and which controls
 * appear. setupExoPlayer builds the player from the fragment arguments (DRM, URIs, extensions),
 * and releasePlayer saves window, position and play state so the next setup can resume. On API
 * above 23 this pair runs in onStart/onStop, and otherwise in onResume/onPause; audio can be kept
 * alive across those callbacks. Player events go to a PlayerStateListner and controller visibility
 * goes to an ActionBarListner, and both must be supplied through setExoListner first.
 */
package com.talranor.demo.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.courseintro.CourseIntroActivity;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.dialog.DataListDialogView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import evrimex.exoplayer.ActionBarListner;
import evrimex.exoplayer.PlayerStateListner;
import evrimex.exoplayer.VideoExoPlayerView;
import evrimex.exoplayer.widget.EvrimexExoPlayerView;
import evrimex.exoplayer.widget.EvrimexPlaybackControlView;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The fragment is its own player event listener, its own controller visibility listener and the
 * VideoExoPlayerView that host screens call; most fields are shared state between setupExoPlayer
 * and releasePlayer.
 */
public class EvrimexExoPlayerFragment extends Fragment implements ExoPlayer.EventListener, VideoExoPlayerView, EvrimexPlaybackControlView.VisibilityListener {
    private static final String TAG = "VideoExoPlayerFragmnet";

    /**
     * Sent as the User-Agent header by every HTTP data source factory built below.
     */
    private String userAgent;
    LocalizationData localizationData;
    private TextView pointsInfo;
    private FrameLayout flMain;

    private ImageView settings;
    /**
     * Built once in onViewCreated with the bandwidth meter attached; buildMediaSource uses it for
     * media and chunk loading, so it must exist before setupExoPlayer runs.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer exoPlayer;
    private Session session;
    private CourseData courseData;
    /**
     * Created together with each new player and set to null on release, so it only lives as long
     * as exoPlayer.
     */
    private MappingTrackSelector trackSelector;
    EvrimexExoPlayerView exoPlayerView;
    /**
     * Saved by releasePlayer in milliseconds, or C.TIME_UNSET when the saved window could not be
     * seeked; read back by setupExoPlayer only when shouldRestorePosition is true.
     */
    private long playerPosition;
    private int playerWindow;
    private Bitmap mp3Bitmap = null;
    /**
     * Starts true through setupExoPlayerView; releasePlayer then overwrites it with the player's
     * play-when-ready state, so a paused player is rebuilt paused.
     */
    private boolean shouldAutoPlay;
    private boolean shouldRestorePosition;
    /**
     * Set true whenever a new player is created and cleared after prepare, so a repeated
     * setupExoPlayer call on a live player does not reload media.
     */
    private boolean playerNeedsSource;
    private Handler mainHandler;
    private Dialog settingsAlert, speedAlert;
    private ImageView iv_mute;
    /**
     * Posts muteRunable to hide the mute hint after a delay; the pending post is removed in
     * onDestroy.
     */
    private Handler muteHandler;
    private Runnable muteRunable;
    private ActionBarListner actionBarListner;
    private PlayerStateListner playerStateListner;
    protected DataListDialogView dataListDialogView;
    ProgressBar progressVideo;
    public ImageView water_mark;
    /**
     * Set by the host; onPause/onStop use it together with the session audio setting to decide
     * whether the player survives.
     */
    private Boolean isMp3 = false;
    /**
     * When true, releasePlayer copies the stopped position into Utils.videoPlayedTime.
     */
    private Boolean isIntro = false;
    /**
     * Values above 0 force a position restore and act as a fallback seek target in milliseconds;
     * -1 turns restoring off; 0 leaves the restore flag as it was.
     */
    private int seekPosition = 0;
    /**
     * Set when audio playback was kept across a pause or stop; the next onResume skips setup once
     * and clears it.
     */
    private Boolean isStopByMp3 = false;
    private TextView errorMsg;

    public EvrimexExoPlayerFragment() {
        userAgent = "EvrimexExoPlayer";
    }

    /**
     * A single static meter shared by every instance; adaptive track selection reads its
     * estimates, and only metered data sources feed it.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        // Accepts cookies only from the server that set them; onViewCreated installs this as the
        // process-wide default used by HttpURLConnection-based loading.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_exo_video_player, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Session must exist before the JSON below is parsed; courseData is dereferenced right
        // after for colours and watermark settings, so a missing nested field throws here.
        session = new Session(getActivity());
        // true attaches BANDWIDTH_METER so media transfers update the estimate used for adaptive
        // track choice.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        muteHandler = new Handler();
        // Hides the mute hint; checkIsMuted posts it with a 5000 ms delay.
        muteRunable = new Runnable() {
            @Override
            public void run() {
                iv_mute.setVisibility(View.GONE);
            }
        };
        mainHandler = new Handler();
        /** Gson to convert model data to json string and json string to model*/
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        // Localized labels for the dialogs; each empty or null label falls back to a string
        // resource.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        dataListDialogView = new DataListDialogView(getActivity());
        pointsInfo = (TextView) view.findViewById(R.id.pointsInfo1);

        // Only replaced when a different handler is installed, so repeated view creation does not
        // reset the shared manager.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        exoPlayerView = (EvrimexExoPlayerView) view.findViewById(R.id.player_view);
        exoPlayerView.setControllerVisibilityListener(this);
        progressVideo=(ProgressBar)view.findViewById(R.id.proressVideo);
        // The spinner is tinted with the theme icon colour; Color.parseColor throws
        // IllegalArgumentException on a malformed colour string.
        progressVideo.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.MULTIPLY);

        flMain=(FrameLayout) view.findViewById(R.id.fl_main);
        errorMsg=(TextView) view.findViewById(R.id.errorMsg);
        errorMsg.setVisibility(View.GONE);
        water_mark = (ImageView) view.findViewById(R.id.water_mark);
        water_mark.setVisibility(View.GONE);
        if (courseData.general_settings.video_water_mark_logo_url != null && !courseData.general_settings.video_water_mark_logo_url.isEmpty()) {
            // Looks up the file name after the last slash, for example ".../logo.png" gives
            // "logo.png", in the app root folder; an empty result loads the remote URL and
            // anything else loads the local file. The watermark stays hidden until showWaterMark.
            String imgPath = FileUtils.isFileExist(courseData.general_settings.video_water_mark_logo_url.substring(courseData.general_settings.video_water_mark_logo_url.lastIndexOf("/") + 1), Utils.getRootFolderPath(getActivity()));
            if (imgPath.isEmpty()) {
                Glide.with(getActivity()).load(courseData.general_settings.video_water_mark_logo_url).into(water_mark);
            } else {
                Glide.with(getActivity()).load(Uri.fromFile(new File(imgPath))).into(water_mark);
            }
        }
        // The speed settings icon belongs to the controller and is fetched here so that
        // setupExoPlayer can hide it below API 23.
        settings = exoPlayerView.getController().get_settings();
        iv_mute = (ImageView) view.findViewById(R.id.imgMute);
        setupExoPlayerView();
        // Only the value "1", in any case, shows the settings icon; a null flag throws. Tapping it
        // pauses first, and the dialogs resume playback when they close.
        if(courseData.general_settings.is_video_playing_speed_display.equalsIgnoreCase("1")) {
            settings.setVisibility(View.VISIBLE);

            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exoPlayer != null) {
                        exoPlayer.setPlayWhenReady(false);
                        if (exoPlayerView!=null)
                        exoPlayerView.updatePlayPauseButton();
                    }
                    showSettingsAlert();
                }
            });
        }else{
            settings.setVisibility(View.GONE);
        }
    }

    /**
     * To set the points in the layout
     * @param pointsInfoText String to set in the layout
     */
    public void setPointsInfoText(String pointsInfoText) {
        // pointsInfo is only assigned in onViewCreated, so calls made before that are ignored.
        if (pointsInfo != null) {
            pointsInfo.setText(pointsInfoText);
        }
    }

    /**
     * get the points text view
     * @return as Textview
     */
    public TextView getPointsInfo() {
        return pointsInfo;
    }

    public void showWaterMark() {
        // Only the exact value "1" shows the watermark; null, empty or any other value hides it.
        if (courseData.general_settings.show_water_mark_logo != null && !courseData.general_settings.show_water_mark_logo.isEmpty() && courseData.general_settings.show_water_mark_logo.equals("1")) {
            water_mark.setVisibility(View.VISIBLE);
        } else {
            water_mark.setVisibility(View.GONE);
        }
    }

    /**
     * Gson to convert model class to json string and json string to model class
     */

    public Gson getGson() {
        // A new Gson is built on every call, and the date pattern applies to Date fields in the
        // parsed models.
        GsonBuilder builder = new GsonBuilder();
        String dateTimeFormats = "M/d/yy hh:mm a";
        builder.setDateFormat(dateTimeFormats);
        Gson gson = builder.create();
        return gson;
    }

    /**
     * Rebuilds through setupExoPlayer on every API level.
     */
    public void onRetry() {
        // With a live, prepared player this only refreshes artwork and controls; after
        // onPlayerError has released the player it builds a new one and resumes from the saved
        // position.
        setupExoPlayer();
    }

    private void showSettingsAlert() {
        // The previous dialog is dismissed before its reference is replaced, so no showing dialog
        // is left without a way to close it.
        if (settingsAlert != null && settingsAlert.isShowing()) {
            settingsAlert.dismiss();
        }
        settingsAlert = new Dialog(getActivity());
        settingsAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsAlert.setContentView(R.layout.player_settings_alert);
        // Full width with content height and bottom gravity, so the dialog shows as a bottom sheet
        // over a transparent background.
        settingsAlert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        settingsAlert.getWindow().setGravity(Gravity.BOTTOM);
        settingsAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        settingsAlert.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        settingsAlert.setCancelable(true);
        TextView iv_speed = (TextView) settingsAlert.findViewById(R.id.iv_speed);
        ByjiFontIcons ivClose = (ByjiFontIcons) settingsAlert.findViewById(R.id.ivClose);
        TextView tv_speed = (TextView) settingsAlert.findViewById(R.id.tv_speed);
        TextView tv_close = (TextView) settingsAlert.findViewById(R.id.tv_close);
        TextView iv_selectedSpeed = (TextView) settingsAlert.findViewById(R.id.iv_selectedSpeed);
        ByjiFontIcons iv_arrow = (ByjiFontIcons) settingsAlert.findViewById(R.id.iv_arrow);
        LinearLayout settingsLayout = (LinearLayout) settingsAlert.findViewById(R.id.rlv_settingAlert);
        RelativeLayout closeLayout = (RelativeLayout) settingsAlert.findViewById(R.id.close_layout);
        iv_speed.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        iv_speed.setVisibility(View.GONE);
        settingsLayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.menu.body_background_color));
        ivClose.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        tv_speed.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.body_text_color));
        tv_close.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.body_text_color));
        iv_arrow.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        iv_selectedSpeed.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));

        if (localizationData.speed != null && !localizationData.speed.isEmpty()) {
            tv_speed.setText(localizationData.speed);
        } else {
            tv_speed.setText(getResources().getString(R.string.speed));
        }
        if (localizationData.close != null && !localizationData.close.isEmpty()) {
            tv_close.setText(localizationData.close);
        } else {
            tv_close.setText(getResources().getString(R.string.close));
        }
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsAlert.dismiss();
                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(true);
                }
                if (exoPlayerView!=null)
                exoPlayerView.updatePlayPauseButton();
            }
        });
        final TextView tv_selectedSpeed = (TextView) settingsAlert.findViewById(R.id.iv_selectedSpeed);
        // With no saved speed, "1" is written to the session so SpeedAdapter can highlight the "1"
        // row; a saved "1.5" shows as "1.5x".
        if (session.getSpeed() != null && !session.getSpeed().isEmpty()) {
            tv_selectedSpeed.setText(session.getSpeed() + "x");
        } else {
            session.setSpeed("1");
            tv_selectedSpeed.setText("1x");
        }
        RelativeLayout speedLayout = (RelativeLayout) settingsAlert.findViewById(R.id.speed_layout);
        speedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings closes before the speed list opens; the player stays paused until a
                // speed is picked or the list is closed.
                settingsAlert.dismiss();
                showSpeedAlert();
            }
        });

        settingsAlert.show();
    }

    private void showSpeedAlert() {
        if (speedAlert != null && speedAlert.isShowing()) {
            speedAlert.dismiss();
        }
        speedAlert = new Dialog(getActivity());
        speedAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        speedAlert.setContentView(R.layout.player_speed_alert);
        speedAlert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        speedAlert.getWindow().setGravity(Gravity.BOTTOM);
        speedAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        speedAlert.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        speedAlert.setCancelable(true);
        LinearLayout speedLayout = (LinearLayout) speedAlert.findViewById(R.id.llv_speed_alert);
        TextView tv_speed = (TextView) speedAlert.findViewById(R.id.tv_speed);
        ByjiFontIcons iv_speedIcon = (ByjiFontIcons) speedAlert.findViewById(R.id.iv_speed);
        ByjiFontIcons ivClose = (ByjiFontIcons) speedAlert.findViewById(R.id.ivClose);
        if (localizationData.speed != null && !localizationData.speed.isEmpty()) {
            tv_speed.setText(localizationData.speed);
        } else {
            tv_speed.setText(getResources().getString(R.string.speed));
        }
        ivClose.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        iv_speedIcon.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        speedLayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.menu.body_background_color));
        final ArrayList<String> speedList = new ArrayList<String>();
        // With no course list, four defaults are offered. Course values are used verbatim as
        // strings, and the highlight compares strings exactly, so "1.0" does not match a saved
        // "1".
        if (courseData.media_speed_list == null || courseData.media_speed_list.size() == 0) {
            speedList.add("0.5");
            speedList.add("1");
            speedList.add("1.5");
            speedList.add("2");
        } else {
            for (int i = 0; i < courseData.media_speed_list.size(); i++) {
                speedList.add(courseData.media_speed_list.get(i));
            }
        }
        ListView lv_speedList = (ListView) speedAlert.findViewById(R.id.listView_report);
        lv_speedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                speedAlert.dismiss();
                // The picked string is parsed on each tap; for example "1.5" sets speed 1.5f and
                // is saved as "1.5". Values of 5 or more show a toast and are not saved, and
                // non-numeric text throws NumberFormatException.
                if (exoPlayer != null && Float.parseFloat(speedList.get(pos)) < 5) {
                    PlaybackParams params = new PlaybackParams();
                    params.setSpeed(Float.parseFloat(speedList.get(pos)));
                    session.setSpeed(speedList.get(pos));
                    exoPlayer.setPlaybackParams(params);
                } else {
                    Toast.makeText(getActivity(), "Player cannot play this speed", Toast.LENGTH_SHORT).show();
                }
                // Playback resumes whether or not the speed was applied.
                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(true);
                }
                if (exoPlayerView!=null)
                exoPlayerView.updatePlayPauseButton();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedAlert.dismiss();
                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(true);
                }
                if (exoPlayerView!=null)
                exoPlayerView.updatePlayPauseButton();
            }
        });
        lv_speedList.setAdapter(new SpeedAdapter(speedList));
        // Called after setAdapter because it measures the adapter's rows; the list then shows
        // every speed inside the wrapping dialog.
        setListViewHeightBasedOnChildren(lv_speedList);

        speedAlert.show();
    }

    /**
     * Sums the measured height of each adapter row plus the dividers between rows; for example 4
     * rows of 48 px with 1 px dividers give 4*48 + 1*3 = 195 px. Width is measured UNSPECIFIED
     * from the list's current width.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed as convertView; SpeedAdapter ignores it and inflates a
            // fresh row each time.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Reads the fragment's session and courseData on every row, so the highlight follows the
     * currently saved speed.
     */
    private class SpeedAdapter extends BaseAdapter {

        Context context = getActivity();
        List<String> speedList;

        private SpeedAdapter(List<String> speedlist) {
            speedList = speedlist;
        }

        @Override
        public int getCount() {
            return speedList.size();
        }

        @Override
        public Object getItem(int position) {
            return speedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            View convertViewDuration = null;
            // A new row is inflated on each call with no parent, so convertView is never reused.
            convertViewDuration = inflater.inflate(R.layout.player_speed_list_item, null);
            TextView title_text = (TextView) convertViewDuration.findViewById(R.id.tv_speed);
            title_text.setText(speedList.get(position) + "x");
            // INVISIBLE rather than GONE hides the last divider but keeps its space, so every row
            // keeps the same height.
            if (position == speedList.size() - 1) {
                View divider = convertViewDuration.findViewById(R.id.speed_divider);
                divider.setVisibility(View.INVISIBLE);
            }
            // The saved speed is highlighted in the icon colour and all other rows use the body
            // text colour.
            if (session.getSpeed() != null && !session.getSpeed().isEmpty() && session.getSpeed().equals(speedList.get(position))) {
                title_text.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
            } else {
                title_text.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.body_text_color));
            }
            return convertViewDuration;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialogs are tied to the activity window, not the fragment view, so they are
        // dismissed here to avoid outliving the view.
        if (settingsAlert != null && settingsAlert.isShowing()) {
            settingsAlert.dismiss();
        }
        if (speedAlert != null && speedAlert.isShowing()) {
            speedAlert.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending hide so muteRunable does not run after the fragment is destroyed.
        muteHandler.removeCallbacks(muteRunable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop, and otherwise from onResume to
        // onPause; onStop and onPause apply the same split.
        if (Util.SDK_INT > 23) {
            setupExoPlayer();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Example: on API 22 with the audio setting on, onPause keeps the player and sets the
        // flag, so this onResume skips setup and clears the flag. Above 23, onStart has already
        // built the player, so this branch usually only clears the flag.
        if ((Util.SDK_INT <= 23 || exoPlayer == null)&&!isStopByMp3) {
            setupExoPlayer();
        }else{
            isStopByMp3=false;
        }
        // setActionBar has an empty body.
        setActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            // For audio the flag is set only when the player is kept, which is when the audio
            // setting is on; otherwise it is cleared and the player is released.
            if (isMp3 && session.getAudioSetting()) {
                isStopByMp3 = true;
            } else if (isMp3 && !session.getAudioSetting()) {
                isStopByMp3 = false;
                releasePlayer();
            } else {
                releasePlayer();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // An audio item with the audio setting on keeps its player, so playback continues while
        // the fragment is stopped. In the second branch the player is released and onStart
        // rebuilds it, and onResume then only clears the flag.
        if (Util.SDK_INT > 23) {
            if (isMp3 && session.getAudioSetting()) {
                isStopByMp3 = true;
            } else if (isMp3 && !session.getAudioSetting()) {
                isStopByMp3 = true;
                releasePlayer();
            } else {
                releasePlayer();
            }
        }
    }

    /**
     * Must be set before pause or stop to affect whether the player is kept.
     */
    public void setIsMp3(Boolean isAudio) {
        isMp3 = isAudio;
    }

    public Boolean getIsMp3() {
        return isMp3;
    }

    private void setActionBar() {
    }

    // ExoPlayer.EventListener implementation


    @Override
    public void onLoadingChanged(boolean b) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Each state change hides the inline error text. playerStateListner is used without a null
        // check, so setExoListner must be called before the first event.
        errorMsg.setVisibility(View.GONE);
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                playerStateListner.onStateIdle();
                break;
            case ExoPlayer.STATE_BUFFERING:
                playerStateListner.onStateBuffering();
                // The spinner shows on buffering and hides on ready; idle and ended leave it
                // unchanged.
                progressVideo.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_READY:
                checkIsMuted();
                checkIsPlaying(playWhenReady);
                playerStateListner.onStateReady();
                progressVideo.setVisibility(View.GONE);
                break;
            case ExoPlayer.STATE_ENDED:
                playerStateListner.onStateEnded();
                break;
        }
    }

    private void checkIsMuted() {
        // Utils.isMuteFirstTime is a shared flag, so the hint shows only while it is false and
        // then stays suppressed; the icon hides itself after 5000 ms.
        if (Utils.isDeviceMuted(getActivity())) {
            if (!Utils.isMuteFirstTime) {
                Log.e("mute method ", "called");
                Utils.isMuteFirstTime = true;
                iv_mute.setVisibility(View.VISIBLE);
                muteHandler.postDelayed(muteRunable, 5000);
            }
        }

    }

    /**
     * Only reached from the READY state, so a play or pause change is reported once the player is
     * ready.
     */
    public void checkIsPlaying(boolean playWhenReady) {
        if (playWhenReady) {
            playerStateListner.onVideoPlay();
        } else {
            playerStateListner.onVideoPause();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        e.printStackTrace();
        Log.e(TAG, "onPlayerError: "+e.getMessage() );

        // The snackbar is anchored to the intro activity's root layout, or otherwise to the base
        // toolbar; any other host activity type fails the cast. The fragment is passed along with
        // the message.
        if (getActivity() instanceof CourseIntroActivity) {
            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), this, false, getString(R.string.unable_to_play), (((CourseIntroActivity) getActivity()).findViewById(R.id.root_layout)));
        } else {
            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), this, false, getString(R.string.unable_to_play), (((ByjiBase) getActivity())).getBaseToolbar());
        }
        exoPlayerView.showErrorMsg();
        progressVideo.setVisibility(View.GONE);
        // Releasing saves the position, so a later setupExoPlayer through onRetry resumes from it.
        releasePlayer();
        playerStateListner.onVideoError();
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    // VideoExoPlayerView

    @Override
    public void setupExoPlayerView() {
        // Sets the default for the first player only; releasePlayer overwrites it afterwards.
        shouldAutoPlay = true;
        exoPlayerView.requestFocus();
    }

    @Override
    public void setupExoPlayer() {
        errorMsg.setVisibility(View.GONE);
        // Fragment arguments are required; a null bundle throws on the first read.
        Bundle intent = getArguments();
        if (exoPlayer == null) {
            boolean preferExtensionDecoders = intent.getBoolean("prefer_extension_decoders");
            boolean hasDrmScheme = intent.containsKey("drm_scheme_uuid");
            UUID drmSchemeUuid = hasDrmScheme ? UUID.fromString(intent.getString("drm_scheme_uuid")) : null;
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = intent.getString("drm_license_url");
                String[] keyRequestPropertiesArray = intent.getStringArray("drm_key_request_properties");
                Map<String, String> keyRequestProperties;
                // Flat key/value pairs become headers; for example ["A","1","B","2"] gives {A=1,
                // B=2}. An odd last entry is ignored because the loop stops at length - 1, and
                // fewer than two entries give a null map.
                if (keyRequestPropertiesArray != null && keyRequestPropertiesArray.length >= 2) {
                    keyRequestProperties = new HashMap<>();

                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                    }
                } else {
                    keyRequestProperties = null;
                }

                try {
                    // On UnsupportedDrmException the error is shown and setup returns with
                    // exoPlayer still null, so the next onResume tries again.
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    if (Util.SDK_INT >= 18) {
                        int reason = e.reason;
                    }
                    Log.e(TAG, "setupExoPlayer: " + e.getMessage());
                    exoPlayerView.showErrorMsg();
                    progressVideo.setVisibility(View.GONE);
                    playerStateListner.onVideoError();
                    return;
                }
            } else {
                drmSessionManager = null;
            }

            // ExoPlayer's extension renderer modes: 0 off, 1 on, 2 prefer extension decoders.
            byte extensionRendererMode;
            if (preferExtensionDecoders) {
                if (preferExtensionDecoders) {
                    extensionRendererMode = 2;
                } else {
                    extensionRendererMode = 1;
                }
            } else {
                extensionRendererMode = 0;
            }

            // Adaptive selection picks video bitrates from BANDWIDTH_METER, which
            // mediaDataSourceFactory feeds.
            AdaptiveVideoTrackSelection.Factory trackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);

            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this.getActivity(), this.trackSelector, new DefaultLoadControl(), drmSessionManager, extensionRendererMode);
            exoPlayer.addListener(this);
            exoPlayerView.setPlayer(exoPlayer);
            // The saved speed is applied to each new player, for example "1.5" gives 1.5f;
            // PlaybackParams needs API 23, so below that the speed icon is hidden.
            if (Build.VERSION.SDK_INT >= 23) {
                PlaybackParams params = new PlaybackParams();
                if (session.getSpeed() != null && !session.getSpeed().isEmpty()) {
                    params.setSpeed(Float.parseFloat(session.getSpeed()));
                } else {
                    params.setSpeed(Float.parseFloat("1"));
                }

                exoPlayer.setPlaybackParams(params);
            } else {
                settings.setVisibility(View.GONE);
            }
            if (seekPosition > 0) {
                shouldRestorePosition = true;
            }
            if (seekPosition == -1) {
                shouldRestorePosition = false;
            }
            // Restore order: a saved C.TIME_UNSET seeks to the window default, then a positive
            // saved position seeks exactly, and otherwise seekPosition is used in the current
            // window. For example a fresh fragment with setSeekPosition(30000) seeks to 30 s.
            if (shouldRestorePosition) {
                if (playerPosition == C.TIME_UNSET) {
                    exoPlayer.seekToDefaultPosition(playerWindow);
                } else if (playerPosition > 0) {
                    exoPlayer.seekTo(playerWindow, playerPosition);
                } else if (seekPosition > 0) {
                    exoPlayer.seekTo(seekPosition);
                }
            }
            exoPlayer.setPlayWhenReady(shouldAutoPlay);
            // A new player never has media yet, so the source block below always runs after
            // creation.
            playerNeedsSource = true;

        }

        if (playerNeedsSource) {
            String actionExoPlayer = intent.getString("action_exo_player");

            Uri[] mediaUri;
            String[] extensionUri;
            // The action names the two supported forms, a single URI with its extension or
            // parallel URI and extension lists; any other action shows a toast and returns,
            // leaving the player unprepared and playerNeedsSource true.
            if ("com.evrimex.exoplayer.action.VIEW".equals(actionExoPlayer)) {
                mediaUri = new Uri[]{Uri.parse(intent.getString("uri_video"))};
                extensionUri = new String[]{intent.getString("extension")};
            } else if ("com.evrimex.exoplayer.action.VIEW_LIST".equals(actionExoPlayer)) {
                String[] mediaSources = intent.getStringArray("uri_list");
                mediaUri = new Uri[mediaSources.length];

                for (int i = 0; i < mediaSources.length; ++i) {
                    mediaUri[i] = Uri.parse(mediaSources[i]);
                }

                extensionUri = intent.getStringArray("extension_list");
                // Without an extension list each entry is null, so the type is inferred from the
                // URI's last path segment.
                if (extensionUri == null) {
                    extensionUri = new String[mediaSources.length];
                }
            } else {
                Toast.makeText(this.getActivity(), this.getString(R.string.unexpected_intent_action), Toast.LENGTH_LONG).show();
                return;
            }

            MediaSource[] mediaSources1 = new MediaSource[mediaUri.length];

            for (int i = 0; i < mediaUri.length; ++i) {
                mediaSources1[i] = buildMediaSource(mediaUri[i], extensionUri[i]);
            }

            // One source is used directly and several are chained into one playlist timeline.
            MediaSource mediaSource = mediaSources1.length == 1 ? mediaSources1[0] : new ConcatenatingMediaSource(mediaSources1);
            // resetPosition is false while restoring so the seek above is kept; resetState is
            // true.
            exoPlayer.prepare(mediaSource, !shouldRestorePosition, true);
            playerNeedsSource = false;
        }
        if (mp3Bitmap != null) {
            exoPlayerView.setMp3Bitmap(mp3Bitmap);
        }

        // After setup the play/pause overlay and the host menu are hidden along with the
        // controller.
        if (exoPlayerView.playpauseLayout.getVisibility() == View.VISIBLE) {
            Utils.setViewVisiblity(exoPlayerView.playpauseLayout, View.GONE);
            Utils.setViewVisiblity(exoPlayerView.getInflateParent(), View.GONE);
            actionBarListner.hideMenu();
            exoPlayerView.hideController();
        }
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // An override such as "m3u8" becomes ".m3u8" and selects HLS; otherwise a segment like
        // "lecture.mpd" selects DASH. Unknown types throw IllegalStateException.
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_SS:
                // Manifest loading uses an unmetered data source while chunks use the metered
                // factory, so only media transfers shape the bandwidth estimate.
                return new SsMediaSource(uri, buildDataSourceFactory(false), new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(false), new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, null);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory,
                        new DefaultExtractorsFactory(), mainHandler, null);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid, String licenseUrl, Map<String, String> keyRequestProperties) throws UnsupportedDrmException {
        // Without framework DRM below API 18, null is returned and the player is built without
        // DRM.
        if (Util.SDK_INT < 18) {
            return null;
        }
        // License requests go over HTTP without the bandwidth meter and carry the optional extra
        // request headers.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false), keyRequestProperties);
        return new StreamingDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler, null);
    }


    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        // Maps the boolean to the shared meter or to null.
        return buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {

        return createDataSourceFactory(getActivity(), userAgent, bandwidthMeter);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    /**
     * http(s) URIs go through the HTTP factory with 8000 ms connect and read timeouts and
     * cross-protocol redirects allowed; other schemes such as local files are handled by
     * DefaultDataSourceFactory.
     */
    public DefaultDataSourceFactory createDataSourceFactory(Context context, String userAgent,
                                                            TransferListener<? super DataSource> listener) {
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, listener,
                8000, 8000, true);
        return new DefaultDataSourceFactory(context, listener, httpDataSourceFactory);
    }

    // EvrimexPlaybackControlView.VisibilityListener
    @Override
    public void onVisibilityChange(int visibility) {
        Log.d(TAG, "onVisibilityChange() called with: visibility = [" + visibility + "]");
        // The current overlay state is checked first, so repeated events with the same visibility
        // do not notify the host again.
        if (visibility == View.VISIBLE) {
            if (exoPlayerView.playpauseLayout.getVisibility() == View.GONE) {
                Utils.setViewVisiblity(exoPlayerView.playpauseLayout, View.VISIBLE);
                Utils.setViewVisiblity(exoPlayerView.getInflateParent(), View.VISIBLE);
                exoPlayerView.getInflateParent().bringToFront();
                actionBarListner.showMenu();
            }
        } else if (visibility == View.GONE) {
            if (exoPlayerView.playpauseLayout.getVisibility() == View.VISIBLE) {
                Utils.setViewVisiblity(exoPlayerView.playpauseLayout, View.GONE);
                Utils.setViewVisiblity(exoPlayerView.getInflateParent(), View.GONE);
                actionBarListner.hideMenu();
            }
        }
    }


    @Override
    public void releasePlayer() {
        if (exoPlayer != null) {
            // Play state and position are captured before release so the next setupExoPlayer can
            // resume.
            shouldAutoPlay = exoPlayer.getPlayWhenReady();
            shouldRestorePosition = false;
            try {
                Timeline timeline = exoPlayer.getCurrentTimeline();
                if (timeline != null) {
                    playerWindow = exoPlayer.getCurrentWindowIndex();
                    Timeline.Window window = timeline.getWindow(playerWindow, new Timeline.Window());
                    // Dynamic (live) windows are not restored; a non-seekable window saves
                    // C.TIME_UNSET so setup seeks to its default position.
                    if (!window.isDynamic) {
                        shouldRestorePosition = true;
                        playerPosition = window.isSeekable ? exoPlayer.getCurrentPosition() : C.TIME_UNSET;
                        // For the intro, the played time is recorded only when playback stopped
                        // before the content end.
                        if (isIntro && playerPosition < getContentLength()) {
                            Utils.videoPlayedTime = (int) playerPosition;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            exoPlayer.release();
            exoPlayer = null;
            trackSelector = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 when no player exists.
        long position = 0;
        if (exoPlayer != null) {
            position = exoPlayer.getCurrentPosition();
        }
        return position;
    }

    @Override
    public long getContentLength() {
        long duration = 0;
        if (exoPlayer != null) {
            // ExoPlayer reports C.TIME_UNSET when the duration is not yet known.
            duration = exoPlayer.getDuration();
        }
        return duration;
    }

    @Override
    public SimpleExoPlayer getPlayer() {
        return exoPlayer;
    }

    @Override
    public EvrimexExoPlayerView getPlayerView() {
        return exoPlayerView;
    }

    /**
     * Both listeners are dereferenced without null checks in event callbacks and setup, so this
     * must be called before the player is built.
     */
    public void setExoListner(ActionBarListner actionlistner, PlayerStateListner stateListner) {
        this.actionBarListner = actionlistner;
        this.playerStateListner = stateListner;
    }

    public void setMp3Bitmap(Bitmap bitmapMp3) {
        // Stored only; it is applied to the view at the next setupExoPlayer.
        mp3Bitmap = bitmapMp3;
    }

    public void setMp3BitmapUpdate(Bitmap bitmapMp3Update) {
        // Applied to the view at once; null is ignored and keeps the previous bitmap.
        if (bitmapMp3Update != null) {
            mp3Bitmap = bitmapMp3Update;
            exoPlayerView.setArtworkFromBitmap(mp3Bitmap);
        }

    }

    public void setRestorePoint(boolean value) {
        // setupExoPlayer overrides this when seekPosition is above 0 or equal to -1.
        shouldRestorePosition = value;
    }

    public void setSeekPosition(int value) {
        seekPosition = value;
    }

    public void isIntroVideo(Boolean saveVideo) {
        // Turns on the played-time recording in releasePlayer.
        isIntro = saveVideo;
    }
}
