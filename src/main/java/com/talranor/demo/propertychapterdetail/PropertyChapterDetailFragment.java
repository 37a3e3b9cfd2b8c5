/*
 * Displays one property-type chapter: the price, size, status, address, description and image
 * slider, plus a bottom bar of like, favourite and comment controls. Views are bound in
 * onCreateView and filled once onActivityCreated calls initMain, which reads the arguments,
 * applies the course theme and either fetches chapter details from the backend or reparses the
 * copy cached in the session. Like, favourite and comment actions post requests tagged with a
 * request id, and parseResponse switches on that id to update rowItem, the icons and the count
 * labels. Gamification points are adjusted in the session as the user adds or removes reactions.
 * On pause, the reaction and watched state is written back into whichever cached list the chapter
 * was opened from. A result from the map activity can reload the screen with a related property.
 */
package com.talranor.demo.propertychapterdetail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.talranor.demo.customshare.ByjiShareDialog;
import com.talranor.demo.help.ContactUsFragment;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GamificationData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SectionChapter;
import com.talranor.demo.models.UserData;
import com.talranor.demo.note.NoteFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.ByjiLinkSpan;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.GetGamificationDetails;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.CustomPagerIndicator.PageIndicatorView;
import com.talranor.demo.widgets.GmButton;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;
import com.talranor.plugin.maps.MapsUtills;
import com.talranor.plugin.maps.model.Properties;
import com.talranor.plugin.maps.model.RelatedProperties;
import com.google.gson.Gson;
import com.evrimex.inappbrowser.BrowserEvrimex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles several roles: view clicks, results from the comment dialog, the host
 * activity's floating button, back presses, spark animation callbacks, pager page changes and taps
 * from the full-screen slider.
 */
