/*
 * Gives named, typed access to app state on top of the preference store it extends. Each getter
 * and setter pairs one fixed key with the string, boolean or int helpers of the superclass, so
 * every value passes through its AES hex encoding. Booleans and ints are kept as strings, and a
 * missing key reads back as "", false or 0. Cached API responses go through the offline helpers
 * into a separate preference file, keyed by a request address plus ids, so they are cleared apart
 * from the main store. A single shared instance is created lazily by getInstance from the
 * application context.
 */
package com.talranor.demo.session;

import android.content.Context;

import com.talranor.demo.models.FilterData;
import com.talranor.demo.models.SortData;
import com.talranor.demo.webservice.api.WebserviceConstants;

/**
 * The Class Session.
 */
public class Session extends ByjiSharedPreference implements SessionConstants, WebserviceConstants {

    /**
     * The shared instance, created on the first getInstance call and then kept for the life of the
     * process.
     */
    private static Session session;

    /**
     * Instances made directly with this constructor open the same named preference files, so they
     * see values written through the shared instance.
     */
    public Session(Context context) {

        super(context);
    }

    /**
     * @param context context
     * @return Session instance
     */
    public static synchronized Session getInstance(Context context) {

        // The synchronized null check makes concurrent first calls create only one instance, and
        // using the application context keeps no activity referenced.
        if (session == null) {
            session = new Session(context.getApplicationContext());
        }
        return session;
    }


    /**
     * To get gcmtoken
     *
     * @return
     */
    public String getGcmToken() {

        // Returns "" when never set, because the empty default is returned without trying to
        // decrypt it.
        return getStringValues("gcmtoken");
    }

    /**
     * To set gcmtoken
     *
     * @param data
     */
    public void setGcmToken(String data) {

        // A non-empty value is encrypted and hex-encoded before a synchronous commit, while an
        // empty string is stored as it is.
        putStringValues("gcmtoken", data);
    }

    /**
     * To get usrAccessTocken
     *
     * @return
     */
    public String getUserAccessToken() {
        return getStringValues("User_Access_Token");
    }

    /**
     * To set usrAccessTocken
     *
     * @param data
     */
    public void setUserAccessToken(String data) {

        putStringValues("User_Access_Token", data);
    }

    /**
     * To get app version
     *
     * @return
     */
    public String getAppVersionTimestamp() {

        return getStringValues("appVersionTimestamp");
    }

    /**
     * To set app version
     *
     * @param data
     */
    public void setAppVersionTimestamp(String data) {

        putStringValues("appVersionTimestamp", data);
    }

    /**
     * To get IS_LOGIN
     *
     * @return
     */
    public Boolean getIsUserLogin() {

        // Stored as the string "true" or "false"; an absent key reads back as false.
        return getBooleanValues("isUserLogin");
    }

    /**
     * To set IS_LOGIN
     *
     * @param data
     */
    public void setIsUserLogin(Boolean data) {

        putBooleanValues("isUserLogin", data);
    }

    /**
     * To get COURSEDATA
     *
     * @return
     */
    public String getCourseData() {

        // Holds the course as a JSON string that SectionViewHolder parses with Gson, so callers
        // that parse it must expect "" when it has never been set.
        return getStringValues("courseData");
    }

    /**
     * To set COURSEDATA
     *
     * @param data
     */
    public void setCourseData(String data) {

        putStringValues("courseData", data);
    }

    /**
     * To get doubleback
     *
     * @return
     */
    public Boolean getDoubleBack() {

        return getBooleanValues("double_back");
    }

    /**
     * To set doubleback
     *
     * @param data
     */
    public void setDoubleBack(Boolean data) {

        putBooleanValues("double_back", data);
    }

    /**
     * To get referralData
     *
     * @return
     */
    public String getReferralData() {

        // Getter and setter both use the key "referalData"; changing the spelling in only one of
        // them would stop the stored value being found.
        return getStringValues("referalData");
    }

    /**
     * To set REFERAL_DATA
     *
     * @param data
     */
    public void setReferralData(String data) {

        putStringValues("referalData", data);
    }

    /**
     * To get AppAuthACcessTocken
     *
     * @return
     */
    public String getAppAuthAccessToken() {

        return getStringValues("App_Authorization_AccessToken");
    }

    /**
     * To set AppAuthACcessTockens
     *
     * @param data
     */
    public void setAppAuthAccessToken(String data) {

        putStringValues("App_Authorization_AccessToken", data);
    }

    /**
     * To get REFERRALCODE
     *
     * @return
     */
    public String getReferralCode() {

        return getStringValues("referral_code");
    }

