/*
 * Shows the users who liked one chapter as a paged list inside a bottom sheet, themed from course
 * and localization JSON kept in the session. onViewCreated binds the RecyclerView to a LikeAdapter
 * that shares likesDataArrayList, then init applies colors and text and requests the first page at
 * offset 0. Replies from WebService go to parseResponse, which appends rows, sends totals to the
 * CommentSend listener and calls addView. addView's load-more listener adds a null placeholder row
 * and fetches the next 20. likes_count tracks the offset of the latest request.
 */
package com.talranor.demo.chapterdetail.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapterdetail.CommentSend;
import com.talranor.demo.chapterdetail.adapter.LikeAdapter;
import com.talranor.demo.common.BottomSheetDialogFragmentParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LikesData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.ByjiLog;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Mixpanel;
import com.talranor.demo.utils.SnackBarUtil;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.recyclerviewutils.ListSpacingItemDecoration;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint check on fragment constructors is suppressed because the sheet is built through a
 * constructor that takes the activity, bundle, session and listener, instead of a no-argument one.
 */
@SuppressLint("ValidFragment")
public class LikesBottomSheet extends BottomSheetDialogFragmentParent implements LikeAdapter.OnItemClickListner {
    private static final String TAG = "LikesBottomSheet";
    /**
     * Request tag given to WebService for every likes fetch from this sheet.
     */
    private final String TAG_FETCH_LIKES = "fetchLikes";
    private Session session;
    /**
     * Receives totals by index: 0 likes, 1 favorites, 2 comments, 3 views, as parseResponse uses
     * them.
     */
    private CommentSend likeSend;

    private RecyclerView recyclerView;
    private GmTextView txt_noData, txt_title;
    private ProgressBar progress_bar;
    private RelativeLayout base_layout;

    private CourseData courseData;
    private LocalizationData localizationData;
    private View rootView;

    /**
     * The adapter holds this same list, so additions and removals here are what it displays; a
     * trailing null is the loading row.
     */
    private List<LikesData> likesDataArrayList = new ArrayList<>();

    private LikeAdapter adapter;

    private Boolean isLoading;
    /**
     * Null until a response carries has_records; load-more continues only on Boolean.TRUE.
     */
    private Boolean is_hasRecords;

    private Mixpanel mixpanel;
    private SnackBarUtil snackBarUtil;
    /**
     * Page size: used both as the limit parameter and as the offset step.
     */
    private final int limit = 20;
    private String chapter_video_id;
    private int likes_count = 0;

    /**
     * Turned on by the first request and not reset in this class, so only the first page shows the
     * spinner.
     */
    private boolean isProgress = false;

