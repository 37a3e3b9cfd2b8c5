/*
 * Runs one quiz or survey screen: it downloads the questions, shows them one at a time as tappable
 * options or a text field, records each answer locally, posts it to the server and ends on a
 * result panel. onCreate finds the views and calls init, which reads the intent extras and theme
 * colours and then starts fetchQuizDetails. The reply comes back through onSuccessResponse into
 * parseResponse, which either fills the result panel or rebuilds arrQuizData and
 * arrQuizSelectedData and calls loadQuestions. A Next tap goes through callToNext and
 * answerToService, and the POST reply either advances intCurrentIndex or calls showResult, which
 * fetches details again. The answer lists, arrMultiSelect, arrLayouts and intCurrentIndex are
 * shared fields that these steps read and rewrite in turn.
 */
package com.talranor.demo.quiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talranor.demo.R;
import com.talranor.demo.buisness.LogoutCall;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.QuizData;
import com.talranor.demo.models.QuizSelectedData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.EmojiUtil;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.SnackBarUtil;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.MutliLineEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One switch in onClick handles the next, previous, done and skip buttons. Server replies arrive
 * through the overridden onSuccessResponse and onErrorResponse, keyed by the request tag.
 */
public class QuizActivity extends AppCompatParent implements View.OnClickListener {

