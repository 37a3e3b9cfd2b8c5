/*
 * Maps a theme JSON document onto plain Java objects for Gson. A Theme holds name, tags,
 * description and code strings, one Global_settings object of app-wide colors and fonts, and a
 * Screens object with one style object per screen. Gson walks the JSON by the @SerializedName
 * keys, builds a nested object only when its key is present and not JSON null, and stores every
 * leaf as a raw String. No method here reads, checks or converts a value, so code that applies a
 * theme must handle nulls and parse colors itself. The classes share no state, and each parse
 * yields a new, mutable tree.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Root of the tree, filled from the top-level JSON object. Gson ignores keys that match no
 * annotation, and any of the six fields stays null when its key is missing, so every read below
 * this level needs a null check first.
 */
public class Theme {

    /**
     * The Java field name matches the annotated key, but only the annotation decides what Gson
     * reads and writes, so renaming the field is harmless while changing the string changes the
     * JSON contract.
     */
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * Held as a single String, so a JSON array under "tags" does not fit the type and makes Gson
     * fail the whole parse rather than join the values.
     */
    @SerializedName("tags")
    @Expose
    public String tags;
    @SerializedName("description")
    @Expose
    public String description;
    /**
     * Holds values shared across screens. Nothing in these classes falls back from a null
     * per-screen field to this object, so any such fallback has to be done by the code that
     * applies the theme.
     */
    @SerializedName("global_settings")
    @Expose
    public Global_settings global_settings;
    /**
     * The per-screen styles. When the "screens" key is absent, this field and every screen style
     * under it are unreachable, not just empty.
     */
    @SerializedName("screens")
    @Expose
    public Screens screens;
    /**
     * A plain string. Gson's String handling turns a JSON number here into its text, so 12 arrives
     * as "12" rather than failing.
     */
    @SerializedName("theme_code")
    @Expose
    public String theme_code;

    public static class Global_settings {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("link_color")
        @Expose
        public String link_color;
        @SerializedName("warning_text_color")
        @Expose
        public String warning_text_color;
        @SerializedName("icon_background_color")
        @Expose
        public String icon_background_color;
        @SerializedName("icon_color")
        @Expose
        public String icon_color;
        @SerializedName("header_icon_color")
        @Expose
        public String header_icon_color;
        @SerializedName("light_icon_color")
        @Expose
        public String light_icon_color;
        @SerializedName("button_background_color")
        @Expose
        public String button_background_color;
        @SerializedName("button_text_color")
        @Expose
        public String button_text_color;
        /**
         * Gson reads this key exactly as spelled in the annotation. Several screen classes use
         * alternative_row_background_color instead, so the two spellings are different keys, and a
         * payload must use the form each class expects.
         */
        @SerializedName("alternative_row_bakground_color")
        @Expose
        public String alternative_row_bakground_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        /**
         * android_font and ios_font are separate keys, so a theme can name a different font per
         * platform. Only the text is stored, and turning it into a typeface is left to the caller.
         */
        @SerializedName("android_font")
        @Expose
        public String android_font;
        @SerializedName("ios_font")
        @Expose
        public String ios_font;
    }

    /**
     * Style for screens.auth. Besides colors it carries a title and a background_image, but all
     * are Strings, so the image value is whatever text the JSON holds; nothing here loads or
     * checks it.
     */
    public static class Auth {
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("background_image")
        @Expose
        public String background_image;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("body_link_color")
        @Expose
        public String body_link_color;
        @SerializedName("button_background_color")
        @Expose
        public String button_background_color;
        @SerializedName("button_text_color")
        @Expose
        public String button_text_color;
        /**
         * google_button and facebook_button are each one string. A JSON object in either place
         * would make Gson reject the whole theme instead of skipping the field.
         */
        @SerializedName("google_button")
        @Expose
        public String google_button;
        @SerializedName("facebook_button")
        @Expose
        public String facebook_button;
    }

    /**
     * Filled from screens.app_sliders. Its field order differs from Intro and other classes, which
     * has no effect because Gson matches fields by key, not by position.
     */
    public static class App_sliders {
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("button_text_color")
        @Expose
        public String button_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("button_background_color")
        @Expose
        public String button_background_color;
    }

