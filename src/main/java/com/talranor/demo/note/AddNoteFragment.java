/*
 * Screen for writing a new note or editing an existing one, attached to a course, section or
 * chapter video according to its arguments. Saving starts from the floating button or the keyboard
 * Done action and passes through callApi for validation and a connectivity check. It then posts an
 * add or update request, and the reply comes back through onSuccessResponse or onErrorResponse.
 * The isCalled flag, shared by these paths, blocks a second submission while one is pending. Theme
 * colours, hints and the prior note text come from session data in init.
 */
package com.talranor.demo.note;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.app.ByjiApp;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.NotesData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.EmojiUtil;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmEdittext;
import com.talranor.demo.widgets.MutliLineEditText;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteFragment extends FragmentParent implements ByjiBase.FabClickListner, View.OnTouchListener {

    /**
     * Request tags passed with each post and used to cancel a pending request of the same kind
     * before an offline retry.
     */
    private final String TAG_ADD_NOTE = "addNote";
    private final String TAG_UPDATE_NOTE = "updateNote";

    /**
     * Together with unique_id these choose which id the note is posted with: course first, then
     * section, otherwise chapter video.
     */
    private boolean is_section, is_course = false;
    private boolean is_edit;
    private static final String TAG = "AddNoteFragment";
    private LocalizationData localizationData;
    private CourseData courseData;
    private View rootView;
    private LinearLayout root_layout;
    private TextInputLayout edt_LayoutNoteTitle, edt_LayoutNoteDescription;
    private GmEdittext edt_NoteTitle;
    private MutliLineEditText edt_NoteDescription;
    private String str_title, str_desp;
    public static boolean test;
    private NestedScrollView scrollView;
    private NotesData notesData;

    /**
     * Request code of the alert whose confirmation closes this screen in alertPositiveBtn.
     */
    private int FORCE_REDIRECT = 1010;
    private String unique_id;
    private UserData obj_userData;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_addnote, container, false);
        root_layout = rootView.findViewById(R.id.root_layout);
        // Touching the background hides the keyboard through onTouch.
        root_layout.setOnTouchListener(this);
        edt_LayoutNoteTitle = rootView.findViewById(R.id.edt_LayoutNoteTitle);
        edt_LayoutNoteDescription = rootView.findViewById(R.id.edt_LayoutNoteDescription);

        edt_NoteTitle = rootView.findViewById(R.id.edt_NoteTitle);
        edt_NoteTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i(TAG, "beforeTextChanged: ");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG, "onTextChanged: ");
                // Clears the error as soon as the title has text, so a failed validation message
                // does not linger while the user types.
                if (edt_NoteTitle.getText().length() > 0)
                    edt_LayoutNoteTitle.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i(TAG, "afterTextChanged: ");
            }
        });

        edt_NoteDescription = rootView.findViewById(R.id.edt_NoteDescription);
        edt_NoteDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done toggles isCalled instead of setting it. With no request pending, it becomes
                // true and submits. With one pending, it becomes false and sends nothing, which
                // lets the next save through.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    isCalled = !isCalled;
                    if (isCalled)
                        callApi();
                }
                // Returning false leaves the editor's default Done handling in place.
                return false;
            }
        });
        edt_NoteDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edt_NoteDescription.getText().length() > 0)
                    edt_LayoutNoteDescription.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        scrollView = rootView.findViewById(R.id.scrollView);

        scrollView.setOnTouchListener(this);


        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null) {
            menu.findItem(R.id.action_menu).setVisible(false);
            menu.findItem(R.id.menu_gamification_point).setVisible(false);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Locks portrait. The up arrow hides the keyboard before going back so it does not stay
        // open over the previous screen.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(rootView);
                getActivity().onBackPressed();
            }
        });

        ((ByjiBase) getActivity()).hidebaseMenu();
        ((ByjiBase) getActivity()).fabShow();
        ((ByjiBase) getActivity()).setFabIcon(R.drawable.save);
        ((ByjiBase) getActivity()).setFabClickListner(this);


        // Without arguments the screen is in add mode with no target id. In edit mode the
        // serialized note must be present, because init and notesEditApi read it without a null
        // check. An is_course key takes precedence; only when it is absent does is_section choose
        // between section_id and chapter_id for unique_id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            is_edit = bundle.getBoolean("is_edit");
            if (is_edit) {
                notesData = (NotesData) bundle.getSerializable("Notes");
            }

            if (bundle.containsKey("is_course")) {
                is_course = bundle.getBoolean("is_course");
            } else if (bundle.containsKey("is_section")) {
                is_course = false;
                if (bundle.getBoolean("is_section"))
                    unique_id = bundle.getString("section_id");
                else
                    unique_id = bundle.getString("chapter_id");
                is_section = bundle.getBoolean("is_section");
            }
        }
        // init reads is_edit and notesData, so it must run after the arguments are read.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ByjiBase) getActivity()).hideDrawer();
    }

    /**
     * Returns before any theming when no course data is stored, which also skips the input filters
     * and the edit prefill. Colours are parsed from strings in the course data, so an unrecognised
     * colour string throws.
     */
    @SuppressLint("ResourceAsColor")
    private void init() {
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        if(courseData==null)return;
        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notes.header_background_color));
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.notes.header_text_color));

        if (localizationData.notes != null && !localizationData.notes.isEmpty())
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.notes);

        if (localizationData.title != null && !localizationData.title.isEmpty())
            edt_LayoutNoteTitle.setHint(localizationData.title);

        if (localizationData.description != null && !localizationData.description.isEmpty())
            edt_LayoutNoteDescription.setHint(localizationData.description);

        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notes.body_background_color));
        edt_NoteTitle.setTextColor(Color.parseColor(courseData.course.theme.screens.notes.body_text_color));
        edt_NoteDescription.setTextColor(Color.parseColor(courseData.course.theme.screens.notes.body_text_color));

        // Title is limited to 35 characters with emoji filtered out; description is limited to
        // 2000 typed characters.
        edt_NoteTitle.setFilters(new InputFilter[]{EmojiUtil.EMOJI_FILTER, new InputFilter.LengthFilter(35)});
        edt_NoteDescription.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        if (is_edit) {
            edt_NoteTitle.setText(notesData.title);
            Selection.setSelection(edt_NoteTitle.getText(), edt_NoteTitle.getText().length());
            // Saved descriptions were Java-escaped by validateDescription, so they are unescaped
            // for editing; a stored backslash-n pair shows as a line break again.
            edt_NoteDescription.setText(StringEscapeUtils.unescapeJava(notesData.description));
            Selection.setSelection(edt_NoteDescription.getText(), edt_NoteDescription.getText().length());
        }
    }

    @Override
    public void onfabClick() {
        Utils.hideKeyBoard(getActivity());
        if (isCalled)
            return;
        isCalled = true;
        callApi();
    }

    /**
     * True from submission until a response arrives or a check fails; guards against double posts.
     */
    Boolean isCalled = false;

    /**
     * Validates title, then description, stopping at the first failure with isCalled reset so the
     * user can retry. Offline, it resets isCalled and shows a snackbar. That snackbar's retry, if
     * now connected, cancels any pending request with the same tag and sends again without setting
     * isCalled.
     */
    private void callApi() {
        if (!validateTitle()) {
            isCalled = false;
            return;
        } else if (!validateDescription()) {
            isCalled = false;
            return;
        }

        if (InternetUtils.isConnected(getActivity())) {
            if (is_edit)
                notesEditApi();
            else
                notesAddapi();
        } else {
            isCalled = false;
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        ((ByjiApp) getActivity().getApplicationContext()).cancelPendingRequests(is_edit ? TAG_UPDATE_NOTE : TAG_ADD_NOTE);
                        if (is_edit)
                            notesEditApi();
                        else
                            notesAddapi();
                    }
                }
            });
        }
    }

    /**
     * Builds a body of the form {note:{...}, device:{device_key}} from str_title and str_desp.
     * Those are filled only by callApi's validation, so this must follow it.
     */
    private void notesAddapi() {
        obj_userData = new UserData();
        JSONObject jsonObject = new JSONObject();
        JSONObject note = new JSONObject();
        try {
            note.put("title", str_title);
            note.put("description", str_desp);
            if (is_course)
                note.put("course_id", session.getCourseID());
            else if (is_section)
                note.put("section_id", unique_id);
            else
                note.put("chapter_video_id", unique_id);

            note.put("date", Utils.checkDate());
            note.put("time_zone",Utils.getGMTTime());
            note.put("source", "android");
            jsonObject.put("note", note);
            jsonObject.put("device", obj_userData.deviceKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG_ADD_NOTE, "https://api.notes-backend.example/v2.0/app/appuser/notes/add", jsonObject, Utils.getHeaderUser(getActivity()), this, true);
    }

    /**
     * Same body as the add request plus note_id from the note being edited. notesData must be set,
     * which happens only in edit mode.
     */
    private void notesEditApi() {
        obj_userData = new UserData();
        JSONObject jsonObject = new JSONObject();
        JSONObject note = new JSONObject();
        try {
            note.put("title", str_title);
            note.put("description", str_desp);
            note.put("note_id", notesData.note_id);
            note.put("date", Utils.checkDate());
            note.put("time_zone", Utils.getGMTTime());
            if (is_course)
                note.put("course_id", session.getCourseID());
            else if (is_section)
                note.put("section_id", unique_id);
            else
                note.put("chapter_video_id", unique_id);
            note.put("source", "android");
            jsonObject.put("note", note);
            jsonObject.put("device", obj_userData.deviceKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG_UPDATE_NOTE, "https://api.notes-backend.example/v2.0/app/appuser/notes/update", jsonObject, Utils.getHeaderUser(getActivity()), this, true);

    }

    @Override
    public void alertPositiveBtn(int requestCode, int which, String action) {
        super.alertPositiveBtn(requestCode, which, action);
        // Only the FORCE_REDIRECT alert closes the screen; other codes get the parent's handling
        // alone.
        if (requestCode == FORCE_REDIRECT) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onSuccessResponse(String tag, int status_code, String response) {
        super.onSuccessResponse(tag, status_code, response);
        // Cleared before parsing so the user can save again even if parsing fails.
        isCalled = false;
        parseResponse(tag, response);
    }

    @Override
    public void onErrorResponse(String tag, int status_code, String response) {
        isCalled = false;
        // When still online the parent handles the error. When offline the form is cleared and the
        // snackbar action leaves the screen, so unsaved text is discarded.
        if (InternetUtils.isConnected(getActivity())) {
            super.onErrorResponse(tag, status_code, response);
        } else {
            edt_NoteDescription.setText("");
            edt_NoteTitle.setText("");
            edt_NoteTitle.requestFocus();
            snackBarUtil.internetSnackBarClose(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * A true valid flag means the save succeeded and the screen closes. A false flag with
     * force_logout stores the code in UserData.Force_Logout and hands it to the access-denied
     * check; otherwise the server message is shown as a snackbar-style alert. Any exception, such
     * as non-JSON text or a missing valid or message key, is logged. The raw response and the
     * error are then saved in the session and reported through onErrorResponse with status 200.
     */
    private void parseResponse(String tag, String response) {

        try {

            JSONObject arr = new JSONObject(response);
            boolean valid = arr.getBoolean("valid");

            if (valid) {

                getActivity().onBackPressed();


            } else if (arr.has("force_logout")) {
                UserData.Force_Logout = arr.getInt("force_logout");
                Utils.checkIfAccessDenied(getActivity(), arr.getString("message"), true, UserData.Force_Logout);
            } else {

                dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, arr.getString("message"), root_layout);
            }

        } catch (Exception e) {
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(response + e.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }
    }



    /**
     * Trims into str_title, which the request builders read. On empty input it shows the localized
     * alert if one exists and focuses the field.
     */
    private boolean validateTitle() {
        str_title = edt_NoteTitle.getText().toString().trim();

        if (TextUtils.isEmpty(str_title)) {
            if (localizationData.title_alert != null && !localizationData.title_alert.isEmpty())
                edt_LayoutNoteTitle.setError(localizationData.title_alert);
            edt_NoteTitle.requestFocus();
            return false;
        } else {
            edt_LayoutNoteTitle.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateDescription() {
        str_desp = edt_NoteDescription.getText().toString().trim();
        str_desp = str_desp.isEmpty() ? str_desp : StringEscapeUtils.escapeJava(str_desp);
        if (TextUtils.isEmpty(str_desp)) {
            if (localizationData.description_alert != null && !localizationData.description_alert.isEmpty())
                edt_LayoutNoteDescription.setError(localizationData.description_alert);
            edt_NoteDescription.requestFocus();
            return false;
        } else {
            edt_LayoutNoteDescription.setErrorEnabled(false);
        }
        return true;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ByjiBase) getActivity()).showDrawer();
        ((ByjiBase) getActivity()).fabHide();
        ((ByjiBase) getActivity()).setFabIcon(R.drawable.note);
    }


}
