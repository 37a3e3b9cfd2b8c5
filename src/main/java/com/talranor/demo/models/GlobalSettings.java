/*
 * Holds app-wide colour, icon and font values, read by Gson under the exact key in each
 * @SerializedName. Fonts are kept separately per platform, in android_font and ios_font, as
 * strings.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.SerializedName;

public class GlobalSettings {

    @SerializedName("header_text_color")
    public String header_text_color;

    @SerializedName("icon_background_color")
    public String icon_background_color;

    @SerializedName("icon_color")
    public String icon_color;

    @SerializedName("header_background_color")
    public String header_background_color;

    @SerializedName("header_icon_color")
    public String header_icon_color;

    @SerializedName("light_icon_color")
    public String light_icon_color;

    @SerializedName("button_background_color")
    public String button_background_color;

    @SerializedName("button_text_color")
    public String button_text_color;

    @SerializedName("body_text_color")
    public String body_text_color;

    @SerializedName("body_background_color")
    public String body_background_color;

    @SerializedName("link_color")
    public String link_color;

    @SerializedName("warning_text_color")
    public String warning_text_color;

    @SerializedName("android_font")
    public String android_font;

    @SerializedName("ios_font")
    public String ios_font;

    /**
     * The key string is matched character for character, so JSON spelled any other way leaves this
     * field null.
     */
    @SerializedName("alternative_row_bakground_color")
    public String alternative_row_bakground_color;
}