    /**
     * To set REFERRALCODE
     *
     * @param data
     */
    public void setReferralCode(String data) {

        putStringValues("referral_code", data);
    }

    /**
     * To get REFERRAL MESSAGE
     *
     * @return
     */
    public String getReferralMessage() {

        return getStringValues("referral_message");
    }

    /**
     * To set REFERRAL MESSAGE
     *
     * @param data
     */
    public void setReferralMessage(String data) {

        putStringValues("referral_message", data);
    }

    /**
     * To get LOGINTYPE
     *
     * @return
     */
    public String getLoginType() {

        return getStringValues("login_type");
    }

    /**
     * To set LOGINTYPE
     *
     * @param data
     */
    public void setLoginType(String data) {

        putStringValues("login_type", data);
    }

    /**
     * To get EMAIL
     *
     * @return
     */
    public String getEmail() {

        return getStringValues("email");
    }

    /**
     * To set EMAIL
     *
     * @param data
     */
    public void setEmail(String data) {

        putStringValues("email", data);
    }

    /**
     * To get PASSWORD
     *
     * @return
     */
    public String getPassword() {

        return getStringValues("password");
    }

    /**
     * To set PASSWORD
     *
     * @param data
     */
    public void setPassword(String data) {

        putStringValues("password", data);
    }

    /**
     * To get FIRST NAME
     *
     * @return
     */
    public String getFirstName() {

        return getStringValues("firstName");
    }

    /**
     * To set FIRST NAME
     *
     * @param data
     */
    public void setFirstName(String data) {

        putStringValues("firstName", data);
    }

    /**
     * To get LASTName
     *
     * @return
     */
    public String getLastName() {

        return getStringValues("lastName");
    }

    /**
     * To set LASTNAME
     *
     * @param data
     */
    public void setLastName(String data) {

        putStringValues("lastName", data);
    }

    /**
     * To get PROFILE PICTURE URL
     *
     * @return
     */
    public String getProfilePictureUrl() {

        return getStringValues("profile_picture_url");
    }

    /**
     * To set PROFILE PICTURE URL
     *
     * @param data
     */
    public void setProfilePictureUrl(String data) {

        putStringValues("profile_picture_url", data);
    }

    /**
     * To get Social ID
     *
     * @return
     */
    public String getSocialId() {

        return getStringValues("social_id");
    }

    /**
     * To set SOCIAL ID
     *
     * @param data
     */
    public void setSocialId(String data) {

        putStringValues("social_id", data);
    }

    /**
     * To get CONTACTPERMISSION
     *
     * @return
     */
    public boolean getContactPermission() {

        // Reads false until setContactPermission(true) has been committed.
        return getBooleanValues("contacts_permission");
    }


    /**
     * To set CONTACTPERMISSION
     *
     * @param data
     */
    public void setContactPermission(boolean data) {

        putBooleanValues("contacts_permission", data);
    }

    /**
     * To get isWifi
     *
     * @return
     */
    public boolean getVideosWifi() {

        return getBooleanValues("videosWifi");
    }

    /**
     * To set ISWiFi
     *
     * @param data
     */
    public void setVideosWifi(boolean data) {

        putBooleanValues("videosWifi", data);
    }

    /**
     * To get pushNotification screen
     *
     * @return
     */
    public boolean getPushNotificationScreen() {

        return getBooleanValues("pushNotificationScreen");
    }

    /**
     * To set push notification screen
     *
     * @param data
     */
    public void setPushNotificationScreen(boolean data) {

        putBooleanValues("pushNotificationScreen", data);
    }

    /**
     * To get  notification
     *
     * @return
     */
    public boolean getisClickedNotNow() {

        return getBooleanValues("isClickedNotNow");
    }


    /**
     * To set notification
     *
     * @param data
     */
    public void setisClickedNotNow(boolean data) {

        putBooleanValues("isClickedNotNow", data);
    }

    public String getLocale() {

        return getStringValues("locale");
    }

    public void setLocale(String data) {

        putStringValues("locale", data);
    }

    public String getLocalizationData() {

        // SectionViewHolder parses this JSON in its constructor to get its labels.
        return getStringValues("localization_data");
    }

    public void setLocalizationData(String data) {

        putStringValues("localization_data", data);
    }

    public String getShareUrl() {

        return getStringValues("share_url");
    }

    public void setShareUrl(String data) {

        putStringValues("share_url", data);
    }

    public boolean getAudioSetting() {

        return getBooleanValues("audio_setting");
    }

    public void setAudioSetting(boolean data) {

        putBooleanValues("audio_setting", data);
    }

