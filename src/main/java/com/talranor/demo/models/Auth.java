/*
 * Holds title, colour, button and background-image values for authentication, all strings. Each
 * @SerializedName gives the exact JSON key Gson maps to its field, so renaming a field keeps the
 * mapping, while changing the key string breaks it.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.SerializedName;

public class Auth {


    @SerializedName("title")
    public String title;

    @SerializedName("body_link_color")
    public String body_link_color;

    @SerializedName("button_background_color")
    public String button_background_color;

    @SerializedName("button_text_color")
    public String button_text_color;

    @SerializedName("facebook_button")
    public String facebook_button;

    @SerializedName("google_button")
    public String google_button;

    @SerializedName("background_image")
    public String background_image;

    @SerializedName("header_text_color")
    public String header_text_color;

    @SerializedName("body_text_color")
    public String body_text_color;
}