    /**
     * Example: {"screens":{"intro":{"link_color":"a"}}} gives theme.screens.intro.link_color equal
     * to "a". Every other Intro field, every other screen object and global_settings stay null.
     */
    public static class Intro {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("link_color")
        @Expose
        public String link_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("button_background_color")
        @Expose
        public String button_background_color;
        @SerializedName("button_text_color")
        @Expose
        public String button_text_color;
        /**
         * title_text_color is one of the keys only some screen classes declare. Sending it under a
         * screen whose class lacks the field drops it without any error or warning.
         */
        @SerializedName("title_text_color")
        @Expose
        public String title_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
    }

    /**
     * Adds content_view_background_color to the common header, sub-header, body and label keys.
     * The same key sent under section is ignored, because Section has no such field.
     */
    public static class Course {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("content_view_background_color")
        @Expose
        public String content_view_background_color;
    }

    /**
     * Carries only the common header, sub-header, body and label keys. If screens.section is JSON
     * null, Gson leaves Screens.section null rather than building a Section whose fields are all
     * null.
     */
    public static class Section {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
    }

    /**
     * The widest list style, with watched-content, newly-added, title and sorting-alert keys on
     * top of the common set. Each key is independent, so sending watched_content_icon_tick without
     * watched_content_icon_background leaves the background null.
     */
    public static class Chapters_list {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        /**
         * Despite the icon-related names, these hold Strings like the color fields. Whether the
         * text is a color or something else is decided only by the code that consumes it.
         */
        @SerializedName("watched_content_icon_background")
        @Expose
        public String watched_content_icon_background;
        @SerializedName("watched_content_icon_tick")
        @Expose
        public String watched_content_icon_tick;
        @SerializedName("title_background_color")
        @Expose
        public String title_background_color;
        @SerializedName("newly_added_content_icon")
        @Expose
        public String newly_added_content_icon;
        @SerializedName("title_text_color")
        @Expose
        public String title_text_color;
        @SerializedName("sorting_alert_icon_color")
        @Expose
        public String sorting_alert_icon_color;
        @SerializedName("sorting_alert_bg_color")
        @Expose
        public String sorting_alert_bg_color;
        @SerializedName("alternative_row_background_color")
        @Expose
        public String alternative_row_background_color;
    }

    /**
     * Chapter detail style with rating, link and like/favourite/comment keys. Gson reads the
     * abbreviated likes_favs_cmnts_* names only in exactly the form written in the annotations.
     */
    public static class Chapter_details {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("title_text_color")
        @Expose
        public String title_text_color;
        @SerializedName("rating_text_color")
        @Expose
        public String rating_text_color;
        @SerializedName("link_color")
        @Expose
        public String link_color;
        @SerializedName("likes_favs_cmnts_text_color")
        @Expose
        public String likes_favs_cmnts_text_color;
        @SerializedName("likes_favs_cmnts_bg_color")
        @Expose
        public String likes_favs_cmnts_bg_color;
    }

    /**
     * The smallest screen style, with only body and button keys. A theme that omits
     * screens.chapter_menu leaves Screens.chapter_menu null, not an object of nulls.
     */
    public static class Chapter_menu {
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("button_text_color")
        @Expose
        public String button_text_color;
        @SerializedName("button_background_color")
        @Expose
        public String button_background_color;
    }

    /**
     * Same key set as Notification_list, but the two are separate types with no common supertype.
     * Code that styles both must read each through its own class.
     */
    public static class Favs_comments_likes {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("alternative_row_background_color")
        @Expose
        public String alternative_row_background_color;
    }

    /**
     * Adds link_color and the alternative-row key to the common set. A JSON number for any of
     * these arrives as its text, while a nested object or array fails the parse.
     */
    public static class Notes {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("alternative_row_background_color")
        @Expose
        public String alternative_row_background_color;
        @SerializedName("link_color")
        @Expose
        public String link_color;
    }

    /**
     * Has no sub-header or label keys. Code that loops over screen styles cannot assume those
     * fields exist here, because each class declares only its own.
     */
    public static class Attachments {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("alternative_row_background_color")
        @Expose
        public String alternative_row_background_color;
    }

