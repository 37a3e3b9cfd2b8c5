/*
 * Holds title, body, link, rating and likes/favs/comments bar colour values for chapter details,
 * all as strings.
 */
package com.talranor.demo.models;

public class ChapterDetails {

    public String title_text_color,
            body_text_color,
            body_background_color,
            link_color,
            likes_favs_cmnts_bg_color,
            likes_favs_cmnts_text_color,
            rating_text_color;
}
