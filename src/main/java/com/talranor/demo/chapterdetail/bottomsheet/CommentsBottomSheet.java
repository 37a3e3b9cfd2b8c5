/*
 * Shows a chapter's comments in a bottom sheet, loads them in pages of 20 from the comment web
 * service, and lets the user edit or delete a comment. init reads the course theme and
 * localization from the session, styles the sheet and calls allComments(0). Each web response
 * arrives in onSuccessResponse or onErrorResponse and parseResponse routes it by its request tag,
 * updating CommentsDataArrayList and notifying the adapter. Edits run in a CommentsHandlingDialog
 * that hands its result back through passValues, while deletes pass through a confirm alert to
 * alertPositiveBtn and deleteComment. After loads and deletes, counts go to the optional
 * CommentSend callback.
 */
package com.talranor.demo.chapterdetail.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapterdetail.CommentSend;
import com.talranor.demo.chapterdetail.CommentsHandlingDialog;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.common.BottomSheetDialogFragmentParent;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CommentData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.ByjiLog;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Mixpanel;
import com.talranor.demo.utils.SnackBarUtil;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.dialog.DataListDialogView;
import com.talranor.demo.utils.recyclerviewutils.ListSpacingItemDecoration;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sheet is both the adapter's click listener for edit and delete and the edit dialog's result
 * receiver, so every user action on a comment comes back to this class.
 */
@SuppressLint("ValidFragment")
public class CommentsBottomSheet extends BottomSheetDialogFragmentParent implements CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity {

    private static final String TAG = "CommentsBottomSheet";
    /**
     * Request tags sent with each web call; parseResponse and onErrorResponse switch on them to
     * tell a page load, an edit result and a delete result apart.
     */
    private final String TAG_FETCH_ALL_COMMENTS = "fetchAllComments";
    private final String TAG_DELETE_COMMENT = "deleteComment";
    private final String TAG_UPDATE_COMMENT = "updateComment";

    // Alerts
    private final int DELETE_COMMENT = 1;

    // Model Objects
    private ChapterData chapterData;
    private CourseData courseData;
    private LocalizationData localizationData;
    private CommentData userCommentData;

    // List/Arraylist
    private List<CommentData> CommentsDataArrayList = new ArrayList<>();

    // Integer Variables
    private int commentSelected;

    // Boolean Variables
    private Boolean isLoading;
    /**
     * Last has_records value from the server. It stays null until a response carries it, and
     * load-more only fires when it is exactly TRUE.
     */
    private Boolean is_hasRecords;
    private Boolean iscommited = false;
    private Boolean ifAction = false;
    /**
     * Set once the progress bar has been shown. Nothing in this class clears it, so allComments
     * shows the bar only on the first request.
     */
    private Boolean isProgress = false;

    // String Variables
    private String overall_rating;

    // Initializing Adapters
    private RecyclerView recyclerView;
    private CommentAdapter adapter;

    // Initialize Views
    private View rootView;
    private ProgressBar progress_bar;
    private RelativeLayout base_layout;
    private GmTextView txt_noData, txt_title;


    // Variable Initialization
    private Session session;
    /**
     * Page size sent as the limit parameter and also the step between page offsets.
     */
    private final int limit = 20;
    /**
     * Request code for the alert shown after a successful edit; alertPositiveBtn maps it to
     * commentSend.sendComment().
     */
    private final int TAG_EDIT = 111;
    /**
     * Offset of the page most recently requested, not the number of comments held; load-more asks
     * for comments_count + limit.
     */
    private int comments_count = 0;
    private String comment_id;
    private Context context;
    private Mixpanel mixpanel;
    private ByjiLog byjiLog;
    private SnackBarUtil snackBarUtil;
    private DataListDialogView dataListDialogView;

    private boolean is_commented;
    private CommentSend commentSend;

    CommentsHandlingDialog commentsHandlingDialog;

    /**
     * Both constructors keep the host activity as context and read the chapter and comment state
     * from the bundle. A null bundle leaves chapterData null, and allComments would then fail on
     * chapter_video_id.
     */
    @SuppressLint("ValidFragment")
    public CommentsBottomSheet(Activity context, Bundle bundle, Session session) {
        this.session = session;
        this.context = context;
        this.dataListDialogView = new DataListDialogView(context);
        byjiLog = new ByjiLog(context);
        mixpanel = Mixpanel.getInstance();
        mixpanel.init(context);
        snackBarUtil = new SnackBarUtil(context);

        if (bundle != null) {
            chapterData = bundle.getParcelable("chapterData");
            // Only comment_id depends on the key check. is_commented is read on both paths, and
            // Bundle.getBoolean returns false when the key is absent.
            if (bundle.containsKey("is_commented")) {
                comment_id = bundle.getString("comment_id");
                is_commented = bundle.getBoolean("is_commented");
            } else {
                is_commented = bundle.getBoolean("is_commented");
            }
        }
    }

