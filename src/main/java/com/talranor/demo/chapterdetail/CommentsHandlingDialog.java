/*
 * Provides a dialog for writing or editing a chapter comment with an optional one-to-five star
 * rating. onCreate themes the views from the session's course data, pre-fills the text and stars
 * when editing, and wires the OK, Cancel and keyboard Done actions. Tapping a star sets
 * clickedIndex and fills the stars through a Runnable that reposts itself on a Handler, with the
 * stars disabled until the fill ends. addComment checks the rating and the text, builds a JSON
 * body, posts it to an add or update endpoint and fills commentData locally. onSuccessResponse
 * passes commentData and the raw response to CommunicateToActivity in a Bundle, then dismisses.
 * Orientation is locked to portrait in onCreate and released in onStop.
 */
package com.talranor.demo.chapterdetail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CommentData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.ByjiLog;
import com.talranor.demo.utils.DataSelectionCallback;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Mixpanel;
import com.talranor.demo.utils.SnackBarUtil;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.dialog.DataListDialogView;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.MutliLineEditText;
import com.talranor.demo.widgets.WaveProgressView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsHandlingDialog extends Dialog implements RequestListener, DataSelectionCallback, View.OnClickListener {
    private Activity ctx;
    private static final String TAG = "CommentsHandlingDialog";
    private Session session;
    private DataListDialogView dataListDialogView;
    private MutliLineEditText et_comment;
    private ByjiLog byjiLog;
    private Mixpanel mixpanel;
    private View fView;
    private SnackBarUtil snackBarUtil;
    private LocalizationData localizationData;
    private CommunicateToActivity communicateToActivity;
    private CommentData commentData;
    private ChapterData chapterData;
    /**
     * Not read here; it is handed back unchanged to passValues on both cancel and success.
     */
    private String type;
    private RelativeLayout rlv_addComment;
    private CourseData courseData;
    private WaveProgressView wpv_star1, wpv_star2, wpv_star3, wpv_star4, wpv_star5;
    /**
     * Holds star1 to star5 in order, so index i is the star for rating i+1; every loop over the
     * stars relies on this order.
     */
    private ArrayList<WaveProgressView> arrStars;
    private LinearLayout llv_userRating;
    private Runnable starProgressRunnable;
    private Handler handler;
    private static final int one = 1;
    /**
     * Selected rating from 0 to 5, where 0 means no star tapped; it bounds the fill loops, is sent
     * as the rating and gates the missing-rating check.
     */
    private int clickedIndex = 0;
    /**
     * Fill percentage shared by all animating stars, stepped by 2 up to 100 and reset to 0 by
     * changeImageResource.
     */
    private int progress = 0;

    /**
     * Only stores references; commentData is null when a new comment is written, and all views are
     * looked up later in onCreate.
     */
    public CommentsHandlingDialog(ChapterData chapterData, CommentData commentData, Activity activity, String type, View fView) {
        super(activity);
        this.commentData = commentData;
        this.chapterData = chapterData;
        this.type = type;
        this.ctx = activity;
        this.fView = fView;
    }

    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_add);
        // Locked while the dialog is up; onStop switches back to full-sensor rotation.
        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Full width, no dimming and a transparent window so that only the rounded background
        // drawn below is visible.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back and outside taps cannot close the dialog, so it closes only through Cancel or a
        // successful post, and both notify the listener.
        setCancelable(false);

        session = new Session(ctx);
        dataListDialogView = new DataListDialogView(ctx);
        byjiLog = new ByjiLog(ctx);
        mixpanel = Mixpanel.getInstance();
        mixpanel.init(ctx);

        snackBarUtil = new SnackBarUtil(ctx);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Gson uses this pattern for any Date fields while parsing the stored course JSON.
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        courseData = gson.fromJson(session.getCourseData(), CourseData.class);
        String localizeData = session.getStringValues("localization_data");
        // Parsed with the activity's own Gson, so ctx must be a ByjiBase or this cast throws.
        localizationData = ((ByjiBase) ctx).getGson().fromJson(localizeData, LocalizationData.class);
        llv_userRating = (LinearLayout) findViewById(R.id.llv_userRating);


        rlv_addComment = (RelativeLayout) findViewById(R.id.rlv_addComment);
        rlv_addComment.setBackgroundResource(R.drawable.byji_roundedborder);
        // The cast needs the background resource to be a shape drawable; Color.parseColor throws
        // on a malformed theme colour string.
        GradientDrawable shape = (GradientDrawable) rlv_addComment.getBackground();
        shape.setColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_background_color));

        // Only the value "1" shows the rating row; any other value hides it and also turns off the
        // missing-rating check in addComment.
        if (courseData.app_settings.ratings.equals("1")) {
            llv_userRating.setVisibility(View.VISIBLE);
        } else {
            llv_userRating.setVisibility(View.GONE);
        }

        // Must run before the edit pre-fill below, which uses arrStars, handler and the star
        // methods set up here.
        initRatingViews();

        et_comment = (MutliLineEditText) findViewById(R.id.userComment);
        InputFilter[] filterArray = new InputFilter[1];
        // Caps typed input at 255 characters; addComment later trims surrounding whitespace.
        filterArray[0] = new InputFilter.LengthFilter(255);
        et_comment.setFilters(filterArray);

        Button btn_ok = (Button) findViewById(R.id.ok);
        btn_ok.setBackgroundResource(R.drawable.left_side_rounded_border);
        GradientDrawable okShape = (GradientDrawable) btn_ok.getBackground();
        okShape.setColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.button_background_color));
        btn_ok.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.button_text_color));

        Button btn_cancel = (Button) findViewById(R.id.cancel);
        btn_cancel.setBackgroundResource(R.drawable.right_side_rounded_border);
        GradientDrawable cancelShape = (GradientDrawable) btn_cancel.getBackground();
        cancelShape.setColor(ctx.getResources().getColor(R.color.medium_gray));
        btn_cancel.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.button_text_color));

        et_comment.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));

        // Localized labels replace the layout's default text only when they are present and
        // non-empty.
        if (localizationData.cancel != null && !localizationData.cancel.isEmpty())
            btn_cancel.setText(localizationData.cancel);

        if (localizationData.submit != null && !localizationData.submit.isEmpty())
            btn_ok.setText(localizationData.submit);

        if (localizationData.write_your_comment_hint != null && !localizationData.write_your_comment_hint.isEmpty())
            et_comment.setHint(localizationData.write_your_comment_hint);

        // Edit mode needs both the chapter flag and a comment object; unescapeJava reverses the
        // escapeJava applied when the comment was sent, and the cursor is then moved to the end.
        if (chapterData.is_commented && commentData != null) {// Edit the comment
            et_comment.setText(StringEscapeUtils.unescapeJava(commentData.comment));
            Selection.setSelection(et_comment.getText(), et_comment.getText().length());

            // The stored rating must be a numeric string. For "3", changeImageResource(3) empties
            // stars 4 and 5, and applyAniamtion(3, false) sets stars 1 to 3 to full at once with
            // no animation and sets clickedIndex to 3.
            int rating = Integer.parseInt(commentData.rating);
            changeImageResource(rating);
            applyAniamtion(rating, false);
        }

        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An existing comment id leads to an update and an empty id to an add; returning
                // false lets the editor's default Done handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (InternetUtils.isConnected(ctx)) {
                        if (commentData != null)
                            addComment(commentData.comment_id);
                        else
                            addComment("");
                    } else {
                        // When offline, focus and keyboard are dropped first so the snackbar on
                        // the activity's root content view is not covered.
                        et_comment.clearFocus();
                        hideKeyBoard();

                        if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                            snackBarUtil.shortSnack(((ViewGroup) ctx.findViewById(android.R.id.content)).getChildAt(0), localizationData.no_internet_connection);
                        } else {
                            snackBarUtil.shortSnack(((ViewGroup) ctx.findViewById(android.R.id.content)).getChildAt(0), ctx.getString(R.string.no_internet_connection));
                        }
                    }
                }
                return false;
            }
        });


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before submitting so that the validation alerts and
                // snackbars can be seen.
                et_comment.clearFocus();
                hideKeyBoard();

                if (InternetUtils.isConnected(ctx)) {
                    if (commentData != null) {
                        addComment(commentData.comment_id);
                    } else {
                        addComment("");
                    }
                } else {
                    if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                        snackBarUtil.shortSnack(((ViewGroup) ctx.findViewById(android.R.id.content)).getChildAt(0), localizationData.no_internet_connection);
                    } else {
                        snackBarUtil.shortSnack(((ViewGroup) ctx.findViewById(android.R.id.content)).getChildAt(0), ctx.getString(R.string.no_internet_connection));
                    }
                }
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null bundle tells the listener that the user cancelled, unlike the filled
                // bundle sent on success.
                if (communicateToActivity != null)
                    communicateToActivity.passValues(null, type);
                dismiss();
            }
        });
    }

    private void initRatingViews() {
        // Bound to the looper of the thread running onCreate, so the star runnable runs on the UI
        // thread.
        handler = new Handler();

        wpv_star1 = (WaveProgressView) findViewById(R.id.wpv_star1);
        wpv_star2 = (WaveProgressView) findViewById(R.id.wpv_star2);
        wpv_star3 = (WaveProgressView) findViewById(R.id.wpv_star3);
        wpv_star4 = (WaveProgressView) findViewById(R.id.wpv_star4);
        wpv_star5 = (WaveProgressView) findViewById(R.id.wpv_star5);

        arrStars = new ArrayList<>();
        arrStars.add(wpv_star1);
        arrStars.add(wpv_star2);
        arrStars.add(wpv_star3);
        arrStars.add(wpv_star4);
        arrStars.add(wpv_star5);
        addListener();

        // Each tick adds 2 to progress, applies it to the first clickedIndex stars and reposts
        // after 5 ms, so 50 ticks take progress from 0 to 100 over at least 250 ms; the stars are
        // then re-enabled.
        starProgressRunnable = new Runnable() {
            @Override
            public void run() {

                if (progress < 100) {
                    progress += 2;

                    for (int i = 0; i < clickedIndex; i++) {
                        // Stars that are already full are skipped so they do not drop back and
                        // refill. Example: going from 5 stars to 2, stars 1 and 2 are already full
                        // and stay put, while stars 3 to 5 were emptied by changeImageResource.
                        if (arrStars.get(i).getCurrent() != 100) {
                            arrStars.get(i).setCurrent(progress, "");
                        }
                    }

                    handler.postDelayed(this, 5);
                } else {
                    HandleStarClickEvents(true);
                    handler.removeCallbacks(this);
                }

            }
        };
    }

    private void addListener() {
        // Masks screenLayout down to its size bucket to tell large and extra-large screens apart
        // from the rest.
        boolean isScreenLarge = ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean isScreenXLarge = ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        for (int i = 0; i < arrStars.size(); i++) {
            arrStars.get(i).setWaveColor("#f5ac7b");
            arrStars.get(i).allowProgressInBothDirections(true);
            arrStars.get(i).setMaxProgress(100);

            // Small and normal screens get setWave(15, 14); large and extra-large screens get
            // setWave(8, 7).
            if (!isScreenLarge && !isScreenXLarge) {
                arrStars.get(i).setWave(15, 14);
            } else {
                arrStars.get(i).setWave(8, 7);
            }
            // Routes star taps to this dialog's onClick, which maps the view id to a rating.
            arrStars.get(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        // Star n first empties every star above n, then fills stars 1 to n with animation.
        switch (v.getId()) {

            case R.id.wpv_star1:
                changeImageResource(1);
                applyAniamtion(1, true);
                break;
            case R.id.wpv_star2:
                changeImageResource(2);
                applyAniamtion(2, true);
                break;
            case R.id.wpv_star3:
                changeImageResource(3);
                applyAniamtion(3, true);
                break;
            case R.id.wpv_star4:
                changeImageResource(4);
                applyAniamtion(4, true);
                break;
            case R.id.wpv_star5:
                changeImageResource(5);
                applyAniamtion(5, true);
                break;
        }
    }

    /**
     * Resets the shared progress to 0 and empties the stars from zero-based index endIndex upward;
     * endIndex 5 empties none and endIndex 1 empties stars 2 to 5.
     */
    private void changeImageResource(int endIndex) {
        progress = 0;
        for (int i = endIndex; i < arrStars.size(); i++) {
            arrStars.get(i).setCurrent(progress, "");
        }
    }

    /**
     * With animation, the stars are disabled until the runnable finishes, so a second tap cannot
     * post the runnable again while a fill is running; without animation, stars 1 to s are set to
     * full at once.
     */
    private void applyAniamtion(int s, boolean isApplyAnim) {
        clickedIndex = s;
        if (isApplyAnim) {
            HandleStarClickEvents(false);

            handler.postDelayed(starProgressRunnable, 5);
        } else {
            for (int i = 0; i < clickedIndex; i++) {
                arrStars.get(i).setCurrent(100, "");
            }
        }
    }

    /**
     * Sets both clickable and enabled on all five stars, so taps are fully blocked while they are
     * disabled.
     */
    private void HandleStarClickEvents(boolean enable) {
        for (int i = 0; i < arrStars.size(); i++) {
            arrStars.get(i).setClickable(enable);
            arrStars.get(i).setEnabled(enable);
        }
    }

    private void hideKeyBoard() {
        // Uses the comment field's window token to close the soft keyboard, with the
        // HIDE_NOT_ALWAYS flag.
        InputMethodManager m = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(et_comment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Must be set before the user submits or cancels, since both paths skip the callback when it
     * is null.
     */
    public void setCommunicateToActivity(CommunicateToActivity communicateToActivity) {
        this.communicateToActivity = communicateToActivity;
    }

    /**
     * Checks run in this order: missing rating (only when ratings are on), then empty trimmed
     * text, then connectivity. Each alert appears only when both the ok label and the matching
     * localized message are present.
     */
    private void addComment(String comment_id) {
        String comment = et_comment.getText().toString().trim();

        // Example: with ratings "1", no star tapped and the text "Nice", only the rating alert is
        // shown and nothing is sent.
        if (clickedIndex == 0 && courseData.app_settings.ratings.equals("1")) {// rating is enabled but the user skipped it
            mixpanel.track(ctx, "Detail-Rating-Missed", true);

            if (localizationData.ok != null && !localizationData.ok.isEmpty() && localizationData.chapter_rating_alert != null && !localizationData.chapter_rating_alert.isEmpty())
                dataListDialogView.setCustomAlertAsSnackBar(ctx, true, localizationData.chapter_rating_alert, fView);
        } else if (comment.length() == 0) {
            mixpanel.track(ctx, "Detail-Comment-Missed", true);

            if (localizationData.ok != null && !localizationData.ok.isEmpty() && localizationData.chapter_comment_alert != null && !localizationData.chapter_comment_alert.isEmpty())
                dataListDialogView.setCustomAlertAsSnackBar(ctx, true, localizationData.chapter_comment_alert, fView);
        } else {
            if (InternetUtils.isConnected(ctx)) {
                UserData userData = new UserData();
                JSONObject createComment = new JSONObject();
                JSONObject innerJsonCom = new JSONObject();
                String url = null;

                try {
                    createComment.put("chapter_video_id", chapterData.chapter_video_id);
                    // A non-empty id adds comment_id and picks the update endpoint; an empty id
                    // picks the add endpoint and replaces commentData with a fresh object.
                    if (!TextUtils.isEmpty(comment_id)) {
                        createComment.put("comment_id", comment_id);
                        url = "https://api.course-app.example/v2.0/app/appuser/comment_details/update";

                    } else {
                        commentData = new CommentData();
                        url = "https://api.course-app.example/v2.0/app/appuser/comment_details/add";
                    }
                    // Sends an empty rating when no star was chosen, which passes validation only
                    // when ratings are off.
                    if (clickedIndex == 0) {
                        createComment.put("rating", "");
                    } else {
                        createComment.put("rating", String.valueOf(clickedIndex));
                    }
                    // escapeJava turns a line break into a backslash followed by n; the edit
                    // pre-fill in onCreate reverses this.
                    createComment.put("comment", StringEscapeUtils.escapeJava(comment));
                    createComment.put("date", Utils.checkDate());
                    createComment.put("time_zone", Utils.getGMTTime());
                    createComment.put("source", "android");
                    // The body is an object with a "comment" object holding the fields above and a
                    // "device" entry.
                    innerJsonCom.put("comment", createComment);
                    innerJsonCom.put("device", userData.deviceKey(ctx));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The local copy keeps the unescaped text, the user's full name, the rating as a
                // string ("0" when none, while the request sends "") and a date shown as "MMM dd".
                commentData.name = session.getFirstName() + " " + session.getLastName();
                commentData.comment = comment;
                commentData.rating = String.valueOf(clickedIndex);
                commentData.date = Utils.formatData("yyyy-MM-dd hh:mm:ss aa", "MMM dd", Utils.checkDate());
                commentData.profile_picture_url = session.getProfilePictureUrl();

                // Posts with the user's headers and this dialog as listener; the result arrives in
                // onSuccessResponse or onErrorResponse.
                WebService.getInstance(ctx).doRequestwithPOST(ctx, "", url, innerJsonCom, Utils.getHeaderUser(ctx), this, true);
            } else {
                // When offline here, a snackbar appears only if the localized message exists.
                if (localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty())
                    snackBarUtil.shortSnack(((ViewGroup) ctx.findViewById(android.R.id.content)).getChildAt(0), localizationData.no_internet_connection);
            }
        }
    }

    @Override
    public void dataSelection(int pos, int id) {

    }

    @Override
    public void alertPositiveBtn(int RequestCode, int listID, String data) {

    }

    @Override
    public void alertPositiveBtnWithValue(int RequestCode, int listID, String data) {

    }

    @Override
    public void alertNegativeBtn(int RequestCode, int listID) {

    }

    @Override
    public void alertNeutralBtn(int RequestCode, int listID) {

    }

    @Override
    public void onSuccessResponse(String tag, int statusCode, String data) {
        // The listener reads the comment under "commentData" and the raw server reply under
        // "response"; any pending star animation is cancelled and the stars re-enabled before the
        // dialog closes.
        Bundle bundle = new Bundle();
        bundle.putSerializable("commentData", commentData);
        bundle.putString("response", data);
        if (communicateToActivity != null)
            communicateToActivity.passValues(bundle, type);
        handler.removeCallbacks(starProgressRunnable);
        HandleStarClickEvents(true);
        dismiss();
    }

    @Override
    public void onErrorResponse(String tag, int statusCode, String errorResponse) {
        // Errors are only logged, and the dialog stays open with its text so the user can submit
        // again.
        Log.e(TAG, "onErrorResponse: " + statusCode + " ---" + errorResponse);
    }

    @Override
    public void onOffline() {

    }

    @Override
    public void onReConnect(int position) {

    }

    @Override
    public void onResetWebservice(Boolean reset) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the portrait lock taken in onCreate.
        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // Closes snackbars and alerts raised by this dialog so they do not stay on screen after it
        // closes.
        if (snackBarUtil != null) {
            snackBarUtil.forceCloseSnackBar();
            snackBarUtil.nullforceCloseSnackBar();
        }
        dataListDialogView.forceCloseAlert();

        Log.e(TAG, "onStop: Comment Dissmiss");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips the animation setup when the dialog has no window.
        if (getWindow() == null)
            return;
        getWindow().setWindowAnimations(R.style.DialogAnimationForComment);
    }

    /**
     * The bundle passed is null on cancel and holds the comment and response on success.
     */
    public interface CommunicateToActivity {
        void passValues(Bundle bundle, String type);
    }
}
