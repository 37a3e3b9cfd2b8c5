/*
 * Shows one chapter as a web page with like, favorite and comment controls and an optional notes
 * button, and keeps the chapter's engagement state in step with the server and the local caches.
 * After the activity is created, initMain reads the arguments into sectionId, chapterId and
 * rowItem, then init loads course and localization JSON from the session and either fetches the
 * chapter details or replays the cached copy offline. Every response goes through parseResponse,
 * which switches on the request tag, updates the shared rowItem and the counter labels, and on a
 * details response calls userView to theme the controls and load the page URL. Icon taps post add
 * or delete requests or open the comment dialog and list sheets; their replies return through
 * onSuccessResponse or passValues to the same parser, while gamification points are added at tap
 * time and taken back on undo. On pause, rowItem's counts and flags are written back into
 * whichever cached list the chapter was opened from.
 */
package com.talranor.demo.pagechapterdetail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.attachment.Attachments;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.buisness.UpdateIsNew;
import com.talranor.demo.chapterdetail.CommentSend;
import com.talranor.demo.chapterdetail.CommentsHandlingDialog;
import com.talranor.demo.chapterdetail.VideoDetails;
import com.talranor.demo.chapterdetail.bottomsheet.CommentsBottomSheet;
import com.talranor.demo.chapterdetail.bottomsheet.FavoritesBottomSheet;
import com.talranor.demo.chapterdetail.bottomsheet.LikesBottomSheet;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GamificationData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SectionChapter;
import com.talranor.demo.models.UserData;
import com.talranor.demo.note.NoteFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.GetGamificationDetails;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;
import com.google.gson.Gson;
import com.evrimex.inappbrowser.BrowserEvrimex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the icon and label clicks, the comment dialog and list sheets
 * (passValues, updateCount, sendComment), the host activity's notes button (onfabClick), back
 * presses and the spark buttons' animation start.
 */
public class PageChapterDetailFragment extends FragmentParent implements View.OnClickListener, CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner, CommentSend, OnBackPressedListener, SparkButton.SparkAnimationEndListener {

    /**
     * Each request carries one of these tags and gets it back in onSuccessResponse; parseResponse
     * can use them as switch case labels because a final String field set from a literal is a
     * compile-time constant.
     */
    private final String TAG_FETCH_COMMENT_DETAILS = "fetchCommentsDetails";
    private final String TAG_COMMENT_ADD = "commentAdd";
    private final String TAG_LIKE_ADD = "likeAdd";
    private final String TAG_LIKE_UNLIKE = "likeUnlike";
    private final String TAG_FAVORITES_ADD = "favoritesAdd";
    private final String TAG_FAVORITES_DELETE = "favoritesDelete";
    /**
     * Request codes for single-button alerts; alertPositiveBtn treats both the same way and leaves
     * the screen.
     */
    private final int FORCE_REDIRECT = 423;
    private final int GO_TO_BACK = 424;
    /**
     * Logging tag; favChapter, likeChapter and commentChapter declare a local TAG with the same
     * text.
     */
    private static final String TAG = "ChapterDetailFragment";

    Boolean isBackToCourse = false;
    private CourseData courseData;
    private LocalizationData localizationData;
    private GmTextView txt_like, txt_comments, txt_favorites;
    private CoordinatorLayout root_layout;
    /**
     * Created in onActivityCreated before initMain, so parseResponse can report the chapter as
     * watched as soon as a details response arrives.
     */
    private VideoDetails obj_videoDetails;
    private View rootView;
    private GmTextView ic_like, ic_comment, ic_favourite;
    private LinearLayout ll_bottom_like, ll_bottom_comment, ll_bottom_favorite;
    /**
     * The list sheets are kept so onConfigurationChanged can dismiss them and sendComment can
     * check whether the comments sheet is on screen.
     */
    CommentsHandlingDialog commentsHandlingDialog;
    BottomSheetDialogFragment favoritesBottomSheet, likeBottomSheet, commentsBottomSheet;
    private ProgressBar progressBar;
    private View bottomSheetView;
    private WebView wvPage;
    /**
     * Empty until initMain reads the arguments; both are used as path segments of the details
     * request and as the key pair of the offline details cache.
     */
    private String sectionId = "", chapterId = "";
    /**
     * The chapter being shown, shared by nearly every method; it comes from the "selectedChapter"
     * argument and is replaced by the server's chapter_video_details, then mutated by each like,
     * favorite and comment reply.
     */
    private ChapterData rowItem;

    /**
     * Set from a check of whether the chapter's file name is found in the local root folder; once
     * true it is not computed again until onStop clears it.
     */
    private Boolean isUpdateReceiverRegistered = false;
    /**
     * Kept from onCreateOptionsMenu so hideMenu can hide its items before the notes screen opens.
     */
    private Menu attachMenu;

    private FloatingActionButton floatingActionButton;
    private NestedScrollView scrollView;
    private SparkButton ic_like_anim, ic_favourite_anim, ic_comment_anim;
    TextView label_like_point, label_comment_point, label_fav_point, label_current_anim;
    GamificationData gamificationData;
    /**
     * Set by updateCount when the comments sheet reports the user's own comment deleted, and
     * consumed by the next sendComment call.
     */
    private boolean isOwnCommentDeleted = false;

    /**
     * Once the user's own comment is deleted in the visible comments sheet, this deducts the first
     * "COMMENT" event's points from the stored total. The sheet also calls it after each list load
     * and edit; those take nothing. Only the first matching event counts, and its event_value list
     * must not be empty.
     */
    @Override
    public void sendComment() {

        if (isOwnCommentDeleted && commentsBottomSheet != null && commentsBottomSheet.isVisible()) {
            // Cleared before the deduction, so later calls from the sheet after the same deletion
            // take nothing.
            isOwnCommentDeleted = false;
            int getGamificationPoint = session.getGamificationPoint();
            if (gamificationData != null && gamificationData.data != null) {
                for (GamificationData.Events obj_Events : gamificationData.data.events) {
                    if (obj_Events.event_code.equalsIgnoreCase("COMMENT")) {
                        // With 50 stored points and a COMMENT event whose first value is 10
                        // points, the stored total becomes 40.
                        session.setGamificationPoints(getGamificationPoint - obj_Events.event_value.get(0).points);
                        return;
                    }
                }
            }
        }
    }


