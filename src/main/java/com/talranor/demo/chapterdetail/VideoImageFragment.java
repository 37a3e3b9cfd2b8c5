/*
 * Shows a chapter's cover image and, on request, a child player fragment that plays either a local
 * file or a URL, switching the screen between a cover layer and a player layer. onActivityCreated
 * reads the chapter from the arguments, sorts it into a numeric type code and, when the course
 * settings allow, asks the PlayPauseListener to start it at once; the play button later runs the
 * same kind of dispatch through checkingVideoType. playVideoStart and loadVideo build the player
 * fragment and register this class for its state, menu and previous/next callbacks. While a video
 * plays, a one-second tick passes the position to updateDuration, which adds gamification points
 * to the session for watched minute marks, and the static Utils.pausedTime carries the resume
 * position from one player to the next. Many public methods only switch overlay views for
 * end-of-video and download progress screens.
 */
package com.talranor.demo.chapterdetail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GamificationData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.DonutProgress;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.EvrimexExoPlayerFragment;
import com.talranor.demo.widgets.sparkbutton.SparkButton;
import com.google.gson.Gson;

import evrimex.exoplayer.ActionBarListner;
import evrimex.exoplayer.PlayerStateListner;
import evrimex.exoplayer.PreviousNextClicks;
import evrimex.exoplayer.videotypes.UriVideo;
import evrimex.exoplayer.widget.EvrimexExoPlayerView;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Shows a chapter's cover with a play control, and hosts an EvrimexExoPlayerFragment child for
 * playback. Actions it cannot finish are passed to the PlayPauseListener.
 */