public class PropertyChapterDetailFragment extends FragmentParent implements View.OnClickListener,
        CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner, CommentSend, OnBackPressedListener, SparkButton.SparkAnimationEndListener, ViewPager.OnPageChangeListener, FullScreenAdapter.FullScreenSliderListener {

    private static final String TAG = "PropertyDetailFragment";
    /**
     * These request ids are passed to WebService and come back in onSuccessResponse and
     * onErrorResponse. parseResponse switches on them, so each must stay unique, and they must
     * stay constant so they can serve as case labels.
     */
    private final String TAG_FETCH_COMMENT_DETAILS = "fetchCommentsDetails", TAG_COMMENT_ADD = "commentAdd", TAG_LIKE_ADD = "likeAdd",
            TAG_LIKE_UNLIKE = "likeUnlike", TAG_FAVORITES_ADD = "favoritesAdd", TAG_FAVORITES_DELETE = "favoritesDelete";
    /**
     * FORCE_REDIRECT and GO_TO_BACK tag single-button alerts, and alertPositiveBtn sends both
     * back. MAP_REDIRECT tags the result of the property map activity in onActivityResult.
     */
    private final int FORCE_REDIRECT = 423, GO_TO_BACK = 424, MAP_REDIRECT = 7;
    private CourseData courseData;
    /**
     * The chapter on screen. It starts as the parcel from the arguments and is replaced by the
     * parsed details response. Reaction responses then change it, and updateChapterValues copies
     * it back into cached lists.
     */
    private ChapterData rowItem;
    private CoordinatorLayout root_layout;
    Boolean isBackToCourse = false;
    private VideoDetails obj_videoDetails;
    /**
     * These ids form the details URL path and the key of the offline cache. Both start empty, so
     * the URL and the cache lookups still get a string when the bundle lacks a key.
     */
    private String sectionId = "", chapterId = "";
    private NestedScrollView scrollView;

    private GmTextView iv_share;
    private GmButton btn_contact_us, btn_makeOffer;
    ByjiShareDialog byjiShareDialog;

    private View rootView;
    /**
     * isUpdateReceiverRegistered turns true when the chapter's downloadable file is not found
     * locally, and onStop clears it. isRelated makes initMain read RelateMapBundle instead of the
     * fragment arguments.
     */
    private Boolean isUpdateReceiverRegistered = false, isRelated = false;

    private LinearLayout ll_bottom_like, ll_bottom_comment, ll_bottom_favorite;
    private GmTextView ic_like, ic_comment, ic_favourite;
    private SparkButton ic_like_anim, ic_comment_anim, ic_favourite_anim;
    BottomSheetDialogFragment likeBottomSheet;
    BottomSheetDialogFragment commentsBottomSheet;
    BottomSheetDialogFragment favoritesBottomSheet;
    TextView label_current_anim;
    TextView label_like_point, label_comment_point, label_fav_point;
    CommentsHandlingDialog commentsHandlingDialog;
    private FrameLayout videoFrame;
    private LinearLayout hidelayout;
    /**
     * Holds the bundle the map activity returns when the user picks a property there. It is read
     * only when isRelated is true.
     */
    private Bundle RelateMapBundle;
    private FloatingActionButton floatingActionButton;
    private GmTextView txt_like, txt_favorites, txt_comments;
    private RelativeLayout rlv_bottom_layer, blackTransLayout;
    private GmTextView ic_view;
    GamificationData gamificationData;
    private Menu attachMenu;
    /**
     * The runnable that hands orientation to the sensor is posted on handler in onResume and
     * removed in onDestroyView. iconsVisiblityHandler hides the slider overlay after a delay.
     */
    private Runnable runnable;
    private Handler handler = new Handler(), iconsVisiblityHandler = new Handler();
    private Runnable iconsVisibilityRunable;
    TextView baths, beds, sqft;
    private TextView txtCount, txtViewCount;
    GmTextView txt_description, iv_mapView;
    GmTextView txt_listingprice, txt_address;
    private GmButton btn_property_status;
    private ImageView iv_placeHolder;
    private PageIndicatorView mIndicator;
    private ViewPager mPager;
    private FullScreenAdapter adapter;
    /**
     * Holds the slider image URLs. onPageSelected uses its size to build the "n of m" counter, and
     * the view icon passes it to the full-screen slider.
     */
    private List<String> stringList;
    private View bottomSheetView;
    private LinearLayout sub_base_layout;
    private LocalizationData localizationData;
    private Properties properties;
    /**
     * Stays null until a details response contains related_properties. It is passed as-is to the
     * map activity.
     */
    private ArrayList<RelatedProperties> relatedPropertiesAryList;
    private OrientationEventListener myOrientationEventListener;

    /**
     * When invoked while the comments bottom sheet is visible, this takes the COMMENT event's
     * first point value off the stored total. For example, 50 points with a COMMENT value of 5
     * leaves 45. The loop stops at the first COMMENT event, and nothing changes when no
     * gamification data has been loaded.
     */
    @Override
    public void sendComment() {
        if (commentsBottomSheet != null && commentsBottomSheet.isVisible()) {
            int currentMSWPoints = session.getGamificationPoint();
            if (gamificationData != null && gamificationData.data != null) {
                for (GamificationData.Events events : gamificationData.data.events) {
                    if (events.event_code.equalsIgnoreCase("COMMENT")) {
                        session.setGamificationPoints(currentMSWPoints - events.event_value.get(0).points);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void updateCount(int position, String comment, boolean isGreater) {
        switch (position) {
            case 0:
                updateLikeCount("" + comment);
                break;
            case 1:
                updateFavCount("" + comment);
                break;
            case 2:
                if (isGreater) {
                    ic_comment.setTextColor(getResources().getColor(R.color.grey));
                    ic_comment_anim.setChecked(false);
                    rowItem.is_commented = false;
                    rowItem.comment_id = "";
                }
                rowItem.comments_count = comment;
                updateCommentCount(comment);
                break;
            case 3:
                txtViewCount.setText(localizationData.views + " : " + comment);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The static flag is set before the activity handles the back press, so other screens can
        // see how this one was left.
        Utils.isbackpressed = true;
        if (getActivity() != null) {
            //Sets orientation to portrait before going back
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().onBackPressed();
        }
    }

    @Override
    public void setCurrentSliderIndex(int position) {
        if (mPager.getAdapter() != null) {
            mPager.setCurrentItem(position);
        }
    }

    @Override
    public void sparkAnimationStarted(TextView textView) {
        // The points label floats up only when gamification data is loaded and its enabled flag
        // equals exactly "Y". This check is case-sensitive.
        if (gamificationData != null && gamificationData.data != null && gamificationData.data.gamification_enabled.equals("Y")) {
            pointAnimation(textView);
        }
    }

    @Override
    public void sparkAnimationCompleted() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This method only binds views and listeners. Content arrives later through
        // onActivityCreated and initMain, which need these fields to be set. The scroll view,
        // placeholder, page indicator and floating button start hidden until a response is shown.
        rootView = inflater.inflate(R.layout.fragment_property_chapter_detail, container, false);
        root_layout = rootView.findViewById(R.id.root_layout);
        stringList = new ArrayList<>();
        videoFrame = rootView.findViewById(R.id.videoFrame);
        hidelayout = rootView.findViewById(R.id.hideLayout);
        sub_base_layout = rootView.findViewById(R.id.sub_base_layout);
        floatingActionButton = rootView.findViewById(R.id.fab1);
        // showFabButton makes the button visible again after a valid details response, and only
        // when notes are enabled in portrait.
        floatingActionButton.setVisibility(View.GONE);

        sqft = rootView.findViewById(R.id.sqft);
        beds = rootView.findViewById(R.id.beds);
        baths = rootView.findViewById(R.id.baths);
        iv_mapView = rootView.findViewById(R.id.iv_mapView);
        iv_mapView.setOnClickListener(this);
        txt_listingprice = rootView.findViewById(R.id.txt_listingprice);
        btn_property_status = rootView.findViewById(R.id.btn_property_status);
        txt_address = rootView.findViewById(R.id.txt_address);
        txt_description = rootView.findViewById(R.id.txt_description);
        iv_share = rootView.findViewById(R.id.iv_share);
        scrollView = rootView.findViewById(R.id.scrollView);

        ll_bottom_like = rootView.findViewById(R.id.ll_bottom_like);
        ll_bottom_comment = rootView.findViewById(R.id.ll_bottom_comment);
        ll_bottom_favorite = rootView.findViewById(R.id.ll_bottom_favorite);

        // The detail body stays hidden until assignToView runs, so an empty layout is never shown
        // while the fetch is pending.
        scrollView.setVisibility(View.GONE);
        setHasOptionsMenu(true);

        iv_placeHolder = rootView.findViewById(R.id.iv_placeHolder);
        iv_placeHolder.setVisibility(View.GONE);

        mPager = rootView.findViewById(R.id.pager);
        mPager.setVisibility(View.VISIBLE);

        mIndicator = rootView.findViewById(R.id.indicator);
        mIndicator.setVisibility(View.GONE);

        txtCount = rootView.findViewById(R.id.txtCount);
        txtViewCount = rootView.findViewById(R.id.txtViewCount);
        rlv_bottom_layer = rootView.findViewById(R.id.rlv_bottom_layer);
        blackTransLayout = rootView.findViewById(R.id.blackTransLayout);
        ic_view = rootView.findViewById(R.id.ic_view);
        ic_view.setOnClickListener(this);

        bottomSheetView = rootView.findViewById(R.id.bottom_sheet);

        txt_like = rootView.findViewById(R.id.txt_like);
        txt_comments = rootView.findViewById(R.id.txt_comments);

        txt_favorites = rootView.findViewById(R.id.txt_favorites);
        ic_like = rootView.findViewById(R.id.ic_like);
        ic_comment = rootView.findViewById(R.id.ic_comment);
        ic_favourite = rootView.findViewById(R.id.ic_favourite);

        btn_contact_us = rootView.findViewById(R.id.btn_contact_us);
        btn_makeOffer = rootView.findViewById(R.id.btn_makeOffer);

        ic_like_anim = rootView.findViewById(R.id.ic_like_anim);
        ic_comment_anim = rootView.findViewById(R.id.ic_comment_anim);
        ic_favourite_anim = rootView.findViewById(R.id.ic_favourite_anim);

        label_like_point = rootView.findViewById(R.id.label_like_point);
        label_comment_point = rootView.findViewById(R.id.label_point_comment);
        label_fav_point = rootView.findViewById(R.id.label_fav_point);

        // The spark buttons report their animation start to sparkAnimationStarted, which floats
        // the matching points label.
        ic_favourite_anim.setSpakrAnimationEndListsner(this);
        ic_like_anim.setSpakrAnimationEndListsner(this);
        ic_comment_anim.setSpakrAnimationEndListsner(this);

        // Every clickable view below goes to the single onClick switch, which branches on the view
        // id. Plain icons and their spark counterparts lead to the same action.
        ic_like_anim.setOnClickListener(this);
        ic_favourite_anim.setOnClickListener(this);
        ic_comment_anim.setOnClickListener(this);
        ic_like.setOnClickListener(this);
        ic_comment.setOnClickListener(this);
        ic_favourite.setOnClickListener(this);
        txt_comments.setOnClickListener(this);
        txt_like.setOnClickListener(this);
        txt_favorites.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        btn_contact_us.setOnClickListener(this);
        btn_makeOffer.setOnClickListener(this);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onfabClick();
            }
        });

        ((ByjiBase) getActivity()).fab.setVisibility(View.GONE);

        // enableGamification below reads the gamification data stored in the session, not the
        // result of this call.
        new GetGamificationDetails(getActivity()).getGamificationData();

        // When a reaction is worth more than zero points, enableGamification puts the spark
        // buttons in place of the plain icons.
        enableGamification();

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options-menu participation is switched on here and again in onCreateView. hideMenu later
        // switches it off while the notes screen is open.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The action bar is hidden only below API 20. onDestroyView shows it again under the same
        // condition.
        super.onViewCreated(view, savedInstanceState);
        //Hiding the default action bar below API 20
        if (Build.VERSION.SDK_INT < 20)
            getAppCompatActivity().getSupportActionBar().hide();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The up arrow is enabled and the action bar elevation is removed so the toolbar sits flat
        // over the slider.
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setElevation(0);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((ByjiBase) getActivity()).setFabClickListner(this);
        ((ByjiBase) getActivity()).removeScrollBehaviour();
        ((ByjiBase) getActivity()).setNavigationMenuIconWhite();//This icon will be changed to back icon with white color
        // This object must exist before initMain, because parsing a details response reports the
        // view through addVideoWatched.
        obj_videoDetails = new VideoDetails();
        // The views are bound and the host activity is configured by now, so the content can be
        // loaded.
        initMain();
        //Orientation listener for getting orientation status for locked and open
        myOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                //if condition to check orientation is locked or open
                if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    //to rotate according to the sensor
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    //set orientation to PORTRAIT
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
        //orientation will be change only if OrientationEvent is enable
        myOrientationEventListener.enable();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The rounded white menu icon is drawn only when there is something to show: either a
        // connection or cached details for this section and chapter.
        if (InternetUtils.isConnected(getActivity()) || (!session.getOfflineChapterVideoDetails(sectionId, chapterId).isEmpty()))
            Utils.showRoundedMenuIcon(menu, getActivity(), "#FFFFFF");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The attach item starts hidden. showMenuItems shows it once rowItem reports a non-"0"
        // attachments_count. The menu is kept in attachMenu so that later data loads and hideMenu
        // can reach it.
        getActivity().getMenuInflater().inflate(R.menu.menu_attach, menu);
        MenuItem attachment = menu.findItem(R.id.action_attach);
        attachment.setVisible(false);
        attachMenu = menu;
        if (rowItem != null && rowItem.attachments_count != null)
            showMenuItems();

        // Every icon is tinted white. mutate() gives each drawable its own state, so the tint does
        // not spread to other places that use the same icon resource.
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_attach) {
            // Offline, a snackbar is shown instead. Its action opens the attachments only if the
            // connection is back when it is tapped.
            if (InternetUtils.isConnected(getActivity()))
                viewAllAttachments();
            else {
                snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetUtils.isConnected(getActivity()))
                            viewAllAttachments();
                    }
                });
            }

        }

        // The parent's result is returned, so the attach item is not reported here as consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the source bundle: the fragment arguments normally, or RelateMapBundle after the map
     * returned a related property. Each key is read only if present, so a missing key keeps the
     * earlier value. For example, without chapter_id, the previous property's chapterId stays.
     * Exceptions from init are caught and printed, so a malformed theme colour leaves the screen
     * partly filled instead of crashing.
     */
    public void initMain() {
        ((ByjiBase) getActivity()).getBaseToolbar().setTitle("");
        Bundle bundle;
        if (!isRelated)
            bundle = getArguments();
        else
            bundle = RelateMapBundle;
        if (bundle != null) {
            if (bundle.containsKey("section_id"))
                sectionId = bundle.getString("section_id");
            if (bundle.containsKey("chapter_id"))
                chapterId = bundle.getString("chapter_id");
            if (bundle.containsKey("selectedChapter"))
                rowItem = bundle.getParcelable("selectedChapter");
            if (bundle.containsKey("courseIntro"))
                isBackToCourse = bundle.getBoolean("courseIntro");
            // The notification id is reported for tracking when the screen was opened from a
            // notification.
            if (bundle.containsKey("notification_id")) {
                Log.e(TAG, "onActivityCreated: Notificationid  = " + bundle.containsKey("notification_id"));
                new NotificationDetails().notificationTracking(getActivity(), bundle.getString("notification_id"));
            }
        }
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the theme colors on the UI and loads the chapter details
     **/
    private void init() {
        // Course and localisation data are parsed from JSON in the session. Without course data
        // the method returns before touching any view, so everything stays hidden.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        localizationData = ((ByjiBase) getActivity()).getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

        if (courseData == null)
            return;

        //root layout
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_background_color));
        sub_base_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_background_color));
        scrollView.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_background_color));
        bottomSheetView.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_bg_color));
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.global_settings.icon_background_color)));

        rootView.findViewById(R.id.card_price).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_background_color));
        rootView.findViewById(R.id.card_desp).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_background_color));


        txt_description.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_text_color));

        sqft.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_text_color));
        beds.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_text_color));
        baths.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_text_color));
        txt_address.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_text_color));
        txt_listingprice.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_text_color));
        iv_share.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        iv_mapView.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));

        // Online, the details are fetched and handled in onSuccessResponse. Offline, a cached
        // response for this section and chapter goes through the same parseResponse path. Failing
        // both, the property root is hidden, the host activity's default toolbar, scroll and
        // button anchor are restored, and a no-offline-data snackbar is shown.
        if (InternetUtils.isConnected(getActivity()))
            fetchComments();
        else {
            if (!session.getOfflineChapterVideoDetails(sectionId, chapterId).isEmpty()) {
                snackBarUtil.OfflineDataAvailableForProperty(root_layout);
                parseResponse(TAG_FETCH_COMMENT_DETAILS, session.getOfflineChapterVideoDetails(sectionId, chapterId));
            } else {
                if (attachMenu != null) {
                    Utils.showRoundedMenuIcon(attachMenu, getActivity(), courseData.course.theme.global_settings.header_icon_color);
                }
                rootView.findViewById(R.id.ll_root_proprty).setVisibility(View.GONE);
                ((ByjiBase) getActivity()).setDefaultFabAnchor(0);
                ((ByjiBase) getActivity()).setScrollBehaviour();
                ((ByjiBase) getActivity()).setNavigationMenuIcon();
                ((ByjiBase) getActivity()).showToolbar();
                snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
            }
        }

        // The share icon shows only when is_share_feature_display is exactly "1".
        if (courseData.general_settings.is_share_feature_display.equals("1"))
            iv_share.setVisibility(View.VISIBLE);
        else
            iv_share.setVisibility(View.GONE);

        // The bottom bar is laid out here, before any response, so the disabled features never
        // flash on screen.
        bottomViewsHidingVisible();

    }

    /**
     * Each reaction item is visible only when its setting is "1", ignoring case. Only when all
     * three are "0" is the whole bar hidden and sub_base_layout stretched to fill the parent. For
     * example, likes "1", favorites "0", comments "0" shows the bar with just the like item. Any
     * value other than "1" or "0" hides that item but keeps the bar.
     */
    private void bottomViewsHidingVisible() {
        if (courseData.app_settings.likes.equalsIgnoreCase("1"))
            ll_bottom_like.setVisibility(View.VISIBLE);
        else
            ll_bottom_like.setVisibility(View.GONE);

        if (courseData.app_settings.favorites.equalsIgnoreCase("1"))
            ll_bottom_favorite.setVisibility(View.VISIBLE);
        else
            ll_bottom_favorite.setVisibility(View.GONE);

        if (courseData.app_settings.comments.equalsIgnoreCase("1"))
            ll_bottom_comment.setVisibility(View.VISIBLE);
        else
            ll_bottom_comment.setVisibility(View.GONE);

        if (courseData.app_settings.likes.equalsIgnoreCase("0") && courseData.app_settings.favorites.equalsIgnoreCase("0") && courseData.app_settings.comments.equalsIgnoreCase("0")){
            bottomSheetView.setVisibility(View.GONE);
            sub_base_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else
            bottomSheetView.setVisibility(View.VISIBLE);
    }

    private void fetchComments() {
        // Section and chapter ids become path segments, followed by the shared GET parameters from
        // UserData. The request id lets parseResponse recognise the reply.
        String url = "https://api.backend.example/v2.0/app/appuser/chapter_video_details/" + sectionId + "/" + chapterId + UserData.extraParamsForGet(getActivity());
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_COMMENT_DETAILS, url,
                Utils.getHeaderUser(getActivity()), this, true);
    }

    /**
     * This Method Shows and Hides the Fab button
     */
    public void showFabButton() {
        // In portrait with notes set to "1", the button is revealed and animated only if it was
        // GONE, so repeated calls do not replay the animation. In landscape the button is always
        // hidden, whatever the notes setting.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (courseData.app_settings.notes.equals("1")) {
                if (floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    Utils.animationFAB(floatingActionButton);
                }
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (courseData.app_settings.notes.equals("1")) {
                if (floatingActionButton.getVisibility() == View.VISIBLE) {
                    floatingActionButton.setVisibility(View.GONE);
                }
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSuccessResponse(String requestId, int statusCode, String Response) {
        super.onSuccessResponse(requestId, statusCode, Response);
        // The raw response is logged and then handled by the same parser as cached offline data.
        Log.e("response ", Response);
        parseResponse(requestId, Response);
    }

    /**
     * Like and favourite buttons were disabled while their request was in flight, so they are
     * enabled again here. The label is rebuilt from rowItem, which still holds the count from
     * before the request, and this replaces the "updating" text. A comment error only enables the
     * comment icons again.
     */
    @Override
    public void onErrorResponse(String requestId, int statusCode, String Response) {
        super.onErrorResponse(requestId, statusCode, Response);
        if (TAG_LIKE_ADD.equals(requestId) || TAG_LIKE_UNLIKE.equals(requestId)) {
            ic_like.setEnabled(true);
            ic_like_anim.setEnabled(true);
            updateLikeCount(rowItem.likes_count);
        } else if (TAG_FAVORITES_ADD.equals(requestId) || TAG_FAVORITES_DELETE.equals(requestId)) {
            ic_favourite.setEnabled(true);
            ic_favourite_anim.setEnabled(true);
            updateFavCount(rowItem.fav_count);
        } else if (TAG_COMMENT_ADD.equals(requestId)) {
            ic_comment.setEnabled(true);
            ic_comment_anim.setEnabled(true);
        }
    }

    /**
     * Every reply is parsed as a JSON object and dispatched on the request id. Any exception,
     * including a missing key, a bad number or a null field, lands in the catch block, which goes
     * through onErrorResponse so the buttons come back.
     */
    private void parseResponse(String requestId, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            switch (requestId) {
                // While the details are shown, the host activity runs full-bleed: the toolbar is
                // hidden, scroll behaviour is removed and the navigation icon is white.
                case TAG_FETCH_COMMENT_DETAILS:
                    ((ByjiBase) getActivity()).setDefaultFabAnchor(0);
                    ((ByjiBase) getActivity()).setFabClickListner(this);
                    ((ByjiBase) getActivity()).removeScrollBehaviour();
                    ((ByjiBase) getActivity()).hideToolbar();
                    ((ByjiBase) getActivity()).setNavigationMenuIconWhite();//This icon will be changed to back icon with white color

                    // The raw response is cached before the validity check. An invalid reply
                    // therefore also replaces the cached copy that later offline loads will parse.
                    session.setOfflineChapterVideoDetails(sectionId, chapterId, response);

                    if (jsonObject.getBoolean("valid")) {
                        showFabButton();
                        /** chapter_video_details details */
                        if (jsonObject.has("chapter_video_details"))
                            rowItem = getGson().fromJson(jsonObject.getJSONObject("chapter_video_details").toString(), ChapterData.class);
                        // Only Property chapters parse the nested properties object and the
                        // related list used by the map.
                        if (rowItem.video_type.equals("Property")) {
                            JSONObject chapterObject = jsonObject.getJSONObject("chapter_video_details");
                            if (chapterObject.has("properties"))
                                properties = getGson().fromJson(chapterObject.getJSONObject("properties").toString(), Properties.class);

                            //getting related location list from web for map.
                            if (jsonObject.has("related_properties")) {
                                relatedPropertiesAryList = new ArrayList<>();
                                JSONArray jsonAry = jsonObject.getJSONArray("related_properties");
                                for (int i = 0; i < jsonAry.length(); i++) {
                                    RelatedProperties relatedProperties = getGson().fromJson(jsonAry.get(i).toString(), RelatedProperties.class);
                                    // Each related property takes the colour of the status entry
                                    // whose value equals its property_status. The loop does not
                                    // break, so the last match wins.
                                    for (int j = 0; j < courseData.property_status_list.size(); j++) {
                                        if (relatedProperties.property_status.equals(courseData.property_status_list.get(j).value)) {
                                            relatedProperties.property_color = courseData.property_status_list.get(j).color;
                                        }
                                    }
                                    // The fixed hex colour is used when no status entry matched or
                                    // the matched entry had no colour.
                                    if (relatedProperties.property_color == null || relatedProperties.property_color.isEmpty())
                                        relatedProperties.property_color = "#9ac434";

                                    relatedPropertiesAryList.add(relatedProperties);
                                }
                            }
                        }


                        //incrementing the total watched based on internet connection
                        if (InternetUtils.isConnected(getActivity()) && !session.getNotesRedirect()) {
                            rowItem.total_watched = String.valueOf(Integer.parseInt(rowItem.total_watched) + 1);
                            obj_videoDetails.addVideoWatched(getActivity(), chapterId, "1", "1");
                        } else
                            session.setNotesRedirect(false);

                        // assignToView runs only after rowItem and properties are final for this
                        // response, because it reads both.
                        assignToView();
                        //updating is_new status to backend
                        if (InternetUtils.isConnected(getActivity()) && rowItem.is_new == 1) {
                            new UpdateIsNew().updateIsNewStatus(getActivity(), rowItem.chapter_video_id);
                        }

                    } else {
                        // An invalid reply with force_logout goes to the access-denied handler.
                        // Otherwise the server message appears in an alert whose OK button leaves
                        // the screen through GO_TO_BACK.
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"), false, UserData.Force_Logout);
                        } else dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this,
                                jsonObject.getString("message"), localizationData.ok);
                    }
                    break;

                // This reply reaches the parser through passValues from the comment dialog. The
                // icons are enabled again whatever the outcome. The filled icon appears only when
                // a comment_id comes back, and the label is refreshed even after an invalid reply.
                case TAG_COMMENT_ADD:
                    ic_comment.setEnabled(true);
                    ic_comment_anim.setEnabled(true);
                    if (jsonObject.getBoolean("valid")) {
                        rowItem.is_commented = true;
                        if (jsonObject.has("comment_id")) {
                            rowItem.comment_id = jsonObject.getString("comment_id");
                            ic_comment.setText(getString(R.string.icon_comment_filled));
                            ic_comment.setTextColor(getResources().getColor(R.color.comment_active));
                        }
                        if (jsonObject.has("comments_count")) {
                            rowItem.comments_count = jsonObject.getString("comments_count");
                        }

                    } else {
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"), false, UserData.Force_Logout);
                        } else dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this,
                                jsonObject.getString("message"), localizationData.ok);
                    }
                    updateCommentCount(rowItem.comments_count);

                    break;

                // Points for a like were already added in playLikeAnimation before this reply. The
                // filled icon and the like id are stored only when like_id is present.
                case TAG_LIKE_ADD:
                    ic_like.setEnabled(true);
                    ic_like_anim.setEnabled(true);
                    if (jsonObject.getBoolean("valid")) {
                        if (jsonObject.has("like_id")) {
                            rowItem.is_liked = true;
                            rowItem.like_id = jsonObject.getString("like_id");
                            ic_like.setText(getString(R.string.icon_like_filled));
                            ic_like.setTextColor(getResources().getColor(R.color.like_active));
                        }
                        if (jsonObject.has("likes_count")) {
                            rowItem.likes_count = jsonObject.getString("likes_count");
                        }
                        updateLikeCount(rowItem.likes_count);
                    } else {
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                            Utils.checkIfAccessDeniedFav(getActivity(), jsonObject.getString("message"), false);
                        } else
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, jsonObject.getString("message"), localizationData.ok);
                    }
                    break;

                // An accepted unlike makes the icon grey, unchecks the spark button and takes the
                // LIKE points back off. For example, 110 points with a LIKE value of 10 leaves
                // 100.
                case TAG_LIKE_UNLIKE:
                    ic_like.setEnabled(true);
                    ic_like_anim.setEnabled(true);
                    if (jsonObject.getBoolean("valid")) {
                        rowItem.is_liked = false;
                        rowItem.like_id = "";
                        ic_like.setTextColor(getResources().getColor(R.color.grey));
                        ic_like_anim.setChecked(false);

                        int currentMSWPoints = session.getGamificationPoint();
                        if (gamificationData != null && gamificationData.data != null) {
                            for (GamificationData.Events events : gamificationData.data.events) {
                                if (events.event_code.equalsIgnoreCase("LIKE")) {
                                    session.setGamificationPoints(currentMSWPoints - events.event_value.get(0).points);
                                    break;
                                }
                            }
                        }

                        if (jsonObject.has("likes_count")) {
                            rowItem.likes_count = jsonObject.getString("likes_count");
                        }
                        updateLikeCount(rowItem.likes_count);
                    } else {
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                            Utils.checkIfAccessDeniedFav(getActivity(), jsonObject.getString("message"), false);
                        } else
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, jsonObject.getString("message"), localizationData.ok);
                    }
                    break;

                // The label is rebuilt only when the reply includes favorites_count. Otherwise the
                // "updating" text set by clickedFavorites stays.
                case TAG_FAVORITES_ADD:
                    ic_favourite.setEnabled(true);
                    ic_favourite_anim.setEnabled(true);
                    if (jsonObject.getBoolean("valid")) {
                        if (jsonObject.has("favorite_id")) {
                            rowItem.is_fav = true;
                            rowItem.favorite_id = jsonObject.getString("favorite_id");
                            ic_favourite.setText(getString(R.string.icon_favorite_filled));
                            ic_favourite.setTextColor(getResources().getColor(R.color.fav_active));
                        }
                        if (jsonObject.has("favorites_count")) {
                            rowItem.fav_count = jsonObject.getString("favorites_count");
                            updateFavCount(rowItem.fav_count);
                        }
                    } else {
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                            Utils.checkIfAccessDeniedFav(getActivity(), jsonObject.getString("message"), false);
                        } else
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, jsonObject.getString("message"), localizationData.ok);
                    }
                    break;

                // This mirrors the unlike case: the favourite state is cleared and the FAVORITE
                // event's first point value is subtracted.
                case TAG_FAVORITES_DELETE:
                    ic_favourite.setEnabled(true);
                    ic_favourite_anim.setEnabled(true);
                    if (jsonObject.getBoolean("valid")) {
                        rowItem.is_fav = false;
                        rowItem.favorite_id = "";
                        ic_favourite.setTextColor(getResources().getColor(R.color.grey));
                        ic_favourite_anim.setChecked(false);

                        int currentMSWPoints = session.getGamificationPoint();
                        if (gamificationData != null && gamificationData.data != null) {
                            for (GamificationData.Events events : gamificationData.data.events) {
                                if (events.event_code.equalsIgnoreCase("FAVORITE")) {
                                    session.setGamificationPoints(currentMSWPoints - events.event_value.get(0).points);
                                    break;
                                }
                            }
                        }

                        if (jsonObject.has("favorites_count")) {
                            rowItem.fav_count = jsonObject.getString("favorites_count");
                            updateFavCount(rowItem.fav_count);
                        }
                    } else {
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                            Utils.checkIfAccessDeniedFav(getActivity(), jsonObject.getString("message"), false);
                        } else
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, jsonObject.getString("message"), localizationData.ok);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is kept in the session before the error path runs.
            session.setResponse(e.getMessage());
            // Status 200 is passed with the original text, so a reply that arrived but could not
            // be parsed is handled like a failed request.
            onErrorResponse(requestId, 200, response);
        }
    }

    /**
     * "0" shows the localised no-comments text and disables the label. "1" uses the singular word
     * and enables it. Any other count, for example "7", shows "7 comments" and leaves the enabled
     * state as it was. Each localised text is applied only when it is non-empty, so otherwise the
     * old label stays.
     */
    private void updateCommentCount(String comments_count) {
        switch (comments_count) {
            case "0":
                if (localizationData.no_comments != null && !localizationData.no_comments.isEmpty())
                    txt_comments.setText(localizationData.no_comments);
                txt_comments.setEnabled(false);
                break;

            case "1":
                if (localizationData.comment != null && !localizationData.comment.isEmpty())
                    txt_comments.setText(comments_count + " " + localizationData.comment);
                txt_comments.setEnabled(true);
                break;

            default:
                if (localizationData.comments != null && !localizationData.comments.isEmpty())
                    txt_comments.setText(comments_count + " " + localizationData.comments);
                break;
        }

    }


    /**
     * Shows the property details
     **/
    private void assignToView() {
        // Image files are shown like downloads, so video_type is overwritten before userView reads
        // rowItem.
        scrollView.setVisibility(View.VISIBLE);

        //Image files are handled as downloads
        if (FileUtils.isFileImage(rowItem.video))
            rowItem.video_type = "Download";
        userView();
        // The description block is hidden when the title is empty.
        if (TextUtils.equals(rowItem.title, ""))
            txt_description.setVisibility(View.GONE);
        else {
            txt_description.setVisibility(View.VISIBLE);
            txt_description.setText(rowItem.description);


            // Html.fromHtml drops raw line breaks, so every CRLF is replaced by a dot in the
            // background colour followed by <br/>, and one more is appended at the end. For
            // example, "A\r\nB" becomes "A", an invisible dot, a break, then "B", a space and
            // another dot and break.
            String str = rowItem.description;
            String color = courseData.course.theme.screens.chapter_details.body_background_color;
            String white_color = "<font color=\"" + color + "\">.</font><br/>";//dot in the background color followed by a line break
            if (str.contains("\r\n")) {
                str = str.replace("\r\n", white_color);
            }

            Spannable sp = new SpannableString(Html.fromHtml(str + " " + white_color));
            // Linkify marks the web URLs. Each URLSpan is then swapped for a ByjiLinkSpan over the
            // same range, using the theme icon colour. The original span is removed so only the
            // replacement remains on that text.
            Linkify.addLinks(sp, Linkify.WEB_URLS);
            URLSpan urlSpan[] = sp.getSpans(0, sp.length(), URLSpan.class);

            for (URLSpan singleUrl : urlSpan) { // loop for changing global url color
                sp.setSpan(new ByjiLinkSpan(singleUrl.getURL(), getActivity(), courseData.course.theme.global_settings.icon_color),
                        sp.getSpanStart(singleUrl), sp.getSpanEnd(singleUrl), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.removeSpan(singleUrl);
            }
            txt_description.setText(sp);
        }
        // Scrolling back to the top means a related property loaded after the map starts at its
        // beginning.
        rootView.findViewById(R.id.scrollView).scrollTo(0, 0);
    }

    /**
     * Order matters here: updateDatas fills the property fields before the reaction bar is set up.
     * For favourites, likes and comments in turn, the count label is drawn first. Then, if the
     * feature is "1", the icon colour and checked state follow rowItem, and the label is enabled
     * unless its count is "0". A disabled feature is greyed and cannot be clicked.
     */
    private void userView() {
        updateDatas();

        //favorites
        updateFavCount(rowItem.fav_count);
        if (courseData.app_settings.favorites.equals("1")) {
            if (rowItem.is_fav) {
                ic_favourite_anim.setChecked(true);
                ic_favourite.setTextColor(getResources().getColor(R.color.fav_active));

            } else {
                ic_favourite_anim.setChecked(false);
                ic_favourite.setTextColor(getResources().getColor(R.color.grey));

            }

            if (TextUtils.equals(rowItem.fav_count, "0"))
                txt_favorites.setEnabled(false);
            else txt_favorites.setEnabled(true);
            txt_favorites.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_text_color));

        } else {
            txt_favorites.setTextColor(getResources().getColor(R.color.grey));
            ic_favourite.setEnabled(false);
            ic_favourite_anim.setEnabled(false);
            txt_favorites.setEnabled(false);
        }

        //likes
        updateLikeCount(rowItem.likes_count);
        if (courseData.app_settings.likes.equals("1")) {
            if (rowItem.is_liked) {
                ic_like_anim.setChecked(true);
                ic_like.setTextColor(getResources().getColor(R.color.like_active));
            } else {
                ic_like_anim.setChecked(false);
                ic_like.setTextColor(getResources().getColor(R.color.grey));
            }
            if (TextUtils.equals(rowItem.likes_count, "0"))
                txt_like.setEnabled(false);
            else txt_like.setEnabled(true);
            txt_like.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_text_color));

        } else {
            txt_like.setTextColor(getResources().getColor(R.color.grey));
            ic_like.setEnabled(false);
            ic_like_anim.setEnabled(false);
            txt_like.setEnabled(false);
        }

        //comments
        updateCommentCount(rowItem.comments_count);
        if (courseData.app_settings.comments.equals("1")) {
            if (rowItem.is_commented) {
                ic_comment_anim.setChecked(true);
                ic_comment.setTextColor(getResources().getColor(R.color.comment_active));
            } else {
                ic_comment_anim.setChecked(false);
                ic_comment.setTextColor(getResources().getColor(R.color.grey));
            }
            if (TextUtils.equals(rowItem.comments_count, "0"))
                txt_comments.setEnabled(false);
            else txt_comments.setEnabled(true);
            txt_comments.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_text_color));

        } else {
            txt_comments.setTextColor(getResources().getColor(R.color.grey));
            ic_comment.setEnabled(false);
            ic_comment_anim.setEnabled(false);
            txt_comments.setEnabled(false);
        }

        showUserViews();

        // The flag turns true when Utils.isFileExist returns an empty result for the last path
        // segment of download_url in the app's root folder. For example, ".../docs/plan.pdf" is
        // looked up as "plan.pdf".
        if (rowItem != null && rowItem.download_url != null && !rowItem.download_url.equals("")) {
            if (!isUpdateReceiverRegistered) {
                isUpdateReceiverRegistered = TextUtils.isEmpty(Utils.isFileExist(rowItem.download_url.split("/")[rowItem.download_url.split("/").length - 1],
                        FileUtils.getRootFolderPath(getActivity())));
            }
        }
        checkDownloadUrlForRegisterUpdateReceiver();

        // showMenuItems runs here as well as in onCreateOptionsMenu, so the attach item is right
        // whether the menu or the data arrives first.
        showMenuItems();

        // Arrays.asList returns a fixed-size list backed by the slider_images array, so the list
        // cannot be added to later.
        stringList = Arrays.asList(properties.slider_images);
        showImageView(stringList);
    }

    /**
     * Needs both the menu and rowItem. The attach item is shown for any attachments_count other
     * than "0".
     */
    private void showMenuItems() {
        if (attachMenu != null && attachMenu.findItem(R.id.action_attach) != null) {
            if (rowItem.attachments_count.equals("0"))
                attachMenu.findItem(R.id.action_attach).setVisible(false);
            else attachMenu.findItem(R.id.action_attach).setVisible(true);
        }
    }

    /**
     * This returns early when the chapter has no properties object, so the property fields stay
     * blank.
     */
    private void updateDatas() {
        if (properties == null)
            return;

        // The numeric values are wrapped in <b> tags, and the localised units follow in normal
        // weight.
        txt_listingprice.setText(Html.fromHtml("<b>" + properties.listingprice + "</b>"));
        sqft.setText(Html.fromHtml("<b>" + properties.sqft + "</b>" + " " + localizationData.sqft));
        beds.setText(Html.fromHtml("<b>" + properties.bedrooms + "</b>" + " " + localizationData.beds));
        baths.setText(Html.fromHtml("<b>" + properties.bathrooms + "</b>" + " " + localizationData.baths));
        // The status badge starts in the auth button colour. It is then coloured by the first
        // status entry that matches and has a non-empty colour, or by the fixed fallback hex
        // colour. For example, status "Pending" with an entry {value "Pending", color "#FF0000"}
        // gives a red badge.
        if (properties.property_status != null && !properties.property_status.isEmpty()) {
            btn_property_status.setVisibility(View.VISIBLE);
            btn_property_status.setText(properties.property_status);
            btn_property_status.setTextColor(Color.BLACK);
            btn_property_status.setBackgroundResource(R.drawable.rounded_button);
            // The cast requires rounded_button to inflate as a shape drawable; mutate() keeps
            // each button's colour its own (the three buttons share the resource).
            GradientDrawable shape = (GradientDrawable) btn_property_status.getBackground().mutate();
            shape.setColor(Color.parseColor(courseData.course.theme.screens.auth.button_background_color));

            String color = "";
            for (int i = 0; i < courseData.property_status_list.size(); i++) {
                if (properties.property_status.equals(courseData.property_status_list.get(i).value)) {
                    if (courseData.property_status_list.get(i).color != null && !courseData.property_status_list.get(i).color.isEmpty()) {
                        color = courseData.property_status_list.get(i).color;
                        break;
                    }
                }
            }
            if (!color.isEmpty())
                shape.setColor(Color.parseColor(color));
            else
                shape.setColor(Color.parseColor("#9ac434"));
        } else
            btn_property_status.setVisibility(View.GONE);

        txt_address.setText(rowItem.title);

        // INVISIBLE keeps the icon's space in the row. The check is a string prefix, so
        // coordinates such as "0.0" or "0.000" hide the map icon.
        if (properties.latitude.startsWith("0.0") || properties.longitude.startsWith("0.0"))
            iv_mapView.setVisibility(View.INVISIBLE);
        else
            iv_mapView.setVisibility(View.VISIBLE);
        if (courseData.general_settings.is_share_feature_display.equals("1"))
            iv_share.setVisibility(View.VISIBLE);

        // Both action buttons always show. Each gets its own mutated rounded background, so their
        // course-defined colours do not affect each other.
        btn_contact_us.setVisibility(View.VISIBLE);
        btn_contact_us.setText(getString(R.string.contact_us_today));
        btn_contact_us.setTextColor(Color.WHITE);
        btn_contact_us.setBackgroundResource(R.drawable.rounded_button);
        GradientDrawable cotactUsGradient = (GradientDrawable) btn_contact_us.getBackground().mutate();
        cotactUsGradient.setColor(Color.parseColor(courseData.contact_us_about_this_property_button_color));

        btn_makeOffer.setText(getString(R.string.make_offer));
        btn_makeOffer.setTextColor(Color.WHITE);
        btn_makeOffer.setBackgroundResource(R.drawable.rounded_button);
        GradientDrawable makeOfferGradient = (GradientDrawable) btn_makeOffer.getBackground().mutate();
        makeOfferGradient.setColor(Color.parseColor(courseData.make_offer_button_color));

    }

    /**
     * download_url is checked first. When it is empty, a video URL ending in ".pdf" is checked the
     * same way: the file named by the last path segment is looked up in the app root folder. The
     * flag is only ever set here, never cleared, and onStop resets it.
     */
    private void checkDownloadUrlForRegisterUpdateReceiver() {
        if (rowItem != null && rowItem.download_url != null && !rowItem.download_url.equals("")) {
            if (!isUpdateReceiverRegistered) {
                isUpdateReceiverRegistered = TextUtils.isEmpty(Utils.isFileExist(rowItem.download_url.split("/")[rowItem.download_url.split("/").length - 1],
                        FileUtils.getRootFolderPath(getActivity())));
            }
        } else if (rowItem != null && rowItem.video != null && !rowItem.video.equals("")) {
            if (rowItem.video.endsWith(".pdf")) {
                if (!isUpdateReceiverRegistered) {
                    isUpdateReceiverRegistered = TextUtils.isEmpty(Utils.isFileExist(rowItem.video.split("/")[rowItem.video.split("/").length - 1],
                            FileUtils.getRootFolderPath(getActivity())));
                }
            }
        }
    }

    /**
     * Only when all three settings are exactly "0" is the bar hidden and the scroll view given
     * weight 100. setMargins takes pixels, so the 20-pixel margins scale with screen density. The
     * cast works only while the scroll view's parent is a LinearLayout.
     */
    private void showUserViews() {
        if (courseData.app_settings.comments.equals("0") && courseData.app_settings.favorites.equals("0") &&
                courseData.app_settings.likes.equals("0")) {
            bottomSheetView.setVisibility(View.GONE);

            NestedScrollView nestedScrollView = rootView.findViewById(R.id.scrollView);
            LinearLayout.LayoutParams params_scroll = (LinearLayout.LayoutParams) nestedScrollView.getLayoutParams();
            params_scroll.weight = 100;
            params_scroll.setMargins(20, 20, 20, 20);
            nestedScrollView.setLayoutParams(params_scroll);

            sub_base_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            bottomSheetView.setVisibility(View.VISIBLE);
        }
    }

    //  Dynamic Text Method
    private void updateLikeCount(String likes_count) {
        txt_like.setPadding(5, 5, 5, 5);
        // This follows the same rules as updateCommentCount. "0" disables the label, "1" enables
        // it, and other counts keep its enabled state.
        switch (likes_count) {
            case "0":
                if (localizationData.no_likes != null && !localizationData.no_likes.isEmpty())
                    txt_like.setText(localizationData.no_likes);
                txt_like.setEnabled(false);
                break;

            case "1":
                if (localizationData.like != null && !localizationData.like.isEmpty())
                    txt_like.setText(likes_count + " " + localizationData.like);
                txt_like.setEnabled(true);
                break;

            default:
                if (localizationData.likes != null && !localizationData.likes.isEmpty())
                    txt_like.setText(likes_count + " " + localizationData.likes);
                break;
        }

    }

    //  Dynamic Text Method
    private void updateFavCount(String fav_count) {
        // Like updateLikeCount, this restores the padding that clickedFavorites zeroes while
        // "updating" is shown.
        txt_favorites.setPadding(5, 5, 5, 5);
        switch (fav_count) {
            case "0":
                if (localizationData.no_favs != null && !localizationData.no_favs.isEmpty())
                    txt_favorites.setText(localizationData.no_favs);
                txt_favorites.setEnabled(false);
                break;

            case "1":
                if (localizationData.favorite != null && !localizationData.favorite.isEmpty())
                    txt_favorites.setText(fav_count + " " + localizationData.favorite);
                txt_favorites.setEnabled(true);
                break;

            default:
                if (localizationData.favorites != null && !localizationData.favorites.isEmpty())
                    txt_favorites.setText(fav_count + " " + localizationData.favorites);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            //Sets orientation to portrait and hands it over to the sensor after 250ms
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            runnable = new Runnable() {
                @Override
                public void run() {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            };

            handler.postDelayed(runnable, 250);

            Utils.checkAudioControllers(getActivity());
            // The download check runs again because a file may have been removed while the screen
            // was in the background.
            checkDownloadUrlForRegisterUpdateReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Hiding the view icon, bottom sheets, Fab button and bottom panel
            ic_view.setVisibility(View.GONE);
            Utils.hideKeyBoard(getActivity());
            Utils.hideFullScreenImage();
            if (likeBottomSheet != null && likeBottomSheet.isVisible())
                likeBottomSheet.dismiss();
            if (commentsBottomSheet != null && commentsBottomSheet.isVisible())
                commentsBottomSheet.dismiss();
            if (favoritesBottomSheet != null && favoritesBottomSheet.isVisible())
                favoritesBottomSheet.dismiss();

            bottomSheetView.setVisibility(View.GONE);
            hidelayout.setVisibility(View.GONE);

                /* Expanding the videoframe to fullscreen*/
            LinearLayout.LayoutParams params_videoFrame = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
            // Setting the weight only changes the existing params. setLayoutParams is needed to
            // apply the change.
            params_videoFrame.weight = 100;
            videoFrame.setLayoutParams(params_videoFrame);

            LinearLayout.LayoutParams params_sub_base_layout = (LinearLayout.LayoutParams) sub_base_layout.getLayoutParams();
            params_sub_base_layout.weight = 100;
            sub_base_layout.setLayoutParams(params_sub_base_layout);

            ((ByjiBase) getActivity()).getBaseToolbar().setVisibility(View.GONE);

            if (courseData.app_settings.notes.equals("1")) {
                if (floatingActionButton.getVisibility() == View.VISIBLE) {
                    floatingActionButton.setVisibility(View.GONE);
                }
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            /*Contracting the videoframe to 35%*/
            hidelayout.setVisibility(View.VISIBLE);
            bottomSheetView.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params_videoFrame = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
            params_videoFrame.weight = 35;
            videoFrame.setLayoutParams(params_videoFrame);

            LinearLayout.LayoutParams params_sub_base_layout = (LinearLayout.LayoutParams) sub_base_layout.getLayoutParams();
            params_sub_base_layout.weight = 100;
            sub_base_layout.setLayoutParams(params_sub_base_layout);

            // This is the same all-three-"0" rule as bottomViewsHidingVisible. The bar is shown
            // just above, and this check can hide it again.
            if (courseData.app_settings.likes.equalsIgnoreCase("0") && courseData.app_settings.favorites.equalsIgnoreCase("0") && courseData.app_settings.comments.equalsIgnoreCase("0")){
                bottomSheetView.setVisibility(View.GONE);
                sub_base_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else
                bottomSheetView.setVisibility(View.VISIBLE);

            // Below API 20 the support action bar stays hidden, matching onViewCreated. Newer
            // versions show the activity's toolbar again.
            if (Build.VERSION.SDK_INT < 20) {
                getAppCompatActivity().getSupportActionBar().hide();
            } else
                ((ByjiBase) getActivity()).getBaseToolbar().setVisibility(View.VISIBLE);

            if (courseData.app_settings.notes.equals("1")) {
                if (floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The label is disabled for 100 ms so a double tap cannot open two sheets. Only the
            // chapter id goes to the likes sheet. Offline, the snackbar retry opens the sheet if
            // the connection has returned.
            case R.id.txt_like:
                txt_like.setEnabled(false);
                final Bundle likesBundle = new Bundle();
                likesBundle.putString("chapter_id", rowItem.chapter_video_id);

                if (InternetUtils.isConnected(getActivity())) {
                    likeBottomSheet = new LikesBottomSheet(getActivity(), likesBundle, session, this);
                    likeBottomSheet.show(getActivity().getSupportFragmentManager(), likeBottomSheet.getTag());
                } else {
                    snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InternetUtils.isConnected(getActivity())) {
                                likeBottomSheet = new LikesBottomSheet(getActivity(), likesBundle, session, PropertyChapterDetailFragment.this);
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


            case R.id.txt_comments:
                // The comments list opens only when the count is not "0". The bundle carries the
                // whole chapter and, if the user has commented, that comment's id.
                if (!TextUtils.equals(rowItem.comments_count, "0")) {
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
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    commentsBottomSheet = new CommentsBottomSheet(getActivity(), commentsBundle, session, PropertyChapterDetailFragment.this);
                                    commentsBottomSheet.show(getActivity().getSupportFragmentManager(), commentsBottomSheet.getTag());
                                }
                            }
                        });
                    }

                    //re-enabling the comments text after 100ms
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txt_comments.setEnabled(true);
                        }
                    }, 100);
                }

                break;

            // This works the same way as the likes sheet. The list opens from the favourites
            // label, and the label is enabled again after 100 ms.
            case R.id.txt_favorites:
                txt_favorites.setEnabled(false);
                final Bundle favoritesBundle = new Bundle();
                favoritesBundle.putString("chapter_id", rowItem.chapter_video_id);

                if (InternetUtils.isConnected(getActivity())) {
                    favoritesBottomSheet = new FavoritesBottomSheet(getActivity(), favoritesBundle, session, this);
                    favoritesBottomSheet.show(getActivity().getSupportFragmentManager(), favoritesBottomSheet.getTag());
                } else {
                    snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InternetUtils.isConnected(getActivity())) {
                                favoritesBottomSheet = new FavoritesBottomSheet(getActivity(), favoritesBundle, session, PropertyChapterDetailFragment.this);
                                favoritesBottomSheet.show(getActivity().getSupportFragmentManager(), favoritesBottomSheet.getTag());
                            }
                        }
                    });
                }


                //re-enabling the favorites text after 100ms
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txt_favorites.setEnabled(true);
                    }
                }, 100);
                break;

            // Remembering the points label lets a later animation know which label to float. The
            // icon and its spark counterpart lead to the same action.
            case R.id.ic_like_anim:
                label_current_anim = label_like_point;
                likeChapter();
                break;

            case R.id.ic_like:
                label_current_anim = label_like_point;
                likeChapter();
                break;

            case R.id.ic_comment_anim:
                label_current_anim = label_comment_point;
                commentChapter();
                break;

            case R.id.ic_comment:
                label_current_anim = label_comment_point;
                commentChapter();
                break;

            case R.id.ic_favourite_anim:
                label_current_anim = label_fav_point;
                favChapter();
                break;

            case R.id.ic_favourite:
                label_current_anim = label_fav_point;
                favChapter();
                break;

            // The slider position goes into a static field, so swapVideos can restore it after the
            // map returns. The map gets this property, the related list and the ids, and replies
            // through onActivityResult with MAP_REDIRECT.
            case R.id.iv_mapView:
                Utils.intCurretnSliderIndex = mPager.getCurrentItem();
                Bundle bundle = new Bundle();
                bundle.putSerializable(MapsUtills.property_key, properties);
                bundle.putParcelableArrayList(MapsUtills.related_properties_locations_key, relatedPropertiesAryList);
                bundle.putString("section_id", sectionId);
                bundle.putString("chapter_id", rowItem.chapter_video_id);
                Intent intent = new Intent(getActivity(), PropertyMapActivity.class);
                intent.putExtra("bundleData", bundle);
                startActivityForResult(intent, MAP_REDIRECT);
                break;

            case R.id.iv_share:
                // Sharing is offered only when the chapter has a share URL. The subject and body
                // come from the course templates filled with the title and URL.
                if (!TextUtils.isEmpty(rowItem.share_url)) {
                    byjiShareDialog = new ByjiShareDialog(rowItem.cover, Utils.getEmailDesp(getActivity(), courseData.general_settings.app_share_description, rowItem.title, rowItem.share_url),
                            getActivity(), PropertyChapterDetailFragment.this, Utils.getEmailSubject(getActivity(), courseData.general_settings.app_share_subject, rowItem.title));
                    byjiShareDialog.showDialog();
                }
                break;

            case R.id.btn_contact_us:
                // The slider position is saved before the contact screen opens, so the same image
                // is shown when the user returns.
                Utils.intCurretnSliderIndex = mPager.getCurrentItem();
                if (InternetUtils.isConnected(getActivity()))
                    contactUsProperty(true);
                else {
                    snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InternetUtils.isConnected(getActivity()))
                                contactUsProperty(true);
                        }
                    });
                }

                break;

            // This opens the add-comment dialog directly when comments are enabled. It skips
            // clickedComment's already-commented check and does not disable the buttons.
            case R.id.txt_noComments:
                label_current_anim = label_comment_point;
                if (courseData.app_settings.comments.equals("1")) {
                    commentsHandlingDialog = new CommentsHandlingDialog(rowItem, null, getActivity(), TAG_COMMENT_ADD, ((ByjiBase) getActivity()).getBaseToolbar());
                    commentsHandlingDialog.show();
                    commentsHandlingDialog.setCommunicateToActivity(PropertyChapterDetailFragment.this);
                }
                break;

            // This uses the same contact screen as the contact button, with the make-offer flag
            // instead. The slider position is not saved here.
            case R.id.btn_makeOffer:
                if (InternetUtils.isConnected(getActivity()))
                    contactUsProperty(false);
                else {
                    snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InternetUtils.isConnected(getActivity()))
                                contactUsProperty(false);
                        }
                    });
                }


                break;
            case R.id.ic_view:
                // The full-screen slider starts at the current pager item. Passing this fragment
                // lets setCurrentSliderIndex move the inline pager to where it ended.
                Log.e("position is", "" + stringList.get(mPager.getCurrentItem()));

                Utils.showFullScreenViewPager(getActivity(), null, stringList, mPager.getCurrentItem(), this);
                break;
        }
    }

    /**
     * Starts the in-app browser activity with the URL as both the page to load and the header,
     * tinted with the theme icon colour.
     */
    private void openBrowser(String url) {
        Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
        final String URL_TO_LOAD = "url_to_load", HEADER = "header", ICON = "icon";
        intent.putExtra(URL_TO_LOAD, url);
        intent.putExtra(HEADER, url);
        intent.putExtra(ICON, courseData.course.theme.global_settings.icon_color);
        startActivity(intent);
    }

    /**
     * The attachments screen gets the chapter id and its title as the name.
     */
    private void viewAllAttachments() {
        startActivity(new Intent(getActivity(), Attachments.class).putExtra("chapter_id", rowItem.chapter_video_id).
                putExtra("chapter_name", rowItem.title));
    }

    /**
     * Setting the redirect flag means that coming back to this chapter does not count another
     * view. The boolean key tells the contact screen which form to show: the contact flag or the
     * make-offer flag.
     */
    private void contactUsProperty(boolean isContactUs) {
        session.setNotesRedirect(true);
        Bundle bundle = new Bundle();
        bundle.putString("listing_id", properties.listingid);
        bundle.putString("title", rowItem.title);
        if (isContactUs)
            bundle.putBoolean("property_contact_us", true);
        else
            bundle.putBoolean("property_make_offer", true);

        ((ByjiBase) getActivity()).setFragment(new ContactUsFragment(), "contactUs", bundle);
    }

    /**
     * The favourites list is flagged to refresh. The label shows "updating" until a response or
     * error rebuilds it. The current is_fav picks the request: delete with the stored favorite_id,
     * or add with the date and time zone. Both icons stay disabled until parseResponse or
     * onErrorResponse enables them again.
     */
    private void clickedFavorites() {
        session.setMyFavRefresh(true);
        if (localizationData.updating != null && !localizationData.updating.isEmpty()) {
            txt_favorites.setText(localizationData.updating);
            txt_favorites.setPadding(0, 0, 0, 0);
        }

        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Device_os", "android");
            eventProperties.put("Device_key", UserData.getDeviceKey(getActivity()));
            eventProperties.put("chapter_video_id", rowItem.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserData userData = new UserData();
        // If building the JSON throws, the error is only printed and the request is still sent
        // with whatever was put in so far.
        String requestId = null, url = null;
        JSONObject Favorite = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            Favorite.put("chapter_video_id", rowItem.chapter_video_id);
            Favorite.put("source", "android");
            if (rowItem.is_fav) {
                mixpanel.track("Detail-Video-UnFavorite", eventProperties);
                //Disabling the buttons until the response arrives
                ic_favourite.setEnabled(false);
                ic_favourite_anim.setEnabled(false);
                Favorite.put("favorite_id", rowItem.favorite_id);
                requestId = TAG_FAVORITES_DELETE;
                url = "https://api.backend.example/v2.0/app/appuser/favorite_details/delete";
            } else {
                Favorite.put("date", Utils.checkDate());
                Favorite.put("time_zone", Utils.getGMTTime());
                requestId = TAG_FAVORITES_ADD;

                mixpanel.track("Detail-Video-Favorite", eventProperties);
                //Disabling the buttons until the response arrives
                ic_favourite.setEnabled(false);
                ic_favourite_anim.setEnabled(false);
                url = "https://api.backend.example/v2.0/app/appuser/favorite_details/add";
            }
            body.put("favorite", Favorite);
            body.put("device", userData.deviceKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), requestId, url, body,
                Utils.getHeaderUser(getActivity()), this, false);
    }

    /**
     * Mirrors clickedFavorites. An existing like is deleted by like_id, otherwise a new like with
     * date and time zone is added. The label shows "updating" and the icons stay disabled until
     * the reply.
     */
    private void clickedLike() {
        if (localizationData.updating != null && !localizationData.updating.isEmpty()) {
            txt_like.setText(localizationData.updating);
            txt_like.setPadding(0, 0, 0, 0);
        }

        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Device_os", "android");
            eventProperties.put("Device_key", UserData.getDeviceKey(getActivity()));
            eventProperties.put("chapter_video_id", rowItem.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserData userData = new UserData();
        String requestId = null, url = null;
        JSONObject Like = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            Like.put("chapter_video_id", rowItem.chapter_video_id);
            Like.put("source", "android");
            if (rowItem.is_liked) {
                mixpanel.track("Detail-Video-Disliked", eventProperties);
                //Disabling the buttons until the response arrives
                ic_like.setEnabled(false);
                ic_like_anim.setEnabled(false);

                Like.put("like_id", rowItem.like_id);
                requestId = TAG_LIKE_UNLIKE;
                url = "https://api.backend.example/v2.0/app/appuser/like_details/delete";
            } else {
                Like.put("date", Utils.checkDate());
                Like.put("time_zone", Utils.getGMTTime());
                requestId = TAG_LIKE_ADD;

                mixpanel.track("Detail-Video-Liked", eventProperties);
                //Disabling the buttons until the response arrives
                ic_like.setEnabled(false);
                ic_like_anim.setEnabled(false);

                url = "https://api.backend.example/v2.0/app/appuser/like_details/add";
            }
            body.put("like", Like);
            body.put("device", userData.deviceKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), requestId, url, body,
                Utils.getHeaderUser(getActivity()), this, false);
    }

    /**
     * Each user can comment once here: a chapter already commented on returns at once. The icons
     * stay disabled until the dialog reports back through passValues, with a response or null on
     * cancel.
     */
    private void clickedComment() {
        if (rowItem.is_commented)
            return;

        mixpanel.track(getActivity(), "Detail-VideoPlay-Add-Comment", false);

        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Device_os", "android");
            eventProperties.put("Device_key", UserData.getDeviceKey(getActivity()));
            eventProperties.put("chapter_video_id", rowItem.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mixpanel.track("Detail-Video-Comment", eventProperties);

        //Disabling the buttons until the comment dialog returns
        ic_comment.setEnabled(false);
        ic_comment_anim.setEnabled(false);

        commentsHandlingDialog = new CommentsHandlingDialog(rowItem, null, getActivity(), TAG_COMMENT_ADD, ((ByjiBase) getActivity()).getBaseToolbar());
        commentsHandlingDialog.show();
        commentsHandlingDialog.setCommunicateToActivity(PropertyChapterDetailFragment.this);

    }

    @Override
    public void alertPositiveBtn(int requestCode, int which, String tag) {
        super.alertPositiveBtn(requestCode, which, tag);
        if (requestCode == FORCE_REDIRECT)
            onBackPressed();
        else if (requestCode == GO_TO_BACK) {
            onBackPressed();
        }
    }

    @Override
    public void passValues(Bundle results, String requestId) {
        if (results != null) {
            if (results.containsKey("response")) {
                if (!rowItem.is_commented) {
                    playCommentAnimation();
                }

                parseResponse(requestId, results.getString("response"));
            }
        } else {
            ic_comment.setEnabled(true);
            ic_comment_anim.setEnabled(true);
            mixpanel.track(getActivity(), "Detail-Comment-Canceled", true);
        }
    }

    @Override
    public void onfabClick() {
        final Bundle bundle = new Bundle();
        bundle.putString("fragment", "chapterDetail");
        bundle.putBoolean("is_section", false);
        bundle.putString("chapter_id", rowItem.chapter_video_id);
        if (InternetUtils.isConnected(getActivity())) {
            hideMenu();
            session.setNotesRedirect(true);
            ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), floatingActionButton, "note", bundle);

        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        hideMenu();
                        session.setNotesRedirect(true);
                        ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), floatingActionButton, "note", bundle);

                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isUpdateReceiverRegistered) {
            isUpdateReceiverRegistered = false;
        }
    }

    /**
     * Every item is hidden and the options menu is switched off, so the menu is not rebuilt while
     * another screen covers this one.
     */
    public void hideMenu() {
        if (attachMenu != null) {
            for (int i = 0; i < attachMenu.size(); i++) {
                attachMenu.getItem(i).setVisible(false);
            }
        }
        this.setHasOptionsMenu(false);
    }


    public void showImageView(List<String> stringList) {
        swapVideos(PLAYER.IMAGESLIDER, stringList);
    }

    /**
     * Only the image slider is defined, so swapVideos does nothing for any other value.
     */
    enum PLAYER {
        IMAGESLIDER
    }

    /**
     * A fresh adapter is built on each call. A saved static index other than 0 restores the
     * position: index 2 of 5 images shows the third image and "3 of 5". The index is then reset to
     * 0, so the next property starts at its first image. The view count is hidden when it is "0",
     * and the page counter is hidden when there are no images.
     */
    public void swapVideos(PLAYER playerType, List<String> stringList) {

        try {
            if (playerType == PLAYER.IMAGESLIDER) {
                adapter = new FullScreenAdapter(getActivity(), stringList, false, this);
                mPager.setVisibility(View.GONE);
                iv_placeHolder.setVisibility(View.VISIBLE);
                mPager.setAdapter(adapter);
                iv_placeHolder.setVisibility(View.GONE);
                mPager.setVisibility(View.VISIBLE);
                if (Utils.intCurretnSliderIndex != 0)
                    mPager.setCurrentItem(Utils.intCurretnSliderIndex);

                // The indicator can only follow the pager once the adapter is set.
                mIndicator.setViewPager(mPager);
                mPager.setVisibility(View.VISIBLE);
                mPager.addOnPageChangeListener(this);
                txtViewCount.setText(localizationData.views + " : " + rowItem.total_watched);
                if (rowItem.total_watched.equals("0"))
                    txtViewCount.setVisibility(View.GONE);
                if (stringList.size() > 0) {
                    if (Utils.intCurretnSliderIndex != 0)
                        txtCount.setText(((Utils.intCurretnSliderIndex + 1) + " of " + stringList.size()));
                    else
                        txtCount.setText(("1" + " of " + stringList.size()));
                    Utils.intCurretnSliderIndex = 0;
                } else
                    txtCount.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utils.dismissAlert();
        myOrientationEventListener.disable();
        handler.removeCallbacks(runnable);
        (((ByjiBase) getActivity())).setDefaultFabAnchor(0);
        ((ByjiBase) getActivity()).setScrollBehaviour();
        ((ByjiBase) getActivity()).setNavigationMenuIcon();
        ((ByjiBase) getActivity()).showToolbar();
        if (Build.VERSION.SDK_INT < 20)
            getAppCompatActivity().getSupportActionBar().show();
        if (commentsHandlingDialog != null) {
            if (commentsHandlingDialog.isShowing()) {
                commentsHandlingDialog.dismiss();
            }
        }
        if (byjiShareDialog != null) if (byjiShareDialog.dialog != null)
            if (byjiShareDialog.dialog.isShowing()) byjiShareDialog.dialog.dismiss();
        snackBarUtil.forceCloseSnackBarProperty();
    }

    @Override
    public void onPause() {
        super.onPause();

        iconsVisiblityHandler.removeCallbacks(iconsVisibilityRunable);
        updateChapterValues();
    }

    /**
     * The static flags pick the destination, checked in order: section list, favourites, history,
     * and otherwise the chapter list cached for the current section. Each path marks the chapter
     * watched at "100" and not new. The section path copies only the reaction fields into its own
     * model. The other paths store rowItem itself. JSON errors are printed and leave the cache as
     * it was.
     */
    private void updateChapterValues() {
        try {
            if (Utils.isChapterFromSectionList) {
                String sectionDetail = session.getOfflineSectionDetails(session.getCourseID());
                if (sectionDetail != null && sectionDetail.length() > 0) {
                    JSONObject jsonObject = new JSONObject(sectionDetail);
                    if (jsonObject.has("sections")) {
                        JSONObject jsonObjectSections = jsonObject.getJSONObject("sections");
                        if (jsonObjectSections.has("section")) {
                            JSONArray jsonArraySection = jsonObjectSections.getJSONArray("section");
                            for (int i = 0; i < jsonArraySection.length(); i++) {
                                SectionChapter chapterData = getGson().fromJson(jsonArraySection.getJSONObject(i).toString(), SectionChapter.class);
                                // Only entries of type "chapter" with the same id match. The first
                                // match is updated and the loop stops.
                                if (chapterData.type.equals("chapter") && chapterData.chapter_video_id.equals(rowItem.chapter_video_id)) {
                                    chapterData.is_liked = rowItem.is_liked;
                                    chapterData.is_fav = rowItem.is_fav;
                                    chapterData.is_commented = rowItem.is_commented;
                                    chapterData.comments_count = rowItem.comments_count;
                                    chapterData.fav_count = rowItem.fav_count;
                                    chapterData.likes_count = rowItem.likes_count;
                                    chapterData.comment_id = rowItem.comment_id;
                                    chapterData.like_id = rowItem.like_id;
                                    chapterData.favorite_id = rowItem.favorite_id;
                                    chapterData.section_id = sectionId;
                                    chapterData.is_new = 0;
                                    chapterData.is_watched = true;
                                    chapterData.watched_percentage = "100";
                                    // put replaces the array element in place, so saving the outer
                                    // object stores the whole updated section list under the
                                    // course id.
                                    jsonArraySection.put(i, new JSONObject(getGson().toJson(chapterData)));
                                    session.setOfflineSectionDetails(session.getCourseID(), jsonObject.toString());
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (Utils.isFromFav) {
                for (int i = 0; i < Utils.arrayFavList.size(); i++) {
                    if (Utils.arrayFavList.get(i).chapter_video_id.equals(rowItem.chapter_video_id)) {
                        rowItem.section_id = sectionId;
                        rowItem.is_new =  0;
                        rowItem.is_watched = true;
                        rowItem.watched_percentage ="100";
                        // Removing then adding at the same index keeps the chapter's position in
                        // the shared list.
                        Utils.arrayFavList.remove(i);
                        Utils.arrayFavList.add(i, rowItem);
                        break;
                    }
                }
            } else if (Utils.isFromHis) {
                for (int i = 0; i < Utils.arrayHistoryList.size(); i++) {
                    if (Utils.arrayHistoryList.get(i).chapter_video_id.equals(rowItem.chapter_video_id)) {
                        rowItem.section_id = sectionId;
                        rowItem.is_new =  0;
                        rowItem.is_watched = true;
                        rowItem.watched_percentage ="100";
                        Utils.arrayHistoryList.remove(i);
                        Utils.arrayHistoryList.add(i, rowItem);
                        break;
                    }
                }
            } else {
                String chapterDetail = session.getOfflineChapterDetails(session.getSectionID());
                if (chapterDetail != null && chapterDetail.length() > 0) {
                    JSONObject jsonObject = new JSONObject(chapterDetail);
                    if (jsonObject.has("chapters")) {
                        JSONObject jsonObjectChapters = jsonObject.getJSONObject("chapters");
                        if (jsonObjectChapters.has("chapter")) {
                            JSONArray jsonArrayChapter = jsonObjectChapters.getJSONArray("chapter");
                            for (int i = 0; i < jsonArrayChapter.length(); i++) {
                                ChapterData chapterData = getGson().fromJson(jsonArrayChapter.getJSONObject(i).toString(), ChapterData.class);
                                // A chapter entry without an id is skipped, and a match is
                                // overwritten with the whole serialised rowItem.
                                if (rowItem != null && chapterData.chapter_video_id != null && chapterData.chapter_video_id.equals(rowItem.chapter_video_id)) {
                                    rowItem.section_id = sectionId;
                                    rowItem.is_new =  0;
                                    rowItem.is_watched = true;
                                    rowItem.watched_percentage ="100";
                                    jsonArrayChapter.put(i, new JSONObject(getGson().toJson(rowItem)));
                                    session.setOfflineChapterDetails(session.getSectionID(), jsonObject.toString());
                                    break;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == MAP_REDIRECT) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    updateChapterValues();
                    RelateMapBundle = bundle.getBundle("bundleData");
                    clearPreviousValues();
                    isRelated = true;
                    if (RelateMapBundle.containsKey("chapter_id")) {
                        chapterId = RelateMapBundle.getString("chapter_id");
                        if (rowItem.chapter_video_id.equals(chapterId))
                            session.setNotesRedirect(true);
                        else
                            session.setNotesRedirect(false);
                    }
                }
            }

            if (InternetUtils.isConnected(getActivity())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initMain();
                    }
                }, 250);
            } else {
                initMain();
            }
        }
    }

    /**
     * Clears every text field, swaps the pager for the placeholder and detaches its adapter,
     * cancels the overlay auto-hide and hides the overlay and toolbar. This way nothing from the
     * previous property shows while the next one loads.
     */
    private void clearPreviousValues() {
        txt_description.setText("");
        txt_like.setText("");
        txt_favorites.setText("");
        txt_comments.setText("");
        txt_listingprice.setText("");
        sqft.setText("");
        beds.setText("");
        baths.setText("");
        btn_property_status.setText("");
        txt_address.setText("");
        mPager.setVisibility(View.GONE);
        iv_placeHolder.setVisibility(View.VISIBLE);
        mPager.setAdapter(null);

        iconsVisiblityHandler.removeCallbacks(iconsVisibilityRunable);
        rlv_bottom_layer.setVisibility(View.GONE);
        blackTransLayout.setVisibility(View.GONE);
        ic_view.setVisibility(View.GONE);
        ((ByjiBase) getActivity()).hideToolbar();
        txtViewCount.setText("");
        txtCount.setText("");
    }

    /**
     * Enables the gamification points for likes comments and favorites
     */
    private void enableGamification() {
        String gamificationDataResponse = new Session(getActivity()).getGamificationData();
        gamificationData = new Gson().fromJson(gamificationDataResponse, GamificationData.class);
        if (gamificationData == null || gamificationData.data == null || !gamificationData.data.gamification_enabled.equalsIgnoreCase("Y"))
            return;

        for (GamificationData.Events events : gamificationData.data.events) {
            if (events.event_code.equalsIgnoreCase("LIKE")) {
                label_like_point.setText("+" + events.event_value.get(0).points);
                if (events.event_value.get(0).points > 0) {
                    ic_like_anim.setVisibility(View.VISIBLE);
                    ic_like.setVisibility(View.GONE);
                }
            }

            if (events.event_code.equalsIgnoreCase("FAVORITE")) {
                label_fav_point.setText("+" + events.event_value.get(0).points);
                if (events.event_value.get(0).points > 0) {
                    ic_favourite_anim.setVisibility(View.VISIBLE);
                    ic_favourite.setVisibility(View.GONE);
                }
            }

            if (events.event_code.equalsIgnoreCase("COMMENT")) {
                label_comment_point.setText("+" + events.event_value.get(0).points);
                if (events.event_value.get(0).points > 0) {
                    ic_comment_anim.setVisibility(View.VISIBLE);
                    ic_comment.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the point animation for like comments and favorite
     */
    private void pointAnimation(final TextView textView) {
        // The "+" is stripped and a value of 0 returns, so "+0" never floats, while "+10" becomes
        // "10" and animates. Clipping is switched off on every ancestor so the label can rise 200
        // pixels past the bar. The horizontal animator runs from 0 to 0, so the label moves only
        // upward, over 600 ms at a linear pace. When the animation ends, the label is hidden and
        // clipping is turned back on.
        if (textView == null) {
            return;
        }

        String points = textView.getText().toString().replace("+", "");
        if (!TextUtils.isEmpty(points)) {
            if (Integer.parseInt(points) == 0) {
                return;
            }
        }
        final AnimatorSet set = new AnimatorSet();

        disableClipPadding(textView);

        textView.setVisibility(View.VISIBLE);

        ObjectAnimator t1 = ObjectAnimator.ofFloat(textView, "translationX", 0f, 0f);
        ObjectAnimator t2 = ObjectAnimator.ofFloat(textView, "translationY", 0f, -200f);
        set.playTogether(t1, t2);
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(600);
        set.start();

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                textView.setVisibility(View.GONE);
                //Restoring the clip settings of the parents
                enableParentsClip(textView);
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
     * Disables the clip settings of the parent
     * This method disables the clip property of the view
     * to show point envent it exceeds the parent bound
     *
     * @param view
     */
    private void disableClipPadding(View view) {
        // Walks up from the view's parent to the top of the view tree. Every ViewGroup stops
        // clipping its children and its padding.
        if (view == null) {
            return;
        }
        while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.setClipChildren(false);
            viewGroup.setClipToPadding(false);
            view = viewGroup;
        }
    }

    /**
     * Playes the animation for like ,points and setters the gamification points
     */
    private void playLikeAnimation() {
        // Points are added before the server confirms the like, and an accepted unlike later takes
        // them back. For example, 100 plus a LIKE value of 10 stores 110. The spark button is
        // unchecked and then checked again after 300 ms, so its animation plays from the off
        // state.
        int currentMSWPoints = session.getGamificationPoint();
        if (gamificationData != null && gamificationData.data != null) {
            for (GamificationData.Events events : gamificationData.data.events) {
                if (events.event_code.equalsIgnoreCase("LIKE")) {
                    session.setGamificationPoints(currentMSWPoints + events.event_value.get(0).points);
                    break;
                }
            }
        }

        SparkButton sparkButton = rootView.findViewById(R.id.ic_like_anim);
        sparkButton.setChecked(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SparkButton sparkButton = rootView.findViewById(R.id.ic_like_anim);
                sparkButton.setChecked(true);
                sparkButton.playAnimation(label_like_point);
            }
        }, 300);
    }

    /**
     * Playes the animation for favorite ,points and setters the gamification points
     */
    private void playHeartAnimation() {
        // This works the same way as playLikeAnimation, using the FAVORITE event and the favourite
        // spark button.
        int currentMSWPoints = session.getGamificationPoint();
        if (gamificationData != null && gamificationData.data != null) {
            for (GamificationData.Events events : gamificationData.data.events) {
                if (events.event_code.equalsIgnoreCase("FAVORITE")) {
                    session.setGamificationPoints(currentMSWPoints + events.event_value.get(0).points);
                    break;
                }
            }
        }

        SparkButton sparkButton = rootView.findViewById(R.id.ic_favourite_anim);
        sparkButton.setChecked(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SparkButton sparkButton = rootView.findViewById(R.id.ic_favourite_anim);
                sparkButton.setChecked(true);
                sparkButton.playAnimation(label_fav_point);
            }
        }, 300);
    }

    /**
     * Playes the animation for comments ,points and setters the gamification points
     */
    private void playCommentAnimation() {
        // This works the same way, using the COMMENT event and the comment spark button.
        // passValues calls it only for a first comment.
        int currentMSWPoints = session.getGamificationPoint();
        if (gamificationData != null && gamificationData.data != null) {
            for (GamificationData.Events events : gamificationData.data.events) {
                if (events.event_code.equalsIgnoreCase("COMMENT")) {
                    session.setGamificationPoints(currentMSWPoints + events.event_value.get(0).points);
                    break;
                }
            }
        }

        SparkButton sparkButton = rootView.findViewById(R.id.ic_comment_anim);
        sparkButton.setChecked(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SparkButton sparkButton = rootView.findViewById(R.id.ic_comment_anim);
                sparkButton.setChecked(true);
                sparkButton.playAnimation(label_comment_point);
            }
        }, 300);
    }

    /**
     * is_fav still holds the state from before the request, so the heart plays only when a
     * favourite is being added. The offline retry sends the request without playing the animation.
     */
    private void favChapter() {
        byjiLog.Info(TAG, "Clicked on 'favourites' Button");
        if (InternetUtils.isConnected(getActivity())) {
            clickedFavorites();
            if (!rowItem.is_fav) {
                playHeartAnimation();
            }
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity()))
                        clickedFavorites();
                }
            });
        }
    }

    /**
     * Like favChapter: is_liked still holds the state from before the request, so the animation
     * plays only when a like is added, and the offline retry skips it.
     */
    private void likeChapter() {
        byjiLog.Info(TAG, "Clicked on 'like' Button");
        if (InternetUtils.isConnected(getActivity())) {
            clickedLike();
            if (!rowItem.is_liked) {
                playLikeAnimation();
            }
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity()))
                        clickedLike();
                }
            });
        }
    }

    private void commentChapter() {
        // Comment taps are ignored entirely unless the comments setting is exactly "1".
        if (courseData.app_settings.comments.equals("1")) {
            byjiLog.Info(TAG, "Clicked on 'comment' Button");
            if (InternetUtils.isConnected(getActivity()))
                clickedComment();
            else {
                snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetUtils.isConnected(getActivity()))
                            clickedComment();
                    }
                });
            }
        }
    }

    /**
     * Enables the clip setting for the parent view up to the root
     * Enables Parents clip
     *
     * @param view
     */
    public void enableParentsClip(@NonNull View view) {
        // Every ancestor up to the top of the tree gets clipping set to true. This does not
        // restore whatever settings the ancestors had before disableClipPadding ran.
        while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.setClipChildren(true);
            viewGroup.setClipToPadding(true);
            view = viewGroup;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Pages are zero-based, so i = 0 with 4 images shows "1 of 4".
        txtCount.setText((i + 1) + " of " + stringList.size());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void OnItemClick(int pos) {
        if (rlv_bottom_layer.getVisibility() == View.GONE) {
            txtCount.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right));
            txtViewCount.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left));

            blackTransLayout.setVisibility(View.VISIBLE);
            rlv_bottom_layer.setVisibility(View.VISIBLE);
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ic_view.setVisibility(View.VISIBLE);
                ((ByjiBase) getActivity()).showToolbar();
            }
            iconsVisibilityRunable = new Runnable() {
                @Override
                public void run() {
                    try {
                        ic_view.setVisibility(View.GONE);
                        rlv_bottom_layer.setVisibility(View.GONE);
                        blackTransLayout.setVisibility(View.GONE);
                        ((ByjiBase) getActivity()).hideToolbar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            iconsVisiblityHandler.postDelayed(iconsVisibilityRunable, 5000);
        } else {
            iconsVisiblityHandler.removeCallbacks(iconsVisibilityRunable);
            rlv_bottom_layer.setVisibility(View.GONE);
            blackTransLayout.setVisibility(View.GONE);
            ic_view.setVisibility(View.GONE);
            ((ByjiBase) getActivity()).hideToolbar();
        }
    }

}
