/*
 * Groups configuration objects, one field per screen, each typed by its own model class. Only
 * redeem and settings carry @SerializedName, and those annotations repeat the field names, so they
 * name the same keys Gson's default naming would use. Redeem and Settings are non-static inner
 * classes, so creating one with new needs an enclosing Screens instance.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.SerializedName;

public class Screens {

    public Intro intro;

    public Auth auth;

    public MyProfile my_profile;

    public Menu menu;

    public Course course;

    public Section section;

    public ChaptersList chapters_list;

    public ChapterMenu chapter_menu;

    public ChapterDetails chapter_details;

    public FavsCommentsLikes favs_comments_likes;

    public NotificationList notification_list;

    public AppSliders app_sliders;

    public ChangePassword change_password;

    public Quiz quiz;

    public AppInvites app_invites;

    public Notes notes;

    public Attachments attachments;

    public ContactFeature contact_feature;

    @SerializedName("redeem")
    public Redeem redeem;

    @SerializedName("settings")
    public Settings settings;


    /**
     * Every value here is a string, colours and the two access entries alike, so any check on them
     * means comparing or parsing text.
     */
    public class Redeem {
        @SerializedName("header_background_color")
        public String header_background_color;
        @SerializedName("header_text_color")
        public String header_text_color;
        @SerializedName("body_background_color")
        public String body_background_color;
        @SerializedName("body_text_color")
        public String body_text_color;
        @SerializedName("redeem_tab_line_color")
        public String redeem_tab_line_color;
        @SerializedName("redeem_tab_color")
        public String redeem_tab_color;
        @SerializedName("redeem_point_background_color")
        public String redeem_point_background_color;
        @SerializedName("redeem_disabled_access")
        public String redeem_disabled_access;
        @SerializedName("redeem_allow_access")
        public String redeem_allow_access;
    }

    public class Settings {
        @SerializedName("header_background_color")
        public String header_background_color;
        @SerializedName("header_text_color")
        public String header_text_color;
        @SerializedName("body_background_color")
        public String body_background_color;
        @SerializedName("body_text_color")
        public String body_text_color;
    }
}
