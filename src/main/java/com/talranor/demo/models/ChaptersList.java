/*
 * Holds the colour and icon values for chapter lists, read by Gson under the JSON key named in
 * each @SerializedName. Every value is a string, including icon fields such as
 * newly_added_content_icon and the watched-content tick and background.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.SerializedName;

public class ChaptersList {


    @SerializedName("header_text_color")
    public String header_text_color;

    @SerializedName("newly_added_content_icon")
    public String newly_added_content_icon;

    @SerializedName("header_background_color")
    public String header_background_color;

    @SerializedName("title_text_color")
    public String title_text_color;

    @SerializedName("body_text_color")
    public String body_text_color;

    @SerializedName("body_background_color")
    public String body_background_color;

    @SerializedName("title_background_color")
    public String title_background_color;

    @SerializedName("sorting_alert_icon_color")
    public String sorting_alert_icon_color;

    @SerializedName("sorting_alert_bg_color")
    public String sorting_alert_bg_color;

    @SerializedName("watched_content_icon_tick")
    public String watched_content_icon_tick;

    @SerializedName("watched_content_icon_background")
    public String watched_content_icon_background;

    /**
     * Keys are matched exactly, so this field is filled only when the JSON uses this spelling; a
     * missing key leaves it null.
     */
    @SerializedName("alternative_row_background_color")
    public String alternative_row_background_color;
}
