/*
 * Collects the fixed string names the app shares under one interface, so each value is spelled in
 * one place and referred to by constant name. Every member is implicitly public, static and final,
 * and each is a constant String expression. A class that refers to one therefore keeps the value
 * as it stood when that class was built. Changing a value here reaches such classes only when they
 * are rebuilt as well.
 */
package com.talranor.demo.session;

/**
 * A class that implements this interface can use the names unqualified; other code refers to them
 * as SessionConstants.NAME.
 */
public interface SessionConstants {
    String TAG_EMAIL = "email";

    String TAG_GCM_TOKEN = "gcmtoken";

    String TAG_REMEMBER_ME_STATUS = "rememberMeStatus";

    String TAG_PASSWORD = "password";

    String TAG_FILTER_DATA = "filter_data";


    String TAG_SEARCH = "search_list";


    /**
     * The key string is not derived from the constant's name; only the value counts wherever these
     * strings are compared.
     */
    String TAG_VIEWS_COUNT = "Views_count_for_rating";

    String TAG_DOUBLE_BACK = "double_back";

    String TAG_RATE_DIALOG = "rate_dialog";

    String CHAPTER_REFRESH = "chapter_refresh";

    String HISTORY_REFRESH = "history_refresh";

    String NOTIFICATION_REFRESH = "notification_refresh";

    String SECTION_REFRESH = "section_refresh";


    String PROFILE_REFRESH = "profile_refresh";

    String FAV_REFRESH = "fav_refresh";

    String TAG_APPEAR_FIRST = "appear_first";

    String TAG_PLAY_FIRST = "play_first";

    String TAG_NOTES_REDIRECT = "notes_redirect";

    String TAG_SHARE_URL = "share_url";

    String TAG_QUERY_URL = "query_url";

    /**
     * The mixed-case name is kept as declared; its value is the lowercase request_url.
     */
    String TAG_RequestURL = "request_url";

    String TAG_TIME_ZONE = "time_zone";

    String TAG_LOCALE = "locale";


    String TAG_DEVICE_LOCALE = "device_locale";


    String PLAYER_SPEED = "player_speed";
    String TAG_IS_USER_LOGIN = "isUserLogin";
    String TAG_isClickedNotNow = "isClickedNotNow";

    String TAG_USER_ACCESS_TOKEN = "User_Access_Token";

    String TAG_SORT_DATA = "sort_data";

    String TAG_FIRSTNAME = "firstName";

    String TAG_LASTNAME = "lastName";

    String TAG_PROFILE_PICTURE_URL = "profile_picture_url";

    String TAG_REFERAL_DATA = "referalData";

    String TAG_REFERRAL_CODE = "referral_code";

    String TAG_REFERRAL_MESSAGE = "referral_message";

    String TAG_COURSE_DATA = "courseData";
    String TAG_GAMIFICATION_DATA = "gamification_data";
    String TAG_GAMIFICATION_POINTS = "gamification_points";

    String TAG_LOCALIZATION = "localization_data";

    String TAG_LOCALIZATION_FULLDATA = "localization_fulldata";

    String TAG_PUSH_NOTOFICATION_SCREEN = "pushNotificationScreen";
    String TAG_MAINTAINANCE_ON = "maintainance_on";
    String TAG_CHAPTER_HELP = "chapter_help";

    /**
     * Lowercase constants such as this one hold a value equal to their own name.
     */
    String get_notification = "get_notification";

    /**
     * videos_wifi and TAG_VIDEOS_WIFI hold two different strings, videos_wifi and videosWifi, so
     * they are separate names and cannot stand in for each other.
     */
    String videos_wifi = "videos_wifi";

    String TAG_VIDEOS_WIFI = "videosWifi";

    String invite_email = "invite_email";

    String invite_sms = "invite_sms";

    String TAG_APPLINK_DATA = "appLinkData";

    String TAG_PHONE_SETTINGS = "phone_settings";

    String TAG_BADGE_COUNT = "badge_count";

    String FILTER_TYPE = "filter_type";

    String COURSE_URLS = "course_urls";

    String TAG_AUDIO_SETTING = "audio_setting";

    String COURSE_REFRESH = "course_refresh";
    String TAG_LOGIN_TYPE = "login_type";
    String TAG_SOCIAL_ID = "social_id";

    String TAG_CONTACTS_PERMISSION = "contacts_permission";
    String FIRST_INTRO_VIDEO = "first_intro_video";
    String TAG_AUTH_BAGROUND = "auth_baground";
    String TAG_AUTH_TEXTCOLOUR = "auth_text_colour";
    String TAG_RESPONSE = "response";
    String TAG_REQUEST = "request";
    String TAG_APP_VERSION_CODE = "appVersionCode";
    String TAG_APP_AUTHORIZATION_ACCESSTOKEN = "App_Authorization_AccessToken";
    String TAG_APP_VERSION_NAME = "appVersionName";
    String TAG_APP_VERSION_TIMESTAMP = "appVersionTimestamp";
    /**
     * The constant is named IsCallMaintainance, but its value is the snake_case string
     * is_call_maintainance.
     */
    String IsCallMaintainance = "is_call_maintainance";

    String TAG_API_APP_DETAILS = "appDetailsApi";

    String TAG_API_COURSE_DETAILS = "courseDetailsApi";

    String TAG_API_SECTION_DETAILS = "sectionDetailsApi";

    String TAG_CHAPTER_GRID = "is_chapter_grid";

}
