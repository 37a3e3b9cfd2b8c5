/*
 * Flat holder of public strings for one notification, carrying ids, redirect and property search
 * fields. Every value, including is_section_hide and notification_open_status, stays text, so
 * flags and ids must be compared or parsed by callers.
 */
package com.talranor.demo.models;

public class PushNotificationData {
    public String id;
    public String notification;
    public String notification_status;
    public String app_name;
    public String sent_date;
    public String notify_tracking_id;
    public String course_id;
    public String redirect;
    public String time_zone;
    public String section_id;
    public String chapter_id;

    /**
     * Stored as a String even though it reads like a flag.
     */
    public String is_section_hide;
    public String notification_open_status;


    public String property_filter_id;
    public String property_list;
    public String property_search_filter;
    public String target_type;
    public String screen_id;
}
