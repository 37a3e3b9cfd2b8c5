/*
 * Holds app feature switches such as login options, ratings, likes and comments; each is a String,
 * so callers compare text, not booleans.
 */
package com.talranor.demo.models;

public class AppSettings {

    public String notes,
            facebook_login,
            google_login,
            email_login,
            ratings,
            likes,
            favorites,
            auto_open_for_pdf,
            auto_open_for_upload_by_url,
            autoplay_for_chapter,
            comments;
}