    /**
     * Same setup as the other constructor, plus the CommentSend callback that receives count
     * updates; with the other constructor commentSend stays null and every count update is
     * skipped.
     */
    @SuppressLint("ValidFragment")
    public CommentsBottomSheet(Activity context, Bundle bundle, Session session, CommentSend commentSend) {
        this.session = session;
        this.context = context;
        this.commentSend = commentSend;
        this.dataListDialogView = new DataListDialogView(context);
        byjiLog = new ByjiLog(context);
        mixpanel = Mixpanel.getInstance();
        mixpanel.init(context);
        snackBarUtil = new SnackBarUtil(context);

        if (bundle != null) {
            chapterData = bundle.getParcelable("chapterData");
            if (bundle.containsKey("is_commented")) {
                comment_id = bundle.getString("comment_id");
                is_commented = bundle.getBoolean("is_commented");
            } else {
                is_commented = bundle.getBoolean("is_commented");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only looks up views here. Wiring the list and loading data wait for onViewCreated, once
        // the views exist.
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

        // Items get a spacing of 10 from the list decoration. The adapter gets the list, the edit
        // state (is_commented, comment_id) and the chapter; passing this twice registers the sheet
        // for both item clicks and the edit dialog callbacks.
        ListSpacingItemDecoration itemDecoration = new ListSpacingItemDecoration(10);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CommentAdapter(getActivity(), this, this, CommentsDataArrayList, recyclerView, is_commented, comment_id, chapterData, false);
        recyclerView.setAdapter(adapter);

        init();
    }

    /**
     * Both session values must parse to non-null objects before anything is shown. If either is
     * missing, no request is made and the sheet stays unstyled and empty.
     */
    private void init() {
        GsonBuilder builder = new GsonBuilder();
        // Gson parses date fields in course JSON with this pattern, the same one parseResponse
        // uses for comments, so date strings in another format fail to parse.
        builder.setDateFormat("M/d/yy hh:mm a");
        courseData = builder.create().fromJson(session.getCourseData(), CourseData.class);

        String localiztionData = session.getStringValues("localization_data");
        localizationData = ((ByjiBase) getActivity()).getGson().fromJson(localiztionData, LocalizationData.class);

        if (courseData == null)
            return;

        if (localizationData == null)
            return;

        // Clearing first means a repeat init starts the list from offset 0 instead of appending a
        // second copy.
        if (CommentsDataArrayList.size() != 0) {
            CommentsDataArrayList.clear();
        }

        // Color.parseColor throws IllegalArgumentException on a malformed theme color, so every
        // theme string used here must be a valid color.
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_IN);
        rootView.findViewById(R.id.view_comments).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.header_background_color));
        base_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.body_background_color));

        // Localized title and empty text replace the layout defaults only when the localized
        // string is non-empty.
        if (localizationData.comments != null && !localizationData.comments.isEmpty()) {
            txt_title.setText(localizationData.comments);
        }
        if (localizationData.no_comments_todisplay != null && !localizationData.no_comments_todisplay.isEmpty()) {
            txt_noData.setText(localizationData.no_comments_todisplay);
        }

        txt_title.setTextColor(Color.parseColor(courseData.course.theme.screens.favs_comments_likes.header_text_color));
        if (InternetUtils.isConnected(getActivity())) {
            allComments(0);
        } else {
            // Offline, the snackbar's action checks connectivity again and loads the first page
            // only if the device is now connected; otherwise the tap does nothing.
            snackBarUtil.internetSnackBar(base_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        allComments(0);
                    }
                }
            });
        }
    }


    // Webservice - all comments
    private void allComments(int offset) {
        // Records the requested offset before sending, so later load-more and error handling use
        // this page's offset. The query combines the chapter id, the shared user parameters,
        // offset and limit.
        if (!isProgress) {
            Utils.showView(progress_bar);
            isProgress = true;
        }

        this.comments_count = offset;
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_ALL_COMMENTS, "https://api.demo-app.example/v2.0/app/appuser/comment_details/" + chapterData.chapter_video_id + UserData.extraParamsForGet(getActivity()) + "&offset=" + offset + "&limit=" + limit, Utils.getHeaderUser(getActivity()), this, false);
    }

    @Override
    public void onSuccessResponse(String tag, int code, String response) {
        super.onSuccessResponse(tag, code, response);
        Utils.hideView(progress_bar);
        parseResponse(tag, response);
    }

    @Override
    public void onErrorResponse(String tag, int code, String response) {
        super.onErrorResponse(tag, code, response);
        Log.e(TAG, "onErrorResponse: " + code + " ---" + response);

        Utils.hideView(progress_bar);
        // A failed page load rolls back what onLoadMore did: it drops the trailing null
        // placeholder and steps the offset back one page. For example, after pages at offsets 0
        // and 20, a failure at 40 sets comments_count from 40 to 20, so the next load-more asks
        // for 40 again. setLoaded lets the adapter fire load-more once more.
        if (TAG_FETCH_ALL_COMMENTS.equals(tag) && adapter != null && !CommentsDataArrayList.isEmpty()
                && CommentsDataArrayList.get(CommentsDataArrayList.size() - 1) == null) {
            CommentsDataArrayList.remove(CommentsDataArrayList.size() - 1);
            adapter.notifyItemRemoved(CommentsDataArrayList.size());
            comments_count -= limit;
            adapter.setLoaded();
        }
    }

    /**
     * One parser for all three request tags. It also handles edit results that
     * CommentsHandlingDialog passes in through passValues. Any exception, including a missing
     * "valid" key or malformed JSON, is logged and ends parsing, so updates made before the
     * failure stay in place.
     */
    private void parseResponse(String tag, String response) {
        JSONObject jsonObject;
        JSONArray jsonArray;

        CommentData commentData;
        try {
            jsonObject = new JSONObject(response);
            switch (tag) {
                case TAG_FETCH_ALL_COMMENTS:

                    GsonBuilder builder = new GsonBuilder();
                    builder.setDateFormat("M/d/yy hh:mm a");
                    Gson gson = builder.create();
                    if (jsonObject.has("comments_overall_rating")) {
                        overall_rating = jsonObject.getString("comments_overall_rating");
                    }
                    if (jsonObject.has("has_records")) {
                        is_hasRecords = jsonObject.getBoolean("has_records");
                    }

                    if (jsonObject.has("comments")) {
                        jsonArray = jsonObject.getJSONArray("comments");

                        // On a load-more page the last item is the null placeholder from
                        // onLoadMore. Removing it before appending keeps nulls out of the loaded
                        // rows. On the first page init has already emptied the list.
                        if (CommentsDataArrayList.size() != 0 && adapter != null) {
                            CommentsDataArrayList.remove(CommentsDataArrayList.size() - 1);
                            adapter.notifyItemRemoved(CommentsDataArrayList.size());
                        }

                        // Each array element is re-serialized and parsed by Gson into a
                        // CommentData, then appended in server order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            commentData = gson.fromJson(jsonArray.getJSONObject(i).toString(), CommentData.class);
                            CommentsDataArrayList.add(commentData);
                        }

                        if (adapter != null) {
                            adapter.notifyItemInserted(CommentsDataArrayList.size());
                            adapter.setLoaded();
                        }
                    }
                    isLoading = false;

                    // Count updates and addView run only for a valid response. Counts are pushed
                    // only when total_comments is present: the full counts_list when given,
                    // otherwise just the comment count.
                    if (jsonObject.getBoolean("valid")) {
                        if (jsonObject.has("total_comments")) {

                            if (commentSend != null && jsonObject.has("counts_list")) {
                                JSONObject counts_list = jsonObject.getJSONObject("counts_list");
                                // Like Count..
                                commentSend.updateCount(0, counts_list.getString("total_likes"), false);
                                // Favorite Count
                                commentSend.updateCount(1, counts_list.getString("total_favorites"), false);
                                // Comment Count
                                commentSend.updateCount(2, counts_list.getString("total_comments"), false);
                                // Views Count
                                commentSend.updateCount(3, counts_list.getString("total_views"), false);
                            } else if (commentSend != null) {
                                commentSend.updateCount(2, jsonObject.getString("total_comments"), false);
                            }

                            if (commentSend != null)
                                commentSend.sendComment();
                        }
                        addView();

                    } else {
                        // On an invalid response the host's comment count is reset to "0". The
                        // shared force_logout flag is set before the access-denied check reads it,
                        // then the sheet closes.
                        if (commentSend != null)
                            commentSend.updateCount(2, "0", false);

                        if (commentSend != null)
                            commentSend.sendComment();

                        if (jsonObject.has("force_logout"))
                            UserData.Force_Logout = jsonObject.getInt("force_logout");

                        Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"), false, UserData.Force_Logout);
                        dismiss();
                    }

                    break;

                // For a valid edit, the comment from passValues replaces the row with the same
                // comment_id, or is appended if no row matches. The alert uses TAG_EDIT so its OK
                // button triggers commentSend.sendComment().
                case TAG_UPDATE_COMMENT:
                    if (jsonObject.getBoolean("valid")) {
                        ifAction = true;
                        is_commented = true;

                        boolean isAdded = false;
                        for (int i = 0; i < CommentsDataArrayList.size(); i++) {
                            if (TextUtils.equals(userCommentData.comment_id, CommentsDataArrayList.get(i).comment_id)) {
                                CommentsDataArrayList.set(i, userCommentData);
                                isAdded = true;
                                break;
                            }
                        }

                        if (!isAdded) {
                            CommentsDataArrayList.add(userCommentData);
                        }
                        adapter.notifyDataSetChanged();
                        dataListDialogView.setSingleBtnAlert(TAG_EDIT, getActivity(), this, jsonObject.getString("message"), localizationData.ok);
                    } else {
                        if (jsonObject.has("force_logout"))
                            UserData.Force_Logout = jsonObject.getInt("force_logout");

                        Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"), false, UserData.Force_Logout);
                    }
                    // iscommited is set after both valid and invalid edit responses.
                    iscommited = true;
                    break;

                case TAG_DELETE_COMMENT:
                    // Removes the first row whose id equals the comment_id field, not the tapped
                    // position. If the list becomes empty, the no-data text is shown as a second
                    // alert and the sheet closes.
                    if (jsonObject.getBoolean("valid")) {

                        for (int i = 0; i < CommentsDataArrayList.size(); i++) {
                            if (TextUtils.equals(comment_id, CommentsDataArrayList.get(i).comment_id)) {
                                CommentsDataArrayList.remove(i);
                                break;
                            }
                        }

                        adapter.notifyDataSetChanged();
                        dataListDialogView.setSingleBtnAlert(-1, getActivity(), this, jsonObject.getString("message"), localizationData.ok);

                        if (CommentsDataArrayList.size() == 0) {
                            if (localizationData.ok != null && !localizationData.ok.isEmpty()) {
                                dataListDialogView.setSingleBtnAlert(-1, (Activity) context, this, txt_noData.getText().toString(), localizationData.ok);
                            }
                            dismiss();
                        }
                        is_commented = false;

                        // Updates chapterData's comment count and pushes the same value to
                        // CommentSend. The final true argument marks this count as coming from a
                        // delete, unlike the load paths, which pass false.
                        if (jsonObject.has("comments_count")) {
                            chapterData.comments_count = jsonObject.getString("comments_count");
                        }

                        if (commentSend != null) {
                            if (jsonObject.has("comments_count"))
                                commentSend.updateCount(2, jsonObject.getString("comments_count"), true);
                            commentSend.sendComment();
                        }
                    } else {
                        if (jsonObject.has("force_logout"))
                            UserData.Force_Logout = jsonObject.getInt("force_logout");

                        Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"), false, UserData.Force_Logout);
                    }
                    iscommited = true;
                    break;
            }
        } catch (Exception e) {
            new ByjiLog(getActivity()).Error(TAG, e.getMessage());
        }
    }

    /**
     * Runs after each valid page load. An empty list closes the sheet, after an alert if localized
     * OK text exists; otherwise the list is shown and the load-more listener is installed again.
     */
    private void addView() {
        Utils.hideView(progress_bar);
        if (CommentsDataArrayList.size() == 0) {
            if (localizationData.ok != null && !localizationData.ok.isEmpty()) {
                dataListDialogView.setSingleBtnAlert(-1, (Activity) context, this, txt_noData.getText().toString(), localizationData.ok);
            }
            dismiss();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            txt_noData.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();

                adapter.setOnLoadMoreListener(new CommentAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {

                        // Appends a null placeholder row and requests the next page. For example,
                        // with comments_count 0 and limit 20 the request uses offset 20, and
                        // comments_count becomes 20.
                        if (Boolean.TRUE.equals(is_hasRecords)) {
                            CommentsDataArrayList.add(null);
                            adapter.notifyItemInserted(CommentsDataArrayList.size() - 1);
                            allComments(comments_count + limit);
                        }
                    }
                });

            }
        }
    }


    /**
     * The edit dialog gets the tapped comment, the sheet's window decor view as its root, and
     * TAG_UPDATE_COMMENT, which later comes back through passValues as the tag for parseResponse.
     * Offline, an alert is shown, localized if possible, otherwise from the app string resource.
     */
    @Override
    public void OnCommentUpdateItemClick(int position) {
        if (InternetUtils.isConnected(context)) {
            byjiLog.Info(context.getClass().getSimpleName(), "Clicked on 'Comment Edit' Button for Comments");
            mixpanel.track(context, "Detail-All-Comment-Edit", false);
            View rootView = getDialog().getWindow().getDecorView();
            commentsHandlingDialog = new CommentsHandlingDialog(chapterData, CommentsDataArrayList.get(position), (Activity) context, TAG_UPDATE_COMMENT, rootView);
            commentsHandlingDialog.show();
            commentsHandlingDialog.setCommunicateToActivity(this);
        } else {
            if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                dataListDialogView.setSingleBtnAlert(-1, getActivity(), this, localizationData.no_internet_connection, localizationData.ok);
            } else {
                dataListDialogView.setSingleBtnAlert(-1, getActivity(), this, context.getString(R.string.no_internet_connection), localizationData.ok);
            }
        }
    }

    /**
     * Only stores the position and asks for confirmation. The alert uses request code
     * DELETE_COMMENT so alertPositiveBtn can act on it. If no localized delete prompt exists,
     * nothing is shown and no delete follows.
     */
    @Override
    public void OnCommentDeleteItemClick(int position) {
        byjiLog.Info(context.getClass().getSimpleName(), "Clicked on 'Comment Delete' Button for Comments");
        mixpanel.track(context, "Detail-All-Comment-Delete", false);
        commentSelected = position;
        if (InternetUtils.isConnected(context)) {
            if (localizationData.delete_comment_alert != null && !localizationData.delete_comment_alert.isEmpty()) {
                dataListDialogView.setDoubleBtnAlert(DELETE_COMMENT, getActivity(), this, localizationData.delete_comment_alert, localizationData.ok, localizationData.cancel);
            }
        } else {
            if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                dataListDialogView.setSingleBtnAlert(-1, getActivity(), this, localizationData.no_internet_connection, localizationData.ok);
            } else {
                dataListDialogView.setSingleBtnAlert(-1, getActivity(), this, context.getString(R.string.no_internet_connection), localizationData.ok);
            }
        }
    }

    /**
     * Connectivity is checked again at confirm time because the network may have dropped while the
     * alert was open.
     */
    @Override
    public void alertPositiveBtn(int requestCode, int from, String comment) {
        super.alertPositiveBtn(requestCode, from, comment);
        if (requestCode == DELETE_COMMENT) {
            if (InternetUtils.isConnected(getActivity())) {
                deleteComment();
            } else {
                if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                    dataListDialogView.setSingleBtnAlert(-1, getActivity(), this, localizationData.no_internet_connection, localizationData.ok);
                } else {
                    dataListDialogView.setSingleBtnAlert(-1, getActivity(), this, context.getString(R.string.no_internet_connection), localizationData.ok);
                }
            }
        } else if (requestCode == TAG_EDIT) {
            if (commentSend != null)
                commentSend.sendComment();
        }
    }

    /**
     * Posts a body of the form {"comment": {comment_id, chapter_video_id, source}, "device": ...}.
     * A JSONException is only printed, and the request is still sent with whatever fields were
     * set.
     */
    private void deleteComment() {
        ifAction = true;
        UserData user = new UserData();
        JSONObject comment_details = new JSONObject();
        JSONObject body = new JSONObject();

        try {
            comment_details.put("comment_id", comment_id);
            comment_details.put("chapter_video_id", chapterData.chapter_video_id);
            comment_details.put("source", "android");

            body.put("comment", comment_details);
            body.put("device", user.deviceKey(getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG_DELETE_COMMENT, "https://api.demo-app.example/v2.0/app/appuser/comment_details/delete", body, Utils.getHeaderUser(getActivity()), this, true);
    }

    /**
     * A null bundle means the edit was cancelled and is only tracked. The comment is read before
     * the response is parsed because the TAG_UPDATE_COMMENT branch reads userCommentData.
     */
    @Override
    public void passValues(Bundle bundle, String tag) {
        if (bundle != null) {
            if (bundle.containsKey("commentData")) {
                userCommentData = (CommentData) bundle.getSerializable("commentData");
            }

            if (bundle.containsKey("response")) {
                parseResponse(tag, bundle.getString("response"));
            }
        } else {
            mixpanel.track(getActivity(), "Detail-Comment-Canceled", true);
        }
    }

    /**
     * The sheet is dismissed whenever the host pauses, so it never survives leaving the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    /**
     * Closes any open alert and the edit dialog along with the sheet's view, so neither is left
     * showing after the sheet is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataListDialogView.forceCloseAlert();
        if (commentsHandlingDialog != null && commentsHandlingDialog.isShowing())
            commentsHandlingDialog.dismiss();
    }

}