    private static final String TAG = "QuizActivity";
    /**
     * Tag passed with the details GET. parseResponse switches on it to pick the branch that shows
     * questions or results.
     */
    private final String TAG_FETCH_QUIZ_DETAILS = "fetchQuizDetails";
    /**
     * Tag passed with the answer POST. parseResponse uses it to mark the current answer as sent
     * and to move on.
     */
    private final String TAG_UPDATE_ANSWER = "updateAnswer";
    private String course_id;
    private GmTextView tvNext, tvPrev, tvCurrentIndex, tv_multiSelectHint, tv_skip, tvOfTotalCount;
    private TextView tvTakeQuizQuestion;
    private ImageView iv_tropy;
    private Toolbar toolbar;
    private LinearLayout llv_Options, llvQuizItems, llv_quiz, llv_results;
    /**
     * Questions in server order. A question's position here is the index used by intCurrentIndex,
     * arrQuizSelectedData and the "current of total" labels.
     */
    private ArrayList<QuizData> arrQuizData = new ArrayList<>();
    private InputFilter[] filterArray;
    /**
     * Zero-based index of the question on screen. Only loadQuestions assigns it, and only after
     * the option views are built, so an out-of-range load leaves the old value in place.
     */
    private int intCurrentIndex = 0;
    /**
     * Running count of answers judged correct on the device. The full rebuild in parseResponse
     * resets it to zero and recounts it from the stored answers.
     */
    private int intScore = 0;
    private LinearLayout.LayoutParams params;
    private boolean isSkip;
    /**
     * One entry per answered question, appended in question order, so entry i is the answer to
     * question i. isAnswered depends on this: a question counts as answered once the list holds
     * more than its index.
     */
    private List<QuizSelectedData> arrQuizSelectedData = new ArrayList<>();
    /**
     * Rows built for the current question, in the order they were added. For option questions, row
     * i is option i and carries tag i. Text questions have one row at position 0.
     */
    private ArrayList<LinearLayout> arrLayouts;
    /**
     * Scratch list of option indexes picked on the current question. It is cleared and refilled by
     * loadQuestions, checkForAnswer, parseResponse and answerToService, so each of these
     * overwrites what the others left.
     */
    private ArrayList<Integer> arrMultiSelect = new ArrayList<>();
    /**
     * quizResultStatus is taken from the "results" object of a reply and is read by the done
     * button to choose between the pass and fail paths.
     */
    private String target_id, target_type, quizResultStatus, quiz_id;
    /**
     * isQuizAttempted is set on the first Next tap. A reply with status "new" and result "fail"
     * then shows the results instead of reloading the questions. isAfterQuiz chooses before_after
     * "A" or "B" in both requests. isQuiz is true when the reply type is "Q".
     */
    private boolean isQuizAttempted, isAfterQuiz, isQuiz;
    protected SnackBarUtil snackBarUtil;
    private CourseData courseData;
    private LocalizationData localizationData;
    /**
     * Raw "is_show_results" value from the last reply that had it. Only "1" (any case) shows the
     * trophy, remarks and message on the result panel.
     */
    private String isShowResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: courseData must be parsed before the toolbar is tinted, and every
        // view must be found before init, which styles those views and may start the network
        // request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        // Parsed from the session's JSON. Its theme colours are passed to Color.parseColor all
        // over the screen, so a malformed colour string throws IllegalArgumentException.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setTitleTextAppearance(this, R.style.toolbar_title);
        // Applies the Roboto asset font to any TextView child the toolbar has at this point,
        // because the toolbar gives no direct handle on its title view.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                ((TextView) toolbar.getChildAt(i)).setTypeface(Typeface.
                        createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
            }
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // mutate() gives this drawable its own state, so the colour filter tints only this back
        // arrow and not other users of the same resource.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.arrow);
        if (drawable != null) {
            byjiLog.Info("Drawable", "NOT null");
            drawable.mutate();
            drawable.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color),
                    PorterDuff.Mode.SRC_ATOP);
        }
        // The up indicator is set even when the drawable lookup returned null.
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        snackBarUtil = new SnackBarUtil(this);
        llv_quiz = findViewById(R.id.llv_quiz);
        llv_results = findViewById(R.id.llv_results);
        llvQuizItems = findViewById(R.id.llvQuizItems);
        llv_Options = findViewById(R.id.llv_Options);
        tvTakeQuizQuestion = findViewById(R.id.tvTakeQuizQuestion);
        tvPrev = findViewById(R.id.tvPrev);
        tvNext = findViewById(R.id.tvNext);
        iv_tropy = findViewById(R.id.iv_tropy);
        tvCurrentIndex = findViewById(R.id.tvCurrentIndex);
        tvOfTotalCount = findViewById(R.id.tvOfTotalCount);
        tv_skip = findViewById(R.id.tv_skip);
        tv_multiSelectHint = findViewById(R.id.tv_multiSelectHint);
        // init runs before initListener, so the buttons get their listeners only after the first
        // fetch has been started or queued behind the offline snackbar.
        init();
        initListener();
    }

    private void initListener() {
        tv_skip.setOnClickListener(this);
        tvPrev.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        // tv_done sits on the result panel, not on the question panel, but it is wired here once
        // together with the navigation buttons.
        findViewById(R.id.tv_done).setOnClickListener(this);
    }

    private void init() {
        filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(250);

        // Every extra is optional. A key that is missing leaves its field at null or false, and
        // that value then goes into both request builders as is.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.containsKey("quiz_id")) {
                quiz_id = extra.getString("quiz_id");
            }
            if (extra.containsKey("target_id")) {
                target_id = extra.getString("target_id");
            }
            if (extra.containsKey("target_type")) {
                target_type = extra.getString("target_type");
            }
            if (extra.containsKey("course_id")) {
                course_id = extra.getString("course_id");
            }
            if (extra.containsKey("isAfterQuiz")) {
                isAfterQuiz = extra.getBoolean("isAfterQuiz");
            }
        }
        // Localized labels come from the session. They are parsed before the courseData check
        // because loadQuestions and parseResponse read them on every question.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        // Without course data the method returns before any styling and before any fetch, so no
        // questions are ever requested.
        if (courseData == null) return;
        toolbar.setTitleTextColor(Color.parseColor(courseData.course.theme.screens.quiz.header_text_color));
        toolbar.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.quiz.header_background_color));
        tv_multiSelectHint.setText(localizationData.multiple_answers_hint);
        tv_skip.setText(localizationData.skip);
        tvPrev.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        tvNext.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        llvQuizItems.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.quiz.body_background_color));
        tvTakeQuizQuestion.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.quiz.title_background_color));
        tvTakeQuizQuestion.setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.title_text_color));
        llv_results.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.quiz.body_background_color));
        tv_skip.setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
        tvPrev.setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
        tvNext.setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
        tvCurrentIndex.setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
        tvOfTotalCount.setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
        // When offline, the snackbar action retries the fetch. Its listener calls fetchQuizDetails
        // directly without checking the connection again.
        if (InternetUtils.isConnected(this)) {
            fetchQuizDetails();
        } else {
            snackBarUtil.internetSnackBar(llv_quiz, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchQuizDetails();
                }
            });
        }
    }

    /**
     * Requests the quiz details for the current quiz, target and course
     */
    private void fetchQuizDetails() {
        // Builds the details GET from the user's extra params plus quiz_id, target_id and
        // target_type, and adds course_id only when it is non-empty. The same request serves the
        // first load and, through showResult, the fetch of results after the last answer. Any
        // exception while building or sending is logged and swallowed, so nothing is shown to the
        // user.
        try {
            // Example: isAfterQuiz true adds "&before_after=A"; false adds "&before_after=B".
            String beforeAfter = isAfterQuiz ? "&before_after=A" : "&before_after=B";
            String strURL;
            if (course_id != null && !course_id.isEmpty()) {
                strURL = "https://api.quizapp.example/v2.0/app/appuser/quiz/quiz_details" + UserData.extraParamsForGet(this)
                        + "&quiz_id=" + quiz_id + "&target_id=" + target_id + "&target_type=" + target_type + beforeAfter +
                        "&course_id=" + course_id;
            } else {
                strURL = "https://api.quizapp.example/v2.0/app/appuser/quiz/quiz_details" + UserData.extraParamsForGet(this) + "&quiz_id=" + quiz_id + "&target_id=" + target_id + "&target_type=" + target_type + beforeAfter;
            }
            // The reply comes back with TAG_FETCH_QUIZ_DETAILS through onSuccessResponse, where
            // parseResponse decides what to show.
            WebService.getInstance(this).doRequestwithGET(this, TAG_FETCH_QUIZ_DETAILS, strURL, Utils.getHeaderUser(this), this, true);
        } catch (Exception e) {
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * Method that check current index question has already answered or not
     *
     * @return true if the selected question has already answered, otherwise false
     */
    private boolean isAnswered(int intCurrentIndex) {
        // Because answers are appended in question order, the size of the list is how far the user
        // has answered. Example: with two stored entries, indexes 0 and 1 count as answered and
        // index 2 does not. It checks only the count and never looks inside the entries.
        if (intCurrentIndex < arrQuizSelectedData.size()) {
            return true;
        } else {
            return false;
        }
    }


    @SuppressLint("ResourceType")
    private void loadQuestions(int intCurrentIndex) {
        // Each call rebuilds the option rows from scratch. Clearing arrMultiSelect here drops any
        // unsaved picks of the question being left, which is why the previous button saves them
        // before calling this.
        arrLayouts = new ArrayList<>();
        llv_Options.removeAllViews();
        arrMultiSelect.clear();
        // Example: with of = "of" and ten questions, the label reads " of 10" next to the current
        // number.
        if (localizationData.of != null && !localizationData.of.isEmpty()) {
            tvOfTotalCount.setText(" " + localizationData.of + " " + arrQuizData.size());
        }
        // Both navigation buttons stay disabled while the rows are built. They are enabled again
        // only at the end of the in-range branch, so an index past the end leaves them disabled.
        tvPrev.setClickable(false);
        tvPrev.setEnabled(false);
        tvNext.setClickable(false);
        tvNext.setEnabled(false);
        if (intCurrentIndex < arrQuizData.size()) {
            // Skip is offered only on the first question, and only when the server sent skip "Y".
            // Later questions hide it but keep its space with INVISIBLE.
            if (intCurrentIndex == 0) {
                if (isSkip) {
                    tv_skip.setVisibility(View.VISIBLE);
                } else {
                    tv_skip.setVisibility(View.INVISIBLE);
                }
                tvPrev.setVisibility(View.GONE);
            } else if (intCurrentIndex == arrQuizData.size() - 1) {
                tv_skip.setVisibility(View.INVISIBLE);
                tvPrev.setVisibility(View.VISIBLE);
            } else {
                tv_skip.setVisibility(View.INVISIBLE);
                tvPrev.setVisibility(View.VISIBLE);
            }
            QuizData quizData = arrQuizData.get(intCurrentIndex);
            // Type "2" is the only type that accepts several picks, so only it shows the
            // multiple-answers hint.
            if (arrQuizData.get(intCurrentIndex).question_type.equals("2")) {
                tv_multiSelectHint.setVisibility(View.VISIBLE);
            } else {
                tv_multiSelectHint.setVisibility(View.GONE);
            }
            tv_multiSelectHint.setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
            tv_multiSelectHint.setAlpha(0.5f);
            tvTakeQuizQuestion.setText(quizData.question_name);
            params = (LinearLayout.LayoutParams) tvTakeQuizQuestion.getLayoutParams();
            // With five or more lines the question view switches to wrap-content height. The
            // params object is the view's own, so the change stays for later questions.
            if (tvTakeQuizQuestion.getLineCount() >= 5) {
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                tvTakeQuizQuestion.setLayoutParams(params);
            }
            // Defaults to 0 and is overwritten by each option flagged "Y", so the last correct
            // option wins, as in getAnswerIndex.
            int intCorrectAnswerIndex = 0;
            // Type "4" gets one row with the multi-line field visible. Other code reads that field
            // as child 1 of row 0, so the layout's child order must not change.
            if (quizData.question_type.equals("4")) {
                LinearLayout llvItem = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.quiz_child_item, null);
                if (localizationData.share_here != null && !localizationData.share_here.isEmpty()) {
                    ((MutliLineEditText) llvItem.findViewById(R.id.et_InputOption)).setHint(localizationData.share_here);
                }
                ((MutliLineEditText) llvItem.findViewById(R.id.et_InputOption)).setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
                ((MutliLineEditText) llvItem.findViewById(R.id.et_InputOption)).setFilters(new InputFilter[]{EmojiUtil.EMOJI_FILTER, new InputFilter.LengthFilter(200)});
                // The field keeps emoji out and caps input at 200 characters. It is cleared first
                // so that restored or typed text never carries over from another question.
                llvItem.findViewById(R.id.et_InputOption).setVisibility(View.VISIBLE);
                ((MutliLineEditText) llvItem.findViewById(R.id.et_InputOption)).setText("");
                llvItem.setTag(0);
                llv_Options.addView(llvItem);
                arrLayouts.add(llvItem);
            } else if (quizData.question_type.equals("5")) {
                LinearLayout llvItem = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.quiz_child_item, null);
                if (localizationData.share_here != null && !localizationData.share_here.isEmpty()) {
                    ((TextInputLayout) llvItem.findViewById(R.id.til_singleline)).setHint(localizationData.quiz_text_field_place_holder);
                }
                llvItem.findViewById(R.id.et_InputOption).setVisibility(View.GONE);
                llvItem.findViewById(R.id.til_singleline).setVisibility(View.VISIBLE);
                TextInputLayout tilTextView = llvItem.findViewById(R.id.til_singleline);
                tilTextView.setHint(localizationData.quiz_text_field_place_holder);
                tilTextView.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color)));
                tilTextView.getEditText().setFilters(new InputFilter[]{EmojiUtil.EMOJI_FILTER, new InputFilter.LengthFilter(200)});
                tilTextView.getEditText().setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
                tilTextView.getEditText().setHintTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
                llv_Options.addView(llvItem);
                arrLayouts.add(llvItem);
            } else {
                // All other types get one row per option. Each row's tag is its option index, and
                // child 2 is the status icon that later steps switch between unselected, tick and
                // cross.
                for (int i = 0; i < quizData.options.length; i++) {
                    LinearLayout llvItem = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).
                            inflate(R.layout.quiz_child_item, null);
                    llvItem.findViewById(R.id.et_InputOption).setVisibility(View.GONE);
                    ((GmTextView) llvItem.findViewById(R.id.tv_Option)).setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
                    ((GmTextView) llvItem.findViewById(R.id.tv_Option)).setText(quizData.options[i].option_name);
                    ((GmTextView) llvItem.findViewById(R.id.tv_Option)).setTypeface(null, Typeface.NORMAL);
                    ((GmTextView) llvItem.findViewById(R.id.iv_Status)).setText(R.string.icon_unselected);
                    llvItem.setTag(i);
                    llv_Options.addView(llvItem);
                    arrLayouts.add(llvItem);

                    if (quizData.options[i].is_correct.equals("Y")) {
                        intCorrectAnswerIndex = i;
                    }
                    // A tap passes the row's tag, which is the option index, to checkForAnswer.
                    // checkForAnswer ignores it once the question is stored.
                    llvItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkForAnswer((int) view.getTag());
                        }
                    });
                }
            }
            /**
             * Check current selected question is already answered or not*/
            if (isAnswered(intCurrentIndex)) {
                arrMultiSelect.clear();
                QuizSelectedData quizSelectedData = arrQuizSelectedData.get(intCurrentIndex);

                arrMultiSelect.addAll(quizSelectedData.getArrSelectedOption());
                // Type "2" marks every saved pick with a tick or a cross by its own flag. Type "3"
                // ticks only the first saved pick. Text types put the stored text back into the
                // field.
                if (quizData.question_type.equals("2")) {
                    for (int j = 0; j < arrMultiSelect.size(); j++) {
                        /**
                         * Check selected option is right or wrong and apply corresponding tick and cross*/
                        if (quizData.options[arrMultiSelect.get(j)].is_correct.equals("Y")) {
                            ((GmTextView) arrLayouts.get(arrMultiSelect.get(j)).getChildAt(2)).setText(R.string.icon_right_filled);
                            ((GmTextView) arrLayouts.get(arrMultiSelect.get(j)).getChildAt(2)).setTextColor(getResources().getColor(R.color.tick));
                        } else {
                            ((GmTextView) arrLayouts.get(arrMultiSelect.get(j)).getChildAt(2)).setText(R.string.icon_wrong_filled);
                            ((GmTextView) arrLayouts.get(arrMultiSelect.get(j)).getChildAt(2)).setTextColor(getResources().getColor(R.color.cross));
                        }
                    }
                } else if (quizData.question_type.equals("3")) {
                    ((GmTextView) arrLayouts.get(arrMultiSelect.get(0)).getChildAt(2)).setText(R.string.icon_right_filled);
                    ((GmTextView) arrLayouts.get(arrMultiSelect.get(0)).getChildAt(2)).setTextColor(getResources().getColor(R.color.tick));
                } else if (quizData.question_type.equals("4")) {
                    ((MutliLineEditText) arrLayouts.get(0).getChildAt(1)).setText(quizSelectedData.getStrInputOption());
                } else if (quizData.question_type.equals("5")) {
                    ((TextInputLayout) arrLayouts.get(0).getChildAt(0)).getEditText().setText(quizSelectedData.getStrInputOption());
                } else {
                    // Single-choice restore matches checkForAnswer. Example: correct option 2 and
                    // saved pick 0 puts a tick on row 2 and a cross on row 0; a saved pick of 2
                    // ticks row 2 alone.
                    if (intCorrectAnswerIndex == arrMultiSelect.get(0)) {

                        ((GmTextView) arrLayouts.get(arrMultiSelect.get(0)).getChildAt(2)).setText(R.string.icon_right_filled);
                        ((GmTextView) arrLayouts.get(arrMultiSelect.get(0)).getChildAt(2)).setTextColor(getResources().getColor(R.color.tick));
                    } else {
                        ((GmTextView) arrLayouts.get(intCorrectAnswerIndex).getChildAt(2)).setText(R.string.icon_right_filled);
                        ((GmTextView) arrLayouts.get(intCorrectAnswerIndex).getChildAt(2)).setTextColor(getResources().getColor(R.color.tick));

                        ((GmTextView) arrLayouts.get(arrMultiSelect.get(0)).getChildAt(2)).setText(R.string.icon_wrong_filled);
                        ((GmTextView) arrLayouts.get(arrMultiSelect.get(0)).getChildAt(2)).setTextColor(getResources().getColor(R.color.cross));
                    }
                }
            }
            // The field changes only once the rows exist, so onClick and the response code always
            // see an index whose rows are in arrLayouts.
            this.intCurrentIndex = intCurrentIndex;

            tvPrev.setClickable(true);
            tvPrev.setEnabled(true);
            tvNext.setClickable(true);
            tvNext.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Next goes ahead only when connected. The snackbar retry checks the connection again
            // before calling callToNext.
            case R.id.tvNext:
                if (InternetUtils.isConnected(this)) {
                    callToNext();
                } else {
                    snackBarUtil.internetSnackBar(llv_quiz, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (InternetUtils.isConnected(QuizActivity.this)) {
                                callToNext();
                            }
                        }
                    });
                }
                break;
            // Moving back on a question that is not stored yet saves what the user entered, with
            // the sent flag false, so it is not lost and a later Next posts it. Single-choice
            // types need nothing here because a tap stores them at once. A type "2" question with
            // no picks, or an empty text field, stores nothing.
            case R.id.tvPrev:
                /**
                 * Keep the not yet answered input of the current question before moving back*/
                if (!isAnswered(intCurrentIndex)) {

                    if (arrQuizData.get(intCurrentIndex).question_type.equals("2") && arrMultiSelect.size() > 0) {
                        // The multi-select point is added here when leaving backwards, because
                        // checkForAnswer never scores type "2".
                        if (isCorrectOfMultipleChoiceQuestion()) {
                            intScore = intScore + 1;
                        }
                        arrQuizSelectedData.add(new QuizSelectedData(intCurrentIndex, arrMultiSelect, "", false));
                    } else if (arrQuizData.get(intCurrentIndex).question_type.equals("4")) {
                        String str = ((MutliLineEditText) arrLayouts.get(0).getChildAt(1)).getText().toString().trim();
                        if (str != null && !str.isEmpty()) {

                            arrQuizSelectedData.add(new QuizSelectedData(intCurrentIndex, arrMultiSelect, str, false));
                        }
                    } else if (arrQuizData.get(intCurrentIndex).question_type.equals("5")) {
                        String str = ((TextInputLayout) arrLayouts.get(0).getChildAt(0)).getEditText().getText().toString().trim();
                        if (str != null && !str.isEmpty()) {
                            arrQuizSelectedData.add(new QuizSelectedData(intCurrentIndex, arrMultiSelect, str, false));
                        }
                    }
                }
                // loadQuestions updates intCurrentIndex, so the checks below already read the new
                // index. Example: leaving question index 3 loads index 2 and the label shows "3".
                loadQuestions(intCurrentIndex - 1);
                if (intCurrentIndex == 0) {
                    tvCurrentIndex.setText("1");
                    tvPrev.setVisibility(View.GONE);
                    if (isSkip) {
                        tv_skip.setVisibility(View.VISIBLE);
                    } else {
                        tv_skip.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tvCurrentIndex.setText("" + (intCurrentIndex + 1));
                    tvPrev.setVisibility(View.VISIBLE);
                }
                break;
            // Done acts only on the stored result. "pass" returns RESULT_OK with the launch extras
            // and finishes. "fail" finishes after a toast without setting a result here. Any other
            // value, or null, leaves the screen open.
            case R.id.tv_done:
                if (quizResultStatus != null) {
                    if (quizResultStatus.trim().length() != 0 && quizResultStatus.equalsIgnoreCase("pass")) {
                        Intent intent = new Intent();
                        intent.putExtras(getIntent().getExtras());
                        setResult(Activity.RESULT_OK, intent);
                        Toast.makeText(this, "You Passed the Quiz", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (quizResultStatus.trim().length() != 0 && quizResultStatus.equalsIgnoreCase("fail")) {
                        Toast.makeText(this, "You Failed the Quiz", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            // Skip ends the screen with RESULT_OK and the launch extras without posting any
            // answer.
            case R.id.tv_skip:
                Intent intent = new Intent();
                intent.putExtras(getIntent().getExtras());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Every Next tap marks the quiz as attempted, even when nothing is sent, and this changes how
     * parseResponse treats a later "new" and "fail" reply.
     */
    private void callToNext() {
        isQuizAttempted = true;
        // A question that is stored and already sent just moves forward, or on the last question
        // fetches the results. A stored question not sent yet (tapped, or saved by Prev) is posted
        // first, and the POST reply does the moving.
        if (isAnswered(intCurrentIndex)) {
            if (arrQuizSelectedData.get(intCurrentIndex).getIsSentToService()) {
                if (intCurrentIndex == arrQuizData.size() - 1) {
                    showResult();
                } else {
                    loadQuestions(intCurrentIndex + 1);
                    tvCurrentIndex.setText("" + (intCurrentIndex + 1));
                }
            } else {
                // The type is mapped to the code that tells answerToService where to read the
                // answer: 2 reads arrMultiSelect, 4 and 5 read the text field, and 0 reads the
                // stored selection.
                if (arrQuizData.get(intCurrentIndex).question_type.equals("2")) {
                    answerToService(2);
                } else if (arrQuizData.get(intCurrentIndex).question_type.equals("4")) {
                    answerToService(4);
                } else if (arrQuizData.get(intCurrentIndex).question_type.equals("5")) {
                    answerToService(5);
                } else {
                    answerToService(0);
                }
            }
        } else {
            // An unstored type "2" question is sent only when at least one option is picked.
            // Otherwise a "not attempted" warning is shown and the index stays where it is.
            if (arrQuizData.get(intCurrentIndex).question_type.equals("2")) {
                if (arrMultiSelect.size() > 0) {
                    answerToService(2);
                } else {
                    dataListDialogView.setCustomAlertAsSnackBar(this, false, localizationData.quiz_not_attempt, llv_quiz);
                }
            } else if (arrQuizData.get(intCurrentIndex).question_type.equals("4")) {
                // Text answers are trimmed only for this emptiness check. The untrimmed text is
                // what answerToService sends.
                String str = ((MutliLineEditText) arrLayouts.get(0).getChildAt(1)).getText().toString().trim();
                if (str != null && !str.isEmpty()) {
                    answerToService(4);
                } else {
                    dataListDialogView.setCustomAlertAsSnackBar(this, false, localizationData.quiz_not_attempt, llv_quiz);
                }
            } else if (arrQuizData.get(intCurrentIndex).question_type.equals("5")) {
                String str = ((TextInputLayout) arrLayouts.get(0).getChildAt(0)).getEditText().getText().toString().trim();
                if (str != null && !str.isEmpty()) {
                    answerToService(5);
                } else {
                    dataListDialogView.setCustomAlertAsSnackBar(this, false, localizationData.quiz_not_attempt, llv_quiz);
                }
            } else {
                /**
                 * if selected question is not answered, in case of next button tap */
                dataListDialogView.setCustomAlertAsSnackBar(this, false, localizationData.quiz_not_attempt, llv_quiz);
            }
        }
    }

    /**
     * Check for all the right options selected by user for multiple choice question whether are right of wrong
     *
     * @return true if all the right options selected, otherwise false
     */
    private boolean isCorrectOfMultipleChoiceQuestion() {
        // Starts true and turns false as soon as any picked option is flagged "N". So an empty
        // pick list gives true, and a correct option left unpicked does not make it false.
        // Example: picks {0, 2} with flags Y and N give false; picks {0} with flag Y give true.
        boolean isCorrect = true;
        for (int i = 0; i < arrMultiSelect.size(); i++) {
            if (arrQuizData.get(intCurrentIndex).options[arrMultiSelect.get(i)].is_correct.equals("N")) {
                isCorrect = false;
            }
        }
        return isCorrect;
    }

    /**
     * Taps are ignored once the current question is stored, so a single-choice answer cannot be
     * changed after the first tap.
     */
    private void checkForAnswer(int index) {
        /**
         * Called when user selects an option of an un-answered question*/
        if (!isAnswered(intCurrentIndex)) {

            QuizData quizData = arrQuizData.get(intCurrentIndex);
            // Type "3" treats any tap as right: it ticks the row and adds a point.
            if (quizData.question_type.equals("3")) {
                ((GmTextView) arrLayouts.get(index).getChildAt(2)).setText(R.string.icon_right_filled);
                ((GmTextView) arrLayouts.get(index).getChildAt(2)).setTextColor(getResources().getColor(R.color.tick));
                intScore = intScore + 1;
            } else if (quizData.question_type.equals("2")) {
                /**
                 * Multi choice question */
                if (arrMultiSelect.size() == 0 || !arrMultiSelect.contains(index)) {
                    ((GmTextView) arrLayouts.get(index).getChildAt(2)).setTextColor(getResources().getColor(R.color.tick));
                    if (quizData.options[index].is_correct.equals("Y")) {
                        ((GmTextView) arrLayouts.get(index).getChildAt(2)).setText(R.string.icon_right_filled);
                        ((GmTextView) arrLayouts.get(index).getChildAt(2)).setTextColor(getResources().getColor(R.color.tick));
                    } else {
                        ((GmTextView) arrLayouts.get(index).getChildAt(2)).setText(R.string.icon_wrong_filled);
                        ((GmTextView) arrLayouts.get(index).getChildAt(2)).setTextColor(getResources().getColor(R.color.cross));
                    }

                    arrMultiSelect.add(index);
                }
            } else {

                // Other types are single choice. A right pick gets a tick and a point. A wrong
                // pick gets a cross, and the correct row is ticked as well.
                int intCorrectAnswerIndex = getAnswerIndex(quizData);
                /**
                 * Apply tick or cross on selection of a single choice answer */
                if (intCorrectAnswerIndex == index) {
                    ((GmTextView) arrLayouts.get(index).getChildAt(2)).setText(R.string.icon_right_filled);
                    ((GmTextView) arrLayouts.get(index).getChildAt(2)).setTextColor(getResources().getColor(R.color.tick));
                    intScore = intScore + 1;
                } else {
                    ((GmTextView) arrLayouts.get(intCorrectAnswerIndex).getChildAt(2)).setText(R.string.icon_right_filled);
                    ((GmTextView) arrLayouts.get(intCorrectAnswerIndex).getChildAt(2)).setTextColor(getResources().getColor(R.color.tick));

                    ((GmTextView) arrLayouts.get(index).getChildAt(2)).setText(R.string.icon_wrong_filled);
                    ((GmTextView) arrLayouts.get(index).getChildAt(2)).setTextColor(getResources().getColor(R.color.cross));
                }
            }

            // Single picks are stored at once with sent set to false, which locks the question
            // against further taps. Type "2" stays unstored until the answer POST succeeds.
            if (!quizData.question_type.equals("2")) {
                arrMultiSelect.clear();
                arrMultiSelect.add(index);
                /**
                 * Add to array on selection of answer to the question with answered questions data*/
                arrQuizSelectedData.add(new QuizSelectedData(intCurrentIndex, arrMultiSelect, "", false));
            }
        }
    }

    /**
     * Fetches the quiz details again so that the result gets shown*/
    private void showResult() {
        // Fetches the details again after the last answer is sent. The server's reply status sends
        // parseResponse into the result branch. When offline, the snackbar retries without
        // checking the connection again.
        if (InternetUtils.isConnected(this)) {
            fetchQuizDetails();
        } else {
            snackBarUtil.internetSnackBar(llv_quiz, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchQuizDetails();
                }
            });
        }
    }

    /**
     * @param quizData question with its options
     * @return the index of correct answer
     */
    private int getAnswerIndex(QuizData quizData) {
        // Returns the index of the last option flagged "Y", or 0 when none is flagged. Example:
        // flags N, Y, Y return 2.
        int correctAnsweredIndex = 0;
        for (int i = 0; i < quizData.options.length; i++) {
            if (quizData.options[i].is_correct.equals("Y")) {
                correctAnsweredIndex = i;
            }
        }
        return correctAnsweredIndex;
    }

    @Override
    public void onBackPressed() {
        // Marks the quiz complete in the shared Utils flags only when the result panel is showing,
        // and sets Utils.result for the caller.
        super.onBackPressed();
        Utils.quiz_complete = llv_results.getVisibility() == View.VISIBLE ? true : false;
        Utils.result = true;
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onSuccessResponse(String tag, int status, String response) {
        // Every successful reply goes to parseResponse with the tag of the request that produced
        // it.
        super.onSuccessResponse(tag, status, response);
        parseResponse(tag, response);
    }

    @Override
    public void onErrorResponse(String tag, int status, String response) {
        // Failed requests get only the parent's handling. Screen state is left unchanged, so the
        // user can tap again.
        super.onErrorResponse(tag, status, response);
    }

    private void parseResponse(String tag, String response) {
        // This Gson, with a fixed date format, turns each question's JSON into QuizData in both
        // rebuild paths.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Read before the tag switch, so an answer reply can also update it. The result
            // branches compare it to "1".
            if (jsonObject.has("is_show_results")) {
                isShowResults = jsonObject.getString("is_show_results");
            }
            switch (tag) {
                case TAG_FETCH_QUIZ_DETAILS:
                    // A reply with valid false goes to the logout and access check instead of
                    // changing the quiz.
                    if (jsonObject.getBoolean("valid")) {
                        if (jsonObject.has("type")) {
                            // Type "Q" means a quiz. Any other type is shown as a survey, which
                            // changes the title and the thank-you text.
                            if (jsonObject.getString("type").equals("Q")) {
                                if (localizationData.quiz != null && !localizationData.quiz.isEmpty()) {
                                    toolbar.setTitle(localizationData.quiz);
                                }
                                isQuiz = true;
                            } else {
                                if (localizationData.survey != null && !localizationData.survey.isEmpty()) {
                                    toolbar.setTitle(localizationData.survey);
                                }
                                isQuiz = false;
                            }
                        }
                        if (jsonObject.has("skip")) {
                            // Only "Y" (any case) turns skip on. A reply without the key leaves
                            // the earlier value.
                            isSkip = jsonObject.getString("skip").equalsIgnoreCase("Y") ? true : false;
                        }
                        // A completed quiz skips the questions and goes straight to the result
                        // panel.
                        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("completed")) {

                            JSONObject jResult = jsonObject.getJSONObject("results");
                            // Kept so the done button can choose the pass or fail exit later.
                            quizResultStatus = jResult.getString("quiz_result_status");
                            llvQuizItems.setVisibility(View.GONE);
                            llv_results.setVisibility(View.VISIBLE);
                            Utils.quiz_complete = true;
                            ((TextView) findViewById(R.id.tv_thanks)).setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
                            ((TextView) findViewById(R.id.tv_message)).setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
                            ((TextView) findViewById(R.id.tv_remarks)).setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
                            ((TextView) findViewById(R.id.tv_done)).setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));
                            TextView tvDone = findViewById(R.id.tv_done);
                            if (localizationData.done != null && !localizationData.done.isEmpty()) {
                                tvDone.setText(localizationData.done);
                            }
                            // The rounded_button background is cast to GradientDrawable so it can
                            // be tinted, so that resource must stay a shape drawable.
                            tvDone.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                            ((GradientDrawable) tvDone.getBackground()).setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
                            if (isQuiz) {
                                if (localizationData.thankyou_participating_quiz != null && !localizationData.thankyou_participating_quiz.isEmpty()) {
                                    ((TextView) findViewById(R.id.tv_thanks)).setText(localizationData.thankyou_participating_quiz);
                                }
                            } else {
                                ((TextView) findViewById(R.id.tv_thanks)).setText("Thankyou participating Survey");
                                // The survey text starts as a fixed English line and is replaced
                                // by the localized text when that text is present.
                                if (localizationData.thankyou_participating_survey != null && !localizationData.thankyou_participating_survey.isEmpty()) {
                                    ((TextView) findViewById(R.id.tv_thanks)).setText(localizationData.thankyou_participating_survey);
                                }
                            }

                            // The result label picks the trophy image. The four known labels use
                            // the course's images, and any other label loads the reply's "icon"
                            // URL through Glide with a placeholder.
                            switch (jResult.getString("results")) {
                                case "Excellent":
                                    Utils.applyImageBackground(courseData.quiz_result_images.excellent_url, this, iv_tropy, R.drawable.image_loading_holder, 0);
                                    break;

                                case "Good":
                                    Utils.applyImageBackground(courseData.quiz_result_images.good_url, this, iv_tropy, R.drawable.image_loading_holder, 0);
                                    break;

                                case "Average":
                                    Utils.applyImageBackground(courseData.quiz_result_images.average_url, this, iv_tropy, R.drawable.image_loading_holder, 0);
                                    break;

                                case "Good try":
                                    Utils.applyImageBackground(courseData.quiz_result_images.poor_url, this, iv_tropy, R.drawable.image_loading_holder, 0);
                                    break;

                                default:
                                    Glide.with(this).load(jResult.getString("icon")).placeholder(R.drawable.image_loading_holder).into(iv_tropy);
                                    break;
                            }

                            ((TextView) findViewById(R.id.tv_message)).setText(jResult.getString("message"));
                            ((TextView) findViewById(R.id.tv_remarks)).setText(jResult.getString("results"));

                            /* if is_show_results = 1 then show results otherwise show only message thanks for completing survey*/

                            if (isShowResults.equalsIgnoreCase("1")) {
                                iv_tropy.setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.tv_remarks)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.tv_message)).setVisibility(View.VISIBLE);
                            } else {
                                // Without results, the trophy, remarks, message and normal thanks
                                // are hidden. Only view_tropy and the separate thanks text, picked
                                // by isQuiz, stay visible.
                                iv_tropy.setVisibility(View.GONE);
                                findViewById(R.id.view_tropy).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.tv_remarks)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.tv_message)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.tv_thanks)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.tv_thanks_dontshowresults)).setText(isQuiz ? localizationData.thankyou_participating_quiz : localizationData.thankyou_participating_survey);
                                ((TextView) findViewById(R.id.tv_thanks_dontshowresults)).setVisibility(View.VISIBLE);

                            }


                        } else if (isQuizStatusNew(jsonObject) && isQuizResultStats(jsonObject)) {
                            // Status "new" with result "fail" shows the same result panel as a
                            // completed quiz, but only after a Next tap in this session. On a
                            // fresh open, the questions are loaded again from this reply.
                            if (isQuizAttempted) {

                                JSONObject jResult = jsonObject.getJSONObject("results");
                                quizResultStatus = jResult.getString("quiz_result_status");
                                llvQuizItems.setVisibility(View.GONE);
                                llv_results.setVisibility(View.VISIBLE);
                                Utils.quiz_complete = true;
                                ((TextView) findViewById(R.id.tv_thanks)).setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
                                ((TextView) findViewById(R.id.tv_message)).setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
                                ((TextView) findViewById(R.id.tv_remarks)).setTextColor(Color.parseColor(courseData.course.theme.screens.quiz.body_text_color));
                                ((TextView) findViewById(R.id.tv_done)).setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));
                                TextView tvDone = findViewById(R.id.tv_done);
                                if (localizationData.done != null && !localizationData.done.isEmpty()) {
                                    tvDone.setText(localizationData.done);
                                }
                                tvDone.setBackground(getResources().getDrawable(R.drawable.rounded_button));
                                ((GradientDrawable) tvDone.getBackground()).setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
                                if (isQuiz) {
                                    if (localizationData.thankyou_participating_quiz != null && !localizationData.thankyou_participating_quiz.isEmpty()) {
                                        ((TextView) findViewById(R.id.tv_thanks)).setText(localizationData.thankyou_participating_quiz);
                                    }
                                } else {
                                    ((TextView) findViewById(R.id.tv_thanks)).setText("Thankyou participating Survey");
                                    if (localizationData.thankyou_participating_survey != null && !localizationData.thankyou_participating_survey.isEmpty()) {
                                        ((TextView) findViewById(R.id.tv_thanks)).setText(localizationData.thankyou_participating_survey);
                                    }
                                }

                                switch (jResult.getString("results")) {
                                    case "Excellent":
                                        Utils.applyImageBackground(courseData.quiz_result_images.excellent_url, this, iv_tropy, R.drawable.image_loading_holder, 0);
                                        break;

                                    case "Good":
                                        Utils.applyImageBackground(courseData.quiz_result_images.good_url, this, iv_tropy, R.drawable.image_loading_holder, 0);
                                        break;

                                    case "Average":
                                        Utils.applyImageBackground(courseData.quiz_result_images.average_url, this, iv_tropy, R.drawable.image_loading_holder, 0);
                                        break;

                                    case "Good try":
                                        Utils.applyImageBackground(courseData.quiz_result_images.poor_url, this, iv_tropy, R.drawable.image_loading_holder, 0);
                                        break;

                                    default:
                                        Glide.with(this).load(jResult.getString("icon")).placeholder(R.drawable.image_loading_holder).into(iv_tropy);
                                        break;
                                }

                                ((TextView) findViewById(R.id.tv_message)).setText(jResult.getString("message"));
                                ((TextView) findViewById(R.id.tv_remarks)).setText(jResult.getString("results"));
                                /* if is_show_results = 1 then show results otherwise show only message thanks for completing survey*/

                                if (isShowResults.equalsIgnoreCase("1")) {
                                    iv_tropy.setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tv_remarks)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tv_message)).setVisibility(View.VISIBLE);
                                } else {
                                    iv_tropy.setVisibility(View.GONE);
                                    findViewById(R.id.view_tropy).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tv_remarks)).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tv_message)).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tv_thanks)).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tv_thanks_dontshowresults)).setText(isQuiz ? localizationData.thankyou_participating_quiz : localizationData.thankyou_participating_survey);
                                    ((TextView) findViewById(R.id.tv_thanks_dontshowresults)).setVisibility(View.VISIBLE);

                                }

                                isQuizAttempted = true;
                            } else {
                                // Unlike the rebuild below, this path adds questions to
                                // arrQuizData as it stands and does not reset intScore. It starts
                                // at index 0 unless an unanswered question is found.
                                loadQuizFromResponse(gson, 0, jsonObject);
                            }
                        } else {
                            // An in-progress or fresh quiz rebuilds all local state from the
                            // reply, so the score is counted again from zero.
                            Utils.quiz_complete = false;
                            int position = 0;
                            boolean isSelected = false;
                            intScore = 0;
                            if (jsonObject.has("quiz")) {
                                JSONObject jsonQuiz = jsonObject.getJSONObject("quiz");
                                if (jsonQuiz.has("questions")) {
                                    JSONArray jAnswers = jsonQuiz.getJSONArray("questions");
                                    // Both lists are cleared together so that entry i in each
                                    // still refers to question i.
                                    arrQuizSelectedData.clear();
                                    arrQuizData.clear();
                                    for (int i = 0; i < jAnswers.length(); i++) {
                                        JSONObject jQuestion = jAnswers.getJSONObject(i);
                                        QuizData question = gson.fromJson(jAnswers.getJSONObject(i).toString(), QuizData.class);
                                        // A non-empty selected_answer_id means the server already
                                        // has an answer. It is stored with sent set to true, so
                                        // Next moves past it without posting again.
                                        if (question.selected_answer_id.length != 0) {
                                            arrMultiSelect.clear();
                                            // Text answers store the first entry's user_input and
                                            // count one point each.
                                            if (question.question_type.equals("4")) {
                                                intScore = intScore + 1;
                                                arrQuizSelectedData.add(new QuizSelectedData(i, arrMultiSelect, question.selected_answer_id[0].user_input, true));
                                            } else if (question.question_type.equals("5")) {
                                                intScore = intScore + 1;
                                                arrQuizSelectedData.add(new QuizSelectedData(i, arrMultiSelect, question.selected_answer_id[0].user_input, true));
                                            } else {
                                                // Each selected entry is a JSON object whose keys
                                                // are option ids. getIndexUsingID turns every key
                                                // into an option index for the stored selection.
                                                JSONArray jSelectedOptionList = jQuestion.getJSONArray("selected_answer_id");
                                                for (int j = 0; j < jSelectedOptionList.length(); j++) {
                                                    arrMultiSelect.clear();
                                                    JSONObject jsonObject1 = jSelectedOptionList.getJSONObject(j);
                                                    Iterator<String> keySet = jsonObject1.keys();
                                                    while (keySet.hasNext()) {
                                                        String key = keySet.next();
                                                        // Type "1" scores when the mapped index equals
                                                        // getAnswerIndex. Type "3" scores for every key.
                                                        // Type "2" is scored after the keys, below.
                                                        if (question.question_type.equals("1")) {
                                                            if (getIndexUsingID(question, key) == getAnswerIndex(question))
                                                                intScore = intScore + 1;
                                                        } else if (question.question_type.equals("3")) {
                                                            intScore = intScore + 1;
                                                        }
                                                        Log.e("key is", key + "");
                                                        arrMultiSelect.add(getIndexUsingID(question, key));
                                                    }
                                                    if (question.question_type.equals("2")) {
                                                        // A type "2" entry scores one point only if its
                                                        // mapped picks are non-empty and all flagged "Y".
                                                        // Example: keys mapped to options 1 and 3, both "Y",
                                                        // add 1; if either is "N", they add 0.
                                                        boolean isAllCorrect = !arrMultiSelect.isEmpty();
                                                        for (int k = 0; k < arrMultiSelect.size(); k++) {
                                                            if (!question.options[arrMultiSelect.get(k)].is_correct.equals("Y")) {
                                                                isAllCorrect = false;
                                                                break;
                                                            }
                                                        }
                                                        if (isAllCorrect) {
                                                            intScore = intScore + 1;
                                                        }
                                                    }
                                                }

                                                arrQuizSelectedData.add(new QuizSelectedData(i, arrMultiSelect, "", true));
                                            }
                                        } else {
                                            // The first unanswered question becomes the start
                                            // position and its number goes into the label. If
                                            // every question is answered, the position stays 0 and
                                            // the label is not set.
                                            if (!isSelected) {
                                                /**
                                                 * Set the index to display question */
                                                position = i;
                                                tvCurrentIndex.setText("" + (i + 1));
                                                isSelected = true;
                                            }
                                        }

                                        arrQuizData.add(question);
                                    }
                                }
                            }
                            // Shows the chosen question. With an empty or missing question list,
                            // loadQuestions finds the index out of range and the buttons stay
                            // disabled.
                            loadQuestions(position);
                        }
                    } else {
                        // A force_logout value is kept in the shared UserData flag before the
                        // dialog is shown. Without it, the earlier flag value decides whether
                        // logout happens.
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                        }
                        checkIfAccessDenied(this, jsonObject.getString("message"), true, UserData.Force_Logout);
                    }
                    break;

                // The answer POST for the current question succeeded. The stored entry is now
                // written or rewritten with sent set to true before moving on.
                case TAG_UPDATE_ANSWER:
                    if (jsonObject.getBoolean("valid")) {
                        // Type "2" is scored here, since taps never score it. If Prev already
                        // stored an entry, its saved picks are copied back and replace it;
                        // otherwise the current picks are added as a new entry.
                        if (arrQuizData.get(intCurrentIndex).question_type.equals("2")) {
                            if (isCorrectOfMultipleChoiceQuestion()) {
                                intScore = intScore + 1;
                            }
                            if (arrQuizSelectedData.size() > intCurrentIndex) {
                                arrMultiSelect.clear();
                                arrMultiSelect.addAll(arrQuizSelectedData.get(intCurrentIndex).getArrSelectedOption());
                                arrQuizSelectedData.set(intCurrentIndex, new QuizSelectedData(intCurrentIndex, arrMultiSelect, "", true));
                            } else {
                                arrQuizSelectedData.add(new QuizSelectedData(intCurrentIndex, arrMultiSelect, "", true));
                            }


                        } else if (arrQuizData.get(intCurrentIndex).question_type.equals("4")) {
                            // Text answers are stored untrimmed, as sent, and count one point. An
                            // entry already stored at this index is replaced instead of
                            // duplicated.
                            if (arrQuizSelectedData.size() > intCurrentIndex) {
                                arrMultiSelect.clear();
                                arrQuizSelectedData.set(intCurrentIndex, new QuizSelectedData(intCurrentIndex, arrMultiSelect,
                                        ((MutliLineEditText) arrLayouts.get(0).getChildAt(1)).getText().toString(), true));
                            } else {
                                arrQuizSelectedData.add(new QuizSelectedData(intCurrentIndex, arrMultiSelect,
                                        ((MutliLineEditText) arrLayouts.get(0).getChildAt(1)).getText().toString(), true));
                            }
                            intScore = intScore + 1;

                        } else if (arrQuizData.get(intCurrentIndex).question_type.equals("5")) {
                            if (arrQuizSelectedData.size() > intCurrentIndex) {
                                arrMultiSelect.clear();
                                arrQuizSelectedData.set(intCurrentIndex, new QuizSelectedData(intCurrentIndex, arrMultiSelect,
                                        ((TextInputLayout) arrLayouts.get(0).getChildAt(0)).getEditText().getText().toString(), true));
                            } else {
                                arrQuizSelectedData.add(new QuizSelectedData(intCurrentIndex, arrMultiSelect,
                                        ((TextInputLayout) arrLayouts.get(0).getChildAt(0)).getEditText().getText().toString(), true));
                            }
                            intScore = intScore + 1;

                        } else {
                            // Single-choice answers were stored by the tap, so their picks are
                            // copied into a new entry that replaces the old one with sent set to
                            // true.
                            arrMultiSelect.clear();
                            arrMultiSelect.addAll(arrQuizSelectedData.get(intCurrentIndex).getArrSelectedOption());

                            arrQuizSelectedData.set(intCurrentIndex, new QuizSelectedData(intCurrentIndex, arrMultiSelect, "", true));
                        }

                        // A "new" status with a "fail" result shows the fail message and stays on
                        // the current question. Any other reply moves to the next question or,
                        // after the last one, fetches the results.
                        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("new") && jsonObject.has("quiz_result_status") && jsonObject.getString("quiz_result_status").equals("fail")) {
                            Toast.makeText(this, localizationData.quiz_fail_message, Toast.LENGTH_SHORT).show();
                        } else {
                            if (intCurrentIndex == arrQuizData.size() - 1) {
                                showResult();
                            } else {
                                loadQuestions(intCurrentIndex + 1);
                                tvCurrentIndex.setText("" + (intCurrentIndex + 1));
                            }
                        }
                    } else {
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                        }
                        checkIfAccessDenied(this, jsonObject.getString("message"), true, UserData.Force_Logout);
                    }
                    break;
            }
        } catch (JSONException e) {
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(response + e.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }
    }

    /**
     * Rebuilds the stored answers from a reply in the same way as the main rebuild and then loads
     * intPosition. That is the first unanswered question, or the index passed in when all are
     * answered. JSON errors only print a stack trace, so loadQuestions is skipped in that case.
     */
    private void loadQuizFromResponse(Gson gson, int intPosition, JSONObject jsonObject) {
        try {
            if (jsonObject.has("quiz")) {
                JSONObject jsonQuiz = jsonObject.getJSONObject("quiz");
                if (jsonQuiz.has("questions")) {
                    JSONArray jAnswers = jsonQuiz.getJSONArray("questions");
                    arrQuizSelectedData.clear();
                    boolean isSelected = false;
                    for (int i = 0; i < jAnswers.length(); i++) {
                        JSONObject jQuestion = jAnswers.getJSONObject(i);
                        QuizData question = gson.fromJson(jAnswers.getJSONObject(i).toString(), QuizData.class);
                        if (question.selected_answer_id.length != 0) {
                            arrMultiSelect.clear();
                            if (question.question_type.equals("4")) {
                                intScore = intScore + 1;
                                arrQuizSelectedData.add(new QuizSelectedData(i, arrMultiSelect, question.selected_answer_id[0].user_input, true));
                            } else if (question.question_type.equals("5")) {
                                intScore = intScore + 1;
                                arrQuizSelectedData.add(new QuizSelectedData(i, arrMultiSelect, question.selected_answer_id[0].user_input, true));
                            } else {
                                JSONArray jSelectedOptionList = jQuestion.getJSONArray("selected_answer_id");
                                for (int j = 0; j < jSelectedOptionList.length(); j++) {
                                    arrMultiSelect.clear();
                                    JSONObject jsonObject1 = jSelectedOptionList.getJSONObject(j);
                                    Iterator<String> keySet = jsonObject1.keys();
                                    while (keySet.hasNext()) {
                                        String key = keySet.next();
                                        if (question.question_type.equals("1")) {
                                            if (getIndexUsingID(question, key) == getAnswerIndex(question))
                                                intScore = intScore + 1;
                                        } else if (question.question_type.equals("3")) {
                                            intScore = intScore + 1;
                                        }
                                        Log.e("key is", key + "");
                                        arrMultiSelect.add(getIndexUsingID(question, key));
                                    }
                                    if (question.question_type.equals("2")) {
                                        boolean isAllCorrect = !arrMultiSelect.isEmpty();
                                        for (int k = 0; k < arrMultiSelect.size(); k++) {
                                            if (!question.options[arrMultiSelect.get(k)].is_correct.equals("Y")) {
                                                isAllCorrect = false;
                                                break;
                                            }
                                        }
                                        if (isAllCorrect) {
                                            intScore = intScore + 1;
                                        }
                                    }
                                }

                                arrQuizSelectedData.add(new QuizSelectedData(i, arrMultiSelect, "", true));
                            }
                        } else {
                            if (!isSelected) {
                        /*
                         Set the index to display question */
                                intPosition = i;
                                tvCurrentIndex.setText("" + (i + 1));
                                isSelected = true;
                            }
                        }

                        arrQuizData.add(question);
                    }
                }
            }
            // Runs even when the reply has no quiz or no questions, and then relies on
            // loadQuestions to ignore an out-of-range index.
            loadQuestions(intPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when results.quiz_result_status is exactly "fail", and this check is
     * case-sensitive. A missing object, a missing key or a parse error gives false.
     */
    private boolean isQuizResultStats(JSONObject jsonObject) {
        try {
            if (jsonObject.has("results")) {
                JSONObject jsonObjectResult = jsonObject.getJSONObject("results");
                if (jsonObjectResult.has("quiz_result_status")) {
                    String setQuizResult = jsonObjectResult.getString("quiz_result_status");

                    return setQuizResult.equals("fail") ? true : false;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /*return true if quiz status is new*/
    public boolean isQuizStatusNew(JSONObject jsonObject) {
        // Compares status to "new" ignoring case. A missing key or a parse error gives false.
        try {
            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("new")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /*if force_logout = 1 then do logout directly call logoutcall method otherwise show alert message*/
    public void checkIfAccessDenied(final Activity activity, String message, final boolean isExit, final Integer forceLogout) {

        // A forceLogout of 1 logs out on OK and does not exit. Any other value skips the logout
        // and exits only when isExit is true, which both callers here pass.
        if (forceLogout == 1) {
            direcltyLogout(activity, message, true, false);
        } else {
            direcltyLogout(activity, message, false, isExit);
        }
    }

    public void direcltyLogout(final Activity activity, String message, final Boolean isLogout, final Boolean isExit) {
        // The dialog cannot be cancelled, so OK is the only way out. It renders the server message
        // as HTML.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(Html.fromHtml(message)).setPositiveButton(
                activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // Dismisses first, then logs out if asked, then leaves through onBackPressed
                    // if asked. Both can run.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (isLogout) {
                            LogoutCall logoutCall = new LogoutCall();
                            logoutCall.logoutCall(activity);
                        }
                        if (isExit) {
                            onBackPressed();
                        }
                    }
                });

        // Built here and shown on the UI thread, and only when the activity is not finishing. The
        // message is centred after show(), once the dialog's views exist.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!activity.isFinishing()) {
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    ((TextView) alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                }
            }
        });
    }

    /**
     * Returns the index of the first option whose id equals optionId, or 0 when none matches.
     * Example: ids "a", "b", "c" with "b" return 1; with "z" they return 0, which is option 0.
     */
    public int getIndexUsingID(QuizData quizData, String optionId) {
        int selectedIndex = 0;
        for (int i = 0; i < quizData.options.length; i++) {
            if (quizData.options[i].id.equals(optionId)) {
                selectedIndex = i;
                break;
            }
        }
        return selectedIndex;
    }

    /**
     * Sends the answer of the current question, questionType 4 and 5 send the typed text,
     * all others send the selected options*/
    private void answerToService(int questionType) {
        // Builds the POST body {quiz: {ids, before_after, course_id, answers}, device} for the
        // current question and sends it tagged TAG_UPDATE_ANSWER. The reply handling in
        // parseResponse marks the answer sent and advances. JSON errors are logged and nothing is
        // sent.
        try {
            UserData userData = new UserData();
            JSONObject jsonQuiz = new JSONObject();
            jsonQuiz.put("quiz_id", quiz_id);
            jsonQuiz.put("target_id", target_id);
            jsonQuiz.put("target_type", target_type);
            jsonQuiz.put("is_distribution_marks", arrQuizData.get(intCurrentIndex).is_distribution_marks);
            Log.d(TAG, "answerToService: " + arrQuizData.get(intCurrentIndex).marks);
            if (isAfterQuiz) {
                jsonQuiz.put("before_after", "A");
            } else {
                jsonQuiz.put("before_after", "B");
            }
            if (course_id != null && !course_id.isEmpty()) {
                jsonQuiz.put("course_id", course_id);
            } else {
                // A missing or empty course id is sent as "0".
                jsonQuiz.put("course_id", "0");
            }
            JSONArray jAnswers = new JSONArray();
            // Text types send one answer with answer_id "0", is_correct "Y", the question's marks
            // and the raw field text.
            if (questionType == 4) {
                JSONObject jAnswer = new JSONObject();
                jAnswer.put("question_id", arrQuizData.get(intCurrentIndex).id);
                jAnswer.put("answer_id", "0");
                jAnswer.put("user_input", ((MutliLineEditText) arrLayouts.get(0).getChildAt(1)).getText().toString());
                jAnswer.put("is_correct", "Y");
                jAnswer.put("marks", arrQuizData.get(intCurrentIndex).marks);
                jAnswers.put(jAnswer);
            } else if (questionType == 5) {
                JSONObject jAnswer = new JSONObject();
                jAnswer.put("question_id", arrQuizData.get(intCurrentIndex).id);
                jAnswer.put("answer_id", "0");
                jAnswer.put("user_input", ((TextInputLayout) arrLayouts.get(0).getChildAt(0)).getEditText().getText().toString());
                jAnswer.put("is_correct", "Y");
                jAnswer.put("marks", arrQuizData.get(intCurrentIndex).marks);
                jAnswers.put(jAnswer);
            } else {
                // Single-choice types read their pick from the entry the tap stored. Type "2" uses
                // arrMultiSelect as it stands, which holds the live picks or those restored by
                // loadQuestions.
                if (questionType != 2) {
                    arrMultiSelect.clear();
                    arrMultiSelect.addAll(arrQuizSelectedData.get(intCurrentIndex).getArrSelectedOption());
                }
                // One answer per picked option, with that option's id, marks and is_correct flag.
                // Example: picks {1, 3} send two answers.
                for (int i = 0; i < arrMultiSelect.size(); i++) {
                    JSONObject jAnswer = new JSONObject();
                    jAnswer.put("question_id", arrQuizData.get(intCurrentIndex).id);
                    jAnswer.put("answer_id", arrQuizData.get(intCurrentIndex).options[arrMultiSelect.get(i)].id);
                    jAnswer.put("marks", arrQuizData.get(intCurrentIndex).options[arrMultiSelect.get(i)].marks);
                    jAnswer.put("is_correct", arrQuizData.get(intCurrentIndex).options[arrMultiSelect.get(i)].is_correct);
                    jAnswers.put(jAnswer);
                }
            }
            jsonQuiz.put("answers", jAnswers);
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("quiz", jsonQuiz);
            jsonRequest.put("device", userData.deviceKeysource(this));
            WebService.getInstance(this).doRequestwithPOST(this, TAG_UPDATE_ANSWER, "https://api.quizapp.example/v2.0/app/appuser/quiz/answer",
                    jsonRequest, Utils.getHeaderUser(this), this, true);
        } catch (JSONException e) {
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the shared result flag for whatever screen resumes next, whichever way this
        // activity ends.
        Utils.result = true;
    }
}
