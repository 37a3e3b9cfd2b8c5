/*
 * Shows the user's notes as a paged list of 20 per request, scoped to a course, a section, a
 * chapter video or all notes, and lets the user add, edit and delete them. onActivityCreated reads
 * the arguments to choose the scope and binds a NoteAdapter to the shared notesDataArrayList. init
 * then colours the views from the course theme in the session and starts a fetch through
 * callSerive and notesAddapi. Web responses return through onSuccessResponse to parseResponse,
 * which sends fetch results to addNotes and handles delete results itself. The static
 * Utils.NotesOffset chooses which page is fetched: onfabClick sets it to -1, OnNoteEditClick
 * rounds it to a page start, onBackPressed resets it to 0, and init and addNotes read it on
 * return.
 */
package com.talranor.demo.note;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.RevealAnimationSetting;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.NotesData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.note.adapter.NoteAdapter;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteFragment extends FragmentParent implements NoteAdapter.OnItemClickListner, ByjiBase.FabClickListner, OnBackPressedListener {


    /**
     * TAG is the log tag; the two request tags are sent with each web call and come back in
     * onSuccessResponse, so parseResponse can tell a fetch reply from a delete reply.
     */
    private static final String TAG = "NoteFragment";
    private final String TAG_FETCH_NOTES = "fetchNotes";
    private final String TAG_DELETE_NOTES = "deleteNotes";
    /**
     * Dialog id passed to setDoubleBtnAlert and matched again in alertPositiveBtn.
     */
    private final int DELETENOTE = 1;
    private static RevealAnimationSetting revealAnimationSettingObj;
    private RecyclerView recyclerView;
    private RelativeLayout root_layout;
    private ProgressBar progress_bar;
    private GmTextView txt_noNote;
    private LocalizationData localizationData;
    private boolean isNotify = false;
    private CourseData courseData;
    private NoteAdapter adapter;
    /**
     * Scope flags from the arguments; unique_id holds the section id or the chapter id, depending
     * on is_section.
     */
    private boolean is_course = false;
    private boolean is_global;
    private boolean is_section;
    private String unique_id;
    /**
     * The same list instance is handed to the adapter, so every edit here must be followed by a
     * notify call; while a later page loads it ends with a null placeholder row.
     */
    private List<NotesData> notesDataArrayList = new ArrayList<>();
    /**
     * Taken from the response's has_records; onLoadMore asks for another page only while it is
     * true.
     */
    private boolean is_hasRecords;
    private boolean isLoading;
    /**
     * Page size, used in the query string, in rangeOfOffset's rounding and in the stale-page
     * removal in addNotes.
     */
    private final int limit = 20;
    /**
     * Offset of the most recently issued fetch, recorded in notesAddapi; onLoadMore adds one page
     * to it.
     */
    private int notes_count = 0;
    /**
     * Position of the note picked for deletion; deleteApi reads it, and the delete reply removes
     * that same position.
     */
    private int notesSeleted;
    private View rootView;

    public NoteFragment() {

    }

    @Override
    public void onResume() {
        // Runs on every resume, so the drawer stays hidden and portrait is forced even after
        // returning from another screen.
        super.onResume();
        ((ByjiBase) getActivity()).hideDrawer();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates and finds views; theming and fetching wait for onActivityCreated, when the
        // host activity's toolbar and FAB are ready.
        rootView = inflater.inflate(R.layout.fragment_note, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        root_layout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        txt_noNote = (GmTextView) rootView.findViewById(R.id.txt_noNote);
        // Course data is a JSON string in the session, parsed with Gson; init parses it again.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar navigation click below goes through onBackPressed, so the static offset
        // flags are reset just as with the hardware back key.
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ByjiBase) getActivity()).hidebaseMenu();
        ((ByjiBase) getActivity()).fabShow();
        ((ByjiBase) getActivity()).setFabIcon(R.drawable.add);
        ((ByjiBase) getActivity()).setFabClickListner(this);
        // The "is_course" key wins; otherwise the "is_section" key chooses a section (section_id)
        // or a chapter (chapter_id); with neither key, all notes are shown. Example:
        // {is_section:false, chapter_id:"c7"} gives is_section false, is_global false, unique_id
        // "c7".
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("is_course")) {
                is_course = bundle.getBoolean("is_course");
            } else if (bundle.containsKey("is_section")) {
                is_global = false;
                is_course = false;
                if (bundle.getBoolean("is_section")) {
                    unique_id = bundle.getString("section_id");
                } else {
                    unique_id = bundle.getString("chapter_id");
                }
                is_section = bundle.getBoolean("is_section");
            } else {
                is_global = true;
                is_course = false;
            }
        }
        // A vertical linear list; the adapter also receives the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new NoteAdapter(getActivity(), this, notesDataArrayList, recyclerView);
        recyclerView.setAdapter(adapter);
        // init runs only after the adapter exists, because the fetch it starts ends in adapter
        // notify calls.
        init();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides two of the host's toolbar items; findItem expects both ids to be in the inflated
        // menu.
        if (menu != null) {
            menu.findItem(R.id.action_menu).setVisible(false);
            menu.findItem(R.id.menu_gamification_point).setVisible(false);
        }
    }

    /**
     * this method is used to get data from session and init state of App
     */
    private void init() {
        // Localized strings and theme colours come from session JSON; Color.parseColor throws
        // IllegalArgumentException on a malformed colour string.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notes.header_background_color));
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.notes.header_text_color));
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notes.body_background_color));
        txt_noNote.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), android.graphics.PorterDuff.Mode.SRC_IN);
        // The localized title and hint replace the defaults only when they are non-empty.
        if (localizationData.notes != null && !localizationData.notes.isEmpty()) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.notes);
        }
        if (localizationData.add_your_note_hint != null && !localizationData.add_your_note_hint.isEmpty()) {
            txt_noNote.setText(localizationData.add_your_note_hint);
        }
        // onfabClick sets the offset to -1 before opening the add screen. On return, a non-empty
        // list is cleared so the new note appears after a full reload. Otherwise an offset set by
        // rangeOfOffset within the loaded list is kept, so that page is reloaded.
        if (Utils.NotesOffset == -1 && notesDataArrayList.size() != 0) {
            Utils.NotesOffset = 0;
            notesDataArrayList.clear();
        } else if (Utils.NotesOffset < 0 || Utils.NotesOffset > notesDataArrayList.size()) {
            Utils.NotesOffset = 0;
        }
        isNotify = true;
        if (InternetUtils.isConnected(getActivity())) {
            callSerive();
        } else {
            // Offline: the spinner is hidden and a snackbar offers a retry, which fetches only if
            // the device is connected when tapped.
            progress_bar.setVisibility(View.GONE);
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        callSerive();
                    }
                }
            });
        }
    }

    /**
     * The all-notes scope keeps the current offset so that only the page being edited is fetched
     * again; scoped views always restart at offset 0 and send the scope filter.
     */
    private void callSerive() {
        progress_bar.setVisibility(View.VISIBLE);
        if (is_global) {
            notesAddapi(false);
        } else {
            Utils.NotesOffset = 0;
            notesAddapi(true);
        }
    }

    private void notesAddapi(boolean is_allLoad) {
        // Records this request's offset for onLoadMore; the full spinner is shown only for the
        // first page, because later pages show the placeholder row instead.
        notes_count = Utils.NotesOffset;
        if (Utils.NotesOffset <= 0) {
            Utils.showView(progress_bar);
        }
        String url = "";
        // Query is the base path, the user params, an optional scope filter, then offset and
        // limit. Example: section "s1" at offset 20 adds "&section_id=s1&offset=20&limit=20"; with
        // is_allLoad false no filter is added.
        if (is_allLoad) {
            if (is_course) {
                url = "https://api.notesapp.example/v2.0/app/appuser/notes/get" + UserData.extraParamsForGet(getActivity()) + "&course_id=" + session.getCourseID() + "&offset=" + Utils.NotesOffset + "&limit=" + limit;
            } else if (is_section) {
                url = "https://api.notesapp.example/v2.0/app/appuser/notes/get" + UserData.extraParamsForGet(getActivity()) + "&section_id=" + unique_id  + "&offset=" + Utils.NotesOffset + "&limit=" + limit;
            } else {
                url = "https://api.notesapp.example/v2.0/app/appuser/notes/get" + UserData.extraParamsForGet(getActivity()) + "&chapter_video_id=" + unique_id + "&offset=" + Utils.NotesOffset + "&limit=" + limit;
            }
        } else {
            url = "https://api.notesapp.example/v2.0/app/appuser/notes/get" + UserData.extraParamsForGet(getActivity()) + "&offset=" + Utils.NotesOffset + "&limit=" + limit;
        }
        // GET with the user headers; the reply comes back to this fragment tagged TAG_FETCH_NOTES.
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_NOTES, url, Utils.getHeaderUser(getActivity()), this, false);
    }

    @Override
    public void onSuccessResponse(String tag, int statuscode, String result) {
        super.onSuccessResponse(tag, statuscode, result);
        parseResponse(tag, result);
    }

    @Override
    public void onErrorResponse(String tag, int statuscode, String result) {
        // Drops any placeholder row and the spinner so the list does not stay in a loading state;
        // parseResponse also routes parse failures here.
        super.onErrorResponse(tag, statuscode, result);
        removeLoadMore();
        Utils.hideView(progress_bar);
    }

    private void parseResponse(String tag, String result) {
        try {
            switch (tag) {
                case TAG_FETCH_NOTES:
                    addNotes(result);
                    break;
                case TAG_DELETE_NOTES:
                    JSONObject jsonObject = new JSONObject(result);
                    // A valid delete removes the row at notesSeleted and notifies the range after
                    // it, so later rows rebind with their new positions.
                    if (jsonObject.getBoolean("valid")) {
                        if (notesDataArrayList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            txt_noNote.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            txt_noNote.setVisibility(View.GONE);
                            if (adapter.removeItem(notesSeleted)) {
                                adapter.notifyItemRemoved(notesSeleted);
                                adapter.notifyItemRangeChanged(notesSeleted, adapter.getItemCount());
                            } else {
                                txt_noNote.setVisibility(View.VISIBLE);
                            }
                        }
                        // Visibility is set again from the final list size, after the removal
                        // above.
                        if (notesDataArrayList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            txt_noNote.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            txt_noNote.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An invalid reply stores force_logout and hands it to the access check;
                        // without it, the server message is shown as a snackbar.
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"), true, UserData.Force_Logout);
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, jsonObject.getString("message"), root_layout);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(result + e.getMessage());
            this.onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }
    }

    private void addNotes(String result) {
        ((ByjiBase) getActivity()).fabShow();
        // Marks the fetch as finished and shows the FAB again, whatever the reply holds.
        isLoading = false;
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("notes")) {
                // has_records is optional; if it is absent, the previous value is kept.
                if (object.has("has_records")) {
                    is_hasRecords = object.getBoolean("has_records");
                }
                JSONArray jsonArray = object.getJSONArray("notes");
                // The placeholder goes before splicing, so it does not sit inside the new page.
                removeLoadMore();
                // drop the stale page that is about to be replaced by the fetched one
                if (Utils.NotesOffset < notesDataArrayList.size()) {
                    // Removes at the same index up to limit times, while the list is longer than
                    // the offset. Example: 45 loaded at offset 20 removes 20 notes, leaving 25,
                    // and old notes 40..44 slide down to 20..24.
                    for (int i = Utils.NotesOffset; i < Utils.NotesOffset + limit && notesDataArrayList.size() != 0 && notesDataArrayList.size() > Utils.NotesOffset; i++) {
                        notesDataArrayList.remove(Utils.NotesOffset);
                    }
                }
                // Each note is parsed with Gson and inserted at offset+i, which keeps server order
                // and places the page before any later notes that were kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    NotesData data = getGson().fromJson(jsonArray.getJSONObject(i).toString(), NotesData.class);
                    notesDataArrayList.add(Utils.NotesOffset + i, data);
                }
                if (adapter != null) {
                    // The list or the empty hint is shown by size; setLoaded tells the adapter the
                    // fetch has finished.
                    if (notesDataArrayList.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        txt_noNote.setVisibility(View.GONE);
                        adapter.notifyItemInserted(notesDataArrayList.size());
                        adapter.setLoaded();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        txt_noNote.setVisibility(View.VISIBLE);
                    }
                }
            }
            // A missing "valid" key throws and is only logged; a false value stores force_logout,
            // if present, and runs the access check with the message.
            if (object.getBoolean("valid")) {
                assignToView();
            } else {
                if (object.has("force_logout")) {
                    UserData.Force_Logout = object.getInt("force_logout");
                }
                Utils.checkIfAccessDenied(getActivity(), object.getString("message"), false, UserData.Force_Logout);
            }

        } catch (Exception e) {
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    // removes the trailing load-more placeholder added while paging
    private void removeLoadMore() {
        // This only runs while a later page is being fetched: the offset is non-zero and a
        // multiple of limit. The last entry is removed only when it is the
        // null placeholder added in onLoadMore.
        if (notesDataArrayList.size() != 0 && Utils.NotesOffset != 0 && Utils.NotesOffset % limit == 0
                && notesDataArrayList.get(notesDataArrayList.size() - 1) == null) {
            // Removing the last item and notifying at the new size targets the old last index.
            // Example: size 21 with null at index 20 removes index 20 and notifies 20.
            if (adapter != null) {
                notesDataArrayList.remove(notesDataArrayList.size() - 1);
                adapter.notifyItemRemoved(notesDataArrayList.size());
            }
        }
    }

    private void assignToView() {
        // Hides the spinner, then shows the empty hint or the refreshed list.
        Utils.hideView(progress_bar);
        if (notesDataArrayList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            txt_noNote.setVisibility(View.VISIBLE);
        } else {
            txt_noNote.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // A new load-more listener is installed on each successful fetch, replacing the
                // previous one on the adapter.
                adapter.setOnLoadMoreListener(new NoteAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if (InternetUtils.isConnected(getActivity())) {
                            if (is_hasRecords) {
                                // The null row is the placeholder that removeLoadMore later takes
                                // out.
                                notesDataArrayList.add(null);
                                adapter.notifyItemInserted(notesDataArrayList.size() - 1);
                                // The next offset is taken from notes_count, the offset of the
                                // request that last succeeded, plus one page: 0 becomes 20, then
                                // 20 becomes 40.
                                Utils.NotesOffset = notes_count + limit;
                                // Scoped views send their filter; the all-notes view sends none.
                                notesAddapi(!is_global);
                            }
                        } else {
                            // Offline paging shows only a short message; the offset is left
                            // unchanged.
                            snackBarUtil.shortSnack(rootView, localizationData.network_failed);
                        }

                    }
                });
            }
        }
    }

    @Override
    public void OnNoteEditClick(int position) {
        // Puts the offset at the start of this note's page, so that init refetches just that page
        // when the user returns.
        rangeOfOffset(position);
        final Bundle bundle = new Bundle();
        // The note is passed serialized, with is_edit true and the scope. Both the all-notes scope
        // and the section scope send is_section true with unique_id.
        bundle.putSerializable("Notes", notesDataArrayList.get(position));
        bundle.putBoolean("is_edit", true);
        if(is_course){
            bundle.putBoolean("is_course", true);
        }else if(is_global||is_section){
            bundle.putBoolean("is_section", true);
            bundle.putString("section_id", unique_id);
        }else{
            bundle.putBoolean("is_section", false);
            bundle.putString("chapter_id", unique_id);
        }
        // Same connectivity pattern as onfabClick: open the editor now, or from the snackbar retry
        // once connected.
        if (InternetUtils.isConnected(getActivity())) {
            ((ByjiBase) getActivity()).setFragment(new AddNoteFragment(), "addNote", bundle);
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        ((ByjiBase) getActivity()).setFragment(new AddNoteFragment(), "addNote", bundle);
                    }
                }
            });
        }

    }

    private void rangeOfOffset(int position) {
        // Integer division rounds down to a page boundary. Example: position 47 gives 47/20 = 2,
        // so the offset becomes 40.
        int pos = position / limit;
        Utils.NotesOffset = pos * limit;
    }

    @Override
    public void OnNoteDeleteClick(int position) {
        // The position is kept for deleteApi; the confirm dialog appears only when the localized
        // alert text is non-empty, otherwise the tap does nothing.
        notesSeleted = position;
        if (localizationData.notes_delete_alert != null && !localizationData.notes_delete_alert.isEmpty()) {
            dataListDialogView.setDoubleBtnAlert(DELETENOTE, getActivity(), this, localizationData.notes_delete_alert, localizationData.ok, localizationData.cancel);
        }
    }

    @Override
    public void alertPositiveBtn(int id, int identify, String listId) {
        super.alertPositiveBtn(id, identify, listId);
        // Only the delete dialog's id starts a delete; it needs a connection, and the offline
        // message is shown only if it is localized.
        if (id == DELETENOTE) {
            if (InternetUtils.isConnected(getActivity())) {
                deleteApi();
            } else {
                if (localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                    snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
                }
            }
        }
    }

    private void deleteApi() {
        // Body is {"note":{"note_id":...,"source":"android"},"device":...}; a JSONException is
        // only printed and the request is still sent.
        NotesData data = notesDataArrayList.get(notesSeleted);
        UserData userData = new UserData();
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            object.put("note_id", data.note_id);
            object.put("source", "android");
            jsonObject.put("note", object);
            jsonObject.put("device", userData.deviceKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POST to the delete endpoint; the reply returns tagged TAG_DELETE_NOTES and is handled in
        // parseResponse.
        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG_DELETE_NOTES, "https://api.notesapp.example/v2.0/app/appuser/notes/delete", jsonObject, Utils.getHeaderUser(getActivity()), this, true);
    }

    @Override
    public void onfabClick() {
        // -1 marks "returning from add"; init sees it and reloads the list from the first page.
        Utils.NotesOffset = -1;
        final Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", false);
        if(is_course){
            bundle.putBoolean("is_course", true);
        }else if(is_global||is_section){
            bundle.putBoolean("is_section", true);
            bundle.putString("section_id", unique_id);
        }else{
            bundle.putBoolean("is_section", false);
            bundle.putString("chapter_id", unique_id);
        }
        if (InternetUtils.isConnected(getActivity())) {
            ((ByjiBase) getActivity()).setFragment(new AddNoteFragment(), "addNote", bundle);
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        ((ByjiBase) getActivity()).setFragment(new AddNoteFragment(), "addNote", bundle);
                    }
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        // Restores the host's drawer and menu, hides the FAB and resets its icon, undoing
        // onActivityCreated.
        super.onDestroyView();
        ((ByjiBase) getActivity()).showDrawer();
        ((ByjiBase) getActivity()).showBaseMenu();
        ((ByjiBase) getActivity()).fabHide();
        ((ByjiBase) getActivity()).setFabIcon(R.drawable.note);
    }

    @Override
    public void onBackPressed() {
        // Static flags are read by other screens; offset 0 makes the next visit start at the first
        // page. The null check covers a fragment that is no longer attached.
        Utils.isNotes = true;
        Utils.NotesOffset = 0;
        Utils.isbackpressed = true;
        if(getActivity() != null){
            getActivity().onBackPressed();
        }
    }
}
