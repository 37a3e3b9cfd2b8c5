/*
 * Top-level container that nests CourseDetails, GeneralSettings, AppSettings, AppDetails,
 * Constants, Analytics and other groups, beside flat values such as colours, e-mail addresses and
 * store purchase instructions. valid is the only boolean, and force_logout is an int. Most flags,
 * such as is_hamburger and is_inapp_purchase, are strings. Lists such as languages and
 * report_abuse stay null until assigned, so check them before iterating.
 */
package com.talranor.demo.models;

import java.util.List;

public class CourseData {

    public CourseDetails course;
    public GeneralSettings general_settings;
    public AppSettings app_settings;
    public AppDetails appdetails;
    public QuizResultImages quiz_result_images;
    public Constants constants;
    public Analytics analytics;
    public boolean valid;
    public String message;
    public String contact_us_about_this_property_button_color;
    public String make_offer_button_color;
    public String chapter_properties_singular;
    public String chapter_properties_plural;
    public String contact_form_email;
    public String feature_request_email;
    public String android_open_source_library_url;
    public SplashSlider splash_slider;
    public String environment;
    public int force_logout;
    public String force_logout_message;
    public List<ReportAbuseList> report_abuse;
    public String app_store_in_app_instructions, play_store_in_app_instructions, app_store_in_app_instructions_one_time, play_store_in_app_instructions_one_time, is_inapp_purchase;
    public String in_app_features;
    public List<PropertyArrays> sorting_fields_properties;
    public List<PropertyArrays> sorting_fields_list;
    public List<PropertyArrays> property_status_list;
    public List<PropertyArrays> property_types_list;
    public List<String> content_tags;
    public List<String> media_speed_list;
    public List<Languages> languages;
    public String is_hamburger, is_section_layer;
    public String debug_log_hash;
    public String share_url;
    public Modules modules;

}
