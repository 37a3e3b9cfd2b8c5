/*
 * Groups a large set of display strings in one flat object, one public String per text key, with
 * no methods beyond an empty constructor. The @SerializedName import marks it for Gson, which
 * matches each JSON member to the field whose name is exactly the same. Keys with no field are
 * dropped, and fields with no key stay null. Nothing here validates, defaults or formats text, so
 * every reader must allow for null. Renaming a field changes which key it reads unless a
 * @SerializedName pins the old key.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.SerializedName;

public class LocalizationData {
    /**
     * No field has an initializer or the final modifier, so each starts null and any code holding
     * the instance can overwrite it. Gson's string adapter also accepts JSON numbers and booleans
     * for these fields and stores their text.
     */
    public String invalid_referral_code;
    public String video_url;
    public String upload_image;
    public String upload_image_alert;
    public String close;
    public String feature_request;
    public String support;
    /**
     * Only the message text is held here; the minimum count it refers to is not a field of this
     * class.
     */
    public String minimum_text_slider_required;
    public String attachments;
    public String select_attachment;
    public String text_slider;
    public String allow;
    public String dont_allow;
    public String camera;
    public String gallery;
    public String setting;
    public String delete;
    public String user_denied_access;
    public String by;
    public String comment;
    public String comments;
    public String likes;
    public String like;
    public String views;
    public String write_your_comment_hint;
    public String by_signing_in;
    /**
     * Each label in this group has a separate _alert key. The pairs are independent fields, so one
     * can be present while its partner is null.
     */
    public String first_name;
    public String first_name_alert;
    public String last_name;
    public String last_name_alert;
    public String zip_address;
    public String email_address;
    public String password;
    public String email_alert;
    public String enter_valid_email;
    public String phone_number;
    public String password_alert;
    public String confirm_password;
    public String confirm_password_alert;

    /**
     * These are password rule messages only. password_min_validation and password_max_validation
     * carry text, not the length limits, which this class does not hold.
     */
    public String confirm_password_validation;
    public String password_validation;
    public String password_max_validation;
    public String password_min_validation;
    public String password_confirmpassword_validation_alert;
    public String internet_alert;
    public String create_account_header;
    public String terms_condition;
    public String privacy;
    public String by_signing_in_short;
    public String by_clicking_on_sign_up;
    public String by_clicking_on_sign_up_short;
    public String already_have_account;
    public String sign_in;
    public String access_camera_title;
    public String access_camera_alert;
    public String filter_by;
    public String property_listing_details;
    /**
     * Text only; the point balance itself is not stored in this class.
     */
    public String available_points;
    public String done;
    public String gdpr;
    public String language_set_up;
    public String language;
    public String all_properties;
    public String cancelled;
    public String favorite;
    public String open_next_chapter;
    public String about_us;
    public String terms;
    public String my_apps;
    public String my_account;
    public String my_profile;
    public String my_content;
    public String my_progress;
    public String app_info;
    public String chapters;
    public String chapter_comment_alert;
    public String delete_comment_alert;
    public String add_attachment;
    public String edit_course_title;
    public String updating;
    public String upload_new_file_to_chapter;
    public String delete_attachment_alert;
    public String enter_your_name_alert;
    public String file_type;
    public String description_required;
    public String upload_profile_picture;
    public String no_contacts;
    public String wishlist_message;
    public String quiz;
    public String add_chapter;
    public String chapter;
    public String description;
    public String title;
    public String add_new_section;
    public String add_new_text_slider;
    public String send_req;
    public String free_rewards;
    public String home;
    public String sign_out_alert;
    public String library;
    public String notifications;
    public String history;
    public String settings;
    public String sign_out;
    public String type_of_file_to_upload;
    /**
     * Gson matches this exact spelling, so the incoming key must be written the same way for the
     * field to be filled.
     */
    public String course_descripton;
    public String send_debug_log;
    public String log_alert;
    public String allow_access_to_contacts;
    public String share_invite_code;

    /**
     * A separate key from first_name and last_name; nothing in this class joins or derives one
     * from the others.
     */
    public String name;

    public String days;
    public String quiz_text_field_place_holder;
    public String select_an_album;
    public String take_photo;
    public String pick_photo;
    public String menu;

    public String please_wait;
    public String yes;
    public String no;
    public String available_action;
    public String thankyou_participating_quiz;
    public String cancel;
    public String find_property;
    public String score;
    public String see_less;
    public String see_more;

    public String change_password_for_social_login_alert;
    public String change_password;
    public String recommended;
    public String my_favorites;
    public String my_history;
    public String turn_on;
    public String email_unsubscribe;
    public String email_subscribe;
    public String email_invalid_alert;
    public String unable_to_call_api;
    public String email_failed;
    public String message;
    public String faqs;
    public String tap_any_where_to_close;

    public String powered_by;
    public String go;
    /**
     * The annotation names the same key that Gson would use by default. It keeps that key fixed if
     * the Java field is ever renamed.
     */
    @SerializedName("iam_interested_on_this_property")
    public String iam_interested_on_this_property;
    public String description_alert;
    public String email_success;
    public String change_language_alert;
    public String change_password_hint;
    public String current_password;
    public String current_password_alert;
    public String current_password_valid_alert;
    public String new_password;
    public String new_password_valid_alert;
    public String delete_header;
    public String delete_body;
    public String delete_button;
    public String crop_pick_error;
    public String delete_email_alert;
    public String delete_password_alert;
    public String log_success_alert;
    public String account_management;
    public String referral_code_skip_to_continue;
    public String not_now;
    public String delete_course;

    public String bug_report;
    public String app_invites;
    public String delete_profile_alert;

    /**
     * pick_audio and select_audio are read from two different keys and may differ or be null
     * independently.
     */
    public String pick_audio;
    public String select_audio;
    public String chapter_rating_alert;

    public String quiz_fail_message;
    public String quiz_success_message;
    public String upload_new_chapter;

    public String processing;

    public String copied;

    public String fav_nocontent;
    public String fav_info;
    public String inapp_heading;
    public String inapp_subheading;
    public String inapp_restore;

    public String history_nocontent;
    public String invite_friends;
    public String invite_info;
    public String invite_email;
    public String invite_sms;
    public String invite_fb;
    public String added_to_queue;
    public String for_point;
    public String share_myworkout;
    public String share_myworkoutinfo;
    public String progress_nocontent;
    public String no_properties_to_display;
    public String search_nocontent;
    public String recent_info;
    public String share_here;

    public String first_to_comment;
    /**
     * Read from its own key; it is not derived from not_now by changing case, so the two values
     * can differ.
     */
    public String not_now_caps;
    public String get_notifications;
    public String get_notification_between;
    public String start_time_message;
    public String end_time_message;
    public String notification_hint;
    public String same_screen_notification;
    /**
     * A text label only; it is not a java.util.TimeZone and is never parsed.
     */
    public String time_zone;
    public String notification_sent_to_same_screen;
    public String report_abuse_alert;
    public String report_abuse_description;
    public String report;
    public String agent_name;
    public String hotupdate_nocontent;
    public String hotupdate_nocontent_description;
    public String help;
    public String search_contacts;
    public String select_all;
    public String please_select_contacts_alert;
    public String no_results_found;
    public String share;
    public String edit;
    public String save;
    public String verify_loading;
    public String verify_update;
    public String redeem;
    public String edit_chapter;
    public String add_your_note_hint;
    public String notification_nocontent;
    public String valid_referral_code;
    public String view;
    public String enter_referral_code;
    public String referral_code_message;
    public String please_rate_video;
    public String no_videos_download_alert;
    public String description_hint;
    public String redeem_points_gain_points_msg;
    public String redeem_points;
    public String go_to_courses;

    public String uploaded_available_photos;
    public String referral_code;
    public String dont_have_referralcode;
    public String go_to_app;
    public String skip;
    public String notification_delete_multiple;
    public String notification_delete_note;
    /**
     * Field order has no effect on Gson matching, so file_upload sitting among the slider keys
     * changes nothing.
     */
    public String slider_one;
    public String file_upload;
    public String slider_two;
    public String slider_three;
    public String slider_alert;
    public String add_to_wishlist;
    public String slider_text_one;
    public String slider_text_two;
    public String slider_text_three;
    public String allow_push_notification;
    public String push_notification_hint;
    public String stream;
    public String download_stream;
    public String download_hint;
    public String forgot_password;
    public String forgot_password_hint;
    public String send_password;
    public String remember_me;
    public String no_of_beds;
    public String no_of_baths;
    public String no_properties;
    public String create_new_account;

    public String earn_point_to_redeem;
    /**
     * The singular and plural forms are separate keys. No method here chooses between them by
     * count, so the caller must pick one.
     */
    public String earn_points_to_redeem;
    public String redeemed;
    public String rejected;
    public String contact_us;
    public String queued;

    public String edit_section;
    public String delete_section;

    /**
     * Plural counterpart of for_point. Choosing the form that matches a number is left to the
     * caller.
     */
    public String for_points;
    public String file_upload_alert;
    public String select_video;
    public String select_one_file_to_delete;
    /**
     * Filled only when the incoming key has exactly this spelling.
     */
    public String downlaoding_loading;
    public String download_videos;
    public String download_video_alert;
    public String downloading_progress;

    public String details_loading;
    public String stat_time;
    public String total;
    public String no_pdf_viewer;

    /**
     * Holds only the message; the maximum number of sliders is not kept in this class.
     */
    public String slider_max_alert;

    public String opt_out_from_emails;

    public String delete_all_videos;

    public String delete_all;

    public String delete_all_videos_alert;

    public String videos_deleted_successfully;
    public String delete_videos;

    public String edit_attachment;

    /**
     * Plain text; no currency code or number formatting is tied to it in this class.
     */
    public String price_symbol;

    public String cellular_network_alert;

    public String cellular_fullscreen_alert;

    public String apps_info;
    public String remind_later;
    public String allow_default_access;
    public String customer_support;
    public String beds;
    public String baths;
    public String attachment_hint;
    public String attachment_download;
    public String attachment_share;
    public String invitation_sent_successfully_alert;
    public String help_screen;
    public String property_type;
    public String property_status;
    public String property_sorting;
    public String square_foot_range;
    public String help_info;
    public String settings_info;
    public String sqft;
    public String delete_video_alert;
    public String price;
    public String property_filters;
    public String make_offer;
    public String offers;
    public String downloaded;
    public String cellular_setting;
    public String cellular_network;
    public String cellular_roaming;
    public String use_cellular_data;
    public String phone_settings_alerts;
    public String background_download_file;
    public String signin_with_email;
    public String please_enter_current_password;
    public String you_can_still_watch_content_offline;
    public String enter_new_password;
    public String message_end_of_video;
    public String make_offer_description_hint;
    public String make_offer_description;

    public String network_failed;
    public String network_retry_failed;
    public String no_internet_connection;
    public String email_confirm_body;
    public String email_confirm_alert;

    public String email_confirm_message;
    /**
     * The plural and singular forms each come from their own key. Any count shown with them is
     * supplied outside this class.
     */
    public String no_of_chapters;
    public String no_of_sections;
    public String no_of_chapters_singular;
    public String no_of_sections_singular;
    public String no_sections;
    public String no_chapters;
    public String offline_data_available;
    public String offline_data_not_available;

    public String download_file_share_hint;
    public String no_attachment_hint;

    public String no_chapters_alert;

    public String please_enter_details;

    public String download_all_videos;

    /**
     * Only the link text is held here; no target address for it is a field of this class.
     */
    public String delete_apps_on_tapright_platform_link_text;
    public String delete_my_accounts_for_all_apps_text;

    //Section Heading
    public String section_heading;

    public String select_one_file_to_download_alert;

    public String save_picture;

    public String download_attachment_hint;

    public String progress_nocontent_description;
    public String search_nocontent_description;
    public String quiz_not_attempt;

    public String opensource_libraries;
    public String deselect_all;

    public String add_new_course_title;
    /**
     * A different key from added_to_queue, so the two fields are filled and checked separately.
     */
    public String added_queue;
    /**
     * Gson's field matching is case-sensitive, so app_Introduction and app_introduction read two
     * different keys and can each be null on their own.
     */
    public String app_Introduction;
    public String app_description_alert;
    public String app_exit_alert;
    public String app_introduction;
    public String app_introduction_title_alert;
    public String app_splash_slider;
    public String approval_pending;
    public String attachment_alert;
    public String attachment_select;
    public String audio_play_idle;
    public String category_heading;
    public String changed_app_settings;
    public String choose_your_action;
    public String contact_allow_permission;
    public String contact_allow_permission_hint;
    public String contact_not_added;
    public String courses;
    public String delete_alert;
    public String delete_all_content_history;
    public String delete_all_notification_alert;
    public String delete_chapter;
    public String delete_content_history;
    public String delete_hint;
    public String delete_myaccount;
    public String delete_notification_alert;
    public String delete_success_alert;
    public String download;
    public String downloading;
    public String email_password_invalid;
    public String end_time;
    public String facebook_banner_share_heading;
    public String favorites;
    public String favorites_hint;
    public String forgot_password_heading;
    public String goto_offline;
    public String image_deleting_alert;
    public String image_slider;
    public String inapp_info;
    /**
     * Held as a String even though the name reads like a flag. A JSON true arrives as the text
     * "true", so callers compare strings rather than test a boolean.
     */
    public String is_active;
    public String loading;
    public String localization_loading;
    public String make_offer_condition;
    public String more_options;
    public String multiple_answers_hint;
    public String name_required;
    public String network_locked;
    public String newpassword_oldpassword_validation;
    public String no_chapters_hint;
    public String no_comments;
    public String no_comments_todisplay;
    public String no_favs;
    public String no_history_found;
    public String no_history_to_display;
    public String no_likes;
    public String no_offers_available;
    public String no_sections_alert;
    public String no_sections_available;
    public String no_sim;
    public String notes;
    public String notes_delete_alert;
    public String notes_delete_hint;
    public String of;
    public String ok;
    /**
     * A separate key from of; neither value is built from the other.
     */
    public String out_of;
    public String participating_quiz;
    public String participating_survey;
    public String permission_needed_message;
    public String please_enter_description;
    public String post_heading;
    public String privacy_policy;
    public String private_body;
    public String private_review;
    public String private_unlock;
    public String property;
    public String rate_this_chapter;
    public String related_chapters;
    public String reset;
    public String retry;
    public String section;
    public String sections;
    public String select_atleast_one_item;
    public String select_chapter_file;
    public String select_picture;
    public String select_type_of_file;
    public String show_all;
    public String sign_up;
    public String single_video_delete_alert;
    public String speed;
    public String start_download;
    public String subject;
    public String submit;
    public String suggestion;
    public String survey;
    public String thankyou_participating_survey;
    public String title_alert;
    public String title_case_no;
    public String today;
    public String trouble_body;
    public String trouble_title;
    public String update;
    public String upload_chapter;
    public String upload_new_file;
    public String url_format;
    public String view_course;
    public String view_settings;
    /**
     * The days and years forms are independent keys; no numeric period is stored beside them.
     */
    public String visible_after_days;
    public String visible_after_years;
    public String watch_video_completely;


    /**
     * An explicit no-argument constructor that Gson uses to create the instance before filling
     * fields, leaving every field null until then. If another constructor is added without keeping
     * this one, Gson falls back to allocating the object without calling any constructor.
     */
    public LocalizationData() {

    }


}