    public String getOfflineAppDetails() {

        // Offline getters read the separate offline preference file, which clearAll leaves
        // untouched and only clearOfflinePreference empties.
        return getOfflineStringValue("appDetailsApi");
    }

    public void setOfflineAppDetails(String data) {

        // Unlike putStringValues, the offline writer encrypts even an empty string.
        putOfflineStringValue("appDetailsApi", data);
    }

    public String getOfflineCourseDetails() {

        return getOfflineStringValue("courseDetailsApi");
    }

    public void setOfflineCourseDetails(String data) {

        putOfflineStringValue("courseDetailsApi", data);
    }

    public void setOfflineSectionDetails(String sectionId, String data) {

        // The key is a fixed request address followed by the section id, so each section caches
        // its own response and a repeated id overwrites the earlier entry.
        putOfflineStringValue("https://api.tapright.com/v2.0/app/appuser/section_chapter_list/" + sectionId, data);
    }

    public String getOfflineSectionDetails(String sectionId) {

        return getOfflineStringValue("https://api.tapright.com/v2.0/app/appuser/section_chapter_list/" + sectionId);
    }

    public void setOfflineChapterDetails(String chapterID, String data) {

        putOfflineStringValue("https://api.tapright.com/v2.0/app/appuser/chapter_details/" + chapterID, data);
    }

    public String getOfflineChapterDetails(String chapterID) {

        return getOfflineStringValue("https://api.tapright.com/v2.0/app/appuser/chapter_details/" + chapterID);
    }

    public void setOfflineChapterVideoDetails(String chapterID, String videoID, String data) {

        // The two ids are joined with "/": chapter "12" and video "7" give a key ending in "12/7".
        putOfflineStringValue("https://api.tapright.com/v2.0/app/appuser/chapter_video_details/" + chapterID + "/" + videoID, data);
    }

    public String getOfflineChapterVideoDetails(String chapterID, String videoID) {

        return getOfflineStringValue("https://api.tapright.com/v2.0/app/appuser/chapter_video_details/" + chapterID + "/" + videoID);
    }

    public String getOfflineLocalizationData() {

        // Despite the name, this goes to the main store through getStringValues, so clearAll
        // removes it and clearOfflinePreference does not.
        return getStringValues("localization_fulldata");
    }

    public void setOfflineLocalizationData(String data) {

        putStringValues("localization_fulldata", data);
    }

    public String getRequestURL() {

        return getStringValues("request_url");
    }

    public void setRequestURL(String data) {

        putStringValues("request_url", data);
    }

    public String getRequest() {

        return getStringValues("request");
    }

    public void setRequest(String data) {

        putStringValues("request", data);
    }

    public String getResponse() {

        return getStringValues("response");
    }

    public void setResponse(String data) {

        putStringValues("response", data);
    }

    public Boolean getPhoneSettings() {

        return getBooleanValues("phone_settings");
    }

    public void setPhoneSettings(Boolean data) {

        putBooleanValues("phone_settings", data);
    }

    public void setisChapterGrid(Boolean isChapterGrid) {

        putBooleanValues("is_chapter_grid", isChapterGrid);
    }

    public Boolean getisChapterGrid() {

        return getBooleanValues("is_chapter_grid");
    }

    public Boolean getChapterHelp() {

        return getBooleanValues("chapter_help");
    }

    public void setChapterHelp(Boolean data) {

        putBooleanValues("chapter_help", data);
    }

    public String getQueryURL() {

        return getStringValues("query_url");
    }

    public void setQueryURL(String data) {

        putStringValues("query_url", data);
    }

    public String getFilterType() {

        return getStringValues("filter_type");
    }

    public void setFilterType(String data) {

        putStringValues("filter_type", data);
    }

    public Boolean getNotesRedirect() {

        return getBooleanValues("notes_redirect");
    }

    public void setNotesRedirect(Boolean data) {

        putBooleanValues("notes_redirect", data);
    }

    public void setBadgeCount(String data) {

        putStringValues("badge_count", data);
    }

    public String getBAdgeCount() {

        return getStringValues("badge_count");
    }

    public String getGamificationData() {

        return getStringValues("gamification_data");
    }

    public void setGamificationData(String data) {

        putStringValues("gamification_data", data);
    }



    public void setGamificationPoints(int gamificationPoints){
        // Negative totals are clamped, so -5 is stored as "0"; the value is kept as a decimal
        // string.
        if (gamificationPoints < 0){
            gamificationPoints = 0;
        }
        putIntValues("gamification_points",gamificationPoints);
    }

    public int getGamificationPoint(){
        // Returns 0 when unset, because the empty string is turned into "0" before parsing.
        return getIntValues("gamification_points");
    }