public class VideoImageFragment extends FragmentParent implements View.OnClickListener, DrawerLayout.DrawerListener, PlayerStateListner,
        ActionBarListner, SparkButton.SparkAnimationEndListener, PreviousNextClicks {

    private final String TAG = "VideoImageFragment";
    /**
     * Static, so a single value is shared by every instance of this fragment; onVideoPlay sets it
     * from the player's duration in milliseconds, and onStateEnded reports it as both watched and
     * total time when it is above zero.
     */
    public static int totalDuration;
    private FrameLayout flv_rootLayout;
    private ImageView iv_videoThumbnail;
    private GmTextView ivPlayEnd, iv_videoPlay, tv_playNext, tv_vidLink;
    private FrameLayout exoplayerContainer;
    private String path;
    private ChapterData rowItem;
    private PlayPauseListener mListener;
    /**
     * Becomes true only after a cover bitmap is decoded from disk or delivered by Glide;
     * checkingVideoType forwards a tap on an image chapter to the listener only when it is true,
     * so an unloaded cover cannot be opened.
     */
    private Boolean isThumbnailLoaded = false;
    private CourseData courseData;
    public Boolean isCompleted = false;
    /**
     * Numeric kind of content, set in onActivityCreated and checkingVideoType; it decides which
     * PlayPauseListener method starts playback and whether the rating prompt is counted.
     */
    private int VideoTypeStatic;
    private LocalizationData localizationData;
    private String url;
    private TextView label_current_anim;
    private int videoViewCount;
    /**
     * True only for instances built by the argument constructor; onCreateView empties the
     * arguments bundle when it is false, and onDestroyView sets it back to false.
     */
    private Boolean argumentsSet = false;
    private String rootPath;
    /**
     * Chapter that arrives together with a url; it is put in the arguments only when that url is
     * non-empty, and checkingVideoType copies it into rowItem before dispatching.
     */
    private ChapterData tempRowitem;
    private RelativeLayout rlv_Image, rlv_videoLayout, rlv_bottom_layer, blackTransLayout;

    private static final long CLICK_DURATION = 500;

    private Float x1, x2, y1, y2;
    private Long t1, t2;
    private VideoDetails obj_videoDetails;

    private View rootView;
    private String tempUrl;
    private String shareUrl;
    private GmTextView txt_views;
    private DonutProgress buffering_customProgress;
    private DonutProgress donutProgress;
    private ProgressBar videoProgress;
    /**
     * Segments of the most recent path split; the last element is taken as the file name to look
     * up in the root folder.
     */
    private String[] childs;
    private String pdfrootPath;
    /**
     * Set by OnmanageEndOfVideoEnteredIf; the next showMenu consumes it by leaving the play button
     * hidden once and clearing the flag.
     */
    private Boolean is_endMsg_started = false;
    /**
     * Latest auto-hide task from showOrHideView; each show replaces it, and removeCallbacks in
     * onPause and showOrHideView cancels only the task held here.
     */
    private Runnable runnable;
    /**
     * Gate for the position tick: onVideoPlay clears it, onVideoPause sets it, and runnable2 stops
     * rescheduling itself once it is true.
     */
    private Boolean stopHandler = false;
    /**
     * Runs the overlay auto-hide and the repeated reposts of the position tick; handler2 below
     * only receives the first tick post from onVideoPlay.
     */
    private Handler handler = new Handler();
    private Handler handler2 = new Handler();

    EvrimexExoPlayerFragment playerFragment;
    /**
     * Minute numbers already paid for repeating (type 2) video events, stored as string keys; one
     * key blocks that minute for every type 2 value, and the map lives only as long as this
     * instance.
     */
    private HashMap<String, Boolean> pointsUpdate = new HashMap<String, Boolean>();
    /**
     * Same bookkeeping for one-off (type 3) bonuses, so each bonus minute is paid at most once per
     * instance.
     */
    private HashMap<String, Boolean> bonusPointsUpdate = new HashMap<String, Boolean>();
    private Context context;

    /**
     * Records whether the cover request succeeded; both callbacks return false, so Glide still
     * applies the image, or its error handling, to the target itself.
     */
    private RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, String url1, Target<GlideDrawable> target, boolean b) {
            isThumbnailLoaded = false;
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String url1, Target<GlideDrawable> target, boolean b, boolean b1) {
            isThumbnailLoaded = true;
            Log.e(TAG, "onResourceReady: Image Downloaded" );
            return false;
        }
    };
    private RequestListener<Uri, com.bumptech.glide.load.resource.drawable.GlideDrawable> requestListener1 = new RequestListener<Uri, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, Uri url1, Target<GlideDrawable> target, boolean b) {
            isThumbnailLoaded = false;
            e.printStackTrace();
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, Uri url1, Target<GlideDrawable> target, boolean b, boolean b1) {
            isThumbnailLoaded = true;
            Log.e(TAG, "onResourceReady: Image Downloaded" );
            return false;
        }
    };
    public VideoImageFragment() {

    }

    //Video Type 0 for image and GIF images, 1 for Stream and mp3, 2 for other downloads and Wistia, 3 for Youtube, 4 for Vimeo
    @SuppressLint("ValidFragment")
    public VideoImageFragment(Context context, ChapterData rowItem, int VideoTypeStatic, String url, String shareUrl, ChapterData tempRowitem) {
        // Everything needed later is placed in the arguments bundle and read back in
        // onActivityCreated; only the context is kept in a field, and the Glide calls in this
        // class load through it.
        this.context = context;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putParcelable("rowItem", rowItem);
        bundle.putInt("VideoTypeStatic", VideoTypeStatic);
        bundle.putString("shareUrl", shareUrl);
        // tempRowitem is stored only with a non-empty url, matching the branch in
        // onActivityCreated that reads it; with an empty url the chapter travels as rowItem
        // instead.
        if (!TextUtils.isEmpty(url))
            bundle.putParcelable("temprowItem", tempRowitem);
        argumentsSet = true;
        setArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only binds views and registers for drawer events here; the chapter data is read in
        // onActivityCreated, which depends on these views already being bound.
        rootView = inflater.inflate(R.layout.fragment_video_image, container, false);
        flv_rootLayout = (FrameLayout) rootView.findViewById(R.id.flv_rootLayout);
        // An instance not built by the argument constructor, or one whose view is recreated after
        // onDestroyView, has its bundle emptied here, so onActivityCreated then finds no url and
        // no chapter and sets up neither branch.
        if (!argumentsSet)
            getArguments().clear();
        iv_videoThumbnail = (ImageView) rootView.findViewById(R.id.videoThumbnail);
        iv_videoPlay = (GmTextView) rootView.findViewById(R.id.ic_play);
        donutProgress = (DonutProgress) rootView.findViewById(R.id.donutpb);
        txt_views = (GmTextView) rootView.findViewById(R.id.txt_views);
        buffering_customProgress = (DonutProgress) rootView.findViewById(R.id.buffering_customProgress);
        tv_vidLink = (GmTextView) rootView.findViewById(R.id.tv_vidLink);
        ivPlayEnd = (GmTextView) rootView.findViewById(R.id.ivPlayEnd);
        tv_playNext = (GmTextView) rootView.findViewById(R.id.tv_playNext);
        rlv_Image = (RelativeLayout) rootView.findViewById(R.id.rlv_Image);
        rlv_videoLayout = (RelativeLayout) rootView.findViewById(R.id.rlv_videoLayout);

        exoplayerContainer = (FrameLayout) rootView.findViewById(R.id.exoplayerContainer);
        videoProgress = (ProgressBar) rootView.findViewById(R.id.videoProgress);
        rlv_bottom_layer = (RelativeLayout) rootView.findViewById(R.id.rlv_bottom_layer);
        blackTransLayout = (RelativeLayout) rootView.findViewById(R.id.blackTransLayout);
        // The drawer is looked up through the parent fragment's activity; any failure, such as
        // having no parent fragment, is printed and skipped, and drawer events then never reach
        // this class.
        try {
            DrawerLayout drawerView1 = (DrawerLayout) getParentFragment().getActivity().findViewById(R.id.drawer_layout);
            drawerView1.addDrawerListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((ByjiBase) getActivity()).removeBackground();


        return rootView;
    }

    /**
     * Counts views in the session only while the count is below three; the call that moves it to
     * exactly 3 posts the rating dialog five seconds later. A stored 2 becomes 3 and the dialog
     * follows; a stored 3 changes nothing, so the dialog comes once. Only codes 1, 3 and 4 call
     * this.
     */
    private void showRatingDialog() {
        videoViewCount = session.getVideoViewCount();

        if (videoViewCount < 3) {
            videoViewCount += 1;
            session.putVideoViewCount(videoViewCount);
            if (session.getVideoViewCount() == 3) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataListDialogView.showRatingDialgo(getActivity(), courseData);
                    }
                }, 5000);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty url selects url mode: rowItem is left null, the share link is blank, the
        // chapter is read as tempRowitem and the download ring is hidden, with no thumbnail
        // caching.
        url = getArguments().getString("url");
        if (!TextUtils.isEmpty(url)) {
            rowItem = null;
            shareUrl = "";
            VideoTypeStatic = getArguments().getInt("VideoTypeStatic");
            tempRowitem = getArguments().getParcelable("temprowItem");
            donutProgress.setVisibility(View.GONE);

        } else {
            // Chapter mode: the cover is loaded from disk or fetched right away, before the type
            // code is recomputed further down.
            rowItem = getArguments().getParcelable("rowItem");
            downloadThumbnailImage();
            VideoTypeStatic = getArguments().getInt("VideoTypeStatic");
            shareUrl = getArguments().getString("shareUrl");
        }
        obj_videoDetails = new VideoDetails();
        // Both course and localization settings are kept in the session as JSON strings and are
        // parsed with Gson on every creation of the activity-level state.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        String localizationDataString = session.getStringValues("localization_data");
        localizationData = ((ByjiBase) getActivity()).getGson().fromJson(localizationDataString, LocalizationData.class);
        if (localizationData.open_next_chapter != null && !localizationData.open_next_chapter.isEmpty()) {
            tv_playNext.setText(localizationData.open_next_chapter);
        }

        initlistner();

        // The whole chapter setup sits in one try, so an exception at any step ends the rest of
        // the setup and only prints the trace.
        if (rowItem != null) {
            try {
                iv_videoThumbnail.setVisibility(View.VISIBLE);
                iv_videoPlay.setVisibility(View.VISIBLE);
                // The view count shows only when the course setting is "1" and the chapter's count
                // is not "0"; the label text is written only when a localized word for views
                // exists.
                if (courseData.general_settings.is_post_view_count_display.equalsIgnoreCase("1")) {
                    if (!rowItem.total_watched.equals("0")) {
                        if (localizationData.views != null && !localizationData.views.isEmpty()) {
                            txt_views.setText(localizationData.views + ": " + rowItem.total_watched);
                        }
                        txt_views.setVisibility(View.VISIBLE);
                    }
                } else
                    txt_views.setVisibility(View.GONE);


                rootPath = FileUtils.getRootFolderPath(getActivity());
                pdfrootPath = FileUtils.getRootFolderPath(getActivity());

                // PDFs are looked up by the last segment of video, other content by the last
                // segment of download_url; path stays empty when no local copy exists, which
                // chooses between download and open actions below.
                if (rowItem.video.endsWith(".pdf")) {
                    childs = rowItem.video.split("/");
                    path = Utils.isFileExist(childs[childs.length - 1], pdfrootPath);
                    donutProgress.setVisibility(View.GONE);
                } else {
                    childs = rowItem.download_url.split("/");
                    path = Utils.isFileExist(childs[childs.length - 1], rootPath);
                }

                iv_videoPlay.setVisibility(View.VISIBLE);
                // Icon rule for Download chapters: with no local file a PDF gets an empty label
                // and other media the play icon; a local PDF gets the view icon and opens at once
                // when auto_open_for_pdf is "1" and chapter help is on.
                if (rowItem.video_type.equals("Download")) {
                    if (TextUtils.isEmpty(path)) {
                        if (rowItem.video.endsWith(".pdf"))
                            iv_videoPlay.setText("");
                        else
                            iv_videoPlay.setText(R.string.icon_video_inner_filled);
                    } else {

                        if (rowItem.video.endsWith(".pdf")) {
                            iv_videoPlay.setText(R.string.icon_view);

                            if (courseData.app_settings.auto_open_for_pdf != null && !courseData.app_settings.auto_open_for_pdf.isEmpty()) {
                                if (courseData.app_settings.auto_open_for_pdf.equals("1")) {
                                    if (session.getChapterHelp())
                                        mListener.showPdf(path);
                                }
                            }
                        } else {
                            iv_videoPlay.setText(R.string.icon_video_inner_filled);
                        }
                    }
                } else {
                    iv_videoPlay.setText(R.string.icon_video_inner_filled);
                }

                // The stored code is replaced here from video_type; for example Download with a
                // non-image file ending in .mp3 gives 1, Download with another non-image file
                // gives 2, and an unknown type falls to 2 like Wistia.
                switch (rowItem.video_type) {
                    case "Stream":
                        VideoTypeStatic = 1;
                        break;
                    case "Download":
                        if (FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video)) {
                            VideoTypeStatic = 0;
                            iv_videoPlay.setText(getString(R.string.icon_view));
                        } else if (rowItem.video.endsWith(".mp3")) {
                            VideoTypeStatic = 1;
                        } else {
                            VideoTypeStatic = 2;
                        }
                        break;
                    case "Youtube":
                        VideoTypeStatic = 3;
                        break;
                    case "Vimeo":
                        VideoTypeStatic = 4;
                        break;
                    case "Wistia":
                        VideoTypeStatic = 2;
                        break;
                    default:
                        VideoTypeStatic = 2;
                        break;
                }

                // An image or GIF file name wins over whatever video_type said: code 0 and the
                // view icon.
                if (FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video)) {
                    VideoTypeStatic = 0;
                    iv_videoPlay.setText(getString(R.string.icon_view));
                }

                // For the same image case the download ring is hidden, and when
                // auto_open_for_upload_by_url is "1" and chapter help is on, the listener opens it
                // at once.
                if (FileUtils.isFileGIFImage(rowItem.video) || FileUtils.isFileImage(rowItem.video)) {
                    donutProgress.setVisibility(View.GONE);
                    VideoTypeStatic = 0;
                    if (courseData.app_settings.auto_open_for_upload_by_url != null && !courseData.app_settings.auto_open_for_upload_by_url.isEmpty()) {
                        if (courseData.app_settings.auto_open_for_upload_by_url.equals("1")) {
                            if (session.getChapterHelp())
                                mListener.autoPlayForChapterByUrl();
                        }
                    }
                }


                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                display.getMetrics(dm);

                // Width is the screen width in density-independent units and height keeps a 1242
                // by 831 frame with integer division; 1080 px at density 3.0 gives width 360 and
                // height 360 * 831 / 1242 = 240.
                int width = Math.round(dm.widthPixels / dm.density);
                int height = (width * 831) / 1242;
                Log.e("values are", height + "/" + width);
                Glide.with(context)
                        .load(rowItem.cover)
                        .placeholder(R.drawable.property_place_holder)
                        .listener(requestListener)
                        .override(width, height)
                        .into(iv_videoThumbnail);

                // Autoplay for each code needs a non-empty autoplay_for_chapter equal to "1" and
                // chapter help on in the session; code 1 compares the trimmed value, the other
                // codes the raw one.
                if (VideoTypeStatic == 1) {
                    iv_videoThumbnail.setVisibility(View.VISIBLE);
                    iv_videoPlay.setVisibility(View.VISIBLE);
                    iv_videoPlay.setText(R.string.icon_video_inner_filled);
                    if (courseData.app_settings.autoplay_for_chapter != null && !courseData.app_settings.autoplay_for_chapter.isEmpty()) {
                        if (session.getChapterHelp())
                            if (courseData.app_settings.autoplay_for_chapter.trim().equals("1")) {
                                mListener.isType1_Autoplay(path);
                            }
                    }
                    showRatingDialog();
                } else if (VideoTypeStatic == 2) {
                    iv_videoThumbnail.setVisibility(View.VISIBLE);
                    iv_videoPlay.setVisibility(View.VISIBLE);
                    iv_videoPlay.setEnabled(true);
                    // Code 2 without a local file: a PDF only reports isType2, other media may
                    // stream at once; with a local file a PDF just gets the view icon and other
                    // media may autoplay from path.
                    if (TextUtils.isEmpty(path)) {
                        if (rowItem.video.endsWith(".pdf") || rowItem.video.endsWith(".PDF")) {
                            iv_videoPlay.setText("");
                            mListener.isType2();
                        } else {
                            if (courseData.app_settings.autoplay_for_chapter != null && !courseData.app_settings.autoplay_for_chapter.isEmpty()) {

                                if (session.getChapterHelp()) {
                                    if (courseData.app_settings.autoplay_for_chapter.equals("1")) {
                                        mListener.isType2_emptypath_Autoplay();
                                    }
                                }
                            }
                        }
                    } else {
                        if (rowItem.video.endsWith(".pdf")) {
                            iv_videoPlay.setText(R.string.icon_view);
                        } else {
                            if (courseData.app_settings.autoplay_for_chapter != null && !courseData.app_settings.autoplay_for_chapter.isEmpty()) {

                                if (session.getChapterHelp()) {
                                    if (courseData.app_settings.autoplay_for_chapter.equals("1")) {
                                        iv_videoPlay.setText(R.string.icon_video_inner_filled);

                                        mListener.isType2_Autoplay(path);
                                    }
                                }
                            }
                        }
                    }
                } else if (VideoTypeStatic == 3) {
                    // Like code 1, the Youtube and Vimeo branches count a view for the rating
                    // prompt before showing the cover with the play icon; code 2 never counts one.
                    if (rowItem.video_type.equalsIgnoreCase("Youtube")) {

                        showRatingDialog();

                        iv_videoThumbnail.setVisibility(View.VISIBLE);
                        iv_videoPlay.setVisibility(View.VISIBLE);
                        iv_videoPlay.setText(R.string.icon_video_inner_filled);
                        if (courseData.app_settings.autoplay_for_chapter != null && !courseData.app_settings.autoplay_for_chapter.isEmpty()) {

                            if (session.getChapterHelp()) {
                                if (courseData.app_settings.autoplay_for_chapter.equals("1")) {
                                    mListener.isType3_Autoplay();
                                }
                            }
                        }
                    }
                } else if (VideoTypeStatic == 4) {

                    if (rowItem.video_type.equalsIgnoreCase("Vimeo")) {

                        showRatingDialog();

                        iv_videoThumbnail.setVisibility(View.VISIBLE);
                        iv_videoPlay.setVisibility(View.VISIBLE);
                        iv_videoPlay.setText(R.string.icon_video_inner_filled);
                        if (courseData.app_settings.autoplay_for_chapter != null && !courseData.app_settings.autoplay_for_chapter.isEmpty()) {

                            if (session.getChapterHelp()) {
                                if (courseData.app_settings.autoplay_for_chapter.equals("1")) {
                                    mListener.isType4_Autoplay();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (tempRowitem != null) {
            // Url mode only sizes the cover and shows the view count here; no type code or
            // autoplay is derived, because checkingVideoType later forces code 3.
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);

            int width = Math.round(dm.widthPixels / dm.density);
            int height = (width * 831) / 1242;

            Glide.with(context)
                    .load(tempRowitem.cover)
                    .placeholder(R.drawable.property_place_holder)
                    .listener(requestListener)
                    .override(width, height)
                    .into(iv_videoThumbnail);
            if (courseData.general_settings.is_post_view_count_display.equalsIgnoreCase("1")) {
                if (!tempRowitem.total_watched.equals("0")) {
                    if (localizationData.views != null && !localizationData.views.isEmpty()) {
                        txt_views.setText(localizationData.views + ": " + tempRowitem.total_watched);
                    }
                    txt_views.setVisibility(View.VISIBLE);
                }
            } else
                txt_views.setVisibility(View.GONE);

        }

        // A tap on the cover toggles the overlay rather than starting playback; playback starts
        // from the play button through onClick.
        iv_videoPlay.setVisibility(View.VISIBLE);
        iv_videoThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showOrHideView();

            }
        });


    }

    /**
     * The bottom layer's visibility is the toggle state. Showing dims the cover, shows the toolbar
     * in portrait and schedules all of it to hide after five seconds; hiding cancels that schedule
     * and hides at once. The play button stays hidden while the download bar shows, and for images
     * in landscape or Download chapters with a GIF cover.
     */
    private void showOrHideView() {
        if (rlv_bottom_layer.getVisibility() == View.GONE) {
            blackTransLayout.setVisibility(View.VISIBLE);
            if (videoProgress.getVisibility() != View.VISIBLE) {
                iv_videoPlay.setVisibility(View.VISIBLE);
            }
            if (getActivity().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                ((ByjiBase) getActivity()).showToolbar();
            } else if (getActivity().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                if (rowItem != null && FileUtils.isFileImage(rowItem.video)) {
                    iv_videoPlay.setVisibility(View.GONE);
                }
            }
            if (rowItem != null) {
                if (rowItem.video_type != null) {
                    if (rowItem.video_type.equals("Download")) {
                        if (FileUtils.isFileGIFImage(rowItem.cover))
                            iv_videoPlay.setVisibility(View.GONE);
                    }
                }
            }
            rlv_bottom_layer.setVisibility(View.VISIBLE);
            // A new hide task is built on each show; the try covers the case where the fragment
            // has lost its activity before the task runs, since getActivity would then be null.
            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        iv_videoPlay.setVisibility(View.GONE);
                        rlv_bottom_layer.setVisibility(View.GONE);
                        blackTransLayout.setVisibility(View.GONE);
                        ((ByjiBase) getActivity()).hideToolbar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            };
            handler.postDelayed(runnable, 5 * 1000);
        } else {
            blackTransLayout.setVisibility(View.GONE);
            handler.removeCallbacks(runnable);
            rlv_bottom_layer.setVisibility(View.GONE);
            iv_videoPlay.setVisibility(View.GONE);
            ((ByjiBase) getActivity()).hideToolbar();
        }
    }

    private void downloadThumbnailImage() {

        if (rowItem != null && rowItem.cover != null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);

            // Same size rule as in onActivityCreated, kept final so the Glide callback below can
            // decode the saved file at that size.
            final int width = Math.round(dm.widthPixels / dm.density);
            final int height = (width * 831) / 1242;
            rootPath = FileUtils.getRootFolderPath(getActivity());
            String[] childs = rowItem.cover.split("/");
            // A cached cover under the URL's last segment is decoded sampled down to the thumbnail
            // size and marks the cover loaded without any network request.
            final String strPath = FileUtils.isFileExist(childs[childs.length - 1], rootPath);
            if (strPath != null && !TextUtils.isEmpty(strPath)) {
                iv_videoThumbnail.setImageBitmap(Utils.decodeSampledBitmapFromResource(strPath, width, height));
                isThumbnailLoaded = true;
            } else {

                try {

                    // Without a cached file Glide fetches the bitmap and shows it; the target then
                    // saves it under the same file name so the next load takes the cached path
                    // above.
                    Glide.with(context)
                            .load(rowItem.cover)
                            .asBitmap()
                            .listener(new RequestListener<String, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, String url, Target<Bitmap> target, boolean b) {
                                    isThumbnailLoaded = false;
                                    e.printStackTrace();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, String url, Target<Bitmap> target, boolean b, boolean b1) {
                                    isThumbnailLoaded = true;
                                    Log.e(TAG, "onResourceReady: Image Downloaded" );
                                    return false;
                                }
                            })
                            .into(new BitmapImageViewTarget(iv_videoThumbnail) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    super.onResourceReady(resource, glideAnimation);
                                    //add code for saving bitmap to storage
                                    Utils.saveImgFile(resource, rootPath, childs[childs.length - 1]);
                                    // The saved file is read back and decoded at thumbnail size,
                                    // replacing the full bitmap Glide just set; if nothing was
                                    // saved the Glide bitmap stays.
                                    String isFileExist = Utils.isFileExist(childs[childs.length - 1], rootPath);
                                    if (!TextUtils.isEmpty(isFileExist)) {
                                        iv_videoThumbnail.setImageBitmap(Utils.decodeSampledBitmapFromResource(isFileExist, width, height));
                                    }
                                }
                            });
                    if (iv_videoThumbnail != null) {
                        if (rowItem.video.endsWith(".mp3")) {

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Actions handed to the host: starting playback for each type code, opening PDFs or images,
     * chapter navigation, downloads, and forwarding player and drawer events. It should be set
     * before onActivityCreated, because the autoplay calls there run inside the setup try and a
     * null listener ends that setup early.
     */
    public interface PlayPauseListener {


        void iv_downloadClicked();

        void iv_ShareClick();

        void isType1_Autoplay(String path);

        void isType2();

        void isType2_emptypath_Autoplay();

        void isType2_Autoplay(String path);

        void iv_videoThumbnailClicked();

        void ivPlayEndClicked();

        void onNextChapterClicked();

        void onPreviousChapterClicked();

        void isType3_Autoplay();

        void isType4_Autoplay();

        boolean getPreIconIsVisible();

        boolean getNextIconIsVisible();

        void iv_attachmentClicked();

        void showPdf(String path);

        void iv_QuizClicked();

        void iv_attachClicked();

        void onVideoPlay();

        void onVideoPause();

        void onVideoError();

        void onVideoComplete();

        void onDrawerOpened(View drawerView);

        void autoPlayForChapterByUrl();
    }

    public void setPlayPauseListener(PlayPauseListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The play button hides the dimming layer and runs the type dispatch. ivPlayEnd disables
     * itself before notifying, so further taps do nothing until setIvPlayEndEnable turns it back
     * on.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ic_play:
                    blackTransLayout.setVisibility(View.GONE);
                    ((ByjiBase) getActivity()).removeScrollBehaviour();
                    checkingVideoType();
                    break;

                case R.id.iv_download:
                    mListener.iv_downloadClicked();
                    break;

                case R.id.ivPlayEnd:
                    ivPlayEnd.setEnabled(false);
                    mListener.ivPlayEndClicked();
                    break;

                case R.id.imgNext:
                    mListener.onNextChapterClicked();
                    break;

                case R.id.imgPre:
                    mListener.onPreviousChapterClicked();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Cancels a pending auto-hide and, only in url mode where rowItem is null, pauses a playing
     * player and refreshes its button; pauseVideo handles chapter mode.
     */
    @Override
    public void onPause() {
        handler.removeCallbacks(runnable);
        if (rowItem == null) {

            if (playerFragment != null && playerFragment.getPlayer() != null) {
                if (playerFragment.getPlayer().getPlayWhenReady()) {
                    playerFragment.getPlayer().setPlayWhenReady(false);
                    if (playerFragment.getPlayerView() != null) {
                        playerFragment.getPlayerView().updatePlayPauseButton();
                    }
                }
            }
        }

        super.onPause();
    }

    /**
     * The drawer opening is forwarded to the listener first, then playback pauses.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        mListener.onDrawerOpened(drawerView);
        pauseVideo();
    }

    /**
     * Pauses only in chapter mode and never for Youtube chapters, and only when the player is set
     * to play; the button refresh keeps its icon in step with the new state.
     */
    public void pauseVideo() {
        if (rowItem != null) {
            if (!rowItem.video_type.equals("Youtube")) {
                if (playerFragment != null && playerFragment.getPlayer() != null) {
                    if (playerFragment.getPlayer().getPlayWhenReady()) {
                        playerFragment.getPlayer().setPlayWhenReady(false);
                        if (playerFragment.getPlayerView() != null) {
                            playerFragment.getPlayerView().updatePlayPauseButton();
                        }
                    }
                }
            }
        }
    }

    private boolean isDrawerOpen() {
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        return drawerLayout.isDrawerOpen(Gravity.END);
    }

    /**
     * Player callback for showing the controls: it mirrors the show half of showOrHideView without
     * the timer and hides the watermark while the controls are up.
     */
    @Override
    public void showMenu() {
        if (rlv_bottom_layer.getVisibility() == View.GONE) {
            rlv_bottom_layer.setVisibility(View.VISIBLE);
            if (!is_endMsg_started) {
                iv_videoPlay.setVisibility(View.VISIBLE);
            } else {
                is_endMsg_started = false;
            }
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((ByjiBase) getActivity()).showToolbar();
            }
            if (playerFragment != null) {
                playerFragment.water_mark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When the controls hide, the watermark comes back except for Wistia, Vimeo or audio playback,
     * where it stays hidden.
     */
    @Override
    public void hideMenu() {
        if (rlv_bottom_layer.getVisibility() == View.VISIBLE) {
            rlv_bottom_layer.setVisibility(View.GONE);
            iv_videoPlay.setVisibility(View.GONE);
            ((ByjiBase) getActivity()).hideToolbar();
            if (playerFragment != null && rowItem != null && rowItem.video_type != null && !rowItem.video_type.isEmpty()) {
                if (rowItem.video_type.equals("Wistia") || rowItem.video_type.equals("Vimeo") || playerFragment.getIsMp3()) {
                    playerFragment.water_mark.setVisibility(View.GONE);
                } else {
                    playerFragment.showWaterMark();
                }
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onStateEnded() {


        iv_videoPlay.setVisibility(View.VISIBLE);
        if (playerFragment != null) {


            if (InternetUtils.isConnected(getActivity())) {
                // Watched time is reported only with a network connection and a positive duration,
                // passing totalDuration as both the watched and the total value.
                if (totalDuration > 0) {
                    obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, "" + totalDuration, "" + totalDuration);
                }
            }
            // Clearing the shared resume position and the chapter's saved seconds makes the next
            // playVideoStart or loadVideo start at zero and lets updateDuration count minutes from
            // the first one again.
            Utils.pausedTime = 0;
            rowItem.last_watched_duration = "0";
            isCompleted = true;
            rlv_videoLayout.setVisibility(View.GONE);
            exoplayerContainer.setVisibility(View.GONE);
            // The player is released and the reference dropped before the call below, so that
            // method takes no player branch. The play button was already made visible above.
            playerFragment.releasePlayer();
            playerFragment = null;

            setUpEveryThingWithShowImageView();
            mListener.onVideoComplete();
        }
    }

    @Override
    public void onStateIdle() {

    }

    @Override
    public void onStateReady() {

    }

    @Override
    public void onStateBuffering() {
        // Buffering is where the new controller first gets the view count, watermark and seek bar
        // rules; the points label is hidden until updateDuration shows it.
        showViews();
        if (playerFragment != null && playerFragment.getPlayerView() != null) {
            label_current_anim = playerFragment.getPointsInfo();
            label_current_anim.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the watermark and controller settings for whichever chapter is set, rowItem first;
     * every failure, including a colour string that cannot be parsed in showSeekbar, is caught and
     * printed here.
     */
    public void showViews() {
        try {
            if (rowItem != null) {
                if (playerFragment != null) {
                    if (rowItem.video_type.equals("Wistia") || rowItem.video_type.equals("Vimeo") || playerFragment.getIsMp3()) {
                        playerFragment.water_mark.setVisibility(View.GONE);
                    } else {
                        playerFragment.showWaterMark();
                    }
                }

                if (playerFragment != null && playerFragment.getPlayerView().getController() != null) {
                    if (localizationData.views != null && !localizationData.views.isEmpty()) {
                        playerFragment.getPlayerView().getController().setInfoLabelText(localizationData.views + ":" + " " + rowItem.total_watched);
                    }

                    if (courseData.general_settings.is_post_view_count_display.equalsIgnoreCase("1")) {
                        if (!rowItem.total_watched.equals("0"))
                            playerFragment.getPlayerView().getController().getInfoLabel().setVisibility(View.VISIBLE);
                    } else
                        playerFragment.getPlayerView().getController().getInfoLabel().setVisibility(View.GONE);

                    showSeekbar();

                }
            } else {
                if (tempRowitem != null) {
                    if (playerFragment != null) {
                        if (tempRowitem.video_type.equals("Wistia") || tempRowitem.video_type.equals("Vimeo") || playerFragment.getIsMp3()) {
                            playerFragment.water_mark.setVisibility(View.GONE);
                        } else {
                            playerFragment.showWaterMark();
                        }
                    }

                    if (playerFragment != null && playerFragment.getPlayerView().getController() != null) {
                        if (localizationData.views != null && !localizationData.views.isEmpty()) {
                            playerFragment.getPlayerView().getController().setInfoLabelText(localizationData.views + ":" + " " + rowItem.total_watched);
                        }

                        if (courseData.general_settings.is_post_view_count_display.equalsIgnoreCase("1")) {
                            if (!rowItem.total_watched.equals("0"))
                                playerFragment.getPlayerView().getController().getInfoLabel().setVisibility(View.VISIBLE);
                        } else
                            playerFragment.getPlayerView().getController().getInfoLabel().setVisibility(View.GONE);

                        showSeekbar();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSeekbar() {
        if (rowItem.hide_av_duration != null && rowItem.hide_seek_bar != null) {

            // Both flags "1" makes the position, duration and seek bar INVISIBLE, keeping their
            // space; "1","0" removes only the two labels; "0","1" keeps the labels and hides the
            // bar; any other pair, or a null flag, shows all three.
            if (rowItem.hide_av_duration.equals("1") && rowItem.hide_seek_bar.equals("1")) {
                playerFragment.getPlayerView().getController().getPositionLabel().setVisibility(View.INVISIBLE);
                playerFragment.getPlayerView().getController().getDurationLabel().setVisibility(View.INVISIBLE);
                playerFragment.getPlayerView().getController().getSeekBar().setVisibility(View.INVISIBLE);
            } else if (rowItem.hide_av_duration.equals("1") && rowItem.hide_seek_bar.equals("0")) {
                playerFragment.getPlayerView().getController().getPositionLabel().setVisibility(View.GONE);
                playerFragment.getPlayerView().getController().getDurationLabel().setVisibility(View.GONE);
                playerFragment.getPlayerView().getController().getSeekBar().setVisibility(View.VISIBLE);
            } else if (rowItem.hide_av_duration.equals("0") && rowItem.hide_seek_bar.equals("1")) {
                playerFragment.getPlayerView().getController().getPositionLabel().setVisibility(View.VISIBLE);
                playerFragment.getPlayerView().getController().getDurationLabel().setVisibility(View.VISIBLE);
                playerFragment.getPlayerView().getController().getSeekBar().setVisibility(View.INVISIBLE);
            } else {
                playerFragment.getPlayerView().getController().getPositionLabel().setVisibility(View.VISIBLE);
                playerFragment.getPlayerView().getController().getDurationLabel().setVisibility(View.VISIBLE);
                playerFragment.getPlayerView().getController().getSeekBar().setVisibility(View.VISIBLE);
            }

        } else {
            playerFragment.getPlayerView().getController().getPositionLabel().setVisibility(View.VISIBLE);
            playerFragment.getPlayerView().getController().getDurationLabel().setVisibility(View.VISIBLE);
            playerFragment.getPlayerView().getController().getSeekBar().setVisibility(View.VISIBLE);
        }
        // The thumb takes the theme's icon colour while the track is tinted white;
        // Color.parseColor throws on an unparsable value, which ends up in the catch of showViews.
        playerFragment.getPlayerView().getController().getSeekBar().getThumb().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_ATOP);

        playerFragment.getPlayerView().getController().getSeekBar().getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // Previous/next icons appear only when the course setting is "1", Utils.isSequence is 0
        // and the listener reports at least one of them visible; this class then receives their
        // clicks.
        if (courseData.general_settings.is_next_previous_navigation_button != null
                && courseData.general_settings.is_next_previous_navigation_button.equals("1") && Utils.isSequence == 0) {
            boolean isPrevVisible = mListener.getPreIconIsVisible();
            boolean isNextVisible = mListener.getNextIconIsVisible();
            if (isPrevVisible || isNextVisible) {
                playerFragment.getPlayerView().setUpPreNextIcons(isPrevVisible, isNextVisible, this);
            }
        }
    }

    @Override
    public void onVideoPlay() {

        stopHandler = false;
        // Starts the one-second points tick.
        handler2.post(runnable2);
        flv_rootLayout.setKeepScreenOn(true);
        if (playerFragment != null && playerFragment.getPlayer() != null) {
            // Duration and position are read in milliseconds and narrowed to int; a position past
            // the duration resets the shared resume point to 0.
            totalDuration = (int) (playerFragment.getPlayer().getDuration());

            Utils.pausedTime = (int) (playerFragment.getPlayer().getCurrentPosition());

            if (Utils.pausedTime > totalDuration) {
                Utils.pausedTime = 0;
            }
        }

        // Switches from the cover layer to the player layer.
        rlv_videoLayout.setVisibility(View.VISIBLE);
        exoplayerContainer.setVisibility(View.VISIBLE);
        rlv_Image.setVisibility(View.GONE);

        //Mixpannel
        JSONObject params = new JSONObject();
        // A failing put is printed and the event is still tracked with whichever fields were added
        // before it.
        try {
            params.put("Device_os", "android");
            params.put("Device_key", UserData.getDeviceKey(getActivity()));
            params.put("user_access_token", session.getUserAccessToken());
            params.put("chapter_video_id", rowItem.chapter_video_id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        mixpanel.track("Detail-Video-Watches", params);

        mListener.onVideoPlay();
    }


    @Override
    public void onVideoPause() {

        stopHandler = true;
        handler2.removeCallbacks(runnable2);

        flv_rootLayout.setKeepScreenOn(false);
        if (playerFragment != null && playerFragment.getPlayer() != null) {
            // A reported position of 0, or one equal to the stored value, leaves pausedTime
            // unchanged, so a 0 never overwrites a saved resume point.
            if (playerFragment.getPlayer().getCurrentPosition() != 0) {
                if (playerFragment.getPlayer().getCurrentPosition() != Utils.pausedTime)
                    Utils.pausedTime = (int) (playerFragment.getPlayer().getCurrentPosition());
            }
        }

        //Mixpannel
        JSONObject params = new JSONObject();

        try {
            params.put("Device_os", "android");
            params.put("Device_key", UserData.getDeviceKey(getActivity()));
            params.put("user_access_token", session.getUserAccessToken());
            params.put("chapter_video_id", rowItem.chapter_video_id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        mixpanel.track("Detail-Video-Paused", params);

        mListener.onVideoPause();

    }

    // Checks the playback position every second while playing, for gamification points
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            // The loop ends when stopHandler is true or playerFragment is null at a tick;
            // otherwise it passes the position on and reposts itself on handler one second later.
            if (!stopHandler) {
                if (playerFragment != null) {
                    updateDuration(playerFragment.getCurrentPosition());
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    @Override
    public void onVideoError() {
        // Lets the screen sleep again before passing the error on to the listener.
        flv_rootLayout.setKeepScreenOn(false);

        mListener.onVideoError();

    }

    @Override
    public void onStop() {
        super.onStop();
        flv_rootLayout.setKeepScreenOn(false);
    }

    /**
     * Pays points only while the position is past the saved resume second, the chapter is not at
     * "100" percent and gamification is "Y". For each VIDEOWATCHED event a value's minutes is its
     * interval. Example: saved 90 s gives first minute 2; at 310000 ms the minute is 5, so a type
     * 2 interval of 2 pays at minutes 2 and 4, and a type 3 interval of 5 pays at 5.
     */
    public void updateDuration(long currentPosition) {
        if (rowItem == null) {
            return;
        }

        if (Integer.parseInt(rowItem.last_watched_duration) < TimeUnit.MILLISECONDS.toSeconds(currentPosition) && !rowItem.watched_percentage.equalsIgnoreCase("100")) {
            if (gamificationData != null && gamificationData.data.gamification_enabled.equalsIgnoreCase("Y")) {

                // Minutes are truncated, so 125400 ms gives 2. Minute marks are counted from the
                // first minute after the saved resume point up to this value on every tick.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(currentPosition);
                int firstMinute = (int) TimeUnit.SECONDS.toMinutes(Integer.parseInt(rowItem.last_watched_duration)) + 1;
                for (GamificationData.Events events : gamificationData.data.events) {
                    if (events.event_code.contains("VIDEOWATCHED")) {
                        for (GamificationData.Event_value event_value : events.event_value) {
                            int videoCount = event_value.minutes;

                            // A zero interval would divide by zero in the modulo below; it ends
                            // the scan of this event's remaining values.
                            if (videoCount == 0)
                                break;
                            // Without a player or its points label nothing is paid on this tick;
                            // the minute stays unpaid and is tried again on the next one.
                            if (playerFragment != null && playerFragment.getPointsInfo() != null) {
                                label_current_anim = playerFragment.getPointsInfo();
                                if (events.event_type == 2) {
                                    for (int i = firstMinute; i <= minutes; i++) {
                                        // Each paid minute adds the value's points to the running
                                        // session total and shows "+points" through
                                        // pointAnimation; the pointsUpdate key stops the same
                                        // minute paying again on later ticks.
                                        if (i % videoCount == 0 && !pointsUpdate.containsKey(String.valueOf(i)) && Integer.parseInt(rowItem.last_watched_duration) <= TimeUnit.MILLISECONDS.toSeconds(currentPosition)) {
                                            int current_point = session.getGamificationPoint();
                                            current_point = current_point + (event_value.points);
                                            session.setGamificationPoints(current_point);

                                            pointsUpdate.put(String.valueOf(i), true);
                                            label_current_anim.setText(String.valueOf("+" + event_value.points));
                                            pointAnimation();

                                        }
                                    }
                                } else if (events.event_type == 3) {
                                    for (int i = firstMinute; i <= minutes; i++) {
                                        // A bonus needs a positive minute exactly equal to the
                                        // interval, so it is paid at most once, and only when that
                                        // minute lies after the resume point.
                                        if (i > 0 && i == videoCount && !bonusPointsUpdate.containsKey(String.valueOf(i)) && Integer.parseInt(rowItem.last_watched_duration) <= TimeUnit.MILLISECONDS.toSeconds(currentPosition)) {
                                            int current_point = session.getGamificationPoint();
                                            current_point = current_point + (event_value.points);
                                            session.setGamificationPoints(current_point);

                                            bonusPointsUpdate.put(String.valueOf(i), true);
                                            label_current_anim.setText(String.valueOf("+" + event_value.points));
                                            pointAnimation();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set only in loadVideo; until then it is null and updateDuration pays nothing.
     */
    private GamificationData gamificationData;

    /**
     * Previous and next taps from the player's own icons take the same route as the chapter
     * navigation buttons.
     */
    @Override
    public void onPreviousClicked() {
        mListener.onPreviousChapterClicked();
    }

    @Override
    public void onNextClicked() {
        mListener.onNextChapterClicked();
    }

    @Override
    public void sparkAnimationStarted(TextView textView) {

    }

    @Override
    public void sparkAnimationCompleted() {

    }

    private void checkingVideoType() {

        try {
            // In url mode the chapter from the arguments becomes rowItem and the code is forced to
            // 3, so after the image check only a Youtube type starts anything.
            if (tempRowitem != null) {
                rowItem = tempRowitem;
                VideoTypeStatic = 3;

            }

            if (rowItem.video.endsWith(".pdf")) {
                childs = rowItem.video.split("/");

                path = Utils.isFileExist(childs[childs.length - 1], pdfrootPath);
                donutProgress.setVisibility(View.GONE);
            } else {
                // Youtube chapters have no download file to look up, so path keeps whatever value
                // it already had.
                if (!TextUtils.equals(rowItem.video_type, "Youtube")) {
                    childs = rowItem.download_url.split("/");

                    path = Utils.isFileExist(childs[childs.length - 1], rootPath);
                }
            }

            // An image opens only outside landscape and only once its cover has loaded; a tap in
            // landscape does nothing.
            if (FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video)) {

                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

                    if (isThumbnailLoaded)
                        mListener.iv_videoThumbnailClicked();

                }
            } else if (VideoTypeStatic == 1) {

                iv_videoThumbnail.setVisibility(View.VISIBLE);
                iv_videoPlay.setVisibility(View.VISIBLE);
                iv_videoPlay.setText(R.string.icon_video_inner_filled);
                mListener.isType1_Autoplay(path);
            } else if (VideoTypeStatic == 2) {

                iv_videoThumbnail.setVisibility(View.VISIBLE);
                iv_videoPlay.setVisibility(View.VISIBLE);
                iv_videoPlay.setEnabled(true);
                // A missing PDF shows the download icon and disables the button while the listener
                // handles isType2; a local PDF opens at once, and other media stream or play from
                // path.
                if (TextUtils.isEmpty(path)) {
                    if (rowItem.video.endsWith(".pdf") || rowItem.video.endsWith(".PDF")) {
                        iv_videoPlay.setText(R.string.icon_download);
                        iv_videoPlay.setEnabled(false);
                        mListener.isType2();
                    } else {
                        mListener.isType2_emptypath_Autoplay();
                    }
                } else {
                    if (rowItem.video.endsWith(".pdf")) {
                        iv_videoPlay.setEnabled(true);
                        iv_videoPlay.setText(R.string.icon_view);

                        //PDF Open
                        mListener.showPdf(path);
                    } else {
                        iv_videoPlay.setText(R.string.icon_video_inner_filled);
                        mListener.isType2_Autoplay(path);
                    }
                }
            } else if (VideoTypeStatic == 3) {
                if (rowItem.video_type.equalsIgnoreCase("Youtube")) {
                    iv_videoThumbnail.setVisibility(View.VISIBLE);
                    iv_videoPlay.setVisibility(View.VISIBLE);
                    iv_videoPlay.setText(R.string.icon_video_inner_filled);

                    mListener.isType3_Autoplay();
                }
            } else if (VideoTypeStatic == 4) {
                if (rowItem.video_type.equalsIgnoreCase("Vimeo")) {
                    iv_videoThumbnail.setVisibility(View.VISIBLE);
                    iv_videoPlay.setVisibility(View.VISIBLE);
                    iv_videoPlay.setText(R.string.icon_video_inner_filled);

                    mListener.isType4_Autoplay();
                }
            } else {
                // Any remaining code opens the content only for an image file whose cover has
                // loaded.
                if (FileUtils.isFileImage(rowItem.video)) {
                    if (isThumbnailLoaded)
                        mListener.iv_videoThumbnailClicked();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the count in both the cover label and the player's info label; with the setting
     * off only the cover label is hidden, while the player label still receives the new text.
     */
    public void updateViewsCount(int total_watched) {
        if (courseData.general_settings.is_post_view_count_display.equalsIgnoreCase("1")) {
            if (txt_views != null) {
                txt_views.setText(localizationData.views + ": " + total_watched);
            }
        } else
            txt_views.setVisibility(View.GONE);

        if (playerFragment != null)
            playerFragment.getPlayerView().getController().setInfoLabelText(localizationData.views + ":" + " " + total_watched);
    }

    private void initlistner() {
        // Only these two views send their clicks to onClick from this class.
        ivPlayEnd.setOnClickListener(this);
        iv_videoPlay.setOnClickListener(this);

    }


    /**
     * Plays the local file at path in a new child player. The cover is cached first, the previous
     * player is released, the resume point is applied, audio artwork is chosen, and the player
     * fragment replaces whatever sat in the container.
     */
    public void playVideoStart() {
        rlv_videoLayout = (RelativeLayout) rootView.findViewById(R.id.rlv_videoLayout);
        rlv_videoLayout.setVisibility(View.VISIBLE);
        rootPath = FileUtils.getRootFolderPath(getActivity());

        String[] childs = rowItem.cover.split("/");
        String strPath = FileUtils.isFileExist(childs[childs.length - 1], rootPath);
        // A missing cover is downloaded now so that a later audio play can use the cached file.
        if (TextUtils.isEmpty(strPath)) {
            Utils.downloadImageOnlyGlide(getActivity(), rowItem.cover, rootPath, childs[childs.length - 1]);
        }


        // path must name an existing local file here; onActivityCreated and checkingVideoType set
        // it from the root folder lookup.
        Uri uri = Uri.fromFile(new File(path));

        UriVideo video = new UriVideo("", null, null, null, true, uri.toString(), "");

        // The old player is released before its reference is replaced, so it stops holding
        // playback resources.
        if (playerFragment != null) {
            playerFragment.releasePlayer();
        }

        // last_watched_duration is in seconds and pausedTime in milliseconds, so "45" becomes
        // 45000; a zero keeps whatever pausedTime already holds, which may come from an earlier
        // player because the field is static.
        if (Integer.parseInt(rowItem.last_watched_duration) != 0)
            Utils.pausedTime = Integer.parseInt(rowItem.last_watched_duration) * 1000;

        playerFragment = new EvrimexExoPlayerFragment();
        playerFragment.setArguments(video.buildBundle(getActivity()));
        playerFragment.setExoListner(this, this);

        if (Utils.pausedTime != 0)
            playerFragment.setSeekPosition(Utils.pausedTime);

        // Audio mode (mp3, or Wistia with media_ext_type "Audio") shows the cover as artwork: the
        // cached file when one exists, otherwise a placeholder until downloadMp3Image supplies the
        // picture.
        if (!TextUtils.isEmpty(strPath)) {
            if (rowItem.video.endsWith(".mp3")) {
                playerFragment.setMp3Bitmap(Utils.getMp3Bitmap(rowItem.cover, getActivity()));
                playerFragment.setIsMp3(true);
            } else if (rowItem.video_type.equals("Wistia")) {
                if (rowItem.media_ext_type != null && !rowItem.media_ext_type.isEmpty() && rowItem.media_ext_type.equals("Audio")) {
                    playerFragment.setMp3Bitmap(Utils.getMp3Bitmap(rowItem.cover, getActivity()));
                    playerFragment.setIsMp3(true);
                } else
                    playerFragment.setIsMp3(false);
            } else {
                playerFragment.setIsMp3(false);
            }

        } else {
            if (rowItem.video.endsWith(".mp3")) {
                playerFragment.setMp3Bitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.property_place_holder));
                Utils.downloadMp3Image(getActivity(), rowItem.cover, rootPath, childs[childs.length - 1], playerFragment);
                playerFragment.setIsMp3(true);
            } else if (rowItem.video_type.equals("Wistia")) {
                if (rowItem.media_ext_type != null && !rowItem.media_ext_type.isEmpty() && rowItem.media_ext_type.equals("Audio")) {
                    playerFragment.setMp3Bitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.property_place_holder));
                    Utils.downloadMp3Image(getActivity(), rowItem.cover, rootPath, childs[childs.length - 1], playerFragment);
                    playerFragment.setIsMp3(true);
                } else
                    playerFragment.setIsMp3(false);
            } else {
                playerFragment.setIsMp3(false);
            }

        }

        // replace keeps a single player in the container, and addToBackStack records each swap on
        // the child back stack.
        android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.exoplayerContainer, playerFragment);
        transaction.addToBackStack(null);
        transaction.commit();

        // The one-second delay lets the committed transaction run first; if the player view still
        // does not exist then, nothing is marked as local.
        if (!TextUtils.isEmpty(path)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerFragment.getPlayerView() != null)
                        playerFragment.getPlayerView().getController().playingInLocal();
                }
            }, 1000);
        }


    }

    public EvrimexExoPlayerView getVideoView() {
        if(playerFragment!=null)
          return playerFragment.getPlayerView();
        else
            return null;
    }

    /**
     * Resets the cover state only for a non-Youtube chapter with no player. A player is paused and
     * the method returns at once, a Youtube chapter returns at once, and with no chapter at all
     * data stays null and the exception is caught below.
     */
    public void setUpEveryThing() {

        try {
            flv_rootLayout.setKeepScreenOn(false);
            if (videoProgress != null && videoProgress.getVisibility() == View.VISIBLE) {
                videoProgress.setVisibility(View.GONE);
            }
            ChapterData data = null;

            if (rowItem != null) {
                data = rowItem;
            } else if (tempRowitem != null) {
                data = tempRowitem;
            }

            if (!data.video_type.equals("Youtube")) {
                if (playerFragment != null && playerFragment.getPlayer() != null) {
                    if (playerFragment.getPlayer().getPlayWhenReady()) {
                        playerFragment.getPlayer().setPlayWhenReady(false);
                        if (playerFragment.getPlayerView() != null) {
                            playerFragment.getPlayerView().updatePlayPauseButton();
                        }
                    }
                    return;
                }
            } else if (data.video_type.equals("Youtube")) {
                return;
            }

            ivPlayEnd.setVisibility(View.GONE);
            buffering_customProgress.setVisibility(View.GONE);
            tv_playNext.setVisibility(View.GONE);
            rlv_Image.setVisibility(View.VISIBLE);
            iv_videoThumbnail.setVisibility(View.VISIBLE);
            tv_vidLink.setVisibility(View.GONE);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setUpEveryThing it never returns early: it saves the current position before pausing,
     * shows the play button, and always hides the player layers in favour of the cover.
     */
    public void setUpEveryThingWithShowImageView() {

        try {
            flv_rootLayout.setKeepScreenOn(false);
            if (videoProgress != null && videoProgress.getVisibility() == View.VISIBLE) {
                videoProgress.setVisibility(View.GONE);
            }
            ChapterData data = null;

            if (rowItem != null) {
                data = rowItem;
            } else if (tempRowitem != null) {
                data = tempRowitem;
            }

            if (!data.video_type.equals("Youtube")) {
                if (playerFragment != null && playerFragment.getPlayer() != null) {
                    if (playerFragment.getPlayer().getPlayWhenReady()) {
                        // The position is stored before pausing so the next player can seek back
                        // to it.
                        Utils.pausedTime = (int) playerFragment.getPlayer().getCurrentPosition();
                        playerFragment.getPlayer().setPlayWhenReady(false);
                        if (playerFragment.getPlayerView() != null) {
                            playerFragment.getPlayerView().updatePlayPauseButton();
                        }
                    }
                    iv_videoPlay.setVisibility(View.VISIBLE);
                }
            } else if (data.video_type.equals("Youtube")) {
                iv_videoPlay.setVisibility(View.VISIBLE);
            }

            ivPlayEnd.setVisibility(View.GONE);
            buffering_customProgress.setVisibility(View.GONE);
            tv_playNext.setVisibility(View.GONE);
            rlv_Image.setVisibility(View.VISIBLE);
            iv_videoThumbnail.setVisibility(View.VISIBLE);
            exoplayerContainer.setVisibility(View.GONE);
            tv_vidLink.setVisibility(View.GONE);
            rlv_videoLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The OnmanageEndOfVideo methods below only switch overlay views and a background colour; they
     * load nothing and touch no player. This one sets the flag that showMenu consumes.
     */
    public void OnmanageEndOfVideoEnteredIf() {
        is_endMsg_started = true;
        rlv_Image.setBackgroundColor(Color.BLACK);

    }

    public void OnmanageEndOfVideoEnteredIfelse() {
        try {

            rlv_Image.setVisibility(View.VISIBLE);
            iv_videoThumbnail.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides every control on the cover layer, including the cover image, leaving an empty black or
     * default layer.
     */
    public void OnmanageEndOfVideoEnteredEndmessageIf() {
        rlv_Image.setVisibility(View.VISIBLE);
        iv_videoThumbnail.setVisibility(View.GONE);
        ivPlayEnd.setVisibility(View.GONE);
        buffering_customProgress.setVisibility(View.GONE);
        tv_playNext.setVisibility(View.GONE);
        iv_videoPlay.setVisibility(View.GONE);
    }


    /**
     * Shows the end screen of replay button, next-chapter label and progress ring, and hides the
     * play button and the link text.
     */
    public void OnmanageEndOfVideoEnteredEndmessageIfelsePdf() {
        buffering_customProgress.setVisibility(View.VISIBLE);
        tv_playNext.setVisibility(View.VISIBLE);
        ivPlayEnd.setVisibility(View.VISIBLE);
        rlv_Image.setVisibility(View.VISIBLE);
        tv_vidLink.setVisibility(View.GONE);
        iv_videoPlay.setVisibility(View.GONE);
    }


    public void OnmanageEndOfVideoEnteredEndmessageIfelsePdfelse() {
        iv_videoPlay.setVisibility(View.GONE);
        buffering_customProgress.setVisibility(View.VISIBLE);
        tv_playNext.setVisibility(View.VISIBLE);
        ivPlayEnd.setVisibility(View.VISIBLE);
        rlv_Image.setVisibility(View.VISIBLE);
    }

    /**
     * Same end screen without touching the cover layer's visibility.
     */
    public void OnmanageEndOfVideoEnteredHandler() {
        tv_vidLink.setVisibility(View.GONE);
        buffering_customProgress.setVisibility(View.VISIBLE);
        tv_playNext.setVisibility(View.VISIBLE);
        ivPlayEnd.setVisibility(View.VISIBLE);
        iv_videoPlay.setVisibility(View.GONE);
    }

    /**
     * The null checks let this run whether or not the views are still bound; it always restores
     * the cover with the end screen hidden.
     */
    public void onChapterDetailonPause() {

        if (iv_videoThumbnail != null) {
            iv_videoThumbnail.setVisibility(View.VISIBLE);
        }
        if (ivPlayEnd != null) {
            ivPlayEnd.setVisibility(View.GONE);
        }
        if (buffering_customProgress != null) {
            buffering_customProgress.setVisibility(View.GONE);
        }
        if (tv_playNext != null) {
            tv_playNext.setVisibility(View.GONE);
        }
        if (tv_vidLink != null) {
            tv_vidLink.setVisibility(View.GONE);
        }


        if (playerFragment != null && !rowItem.video.endsWith(".mp3") && rowItem.video_type.equalsIgnoreCase("Youtube")) {
            setUpEveryThing();
        }


    }

    /**
     * Shows plain text; onLoadUrlSpan sets spanned text without changing visibility and enables
     * link taps through LinkMovementMethod.
     */
    public void onLoadUrl(String value) {
        tv_vidLink.setText(value);
        tv_vidLink.setVisibility(View.VISIBLE);
    }

    public void onLoadUrlSpan(SpannableStringBuilder mChatList) {
        tv_vidLink.setMovementMethod(LinkMovementMethod.getInstance());
        tv_vidLink.setText(mChatList, TextView.BufferType.SPANNABLE);
    }

    public void removeUrlLink() {
        iv_videoPlay.setVisibility(View.VISIBLE);
        tv_vidLink.setVisibility(View.GONE);
    }

    public void oncheckToLoadPlayList() {
        rlv_Image.setVisibility(View.VISIBLE);
        tv_vidLink.setVisibility(View.GONE);
        iv_videoPlay.setVisibility(View.GONE);
        iv_videoThumbnail.setVisibility(View.GONE);
        ivPlayEnd.setVisibility(View.VISIBLE);
        buffering_customProgress.setVisibility(View.VISIBLE);
        tv_playNext.setVisibility(View.VISIBLE);
        donutProgress.setVisibility(View.GONE);
    }

    /**
     * The progress value is on the scale set by setMaxLimitoncheckToLoadPlayListThread, and the
     * ring's text is cleared on each update.
     */
    public void oncheckToLoadPlayListThread(@NonNull int i) {
        if (buffering_customProgress != null) {
            buffering_customProgress.setProgress(i);
            buffering_customProgress.setText("");
        }
    }

    /**
     * The long maximum is narrowed to int, keeping only its low 32 bits.
     */
    public void setMaxLimitoncheckToLoadPlayListThread(@NonNull long i) {
        if (buffering_customProgress != null) {
            buffering_customProgress.setMax((int) i);
            buffering_customProgress.setText("");
        }
    }


    public Boolean isivPlayEndEnable() {
        if (ivPlayEnd != null) {
            return ivPlayEnd.isEnabled();
        }
        return false;
    }

    public void onDownloadReciverProgress99() {
        tv_vidLink.setText("");
    }

    /**
     * The nested null checks make this a no-op before the view is created or after it is
     * destroyed; otherwise it swaps the play button for the download bar.
     */
    public void onDownloadPdfUrlInQueue() {
        if (rootView != null) {
            if (iv_videoPlay != null) {
                if (videoProgress != null) {
                    if (tv_vidLink != null) {
                        iv_videoPlay.setVisibility(View.GONE);
                        videoProgress.setVisibility(View.VISIBLE);
                        tv_vidLink.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Shows the percentage, for example 42 as "42%", under the download bar and brings the toolbar
     * back in portrait.
     */
    public void onDownloadPdfUrlCurrent(int percent) {
        if (getActivity() != null && getActivity().getResources() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((ByjiBase) getActivity()).showToolbar();
        }
        if (rootView != null) {
            if (iv_videoPlay != null) {
                if (videoProgress != null) {
                    if (tv_vidLink != null) {
                        iv_videoPlay.setVisibility(View.GONE);
                        videoProgress.setVisibility(View.VISIBLE);
                        tv_vidLink.setVisibility(View.VISIBLE);
                        tv_vidLink.setText(percent + "%");
                    }
                }
            }
        }
    }

    /**
     * Returns to the play button state when the download is no longer queued.
     */
    public void onDownloadPdfUrlNotInQueus() {
        if (rootView != null) {
            if (iv_videoPlay != null) {
                if (videoProgress != null) {
                    if (tv_vidLink != null) {
                        iv_videoPlay.setVisibility(View.VISIBLE);
                        videoProgress.setVisibility(View.GONE);
                        tv_vidLink.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void onDownloadReciverProgress100() {
        tv_vidLink.setText("");
    }

    /**
     * With storage permission the finished PDF gets the view icon; without it the bar stays at "
     * 0%" and the play button stays hidden.
     */
    public void onDownloadReciverProgress100ifPdf(Boolean isStoragePermission) {
        if (isStoragePermission) {
            videoProgress.setVisibility(View.GONE);
            tv_vidLink.setVisibility(View.GONE);
            iv_videoPlay.setVisibility(View.VISIBLE);
            iv_videoPlay.setText(R.string.icon_view);

        } else {
            iv_videoPlay.setVisibility(View.GONE);
            videoProgress.setVisibility(View.VISIBLE);
            tv_vidLink.setVisibility(View.VISIBLE);
            tv_vidLink.setText(" 0%");
        }
    }

    public void onDownloadReciverUnmatchedUrlwithDataselse() {

    }

    public void onDownloadReciverUnmatchedUrlwithDatas() {

    }

    public void onDownloadReciverProgressOthers(int progress) {

    }

    public void onDownloadVideoUrlAdding(boolean isAdding) {

    }

    /**
     * In landscape the play button is hidden for image chapters, matching the landscape rule in
     * showOrHideView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rowItem != null && rowItem.video != null && !rowItem.video.isEmpty()) {
                if (FileUtils.isFileImage(rowItem.video)) {
                    iv_videoPlay.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns the screen to the cover layer without touching the player.
     */
    public void OnActivityResult() {
        rlv_Image.setVisibility(View.VISIBLE);
        exoplayerContainer.setVisibility(View.GONE);
        rlv_videoLayout.setVisibility(View.GONE);
    }

    public void setIvPlayEndEnable() {
        if (ivPlayEnd != null) {
            ivPlayEnd.setEnabled(true);
        }
    }

    public void onDownloadRecivermatchedUrl() {

    }

    /**
     * Stops but does not release the player; the player fragment stays in the container.
     */
    public void stopPlayer() {

        if (playerFragment != null && playerFragment.getPlayer() != null) {
            playerFragment.getPlayer().stop();
        }
    }

    /**
     * Streams url in a new child player with the same resume and audio rules as playVideoStart,
     * and also loads the gamification settings that updateDuration needs. Any exception stops the
     * setup and is printed.
     */
    public void loadVideo(String url, int resumePausedPosition) {
        try {
            iv_videoPlay.setVisibility(View.GONE);
            rlv_videoLayout.setVisibility(View.VISIBLE);
            exoplayerContainer.setVisibility(View.VISIBLE);
            rlv_Image.setVisibility(View.GONE);
            // tempUrl keeps the last requested url.
            tempUrl = url;

            rootPath = FileUtils.getRootFolderPath(getActivity());
            String[] childs = rowItem.cover.split("/");
            // strPath is the cached cover file, found before the player is built; it decides the
            // artwork source below.
            String strPath = FileUtils.isFileExist(childs[childs.length - 1], rootPath);


            Uri uri = Uri.parse(url);

            UriVideo uriVideo = new UriVideo("Test", null, null, null, true, uri.toString(), "");

            if (playerFragment != null) {
                playerFragment.releasePlayer();
            }

            // Seconds become milliseconds as in playVideoStart; a zero leaves the shared
            // pausedTime as it was.
            if (Integer.parseInt(rowItem.last_watched_duration) != 0)
                Utils.pausedTime = Integer.parseInt(rowItem.last_watched_duration) * 1000;


            playerFragment = new EvrimexExoPlayerFragment();
            playerFragment.setArguments(uriVideo.buildBundle(getActivity()));
            playerFragment.setExoListner(this, this);
            playerFragment.isIntroVideo(false);

            if (Utils.pausedTime != 0)
                playerFragment.setSeekPosition(Utils.pausedTime);

            // Gamification settings are parsed again from the session on each load; updateDuration
            // reads them on every tick.
            String gamificationDataString = new Session(getActivity()).getGamificationData();
            gamificationData = new Gson().fromJson(gamificationDataString, GamificationData.class);

            if (!TextUtils.isEmpty(strPath)) {
                if (rowItem.video.endsWith(".mp3")) {
                    playerFragment.setMp3Bitmap(Utils.getMp3Bitmap(rowItem.cover, getActivity()));
                    playerFragment.setIsMp3(true);
                } else if (rowItem.video_type.equals("Wistia")) {
                    if (rowItem.media_ext_type != null && !rowItem.media_ext_type.isEmpty() && rowItem.media_ext_type.equals("Audio")) {
                        playerFragment.setMp3Bitmap(Utils.getMp3Bitmap(rowItem.cover, getActivity()));
                        playerFragment.setIsMp3(true);
                    } else
                        playerFragment.setIsMp3(false);
                } else {
                    playerFragment.setIsMp3(false);
                }
            } else {
                if (rowItem.video.endsWith(".mp3")) {
                    playerFragment.setMp3Bitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.property_place_holder));
                    Utils.downloadMp3Image(getActivity(), rowItem.cover, rootPath, childs[childs.length - 1], playerFragment);
                    playerFragment.setIsMp3(true);
                } else if (rowItem.video_type.equals("Wistia")) {
                    if (rowItem.media_ext_type != null && !rowItem.media_ext_type.isEmpty() && rowItem.media_ext_type.equals("Audio")) {
                        playerFragment.setMp3Bitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.property_place_holder));
                        Utils.downloadMp3Image(getActivity(), rowItem.cover, rootPath, childs[childs.length - 1], playerFragment);
                        playerFragment.setIsMp3(true);
                    } else
                        playerFragment.setIsMp3(false);
                } else {
                    playerFragment.setIsMp3(false);
                }
            }
            // As in playVideoStart, each load replaces the container's player and adds the swap to
            // the child back stack.
            android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.exoplayerContainer, playerFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideShare() {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        iv_videoPlay.setVisibility(View.INVISIBLE);
    }

    /**
     * The drawer listener is removed through the same lookup that added it. Fields are nulled and
     * the player released with setRestorePoint(false); exoplayerContainer and rlv_Image keep their
     * references and are reset to the cover state. argumentsSet becomes false, so a later
     * onCreateView on this instance clears the arguments.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            DrawerLayout drawerView1 = (DrawerLayout) getParentFragment().getActivity().findViewById(R.id.drawer_layout);
            drawerView1.removeDrawerListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootView = null;
        localizationData = null;
        rowItem = null;
        tempRowitem = null;
        iv_videoThumbnail = null;
        obj_videoDetails = null;
        if (playerFragment != null) {
            playerFragment.releasePlayer();
            playerFragment.setRestorePoint(false);
        }

        exoplayerContainer.setVisibility(View.GONE);
        rlv_Image.setVisibility(View.VISIBLE);

        argumentsSet = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        rlv_bottom_layer.setVisibility(View.GONE);
        if (rowItem != null && rowItem.video != null && rowItem.video.endsWith(".mp3") && session.getAudioSetting()) {
            iv_videoPlay.setVisibility(View.VISIBLE);
        } else {
            iv_videoPlay.setVisibility(View.GONE);
        }

        // The toolbar shows only when chapter help is on in the session.
        if (!session.getChapterHelp()) {
            ((ByjiBase) getActivity()).hideToolbar();
        } else {
            ((ByjiBase) getActivity()).showToolbar();
        }

        iv_videoPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Animates the points label rising and fading out of view; parent clipping is turned off first
     * so the label can move beyond its container's bounds.
     */
    private void pointAnimation() {
        if (label_current_anim == null) {
            return;
        }
        disableClipPadding(label_current_anim);
        AnimatorSet animatorSet = new AnimatorSet();
        label_current_anim.setVisibility(View.VISIBLE);
        // Only the vertical animator moves the label: 200 px up over 500 ms at constant speed,
        // while the horizontal one goes from 0 to 0.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(label_current_anim, "translationY", 0, -200);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(label_current_anim, "translationX", 0, 0);
        animatorSet.playTogether(translationX, translationY);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(500);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end the label is hidden again and clipping is switched back on for every
                // ancestor.
                label_current_anim.setVisibility(View.GONE);
                enableParentsClip(label_current_anim);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Walks from the view up through each ViewGroup ancestor to the root, turning off child and
     * padding clipping on every one.
     */
    private void disableClipPadding(View target) {
        if (target == null)
            return;
        View view = target;
        while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view.getParent();
            group.setClipChildren(false);
            group.setClipToPadding(false);
            view = group;
        }
    }

    /**
     * Sets clipping to true on every ancestor rather than restoring the values they had before
     * disableClipPadding.
     */
    public void enableParentsClip(@NonNull View target) {
        View view = target;
        while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view.getParent();
            group.setClipChildren(true);
            group.setClipToPadding(true);
            view = group;
        }
    }
}