    /**
     * chapter_video_id comes from the bundle's "chapter_id" entry; with a null bundle it stays
     * null.
     */
    public LikesBottomSheet(Activity activity, Bundle bundle, Session session, CommentSend likeSend) {
        this.session = session;
        this.mixpanel = Mixpanel.getInstance();
        this.mixpanel.init(activity);
        this.snackBarUtil = new SnackBarUtil(activity);
        if (bundle != null)
            chapter_video_id = bundle.getString("chapter_id");
        this.likeSend = likeSend;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view references are collected here; onViewCreated and init use them afterwards.
        rootView = inflater.inflate(R.layout.fragment_lcf_bottomsheet, container, false);

        base_layout = rootView.findViewById(R.id.base_layout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        txt_noData = rootView.findViewById(R.id.txt_noData);
        txt_title = rootView.findViewById(R.id.txt_title);
        progress_bar = rootView.findViewById(R.id.progress_bar);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ListSpacingItemDecoration likeItemDecoration = new ListSpacingItemDecoration(10);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(likeItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given the list instance itself, so changes made later only need notify
        // calls.
        adapter = new LikeAdapter(getActivity(), this, likesDataArrayList, recyclerView);
        recyclerView.setAdapter(adapter);

        // init runs after the adapter is set up, which lets parseResponse and addView reach it
        // from the first response on.
        init();
    }

    private void init() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        courseData = gson.fromJson(session.getCourseData(), CourseData.class);
        // The host activity must be a ByjiBase, or this cast throws.
        localizationData = ((ByjiBase) getActivity()).getGson().fromJson(session.getStringValues("localization_data"), LocalizationData.class);
        // A missing course or localization JSON stops init before theming and before any request.
        if (courseData == null) return;
        if (localizationData == null) return;

        // Errors here are not caught: a missing theme object or a bad color string throws out of
        // init.
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_IN);
        rootView.findViewById(R.id.view_comments).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.header_background_color));
        base_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.body_background_color));

        // The localized title is applied only when it is non-empty; otherwise the layout's text
        // stays.
        if (localizationData.likes != null && !localizationData.likes.isEmpty()) {
            txt_title.setText(localizationData.likes);
        }

        if (localizationData.no_comments_todisplay != null && !localizationData.no_comments_todisplay.isEmpty()) {
            txt_noData.setText(localizationData.no_comments_todisplay);
        }

        txt_title.setTextColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.header_text_color));
        // Starts each new view from an empty list, so the first page at offset 0 is not appended
        // to old rows.
        if (likesDataArrayList.size() != 0) {
            likesDataArrayList.clear();
        }

        // When offline, no request is made; the snackbar action retries the first page only if the
        // connection has returned when it is tapped.
        if (InternetUtils.isConnected(getActivity())) {
            viewallLikes(0);
        } else {
            snackBarUtil.internetSnackBar(base_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        viewallLikes(0);
                    }
                }
            });
        }

    }

    @Override
    public void OnItemClick(int position) {

    }

    /**
     * The argument shadows the field and is saved for the next load-more. Example:
     * viewallLikes(20) requests offset=20&limit=20, items 21 to 40. The extra params must supply
     * the "?" because offset and limit follow with "&".
     */
    private void viewallLikes(int likes_count) {
        if (!isProgress) {
            Utils.showView(progress_bar);
            isProgress = true;
        }
        this.likes_count = likes_count;
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_LIKES, "https://api.service.example/v2.0/app/appuser/like_details/" + chapter_video_id + UserData.extraParamsForGet(getActivity()) + "&offset=" + likes_count + "&limit=" + limit, Utils.getHeaderUser(getActivity()), this, false);

    }


    @Override
    public void onSuccessResponse(String TAG, int requestCode, String result) {
        super.onSuccessResponse(TAG, requestCode, result);
        Utils.hideView(progress_bar);
        parseResponse(result);
    }

    /**
     * The placeholder is dropped and the offset rolled back one page only when the last entry is
     * null. Example: a failed fetch at 40 restores likes_count to 20, so the next load-more
     * retries 40. Here setLoaded is called only in that case, and only when the adapter exists.
     */
    @Override
    public void onErrorResponse(String TAG, int requestCode, String result) {
        super.onErrorResponse(TAG, requestCode, result);
        Utils.hideView(progress_bar);
        if (likesDataArrayList.size() != 0 && likesDataArrayList.get(likesDataArrayList.size() - 1) == null) {
            likesDataArrayList.remove(likesDataArrayList.size() - 1);
            likes_count = likes_count - limit;
            if (adapter != null) {
                adapter.notifyItemRemoved(likesDataArrayList.size());
                adapter.setLoaded();
            }
        }
    }

    private void parseResponse(String result) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        try {
            JSONObject objector = new JSONObject(result);


            // An absent has_records keeps the previous page's value.
            if (objector.has("has_records")) {
                is_hasRecords = objector.getBoolean("has_records");
            }

            if (objector.has("likes")) {
                JSONArray array = objector.getJSONArray("likes");
                // Removes the trailing null placeholder left by load-more; on the first page the
                // list is empty and this is skipped.
                if (likesDataArrayList.size() != 0 && adapter != null) {
                    likesDataArrayList.remove(likesDataArrayList.size() - 1);
                    adapter.notifyItemRemoved(likesDataArrayList.size());
                }
                // Each like object is turned back into a string and mapped to LikesData with the
                // date-aware Gson.
                for (int i = 0; i < array.length(); i++) {
                    LikesData data = gson.fromJson(array.getJSONObject(i).toString(), LikesData.class);
                    likesDataArrayList.add(data);
                }
                if (adapter != null) {
                    adapter.notifyItemInserted(likesDataArrayList.size());
                    adapter.setLoaded();
                }
            }

            isLoading = false;

            // A missing "valid" key throws JSONException, which is logged below, and addView is
            // skipped.
            if (objector.getBoolean("valid")) {

                // Counts are sent only when total_likes is present. With counts_list, all four
                // counters are updated; without it, only index 0.
                if (objector.has("total_likes")) {
                    if (likeSend != null && objector.has("counts_list")) {
                        JSONObject obj = objector.getJSONObject("counts_list");
                        likeSend.updateCount(0, obj.getString("total_likes"), false);
                        likeSend.updateCount(1, obj.getString("total_favorites"), false);
                        likeSend.updateCount(2, obj.getString("total_comments"), false);
                        likeSend.updateCount(3, obj.getString("total_views"), false);

                    } else if (likeSend != null) {
                        likeSend.updateCount(0, objector.getString("total_likes"), false);
                    }
                }
                addView();
            } else {
                // For an invalid response, the force_logout value is stored globally for
                // checkIfAccessDenied. The sheet then closes, and the likes count shown by the
                // listener is reset to "0".
                if (objector.has("force_logout")) {
                    UserData.Force_Logout = objector.getInt("force_logout");
                }
                Utils.checkIfAccessDenied(getActivity(), objector.getString("message"), false, UserData.Force_Logout);
                dismiss();
                if (likeSend != null) {
                    likeSend.updateCount(0, "0", false);
                }
            }

        } catch (Exception e) {
            new ByjiLog(getActivity()).Error(TAG, e.getMessage());
        }

    }

    /**
     * Shows the no-data text for an empty list; otherwise shows the list and installs a fresh
     * load-more listener after each valid page. That listener reads is_hasRecords and likes_count
     * when it fires.
     */
    private void addView() {
        Utils.hideView(progress_bar);
        if (likesDataArrayList.size() == 0) {
            txt_noData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            txt_noData.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                adapter.setOnLoadMoreListener(new LikeAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if (Boolean.TRUE.equals(is_hasRecords)) {
                            likesDataArrayList.add(null);
                            adapter.notifyItemInserted(likesDataArrayList.size() - 1);
                            viewallLikes(likes_count + limit);
                        }
                    }
                });
            }
        }
    }

    /**
     * Pausing dismisses the sheet, so it is closed rather than restored when the screen comes
     * back.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }
}
