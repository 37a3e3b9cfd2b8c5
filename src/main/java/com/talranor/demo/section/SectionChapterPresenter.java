/*
 * Loads a course's sections and chapters page by page from the web service, parses each response
 * into flat lists and tells the SectionChapterView when to refresh, fail or show offline notices.
 * Paging position and the refresh total live in the static Utils.SectionOffset and
 * Utils.totalCountSection, which other code shares. A response at offset zero is cached in the
 * Session per course, and onErrorResponse replays that cache when the device is offline and the
 * list is empty. setCourseID must be called before fetchSectionChapterDetails, because the course
 * id is part of both the request and the cache key.
 */
package com.talranor.demo.section;

import android.app.Activity;
import android.util.Log;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.ModelSectionChapter;
import com.talranor.demo.models.SectionChapter;
import com.talranor.demo.models.SortData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.webservice.api.WebserviceConstants;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SectionChapterPresenter implements RequestListener, WebserviceConstants {
    private Activity activity;
    /**
     * Holds the offset of the most recent request; it mirrors Utils.SectionOffset except after a
     * refresh reload, when it is zero.
     */
    public int offset = 0;
    private SectionChapterView view;
    private Session session;
    /**
     * True while a null placeholder row for the load-more spinner sits at the end of
     * sectionChapters.
     */
    private Boolean is_loading_loadmore = false;
    private boolean hasNextRecords;
    private String courseID;
    private LocalizationData localizationData;
    /**
     * Display list holding, for each parsed page, that page's sections followed by its chapters,
     * plus an optional trailing null placeholder.
     */
    private ArrayList<SectionChapter> sectionChapters = new ArrayList<>();
    private ArrayList<ModelSectionChapter.Section> sectionslist = new ArrayList<>();
    private ArrayList<ModelSectionChapter.Chapter> fChapterArrayList = new ArrayList<>();
    /**
     * Null until the first valid response runs setSectionTitle, so callers of getIsContainsContent
     * must handle null.
     */
    private Boolean is_contains_only_content;
    private ModelSectionChapter fModelSectionChapter;
    private CourseData courseData;

    /**
     * The activity must be a ByjiBase, or the casts here throw; localization and course data are
     * decoded from JSON strings kept in the session.
     */
    SectionChapterPresenter(Activity activity, SectionChapterView view) {
        this.activity = activity;
        this.view = view;
        session = new Session(activity);
        localizationData = ((ByjiBase) activity).getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = ((ByjiBase) activity).getGson().fromJson(session.getCourseData(), CourseData.class);
    }

    void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public int getIndex() {
        return Utils.SectionOffset;
    }

    public Boolean getIsContainsContent() {
        return is_contains_only_content;
    }

    /**
     * With isInitialLoading, all lists and the shared offset are cleared first. Sections is
     * appended unchanged to the query string, so it must already be encoded as extra parameters.
     * The result arrives asynchronously through onSuccessResponse or onErrorResponse.
     */
    void fetchSectionChapterDetails(String Sections, Boolean isInitialLoading) {

        if (isInitialLoading) {
            clearSectionChapters();
            Utils.SectionOffset = 0;
        }
        view.callSectionListAPiStarted();
        Log.e("values are", "Refresh Status :: " + session.getSectionRefresh() + "total count :: " + Utils.totalCountSection + "Sectio offset :: " + Utils.SectionOffset);

        // After a refresh, reload every section already counted in one request
        if (session.getSectionRefresh() && Utils.totalCountSection > 0 && Utils.SectionOffset == 0) {
            // Clearing the flag before the request means the next call pages normally again.
            session.setSectionRefresh(false);
            offset = 0;
            // For example, with 45 sections already counted, this asks for offset 0 and limit 45,
            // so the whole list comes back in one response.
            WebService.getInstance(activity).doRequestwithGET(activity, "fetchSectionDetails", "https://api.coursehub.example/v2.0/app/appuser/section_chapter_list/" + courseID + UserData.extraParamsForGet(activity) + "&offset=0" + "&limit=" + Utils.totalCountSection + Sections, Utils.getHeaderUser(activity), this, false);
        } else {
            offset = Utils.SectionOffset;
            // Normal paging uses a fixed page size of 20, the same size removeLoadMoreProgress
            // checks for.
            WebService.getInstance(activity).doRequestwithGET(activity, "fetchSectionDetails", "https://api.coursehub.example/v2.0/app/appuser/section_chapter_list/" + courseID + UserData.extraParamsForGet(activity) + "&offset=" + Utils.SectionOffset + "&limit=20" + Sections, Utils.getHeaderUser(activity), this, false);

        }
    }

    /**
     * Counts sections, chapters and any load-more placeholder together.
     */
    int getSectionCount() {
        return sectionChapters == null ? 0 : sectionChapters.size();
    }

    int sectionCount() {
        return sectionslist.size();
    }

    int chapterCount() {
        return fChapterArrayList.size();
    }

    ArrayList<SectionChapter> getSectionChapterLists() {
        return sectionChapters;
    }


    void clearSectionChapters() {
        offset = 0;
        if (sectionChapters != null) {
            sectionChapters.clear();
        }
        sectionslist.clear();
        fChapterArrayList.clear();
    }

    @Override
    public void onSuccessResponse(String ramzApiTag, int statusCode, String responseString) {
        parseResponse(responseString);
    }

    /**
     * Also used to replay cached JSON, so it must accept a stored response exactly as it accepts a
     * live one.
     */
    public void parseResponse(String json) {
        try {
            JSONObject mainResponseJosn = new JSONObject(json);
            if (Utils.getBooleanFromObj(mainResponseJosn, "valid")) {
                if (SectionChapterFragment.isSectionFragment)
                    setSectionTitle(mainResponseJosn);
                // Read before new items are added; it is null when there is no cache or the cache
                // does not parse.
                JSONObject cacheObject = getOldSectionObject();

                Gson gson = new Gson();

                // Removing the placeholder before appending keeps the new page directly after the
                // old items.
                removeLoadMoreProgress();
                if (mainResponseJosn.has("sections")) {
                    JSONObject sectionMasterJsonObject = mainResponseJosn.getJSONObject("sections");
                    // The record flags change only when their block is present, so a response
                    // without sections keeps the previous value.
                    hasSectionNextRecord = Utils.getBooleanFromObj(sectionMasterJsonObject, "has_records");
                    if (sectionMasterJsonObject.has("section")) {
                        JSONArray sectionJSONArray = sectionMasterJsonObject.getJSONArray("section");
                        for (int i = 0; i < sectionJSONArray.length(); i++) {
                            // Each entry is decoded twice: once as the typed Section model and
                            // once as the generic SectionChapter used by the list.
                            ModelSectionChapter.Section sectionModel = new Gson().fromJson(sectionJSONArray.get(i).toString(), ModelSectionChapter.Section.class);
                            sectionslist.add(sectionModel);
                            SectionChapter chapter = gson.fromJson(sectionJSONArray.get(i).toString(), SectionChapter.class);
                            sectionChapters.add(chapter);
                        }
                    }
                }
                if (mainResponseJosn.has("chapters")) {
                    JSONObject chaptersMasterObject = mainResponseJosn.getJSONObject("chapters");
                    hasChapterNextRecord = Utils.getBooleanFromObj(chaptersMasterObject, "has_records");

                    if (chaptersMasterObject.has("chapter")) {
                        JSONArray chaptersJsonarry = chaptersMasterObject.getJSONArray("chapter");
                        for (int i = 0; i < chaptersJsonarry.length(); i++) {
                            ModelSectionChapter.Chapter chapterModel = new Gson().fromJson(chaptersJsonarry.get(i).toString(), ModelSectionChapter.Chapter.class);
                            fChapterArrayList.add(chapterModel);
                            SectionChapter chapter = gson.fromJson(chaptersJsonarry.get(i).toString(), SectionChapter.class);
                            sectionChapters.add(chapter);
                        }
                    }
                }

                view.fetchingSuccess();
                view.refreshList();
                // The full response is also kept as a single model for getModelSectionChapter.
                fModelSectionChapter = new Gson().fromJson(json, ModelSectionChapter.class);
                // Only the first page replaces the cache; later pages write back the existing
                // cached object, so the cache keeps the first page only.
                if (Utils.SectionOffset == 0) {
                    session.setOfflineSectionDetails(courseID, json);
                } else {
                    session.setOfflineSectionDetails(courseID, cacheObject.toString());
                }
            } else {
                // A failure on the first page goes to the view; on later pages only the spinner
                // row is removed, which keeps the items already shown.
                if (Utils.SectionOffset == 0)
                    view.fetchingFailure(mainResponseJosn.getString("message"));
                else if (getSectionCount() != 0)
                    removeLoadMoreProgress();

                // force_logout is checked before force_redirect, so when both keys are present
                // only the logout path runs.
                if (mainResponseJosn.has("force_logout")) {
                    view.hideLbView();
                    UserData.Force_Logout = mainResponseJosn.getInt("force_logout");
                    Utils.checkIfAccessDenied(activity, mainResponseJosn.getString("message"), true, UserData.Force_Logout);
                } else if (mainResponseJosn.has("force_redirect")) {
                    if (mainResponseJosn.getInt("force_redirect") == 1) {
                        view.hideLbView();
                        view.showDialogToForceRegister(mainResponseJosn.getString("message"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            session.setResponse(json + e.getMessage());
            onErrorResponse("fetchSectionDetails", 200, activity.getString(R.string.unable_to_call_api));
        }
    }

    public ModelSectionChapter getModelSectionChapter() {
        return fModelSectionChapter;
    }

    /**
     * A value of 0 for is_contains_only_content means the course has sections, so the sort order
     * is reset to ascending type 0 and the section heading is used. A missing key or any other
     * number counts as content only. If a key holds a value that is not a number, getInt throws,
     * the exception is only printed and the flag keeps its earlier value.
     */
    void setSectionTitle(JSONObject mainResponseJosn) {
        try {
            if (mainResponseJosn.has("is_contains_only_content") && mainResponseJosn.getInt("is_contains_only_content") == 0) {
                SortData sortData = new SortData();
                sortData.is_ascending = true;
                sortData.sort_type = 0;
                session.setSortData(sortData);
                ((ByjiBase) activity).getBaseToolbar().setTitle(localizationData.section_heading);
                is_contains_only_content = false;
                if (mainResponseJosn.has("course_name"))
                    view.showCourseName(mainResponseJosn.getString("course_name"), false);
            } else {
                is_contains_only_content = true;
                if (mainResponseJosn.has("section_property_is_enabled")) {
                    // section_property_is_enabled is compared as the string "0"; any other value,
                    // or a missing key, gives the plural chapter label from courseData.
                    if (mainResponseJosn.getString("section_property_is_enabled").equals("0"))
                        ((ByjiBase) activity).getBaseToolbar().setTitle(localizationData.post_heading);
                    else
                        ((ByjiBase) activity).getBaseToolbar().setTitle(courseData.chapter_properties_plural);
                } else {
                    ((ByjiBase) activity).getBaseToolbar().setTitle(courseData.chapter_properties_plural);
                }
                if (mainResponseJosn.has("course_name"))
                    view.showCourseName(mainResponseJosn.getString("course_name"), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String ramzApiTag, int statusCode, String responseString) {
        // When offline with a cached response, items already on screen are kept and only a
        // snackbar is shown. An empty list is filled by parsing the cache as if it came from the
        // server. When connected, the error is passed unchanged to the view's maintenance
        // handling.
        if (!InternetUtils.isConnected(activity)) {
            if (!session.getOfflineSectionDetails(courseID).isEmpty()) {
                if (sectionChapters != null && sectionChapters.size() > 0) {
                    removeLoadMoreProgress();
                    view.showInternetSnackbar();
                } else {
                    view.showOfflineDataAvailableSnack();
                    parseResponse(session.getOfflineSectionDetails(courseID));
                }
            } else {
                view.showInternetSnackbar();
            }
        } else {
            view.callMaintainanceAPI(ramzApiTag, statusCode, responseString);
        }
    }


    /**
     * Adds a null row that the list adapter must draw as a spinner; removeLoadMoreProgress takes
     * it out again.
     */
    void addLoadMoreView() {
        is_loading_loadmore = true;
        sectionChapters.add(null);
    }


    boolean hasNextRecords() {
        return hasNextRecords;
    }


    void setHasNextRecords(boolean hasNextRecords) {
        this.hasNextRecords = hasNextRecords;
    }

    /**
     * The flag is always cleared, but the last row is removed only when the shared offset is a
     * nonzero multiple of 20. For example, offset 40 removes the placeholder, while offset 0 or 30
     * leaves it in the list.
     */
    void removeLoadMoreProgress() {
        if (is_loading_loadmore) {
            is_loading_loadmore = false;
            if (sectionChapters != null && sectionChapters.size() > 0)
                if (Utils.SectionOffset != 0 && Utils.SectionOffset % 20 == 0) {
                    sectionChapters.remove(getSectionCount() - 1);
                    view.removeLoadMoreProgress();
                }
        }
    }


    private void updateLatestSectionsToPref(JSONObject latestSectionObject) {
        try {
            JSONObject oldCacheObject = getOldSectionObject();
            if (oldCacheObject.length() > 0)
                if (oldCacheObject.has("sections"))
                    oldCacheObject.getJSONObject("sections").getJSONArray("section").put(latestSectionObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty object, when nothing is cached or the cached text is not valid
     * JSON.
     */
    private JSONObject getOldSectionObject() {
        String s = session.getOfflineSectionDetails(courseID);
        JSONObject cacheObject = null;
        try {
            if (s != null && s.length() > 0)
                cacheObject = new JSONObject(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheObject;
    }

    /**
     * Reflects the has_records value of the sections block in the most recent response that
     * contained that block.
     */
    public boolean hasSectionRecord() {
        return hasSectionNextRecord;
    }

    public boolean hasChapterRecord() {
        return hasChapterNextRecord;
    }

    private boolean hasSectionNextRecord;
    private boolean hasChapterNextRecord;
}