    public void setFilterData(FilterData filterData) {

        // A null argument removes the key with apply, which writes asynchronously, while the put
        // path commits synchronously.
        if (filterData != null) {
            putFilterValues("filter_data", filterData);
        } else {
            clearValues("filter_data");
        }
    }

    public FilterData getFilterData() {
        // Never returns null: when nothing is stored, a new empty FilterData is returned.
        return getFilterValues("filter_data");
    }


    public void setSortData(SortData sortData) {

        if (sortData != null) {
            putSortValues("sort_data", sortData);
        } else {
            clearValues("sort_data");
        }
    }

    public SortData getSortData() {
        // Can return null, because Gson yields null for the empty string read when nothing is
        // stored and getSortValues keeps it; callers must check for null.
        return getSortValues("sort_data");

    }

    public String getSpeed() {

        return getStringValues("player_speed");
    }

    public void setSpeed(String data) {

        // The speed string is stored exactly as the caller passes it.
        putStringValues("player_speed", data);
    }
    public void setCourseRefresh(boolean refresh) {

         // Each refresh flag is a boolean under its own key and reads back false until it is set
         // to true.
         putBooleanValues("course_refresh",refresh);
    }
    public boolean getCourseRefresh() {

        return getBooleanValues("course_refresh");
    }
    public void setSectionRefresh(boolean refresh) {

        putBooleanValues("section_refresh",refresh);
    }
    public boolean getSectionRefresh() {

        return getBooleanValues("section_refresh");
    }
    public void setChapterRefresh(boolean refresh) {

        putBooleanValues("chapter_refresh",refresh);
    }
    public boolean getChapterRefresh() {

        return getBooleanValues("chapter_refresh");
    }



    public void setNotificationRefresh(boolean refresh) {

        putBooleanValues("notification_refresh",refresh);
    }
    public boolean getNotificationRefresh() {

        return getBooleanValues("notification_refresh");
    }



    public void setMyHistoryRefresh(boolean refresh) {

        putBooleanValues("history_refresh",refresh);
    }
    public boolean getMyHistoryRefresh() {

        return getBooleanValues("history_refresh");
    }


    public void setMyFavRefresh(boolean refresh) {

        putBooleanValues("fav_refresh",refresh);
    }
    public boolean getMyFavRefresh() {

        return getBooleanValues("fav_refresh");
    }



    public void setProfileRefresh(boolean refresh) {

        putBooleanValues("profile_refresh",refresh);
    }
    public boolean getProfileRefresh() {

        return getBooleanValues("profile_refresh");
    }

    public String getProfileOfflineData () {

        // The profile response is cached in the offline file under a fixed request-address key
        // with no id suffix, so only one profile is kept.
        return getOfflineStringValue("https://api.tapright.com/v2.0/app/appuser/profile_details");
    }

    public void setProfileOfflineData  (String data) {

        putOfflineStringValue("https://api.tapright.com/v2.0/app/appuser/profile_details", data);
    }

    public String getCourseID(){
        // Course, section and chapter ids are all stored as strings, and each reads back "" when
        // unset.
        return getStringValues("course_id");
    }
    public void setCourseID(String courseID){
        putStringValues("course_id",courseID);
    }

    public String getSectionID(){
        return getStringValues("section_id");
    }
    public void setSectionID(String sectionId){
        putStringValues("section_id",sectionId);
    }

    public String getChapterID(){
        return getStringValues("chapter_id");
    }
    public void setChapterID(String chapterId){
        putStringValues("chapter_id",chapterId);
    }

    public void setEmailUnSubcride(String data){
        putStringValues("email_unsubscribe",data);
    }
    public String getEmailUnSubcride(){
        return getStringValues("email_unsubscribe");
    }

    public void setSearchResults(String data){
        putStringValues("search_list",data);
    }
    public String getSerchResults(){
        // Uses the same "search_list" key as setSearchResults, so whatever string was last saved
        // is returned unchanged.
        return getStringValues("search_list");
    }

    public void putVideoViewCount(int videoCount) {

        // Saved through putIntValues as a decimal string, so getVideoViewCount reads 0 until a
        // count has been stored.
        putIntValues("Views_count_for_rating", videoCount);
    }

    public int getVideoViewCount() {

        return getIntValues("Views_count_for_rating");
    }

    public void setRateDialogShown (boolean value) {

        putBooleanValues("rate_dialog",value);
    }

    public boolean isRateDialogShown () {

        // Reads false until setRateDialogShown(true) has been committed.
        return getBooleanValues("rate_dialog");
    }

}