    /**
     * Has both title_text_color and title_background_color. Sending one without the other leaves
     * the other null, so a title shown with a text color may still lack a background value.
     */
    public static class Quiz {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("title_text_color")
        @Expose
        public String title_text_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("title_background_color")
        @Expose
        public String title_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("link_color")
        @Expose
        public String link_color;
    }

    /**
     * Menu style with icon_color and two sub-menu keys.
     */
    public static class Menu {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        /**
         * sub_menu_background_color and sub_menu_bakground_color are two separate JSON keys
         * filling two separate fields. A payload that sends only one leaves the other null, so
         * readers must use the field that matches the key the JSON actually carries.
         */
        @SerializedName("sub_menu_background_color")
        @Expose
        public String sub_menu_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_menu_bakground_color")
        @Expose
        public String sub_menu_bakground_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("icon_color")
        @Expose
        public String icon_color;
    }

    /**
     * Profile screen style. Beside the colors it holds profile_default_icon, a String whose
     * content this class neither checks nor resolves.
     */
    public static class My_profile {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("link_color")
        @Expose
        public String link_color;
        @SerializedName("button_text_color")
        @Expose
        public String button_text_color;
        @SerializedName("profile_default_icon")
        @Expose
        public String profile_default_icon;
        @SerializedName("button_background_color")
        @Expose
        public String button_background_color;
    }

    /**
     * Carries header, body and button keys but no sub-header or label ones. Gson drops any such
     * keys sent under change_password, because it ignores JSON members with no matching field.
     */
    public static class Change_password {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("button_text_color")
        @Expose
        public String button_text_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("button_background_color")
        @Expose
        public String button_background_color;
    }

    /**
     * Uses the common key set plus title_text_color. The field is null for every theme that does
     * not send it under app_invites.
     */
    public static class App_invites {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("title_text_color")
        @Expose
        public String title_text_color;
    }

    /**
     * Adds alternative_row_background_color to the common set. The value is a single String, so
     * any alternation between rows is done entirely by the caller.
     */
    public static class Notification_list {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("alternative_row_background_color")
        @Expose
        public String alternative_row_background_color;
    }

    /**
     * Common keys plus button background and text colors. Like every class here it has no
     * constructor of its own, so Gson creates instances through the implicit no-argument one.
     */
    public static class Contact_feature {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("button_background_color")
        @Expose
        public String button_background_color;
        @SerializedName("button_text_color")
        @Expose
        public String button_text_color;
    }

    /**
     * Redeem screen style with extra tab, point, content-view and access keys.
     */
    public static class Redeem {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("redeem_point_background_color")
        @Expose
        public String redeem_point_background_color;
        @SerializedName("redeem_tab_line_color")
        @Expose
        public String redeem_tab_line_color;
        @SerializedName("content_view_background_color")
        @Expose
        public String content_view_background_color;
        /**
         * redeem_allow_access and redeem_disabled_access are read as Strings like the color keys.
         * Nothing here gives them meaning beyond their text.
         */
        @SerializedName("redeem_allow_access")
        @Expose
        public String redeem_allow_access;
        @SerializedName("redeem_tab_color")
        @Expose
        public String redeem_tab_color;
        @SerializedName("redeem_disabled_access")
        @Expose
        public String redeem_disabled_access;
    }

    /**
     * Settings screen style.
     */
    public static class Settings {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        /**
         * This key uses "alternate", not the "alternative" spelling found in other classes.
         * Payloads must send it exactly as annotated, or the field stays null.
         */
        @SerializedName("alternate_body_background_color")
        @Expose
        public String alternate_body_background_color;
    }

    /**
     * Same layout as Course: the common keys plus content_view_background_color. The two stay
     * separate types, so a value set on one never shows up on the other.
     */
    public static class Hot_updates {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        @SerializedName("content_view_background_color")
        @Expose
        public String content_view_background_color;
    }

    /**
     * Only the seven common keys. An empty JSON object under myprogress yields a Myprogress whose
     * fields are all null, which differs from a null Screens.myprogress.
     */
    public static class Myprogress {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
    }

    /**
     * Common keys plus a start/end pair for the profile background.
     */
    public static class New_menu {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        /**
         * The start and end values are independent fields. If only one is sent, the other is null,
         * and any blend between them must handle that case.
         */
        @SerializedName("profile_background_start_color")
        @Expose
        public String profile_background_start_color;
        @SerializedName("profile_background_end_color")
        @Expose
        public String profile_background_end_color;
    }

