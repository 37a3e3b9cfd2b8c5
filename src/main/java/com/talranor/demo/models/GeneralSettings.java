/*
 * Holds general app settings: policy and FAQ URLs, share and invite text, images, and many display
 * switches named is_* or show_*. Every value is a String, including the switches and
 * numeric-looking ones such as border_thickness, delay_time_video_change and
 * intro_slider_auto_play_duration, so callers parse or compare the text themselves. No defaults
 * are set, so an unassigned setting is null.
 */
package com.talranor.demo.models;

public class GeneralSettings {

    public String terms_url,
            privacy_url,
            faq_url,
            notification_icon,
            reward,
            invite,
            is_email_confirm, app_invite_image, app_push_notification_image;
    public String enable_share_completing_post;
    public String app_slider_location, skip_app_sliders, app_share_description, app_share_subject;
    public String contact_form_email;
    public String feature_request_email;
    public String skip_intro, border_color, border_thickness, is_post_view_count_display;
    public String is_comments_auto_approval;
    public String contact_permission_banner;
    public String is_private_content_display, private_content_display_text, facebook_share_type, facebook_invite_banner;
    /**
     * The same two names also appear as fields on ChapterData.
     */
    public String hide_av_duration, hide_seek_bar;
    public String show_share_completing_post;
    public String is_content_count_display;
    public String is_share_feature_display, is_search_feature_display, is_filter_posts_feature_display, is_hot_updates_feature_display,
            is_report_abuse_feature_display, is_both_recent_wanted_hot_updates_display;
    public String is_video_playing_speed_display;
    public String is_watched_percentage_display;
    public String is_total_duration_display;
    public String show_water_mark_logo;
    public String video_water_mark_logo_url;
    public String is_next_previous_navigation_button;
    public String delay_time_video_change;
    public String is_comment_datetime_display;
    public String auto_play_next_video;
    public String intro_slider_auto_play;
    public String intro_slider_auto_play_duration;
    public String is_post_desc_display_listscreen;
}