    /**
     * Called by the list sheets with a count as text; only the comments case also copies the count
     * into rowItem, so the like and favorite cases change the label but not the values onPause
     * writes back; any other i does nothing.
     */
    @Override
    public void updateCount(int i, String commentCount, boolean deleted) {

        switch (i) {
            case 0://like
                updateLikeCount(commentCount);
                break;
            case 1://favorites
                updateFavCount(commentCount);
                break;
            case 2://comments
                if (deleted) {
                    // Resetting is_commented lets the next tap on the comment icon open the add
                    // dialog again, since clickedComment only acts when the chapter is not yet
                    // commented.
                    isOwnCommentDeleted = true;
                    ic_comment.setTextColor(getResources().getColor(R.color.grey));
                    ic_comment_anim.setChecked(false);
                    rowItem.is_commented = false;
                    rowItem.comment_id = "";
                }
                rowItem.comments_count = commentCount;
                updateCommentCount(commentCount);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The static flag is set before the host activity handles the back press; the toolbar's up
        // arrow and both alert request codes also come through here.
        Utils.isbackpressed = true;
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public PageChapterDetailFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Views are looked up on this inflated layout and stay bound to it for the fragment's
        // life.
        rootView = inflater.inflate(R.layout.fragment_page_chapter_details, container, false);
        root_layout = (CoordinatorLayout) rootView.findViewById(R.id.root_layout);
        wvPage = (WebView) rootView.findViewById(R.id.wvPage);
        wvPage.getSettings().setLoadWithOverviewMode(true);
        wvPage.getSettings().setUseWideViewPort(true);
        // The page starts at 30 percent zoom and, with overview mode and a wide viewport, is laid
        // out to fit the screen width.
        wvPage.setInitialScale(30);
        wvPage.getSettings().setLoadWithOverviewMode(true);
        wvPage.getSettings().setUseWideViewPort(true);
        wvPage.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvPage.setScrollbarFadingEnabled(false);
        wvPage.getSettings().setBuiltInZoomControls(true);
        // JavaScript must be on for the injected resize call in onPageFinished to run.
        wvPage.getSettings().setJavaScriptEnabled(true);
        // Exposes the @JavascriptInterface methods of this fragment, here only resize, to page
        // scripts under the name MyApp.
        wvPage.addJavascriptInterface(this, "MyApp");
        wvPage.setVerticalScrollBarEnabled(true);
        wvPage.setHorizontalScrollBarEnabled(true);
        // The later call wins, so built-in zoom controls end up off while zoom support stays on.
        wvPage.getSettings().setBuiltInZoomControls(false);
        wvPage.getSettings().setSupportZoom(true);
        // This client is replaced in userView before the chapter URL is loaded, so it only governs
        // loads that happen before that point.
        wvPage.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // progressBar is looked up only after this client is set, which works because
                // these callbacks run later, once a load has started.
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // Measures the rendered body height in CSS pixels inside the page and hands it to
                // resize through the MyApp bridge, so the view grows to the full page height.
                view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                super.onPageFinished(view, url);
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        bottomSheetView = rootView.findViewById(R.id.bottom_sheet);
        txt_like = (GmTextView) rootView.findViewById(R.id.txt_like);
        txt_comments = (GmTextView) rootView.findViewById(R.id.txt_comments);
        txt_favorites = (GmTextView) rootView.findViewById(R.id.txt_favorites);
        ic_like = (GmTextView) rootView.findViewById(R.id.ic_like);
        ic_comment = (GmTextView) rootView.findViewById(R.id.ic_comment);
        ic_favourite = (GmTextView) rootView.findViewById(R.id.ic_favourite);

        ic_like_anim = (SparkButton) rootView.findViewById(R.id.ic_like_anim);
        label_like_point = (TextView) rootView.findViewById(R.id.label_like_point);
        label_comment_point = (TextView) rootView.findViewById(R.id.label_point_comment);
        label_fav_point = (TextView) rootView.findViewById(R.id.label_fav_point);
        ic_comment_anim = (SparkButton) rootView.findViewById(R.id.ic_comment_anim);
        ic_favourite_anim = (SparkButton) rootView.findViewById(R.id.ic_favourite_anim);

        ll_bottom_like = (LinearLayout) rootView.findViewById(R.id.ll_bottom_like);
        ll_bottom_comment = (LinearLayout) rootView.findViewById(R.id.ll_bottom_comment);
        ll_bottom_favorite = (LinearLayout) rootView.findViewById(R.id.ll_bottom_favorite);

        // Registers this fragment for sparkAnimationStarted and sparkAnimationCompleted from all
        // three spark buttons.
        ic_favourite_anim.setSpakrAnimationEndListsner(this);
        ic_like_anim.setSpakrAnimationEndListsner(this);
        ic_comment_anim.setSpakrAnimationEndListsner(this);

        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fab2);
        // Stays hidden until userView finds the notes setting on.
        floatingActionButton.setVisibility(View.GONE);

        // Both the plain and the spark icon of each pair route to the same action in onClick;
        // enableGamification decides which one of each pair is visible.
        ic_like_anim.setOnClickListener(this);
        ic_favourite_anim.setOnClickListener(this);
        ic_comment_anim.setOnClickListener(this);

        ic_like.setOnClickListener(this);
        ic_comment.setOnClickListener(this);
        ic_favourite.setOnClickListener(this);

        txt_comments.setOnClickListener(this);
        txt_like.setOnClickListener(this);
        txt_favorites.setOnClickListener(this);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onfabClick();
            }
        });
        ((ByjiBase) getActivity()).fab.setVisibility(View.GONE);
        // enableGamification runs right after and reads whatever gamification JSON the session
        // holds at that moment.
        new GetGamificationDetails(getActivity()).getGamificationData();
        enableGamification();
        return rootView;
    }

    /**
     * Called from page script, which runs off the main thread, so the layout change is posted to
     * the UI thread; nothing happens once the fragment is detached.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void resize(final float height) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Converts CSS pixels to physical pixels with the display density, so a height of
                // 800 at density 2.5 gives 2000 px, and fixes the width to the screen width; these
                // new LinearLayout params replace any weight or margins set earlier by
                // showUserViews.
                wvPage.setLayoutParams(new LinearLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, (int) (height * activity.getResources().getDisplayMetrics().density)));
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the up arrow, whose clicks go to onBackPressed through the listener set next.
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Must exist before initMain, which can reach parseResponse and its watched report.
        obj_videoDetails = new VideoDetails();
        initMain();
    }

    /**
     * Every argument key is optional and missing ones keep their defaults; any exception thrown by
     * init is caught and printed, which can leave the views only partly themed.
     */
    public void initMain() {

        Bundle mArgs = getArguments();
        if (mArgs != null) {
            //section id
            if (mArgs.containsKey("section_id")) {
                sectionId = mArgs.getString("section_id");
            }
            if (mArgs.containsKey("chapter_id")) {
                chapterId = mArgs.getString("chapter_id");
            }
            //selected chapter details
            if (mArgs.containsKey("selectedChapter")) {
                // The toolbar shows the argument's title at once; a details response later
                // overwrites it with the server's title.
                rowItem = mArgs.getParcelable("selectedChapter");
                ((ByjiBase) getActivity()).getBaseToolbar().setTitle(rowItem.title);
            }
            if (mArgs.containsKey("courseIntro")) {
                isBackToCourse = mArgs.getBoolean("courseIntro");
            }

            if (mArgs.containsKey("notification_id")) {
                Log.e(TAG, "onActivityCreated: Notificationid  = " + mArgs.containsKey("notification_id"));
                NotificationDetails obj_NotificationDetails = new NotificationDetails();
                // Reports the notification that opened this screen, using the id from the
                // arguments.
                obj_NotificationDetails.notificationTracking(getActivity(), mArgs.getString("notification_id"));
            }
        }
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reads courseData's icon color below, so it depends on init having parsed the course
        // data.
        getActivity().getMenuInflater().inflate(R.menu.menu_attach, menu);
        MenuItem item = menu.findItem(R.id.action_attach);
        // The attach item is inflated but hidden on this screen.
        item.setVisible(false);
        attachMenu = menu;
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this menu item its own drawable state, so the color filter does not
                // tint other places that use the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
        MenuItem menuItem = menu.findItem(R.id.action_menu);
        // The environment string resource picks the menu icon; the beta icon applies only when the
        // package name differs from one specific value, and only the default icon gets the
        // course's icon color.
        if (!getActivity().getPackageName().equals("com.talranor.cardealer") && getString(R.string.environment).equals("beta")) {
            menuItem.setIcon(R.drawable.menu_beta);
        } else if (getString(R.string.environment).equals("qa")) {
            menuItem.setIcon(R.drawable.menu_qa);
        } else if (getString(R.string.environment).equals("dev")) {
            menuItem.setIcon(R.drawable.menu_dev);
        } else {
            menuItem.setIcon(R.drawable.ic_menu_white_24dp);
            Drawable drawable = menuItem.getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void init() {
        // Course data comes from JSON in the session through Gson; when it is null the method
        // returns before any theming or fetching, leaving the screen without content.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        localizationData = ((ByjiBase) getActivity()).getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        if (courseData == null) return;
        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.WHITE);
        // Tints the loading spinner with the course icon color; a color text that Color.parseColor
        // cannot read throws, and initMain catches it.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_IN);
        root_layout.setBackgroundColor(Color.WHITE);

        bottomSheetView.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_bg_color));
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.global_settings.icon_background_color)));
        // Online, the details are fetched; offline, the cached response for this section and
        // chapter pair is fed through parseResponse under the fetch tag, so both take the same
        // path; with no cached copy only a notice is shown.
        if (InternetUtils.isConnected(getActivity())) {
            fetchComments();
        } else {
            if (!session.getOfflineChapterVideoDetails(sectionId, chapterId).isEmpty()) {
                snackBarUtil.OfflineDataAvailable(root_layout);
                parseResponse(TAG_FETCH_COMMENT_DETAILS, session.getOfflineChapterVideoDetails(sectionId, chapterId));
            } else {
                snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
            }
        }
    }

    /**
     * Each row shows when its setting is "1" in any case and hides otherwise; the whole bar hides
     * only when all three are "0", so likes "1", favorites "0", comments "0" leaves the bar
     * showing with just the like row.
     */
    private void bottomViewsHidingVisible() {
        if (courseData.app_settings.likes.equalsIgnoreCase("1")) {
            ll_bottom_like.setVisibility(View.VISIBLE);
        } else {
            ll_bottom_like.setVisibility(View.GONE);
        }
        if (courseData.app_settings.favorites.equalsIgnoreCase("1")) {
            ll_bottom_favorite.setVisibility(View.VISIBLE);
        } else {
            ll_bottom_favorite.setVisibility(View.GONE);
        }
        if (courseData.app_settings.comments.equalsIgnoreCase("1")) {
            ll_bottom_comment.setVisibility(View.VISIBLE);
        } else {
            ll_bottom_comment.setVisibility(View.GONE);
        }
        if (courseData.app_settings.likes.equalsIgnoreCase("0") && courseData.app_settings.favorites.equalsIgnoreCase("0") && courseData.app_settings.comments.equalsIgnoreCase("0")) {
            bottomSheetView.setVisibility(View.GONE);
        } else {
            bottomSheetView.setVisibility(View.VISIBLE);
        }
    }

    private void fetchComments() {
        // Section and chapter ids form the path, followed by the extra query parameters from
        // UserData; the reply returns under TAG_FETCH_COMMENT_DETAILS.
        String url = "https://api.coursehub.example/v2.0/app/appuser/chapter_video_details/" + sectionId + "/" + chapterId + UserData.extraParamsForGet(getActivity());
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_COMMENT_DETAILS, url, Utils.getHeaderUser(getActivity()), this, true);

    }

    @Override
    public void onSuccessResponse(String tag, int status, String response) {
        super.onSuccessResponse(tag, status, response);
        Log.e("response ", response);
        // Every successful reply, whatever its tag, is handled by parseResponse.
        parseResponse(tag, response);
    }

    @Override
    public void onErrorResponse(String tag, final int status, final String response) {
        // Also reached from parseResponse's catch block with status 200 and a generic message when
        // a reply cannot be handled.
        super.onErrorResponse(tag, status, response);
    }


    /**
     * The body is parsed before any view changes, so malformed JSON goes straight to the catch
     * block; the bottom rows are refreshed on every reply, and a reply with valid false either
     * goes to the access-denied handling when it has force_logout or shows an alert whose OK
     * button leaves the screen.
     */
    private void parseResponse(String tag, String response) {
        try {
            JSONObject jsonRespObject = new JSONObject(response);
            bottomViewsHidingVisible();
            switch (tag) {
                case TAG_FETCH_COMMENT_DETAILS:
                    // The raw reply is cached before valid is checked, so an invalid reply also
                    // replaces the cache; an offline replay writes back the same text.
                    session.setOfflineChapterVideoDetails(sectionId, chapterId, response);
                    if (jsonRespObject.getBoolean("valid")) {
                        if (jsonRespObject.has("chapter_video_details")) {
                            // When the reply has no chapter_video_details, rowItem keeps the
                            // chapter passed in the arguments.
                            rowItem = getGson().fromJson(jsonRespObject.getJSONObject("chapter_video_details").toString(), ChapterData.class);
                        }
                        ((ByjiBase) getActivity()).getBaseToolbar().setTitle(rowItem.title);
                        // Only a chapter marked new (is_new 1) is reported to the server, and only
                        // while connected.
                        if (InternetUtils.isConnected(getActivity()) && rowItem.is_new == 1) {
                            UpdateIsNew obj_isNew = new UpdateIsNew();
                            obj_isNew.updateIsNewStatus(getActivity(), rowItem.chapter_video_id);
                        }
                        // onfabClick sets the notes flag before opening notes, so the next details
                        // reply skips one watched report and clears the flag; an offline replay
                        // also clears it.
                        if(InternetUtils.isConnected(getActivity()) && !session.getNotesRedirect()){
                            obj_videoDetails.addVideoWatched(getActivity(), chapterId, "1", "1");
                        }else{
                            session.setNotesRedirect(false);
                        }


                        // Applies the new rowItem to the controls and starts the page load.
                        assignToView();
                    } else {
                        if (jsonRespObject.has("force_logout")) {
                            UserData.Force_Logout = jsonRespObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), jsonRespObject.getString("message"), false, UserData.Force_Logout);
                        } else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, jsonRespObject.getString("message"), localizationData.ok);
                        }
                    }
                    break;

                // This reply comes from the comment dialog through passValues, not from the web
                // service; the icons are re-enabled first whatever the outcome.
                case TAG_COMMENT_ADD:
                    ic_comment.setEnabled(true);
                    ic_comment_anim.setEnabled(true);
                    if (jsonRespObject.getBoolean("valid")) {
                        // is_commented is set on any valid reply, but the filled icon and active
                        // color need a comment_id in the reply.
                        rowItem.is_commented = true;
                        if (jsonRespObject.has("comment_id")) {
                            rowItem.comment_id = jsonRespObject.getString("comment_id");
                            ic_comment.setText(getString(R.string.icon_comment_filled));
                            ic_comment.setTextColor(getResources().getColor(R.color.comment_active));
                        }
                        if (jsonRespObject.has("comments_count")) {
                            rowItem.comments_count = jsonRespObject.getString("comments_count");
                        }
                    } else if (jsonRespObject.has("force_logout")) {
                        UserData.Force_Logout = jsonRespObject.getInt("force_logout");
                        Utils.checkIfAccessDenied(getActivity(), jsonRespObject.getString("message"), false, UserData.Force_Logout);
                    } else {
                        dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, jsonRespObject.getString("message"), localizationData.ok);
                    }
                    // Runs for every outcome, so the label always shows rowItem's current comment
                    // count.
                    updateCommentCount(rowItem.comments_count);
                    break;
                case TAG_LIKE_ADD:
                    ic_like.setEnabled(true);
                    ic_like_anim.setEnabled(true);
                    // Points for a like were already added at tap time by playLikeAnimation; this
                    // branch only records the server's like_id and count.
                    if (jsonRespObject.getBoolean("valid")) {
                        if (jsonRespObject.has("like_id")) {
                            rowItem.is_liked = true;
                            rowItem.like_id = jsonRespObject.getString("like_id");
                            ic_like.setText(getString(R.string.icon_like_filled));
                            ic_like.setTextColor(getResources().getColor(R.color.like_active));
                        }
                        if (jsonRespObject.has("likes_count")) {
                            rowItem.likes_count = jsonRespObject.getString("likes_count");
                        }
                        updateLikeCount(rowItem.likes_count);
                    } else {
                        if (jsonRespObject.has("force_logout")) {
                            UserData.Force_Logout = jsonRespObject.getInt("force_logout");
                            Utils.checkIfAccessDeniedFav(getActivity(), jsonRespObject.getString("message"), false);
                        } else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, jsonRespObject.getString("message"), localizationData.ok);
                        }
                    }
                    break;
                case TAG_LIKE_UNLIKE:
                    ic_like.setEnabled(true);
                    ic_like_anim.setEnabled(true);
                    if (jsonRespObject.getBoolean("valid")) {
                        // Clears the like state and greys the icon, then takes back the points the
                        // like added.
                        rowItem.is_liked = false;
                        rowItem.like_id = "";
                        ic_like.setTextColor(getResources().getColor(R.color.grey));
                        ic_like_anim.setChecked(false);
                        int getGamificationPoint = session.getGamificationPoint();
                        if (gamificationData != null && gamificationData.data != null) {
                            for (GamificationData.Events obj_Events : gamificationData.data.events) {
                                if (obj_Events.event_code.equalsIgnoreCase("LIKE")) {
                                    // With 120 stored points and a LIKE event whose first value is
                                    // 5 points, the stored total becomes 115; only the first LIKE
                                    // event is used and its event_value list must not be empty.
                                    session.setGamificationPoints(getGamificationPoint - obj_Events.event_value.get(0).points);
                                    break;
                                }
                            }
                        }
                        if (jsonRespObject.has("likes_count")) {
                            rowItem.likes_count = jsonRespObject.getString("likes_count");
                        }
                        updateLikeCount(rowItem.likes_count);
                    } else {
                        if (jsonRespObject.has("force_logout")) {
                            UserData.Force_Logout = jsonRespObject.getInt("force_logout");
                            Utils.checkIfAccessDeniedFav(getActivity(), jsonRespObject.getString("message"), false);
                        } else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, jsonRespObject.getString("message"), localizationData.ok);
                        }
                    }
                    break;

                case TAG_FAVORITES_ADD:
                    ic_favourite.setEnabled(true);
                    ic_favourite_anim.setEnabled(true);
                    if (jsonRespObject.getBoolean("valid")) {
                        // The favorite state changes only when the reply carries a favorite_id.
                        if (jsonRespObject.has("favorite_id")) {
                            rowItem.is_fav = true;
                            rowItem.favorite_id = jsonRespObject.getString("favorite_id");
                            ic_favourite.setText(getString(R.string.icon_favorite_filled));
                            ic_favourite.setTextColor(getResources().getColor(R.color.fav_active));
                        }
                        // The label refreshes only when the reply includes favorites_count;
                        // otherwise it keeps the updating text clickedFavorites put there.
                        if (jsonRespObject.has("favorites_count")) {
                            rowItem.fav_count = jsonRespObject.getString("favorites_count");
                            updateFavCount(rowItem.fav_count);
                        }
                    } else {
                        if (jsonRespObject.has("force_logout")) {
                            UserData.Force_Logout = jsonRespObject.getInt("force_logout");
                            Utils.checkIfAccessDeniedFav(getActivity(), jsonRespObject.getString("message"), false);
                        } else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, jsonRespObject.getString("message"), localizationData.ok);
                        }
                    }
                    break;
                case TAG_FAVORITES_DELETE:
                    ic_favourite.setEnabled(true);
                    ic_favourite_anim.setEnabled(true);
                    if (jsonRespObject.getBoolean("valid")) {
                        // Clears the favorite state, greys the icon and then takes back the points
                        // the first FAVORITE event's value gave.
                        rowItem.is_fav = false;
                        rowItem.favorite_id = "";
                        ic_favourite.setTextColor(getResources().getColor(R.color.grey));
                        ic_favourite_anim.setChecked(false);
                        int getGamificationPoint = session.getGamificationPoint();
                        if (gamificationData != null && gamificationData.data != null) {
                            for (GamificationData.Events obj_Events : gamificationData.data.events) {
                                if (obj_Events.event_code.equalsIgnoreCase("FAVORITE")) {
                                    session.setGamificationPoints(getGamificationPoint - obj_Events.event_value.get(0).points);
                                    break;
                                }
                            }
                        }
                        if (jsonRespObject.has("favorites_count")) {
                            rowItem.fav_count = jsonRespObject.getString("favorites_count");
                            updateFavCount(rowItem.fav_count);
                        }
                    } else {
                        if (jsonRespObject.has("force_logout")) {
                            UserData.Force_Logout = jsonRespObject.getInt("force_logout");
                            Utils.checkIfAccessDeniedFav(getActivity(), jsonRespObject.getString("message"), false);
                        } else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, jsonRespObject.getString("message"), localizationData.ok);
                        }
                    }
                    break;
            }

        } catch (Exception c) {
            // Any exception thrown while handling, from bad JSON or a null field, ends here; the
            // raw reply plus the error message is saved in the session and the error path is
            // called with a generic message.
            c.printStackTrace();
            session.setResponse(response + c.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }
    }

    /**
     * Switching on a null String throws NullPointerException. "0" shows the no-comments text and
     * disables the label, "1" gives "1 " plus the singular word and enables it, and any other text
     * such as "12" gives "12 " plus the plural word with the enabled state unchanged; a null or
     * empty localized word leaves the old text.
     */
    private void updateCommentCount(String comments_count) {
        switch (comments_count) {
            case "0":
                if (localizationData.no_comments != null && !localizationData.no_comments.isEmpty()) {
                    txt_comments.setText(localizationData.no_comments);
                }
                txt_comments.setEnabled(false);
                break;
            case "1":
                if (localizationData.comment != null && !localizationData.comment.isEmpty()) {
                    txt_comments.setText(comments_count + " " + localizationData.comment);
                }
                txt_comments.setEnabled(true);
                break;
            default:
                if (localizationData.comments != null && !localizationData.comments.isEmpty()) {
                    txt_comments.setText(comments_count + " " + localizationData.comments);
                }
                break;
        }
    }

    private void assignToView() {
        userView();
    }

    /**
     * Applies rowItem to favorites, likes and comments in turn, each label updated before its
     * setting decides colors and enabled state, then loads the page, shows or hides the bottom
     * bar, checks the download file and sets up the notes button.
     */
    private void userView() {

        // The count label is set before the setting check, so it shows text even when the feature
        // is off.
        updateFavCount(rowItem.fav_count);
        if (courseData.app_settings.favorites.equals("1")) {

            if (rowItem.is_fav) {
                ic_favourite_anim.setChecked(true);
                ic_favourite.setTextColor(getResources().getColor(R.color.fav_active));
            } else {
                ic_favourite_anim.setChecked(false);
                ic_favourite.setTextColor(getResources().getColor(R.color.grey));
            }
            // TextUtils.equals is null-safe, so a null count just leaves the label enabled; a
            // count of "0" disables opening an empty list.
            if (TextUtils.equals(rowItem.fav_count, "0")) {
                txt_favorites.setEnabled(false);
            } else {
                txt_favorites.setEnabled(true);
            }
            txt_favorites.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_text_color));
        } else {
            // With the feature off, the icons and label are disabled and greyed;
            // bottomViewsHidingVisible has already hidden this row too.
            txt_favorites.setTextColor(getResources().getColor(R.color.grey));
            ic_favourite.setEnabled(false);
            ic_favourite_anim.setEnabled(false);
            txt_favorites.setEnabled(false);
        }
        updateLikeCount(rowItem.likes_count);
        if (courseData.app_settings.likes.equals("1")) {
            if (rowItem.is_liked) {
                ic_like_anim.setChecked(true);
                ic_like.setTextColor(getResources().getColor(R.color.like_active));
            } else {
                ic_like_anim.setChecked(false);
                ic_like.setTextColor(getResources().getColor(R.color.grey));
            }
            if (TextUtils.equals(rowItem.likes_count, "0")) {
                txt_like.setEnabled(false);
            } else {
                txt_like.setEnabled(true);
            }
            txt_like.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_text_color));
        } else {
            txt_like.setTextColor(getResources().getColor(R.color.grey));
            ic_like.setEnabled(false);
            ic_like_anim.setEnabled(false);
            txt_like.setEnabled(false);
        }

        updateCommentCount(rowItem.comments_count);
        if (courseData.app_settings.comments.equals("1")) {
            if (rowItem.is_commented) {
                ic_comment_anim.setChecked(true);
                ic_comment.setTextColor(getResources().getColor(R.color.comment_active));
            } else {
                ic_comment_anim.setChecked(false);
                ic_comment.setTextColor(getResources().getColor(R.color.grey));
            }
            if (TextUtils.equals(rowItem.comments_count, "0")) {
                txt_comments.setEnabled(false);
            } else {
                txt_comments.setEnabled(true);
            }
            txt_comments.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_text_color));
        } else {
            txt_comments.setTextColor(getResources().getColor(R.color.grey));
            ic_comment.setEnabled(false);
            ic_comment_anim.setEnabled(false);
            txt_comments.setEnabled(false);
        }

        // The page loads only when the chapter has a non-empty video URL; otherwise the WebView
        // stays empty.
        if (rowItem.video != null && !rowItem.video.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            wvPage.getSettings().setJavaScriptEnabled(true);
            // The replacement client opens every link the page follows outside this view; the
            // initial loadUrl call from code does not pass through shouldOverrideUrlLoading, so
            // only later navigation is redirected.
            wvPage.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("mailto:")) {
                        // mailto links go to a sending app through ACTION_SENDTO; any other URL
                        // opens the in-app browser activity with the URL as both its header and
                        // address plus the course icon color.
                        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        final Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
                        intent.putExtra("header", url);
                        intent.putExtra("url_to_load", url);
                        intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
                        startActivity(intent);
                    }
                    // Returning true stops the WebView from following the link itself.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                    super.onPageFinished(view, url);
                }
            });
            // The task does no background work; its onPostExecute loads rowItem.video on the UI
            // thread.
            new pageChapterasynchronos().execute();
        }

        showUserViews();

        if (rowItem != null && rowItem.download_url != null && !rowItem.download_url.equals("")) {
            if (!isUpdateReceiverRegistered) {
                isUpdateReceiverRegistered = TextUtils.isEmpty(Utils.isFileExist(rowItem.download_url.split("/")[rowItem.download_url.split("/").length - 1], FileUtils.getRootFolderPath(getActivity())));
            }
        }

        // Repeats the download-URL check and also covers a chapter whose video URL is a PDF.
        checkDownloadUrlForRegisterUpdateReceiver();

        if (courseData.app_settings.notes.equals("1")) {
            // The button animates in only when it was hidden, so a second details reply does not
            // replay the animation.
            if (floatingActionButton.getVisibility() == View.GONE) {
                floatingActionButton.setVisibility(View.VISIBLE);
                Utils.animationFAB(floatingActionButton);
            }
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * This compares with "Y" case-sensitively, while enableGamification ignores case.
     * Nothing plays while gamificationData or its data is still null.
     */
    @Override
    public void sparkAnimationStarted(TextView textView) {
        if (gamificationData != null && gamificationData.data != null && gamificationData.data.gamification_enabled.equals("Y")) {
            // pointAnimation itself also skips a label whose number is zero.
            pointAnimation(textView);
        }
    }

    /**
     * The file name is the last path segment, so "a/b/notes.pdf" gives "notes.pdf"; download_url
     * takes precedence, the video URL counts only when it ends with ".pdf" in lower case, and
     * nothing is recomputed while the flag is already true.
     */
    private void checkDownloadUrlForRegisterUpdateReceiver() {
        if (rowItem != null && rowItem.download_url != null && !rowItem.download_url.equals("")) {
            if (!isUpdateReceiverRegistered) {
                // String.split drops trailing empty strings, so a URL ending in "/" yields the
                // segment before the slash rather than an empty name.
                isUpdateReceiverRegistered = TextUtils.isEmpty(Utils.isFileExist(rowItem.download_url.split("/")[rowItem.download_url.split("/").length - 1], FileUtils.getRootFolderPath(getActivity())));
            }
        } else if (rowItem != null && rowItem.video != null && !rowItem.video.equals("") && rowItem.video.endsWith(".pdf")) {
            if (!isUpdateReceiverRegistered) {
                isUpdateReceiverRegistered = TextUtils.isEmpty(Utils.isFileExist(rowItem.video.split("/")[rowItem.video.split("/").length - 1], FileUtils.getRootFolderPath(getActivity())));
            }
        }
    }

    /**
     * Uses exact "0" comparisons, unlike bottomViewsHidingVisible; when all three features are off
     * the page gets the full weight and 20-pixel margins on every side.
     */
    private void showUserViews() {

        if (courseData.app_settings.comments.equals("0") && courseData.app_settings.favorites.equals("0") && courseData.app_settings.likes.equals("0")) {
            bottomSheetView.setVisibility(View.GONE);
            WebView webView = (WebView) rootView.findViewById(R.id.wvPage);
            // The cast needs the WebView's parent to be a LinearLayout; any other parent type
            // throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.weight = 100;
            layoutParams.setMargins(20, 20, 20, 20);
            webView.setLayoutParams(layoutParams);
        } else {
            bottomSheetView.setVisibility(View.VISIBLE);
        }
    }

    private void updateLikeCount(String likes_count) {
        // Restores the padding that clickedLike sets to zero while the updating text is shown.
        txt_like.setPadding(5, 5, 5, 5);
        // Same rules as updateCommentCount: "0" disables, "1" enables, and any other count keeps
        // the current enabled state; a null count throws.
        switch (likes_count) {
            case "0":
                if (localizationData.no_likes != null && !localizationData.no_likes.isEmpty()) {
                    txt_like.setText(localizationData.no_likes);
                }
                txt_like.setEnabled(false);
                break;
            case "1":
                if (localizationData.like != null && !localizationData.like.isEmpty()) {
                    txt_like.setText(likes_count + " " + localizationData.like);
                }
                txt_like.setEnabled(true);
                break;
            default:
                if (localizationData.likes != null && !localizationData.likes.isEmpty()) {
                    txt_like.setText(likes_count + " " + localizationData.likes);
                }
                break;
        }
    }

    private void updateFavCount(String favorites_count) {
        // Restores the padding clickedFavorites removes while the updating text is shown.
        txt_favorites.setPadding(5, 5, 5, 5);
        switch (favorites_count) {
            case "0":
                if (localizationData.no_favs != null && !localizationData.no_favs.isEmpty()) {
                    txt_favorites.setText(localizationData.no_favs);
                }
                txt_favorites.setEnabled(false);
                break;
            case "1":
                if (localizationData.favorite != null && !localizationData.favorite.isEmpty()) {
                    txt_favorites.setText(favorites_count + " " + localizationData.favorite);
                }
                txt_favorites.setEnabled(true);
                break;
            default:
                if (localizationData.favorites != null && !localizationData.favorites.isEmpty()) {
                    txt_favorites.setText(favorites_count + " " + localizationData.favorites);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the WebView's own onResume by reflection; any failure there is ignored.
        toggleWebViewState(false);
        wvPage.onResume();
        wvPage.setFocusable(true);
        wvPage.setFocusableInTouchMode(true);
        wvPage.getSettings().setJavaScriptEnabled(true);
        // Taking focus on touch down and up lets page inputs receive keyboard focus; returning
        // false leaves the touch for the WebView to handle as usual.
        wvPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        // Exceptions here, for example with no activity attached, are printed and otherwise
        // ignored.
        try {
            setHasOptionsMenu(true);
            // The screen is kept in portrait while this fragment is resumed.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Utils.checkAudioControllers(getActivity());

            // Re-runs the download check; it only does work after onStop has cleared the flag.
            checkDownloadUrlForRegisterUpdateReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the keyboard, full-screen image and any visible list sheet are dismissed
        // and the toolbar is hidden; returning to portrait only shows the toolbar again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Utils.hideKeyBoard(getActivity());
            Utils.hideFullScreenImage();
            if (likeBottomSheet != null && likeBottomSheet.isVisible()) {
                likeBottomSheet.dismiss();
            }
            if (commentsBottomSheet != null && commentsBottomSheet.isVisible()) {
                commentsBottomSheet.dismiss();
            }
            if (favoritesBottomSheet != null && favoritesBottomSheet.isVisible()) {
                favoritesBottomSheet.dismiss();
            }
            ((ByjiBase) getActivity()).getBaseToolbar().setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((ByjiBase) getActivity()).getBaseToolbar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records which points label belongs to the tapped icon before running that icon's action; the
     * plain and spark icon of each pair behave the same.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ic_comment:
                label_current_anim = label_comment_point;
                commentChapter();
                break;

            case R.id.ic_comment_anim:
                label_current_anim = label_comment_point;
                commentChapter();
                break;

            case R.id.ic_favourite:
                label_current_anim = label_fav_point;
                favChapter();
                break;

            case R.id.ic_favourite_anim:
                label_current_anim = label_fav_point;
                favChapter();
                break;

            case R.id.ic_like:
                label_current_anim = label_like_point;
                likeChapter();
                break;

            case R.id.ic_like_anim:
                label_current_anim = label_like_point;
                likeChapter();
                break;

            case R.id.txt_comments:
                // The comments sheet opens only when the count is not "0"; the bundle carries the
                // user's own comment id when there is one.
                if (!TextUtils.equals(rowItem.comments_count, "0")) {
                    // The label is disabled for 100 ms after the tap, so a quick second tap does
                    // not open a second sheet.
                    txt_comments.setEnabled(false);
                    mixpanel.track(getActivity(), "Detail-All-Comments", false);
                    final Bundle commentsBundle = new Bundle();
                    commentsBundle.putParcelable("chapterData", rowItem);
                    if (rowItem.is_commented) {
                        commentsBundle.putBoolean("is_commented", true);
                        commentsBundle.putString("comment_id", rowItem.comment_id);
                    }
                    if (InternetUtils.isConnected(getActivity())) {
                        commentsBottomSheet = new CommentsBottomSheet(getActivity(), commentsBundle, session, this);
                        commentsBottomSheet.show(getActivity().getSupportFragmentManager(), commentsBottomSheet.getTag());
                    } else {
                        // Offline, the snackbar's action opens the sheet only if the connection
                        // has returned by then; otherwise the tap does nothing.
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    commentsBottomSheet = new CommentsBottomSheet(getActivity(), commentsBundle, session, PageChapterDetailFragment.this);
                                    commentsBottomSheet.show(getActivity().getSupportFragmentManager(), commentsBottomSheet.getTag());
                                }
                            }
                        });
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txt_comments.setEnabled(true);
                        }
                    }, 100);

                }
                break;
            case R.id.txt_favorites:
                // Opens the favorites sheet for this chapter id; like the comments label, it is
                // disabled for 100 ms to absorb repeated taps.
                txt_favorites.setEnabled(false);
                final Bundle favoritesBundle = new Bundle();
                favoritesBundle.putString("chapter_id", rowItem.chapter_video_id);
                if (InternetUtils.isConnected(getActivity())) {
                    favoritesBottomSheet = new FavoritesBottomSheet(getActivity(), favoritesBundle, session, this);
                    favoritesBottomSheet.show(getActivity().getSupportFragmentManager(), favoritesBottomSheet.getTag());
                } else {
                    snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (InternetUtils.isConnected(getActivity())) {
                                favoritesBottomSheet = new FavoritesBottomSheet(getActivity(), favoritesBundle, session, PageChapterDetailFragment.this);
                                favoritesBottomSheet.show(getActivity().getSupportFragmentManager(), favoritesBottomSheet.getTag());
                            }
                        }
                    });
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txt_favorites.setEnabled(true);
                    }
                }, 100);
                break;
            case R.id.txt_like:
                // Opens the likes sheet for this chapter id, with the same 100 ms disable and
                // offline retry as the favorites label.
                txt_like.setEnabled(false);
                final Bundle likesBundle = new Bundle();
                likesBundle.putString("chapter_id", rowItem.chapter_video_id);
                if (InternetUtils.isConnected(getActivity())) {
                    likeBottomSheet = new LikesBottomSheet(getActivity(), likesBundle, session, this);
                    likeBottomSheet.show(getActivity().getSupportFragmentManager(), likeBottomSheet.getTag());
                } else {
                    snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (InternetUtils.isConnected(getActivity())) {
                                likeBottomSheet = new LikesBottomSheet(getActivity(), likesBundle, session, PageChapterDetailFragment.this);
                                likeBottomSheet.show(getActivity().getSupportFragmentManager(), likeBottomSheet.getTag());
                            }
                        }
                    });
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txt_like.setEnabled(true);
                    }
                }, 100);

                break;
            // Opens the add-comment dialog directly when comments are enabled, without the
            // connection check that clickedComment relies on.
            case R.id.txt_noComments:
                label_current_anim = label_comment_point;
                if (courseData.app_settings.comments.equals("1")) {
                    commentsHandlingDialog = new CommentsHandlingDialog(rowItem, null, getActivity(), TAG_COMMENT_ADD, ((ByjiBase) getActivity()).getBaseToolbar());
                    commentsHandlingDialog.show();
                    commentsHandlingDialog.setCommunicateToActivity(this);
                }
                break;
        }
    }

    private void viewAllAttachments() {
        startActivity(new Intent(getActivity(), Attachments.class)
                .putExtra("chapter_id", rowItem.chapter_video_id)
                .putExtra("chapter_name", rowItem.title));
    }

    /**
     * Toggles the favorite from the current is_fav, read before any reply changes it: not yet a
     * favorite posts an add with date and time zone, otherwise a delete with the stored
     * favorite_id; both icons stay disabled until parseResponse re-enables them.
     */
    private void clickedFavorites() {
        // Marks the favorites list for refresh on its next display.
        session.setMyFavRefresh(true);
        if (localizationData.updating != null && !localizationData.updating.isEmpty()) {
            txt_favorites.setText(localizationData.updating);
            // Padding is removed while the updating text shows; updateFavCount sets it back to 5
            // when the count arrives.
            txt_favorites.setPadding(0, 0, 0, 0);
        }
        // These parameters go only to the analytics tracker; the request body is built separately
        // below.
        JSONObject obj_Params = new JSONObject();

        try {
            obj_Params.put("Device_os", "android");
            obj_Params.put("Device_key", UserData.getDeviceKey(getActivity()));
            obj_Params.put("chapter_video_id", rowItem.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserData userData = new UserData();
        // This local TAG shadows the class's logging tag and holds the request tag used to route
        // the reply.
        String url = null, TAG = null;
        JSONObject objDeviceParams = new JSONObject(), chapterParams = new JSONObject();
        try {
            chapterParams.put("chapter_video_id", rowItem.chapter_video_id);
            chapterParams.put("source", "android");
            if (!rowItem.is_fav) {
                chapterParams.put("date", Utils.checkDate());
                chapterParams.put("time_zone", Utils.getGMTTime());

                mixpanel.track("Detail-Video-Favorite", obj_Params);
                ic_favourite.setEnabled(false);
                ic_favourite_anim.setEnabled(false);
                TAG = TAG_FAVORITES_ADD;
                url = "https://api.coursehub.example/v2.0/app/appuser/favorite_details/add";

            } else {
                mixpanel.track("Detail-Video-UnFavorite", obj_Params);
                ic_favourite.setEnabled(false);
                ic_favourite_anim.setEnabled(false);
                chapterParams.put("favorite_id", rowItem.favorite_id);
                TAG = TAG_FAVORITES_DELETE;
                url = "https://api.coursehub.example/v2.0/app/appuser/favorite_details/delete";
            }
            // The body has the form {"favorite": {...}, "device": ...}.
            objDeviceParams.put("favorite", chapterParams);
            objDeviceParams.put("device", userData.deviceKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG, url, objDeviceParams, Utils.getHeaderUser(getActivity()), this, false);
    }

    /**
     * Same flow as clickedFavorites for likes, choosing the add or delete endpoint from is_liked
     * and sending like_id on delete; it does not set any refresh flag.
     */
    private void clickedLike() {
        if(localizationData.updating != null && !localizationData.updating.isEmpty()){
            txt_like.setText(localizationData.updating);
            txt_like.setPadding(0,0,0,0);
        }
        JSONObject obj_Params = new JSONObject();
        try {
            obj_Params.put("Device_os", "android");
            obj_Params.put("Device_key", UserData.getDeviceKey(getActivity()));
            obj_Params.put("chapter_video_id", rowItem.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserData userData = new UserData();
        String url = null, TAG = null;
        JSONObject objDeviceDetails = new JSONObject(), likeDetails = new JSONObject();
        try {
            likeDetails.put("chapter_video_id", rowItem.chapter_video_id);
            likeDetails.put("source", "android");
            if (!rowItem.is_liked) {
                likeDetails.put("date", Utils.checkDate());
                likeDetails.put("time_zone", Utils.getGMTTime());
                mixpanel.track("Detail-Video-Liked", obj_Params);
                ic_like.setEnabled(false);
                ic_like_anim.setEnabled(false);
                TAG = TAG_LIKE_ADD;
                url = "https://api.coursehub.example/v2.0/app/appuser/like_details/add";

            } else {
                mixpanel.track("Detail-Video-Disliked", obj_Params);
                ic_like.setEnabled(false);
                ic_like_anim.setEnabled(false);
                likeDetails.put("like_id", rowItem.like_id);
                TAG = TAG_LIKE_UNLIKE;
                url = "https://api.coursehub.example/v2.0/app/appuser/like_details/delete";
            }
            // The body has the form {"like": {...}, "device": ...}.
            objDeviceDetails.put("like", likeDetails);
            objDeviceDetails.put("device", userData.deviceKey(getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG, url, objDeviceDetails, Utils.getHeaderUser(getActivity()), this, false);
    }

    /**
     * Does nothing once the chapter is already commented; otherwise it disables both comment icons
     * and opens the dialog, which reports back through passValues under TAG_COMMENT_ADD.
     */
    private void clickedComment() {
        if (!rowItem.is_commented) {
            mixpanel.track(getActivity(), "Detail-VideoPlay-Add-Comment", false);
            JSONObject obj_Params = new JSONObject();
            try {
                obj_Params.put("Device_os", "android");
                obj_Params.put("Device_key", UserData.getDeviceKey(getActivity()));
                obj_Params.put("chapter_video_id", rowItem.chapter_video_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mixpanel.track("Detail-Video-Comment", obj_Params);
            ic_comment.setEnabled(false);
            ic_comment_anim.setEnabled(false);
            commentsHandlingDialog = new CommentsHandlingDialog(rowItem, null, getActivity(), TAG_COMMENT_ADD, ((ByjiBase) getActivity()).getBaseToolbar());
            commentsHandlingDialog.show();
            commentsHandlingDialog.setCommunicateToActivity(this);
        }
    }


    @Override
    public void alertPositiveBtn(int requestCode, int which, String message) {
        super.alertPositiveBtn(requestCode, which, message);
        // Both request codes leave the screen through onBackPressed.
        if (requestCode == FORCE_REDIRECT) {
            onBackPressed();
        } else if (requestCode == GO_TO_BACK) {
            onBackPressed();
        }
    }

    /**
     * A bundle with "response" is a posted comment: points and the animation are added only for a
     * first comment, then the reply is parsed under the dialog's tag; a null bundle means the
     * dialog was cancelled, so the comment icons are re-enabled.
     */
    @Override
    public void passValues(Bundle values, String tag) {
        if (values != null) {
            if (values.containsKey("response")) {
                if (!rowItem.is_commented) {
                    playCommentAnimation();
                }
                parseResponse(tag, values.getString("response"));
            }
        } else {
            ic_comment.setEnabled(true);
            ic_comment_anim.setEnabled(true);
            mixpanel.track(getActivity(), "Detail-Comment-Canceled", true);
        }
    }

    @Override
    public void onfabClick() {

        // The notes screen receives this chapter's id and is told it was opened from a chapter,
        // not a section.
        final Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString("fragment", "chapterDetail");
        fragmentBundle.putBoolean("is_section", false);
        fragmentBundle.putString("chapter_id", rowItem.chapter_video_id);

        if (InternetUtils.isConnected(getActivity())) {
            hideMenu();
            // Set before opening notes so the next details reply skips the watched report and
            // clears the flag.
            session.setNotesRedirect(true);
            ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), floatingActionButton, "note", fragmentBundle);
        } else {

            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        hideMenu();
                        session.setNotesRedirect(true);
                        ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), floatingActionButton, "note", fragmentBundle);
                    }
                }
            });
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag lets checkDownloadUrlForRegisterUpdateReceiver run its check again on
        // the next onResume.
        if (isUpdateReceiverRegistered) {
            isUpdateReceiverRegistered = false;
        }
    }

    public void hideMenu() {

        if (attachMenu != null) {
            for (int i = 0; i < attachMenu.size(); i++) {
                MenuItem menuItem = attachMenu.getItem(i);
                menuItem.setVisible(false);
            }
        }
        // Besides hiding each item, this stops the fragment from contributing options menu items.
        setHasOptionsMenu(false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open alert and resets the host's floating-button anchor; an open comment
        // dialog is dismissed so it does not outlive the view.
        Utils.dismissAlert();
        ((ByjiBase) getActivity()).setDefaultFabAnchor(0);
        if (commentsHandlingDialog != null && commentsHandlingDialog.isShowing()) {
            commentsHandlingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wvPage.onPause();
        // Runs on every pause, so the list screens see the latest counts and watched state when
        // the user returns to them.
        updateChapterValues();
    }

    /**
     * Static flags pick the target: the section-list flag updates the cached section JSON for the
     * course; otherwise the favorites flag or the history flag updates that in-memory list, and
     * failing those the cached chapter JSON for the section is updated. Only the first entry with
     * a matching chapter_video_id changes, and only JSONException is caught here.
     */
    private void updateChapterValues() {
        try {
            if (Utils.isChapterFromSectionList) {
                JSONObject sectionDetailsRootObj;
                String sectionDetails = session.getOfflineSectionDetails(session.getCourseID());
                if (sectionDetails != null && sectionDetails.length() > 0) {
                    sectionDetailsRootObj = new JSONObject(sectionDetails);
                    JSONObject sectionDetailsObj;
                    if (sectionDetailsRootObj.has("sections")) {
                        sectionDetailsObj = sectionDetailsRootObj.getJSONObject("sections");
                        if (sectionDetailsObj.has("section")) {
                            JSONArray arrChapter = sectionDetailsObj.getJSONArray("section");
                            for (int i = 0; i < arrChapter.length(); i++) {
                                SectionChapter sectionChapter = getGson().fromJson(arrChapter.getJSONObject(i).toString(), SectionChapter.class);
                                // The section array mixes entry types; only "chapter" entries are
                                // compared, and only the engagement fields are copied so the
                                // entry's other fields stay as cached.
                                if (sectionChapter.type.equals("chapter")) {
                                    if (sectionChapter.chapter_video_id.equals(rowItem.chapter_video_id)) {
                                        sectionChapter.is_liked = rowItem.is_liked;
                                        sectionChapter.is_fav = rowItem.is_fav;
                                        sectionChapter.is_commented = rowItem.is_commented;
                                        sectionChapter.comments_count = rowItem.comments_count;
                                        sectionChapter.fav_count = rowItem.fav_count;
                                        sectionChapter.likes_count = rowItem.likes_count;
                                        sectionChapter.comment_id = rowItem.comment_id;
                                        sectionChapter.like_id = rowItem.like_id;
                                        sectionChapter.favorite_id = rowItem.favorite_id;
                                        sectionChapter.section_id = sectionId;
                                        sectionChapter.is_new = 0;
                                        sectionChapter.is_watched = true;
                                        sectionChapter.watched_percentage = "100";
                                        // JSONArray.put with an index replaces that slot, and the
                                        // array is the same instance held inside the root object,
                                        // so saving the root stores the change.
                                        arrChapter.put(i, new JSONObject(getGson().toJson(sectionChapter)));
                                        session.setOfflineSectionDetails(session.getCourseID(), sectionDetailsRootObj.toString());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (Utils.isFromFav) {
                    for (int i = 0; i < Utils.arrayFavList.size(); i++) {
                        if (Utils.arrayFavList.get(i).chapter_video_id.equals(rowItem.chapter_video_id)) {
                            // This copies the reference, not the object, so the watched fields are
                            // written onto rowItem itself and the list slot then holds that same
                            // object.
                            ChapterData chapterData = rowItem;
                            chapterData.section_id = sectionId;
                            chapterData.is_new = 0;
                            chapterData.is_watched = true;
                            chapterData.watched_percentage = "100";
                            // Removing and adding at i replaces the entry in place and keeps list
                            // order.
                            Utils.arrayFavList.remove(i);
                            Utils.arrayFavList.add(i, chapterData);
                            break;
                        }
                    }
                } else if (Utils.isFromHis) {
                    for (int i = 0; i < Utils.arrayHistoryList.size(); i++) {
                        if (Utils.arrayHistoryList.get(i).chapter_video_id.equals(rowItem.chapter_video_id)) {
                            ChapterData chapterData = rowItem;
                            chapterData.section_id = sectionId;
                            chapterData.is_new = 0;
                            chapterData.is_watched = true;
                            chapterData.watched_percentage = "100";
                            Utils.arrayHistoryList.remove(i);
                            Utils.arrayHistoryList.add(i, chapterData);
                            break;
                        }
                    }
                } else {
                    JSONObject chapterDetailsRootObj;
                    String chapterDetails = session.getOfflineChapterDetails(session.getSectionID());
                    if (chapterDetails != null && chapterDetails.length() > 0) {
                        chapterDetailsRootObj = new JSONObject(chapterDetails);
                        JSONObject chaptersObj;
                        if (chapterDetailsRootObj.has("chapters")) {
                            chaptersObj = chapterDetailsRootObj.getJSONObject("chapters");
                            if (chaptersObj.has("chapter")) {
                                JSONArray arrChapter = chaptersObj.getJSONArray("chapter");
                                for (int i = 0; i < arrChapter.length(); i++) {
                                    // Each cached entry is decoded in turn; a match is replaced by
                                    // rowItem itself with the watched fields set, then the whole
                                    // cache is saved.
                                    ChapterData chapterData = getGson().fromJson(arrChapter.getJSONObject(i).toString(), ChapterData.class);
                                    if (rowItem != null) {
                                        if (chapterData.chapter_video_id != null && chapterData.chapter_video_id.equals(rowItem.chapter_video_id)) {
                                            chapterData = rowItem;
                                            chapterData.section_id = sectionId;
                                            chapterData.is_new = 0;
                                            chapterData.is_watched = true;
                                            chapterData.watched_percentage = "100";
                                            arrChapter.put(i, new JSONObject(getGson().toJson(chapterData)));
                                            session.setOfflineChapterDetails(session.getSectionID(), chapterDetailsRootObj.toString());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the gamification JSON from a new session instance; only when gamification is enabled
     * ("Y" in any case) does each LIKE, FAVORITE or COMMENT event set its label to "+" and its
     * first value, for example "+5"; a value above zero also swaps the plain icon for the spark
     * icon, while zero keeps the plain icon.
     */
    private void enableGamification() {
        String gamData = new Session(getActivity()).getGamificationData();
        gamificationData = new Gson().fromJson(gamData, GamificationData.class);

        if (gamificationData != null && gamificationData.data != null) {
            if (gamificationData.data.gamification_enabled.equalsIgnoreCase("Y")) {

                for (GamificationData.Events obj_Events : gamificationData.data.events) {

                    if (obj_Events.event_code.equalsIgnoreCase("LIKE")) {
                        label_like_point.setText("+" + obj_Events.event_value.get(0).points);
                        if (obj_Events.event_value.get(0).points > 0) {
                            ic_like_anim.setVisibility(View.VISIBLE);
                            ic_like.setVisibility(View.GONE);
                        }
                    }
                    if (obj_Events.event_code.equalsIgnoreCase("FAVORITE")) {
                        label_fav_point.setText("+" + obj_Events.event_value.get(0).points);
                        if (obj_Events.event_value.get(0).points > 0) {
                            ic_favourite_anim.setVisibility(View.VISIBLE);
                            ic_favourite.setVisibility(View.GONE);
                        }
                    }
                    if (obj_Events.event_code.equalsIgnoreCase("COMMENT")) {
                        label_comment_point.setText("+" + obj_Events.event_value.get(0).points);
                        if (obj_Events.event_value.get(0).points > 0) {
                            ic_comment_anim.setVisibility(View.VISIBLE);
                            ic_comment.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Strips "+" and parses the rest, so "+0" skips the animation, empty text still plays it, and
     * non-numeric text throws NumberFormatException; clipping is turned off on every ancestor so
     * the label can move outside its parent while it rises 200 px over 600 ms.
     */
    private void pointAnimation(final TextView viewAnimate) {
        if (viewAnimate == null) {
            return;
        }
        String text = viewAnimate.getText().toString().replace("+", "");
        if (!TextUtils.isEmpty(text) && Integer.parseInt(text) == 0) {
            return;
        }
        final AnimatorSet animatorSet = new AnimatorSet();
        float position[] = {0, 0};

        disableClipPadding(viewAnimate);
        viewAnimate.setVisibility(View.VISIBLE);
        // Both start values come from the same zero array; X stays at 0 and only Y moves.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(viewAnimate, "translationX", position[0], 0);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(viewAnimate, "translationY", position[0], (-200));
        animatorSet.playTogether(moveX, moveY);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(600);
        animatorSet.start();
        // The listener is added after start, but the end callback still arrives because the
        // animation finishes on a later frame; at the end the label hides and clipping is set back
        // on for every ancestor.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewAnimate.setVisibility(View.GONE);
                enableParentsClip(viewAnimate);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Walks from the view's parent up to the root, turning off child and padding clipping at every
     * level.
     */
    private void disableClipPadding(View view) {
        if (view == null) {
            return;
        }
        while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            // turn off clip children
            final ViewGroup viewGroup = (ViewGroup) view.getParent();
            view = viewGroup;
            viewGroup.setClipChildren(false);
            // turn off clip to padding
            viewGroup.setClipToPadding(false);
        }
    }


    /**
     * Adds the first LIKE event's points at tap time, before the server replies, so 40 stored
     * points with a value of 5 become 45; the spark button is unchecked, then after 300 ms checked
     * again and played with the like points label.
     */
    private void playLikeAnimation() {
        int getGamificationPoint = session.getGamificationPoint();
        if (gamificationData != null && gamificationData.data != null) {
            for (GamificationData.Events obj_Events : gamificationData.data.events) {
                if (obj_Events.event_code.equalsIgnoreCase("LIKE")) {
                    session.setGamificationPoints(getGamificationPoint + obj_Events.event_value.get(0).points);
                    break;
                }
            }
        }
        ((SparkButton) rootView.findViewById(R.id.ic_like_anim)).setChecked(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((SparkButton) rootView.findViewById(R.id.ic_like_anim)).setChecked(true);
                ((SparkButton) rootView.findViewById(R.id.ic_like_anim)).playAnimation(label_like_point);
            }
        }, 300);
    }

    /**
     * Same as playLikeAnimation for the first FAVORITE event and the favorite spark button.
     */
    private void playHeartAnimation() {
        int getGamificationPoint = session.getGamificationPoint();
        if (gamificationData != null && gamificationData.data != null) {
            for (GamificationData.Events obj_Events : gamificationData.data.events) {
                if (obj_Events.event_code.equalsIgnoreCase("FAVORITE")) {
                    session.setGamificationPoints(getGamificationPoint + obj_Events.event_value.get(0).points);
                    break;
                }
            }
        }
        ((SparkButton) rootView.findViewById(R.id.ic_favourite_anim)).setChecked(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((SparkButton) rootView.findViewById(R.id.ic_favourite_anim)).setChecked(true);
                ((SparkButton) rootView.findViewById(R.id.ic_favourite_anim)).playAnimation(label_fav_point);
            }
        }, 300);
    }

    /**
     * Same as playLikeAnimation for the first COMMENT event and the comment spark button;
     * passValues calls it only for a first comment.
     */
    private void playCommentAnimation() {
        int getGamificationPoint = session.getGamificationPoint();
        if (gamificationData != null && gamificationData.data != null) {
            for (GamificationData.Events obj_Events : gamificationData.data.events) {
                if (obj_Events.event_code.equalsIgnoreCase("COMMENT")) {
                    session.setGamificationPoints(getGamificationPoint + obj_Events.event_value.get(0).points);
                    break;
                }
            }
        }
        ((SparkButton) rootView.findViewById(R.id.ic_comment_anim)).setChecked(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((SparkButton) rootView.findViewById(R.id.ic_comment_anim)).setChecked(true);
                ((SparkButton) rootView.findViewById(R.id.ic_comment_anim)).playAnimation(label_comment_point);
            }
        }, 300);
    }

    /**
     * Sets clipping back on for every ancestor up to the root, whatever each one had before
     * disableClipPadding turned it off.
     */
    public void enableParentsClip(@NonNull View view) {
        while (view.getParent() != null && view.getParent() instanceof ViewGroup) {

            final ViewGroup viewGroup = (ViewGroup) view.getParent();
            view = viewGroup;
            viewGroup.setClipChildren(true);
            // turn clip to padding back on
            viewGroup.setClipToPadding(true);
        }
    }

    @Override
    public void sparkAnimationCompleted() {

    }

    /**
     * The background step is empty; onPostExecute runs on the UI thread and loads whatever
     * rowItem.video holds at that time.
     */
    class pageChapterasynchronos extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            wvPage.loadUrl(rowItem.video);
        }
    }

    /**
     * Online, the request is sent and, if the chapter was not yet a favorite, the heart animation
     * adds points; clickedFavorites does not change is_fav, so the check still sees the state from
     * before the tap. The offline retry only sends the request, with no animation or points.
     */
    private void favChapter() {
        final String TAG = "ChapterDetailFragment";
        byjiLog.Info(TAG, "Clicked on 'favourites' Button");
        if (InternetUtils.isConnected(getActivity())) {
            clickedFavorites();
            if (!rowItem.is_fav) {
                playHeartAnimation();
            }
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        clickedFavorites();
                    }
                }
            });
        }
    }

    /**
     * Same flow as favChapter for likes: online tap sends the request and, for a new like, plays
     * the animation and adds points; the offline retry only sends the request.
     */
    private void likeChapter() {
        final String TAG = "ChapterDetailFragment";
        byjiLog.Info(TAG, "Clicked on 'like' Button");
        if (InternetUtils.isConnected(getActivity())) {
            clickedLike();
            if (!rowItem.is_liked) {
                playLikeAnimation();
            }
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        clickedLike();
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless comments are enabled in the course settings; offline, the snackbar
     * retries clickedComment once the connection is back.
     */
    private void commentChapter() {
        if (courseData.app_settings.comments.equals("1")) {
            final String TAG = "ChapterDetailFragment";
            byjiLog.Info(TAG, "Clicked on 'comment' Button");
            if (InternetUtils.isConnected(getActivity())) {
                clickedComment();
            } else {
                snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (InternetUtils.isConnected(getActivity())) {
                            clickedComment();
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up WebView's public no-argument onPause or onResume by name and calls it on wvPage;
     * any lookup or call failure is ignored, and the only caller passes false.
     */
    private void toggleWebViewState(boolean pause) {
        String methodName = pause ? "onPause" : "onResume";

        try {
            Class.forName("android.webkit.WebView")
                    .getMethod(methodName)
                    .invoke(wvPage);

        } catch (Exception ignored) {
        }
    }
}