    /**
     * Common keys plus tab_icon_color, declared between the sub-header and body fields. Gson
     * ignores that placement, so field order can change without affecting parsing.
     */
    public static class Tab_menu {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("tab_icon_color")
        @Expose
        public String tab_icon_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
    }

    /**
     * The common key set only. Values are stored exactly as received, and Gson does not trim,
     * case-fold or validate them.
     */
    public static class Myfavorites {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
    }

    /**
     * Same seven keys as Myprogress and Myfavorites. The parallel classes are declared separately,
     * so a key added to one must be added to each class that should read it.
     */
    public static class Referral_code {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
    }

    /**
     * Common keys plus tag and content-view keys.
     */
    public static class Search {
        @SerializedName("header_background_color")
        @Expose
        public String header_background_color;
        @SerializedName("sub_header_background_color")
        @Expose
        public String sub_header_background_color;
        @SerializedName("header_text_color")
        @Expose
        public String header_text_color;
        @SerializedName("sub_header_text_color")
        @Expose
        public String sub_header_text_color;
        @SerializedName("body_text_color")
        @Expose
        public String body_text_color;
        @SerializedName("label_text_color")
        @Expose
        public String label_text_color;
        @SerializedName("body_background_color")
        @Expose
        public String body_background_color;
        /**
         * tag_view_background_color and tag_body_text_color are plain strings, separate from the
         * body keys, so they must be set explicitly even when they should look the same as the
         * body.
         */
        @SerializedName("tag_view_background_color")
        @Expose
        public String tag_view_background_color;
        @SerializedName("tag_body_text_color")
        @Expose
        public String tag_body_text_color;
        @SerializedName("content_view_background_color")
        @Expose
        public String content_view_background_color;
    }

    /**
     * Holds one field per screen, each under the lowercase key of the same name. To add a screen,
     * create a style class, add a field here, and annotate it with the JSON key; a key with no
     * field is skipped without an error.
     */
    public static class Screens {
        @SerializedName("intro")
        @Expose
        public Intro intro;
        @SerializedName("app_sliders")
        @Expose
        public App_sliders app_sliders;
        @SerializedName("auth")
        @Expose
        public Auth auth;
        @SerializedName("course")
        @Expose
        public Course course;
        @SerializedName("section")
        @Expose
        public Section section;
        @SerializedName("chapters_list")
        @Expose
        public Chapters_list chapters_list;
        @SerializedName("chapter_details")
        @Expose
        public Chapter_details chapter_details;
        @SerializedName("chapter_menu")
        @Expose
        public Chapter_menu chapter_menu;
        @SerializedName("favs_comments_likes")
        @Expose
        public Favs_comments_likes favs_comments_likes;
        @SerializedName("notes")
        @Expose
        public Notes notes;
        @SerializedName("attachments")
        @Expose
        public Attachments attachments;
        @SerializedName("quiz")
        @Expose
        public Quiz quiz;
        @SerializedName("menu")
        @Expose
        public Menu menu;
        @SerializedName("my_profile")
        @Expose
        public My_profile my_profile;
        @SerializedName("change_password")
        @Expose
        public Change_password change_password;
        @SerializedName("app_invites")
        @Expose
        public App_invites app_invites;
        @SerializedName("notification_list")
        @Expose
        public Notification_list notification_list;
        @SerializedName("contact_feature")
        @Expose
        public Contact_feature contact_feature;
        @SerializedName("redeem")
        @Expose
        public Redeem redeem;
        @SerializedName("settings")
        @Expose
        public Settings settings;
        @SerializedName("hot_updates")
        @Expose
        public Hot_updates hot_updates;
        @SerializedName("myprogress")
        @Expose
        public Myprogress myprogress;
        @SerializedName("new_menu")
        @Expose
        public New_menu new_menu;
        @SerializedName("tab_menu")
        @Expose
        public Tab_menu tab_menu;
        @SerializedName("myfavorites")
        @Expose
        public Myfavorites myfavorites;
        @SerializedName("referral_code")
        @Expose
        public Referral_code referral_code;
        @SerializedName("search")
        @Expose
        public Search search;
    }
}
